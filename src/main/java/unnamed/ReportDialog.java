package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;

import org.json.JSONObject;

/**
 * Reports a user: each row is one reason, sent with the user's id as reportUser.
 */
public class ReportDialog extends Dialog implements View.OnClickListener, JsonRequestCallback {

    private static final int[] REASONS = {R.id.harass, R.id.porn, R.id.illegal, R.id.garbage};

    private Context context;
    private String targetId;

    public ReportDialog(Context context, String targetId) {
        super(context, R.style.Theme_UserDialog);
        this.context = context;
        this.targetId = targetId;
        setContentView(R.layout.offense_dialog);
        setCanceledOnTouchOutside(true);
        for (int id : REASONS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.cancel) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("operationType", "reportUser");
        params.put("targetId", targetId);
        params.put("reason", ((TextView) v).getText().toString());
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        Toast.makeText(context, "举报成功，我们会尽快处理", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
    }
}
