/*
 * Feeds a list view with one row per fan model, showing the nickname and a check icon whose
 * selected state mirrors each model's isSelect flag. The list is held by reference and can be
 * swapped with setFans, which triggers a redraw, and getSelectFans reads the same flags back to
 * collect the chosen fans. Rows are recycled through a ViewHolder kept as the row view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FansModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

public class FansAdapter2 extends BaseAdapter {

    private List<FansModel> fans;

    private Context context;

    public FansAdapter2(List<FansModel> fans, Context context){
        this.fans = fans;
        this.context = context;
    }

    public void setFans(List<FansModel> fans){
        this.fans = fans;
        notifyDataSetChanged();
    }

    /**
     * Builds a new list on each call, in list order, and returns an empty list when nothing is
     * selected; this adapter only reads the flags and never sets them.
     */
    public List<FansModel> getSelectFans(){
        List<FansModel> temp = new ArrayList<>();
        for(FansModel fan : fans){
            if(fan.isSelect){
                temp.add(fan);
            }
        }
        return temp;
    }

    @Override
    public int getCount() {
        return fans.size();
    }

    @Override
    public Object getItem(int position) {
        return fans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the three view lookups happen only for new rows; recycled rows reuse the
        // holder stored as their tag.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_recommend, null);
            holder = new ViewHolder();
            holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        FansModel fansModel = fans.get(position);
        holder.nameText.setText(fansModel.userNick);
        holder.checkIcon.setSelected(fansModel.isSelect);
        return convertView;

    }

    private class ViewHolder{
        ImageViewEx avatar;
        TextView nameText;
        ImageView checkIcon;
    }

}
