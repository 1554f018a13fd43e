/*
 * Shows search categories as tappable tags and opens a category search when one is tapped. The
 * constructor inflates the base layout, then adds one inflated item per Category into a
 * MyViewGroup placed on top of it. Each tag's TextView carries its Category as the view tag, which
 * onClick reads back.
 */
package com.belvara.nvshen.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.SearchResultActivity;
import com.belvara.nvshen.model.Category;
import com.belvara.nvshen.view.MyViewGroup;

import java.util.ArrayList;

import unnamed.Analytics;

public class SearchRingTabView extends RelativeLayout implements View.OnClickListener {

    private Context context;

    private ArrayList<Category> categories;

    private MyViewGroup tagContainer;

    public SearchRingTabView(Context context, ArrayList<Category> categories) {
        super(context);
        this.context = context;
        this.categories = categories;
        View v = inflate(context, R.layout.search_ring_view, null);
        v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(v);

        addCategoryTags();
    }

    private void addCategoryTags() {
        // A null or empty category list adds no tag container at all.
        if (categories == null || categories.size() <= 0) {
            return;
        }

        tagContainer = new MyViewGroup(context);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tagContainer.setLayoutParams(layoutParams);
        for (int i = 0; i < categories.size(); i++) {
            View view = inflate(context, R.layout.search_ring_view_item, null);
            TextView textView = (TextView) view.findViewById(R.id.cat_text);
            textView.setText(categories.get(i).text);
            // The Category stored here is what onClick reads to build the search.
            textView.setTag(categories.get(i));
            textView.setOnClickListener(this);
            tagContainer.addView(view);
        }
        addView(tagContainer);
    }

    @Override
    public void onClick(View view) {
        Category category = (Category) view.getTag();
        if (category != null) {
            // Opens SearchResultActivity with the category id as "tag" and type "1", and logs the
            // same pair as an analytics event.
            Intent intent = new Intent(context, SearchResultActivity.class);
            intent.putExtra("tag", category.catId);
            intent.putExtra("type", "1");
            context.startActivity(intent);
            Analytics.onEvent(context, "ns_e_search_c", "type:1,tag:" + category.catId);
        }
    }
}
