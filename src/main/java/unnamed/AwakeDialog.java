package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.PubAwakeActivity;
import com.belvara.nvshen.model.AwakeTimeRange;
import com.google.gson.Gson;

import java.util.List;

/**
 * The answer to "may I publish a wake-up request": the server's tips (the first-bounty tips on a
 * first publish). When moveOn is "YES" the confirm button opens the publish screen. Closing the
 * dialog reports refresh = "YES" to the listener, so the list reloads.
 */
public class AwakeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private RefreshListener refreshListener;
    private String refresh;
    private String isFirstPub;
    private List<AwakeTimeRange> timeRange;
    private String bountyPlaceHolder;
    private String wishPlaceHolder;
    private String moveOn;
    private String bounty;
    private String balance;

    public AwakeDialog(Context context, String refresh, String isFirstPub, String tips, String firstBountyTips,
                       List<AwakeTimeRange> timeRange, String bountyPlaceHolder, String wishPlaceHolder,
                       String moveOn, String bounty, String balance) {
        super(context, R.style.Theme_UserDialog);
        this.context = context;
        this.refresh = refresh;
        this.isFirstPub = isFirstPub;
        this.timeRange = timeRange;
        this.bountyPlaceHolder = bountyPlaceHolder;
        this.wishPlaceHolder = wishPlaceHolder;
        this.moveOn = moveOn;
        this.bounty = bounty;
        this.balance = balance;
        setContentView(R.layout.buyconfirm_dialog);
        boolean first = "YES".equalsIgnoreCase(isFirstPub);
        ((TextView) findViewById(R.id.desc)).setText(first && firstBountyTips != null ? firstBountyTips : tips);
        TextView ok = (TextView) findViewById(R.id.btn_ok);
        if ("YES".equalsIgnoreCase(moveOn)) {
            ok.setText("发布叫醒");
        } else {
            ok.setText("知道了");
            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        }
        ok.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void cancel() {
        super.cancel();
        if (refreshListener != null) {
            refreshListener.setRefresh("YES".equalsIgnoreCase(refresh));
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_ok && "YES".equalsIgnoreCase(moveOn)) {
            Intent intent = new Intent(context, PubAwakeActivity.class);
            intent.putExtra("isFirstPub", isFirstPub);
            intent.putExtra("timeRange", new Gson().toJson(timeRange));
            intent.putExtra("wishPlaceHolder", wishPlaceHolder);
            intent.putExtra("bountyPlaceHolder", bountyPlaceHolder);
            intent.putExtra("bounty", bounty);
            intent.putExtra("balance", balance);
            context.startActivity(intent);
        }
        if (refreshListener != null) {
            refreshListener.setRefresh("YES".equalsIgnoreCase(refresh));
        }
    }

    public interface RefreshListener {
        void setRefresh(boolean isRefresh);
    }
}
