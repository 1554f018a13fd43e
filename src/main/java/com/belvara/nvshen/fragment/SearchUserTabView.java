/*
 * Lists recent search keywords, with a footer button that clears them. Tapping a row starts a
 * keyword search in SearchResultActivity with type "0". updateList swaps in a new keyword list and
 * hides the clear button when that list is empty. recentKeywords must stay the list whose indices
 * match the adapter's rows, because onItemClick indexes it by row position.
 */
package com.belvara.nvshen.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.SearchResultActivity;

import java.util.List;

import unnamed.RecentSearchAdapter;
import unnamed.LoginRedirect;

public class SearchUserTabView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RecentSearchAdapter recentAdapter;

    private ListView recentListView;

    private Context context;

    private List<String> recentKeywords;

    private View footerView;

    private View clearButton;


    public SearchUserTabView(Context context, List<String> recent) {
        super(context);
        this.context = context;
        recentKeywords = recent;
        View v=inflate(context, R.layout.search_user_view, null);
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(v);

        footerView = inflate(context,R.layout.search_user_view_footer,null);
        clearButton=footerView.findViewById(R.id.clear_recent);
        clearButton.setOnClickListener(this);
        recentListView = (ListView) findViewById(R.id.recent_list);
        // The footer is added before setAdapter, which older platform versions require for list
        // footers.
        recentListView.addFooterView(footerView);
        recentAdapter = new RecentSearchAdapter(this.context, recentKeywords);
        recentListView.setOnItemClickListener(this);
        recentListView.setAdapter(recentAdapter);
    }

    public void updateList(List<String> recent) {
        recentKeywords=recent;
        recentAdapter.setRecentList(recent);
        // recent must not be null; an empty list hides the clear button.
        if(recent.size()==0){
            clearButton.setVisibility(GONE);
        }else{
            clearButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The footer row sits at a position equal to the keyword count, so this check ignores taps
        // on it; with 3 keywords, the footer is position 3.
        if (position >= recentKeywords.size()) {
            return;
        }
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("keywords", recentKeywords.get(position));
        intent.putExtra("type", "0");
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_recent:
                // Empties the stored "recent_search" preference as well as the in-memory list and
                // the adapter's list.
                LoginRedirect.setPreferenceString(context, "recent_search", "");
                recentKeywords.clear();
                recentAdapter.notifyDataSetChanged();
                recentAdapter.clean();
                // The list was just cleared, so this normally hides the button.
                if(recentKeywords.size()==0){
                    clearButton.setVisibility(GONE);
                }else{
                    clearButton.setVisibility(VISIBLE);
                }
                break;
        }
    }
}
