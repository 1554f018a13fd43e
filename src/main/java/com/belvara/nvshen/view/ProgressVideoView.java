/*
 * Plays a ring's media, audio or video, inside a layout that also holds a cover image, play
 * controls and download and decode indicators. play(RingModel) looks up the ring URL in the cache.
 * A cached file goes to playResolvedPath. Otherwise a download starts with this view as its
 * progress callback, and requestFinished resumes play when it ends. playResolvedPath sends ".ns"
 * URLs through a background ProcessDataTask before startPlayback. A static downloadingUrls list is
 * shared by every instance, and retryPlayTask polls it. onFinishInflate binds the child views and
 * must run before any play or stop method.
 */
package com.belvara.nvshen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.belvara.nvshen.view.fancycoverflow.FancyCoverFlow;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RingModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.CacheFileDecoder;
import unnamed.CacheManager;
import unnamed.Logger;
import unnamed.RequestManager;
import unnamed.StringProgressCallback;
import unnamed.VideoFrameExtractor;

public class ProgressVideoView extends RelativeLayout implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener,
		StringProgressCallback {

	/**
	 * Interval at which retryPlayTask re-checks whether the current ring's URL is still in
	 * downloadingUrls.
	 */
	private static final int RETRY_DELAY_MS = 500;
	public VideoView videoView;
	private ProgressBar decodeProgress;
	private CircleProgressBar downloadProgress;
	public ImageView playButton;
	// The list or cover flow the screen shows this player on.
	public PullRefreshListView pullRefreshListView, attachedListView;
	public FancyCoverFlow coverFlow;
	private ImageViewEx coverView;
	private RingModel currentRing;
	/**
	 * When true, onCompletion restarts playback instead of showing the cover and play controls.
	 */
	private boolean looping;
	/**
	 * Set by pause(). With it set, onClick seeks to the position stored in the video view's tag
	 * instead of reloading currentPath.
	 */
	private boolean paused;
	/**
	 * Static, so every instance shares it: URLs with a download in flight. play(RingModel) adds a
	 * URL before requesting it, and requestFinished and requestFailed remove it.
	 */
	private static List<String> downloadingUrls = new ArrayList<String>();
	private Handler handler = new Handler();
	private OnVideoActionListener actionListener;
	/**
	 * Once true, onCompletion leaves both the play button and the new panel hidden; nothing here
	 * resets it.
	 */
	private boolean atRingList;
	/**
	 * Last path given to the video view; the play and replay buttons reload it when not paused.
	 */
	private String currentPath;
	/**
	 * Opened lazily by extractFrame on the cached file, pointed at each new path by startPlayback,
	 * and released on detach.
	 */
	private MediaMetadataRetriever frameRetriever;
	private View progressPanel;
	private ImageView animView;
	private ProgressBar videoProgress;

	// 播放时间段功能
	public boolean seekOnStart = false;
	/**
	 * Start offset in ms, applied on a play or replay click when seekOnStart is set and the value
	 * is above 0.
	 */
	public int seekPosition = 0;
	/**
	 * stopChecker stops playback once the position passes this many ms; 0 never stops.
	 */
	public int stopPosition = 0;
	/**
	 * Set by playRingtone; makes requestFailed fall back to the default alarm.
	 */
	private boolean isRingtone = false;

	/**
	 * While the current ring's URL is still being downloaded by any instance, shows the decode
	 * spinner and reposts itself every RETRY_DELAY_MS. Once the URL leaves the list, it hides the
	 * spinner and calls play again. Example: if the download ends 1200 ms after the first run, the
	 * runs at 500 and 1000 ms still wait and the run at 1500 ms plays.
	 */
	private Runnable retryPlayTask = new Runnable() {
		@Override
		public void run() {
			if (isDownloading()) {
				if (decodeProgress.getVisibility() != VISIBLE) {
					decodeProgress.setVisibility(VISIBLE);
				}
				handler.postDelayed(retryPlayTask, RETRY_DELAY_MS);
			} else {
				decodeProgress.setVisibility(GONE);
				play(currentRing, looping);
			}
		}
	};

	/**
	 * onClick reports action 0 when the cover is tapped.
	 */
	public interface OnVideoActionListener {
		public void onVideoAction(ProgressVideoView videoView, int action);
	}

	/**
	 * Called from onCompletion on every completion, looping or not.
	 */
	public interface OnVideoFinishListener {
		public void onVideoFinishPlay(ProgressVideoView pvv);
	}

	public void seekTo(int msec) {
		videoView.seekTo(msec);
	}

	public void refreshVideoView() {
		if (videoView != null) {
			videoView.postInvalidate();
		}

		// Reassigning the same layout params requests a new layout pass for the video view.
		videoView.setLayoutParams(videoView.getLayoutParams());
	}

	public void setOnVideoActionListener(OnVideoActionListener listener) {
		actionListener = listener;
	}

	public void BringZOrderToTop() {
		// Places the video's surface above the window's other content.
		videoView.setZOrderOnTop(true);
	}

	public ProgressVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProgressVideoView(Context context, AttributeSet as) {
		super(context, as);
	}

	public ProgressVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		// Binds children by id, so the inflated layout must contain every id used here. Taps on
		// this view itself go to onClick under its own id.
		super.onFinishInflate();
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setKeepScreenOn(true);
		decodeProgress = (ProgressBar) findViewById(R.id.progress_decode);
		downloadProgress = (CircleProgressBar) findViewById(R.id.progress_download);

		playButton = (ImageView) findViewById(R.id.play);
		playButton.setOnClickListener(this);
		coverView = (ImageViewEx) findViewById(R.id.cover);
		setOnClickListener(this);
		findViewById(R.id.replay).setOnClickListener(this);
		progressPanel = this.findViewById(R.id.panel_progress_bar);
		animView = (ImageView) this.findViewById(R.id.anim_progress);
		videoProgress = (ProgressBar) this.findViewById(R.id.progress);
	}

	public int getDuration() {
		return videoView.getDuration();
	}

	/**
	 * Resets the player, shows the cover and whichever play control useNewPanel selects, and
	 * cancels progress updates. startPlayback calls this before each start, and stopChecker calls
	 * it at the stop position.
	 */
	public void stop() {
		paused = false;
		videoView.stopPlayback();
		coverView.setVisibility(View.VISIBLE);
		if (useNewPanel) {
			findViewById(R.id.panel_new).setVisibility(VISIBLE);
		} else {
			playButton.setVisibility(View.VISIBLE);
		}
		handler.removeCallbacks(progressUpdater);
	}

	/**
	 * Same as stop() but leaves the play controls hidden.
	 */
	public void end() {
		paused = false;
		videoView.stopPlayback();
		coverView.setVisibility(View.VISIBLE);
		handler.removeCallbacks(progressUpdater);
	}

	public void pause() {
		paused = true;
		// Read before stopPlayback, which releases the player. It is stored in the tag as a Long
		// for the next play click.
		final long time = videoView.getCurrentPosition();
		videoView.stopPlayback();
		playButton.setVisibility(View.VISIBLE);

		Bitmap bitmap = extractFrame(time);
		coverView.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
		videoView.setTag(time);
		// Hides the video only if still paused after 500 ms, so a quick replay is not blanked. The
		// cover shows the frame at the paused time.
		videoView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (paused) {
					videoView.setVisibility(View.INVISIBLE);
				}
			}
		}, 500);
		if (bitmap != null) {
			coverView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Restarts the current player without reloading a path.
	 */
	public void resume() {
		paused = false;
		videoView.start();
	}

	public boolean isPause() {
		return paused;
	}

	/**
	 * Leaves currentRing, the cover and the controls untouched.
	 */
	public void play(Uri uri) {
		if (uri != null) {
			paused = false;
			videoView.setVideoURI(uri);
			videoView.start();
		}
	}

	public void playDefaultLoopAlarm() {
		// playDefaultAlarm does not reset looping, so the default alarm then repeats through
		// onCompletion.
		looping = true;
		playDefaultAlarm();
	}

	/**
	 * Builds an android.resource URI from this package's name and a fixed resource id. ringType
	 * "1" marks it as audio. The three-argument play then passes the URI on without a cache lookup
	 * or download.
	 */
	public void playDefaultAlarm() {
		RingModel rm = new RingModel();
		rm.ringUrl = Uri.parse(
				"android.resource://" + getContext().getPackageName()
						+ "/2131034112").toString();
		rm.ringType = "1";
		play(rm, false, true);
	}

	/**
	 * Loads the path without starting it. Shows the play button and a frame of the file as cover,
	 * so a tap starts playback.
	 */
	public void play(String pathName) {
		if (!TextUtils.isEmpty(pathName)) {
			paused = false;
			currentPath = pathName;
			videoView.setVideoPath(pathName);
			playButton.setVisibility(VISIBLE);
			coverView.setVisibility(VISIBLE);
			Bitmap bitmap = VideoFrameExtractor.extractPicFromVideo(pathName);
			if (bitmap != null) {
				coverView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Starts at once, with controls and cover hidden.
	 */
	public void play(String pathName, boolean isLoop) {
		if (!TextUtils.isEmpty(pathName)) {
			looping = isLoop;
			paused = false;
			currentPath = pathName;
			videoView.setVideoPath(pathName);
			videoView.start();
			playButton.setVisibility(GONE);
			coverView.setVisibility(INVISIBLE);
		}
	}

	public void play(RingModel alarm, boolean isLoop) {
		looping = isLoop;
		play(alarm);
	}

	public void playRingtone(RingModel alarm, boolean isLoop) {
		// Also plays with looping on, and makes a failed download fall back to the default alarm.
		isRingtone = true;
		play(alarm, true);
	}

	public void playAtRingList(RingModel alarm) {
		// atRingList stays true for all later plays on this view.
		this.atRingList = true;
		play(alarm);
	}

	/**
	 * True only when the current ring's non-empty URL equals an entry in the shared list. With no
	 * ring or an empty URL it is false.
	 */
	private boolean isDownloading() {
		if (currentRing == null || TextUtils.isEmpty(currentRing.ringUrl)) {
			return false;
		}
		if (downloadingUrls.size() > 0) {
			for (String url : downloadingUrls) {
				if (currentRing.ringUrl.equals(url)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Chooses panel_new instead of playButton in stop, startPlayback and onCompletion.
	 */
	public boolean useNewPanel = false;

	/**
	 * Like play(RingModel), but passes ringUrl straight to playResolvedPath with no cache lookup
	 * or download. The media type comes from ringType, not from isIntro or isAudio.
	 */
	public void play(RingModel model, boolean isIntro, boolean isAudio) {
		// Asking again for the same model object while its download is pending does nothing; a
		// different model goes ahead.
		if (isDownloading()) {
			if (model == currentRing) {
				return;
			}
		}
		// Any ringType other than "0", including null, counts as audio. Audio shows the progress
		// panel that startProgressUpdates drives.
		boolean audio = "0".equals(model.ringType) ? false : true;
		if (audio) {
			progressPanel.setVisibility(VISIBLE);
		} else {
			progressPanel.setVisibility(GONE);
		}
		currentRing = model;
		paused = false;
		findViewById(R.id.panel_new).setVisibility(GONE);
		playButton.setVisibility(GONE);
		videoView.setVisibility(View.VISIBLE);
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		coverView.setVisibility(VISIBLE);

		getResources().getDrawable(R.drawable.ringcover_bg);
		if (audio) {
			Drawable placeHolder = getResources().getDrawable(
					R.drawable.audio_defaultbg);
			coverView.loadImage(model.ringCover, placeHolder);
		} else {
			Bitmap bitmap = VideoFrameExtractor
					.extractPicFromVideo(model.ringUrl);
			if (bitmap != null) {
				coverView.setImageBitmap(bitmap);
			}
		}

		if (model != null) {
			playResolvedPath(model.ringUrl);
		}
	}

	/**
	 * Main entry point. A null model plays the default alarm instead.
	 */
	public void play(RingModel model) {
		if (model == null) {
			Logger.d_sailor("Ringtone playDefaultAlarm");
			playDefaultAlarm();
			return;
		}
		if (isDownloading()) {
			if (model == currentRing) {
				return;
			}
		}
		boolean audio = "0".equals(model.ringType) ? false : true;
		if (audio) {
			progressPanel.setVisibility(VISIBLE);
		} else {
			progressPanel.setVisibility(GONE);
		}
		currentRing = model;
		paused = false;
		findViewById(R.id.panel_new).setVisibility(GONE);
		playButton.setVisibility(GONE);
		videoView.setVisibility(View.VISIBLE);
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		coverView.setVisibility(VISIBLE);

		Drawable placeHolder = getResources().getDrawable(
				R.drawable.ringcover_bg);
		if (audio) {
			placeHolder = getResources()
					.getDrawable(R.drawable.audio_defaultbg);
		}
		this.coverView.loadImage(model.ringCover, placeHolder);
		if (model != null) {
			// A non-empty result means the URL already has a file in the cache.
			String pathName = CacheManager.cachePathForKey(model.ringUrl);
			if (!TextUtils.isEmpty(pathName)) {
				// Another download of this URL is still listed, so playback waits in retryPlayTask
				// until that entry is removed.
				if (isDownloading()) {
					handler.post(retryPlayTask);
				} else {
					playResolvedPath(pathName);
				}
			} else {
				// Nothing is cached yet, so a download starts. The URL is listed first so later
				// plays of it wait, and progress comes back through progressPublish and
				// requestFinished.
				downloadProgress.setVisibility(View.VISIBLE);
				downloadProgress.setProgress(0);
				if (!downloadingUrls.contains(model.ringUrl)) {
					downloadingUrls.add(model.ringUrl);
				}
				RequestManager.getInstance().requestGetWithProgress(
						model.ringUrl, this);
				Logger.d_sailor("ProgressVideo Http Download: " + model.ringUrl);
			}
		}
	}

	/**
	 * Needs currentRing set. A URL ending in ".ns" is converted by CacheFileDecoder, and the
	 * result is cached under the URL with ".ns" replaced by ".mp4" for video or ".mp3" for audio.
	 * Example: ".../a.ns" with ringType "0" looks up ".../a.mp4". If that entry exists it plays.
	 * Otherwise ProcessDataTask converts it in the background while the decode spinner shows.
	 */
	private void playResolvedPath(String pathName) {
		if (!TextUtils.isEmpty(pathName)) {
			String url = currentRing.ringUrl;
			if (!TextUtils.isEmpty(url)) {
				if (url.endsWith(".ns")) {
					String ext = "0".equals(currentRing.ringType) ? ".mp4"
							: ".mp3";
					String retUrl = currentRing.ringUrl.replace(".ns", ext);
					String cache = CacheManager.cachePathForKey(retUrl);
					if (!TextUtils.isEmpty(cache)) {
						pathName = cache;
						startPlayback(pathName);
					} else {
						this.decodeProgress.setVisibility(View.VISIBLE);
						ProcessDataTask task = new ProcessDataTask();
						task.execute(new String[] { currentRing.ringUrl, ext });
					}
				} else {
					startPlayback(pathName);
				}
			}
		}
	}

	/**
	 * stop() first resets the player and cancels progress updates. For video, or with no ring, the
	 * cover hides 500 ms after start; audio keeps the cover visible. The frame retriever, if open,
	 * is pointed at the new path so later pauses take frames from it.
	 */
	@SuppressLint("NewApi")
	private void startPlayback(String pathName) {
		stop();
		paused = false;
		if (currentRing != null) {
			if ("0".equals(currentRing.ringType)) {
				coverView.postDelayed(new Runnable() {

					@Override
					public void run() {
						coverView.setVisibility(View.INVISIBLE);
					}
				}, 500);
			} else {
				coverView.setVisibility(View.VISIBLE);
			}
		} else {
			coverView.postDelayed(new Runnable() {

				@Override
				public void run() {
					coverView.setVisibility(View.INVISIBLE);
				}
			}, 500);
		}
		downloadProgress.setVisibility(View.GONE);
		if (useNewPanel) {
			findViewById(R.id.panel_new).setVisibility(GONE);
		} else {
			playButton.setVisibility(GONE);
		}
		currentPath = pathName;
		videoView.setVideoPath(pathName);
		// Runs before start() so the prepared listener is in place when the player prepares.
		startProgressUpdates();
		videoView.start();

		if (frameRetriever != null) {
			frameRetriever.setDataSource(pathName);
		}
	}

	/**
	 * Acts only while the progress panel is visible, which means audio. It restarts the frame
	 * animation, sets the bar's max to the duration once prepared, and starts progressUpdater.
	 */
	private void startProgressUpdates() {
		if (progressPanel.getVisibility() == VISIBLE) {
			AnimationDrawable mAnimationDrawable = (AnimationDrawable) animView
					.getDrawable();
			mAnimationDrawable.stop();
			mAnimationDrawable.start();

			videoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer arg0) {
							videoProgress.setMax(arg0.getDuration());
							videoProgress.setProgress(0);
						}
					});

			handler.post(progressUpdater);
		}
	}

	/**
	 * Every 200 ms sets the bar to the position in ms. It runs until stop, end, a pause tap or
	 * completion removes it.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			int curr = videoView.getCurrentPosition();
			Logger.d("kop", "curr = " + curr);
			videoProgress.setProgress(curr);
			handler.postDelayed(progressUpdater, 200);
		}
	};

	/**
	 * Every 100 ms compares the position with stopPosition. Once past it, it calls stop() and does
	 * not repost. Example: seekPosition 5000 and stopPosition 15000 play only from 5 s to 15 s.
	 */
	private Runnable stopChecker = new Runnable() {

		@Override
		public void run() {
			int curr = videoView.getCurrentPosition();
			if (stopPosition > 0 && curr > stopPosition) {
				stop();
			} else {
				handler.postDelayed(stopChecker, 100);
			}
		}
	};

	@Override
	public void requestFinished(String url, String pathName) {
		// Only a download for the ring still current triggers playback; any finished URL leaves
		// the shared list.
		if (url.equals(currentRing.ringUrl)) {
			downloadProgress.setVisibility(View.GONE);
			playResolvedPath(pathName);
		}
		downloadingUrls.remove(url);
	}

	@Override
	public void requestFailed(String url, String errorStr) {
		// Hides the bar only for the current ring. A ringtone view then falls back to the default
		// alarm.
		if (url.equals(currentRing.ringUrl)) {
			downloadProgress.setVisibility(View.GONE);
		}
		downloadingUrls.remove(url);
		Logger.d_sailor("ProgressVideo failed: " + url + "  error: " + errorStr);
		if (isRingtone) {
			playDefaultAlarm();
		}
	}

	@Override
	public void progressPublish(String url, int currRate) {
		if (url.equals(currentRing.ringUrl)) {
			// The rate is passed straight to the circular bar.
			downloadProgress.setProgress(currRate);
		}
	}

	public OnVideoFinishListener finishListener;

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Looping restarts the same player. Otherwise the cover and controls return, the video
		// hides 200 ms later, and an audio bar is filled to the duration.
		if (looping) {
			paused = false;
			this.videoView.start();
		} else {
			if (!atRingList) {
				if (!useNewPanel) {
					playButton.setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.panel_new).setVisibility(VISIBLE);
				}
			}
			coverView.setVisibility(View.VISIBLE);
			videoView.postDelayed(new Runnable() {

				@Override
				public void run() {
					videoView.setVisibility(View.INVISIBLE);
				}
			}, 200);
			if (progressPanel.getVisibility() == VISIBLE) {
				AnimationDrawable mAnimationDrawable = (AnimationDrawable) animView
						.getDrawable();
				mAnimationDrawable.stop();
				handler.removeCallbacks(progressUpdater);
				videoProgress.setProgress(videoView.getDuration());
			}
			handler.removeCallbacks(stopChecker);
		}

		if (finishListener != null) {
			finishListener.onVideoFinishPlay(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Play and replay either seek to the paused position or reload currentPath, then start.
		// Tapping the cover plays the RingModel in this view's tag. Tapping the view itself pauses
		// only while playing.
		switch (v.getId()) {
		case R.id.play:
		case R.id.replay:
			videoView.setVisibility(VISIBLE);
			if (paused) {
				// Set by pause() as a Long, the millisecond position to resume from.
				long time = (Long) videoView.getTag();
				videoView.seekTo((int) time);
			} else {
				if (!TextUtils.isEmpty(currentPath)) {
					videoView.setVideoPath(currentPath);
				}
			}
			paused = false;
			startProgressUpdates();

			if (this.seekOnStart) {
				if (this.seekPosition > 0) {
					videoView.seekTo(this.seekPosition);
				}
				// stopChecker only starts here, so stopPosition applies only to plays started by
				// this click.
				handler.post(stopChecker);
			}

			videoView.start();

			if (currentRing != null) {
				if ("0".equals(currentRing.ringType)) {
					coverView.postDelayed(new Runnable() {

						@Override
						public void run() {
							coverView.setVisibility(View.INVISIBLE);
						}
					}, 500);
				} else {
					coverView.setVisibility(View.VISIBLE);
				}
			} else {
				coverView.postDelayed(new Runnable() {

					@Override
					public void run() {
						coverView.setVisibility(View.INVISIBLE);
					}
				}, 500);
			}

			playButton.setVisibility(GONE);
			// newpanel
			findViewById(R.id.panel_new).setVisibility(GONE);
			break;
		case R.id.cover:
			// A null tag reaches play(null), which plays the default alarm.
			RingModel model = (RingModel) getTag();
			this.play(model);
			if (actionListener != null) {
				actionListener.onVideoAction(this, 0);
			}
			break;
		case R.id.progress_video_view:
			if (!paused) {
				if (videoView.isPlaying()) {
					pause();
					if (progressPanel.getVisibility() == VISIBLE) {
						AnimationDrawable mAnimationDrawable = (AnimationDrawable) animView
								.getDrawable();
						mAnimationDrawable.stop();
						handler.removeCallbacks(progressUpdater);
					}
				}
			}
			break;
		}

	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	/**
	 * time is in ms from getCurrentPosition, while getFrameAtTime takes microseconds, hence the
	 * factor of 1000: 12,345 ms becomes 12,345,000 µs. If setDataSource fails, the retriever is
	 * released and left null, and null is returned.
	 */
	@SuppressLint("NewApi")
	private Bitmap extractFrame(final long time) {
		Bitmap bitmap = null;
		if (currentRing != null) {
			if (frameRetriever == null) {
				String file = CacheManager.cachePathForKey(currentRing.ringUrl);
				if (!TextUtils.isEmpty(file)) {
					frameRetriever = new MediaMetadataRetriever();
					try {
						frameRetriever.setDataSource(file);
					} catch (Exception e) {
						try {
							frameRetriever.release();
						} catch (Exception ignored) {
						}
						frameRetriever = null;
					}
				}
			}

			if (frameRetriever != null) {
				bitmap = frameRetriever.getFrameAtTime(time * 1000);
			}
		}
		return bitmap;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (frameRetriever != null) {
			try {
				frameRetriever.release();
			} catch (Exception ignored) {
			}
			frameRetriever = null;
		}
	}

	/**
	 * Runs CacheFileDecoder.processData(url, ext) off the main thread. onPostExecute runs on the
	 * main thread, hides the decode spinner and starts playback of the returned path. An empty
	 * result leaves nothing playing.
	 */
	private class ProcessDataTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return this.process((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			this.handleResult((String) result);
		}

		protected String process(String... params) {
			String url = params[0];
			String ext = params[1];
			return CacheFileDecoder.processData(url, ext);
		}

		protected void handleResult(String result) {
			decodeProgress.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(result)) {
				startPlayback(result);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.d_sailor("play error " + extra);
		boolean hasSDcard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
		String param = "hasSDcard = " + hasSDcard + "&&what = " + what + "&&extra = " + extra
				+ "&&spaceLeft = " + (hasSDcard ? getAvailaleSize() + "" : "") + "&&ringId = " + (currentRing != null ? currentRing.ringUrl: "");

		Analytics.onEvent(getContext(), "ns_e_test_video_error",
				param);
		Analytics.onEvent(getContext(), "ns_e_test_videoview_c",
				param);

		// With no download pending, a cached file is deleted so the next play fetches it again.
		// With no cached file, play() starts a fresh download. A local resource URI gets neither.
		if(!isDownloading()) {
			// Error handling with no download pending: a non-local ring's cached file is deleted
			// so a later play downloads it again. With no cached file, play(currentRing) starts
			// that download now.
			if (currentRing != null && (currentRing.ringUrl == null
					|| !currentRing.ringUrl.startsWith("android.resource://"))) {
				String cache = CacheManager.cachePathForKey(currentRing.ringUrl);
				if (!TextUtils.isEmpty(cache)) {
					new File(cache).delete();
				} else {
					play(currentRing);
				}
			}
		}
		if(!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
			String ringUrl = "";
			if(currentRing != null) {
				ringUrl = "videourl:" + currentRing.ringUrl;
				
			} else {
				ringUrl = "videourl:";
			}
			Analytics.onEvent(getContext(), "ns_e_video_play_fail_c",
					ringUrl);
			
		}
		return true;
	}

	/**
	 * Free external space in MB: block size times available blocks, divided by 1024 twice.
	 * Example: 4096-byte blocks × 262,144 blocks = 1 GiB, which gives 1024.
	 */
	public static long getAvailaleSize() {

		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return (blockSize * availableBlocks) / 1024 / 1024;
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		// Any non-null touchBlocker makes this view decline touches, so its own click handler gets
		// no direct taps. Children still handle theirs.
		if (touchBlocker != null) {
			return false;
		}
		return super.onTouchEvent(arg0);
	}

	public View touchBlocker;
	public boolean playOnReady;
}
