package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FeedModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.List;

/**
 * A user's feeds: ring feeds (type 1) show the ring's cover and comment, other feeds the mood's
 * first picture and text; each row has its time, likes and comment count.
 */
public class FeedListAdapter extends BaseAdapter {

    private Context context;
    private List<FeedModel> feeds;

    public FeedListAdapter(Context context, List<FeedModel> feeds) {
        this.context = context;
        this.feeds = feeds;
    }

    public List<FeedModel> getList() {
        return feeds;
    }

    public void setList(List<FeedModel> list) {
        feeds = list;
        notifyDataSetChanged();
    }

    public void append(List<FeedModel> list) {
        feeds.addAll(list);
        notifyDataSetChanged();
    }

    /** The id of the last listed feed, from which the next page starts; null when empty. */
    public String getLastFeedId() {
        return feeds.isEmpty() ? null : feeds.get(feeds.size() - 1).feedId;
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Object getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.square_list_item, parent, false);
        }
        FeedModel feed = feeds.get(position);
        ImageViewEx image = (ImageViewEx) convertView.findViewById(R.id.avatar);
        TextView content = (TextView) convertView.findViewById(R.id.content);
        if (feed.type == 1) {
            image.loadImage(feed.ring.ringCover);
            content.setText(feed.ring.ringComment);
        } else {
            image.loadImage(feed.mood.picList == null || feed.mood.picList.isEmpty() ? null : feed.mood.picList.get(0));
            content.setText(feed.mood.content);
        }
        ((TextView) convertView.findViewById(R.id.time)).setText(feed.timeLine);
        ((TextView) convertView.findViewById(R.id.likes)).setText("赞 " + feed.likes);
        ((TextView) convertView.findViewById(R.id.comments)).setText("评论 " + feed.comments);
        return convertView;
    }
}
