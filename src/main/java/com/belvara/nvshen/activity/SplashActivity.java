/*
 * Shows the splash layout, copies the bundled splash video from assets into a cache folder, then
 * after 1.5 seconds moves on to the main tabs or, with no current user, to the login screen. The
 * delayed launch is cancelled in onStop and posted again with the full delay in onRestart, so
 * leaving the splash screen pauses the countdown instead of opening the next screen in the
 * background. A "url" extra, when present, is stored on the application object for later screens.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.CacheManager2;

public class SplashActivity extends BaseActivity {

	private String cacheDir;
	private Handler handle;
	private Runnable launchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		setSwipeBackEnable(false);

		// With external storage mounted, the folder is "cache/" under the external storage root;
		// otherwise it is "cache/" under the app's internal cache directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			try {
				cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache/";
			} catch (Exception e) {
			}
		} else {
			cacheDir = getCacheDir() + "/cache/";
		}

		File file = new File(cacheDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		copySplashVideo();
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			AppApplication.getInstance().locationText = url;
		}
		
		handle = new Handler();
		handle.postDelayed(launchTask = new Runnable() {
			@Override
			public void run() {
				// The cache is cleared synchronously before the next screen is chosen.
				CacheManager2.get().clearCacheSync(getApplicationContext());
				Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
				CurrentUser user = AppApplication.getInstance().getCurrentUser();
				if(user == null){
					intent = new Intent(SplashActivity.this, LoginActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}, 1500);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		handle.removeCallbacks(launchTask);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The countdown starts again from the full 1500 ms, not from where onStop cancelled it.
		handle.postDelayed(launchTask, 1500);
	}

	private void copySplashVideo() {
		final AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
			Log.v("文件长度是：", "+++" + files.length);
		} catch (IOException e) {}
		// Only the first asset whose name contains "splashvideo.mp4" is handled, and the break
		// ends the loop after it. An existing copy is left as it is.
		for (String filename : files) {
			if (!filename.contains("splashvideo.mp4")) {
				continue;
			}
			File f = new File(cacheDir + filename);
			try {
				if (!f.exists()) {
					try (InputStream in = assetManager.open(filename);
						 OutputStream out = new FileOutputStream(f)) {
						copyStream(in, out);
						out.flush();
					}
				}
			} catch (Exception e) {
				// On any failure the partly written file is deleted, so the exists check will try
				// the copy again next launch.
				f.delete();
				Log.v("异常", "if语句出异常了。");
			}
			break;
		}
	}

	private void copyStream(InputStream in, OutputStream out) throws IOException {
		// The copy reads 1024 bytes at a time and writes only the count actually read, until read
		// returns -1 at the end of the stream.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	@Override
	public String getActivityName() {
		return getString(R.string.page_splash);
	}
}
