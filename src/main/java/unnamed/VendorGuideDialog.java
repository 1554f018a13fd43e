package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.R;

/**
 * Tells users of phones whose system kills background apps how to keep the alarm alive. The
 * setting button opens this app's system settings page; the know button goes on.
 */
public class VendorGuideDialog extends Dialog implements View.OnClickListener {

    public enum Vendor {
        MIUI, HUAWEI, VIVO, MEIZU
    }

    private GuideListener listener;

    public VendorGuideDialog(Context context, Vendor vendor) {
        super(context, R.style.Theme_UserDialog);
        setContentView(R.layout.miui_setting);
        String where;
        switch (vendor) {
            case MIUI:
                where = "安全中心 > 授权管理 > 自启动管理";
                break;
            case HUAWEI:
                where = "手机管家 > 受保护的后台应用";
                break;
            case VIVO:
                where = "i管家 > 软件管理 > 自启动管理";
                break;
            default:
                where = "手机管家 > 权限管理 > 后台管理";
                break;
        }
        ((TextView) findViewById(R.id.prompt)).setText("为保证闹钟准时响起，请在“" + where + "”中允许女神闹钟自启动并在后台运行。");
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.know).setOnClickListener(this);
    }

    public void show(GuideListener listener) {
        this.listener = listener;
        show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getContext().getPackageName()));
            getContext().startActivity(intent);
            listener.onSetting();
        } else {
            dismiss();
            listener.OnKnow();
        }
    }

    public interface GuideListener {
        void onSetting();

        void OnKnow();
    }
}
