/*
 * Runs the search screen: it takes a keyword from the text field, opens the results screen with it
 * and keeps a history of past keywords in a grid. The search button doubles as a cancel button,
 * and a text watcher marks which role it has by setting its content description to "0" or "1".
 * Button taps and keyboard actions both go through onSearchClick, which reads that mark. A search
 * is saved both to SearchRecords and to the adapter so the grid and the stored history stay in
 * step. Tapping a history entry comes back through onSearch.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.view.CustomToast;

import unnamed.KeyboardUtils;
import unnamed.SearchRecordAdapter;
import unnamed.SearchRecords;
import unnamed.StringUtils;

public class SearchActivity extends BaseActivity implements SearchRecordAdapter.SearchListener, View.OnClickListener, TextView.OnEditorActionListener {

	private EditText searchEdit;
	private Button searchButton;
	/**
	 * Shows the stored history and is updated by hand on each new search or on clear, so it must
	 * change together with SearchRecords.
	 */
	private SearchRecordAdapter historyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		searchEdit = (EditText) findViewById(R.id.content);
		searchButton = (Button) findViewById(R.id.search);
		searchEdit.addTextChangedListener(new SearchTextWatcher());
		searchEdit.setOnEditorActionListener(this);
		findViewById(R.id.clearSearchRecords).setOnClickListener(this);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		historyAdapter = new SearchRecordAdapter(this, this);
		historyAdapter.setList(SearchRecords.getRecords(this));
		gridview.setAdapter(historyAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the keyboard 200 ms after each resume rather than straight away; the task is
		// posted on the button, so it runs on the UI thread.
		searchButton.postDelayed(showKeyboardTask, 200);
	}

	Runnable showKeyboardTask = new Runnable() {
		@Override
		public void run() {
			searchButton.requestFocus();
			KeyboardUtils.showKeyboard(SearchActivity.this);
		}
	};

	public void onSearchClick(View view) {
		// The description is "0" when the field is empty (cancel), "1" when it has text, and "2"
		// from onEditorAction; until the first text change it is whatever the layout gives the
		// button.
		String type = view.getContentDescription().toString();
		if ("0".equals(type)) {
			finish();
		} else {
			String keyword = searchEdit.getText().toString();

			if (!StringUtils.isNull(keyword)) {
				Intent intent = new Intent(this, SearchResultActivity2.class);
				intent.putExtra("keyword", keyword);
				startActivity(intent);

				// The keyword is recorded only after a search has been started, and the field is
				// cleared last, which turns the button back into a cancel button.
				SearchRecords.addRecord(this, keyword);
				historyAdapter.appendList(keyword);
				searchEdit.setText("");
			} else {
				CustomToast.makeText(this, R.string.search_keyword_null, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_UNSPECIFIED:
		case EditorInfo.IME_ACTION_NONE:
		case EditorInfo.IME_ACTION_GO:
		case EditorInfo.IME_ACTION_SEARCH:
		case EditorInfo.IME_ACTION_DONE:
			// A throwaway view with description "2" makes onSearchClick take the search branch, so
			// a keyboard action never closes the screen, even when the field is empty.
			View view = new View(this);
			view.setContentDescription("2");
			onSearchClick(view);
			break;
		}
		// Returns true for every action id, including ones not listed, so the editor's default
		// handling never runs.
		return true;
	}

	class SearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			if (StringUtils.isNull(text)) {
				searchButton.setText(R.string.cancel);
				searchButton.setContentDescription("0");
			} else {
				searchButton.setText(R.string.search);
				searchButton.setContentDescription("1");
			}
		}
	}

	@Override
	public String getActivityName() {
		return getString(R.string.page_search);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearSearchRecords:
			historyAdapter.clear();
			SearchRecords.clear(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSearch(String keyword) {
		Intent intent = new Intent(this, SearchResultActivity2.class);
		intent.putExtra("keyword", keyword);
		startActivity(intent);
	}
}
