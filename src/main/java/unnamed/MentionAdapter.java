package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.model.MentionModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.List;

/**
 * Lists mention entries of several kinds in one ListView. Type 9 rows use the session layout and
 * every other type uses the feed mention layout. The type also decides whether the session, mood
 * or ring supplies the avatar, name, text and cover.
 */
public class MentionAdapter extends BaseAdapter {

    private Context context;
    private List<MentionModel> mentions;

    public MentionAdapter(Context context, List<MentionModel> mentions) {
        this.context = context;
        this.mentions = mentions;
    }

    @Override
    public int getCount() {
        return mentions.size();
    }

    @Override
    public Object getItem(int position) {
        return mentions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView always has this item's layout because getItemViewType separates type
     * 9 from all other types. Holder fields missing from a layout stay null: unreadCount in feed
     * rows, and likeIcon and coverImage in session rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MentionModel model = mentions.get(position);
        MentionHolder holder;
        if (convertView == null) {
            holder = new MentionHolder();
            if (model.type != 9) {
                convertView = View.inflate(context, R.layout.item_feeds_mention, null);
                holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.likeIcon = (ImageView) convertView.findViewById(R.id.like);
                holder.coverImage = (ImageViewEx) convertView.findViewById(R.id.cover);
                convertView.setTag(holder);
            } else {
                convertView = View.inflate(context, R.layout.item_session, null);
                holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.unreadCount = (TextView) convertView.findViewById(R.id.unreadcount);
                convertView.setTag(holder);
            }
        } else {
            holder = (MentionHolder) convertView.getTag();
        }

        // Recycled rows keep the previous item's visibility, so content and the like icon are
        // reset before binding. INVISIBLE keeps the content's space, so the row height does not
        // jump between kinds.
        if (holder.content != null) {
            holder.content.setVisibility(View.INVISIBLE);
        }

        if (holder.likeIcon != null) {
            holder.likeIcon.setVisibility(View.GONE);
        }

        if (model != null) {
            // Types 1 and 8 show no content text and show the like icon. Type 9 is a session,
            // types 5 and 7 take a ring comment, and any other type takes a mood's content.
            if (model.type != 1 && model.type != 8) {
                if (model.type == 9) {
                    holder.avatar.loadImage(model.session.targetIcon);
                    holder.name.setText(model.session.targetName);
                    holder.content.setVisibility(View.VISIBLE);
                    // The smiley column width limits how FaceFormatter lays out the text.
                    // getDimension returns pixels as a float and the cast truncates, so 240.6
                    // becomes 240.
                    int contentWidth = (int)context.getResources().getDimension(R.dimen.smily_column_width_max);
                    holder.content.setText(FaceFormatter.getFormatText(model.session.msg.content, contentWidth));
                    holder.time.setText(model.timeLine);
                    // The badge shows only for a count above zero. An empty string, "0" or a
                    // negative value hides it, so a recycled row never keeps an old count.
                    boolean isGtZero = false;
                    if (!TextUtils.isEmpty(model.session.unreadCount)) {
                        if (Integer.parseInt(model.session.unreadCount) > 0) {
                            isGtZero = true;
                            holder.unreadCount.setVisibility(View.VISIBLE);
                            holder.unreadCount.setText(model.session.unreadCount);
                        }
                    }
                    if (!isGtZero) {
                        holder.unreadCount.setVisibility(View.GONE);
                    }
                    // The listener is replaced on every bind, so a click opens the wall of this
                    // row's user and not of the item the view showed before. All branches log the
                    // same analytics event.
                    holder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.onEvent(context, "ns_e_nearby3_clickavator");
                            Intent intent = new Intent(context, HomeWallActivity.class);
                            intent.putExtra("userId", model.session.targetId);
                            context.startActivity(intent);
                        }
                    });
                } else if (model.type != 5 && model.type != 7) {
                    holder.avatar.loadImage(model.mood.masterIcon);
                    holder.name.setText(model.mood.masterNick);
                    holder.content.setVisibility(View.VISIBLE);
                    int contentWidth = (int)context.getResources().getDimension(R.dimen.smily_column_width_max);
                    holder.content.setText(FaceFormatter.getFormatText(model.mood.content, contentWidth));
                    holder.time.setText(model.timeLine);
                    holder.likeIcon.setVisibility(View.GONE);
                    if (model.mood.picList != null && model.mood.picList.size() > 0) {
                        holder.coverImage.loadImage(model.mood.picList.get(0));
                    }
                    holder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.onEvent(context, "ns_e_nearby3_clickavator");
                            Intent intent = new Intent(context, HomeWallActivity.class);
                            intent.putExtra("userId", model.mood.masterId);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.avatar.loadImage(model.ring.ringGeneratorIcon);
                    holder.name.setText(model.ring.ringGeneratorNick);
                    holder.content.setVisibility(View.VISIBLE);
                    int contentWidth = (int)context.getResources().getDimension(R.dimen.smily_column_width_max);
                    holder.content.setText(FaceFormatter.getFormatText(model.ring.ringComment, contentWidth));
                    holder.time.setText(model.timeLine);
                    holder.likeIcon.setVisibility(View.GONE);
                    holder.coverImage.loadImage(model.ring.ringCover);
                    holder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.onEvent(context, "ns_e_nearby3_clickavator");
                            Intent intent = new Intent(context, HomeWallActivity.class);
                            intent.putExtra("userId", model.ring.ringGeneratorUserId);
                            context.startActivity(intent);
                        }
                    });
                }
            } else if (model.type == 1) {
                holder.avatar.loadImage(model.mood.masterIcon);
                holder.name.setText(model.mood.masterNick);
                holder.content.setVisibility(View.INVISIBLE);
                holder.time.setText(model.timeLine);
                holder.likeIcon.setVisibility(View.VISIBLE);

                if (model.mood.picList != null && model.mood.picList.size() > 0) {
                    holder.coverImage.loadImage(model.mood.picList.get(0));
                }
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.onEvent(context, "ns_e_nearby3_clickavator");
                        Intent intent = new Intent(context, HomeWallActivity.class);
                        intent.putExtra("userId", model.mood.masterId);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.avatar.loadImage(model.ring.ringGeneratorIcon);
                holder.name.setText(model.ring.ringGeneratorNick);
                holder.content.setVisibility(View.INVISIBLE);
                holder.time.setText(model.timeLine);
                holder.likeIcon.setVisibility(View.VISIBLE);

                holder.coverImage.loadImage(model.ring.ringCover);
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.onEvent(context, "ns_e_nearby3_clickavator");
                        Intent intent = new Intent(context, HomeWallActivity.class);
                        intent.putExtra("userId", model.ring.ringGeneratorUserId);
                        context.startActivity(intent);
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Must stay in step with the type 9 test in getView. The result must stay below
     * getViewTypeCount, which is 2.
     */
    @Override
    public int getItemViewType(int position) {
        MentionModel mention = (MentionModel) getItem(position);
        if (mention.type == 9) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Adds into the list object the adapter holds, which is the one given to the constructor or to
     * setList, so the caller's list grows too.
     */
    public void append(List<MentionModel> mentions) {
        this.mentions.addAll(mentions);
        notifyDataSetChanged();
    }

    /**
     * Replaces the reference without copying, so later appends go into this list.
     */
    public void setList(List<MentionModel> mentions) {
        this.mentions = mentions;
        notifyDataSetChanged();
    }

    private class MentionHolder {
        private ImageViewEx avatar;
        private TextView name;
        private TextView content;
        private TextView time;
        private TextView unreadCount;
        private ImageView likeIcon;
        private ImageViewEx coverImage;
    }
}
