/*
 * Shows a dialog with a title, optional icon, a message or a custom view, and up to two buttons,
 * all read from one shared AlertParams. Builder fills the params and create() builds the dialog,
 * then apply() turns each button's text and listener into a handler Message through setButton.
 * When the dialog is first shown, onCreate inflates the layout and the setup methods read params
 * and those Messages. A button click sends a copy of its Message to ButtonHandler on the main
 * looper, which calls the listener and then dismisses the dialog. setButton must therefore run
 * before onCreate, or the button tags stay empty.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class AlertDialogController extends Dialog implements DialogInterface {

    private AlertParams params;
    private ListView listView;
    private ListAdapter listAdapter;
    private Button leftButton;
    private Button rightButton;
    private View buttonSplitter;
    private TextView titleView;
    private TextView messageView;
    private ImageView titleDivider;
    private FrameLayout contentFrame;
    private View buttonGroup;
    private DialogInterface.OnClickListener clickListener;
    private Handler handler;
    private Message positiveMessage;
    private Message negativeMessage;
    private int selectedItem = -1;
    /**
     * Holds this dialog as a DialogInterface so it can be handed to ButtonHandler and carried as
     * the object of dismiss messages.
     */
    private DialogInterface dialog;
    /**
     * True on API level 11 and above; setupButtons then puts the positive action on the right
     * button and the negative action on the left.
     */
    private boolean swapButtonOrder = Build.VERSION.SDK_INT >= 11;

    public AlertDialogController(AlertParams alertParams) {
        super(alertParams.context, ResourceIds.getStyle_alert_dialog());
        params = alertParams;
        dialog = this;
        // Created here rather than in onCreate because apply() calls setButton right after
        // construction, and setButton needs the handler to build Messages.
        handler = new ButtonHandler(dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call; every setup method below
        // dereferences these views.
        setContentView(ResourceIds.getLayout_alert_dialog());
        leftButton = (Button) findViewById(ResourceIds.getId_left_button());
        rightButton = (Button) findViewById(ResourceIds.getId_right_button());
        buttonSplitter = findViewById(ResourceIds.getId_dialog_split_v());
        titleView = (TextView) findViewById(ResourceIds.getId_dialog_title());
        messageView = (TextView) findViewById(ResourceIds.getId_dialog_message());
        titleDivider = (ImageView) findViewById(ResourceIds.getId_dialog_divider());
        contentFrame = (FrameLayout) findViewById(ResourceIds.getId_dialog_content_view());
        buttonGroup = findViewById(ResourceIds.getId_dialog_button_group());
        // The order of these calls does not matter for correctness, because setupMessage decides
        // on its own that a custom view hides the message.
        setupTitle();
        setupMessage();
        setupCustomView();
        setupButtons();
    }

    /**
     * 初始化
     */
    private void setupTitle(){
        // A null or empty title hides both the title and its divider, so a dialog without a title
        // shows no stray divider line.
        if (TextUtils.isEmpty(params.title)) {
            titleView.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
            if(params.icon!=null){
                // The icon is drawn to the left of the title text at its intrinsic size; without a
                // title the icon is never shown.
                titleView.setCompoundDrawablesWithIntrinsicBounds(params.icon,null,null,null);
            }
            titleView.setText(params.title);
        }
    }

    /**
     * 初始化
     */
    private void setupMessage(){
        // A custom view takes precedence: when one is set, the message stays hidden even if it is
        // non-empty.
        boolean showMessage = !TextUtils.isEmpty(params.message) && params.customView==null;
        if (showMessage) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(params.message);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化
     */
    private void setupCustomView(){
        if (params.customView != null) {
            // Clearing first leaves the frame holding exactly one child, the custom view; without
            // a custom view the frame keeps whatever the layout defines.
            contentFrame.removeAllViews();
            contentFrame.addView(params.customView);
        }
    }

    /**
     * 初始化
     */
    private boolean setupButtons(){
        // Example: positive "OK" with a listener and negative "Cancel" with none gives a count of
        // 2, so the splitter and group both show. OK's tag is its Message, while Cancel's tag is
        // null, so clicking Cancel only dismisses.
        int buttonCount = 0;
        Button positiveButton;
        Button negativeButton;
        if(swapButtonOrder){
            positiveButton = rightButton;
            negativeButton = leftButton;
        }else {
            positiveButton = leftButton;
            negativeButton = rightButton;
        }
        if (TextUtils.isEmpty(params.positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(params.positiveText);
            positiveButton.setOnClickListener(buttonClickListener);
            // The tag is what the click listener reads. A button set without a listener or message
            // carries a null tag here.
            positiveButton.setTag(positiveMessage);
            ++buttonCount;
        }

        if (TextUtils.isEmpty(params.negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(params.negativeText);
            negativeButton.setOnClickListener(buttonClickListener);
            negativeButton.setTag(negativeMessage);
            ++buttonCount;
        }

        // The vertical splitter only makes sense between two visible buttons.
        buttonSplitter.setVisibility(buttonCount>1? View.VISIBLE :View.GONE);

        buttonGroup.setVisibility(buttonCount!=0? View.VISIBLE :View.GONE);

        return buttonCount != 0;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null tag means the button has no action, so the click simply dismisses the dialog.
            final Message m = (Message) v.getTag();
            if (m == null) {
                dismiss();
            } else {
                // A copy is sent because the Looper recycles a Message after dispatching it, and
                // the stored original must survive for later clicks. For a Message built by
                // setButton the target is this handler, so the listener runs before the dismiss
                // message queued next on the same looper.
                Message msg = Message.obtain(m);
                if (msg != null) {
                    msg.sendToTarget();
                }
                // 通知 dismiss
                handler.obtainMessage(ButtonHandler.MSG_DISMISS, dialog).sendToTarget();
            }
        }
    };

    /**
     * Bound to the main looper so listeners and dismissal run on the UI thread whichever thread
     * queued them. Only a weak reference to the dialog is kept, so pending messages do not hold it
     * in memory; if it has been collected, listeners receive null.
     */
    private static final class ButtonHandler extends Handler {
        private static final int MSG_DISMISS = 1;
        private WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialog) {
            super(Looper.getMainLooper());
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // The button cases read the object as the listener (what is the button constant),
            // while MSG_DISMISS reads it as the dialog. The button constants are negative, so the
            // value 1 cannot collide with them.
            switch (msg.what) {
                case DialogInterface.BUTTON_NEUTRAL:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_POSITIVE:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;
                case MSG_DISMISS:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A listener is wrapped in a handler Message whose what is whichButton. An explicit msg wins,
     * and the listener is then ignored. Only positive and negative are accepted; anything else
     * throws. Text lands in params and the Message on this dialog, so they take effect when
     * onCreate runs.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        if (msg == null && listener != null) {
            msg = handler.obtainMessage(whichButton, listener);
        }
        switch (whichButton) {
            case DialogInterface.BUTTON_NEGATIVE:
                params.negativeText = text;
                negativeMessage = msg;
                break;
            case DialogInterface.BUTTON_POSITIVE:
                params.positiveText = text;
                positiveMessage = msg;
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Each setter stores into params and returns this for chaining. The resource-id overloads
     * resolve text or drawables immediately through the builder's context.
     */
    public static class Builder {

        private final AlertParams params = new AlertParams();

        public Builder(Context context) {
            params.context = context;
        }

        public Builder setMessage(int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(params.context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setIcon(int drawableId){
            return setIcon(params.context.getResources().getDrawable(drawableId));
        }

        public Builder setIcon(Drawable drawable){
            params.icon = drawable;
            return this;
        }

        public Builder setView(View view) {
            params.customView = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // getString returns a plain String, so styling in the resource is dropped here, unlike
            // the getText used by the negative and title overloads.
            return setPositiveButton(params.context.getString(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(params.context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, final DialogInterface.OnClickListener listener) {
            params.hasSingleChoice = true;
            params.adapter = adapter;
            params.listener = listener;
            params.checkedItem = checkedItem;
            return this;
        }

        /**
         * Only non-null texts reach setButton. An empty string still passes this check, but
         * setupButtons later hides that button.
         */
        public void apply(AlertDialogController dialog) {
            if (params.positiveText!=null){
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveText, params.positiveListener, null);
            }
            if (params.negativeText!=null){
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeText, params.negativeListener, null);
            }
        }

        public void setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
        }

        public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            params.onKeyListener = onKeyListener;
        }

        /**
         * Touching outside never cancels the dialog. Cancelability defaults to false unless
         * setCancelable was called, and a key listener is attached only when one was supplied.
         */
        public AlertDialogController create() {
            AlertDialogController dialog = new AlertDialogController(params);
            apply(dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(params.cancelable);
            dialog.setOnCancelListener(params.onCancelListener);
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }
            return dialog;
        }

        /**
         * Dialog.show() triggers onCreate on first display, which is when params and the button
         * Messages are applied to the views.
         */
        public AlertDialogController show() {
            final AlertDialogController dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * The dialog keeps the same instance the Builder filled, not a copy, so setButton's writes to
     * the texts and any later Builder changes made before the first show are seen by onCreate.
     */
    private static class AlertParams {
        public Context context;
        /**
         * Dialogs are not cancelable unless asked, and a checkedItem of -1 means no preselected
         * item.
         */
        public boolean cancelable = false;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public CharSequence title;
        public Drawable icon;
        public CharSequence message;
        public View customView;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public Message positiveMessage;
        public Message negativeMessage;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener listener;
        public int checkedItem = -1;
        public boolean hasSingleChoice = false;
    }

}
