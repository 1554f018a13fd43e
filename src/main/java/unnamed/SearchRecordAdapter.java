/*
 * Keeps a list of search keywords, newest first, capped at eight by appendList, and shows each as
 * a clickable row. Tapping a row reads the keyword from the view's tag and passes it to the
 * SearchListener given at construction.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordAdapter extends BaseAdapter implements View.OnClickListener {
	private List<String> keywords;
	private Context context;
	private SearchListener listener;

	public SearchRecordAdapter(Context context, SearchListener listener) {
		this.context = context;
		// Starts as an empty list, so getCount and appendList work before setList is ever called.
		keywords = new ArrayList<String>();
		this.listener = listener;
	}

	/**
	 * 设置数据
	 */
	public void setList(List<String> list) {
		keywords = list;
		notifyDataSetChanged();
	}

	/**
	 * 增加数据到顶部
	 */
	public void appendList(String keyword) {
		// Removes the first equal entry, so adding a keyword again moves it to the top instead of
		// listing it twice.
		keywords.remove(keyword);
		// The result is a fresh list, but the removal above acted on the current one, which may be
		// the list passed to setList.
		List<String> list = new ArrayList<String>();
		list.add(keyword);
		list.addAll(keywords);
		keywords = list;
		// Only one entry is dropped: eight entries plus a new one gives nine, and the oldest goes.
		// A setList list of ten stays at ten after an append.
		if (keywords.size() > 8) {
			keywords.remove(keywords.size() - 1);
		}

		notifyDataSetChanged();
	}

	/**
	 * 清除数据
	 */
	public void clear() {
		keywords.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchRecordViewHolder holder = null;
		if (convertView == null) {
			holder = new SearchRecordViewHolder();
			convertView = View.inflate(context, R.layout.searchrecord_item,
					null);
			holder.keyword = (TextView) convertView.findViewById(R.id.keyword);
			holder.keyword.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (SearchRecordViewHolder) convertView.getTag();
		}

		String keyword = keywords.get(position).toString();
		holder.keyword.setText(keyword);
		// The keyword is stored as the tag so onClick can read it from the tapped view.
		holder.keyword.setTag(keyword);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		String keyword = v.getTag().toString();
		// With a null listener, taps are ignored.
		if (listener != null) {
			listener.onSearch(keyword);
		}
	}


	class SearchRecordViewHolder {
		TextView keyword;
	}

	/**
	 * 搜索接口
	 */
	public interface SearchListener {
		/**
		 * 开始搜索
		 */
		public void onSearch(String keyword);
	}
}
