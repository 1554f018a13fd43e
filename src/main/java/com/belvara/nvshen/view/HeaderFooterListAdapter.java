/*
 * Wraps a ListAdapter so that a list shows at most one header view before the wrapped items and
 * one footer view after them. Positions below headerCount go to the header, the next
 * adapter.getCount() positions go to the wrapped adapter shifted down by headerCount, and anything
 * past that goes to the footer. View types are remapped the same way: header 0, footer 1, and
 * wrapped types start at 2. Data-set observers are passed straight to the wrapped adapter, so its
 * changes reach the list.
 */
package com.belvara.nvshen.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public class HeaderFooterListAdapter implements WrapperListAdapter {
	 /**
	  * Two type slots are reserved, one for the header and one for the footer.
	  */
	 public static int EXTRA_VIEW_TYPE_COUNT = 2;
	    public static int HEADER_VIEW_TYPE = 0;
	    public static int FOOTER_VIEW_TYPE = HEADER_VIEW_TYPE + 1;
	    public static int WRAPPED_VIEW_TYPE_OFFSET = FOOTER_VIEW_TYPE + 1;

	    private ListAdapter adapter;
	    /**
	     * Each count ends up as 0 or 1, depending on whether a view was passed.
	     */
	    private int headerCount = -1;
	    private int footerCount = -1;
	    View headerView, footerView;
	    boolean allItemsEnabled;
	    
	    public HeaderFooterListAdapter(View headerView, View footerView, ListAdapter adapter) {
	        this.adapter = adapter;

	        if(headerView == null)
	            headerCount = 0;
	        else {
	            headerCount = 1;
	            this.headerView = headerView;
	        }
	        if(footerView == null)
	            footerCount = 0;
	        else {
	            footerCount = 1;
	            this.footerView = footerView;
	        }

	        allItemsEnabled = true;
	    }

	    public ListAdapter getWrappedAdapter() {
	        return adapter;
	    }

	    public boolean areAllItemsEnabled() {
	        return adapter == null || (allItemsEnabled && adapter.areAllItemsEnabled());
	    }

	    /**
	     * Returns whether the item at position is enabled.
	     *
	     * @param position Position to check.
	     */
	    public boolean isEnabled(int position) {
	        // The header row is always enabled. The footer falls past the wrapped items and
	        // returns false; with one header and 3 items, position 4 becomes 3, which is not below
	        // 3.
	        if(position < headerCount)
	            return true;
	        position -= headerCount;
	        return adapter != null && position < adapter.getCount() && adapter.isEnabled(position);
	    }

	    public void registerDataSetObserver(DataSetObserver observer) {
	        if(adapter != null)
	            adapter.registerDataSetObserver(observer);
	    }

	    public void unregisterDataSetObserver(DataSetObserver observer) {
	        if(adapter != null)
	            adapter.unregisterDataSetObserver(observer);
	    }

	    public int getCount() {
	        // Example: with a header, a footer and 3 items the count is 1 + 1 + 3 = 5.
	        return adapter != null ? (headerCount + footerCount + adapter.getCount()) : headerCount + footerCount;
	    }

	    /**
	     * Get the data item associated with the specified position in the data set.
	     *
	     * @param position Position of the item whose data we want within the adapter's
	     * data set.
	     */
	    public Object getItem(int position) {
	        if(position < headerCount) {
	            return headerView;
	        }
	        position -= headerCount;
	        if(adapter != null && position < adapter.getCount()) {
	            return adapter.getItem(position);
	        }
	        // Returns the footer view for any position past the wrapped items; this is null when
	        // no footer was given.
	        return footerView;
	    }

	    /**
	     * Get the row id associated with the specified position in the list.
	     *
	     * @param position The position of the item within the adapter's data set
	     * whose row id we want.
	     */
	    public long getItemId(int position) {
	        if(adapter != null && position >= headerCount) {
	            int adjPosition = position - headerCount;
	            int adapterCount = adapter.getCount();
	            if(adjPosition < adapterCount)
	                return adapter.getItemId(adjPosition);
	        }
	        // Header and footer rows have no row id and report -1.
	        return -1;
	    }

	    public boolean hasStableIds() {
	        return adapter != null && adapter.hasStableIds();
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        if(position < headerCount) {
	            return headerView;
	        }

	        position -= headerCount;
	        if(adapter != null && position < adapter.getCount()) {
	            return adapter.getView(position, convertView, parent);
	        }
	        return footerView;
	    }

	    public int getItemViewType(int position) {
	        if(position < headerCount) {
	            return HEADER_VIEW_TYPE;
	        }

	        if(adapter != null && position >= headerCount) {
	            int adjPosition = position - headerCount;
	            int adapterCount = adapter.getCount();
	            if(adjPosition < adapterCount) {
	                // Example: a wrapped item of type 1 reports 2 + 1 = 3.
	                return WRAPPED_VIEW_TYPE_OFFSET + adapter.getItemViewType(adjPosition);
	            }
	        }

	        return FOOTER_VIEW_TYPE;
	    }

	    public int getViewTypeCount() {
	        // With an adapter the count is 2 plus the wrapped count, so every shifted wrapped type
	        // stays inside the range.
	        return adapter != null ? EXTRA_VIEW_TYPE_COUNT + adapter.getViewTypeCount() : 1;
	    }

	    public boolean isEmpty() {
	        // Header and footer are ignored here; only the wrapped data decides emptiness.
	        return adapter == null || adapter.isEmpty();
	    }
}
