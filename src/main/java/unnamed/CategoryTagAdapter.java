/*
 * Shows a list of Category items as image tags, inflating a row only when no recycled view is
 * given and keeping its child views in a holder stored as the view tag. Each bind loads the
 * category's image URL into the row's image.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.Category;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.List;

public class CategoryTagAdapter extends BaseAdapter {

	private List<Category> categories;
	private Context context;

	public CategoryTagAdapter(List<Category> categories, Context context) {
		this.categories = categories;
		this.context = context;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end returns null instead of throwing; a negative position still
		// reaches get.
		return position < categories.size() ? categories.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryHolder holder;
		// Fresh rows inflate and cache their views; recycled rows take the cached holder from the
		// tag.
		if (convertView == null) {
			holder = new CategoryHolder();
			convertView = View.inflate(context, R.layout.item_tag, null);
			holder.img = (ImageViewEx) convertView.findViewById(R.id.img);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (CategoryHolder) convertView.getTag();
		}

		Category model = categories.get(position);
		holder.img.loadImage(model.imgUrl);
		return convertView;
	}

	private class CategoryHolder {
		ImageViewEx img;
		TextView text;
	}
}
