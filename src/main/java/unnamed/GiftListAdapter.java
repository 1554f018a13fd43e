/*
 * Feeds a list of gift entries, each row showing the goods image and name plus the sender's avatar
 * and nickname. setList swaps in a new list and appendList adds to the current one, and both
 * redraw the view. The adapter itself handles clicks on two targets. The user area opens that
 * user's home wall, and any other click on the row opens the gift detail for the goods, passing
 * the userId given to the constructor.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.GiftDetailActivity;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.model.GiftAbridgedItem;
import com.belvara.nvshen.view.RoundImageView;
import com.belvara.nvshen.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private String userId;
    /**
     * Loaded once and shown in the goods image until its url loads.
     */
    private Drawable placeholder;
    private List<GiftAbridgedItem> gifts = new ArrayList<GiftAbridgedItem>();

    public GiftListAdapter(Context context, String userId) {
        placeholder = context.getResources().getDrawable(R.drawable.dra_photo_default);
        this.context = context;
        this.userId = userId;
    }

    /**
     * Stores the given list itself, so later appendList calls add into it and it must be mutable.
     */
    public void setList(List<GiftAbridgedItem> items) {
        this.gifts = items;
        notifyDataSetChanged();
    }

    public void appendList(List<GiftAbridgedItem> items) {
        this.gifts.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftHolder holder;
        if (convertView == null) {
            holder = new GiftHolder();
            convertView = View.inflate(context, R.layout.giftlist_item, null);
            holder.goodImage = (SquareImageView) convertView.findViewById(R.id.good_img);
            holder.goodName = (TextView) convertView.findViewById(R.id.goodname);
            holder.userLayout = convertView.findViewById(R.id.userlayout);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
            holder.nickName = (TextView) convertView.findViewById(R.id.name);
            // Set only once per new row. The handler reads the holder from the row's tag, so it
            // stays correct after recycling.
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (GiftHolder) convertView.getTag();
        }
        GiftAbridgedItem gift = gifts.get(position);
        holder.goodImage.loadImage(gift.goods.imageUrl, placeholder);
        holder.goodName.setText(gift.goods.name);

        holder.avatar.loadImage(gift.user.avatar);
        holder.nickName.setText(gift.user.nick);
        // Refreshed on every bind, because a recycled row's holder still points at the gift it
        // showed before.
        holder.gift = gift;
        holder.userLayout.setOnClickListener(this);
        // Retagged on every bind so that a click on the user area resolves to the gift now shown
        // in this row.
        holder.userLayout.setTag(gift);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Only the user area carries this id. Clicks on the row itself fall to the default
            // branch, where the view's tag is the GiftHolder.
            case R.id.userlayout:
                GiftAbridgedItem item = (GiftAbridgedItem)v.getTag();

                Intent intent = new Intent(context, HomeWallActivity.class);
                intent.putExtra("userId", item.user.nsId);
                intent.putExtra("userName", item.user.nick);
                context.startActivity(intent);
                break;
            default:
                GiftHolder holder = (GiftHolder)v.getTag();
                Intent giftintent = new Intent(context, GiftDetailActivity.class);
                // The nsId sent here is the adapter's userId, not the sender's id, while the
                // goodsId comes from the clicked row's gift.
                giftintent.putExtra("nsId", userId);
                giftintent.putExtra("goodsId", holder.gift.goods.goodsId);
                context.startActivity(giftintent);
                break;
        }
    }
    class GiftHolder {
        SquareImageView goodImage;
        TextView goodName;
        View userLayout;
        RoundImageView avatar;
        TextView nickName;
        GiftAbridgedItem gift;
    }
}
