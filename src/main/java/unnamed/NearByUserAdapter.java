package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.NearByUserItemModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Users nearby: avatar, nick, level, distance and mood.
 */
public class NearByUserAdapter extends BaseAdapter {

    private Context context;
    private List<NearByUserItemModel> users;

    public NearByUserAdapter(Context context, ArrayList<NearByUserItemModel> users) {
        this.context = context;
        this.users = users;
    }

    public List<NearByUserItemModel> getList() {
        return users;
    }

    public void setList(List<NearByUserItemModel> list) {
        users = list;
        notifyDataSetChanged();
    }

    public void append(List<NearByUserItemModel> list) {
        users.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_user, parent, false);
        }
        NearByUserItemModel user = users.get(position);
        ((ImageViewEx) convertView.findViewById(R.id.avatar)).loadImage(user.userIcon);
        ((TextView) convertView.findViewById(R.id.nick)).setText(user.userNick);
        ((TextView) convertView.findViewById(R.id.level)).setText("LV" + user.userLevel);
        ((TextView) convertView.findViewById(R.id.distance)).setText(user.distance);
        ((TextView) convertView.findViewById(R.id.desc)).setText(user.mood);
        return convertView;
    }
}
