/*
 * Shows one page of face icons in a grid, with one ImageView per FaceStruct. Each cell's tag is
 * the face's name, which the pager's click listener reads to know which face was tapped.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FaceStruct;

public class FaceGridAdapter extends BaseAdapter {
	private Context context = null;
	private FaceStruct[] faceList = null;

	public FaceGridAdapter(Context context, FaceStruct[] faceList) {
		this.context = context;
		this.faceList = faceList;
	}

	@Override
	public int getCount() {
		return faceList.length;
	}

	@Override
	public Object getItem(int position) {
		return (position < faceList.length) ? faceList[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout root must be an ImageView, because it is cast directly below.
			convertView = View.inflate(context, R.layout.item_imageview, null);
		}
		((ImageView) convertView).setImageResource(faceList[position].faceImage);
		((ImageView) convertView).setTag(faceList[position].faceName);
		return convertView;
	}

}
