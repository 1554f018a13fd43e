/*
 * Shows one row per popular user, with the avatar, the nick, the user id after an "ID:" prefix,
 * and two counts. setList replaces the backing list and append adds to it in place, so a list
 * passed in must be modifiable for append to work. getList returns that same list. Rows reuse
 * inflated views through a holder kept in the view tag.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.PopularItemModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.List;

public class PopularListAdapter extends BaseAdapter {

    private List<PopularItemModel> popularList;
    private Context context;
    
    public PopularListAdapter(List<PopularItemModel> popularList, Context context) {
        this.popularList = popularList;
        this.context = context;
    }
    
    public List<PopularItemModel> getList() {
        return popularList;
    }

    public void setList(List<PopularItemModel> popularList){
        this.popularList = popularList;
        this.notifyDataSetChanged();
    }
    
    public void append(List<PopularItemModel> list) {
        popularList.addAll(list);
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return popularList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null instead of an exception.
        return (position < popularList.size()) ? popularList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PopularViewHolder holder;
        // A layout is inflated only when there is no view to recycle; otherwise the holder comes
        // from the view's tag.
        if(convertView == null) {
            holder = new PopularViewHolder();
            convertView = View.inflate(context, R.layout.item_popular, null);
            holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.fromText = (TextView) convertView.findViewById(R.id.from);
            holder.countsText = (TextView) convertView.findViewById(R.id.counts);
            holder.likesText = (TextView) convertView.findViewById(R.id.likes);
            convertView.setTag(holder);
        } else {
            holder = (PopularViewHolder) convertView.getTag();
        }
        
        PopularItemModel popularItem = popularList.get(position);
        // A null entry leaves the row's views as they were bound before.
        if(popularItem != null) {
            holder.avatar.loadImage(popularItem.userIcon);
            holder.nameText.setText(popularItem.userNick);
            holder.fromText.setText("ID:" + popularItem.userId);
            // alarms and praise go straight into the count and like text views.
            holder.countsText.setText(popularItem.alarms);
            holder.likesText.setText(popularItem.praise);
        }
        
        return convertView;
    }
    
    private class PopularViewHolder {
        private ImageViewEx avatar;
        private TextView nameText;
        private TextView fromText;
        private TextView countsText;
        private TextView likesText;
    }

}
