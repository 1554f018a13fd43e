package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide list of watchers (kept for logging how many there are).
 */
public class WatcherList {

    private static final WatcherList instance = new WatcherList();

    private final List<Object> watchers = new ArrayList<Object>();

    public static WatcherList getInstance() {
        return instance;
    }

    public int getWatcherListSize() {
        return watchers.size();
    }
}
