package unnamed;

import com.belvara.nvshen.R;

/**
 * AlertDialogController和LoadingDialog使用的资源id（布局dialog_alert）。
 */
public class ResourceIds {

    public static int getLayout_alert_dialog() {
        return R.layout.dialog_alert;
    }

    public static int getStyle_alert_dialog() {
        return R.style.alert_dialog;
    }

    public static int getString_processing() {
        return R.string.processing;
    }

    public static int getId_dialog_title() {
        return R.id.dialog_title;
    }

    public static int getId_dialog_divider() {
        return R.id.dialog_divider;
    }

    public static int getId_dialog_message() {
        return R.id.dialog_message;
    }

    public static int getId_dialog_content_view() {
        return R.id.dialog_content_view;
    }

    public static int getId_dialog_button_group() {
        return R.id.dialog_button_group;
    }

    public static int getId_left_button() {
        return R.id.left_button;
    }

    public static int getId_dialog_split_v() {
        return R.id.dialog_split_v;
    }

    public static int getId_right_button() {
        return R.id.right_button;
    }
}
