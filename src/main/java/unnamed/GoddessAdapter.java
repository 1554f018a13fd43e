package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.List;

/**
 * Goddesses found by a search, one row per ring's creator; tapping a row opens her home.
 */
public class GoddessAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<RingModel> rings;

    public GoddessAdapter(Context context, List<RingModel> rings) {
        this.context = context;
        this.rings = rings;
    }

    public void setList(List<RingModel> list) {
        rings = list;
        notifyDataSetChanged();
    }

    public void append(List<RingModel> list) {
        rings.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rings.size();
    }

    @Override
    public Object getItem(int position) {
        return rings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_user, parent, false);
            convertView.setOnClickListener(this);
        }
        RingModel ring = rings.get(position);
        convertView.setTag(ring);
        ((ImageViewEx) convertView.findViewById(R.id.avatar)).loadImage(ring.ringGeneratorIcon);
        ((TextView) convertView.findViewById(R.id.nick)).setText(ring.ringGeneratorNick);
        ((TextView) convertView.findViewById(R.id.level)).setText("LV" + ring.ringGeneratorLevel);
        ((TextView) convertView.findViewById(R.id.distance)).setText(ring.alarms == null ? "" : ring.alarms + "人在用她的铃声");
        ((TextView) convertView.findViewById(R.id.desc)).setText(ring.content);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, HomeWallActivity.class);
        intent.putExtra("userId", ((RingModel) v.getTag()).ringGeneratorUserId);
        context.startActivity(intent);
    }
}
