/*
 * Binds a chat conversation to a list view, drawing text, image and voice messages on the right
 * when the current user wrote them and on the left otherwise. getItemViewType picks one of six
 * layouts from msgType and author; getView inflates or recycles that layout and fills a holder,
 * then sets avatar, time separator, send status and content. Taps and long presses read the
 * message back from view tags keyed by resource ids. Several steps cast the context to Activity,
 * and voice taps use the player given to setVoiceUtil.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.PhotoPreviewActivity;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.MsgBodyModel;
import com.belvara.nvshen.model.MsgModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天内容信息适配器
 */
public class ChatMessageAdapter extends BaseAdapter implements View.OnClickListener, StringRequestCallback {

    /**
     * Held by reference; appendOld and appendNew change this list in place, so it must be mutable.
     */
    private List<MsgModel> messages;
    private Context context;
    /**
     * Captured once at construction; isSelfAuthor compares every message's author against its
     * nsId.
     */
    private CurrentUser currentUser;
    private String targetIcon;
    private String targetId;
    private VoiceRecorder voicePlayer;

    /**
     * @param context 上下文
     * @param list    消息列表
     */
    public ChatMessageAdapter(Context context, List<MsgModel> list, String targetIcon, String targetId) {
        this.messages = list;
        this.context = context;
        this.currentUser = AppApplication.getInstance().getCurrentUser();
        this.targetIcon = targetIcon;
        this.targetId = targetId;
    }

    public void setVoiceUtil(VoiceRecorder voiceUtil) {
        this.voicePlayer = voiceUtil;
    }

    /**
     * 设置数据列表
     */
    public void setList(List<MsgModel> list) {
        this.messages = list;
        notifyDataSetChanged();
    }

    /**
     * 获取数据列表
     */
    public List<MsgModel> getList() {
        return messages;
    }

    /**
     * 将旧信息追加到数据列表的头部
     */
    public void appendOld(List<MsgModel> list) {
        // Older messages go to the front so the list stays in time order, which shouldShowTime
        // relies on when comparing a row with the one before it.
        messages.addAll(0, list);
        notifyDataSetChanged();
    }

    /**
     * 将新信息追加到数据列表的尾部
     */
    public void appendNew(List<MsgModel> list) {
        messages.addAll(list);
        notifyDataSetChanged();
    }

    public void appendNew(MsgModel msg) {
        messages.add(msg);
        notifyDataSetChanged();
    }

