package com.belvara.nvshen;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.view.PullRefreshListView;

import server.BackendServer;
import server.User;

/** Shared steps of the people-job tests: users on the stand-in, tabs, and the rows of pull-to-refresh lists. */
final class People {
    private People() {
    }

    static User user(BackendServer server, String nick, String gender, String mobile) {
        User user = server.accounts.newUser();
        user.userType = "mobile";
        user.nick = nick;
        user.gender = gender;
        user.mobile = mobile;
        user.password = "secret1";
        return user;
    }

    /** the activity of the tab at index, selected as a tap on it would */
    static Activity tab(MainTabActivity main, int index) {
        ((TabActivity) main).getTabHost().setCurrentTab(index);
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** the adapter (headers included) of the pull-to-refresh list with this id */
    static ListAdapter list(Activity activity, int id) {
        return list(activity.findViewById(id));
    }

    static ListAdapter list(View pullRefreshList) {
        return listView(pullRefreshList).getAdapter();
    }

    /** the list inside a pull-to-refresh list; screens that reset the outer id leave it on the inner list */
    static ListView listView(View view) {
        return view instanceof ListView ? (ListView) view : ((PullRefreshListView) view).getAbsListView();
    }

    /** the row the list would show at position (not counting headers), built by its own adapter */
    static View row(Activity activity, int id, int position) {
        ListView view = listView(activity.findViewById(id));
        return view.getAdapter().getView(position + view.getHeaderViewsCount(), null, view);
    }

    /** the item at position (not counting headers) */
    static Object item(Activity activity, int id, int position) {
        ListView view = listView(activity.findViewById(id));
        return view.getAdapter().getItem(position + view.getHeaderViewsCount());
    }

    /** rows of the list that are not headers or footers */
    static int rows(Activity activity, int id) {
        ListView view = listView(activity.findViewById(id));
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }

    /** scrolls the pull-to-refresh list to its last row, as a finger would, which asks for the next page */
    static void pullUp(Activity activity, int id) {
        ListView list = listView(activity.findViewById(id));
        View view = list;
        while (!(view instanceof PullRefreshListView)) {
            view = (View) view.getParent();
        }
        int count = list.getAdapter().getCount();
        ((PullRefreshListView) view).onScroll(list, count - 1, 1, count);
    }

    /** clicks the view under root that shows this text (a dialog's button, a menu row) */
    static void clickText(View root, CharSequence text) {
        View found = find(root, text.toString());
        if (found == null) {
            throw new AssertionError("nothing shows " + text);
        }
        found.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
