/*
 * Pages a face picker in which each page is a grid built from one entry of FaceTable.faceTable.
 * Tapping a face splices its name into the chat EditText at the cursor and re-runs the whole text
 * through FaceFormatter. The cursor is then put just after the inserted name, while the delete
 * entry sends a DEL key press instead.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;

import com.belvara.nvshen.FaceTable;
import com.belvara.nvshen.R;

/**
 * 表情
 * 
 */
public class FacePagerAdapter extends PagerAdapter {
	private Context context;
	/**
	 * 聊天输入框
	 */
	private EditText editText;

	public FacePagerAdapter(Context context, EditText editText) {
		this.context = context;
		this.editText = editText;
	}

	@Override
	public int getCount() {
		return FaceTable.faceTable.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are the inflated views themselves, because instantiateItem returns the view, so an
		// identity check is enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		ViewGroup group = (ViewGroup) container;
		View view = (View) object;
		group.removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		if (view == null) {
			view = View.inflate(context, R.layout.pager_face, null);
		}

		((GridView) view).setAdapter(new FaceGridAdapter(context, FaceTable.faceTable[position]));
		((GridView) view).setOnItemClickListener(itemClickListener);
		container.addView(view);
		return view;
	}

	// 表情点击时插入输入框
	OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String faceName = view.getTag().toString();
			int start = editText.getSelectionStart(); // 获取光标开始的位置
			String oriText = editText.getText().toString();
			// Delete is detected by comparing the tag with the fc_del string, so that entry's face
			// name must equal it.
			if (faceName.equals(context.getResources().getString(R.string.fc_del))) {// 判断点击的是不是删除键
				KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL); // 删除一个字符
				editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
			} else {
				String oriStr = oriText.substring(0, start);
				String tempStr = oriText.substring(start);
				oriStr += faceName;
				// For example, text ab with the cursor at 1 and face name [x] gives a[x]b with the
				// cursor at 4.
				int selectStart = oriStr.length(); // 记下表情填入文字后的光标位置

				CharSequence text = FaceFormatter.getFormatTextForChat(oriStr + tempStr);
				editText.setText(text);
				editText.setSelection(selectStart); // 根据记下的光标改变其现在的位置
			}
		}
	};
}
