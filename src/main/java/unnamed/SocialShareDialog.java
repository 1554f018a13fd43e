/*
 * Share dialog wrapping a SharePanelView. The constructor inflates the layout at full width and
 * wires dismissal, and the public setters forward the panel type, per-channel content, share
 * parameters and activity results to the panel. When the panel reports a share, the dialog closes
 * and then forwards the event to the callback set by setShareClickListener. Because the panel is
 * looked up in the constructor, every setter works before show is called.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.SocialShareModel;
import com.belvara.nvshen.view.SharePanelView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SocialShareDialog extends Dialog {

	private Context context;
	private SharePanelView sharePanel;
	private SharePanelView.ShareCallback shareCallback;

	@SuppressLint("InflateParams")
	public SocialShareDialog(Context context) {
		super(context, R.style.Theme_UserDialog);

		getWindow().setWindowAnimations(R.style.DialogEnterStyle);

		setCanceledOnTouchOutside(true);

		this.context = context;

		// Inflated with a null parent, so layout params on the root element are not applied; the
		// window width is set below instead.
		RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.social_share, null);
		setContentView(contentView);

		WindowManager manager = getWindow().getWindowManager();
		Display disp = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = disp.getWidth();
		getWindow().setAttributes(lp);
		setupListeners();

	}

	@Override
	public void show() {
		super.show();
	}

	private void setupListeners() {
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Taps on the root layout around the panel close the dialog.
		findViewById(R.id.rootlayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// consume clicks on the panel so they do not reach the root layout
		findViewById(R.id.panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		sharePanel = (SharePanelView) findViewById(R.id.panel);
		// Dismisses first, then forwards. If shareCallback is still null, the share only closes
		// the dialog.
		sharePanel.registerShareCallback(new SharePanelView.ShareCallback() {
			@Override
			public void onShare(SharePanelView.ShareType shareType, View shareview) {
				dismiss();
				if (shareCallback != null) {
					shareCallback.onShare(shareType, shareview);
				}
			}

		});

	}

	public void setSharePanelType(SharePanelView.PanelType type, String imageUrl) {
		sharePanel.setSharePanelType(type, imageUrl);
	}

	public void setShareClickListener(final SharePanelView.ShareCallback shareListener) {
		this.shareCallback = shareListener;
	}

	/**
	 * Each JSON entry becomes a SocialShareModel keyed by its channel. A JSONException stops the
	 * loop and leaves earlier entries applied. A null array is caught as a NullPointerException
	 * and changes nothing.
	 */
	public void setSocialContent(JSONArray jsonArray) {

		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				SocialShareModel ssm = new SocialShareModel(jsonArray.getJSONObject(i));
				sharePanel.setSocialContent(ssm.channel, ssm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike the JSON overload, a null list throws here.
	 */
	public void setSocialContent(List<SocialShareModel> list) {

		int size = list.size();
		for (int i = 0; i < size; i++) {
			SocialShareModel ssm = list.get(i);
			sharePanel.setSocialContent(ssm.channel, ssm);
		}
	}

	public void setAllSocialContent(SocialShareModel social) {
		sharePanel.setAllSocialContent(social);
	}

	public void setShareParams(String ringId, String masterId) {
		sharePanel.setShareParams(ringId, masterId);
	}

	// android客户端接收回调
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		sharePanel.onActivityResult(requestCode, resultCode, data);
	}

}
