/*
 * Lists recent search strings, one text row each, over a list held by reference. setRecentList
 * swaps the list, clean empties it in place, and getRecentList hands back the same object, so
 * changes made through either side show in both.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;

import java.util.List;

public class RecentSearchAdapter extends BaseAdapter {

    private List<String> recentList;
    private Context context;

    public RecentSearchAdapter(Context context, List<String>recentList){
        this.context = context;
        this.recentList = recentList;
    }

    public void setRecentList(List<String> recentList){
        this.recentList = recentList;
        notifyDataSetChanged();
    }

    public List<String>getRecentList(){
        return recentList;
    }

    /**
     * Clears the held list itself rather than replacing it, so the caller's list is emptied too.
     * With a null list nothing happens and no redraw is requested.
     */
    public void clean(){
        if(recentList != null){
            recentList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return recentList.size();
    }

    @Override
    public Object getItem(int position) {
        return recentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows inflate the layout and cache the label; recycled rows reuse the holder from
        // their tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.search_user_view_item, null);
            holder.label = (TextView) convertView.findViewById(R.id.recent_text);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.label.setText(recentList.get(position));
        return convertView;
    }

    private class ViewHolder{
        private TextView label;
    }
}
