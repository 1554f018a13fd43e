/*
 * Lists point records, each with a title, a date and a signed value. The sign and color of the
 * value come from the record's direction field.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.JfPointModel;

import java.util.List;

public class JfPointAdapter extends BaseAdapter {

	private Context context;
	private List<JfPointModel> models;
	
	public JfPointAdapter(Context mContext, List<JfPointModel> models){
		this.context = mContext;
		this.models = models;
	}
	
	public void append(List<JfPointModel> list){
		// Adds to the list held by reference, so the caller's list grows as well.
		this.models.addAll(list);
		notifyDataSetChanged();
	}
	
	public void setList(List<JfPointModel> list){
		this.models = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<JfPointModel> getList(){
		return this.models;
	}
	
	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JfPointViewHolder holdView;
		if(null == convertView){
			holdView = new JfPointViewHolder();
			convertView = View.inflate(context, R.layout.jfpoint_detail_item, null);
			holdView.title = (TextView)convertView.findViewById(R.id.tv_title);
			holdView.date = (TextView)convertView.findViewById(R.id.tv_date);
			holdView.points = (TextView)convertView.findViewById(R.id.tv_jf);
			convertView.setTag(holdView);
		}else{
			holdView = (JfPointViewHolder)convertView.getTag();
		}
		JfPointModel model = models.get(position);
		holdView.title.setText(model.title);
		holdView.date.setText(model.date);
		// Direction "1" shows "+value" in the common color, and "-1" shows "-value" in red. For
		// example, value 20 with direction "-1" shows "-20". Any other direction sets neither the
		// text nor the color of the points view.
		if("1".equals(model.direction)){
			holdView.points.setText("+"+model.value);
			holdView.points.setTextColor(context.getResources().getColor(R.color.color_common));
		}else if("-1".equals(model.direction)){
			holdView.points.setText("-"+model.value);
			holdView.points.setTextColor(context.getResources().getColor(R.color.color_red));
		}
		return convertView;
	}

	private class JfPointViewHolder {
		private TextView title;
		private TextView date;
		private TextView points;
	}
	
}
