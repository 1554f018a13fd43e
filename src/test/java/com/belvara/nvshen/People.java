package com.belvara.nvshen;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvara.nvshen.view.PullRefreshListView;

import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.User;

/** Shared steps of the people-job tests: users and follows on the stand-in, and the rows of pull-to-refresh lists. */
final class People {
    private People() {
    }

    static User user(BackendServer server, String nick, String gender, String mobile) {
        User user = AppHarness.newUser(server, mobile, nick);
        user.gender = gender;
        return user;
    }

    /** who follows whom on the stand-in */
    static void follow(BackendServer server, User who, User whom) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", who.id);
        row.put("targetId", whom.id);
        server.store.insert("follows", row);
    }

    static boolean follows(BackendServer server, User who, User whom) {
        for (Map<String, Object> row : server.store.where("follows", "userId", who.id)) {
            if (whom.id.equals(row.get("targetId"))) {
                return true;
            }
        }
        return false;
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
    static void pullUp(Activity activity, int id) throws Exception {
        // screens may ask for their first page more than once; a late reply would replace the next page
        AppHarness.settle();
        ListView list = listView(activity.findViewById(id));
        View view = list;
        while (!(view instanceof PullRefreshListView)) {
            view = (View) view.getParent();
        }
        int count = list.getAdapter().getCount();
        ((PullRefreshListView) view).onScroll(list, count - 1, 1, count);
    }
}
