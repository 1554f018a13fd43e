package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FansModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.FansAdapter;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 为私有铃音指定买家：从我的粉丝中多选，或搜索粉丝（SearchFansResultActivity 通过 instance 把选中的
 * 粉丝加回来）。确定后把选中列表交给 ReleasePricePrivateActivity.instance.fans。
 */
public class AssignFansActivity extends BaseActivity implements JsonRequestCallback, AdapterView.OnItemClickListener {
    public static AssignFansActivity instance;

    private FansAdapter adapter;
    private EditText searchEdit;
    private int pageNo = 1;
    private boolean loading;
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assigin_fans);
        instance = this;
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText("指定粉丝");
        Button button = (Button) findViewById(R.id.title_button);
        button.setVisibility(View.VISIBLE);
        button.setText(getString(R.string.finish));

        searchEdit = (EditText) findViewById(R.id.search_input);
        adapter = new FansAdapter(new ArrayList<FansModel>(), this);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // 滑到底部加载下一页
                if (total > 0 && first + visible >= total && !loading && !noMore) {
                    requestFans();
                }
            }
        });
        requestFans();
    }

    private void requestFans() {
        loading = true;
        RequestParams params = new RequestParams();
        params.put("operationType", "queryMyFansList");
        params.put("pageSize", "12");
        params.put("pageNo", String.valueOf(pageNo));
        RequestManager.getInstance().requestPost(params, this);
    }

    /** 搜索到的粉丝加到列表最前面并选中 */
    public void addSelectedFansModel(FansModel model) {
        model.isSelect = true;
        adapter.add(model);
    }

    public void onSearchClick(View view) {
        String keyword = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "请输入粉丝昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, SearchFansResultActivity.class);
        intent.putExtra("keywords", keyword);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FansModel model = (FansModel) parent.getAdapter().getItem(position);
        model.isSelect = !model.isSelect;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRightClick(View view) {
        List<FansModel> selected = adapter.getSelectedList();
        if (selected.size() == 0) {
            Toast.makeText(this, "请选择粉丝", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ReleasePricePrivateActivity.instance != null) {
            ReleasePricePrivateActivity.instance.fans = selected;
        }
        finish();
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        loading = false;
        JSONArray array = JsonUtils.getJSONArray(jsonObject, "fansList");
        if (array == null || array.length() == 0) {
            noMore = true;
            return;
        }
        pageNo++;
        List<FansModel> list = new ArrayList<FansModel>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = JsonUtils.getJSONObject(array, i);
            if (obj != null) {
                list.add(new FansModel(obj));
            }
        }
        adapter.append(list);
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        loading = false;
        if (!TextUtils.isEmpty(errorStr)) {
            DialogUtils.showShortToast(this, errorStr);
        }
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
