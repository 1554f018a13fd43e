/*
 * Shows goods that can be redeemed with points as rows with an image, a point cost and a name, and
 * opens the goods detail screen when a row is tapped. setData replaces the list and appendData
 * adds to it, each refreshing the view. getView stores the bound item in the row holder for the
 * shared click handler.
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
import com.belvara.nvshen.activity.GiftDetail4CreditActivity;
import com.belvara.nvshen.model.GoodsAbridgedItem;
import com.belvara.nvshen.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class CreditGoodsAdapter extends BaseAdapter implements View.OnClickListener {

    private List<GoodsAbridgedItem> goods = new ArrayList<GoodsAbridgedItem>();
    private Context context;
    private Drawable defaultImage;

    public CreditGoodsAdapter(Context context) {
        this.context = context;
        // Loaded once and reused as the placeholder for every row's image.
        defaultImage = this.context.getResources().getDrawable(R.drawable.default_videoimg);
    }

    public void setData(List<GoodsAbridgedItem> data) {
        // Keeps the caller's list itself, so appendData later adds to that same list.
        this.goods = data;
        notifyDataSetChanged();
    }

    public void appendData(List<GoodsAbridgedItem> data) {
        goods.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsViewHolder holder = null;
        if (convertView == null) {
            holder = new GoodsViewHolder();
            convertView = View.inflate(context, R.layout.minecredit_item, null);
            holder.goodsImage = (SquareImageView) convertView.findViewById(R.id.good_img);
            holder.creditView = (TextView) convertView.findViewById(R.id.good_credit);
            holder.nameView = (TextView) convertView.findViewById(R.id.good_name);
            convertView.setTag(holder);
            // One listener serves all rows. It reads the item from the holder, which getView
            // updates on each bind, so recycled rows open the goods they currently show.
            convertView.setOnClickListener(this);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }
        GoodsAbridgedItem item = goods.get(position);
        holder.goodsItem = item;
        holder.goodsImage.loadImage(item.imageUrl, defaultImage);
        String creditCount = context.getString(R.string.goods_creditcount);
        // The resource string is a format pattern that receives jfPoint, for example a pattern
        // with one placeholder filled with the item's point cost.
        holder.creditView.setText(String.format(creditCount, item.jfPoint));
        holder.nameView.setText(item.name);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        GoodsAbridgedItem data = ((GoodsViewHolder) v.getTag()).goodsItem;
        Intent intent = new Intent(context, GiftDetail4CreditActivity.class);
        // Only the goods id is passed; the analytics event is logged after the detail screen is
        // started.
        intent.putExtra("goodsId", data.goodsId);
        context.startActivity(intent);
        Analytics.onEvent(context, "ns_e_tulum_minecredit_gifts");
    }

    private class GoodsViewHolder {
        private SquareImageView goodsImage;
        private TextView creditView;
        private TextView nameView;
        GoodsAbridgedItem goodsItem;
    }
}
