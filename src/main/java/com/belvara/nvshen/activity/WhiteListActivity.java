/*
 * Shows a vendor-specific guide image and a button that opens that vendor's settings screen,
 * chosen by the device checks in KeyboardUtils2. A second button closes the screen. Both buttons
 * report a user event. On a device that matches none of the checks, the activity finishes right
 * away.
 */
package com.belvara.nvshen.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvara.nvshen.R;

import unnamed.EventUploader;
import unnamed.StringUtils;
import unnamed.KeyboardUtils2;

public class WhiteListActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView romImageView;
    private String settingPackage;
    private String settingActivity;
    /**
     * Set from the isHoldBackKey intent extra; when true, the back key is swallowed and only the
     * know button closes the screen.
     */
    private boolean holdBackKey = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whitelist);

        ((TextView) findViewById(R.id.title_text)).setText(R.string.setting_prompt);

        romImageView = (ImageView) findViewById(R.id.img);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.know).setOnClickListener(this);
        holdBackKey = getIntent().getBooleanExtra("isHoldBackKey", false);
        initRomSettings();
    }

    /**
     * The first matching check wins. Two branches use a fixed activity class. The other two look
     * up the package's main activity at run time, which may give no name; onClick checks for that.
     */
    private void initRomSettings()
    {
        if (KeyboardUtils2.isMIUI())
        {
            settingPackage = "com.android.settings";
            settingActivity = "com.miui.securitycenter.permission.PermMainActivity";
            romImageView.setImageResource(R.drawable.whitelist_xiaomi);
        }
        else if (KeyboardUtils2.isHuawei())
        {
            settingPackage = "com.android.settings";
            settingActivity = "com.android.settings.HWSettings";
            romImageView.setImageResource(R.drawable.whitelist_huawei);
        }
        else if (KeyboardUtils2.isVIVO())
        {
            settingPackage = "com.iqoo.secure";
            settingActivity = KeyboardUtils2.searchMainActivity(this, settingPackage);
            romImageView.setImageResource(R.drawable.whitelist_vivo);
        }
        else if (KeyboardUtils2.isMeizu())
        {
            settingPackage = "com.meizu.safe";
            settingActivity = KeyboardUtils2.searchMainActivity(this, settingPackage);
            romImageView.setImageResource(R.drawable.whitelist_mx);
        }
        else
        {
            // The target fields stay null here, and onCreate still returns normally before the
            // activity closes.
            finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.setting:
            // Launches only when the package is installed and an activity name is known, and any
            // failure to start it is ignored. The event is uploaded in every case, and this screen
            // stays open beneath the settings screen.
            if (KeyboardUtils2.existPackageInSystem(this, settingPackage) && !StringUtils.isNull(settingActivity))
            {
                try
                {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(settingPackage, settingActivity));
                    startActivity(intent);
                }
                catch (Exception e)
                {
                }
            }
            EventUploader.get().requestUploadUserEvent("whitelist_setting");
            break;
        case R.id.know:
            // finish only schedules the close, so the event upload on the next line still runs.
            finish();
            EventUploader.get().requestUploadUserEvent("whitelist_know");
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the back key is consumed, and only when holdBackKey is set; every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && holdBackKey)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
