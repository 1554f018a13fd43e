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
        ListView view = ((PullRefreshListView) pullRefreshList).getAbsListView();
        return view.getAdapter();
    }

    /** the row the list would show at position, built by its own adapter */
    static View row(Activity activity, int id, int position) {
        ListView view = ((PullRefreshListView) activity.findViewById(id)).getAbsListView();
        return view.getAdapter().getView(position, null, view);
    }

    /** rows of the list that are not headers or footers */
    static int rows(Activity activity, int id) {
        ListView view = ((PullRefreshListView) activity.findViewById(id)).getAbsListView();
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }
}
