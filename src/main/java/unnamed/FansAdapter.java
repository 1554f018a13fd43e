/*
 * Adapts a list of fan models into rows showing an avatar, a nickname and a selection mark, with
 * nickname search. fansList holds the full data and filteredList what the list shows. Both point
 * to the same list until a non-empty filter publishes a new one. Mutators change fansList, so
 * while a search result is shown, added rows appear only after the next filter pass. Selection
 * lives on the models themselves, so it survives filtering.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FansModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

public class FansAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, Filterable {


    private Context context;
    private List<FansModel> fansList;
    private List<FansModel> filteredList;
    private NameFilter filter; // 过滤器

    /**
     * Both fields share the caller's list, so changes through append or add show up in getCount at
     * once while no search is active.
     */
    public FansAdapter(List<FansModel> appList, Context context) {
        this.fansList = appList;
        this.filteredList = appList;
        this.context = context;
    }

    public void setList(List<FansModel> appList) {
        this.fansList = appList;
        this.filteredList = appList;
        notifyDataSetChanged();
    }

    public List<FansModel> getList() {
        return fansList;
    }

    /**
     * 在原有基础上添加数据
     *
     * @param list elements
     */
    public void append(List<FansModel> list) {
        // Adds into the list object that was passed in, so the caller's list grows too.
        fansList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Null models and empty ids are ignored. Every existing entry with the same userId is removed,
     * then the new model goes to the top. Example: [A, B, A] plus A' removes index 0, steps i
     * back, removes the other A, and gives [A', B].
     */
    public void add(FansModel model) {
        if (model == null || TextUtils.isEmpty(model.userId)) {
            return;
        }
        if (fansList.size() > 0) {
            for (int i = 0; i < fansList.size(); i++) {
                FansModel temp = fansList.get(i);
                if (model.userId.equals(temp.userId)) {
                    // i-- re-checks the index that the shifted next element now occupies, so
                    // neighbouring duplicates are not skipped.
                    fansList.remove(i--);
                }
            }
        }
        fansList.add(0, model);
        notifyDataSetChanged();
    }

    public List<FansModel> getSelectedList() {
        List<FansModel> selectedList = new ArrayList<>();
        for (FansModel appModel : fansList) {
            if (appModel.isSelect) {
                selectedList.add(appModel);
            }
        }
        return selectedList;
    }

    /**
     * Single selection: the matching entry is selected and all others cleared. An id that matches
     * nothing leaves no entry selected.
     */
    public void setSelectItem(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        for (int i = 0; i < fansList.size(); i++) {
            FansModel appModel = fansList.get(i);
            if (uid.equals(appModel.userId)) {
                appModel.isSelect = true;
            } else {
                appModel.isSelect = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the currently shown list, so it changes when a filter is
        // applied.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and caches its views in a holder on the row; a recycled
        // row reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_assign_fans, null);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.radio);
            holder.avatarView = (ImageViewEx) convertView.findViewById(R.id.avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FansModel model = filteredList.get(position);
        if (model != null) {
            holder.checkBox.setTag(model);
            // The mark's selected state mirrors model.isSelect, so recycled rows never keep a
            // previous row's state.
            holder.checkBox.setSelected(model.isSelect);
            holder.avatarView.loadImage(model.userIcon);
            holder.nameView.setText(model.userNick);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) { // 懒汉模式，需要时才实例化
            filter = new NameFilter();
        }
        return filter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the model stored as the button's tag and records the new checked state on it,
        // which getSelectedList later reports.
        FansModel tag = (FansModel) buttonView.getTag();
        tag.isSelect = isChecked;
    }

    private class ViewHolder {
        private ImageViewEx avatarView;
        private ImageView checkBox;
        private TextView nameView;
    }

    private class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty query restores the full list. Otherwise the match is a case-sensitive
            // substring test, and entries without a nickname never match. Example: "an" matches
            // "Dan" but not "ANNA".
            if (TextUtils.isEmpty(constraint)) {
                results.values = fansList;
                results.count = fansList.size();
            } else {
                List<FansModel> filterList = new ArrayList<>();
                for (FansModel model : fansList) {
                    String name = model.userNick;
                    if (!TextUtils.isEmpty(name) && name.indexOf(constraint.toString()) != -1) {
                        // 添加过滤后的集合用于显示搜索结果
                        filterList.add(model);
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredList = (List<FansModel>) results.values;
            // An empty result invalidates the data set instead of only notifying a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