    /**
     * 返回是否显示时间
     */
    private boolean shouldShowTime(MsgModel message, int position) {
        // A time separator shows for the first row and whenever a message is more than five
        // minutes (300000 ms) after the previous one. For example, previous at 1000000 and current
        // at 1300001 gives true, while exactly 1300000 gives false. Both time strings must parse
        // as longs.
        boolean result = false;
        if (message != null) {
            if (position == 0) {
                result = true;
            } else {
                MsgModel prvMessage = (MsgModel) getItem(position - 1);
                if (prvMessage != null) {
                    long tmilliseconds = Long.parseLong(message.time);
                    long prvMilliseconds = Long.parseLong(prvMessage.time);
                    if (tmilliseconds - prvMilliseconds > 5 * 60 * 1000) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 将时间戳毫秒数格式化为"今天 HH:mm"、"昨天 HH:mm"、"前天 HH:mm"或"yyyy年MM月dd日 HH:mm:ss"
     */
    private static String formatTime(String time) {
        String s = "";
        if (!TextUtils.isEmpty(time)) {
            long tmilliseconds = Long.parseLong(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            Calendar calendarParam = Calendar.getInstance();
            calendarParam.setTimeInMillis(tmilliseconds);
            int yearParam = calendar.get(Calendar.YEAR);
            int dayParam = calendar.get(Calendar.DAY_OF_YEAR);
            int yearParamParam = calendarParam.get(Calendar.YEAR);
            int dayParamParam = calendarParam.get(Calendar.DAY_OF_YEAR);
            // Compares year and day-of-year of now and of the message: the same day gives 今天, one
            // or two days earlier give 昨天 or 前天. Anything else, including a future day or a day in
            // another year, falls through to the full date. For example, today being day 100 and
            // the message day 98 prints 前天 plus HH:mm; an empty time yields an empty string.
            if (yearParam == yearParamParam) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String re_StrTime = sdf.format(new Date(tmilliseconds));
                if (dayParam == dayParamParam) {
                    return "今天 " + re_StrTime;
                } else if (dayParam - dayParamParam == 1) {
                    return "昨天 " + re_StrTime;
                } else if (dayParam - dayParamParam == 2) {
                    return "前天 " + re_StrTime;
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            s = sdf.format(new Date(tmilliseconds));
        }
        return s;
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder = null;
        MsgModel msg = messages.get(position);
        // The type decides which layout is inflated. The list only hands back a convertView of the
        // same type, so a recycled view already holds the fields this type needs.
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ChatViewHolder();
            if (type == MessageType.TEXT_RIGHT.VALUE) {
                convertView = View.inflate(context, R.layout.chatting_item_text_to, null);
                initTextViews(convertView, holder);
            } else if (type == MessageType.TEXT_LEFT.VALUE) {
                convertView = View.inflate(context, R.layout.chatting_item_text_from, null);
                initTextViews(convertView, holder);
            } else if (type == MessageType.IMAGE_RIGHT.VALUE) {
                convertView = View.inflate(context, R.layout.chatting_item_image_to, null);
                initImageViews(convertView, holder);
            } else if (type == MessageType.IMAGE_LEFT.VALUE) {
                convertView = View.inflate(context, R.layout.chatting_item_image_from, null);
                initImageViews(convertView, holder);
            } else if (type == MessageType.AUDIO_RIGHT.VALUE) {
                convertView = View.inflate(context, R.layout.chatting_item_audio_to, null);
                initAudioViews(convertView, holder, msg);
            } else if (type == MessageType.AUDIO_LEFT.VALUE) {
                convertView = View.inflate(context, R.layout.chatting_item_audio_from, null);
                initAudioViews(convertView, holder, msg);
            }
            // These three views are looked up in every layout; updateSendStatus tolerates a null
            // state view.
            holder.state = (TextView) convertView
                    .findViewById(R.id.chatting_state_tv);
            holder.avatar = (ImageViewEx) convertView
                    .findViewById(R.id.chatting_avatar_iv);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.avatar.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        // Own messages show the current user's avatar, and all others show the icon passed in for
        // the chat partner.
        if (type == MessageType.TEXT_RIGHT.VALUE
                || type == MessageType.IMAGE_RIGHT.VALUE
                || type == MessageType.AUDIO_RIGHT.VALUE) {
            holder.avatar.loadImage(currentUser.avatar);
        } else {
            holder.avatar.loadImage(targetIcon);
        }
        // The message is tagged under the content id so onClick can open its author's page.
        holder.avatar.setTag(R.id.chatting_content_itv, msg);
        updateTime(holder, msg, position);
        updateSendStatus(holder, msg);
       // Messages with an empty msgType are shown from their plain content field; typed ones are
       // decoded from msgBody.
       if (!TextUtils.isEmpty(msg.msgType)) {
            bindMessageContent(holder, msg);
        } else {
            bindTextContent(msg, holder);
        }
        return convertView;
    }

    /**
     * 更新消息发送状态
     */
    private void updateSendStatus(ChatViewHolder holder, MsgModel msg) {
        if (holder.state != null) {
            // Status 0 clears the label, 1 means still sending, and any other value is shown as
            // failed.
            if (msg.sendStatus == 0) {
                holder.state.setText("");
            } else if (msg.sendStatus == 1) {
                holder.state.setText("发送中");
            } else {
                holder.state.setText("失败");
            }
        }
    }

    /**
     * 更新时间
     */
    private void updateTime(ChatViewHolder holder, MsgModel msg, int position) {
        boolean showTime = shouldShowTime(msg, position);
        if (showTime) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(formatTime(msg.time));
        } else {
            holder.time.setVisibility(View.GONE);
        }
    }

    private void bindMessageContent(ChatViewHolder holder, MsgModel msg) {
        // Only types 0, 1 and 2 bind content; any other non-empty type leaves the row's content
        // views as they were.
        if (msg.msgType.equals("0")) {
            bindBodyText(msg, holder);
        } else if (msg.msgType.equals("1")) {
            bindImageContent(holder, msg);
        } else if (msg.msgType.equals("2")) {
            bindAudioContent(msg, holder);
        }
    }

    /**
     * 初始化文本视图
     */
    private void initTextViews(View container, ChatViewHolder holder) {

        holder.content = (TextView) container.findViewById(R.id.chatting_content_itv);
        // The long-press menu reads the text that bindTextContent or bindBodyText stores under the
        // content id tag.
        holder.content.setOnLongClickListener(contentLongClickListener);
        holder.content.setAutoLinkMask(Linkify.WEB_URLS);
        holder.content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 初始化图片视图
     */
    private void initImageViews(View container, ChatViewHolder holder) {

        holder.photo = (ImageViewEx) container.findViewById(R.id.chatting_photo);
        // Caps the photo at a third of the screen width and 1.5 times that in height; on a
        // 1080-pixel-wide screen that is 360 by 540.
        int width = getMaxImageWidth();
        holder.photo.setMaxWidth(getMaxImageWidth());
        holder.photo.setMaxHeight((int) (width * 1.5));
        holder.photo.setOnClickListener(photoClickListener);
        holder.photo.setOnLongClickListener(photoLongClickListener);
    }

    private void initAudioViews(View container, ChatViewHolder holder, MsgModel msg) {
        holder.audioIcon = (ImageView) container.findViewById(R.id.chatting_audio);
        holder.duration = (TextView) container.findViewById(R.id.tv_duration);
        holder.audioContainer = container.findViewById(R.id.relate_audio);
        holder.uploadProgress = (ProgressBar) container.findViewById(R.id.uploading_pb);
        // Each audio row gets its own listener, created once when the row is inflated and bound to
        // that row's progress bar.
        holder.audioContainer.setOnClickListener(new AudioClickListener(holder.uploadProgress));
    }

    /**
     * 长按文本弹出菜单
     */
    View.OnLongClickListener contentLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // The tag is the message text string, so toString passes it through unchanged; an
            // untagged view shows no menu but still consumes the long press.
            Object object = v.getTag(R.id.chatting_content_itv);
            if (object != null) {
                MessageToolsDialog msgMenu = new MessageToolsDialog(context);
                msgMenu.show(object.toString());
            }
            return true;
        }
    };

    /**
     * 长按图片弹出菜单
     */
    View.OnLongClickListener photoLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            MsgModel msg = (MsgModel) v.getTag(R.id.chatting_photo);
            // The tag is set in bindImageContent; a body that fails to parse ends the gesture
            // without a menu.
            MsgBodyModel body = MsgBodyModel.loadJSON(msg.msgBody);
            if (body == null) {
                return true;
            }
            MessageToolsDialog msgMenu = new MessageToolsDialog(context);
            // A remote thumbnail is preferred, read back through ImageViewEx; otherwise the local
            // file is decoded.
            if (!StringUtils.isNull(body.urlThumb)) {
                msgMenu.show(ImageViewEx.getBitmap(body.urlThumb));
            } else if (!StringUtils.isNull(body.localUrl)) {
                Bitmap bitmap = BitmapUtils.getBitmapFromLocal(body.localUrl);
                msgMenu.show(bitmap);
            }
            return true;
        }
    };

    /**
     * 填充未指定类型的文本消息
     */
    private void bindTextContent(MsgModel msg, ChatViewHolder holder) {
        // Emoticons are sized with the same dimension that bindBodyText uses.
        int size = (int) context.getResources().getDimension(R.dimen.smily_column_width_max);
        holder.content.setText(FaceFormatter.getFormatText(msg.content, size));
        holder.content.setTag(R.id.chatting_content_itv, msg.content);
    }

    /**
     * 将文本信息填充到控件
     */
    private void bindBodyText(MsgModel msg, ChatViewHolder holder) {
        MsgBodyModel body = MsgBodyModel.loadJSON(msg.msgBody);
        if (body != null) {
            int size = (int) context.getResources().getDimension(R.dimen.smily_column_width_max);
            holder.content.setText(FaceFormatter.getFormatText(body.content, size));
            holder.content.setTag(R.id.chatting_content_itv, body.content);
            // Text bubbles are capped at 14/20 of the screen width, for example 756 pixels on a
            // 1080-pixel screen.
            int[] screenPix = KeyboardUtils.getMetrics((Activity) context);
            int width = screenPix[0];
            //设置文字最大宽度
            holder.content.setMaxWidth(width * 14 / 20);
        }
    }

    /**
     * 将图片信息填充到控件
     */
    private void bindImageContent(ChatViewHolder holder, MsgModel msg) {

        holder.photo.setTag(R.id.chatting_photo, msg);//设置tag为msg对象，后面获取tag使用

        MsgBodyModel body = MsgBodyModel.loadJSON(msg.msgBody);
        if (body != null) {
            // Remote thumbnails load with a placeholder, while a local file is decoded directly.
            // When neither is set, the photo keeps whatever a recycled row last showed.
            if (!StringUtils.isNull(body.urlThumb)) {
                Drawable defaultPhoto = BitmapUtils.getDrawable(context, R.drawable.secret_photo_default);
                holder.photo.loadImage(body.urlThumb, defaultPhoto);
            } else if (!StringUtils.isNull(body.localUrl)) {
                Bitmap bitmap = BitmapUtils.getBitmapFromLocal(body.localUrl);
                holder.photo.setImageBitmap(bitmap);
            }
        }
    }

    private void bindAudioContent(MsgModel msg, ChatViewHolder holder) {

        // Tagged for AudioClickListener, which reads the message back from the clicked container.
        holder.audioContainer.setTag(R.id.relate_audio, msg);
        int[] screenPix = KeyboardUtils.getMetrics((Activity) context);
        int width = screenPix[0];
        holder.duration.setText(msg.duration + "\"");

        // 语音越长，时长文字的留白越宽
        if (isSelfAuthor(msg.authorId)) {
            // Durations step in two-second bands, each adding 1/20 of the screen width. Zero gives
            // no padding, (0,2] gives 2/20, and so on up to (12,14] at 8/20; any value not matched
            // gets half the width. For example, 5 seconds on a 1080-pixel screen gives 216 pixels.
            // Own messages pad on the right and others on the left.
            if (msg.duration == 0) {
                holder.duration.setPadding(0, 0, 0, 0);
            } else if (msg.duration > 0 && msg.duration <= 2) {
                holder.duration.setPadding(0, 0, width * 2 / 20, 0);
            } else if (msg.duration > 2 && msg.duration <= 4) {
                holder.duration.setPadding(0, 0, width * 3 / 20, 0);
            } else if (msg.duration > 4 && msg.duration <= 6) {
                holder.duration.setPadding(0, 0, width * 4 / 20, 0);
            } else if (msg.duration > 6 && msg.duration <= 8) {
                holder.duration.setPadding(0, 0, width * 5 / 20, 0);
            } else if (msg.duration > 8 && msg.duration <= 10) {
                holder.duration.setPadding(0, 0, width * 6 / 20, 0);
            } else if (msg.duration > 10 && msg.duration <= 12) {
                holder.duration.setPadding(0, 0, width * 7 / 20, 0);
            } else if (msg.duration > 12 && msg.duration <= 14) {
                holder.duration.setPadding(0, 0, width * 8 / 20, 0);
            } else {
                holder.duration.setPadding(0, 0, width * 10 / 20, 0);
            }
        } else {
            if (msg.duration == 0) {
                holder.duration.setPadding(0, 0, 0, 0);
            } else if (msg.duration > 0 && msg.duration <= 2) {
                holder.duration.setPadding(width * 2 / 20, 0, 0, 0);
            } else if (msg.duration > 2 && msg.duration <= 4) {
                holder.duration.setPadding(width * 3 / 20, 0, 0, 0);
            } else if (msg.duration > 4 && msg.duration <= 6) {
                holder.duration.setPadding(width * 4 / 20, 0, 0, 0);
            } else if (msg.duration > 6 && msg.duration <= 8) {
                holder.duration.setPadding(width * 5 / 20, 0, 0, 0);
            } else if (msg.duration > 8 && msg.duration <= 10) {
                holder.duration.setPadding(width * 6 / 20, 0, 0, 0);
            } else if (msg.duration > 10 && msg.duration <= 12) {
                holder.duration.setPadding(width * 7 / 20, 0, 0, 0);
            } else if (msg.duration > 12 && msg.duration <= 14) {
                holder.duration.setPadding(width * 8 / 20, 0, 0, 0);
            } else {
                holder.duration.setPadding(width * 10 / 20, 0, 0, 0);
            }
        }
    }

    /**
     * 消息列表项的视图类型
     */
    public enum MessageType {
        /**
         * VALUE is the view type id. getItemViewType returns only 0 to 5, so the two video entries
         * are never produced, and getViewTypeCount's 6 covers the rest.
         */
        TEXT_LEFT(0), TEXT_RIGHT(1), IMAGE_LEFT(2), IMAGE_RIGHT(3), AUDIO_LEFT(4), AUDIO_RIGHT(5),
        VIDEO_LEFT(6), VIDEO_RIGHT(7);

        int VALUE;

        private MessageType(int value) {
            this.VALUE = value;
        }
    }

    @Override
    public int getItemViewType(int position) {
        MsgModel msg = (MsgModel) getItem(position);
        boolean mine = isSelfAuthor(msg.authorId);
        // Type 1 is image, 2 is voice, and anything else, including empty, is text. For example, a
        // type 2 message from someone else yields AUDIO_LEFT, value 4.
        if ("1".equals(msg.msgType)) {
            return mine ? MessageType.IMAGE_RIGHT.VALUE : MessageType.IMAGE_LEFT.VALUE;
        } else if ("2".equals(msg.msgType)) {
            return mine ? MessageType.AUDIO_RIGHT.VALUE : MessageType.AUDIO_LEFT.VALUE;
        } else {
            return mine ? MessageType.TEXT_RIGHT.VALUE : MessageType.TEXT_LEFT.VALUE;
        }
    }

    /**
     * 判断消息是否属于自己
     */
    private boolean isSelfAuthor(String msgAuthorId) {
        // equals is called on the current user's id, so currentUser and its nsId must be non-null;
        // a null author id counts as someone else.
        return currentUser.nsId.equals(msgAuthorId);
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public void onClick(View v) {
        Logger.i_MrFu("v.name= " + v.getClass().getName());
        switch (v.getId()) {
            case R.id.chatting_avatar_iv:
                // Only the avatar reaches this case; its tag under the content id is the row's
                // message, set in getView.
                MsgModel msg = (MsgModel) v.getTag(R.id.chatting_content_itv);
                Intent intent = new Intent(context, HomeWallActivity.class);
                intent.putExtra("userId", msg.authorId);
                context.startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * 请求成功
     */
    @Override
    public void requestFinished(String url, String pathName) {
    }

    /**
     * 请求失败
     */
    @Override
    public void requestFailed(String url, String errorStr) {
    }

    private int getMaxImageWidth() {
        //图片最大宽度为屏幕宽度的三分之一
        WindowManager wManager = ((Activity) context).getWindow().getWindowManager();
        Display display = wManager.getDefaultDisplay();
        // Integer arithmetic gives whole-pixel thirds, for example 1080 gives 360.
        int maxWidth = display.getWidth() * 1 / 3;
        return maxWidth;
    }

    private class ChatViewHolder {
        private TextView content;
        private ImageViewEx photo;//图片
        private TextView time;
        private TextView state;
        private ImageViewEx avatar;
        private ImageView audioIcon;
        private TextView duration;
        private View audioContainer;
        private ProgressBar uploadProgress;
    }

    class AudioClickListener implements View.OnClickListener, StringRequestCallback {
        /**
         * Three parallel lists hold, for each download still pending, the message id, the icon to
         * animate and whether the author is the current user. The same index in each list belongs
         * to one request.
         */
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<ImageView> imageViews = new ArrayList<>();
        ArrayList<Boolean> isSelfFlags = new ArrayList<>();
        ProgressBar progressBar;

        public AudioClickListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onClick(View v) {
            MsgModel item = (MsgModel) v.getTag(R.id.relate_audio);
            // The container's second child is taken as the icon the player animates.
            ImageView currentImageView = (ImageView) ((ViewGroup) v).getChildAt(1);
            boolean isSelf = isSelfAuthor(item.authorId);
            if (item.msgType.equals("2")) {
                String pathName = CacheManager.getVoiceFile(targetId, item.msgId);
                // A cached file plays at once; otherwise the body's url is downloaded, and
                // playback waits for requestFinished.
                if (!TextUtils.isEmpty(pathName)) {
                    voicePlayer.Play(pathName, currentImageView, isSelf);
                } else {
                    if (item != null) {
                        if (!TextUtils.isEmpty(item.msgBody)) {
                            JSONObject jsonObject = JsonUtils.toJSONObject(item.msgBody);
                            MsgBodyModel msgBodyModel = new MsgBodyModel(jsonObject);
                            urls.add(item.msgId);
                            imageViews.add(currentImageView);
                            isSelfFlags.add(isSelf);
                            // The progress bar stays visible until a download finishes or fails.
                            progressBar.setVisibility(View.VISIBLE);
                            // This listener receives the callback itself, so the result comes back
                            // to the row that started the download.
                            RequestManager.getInstance().requestGet_Path(targetId, item.msgId, msgBodyModel.url, this);
                        }
                    }
                }
            }
        }

        @Override
        public void requestFinished(String url, String pathName) {
            // The bar hides on the first completion, even if other downloads for this row are
            // still pending.
            progressBar.setVisibility(View.GONE);
            // A finished path is matched to pending entries by containing their message id. Each
            // match plays and is removed from all three lists, and i steps back so the element
            // shifted into slot i is not skipped.
            for (int i = 0; i < urls.size(); i++) {
                if (pathName.contains(urls.get(i))) {
                    voicePlayer.Play(pathName, imageViews.get(i), isSelfFlags.get(i));
                    urls.remove(i);
                    imageViews.remove(i);
                    isSelfFlags.remove(i);
                    i--;
                }
            }
        }

        @Override
        public void requestFailed(String url, String errorStr) {
            progressBar.setVisibility(View.GONE);
            // The failed request cannot be told apart here, so every pending entry is dropped.
            urls.clear();
            imageViews.clear();
            isSelfFlags.clear();
        }
    }

    /**
     * 查看大图
     */
    View.OnClickListener photoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MsgModel msg = (MsgModel) v.getTag(R.id.chatting_photo);
            Intent intent = new Intent(context, PhotoPreviewActivity.class);
            MsgBodyModel Bodymodel = MsgBodyModel.loadJSON(msg.msgBody);
            if (Bodymodel != null) {
                // The full-size remote url wins over the local path; with neither set, nothing
                // opens.
                if (!StringUtils.isNull(Bodymodel.url)) {
                    intent.putExtra("imageUrl", Bodymodel.url);
                    context.startActivity(intent);
                } else if (!StringUtils.isNull(Bodymodel.localUrl)) {
                    intent.putExtra("localUrl", Bodymodel.localUrl);
                    context.startActivity(intent);
                }
            }
        }
    };

}
