package unnamed;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.belvara.nvshen.R;

/**
 * The long-press menu of a message: copy a text, save a picture to the gallery or delete a
 * conversation. Each show() offers only its own action.
 */
public class MessageToolsDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String text;
    private Bitmap bitmap;
    private DeleteCallback deleteCallback;

    public MessageToolsDialog(Context context) {
        super(context, R.style.Theme_UserDialog);
        this.context = context;
        setContentView(R.layout.message_tools);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.copy).setOnClickListener(this);
        findViewById(R.id.photo).setOnClickListener(this);
        findViewById(R.id.del).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void show(String text) {
        this.text = text;
        showOnly(R.id.copy);
    }

    public void show(Bitmap bitmap) {
        // A picture not loaded yet has nothing to save.
        if (bitmap == null) {
            return;
        }
        this.bitmap = bitmap;
        showOnly(R.id.photo);
    }

    public void show(DeleteCallback callback) {
        this.deleteCallback = callback;
        showOnly(R.id.del);
    }

    private void showOnly(int id) {
        findViewById(R.id.copy).setVisibility(id == R.id.copy ? View.VISIBLE : View.GONE);
        findViewById(R.id.photo).setVisibility(id == R.id.photo ? View.VISIBLE : View.GONE);
        findViewById(R.id.del).setVisibility(id == R.id.del ? View.VISIBLE : View.GONE);
        show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.photo) {
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "nvshen", "");
            Toast.makeText(context, uri != null ? "图片已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.del) {
            deleteCallback.onDel();
        }
    }

    public static abstract class DeleteCallback {
        public abstract void onDel();
    }
}
