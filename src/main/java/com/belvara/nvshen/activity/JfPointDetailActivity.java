/*
 * Shows a paged list of point records under a summary header. A pull-down restarts at page 1 and a
 * pull-up asks for the next page, both through loadPage, whose reply arrives in requestFinished or
 * requestFailed. requestFinished fills the adapter, advances pageNo and redraws the header through
 * showSummary and setColoredText. loadPage sets loadingMore from pageNo before each request, and
 * the refresh callbacks and the reply handler share that flag along with pageNo and noMore.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.JfPointModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JfPointAdapter;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.JsonUtils;

/**
 * Serves both as the pull-to-refresh listener of its own list and as the callback of every request
 * it sends, so all replies land in requestFinished or requestFailed.
 */
public class JfPointDetailActivity extends BaseActivity implements JsonRequestCallback,
        PullRefreshListener {
    private PullRefreshListView listView;
    private JfPointAdapter adapter;
    private Context context;
    private TextView tipsView, jfPointCountView;
    /**
     * Next page to request, counting from 1; it is reset to 1 on pull-down and moves forward only
     * after a reply that carried records.
     */
    private int pageNo;
    private int pageSize = 12;
    private TextView emptyView;
    /**
     * Set when a later-page reply came back empty; further pull-ups then only end the refresh
     * animation without asking the server, until a reply with records clears it.
     */
    private boolean noMore = false;
    /**
     * Tells the reply handler whether to append records or replace the list; loadPage derives it
     * from pageNo.
     */
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jfpoint_detail);
        this.context = this;
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.jfpoint_detail);
        emptyView = (TextView) findViewById(R.id.empty);

        View head = LayoutInflater.from(this).inflate(
                R.layout.head_jfpoint_detail, null);

        tipsView = (TextView) head.findViewById(R.id.tips);
        jfPointCountView = (TextView) head.findViewById(R.id.jfpoint_count);
        // Both header lines stay hidden until showSummary finds the matching fields in a reply.
        tipsView.setVisibility(View.GONE);
        jfPointCountView.setVisibility(View.GONE);

        listView = (PullRefreshListView) findViewById(R.id.listview);
        listView.setPullRefreshListener(this);
        adapter = new JfPointAdapter(this, new ArrayList<JfPointModel>());
        ListView listView = this.listView.getAbsListView();
        // The header is added before setAdapter, the order that older ListView versions require
        // for header views.
        listView.addHeaderView(head);
        listView.setAdapter(adapter);
        this.listView.setRefreshing();
    }

    @Override
    public void onPullDownRefresh() {
        pageNo = 1;
        emptyView.setVisibility(View.GONE);
        loadPage();
    }

    @Override
    public void onPullUpRefresh() {
        if (noMore) {
            listView.reset();
        } else {
            loadPage();
        }
    }

    private void loadPage() {
        // Example: a pull-down sets pageNo to 1, so loadingMore is false and the reply replaces
        // the list; that reply raises pageNo to 2, so the next pull-up appends page 2.
        loadingMore = pageNo > 1;
        RequestParams params = new RequestParams();
        params.put("operationType", "tulum_jfPointDetail");
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNo", String.valueOf(pageNo));
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        String oprationType = (String) requestParams.get("operationType");
        if ("tulum_jfPointDetail".equals(oprationType)) {
            JSONArray array = JsonUtils.getJSONArray(jsonObject, "jfPointList");
            showSummary(jsonObject);
            if (array != null && array.length() > 0) {
                noMore = false;
                pageNo++;
                List<JfPointModel> list = new ArrayList<JfPointModel>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = JsonUtils.getJSONObject(array, i);
                    if (json != null) {
                        list.add(new JfPointModel(json));
                    }
                }
                if (loadingMore) {
                    adapter.append(list);
                } else {
                    adapter.setList(list);
                }
            } else if (loadingMore) {
                // An empty later page marks the end; an empty first page leaves the adapter as it
                // is, and only the empty-view check below applies.
                noMore = true;
                Toast.makeText(this,
                        R.string.no_more, Toast.LENGTH_SHORT
                        ).show();
            }
            if (adapter.getCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            listView.reset();
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        // pageNo is left unchanged on failure, so the next pull asks for the same page again; an
        // empty error text shows no toast.
        listView.reset();
        if (!TextUtils.isEmpty(errorStr)) {
            Toast.makeText(this,
                    errorStr, Toast.LENGTH_SHORT
                    ).show();
        }
    }

    private void showSummary(JSONObject jsonObject) {
        String tips = JsonUtils.getString(jsonObject, "tips");
        String income = JsonUtils.getString(jsonObject, "income");
        String paid = JsonUtils.getString(jsonObject, "paid");

        if (!TextUtils.isEmpty(tips)) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(tips);
        }

        if (!TextUtils.isEmpty(income) && !TextUtils.isEmpty(paid)) {
            jfPointCountView.setVisibility(View.VISIBLE);
            int color_text = getResources().getColor(
                    R.color.color_text);
            int color_common = getResources().getColor(
                    R.color.color_common);
            int color_red = getResources().getColor(R.color.color_red);

            String string1 = "共得积分 ";
            String string2 = " | 已用积分 ";
            String jfpoint_count = string1 + income + string2 + paid;
            
            // Example: income "120" and paid "30" give an 18-character text whose first label is 5
            // characters, so the ranges are 0-5, 5-8, 8-16 and 16-18, coloring the two numbers in
            // the common and red colors.
            int length0 = string1.length();
            int length1 = income.length();
            int length2 = string2.length();
            int length3 = paid.length();
            setColoredText(jfPointCountView, jfpoint_count,
                    new ColorSpanRange(color_text, 0, length0),
                    new ColorSpanRange(color_common, length0, length0 + length1),
                    new ColorSpanRange(color_text, length0 + length1, length0 + length1 + length2),
                    new ColorSpanRange(color_red, length0 + length1 + length2, length0 + length1
                            + length2 + length3));
        }
    }

    /**
     * Color plus a half-open character range [start, end) for one ForegroundColorSpan.
     */
    private class ColorSpanRange {
        private int color;
        private int start;
        private int end;

        private ColorSpanRange(int color, int start, int end) {
            this.color = color;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Adds one span per range over str; an empty str or no ranges leaves the view's text
     * untouched, and a range past the end of str makes setSpan throw.
     */
    private void setColoredText(TextView textView, String str, ColorSpanRange... ranges) {
        if (!TextUtils.isEmpty(str) && ranges.length > 0) {
            SpannableString span = new SpannableString(str);
            for (int i = 0; i < ranges.length; i++) {
                ColorSpanRange myspan = ranges[i];
                span.setSpan(new ForegroundColorSpan(myspan.color), myspan.start, myspan.end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(span);
        }
    }
}
