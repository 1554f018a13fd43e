/*
 * Shows a paged list of mentions of the current user, loaded 12 at a time from the
 * "queryFeedsMentioned" request with the intent's "flag" extra. A pull-down resets to page 1 and
 * replaces the adapter's list, while a pull-up asks for the next page and appends it. Both go
 * through requestMentions, and the response comes back to requestFinished or requestFailed on this
 * activity. pageNo, totalPage and isLoadingMore are shared between these callbacks and decide
 * which page is asked for and whether results replace or extend the list. Tapping a row opens an
 * event, a chat session or a ring page depending on the mention type.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.MentionModel;
import com.belvara.nvshen.model.MsgModel;
import com.belvara.nvshen.model.SessionModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.MentionAdapter;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.JsonUtils;

/**
 * 相关我的页面
 */
public class FeedsMentionedActivity extends BaseActivity implements AdapterView.OnItemClickListener, JsonRequestCallback,
        PullRefreshListener
{
    private PullRefreshListView refreshListView;
    private MentionAdapter adapter;
    private boolean isLoadingMore;
    private TextView emptyView;
    /**
     * pageNo is the next page to request and starts at 1; totalPage stays 0 until a response
     * supplies it.
     */
    private int pageNo, totalPage;
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_msg);
        flag = getIntent().getStringExtra("flag");

        View backView = findViewById(R.id.title_back);
        backView.setVisibility(View.VISIBLE);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.relate_me);

        emptyView = (TextView) findViewById(R.id.empty);

        pageNo = 1;
        totalPage = 0;
        refreshListView = (PullRefreshListView) findViewById(R.id.listview);
        adapter = new MentionAdapter(this, new ArrayList<MentionModel>());

        ListView listView = refreshListView.getAbsListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        refreshListView.setPullRefreshListener(this);
        refreshListView.setRefreshing();
    }

    // 请求相关我的
    private void requestMentions()
    {
        RequestParams params = new RequestParams();
        params.put("operationType", "queryFeedsMentioned");
        params.put("flag", flag);
        params.put("pageSize", "12");
        params.put("pageNo", String.valueOf(pageNo));
        // The flag is recorded at request time so that requestFinished knows whether to append or
        // replace. For example, pageNo 1 replaces the list and pageNo 3 appends to it.
        if (pageNo > 1)
        {
            isLoadingMore = true;
        }
        else
        {
            isLoadingMore = false;
        }
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject obj)
    {
        // totalPage is parsed only while it is still 0. A pull-down resets pageNo but not
        // totalPage, so the first count received is kept. If the field is missing or empty,
        // totalPage stays 0 and every later pull-up is refused, because pageNo 1 is already
        // greater than 0.
        if (totalPage == 0)
        {
            String pageCount = JsonUtils.getString(obj, "totalPage");
            if (!TextUtils.isEmpty(pageCount))
            {
                totalPage = Integer.parseInt(pageCount);
            }
        }
        JSONArray array = JsonUtils.getJSONArray(obj, "mentionedList");
        if (array != null && array.length() > 0)
        {
            // pageNo advances only when the page had items, so an empty page is not skipped past.
            // With totalPage 3, pages 1 to 3 are loaded; after page 3 pageNo is 4, and
            // onPullUpRefresh only resets the view.
            pageNo++;
            List<MentionModel> list = new ArrayList<MentionModel>();
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject mentionedObj = JsonUtils.getJSONObject(array, i);
                if (mentionedObj != null)
                {
                    list.add(new MentionModel(mentionedObj));
                }
            }
            if (isLoadingMore)
            {
                adapter.append(list);
            }
            else
            {
                adapter.setList(list);
            }
        }
        else
        {
            if (isLoadingMore)
            {
                Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
            }
        }
        // This only shows the empty view; hiding it again happens in onPullDownRefresh.
        if (adapter.getCount() <= 0)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        // The refresh indicator is reset in every outcome, whether items arrived or not.
        refreshListView.reset();
    }

    // 添加示例消息
    private void addSampleMention(List<MentionModel> list)
    {
        MentionModel model = new MentionModel();
        model.type = 9;
        model.feedId = UUID.randomUUID().toString();
        model.timeLine = "3分钟前";
        // 设置私信会话数据
        model.session = new SessionModel(null);
        model.session.updateTime = "刚刚";
        model.session.unreadCount = "40";
        model.session.pollInterval = "10";
        model.session.targetId = "20950";
        model.session.targetName = "示例用户";
        model.session.targetIcon = "http://avatar.example/100";
        model.session.msg = new MsgModel(null);
        model.session.msg.content = "Hello,Everybody!";
        list.add(0, model);
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr)
    {
        // pageNo is untouched on failure, so the next pull requests the same page again.
        refreshListView.reset();
    }

    // 下拉刷新
    @Override
    public void onPullDownRefresh()
    {
        emptyView.setVisibility(View.GONE);
        // Resetting to page 1 makes requestMentions mark this as a non-append load, so the
        // response replaces the whole list.
        pageNo = 1;
        requestMentions();
    }

    // 上拉加载更多
    @Override
    public void onPullUpRefresh()
    {
        if (pageNo <= totalPage)
        {
            requestMentions();
        }
        else
        {
            refreshListView.reset();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MentionModel model = (MentionModel) parent.getAdapter().getItem(position);
        if (model != null)
        {
            // Types 1, 2 and 3 open the event detail by feedId. Type 9 opens the chat with the
            // session's target. Every other type is handled as a ring mention through model.ring.
            if (model.type == 1 || model.type == 2 || model.type == 3)
            {
                Intent eventDetail = new Intent(this, EventDetailActivity.class);
                eventDetail.putExtra("feedId", model.feedId);
                startActivity(eventDetail);
            }
            else if (model.type == 9)
            {
                Intent intent = new Intent(this, MessageActivity.class);
                intent.putExtra("targetId", model.session.targetId);
                intent.putExtra("targetName", model.session.targetName);
                intent.putExtra("targetIcon", model.session.targetIcon);
                intent.putExtra("pollInterval", model.session.pollInterval);
                startActivity(intent);
                // Zeroing the unread count here only changes the local model; notifyDataSetChanged
                // redraws the row without any request.
                model.session.unreadCount = "0";
                adapter.notifyDataSetChanged();
            }
            else
            {
                Intent intent = new Intent(this, RingDetailActivity.class);
                intent.putExtra("ringId", model.ring.ringId);
                startActivity(intent);
            }
        }
    }
}
