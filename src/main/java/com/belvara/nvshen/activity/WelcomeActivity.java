/*
 * Runs a full-screen, three-page welcome pager. The first page plays a splash video from a cache
 * path, with a still frame from that video laid over it at first. The second page carries an enter
 * button that closes the screen, and swiping to the third page also closes it. One font loaded
 * from assets is applied to every text view, and a shared Handler delays each video start by 500
 * ms. The first playback waits for the window's first focus, and later playbacks happen when the
 * pager returns to the first page.
 */
package com.belvara.nvshen.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.view.ProgressVideoViewForWelcome;
import com.belvara.nvshen.view.ShimmerTextView;

import java.util.ArrayList;

import unnamed.VideoFrameExtractor;

/***
 * 启动页视频互动
 *
 */
public class WelcomeActivity extends Activity
{
    private ArrayList<View> pages;
    private ViewPager viewPager;
    private Typeface fontTypeface;
    private ProgressVideoViewForWelcome videoView;
    private ImageView firstCoverView;
    private ShimmerTextView enterNowShimmer;
    private TextView enterNowText;
    private Handler handler = new Handler();
    private boolean firstFocus = true;
    String videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window flags are set before super.onCreate and setContentView so the layout is laid out
        // full-screen from the start; hiding the navigation bar needs API 15 or later.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        loadFont();
        // Uses external storage when it is mounted and the app cache directory otherwise; both
        // paths end in /cache/splashvideo.mp4.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            try
            {
                videoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache/splashvideo.mp4";
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            videoPath = getCacheDir() + "/cache/splashvideo.mp4";
        }
        initPages();
    }

    private void loadFont()
    {
        // Must run before initPages, which applies fontTypeface to each text view.
        String fontPath = "fonts/fzyxjw.ttf";
        fontTypeface = Typeface.createFromAsset(this.getAssets(), fontPath);
    }

    private void showFirstCover(View welcomePage1View)
    {
        firstCoverView = (ImageView) welcomePage1View.findViewById(R.id.iv_firstcover);
        // When no frame can be taken from the video, the image from the layout stays in place.
        if (!TextUtils.isEmpty(videoPath))
        {
            Bitmap bitmap = VideoFrameExtractor.extractPicFromVideo(videoPath);
            if (bitmap != null)
            {
                firstCoverView.setImageBitmap(bitmap);
            }
        }

      //延时隐藏第一帧图片
        firstCoverView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                firstCoverView.setVisibility(View.INVISIBLE);
            }
        }, 2500);
    }

    private void initPages()
    {
        pages = new ArrayList<View>();
        View welcomePage1View = getLayoutInflater().inflate(R.layout.welcome_view1, null);
        TextView welcome1 = (TextView) welcomePage1View.findViewById(R.id.text1);
        welcome1.setTypeface(fontTypeface);

        TextView welcome2 = (TextView) welcomePage1View.findViewById(R.id.text2);
        welcome2.setTypeface(fontTypeface);
        TextView welcome3 = (TextView) welcomePage1View.findViewById(R.id.text3);
        welcome3.setTypeface(fontTypeface);

        videoView = (ProgressVideoViewForWelcome) welcomePage1View.findViewById(R.id.progress_video_view);
        showFirstCover(welcomePage1View);

        View welcomePage2View = getLayoutInflater().inflate(R.layout.welcome_view2, null);
        TextView welcome4 = (TextView) welcomePage2View.findViewById(R.id.text4);
        welcome4.setTypeface(fontTypeface);

        TextView welcome5 = (TextView) welcomePage2View.findViewById(R.id.text5);
        welcome5.setTypeface(fontTypeface);

        // Below API 11 a plain TextView is used; otherwise a ShimmerTextView is used. Only one of
        // enterNowText and enterNowShimmer is ever assigned, and both close the activity when
        // clicked.
        if (Build.VERSION.SDK_INT < 11)
        {
            enterNowText = (TextView) welcomePage2View.findViewById(R.id.tv_enter_now);
            enterNowText.setVisibility(View.VISIBLE);
            enterNowText.setTypeface(fontTypeface);
            enterNowText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }
        else
        {
            enterNowShimmer = (ShimmerTextView) welcomePage2View.findViewById(R.id.enter_now);
            enterNowShimmer.setTypeface(fontTypeface);
            enterNowShimmer.setVisibility(View.VISIBLE);
            enterNowShimmer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }

        View welcomePage3View = getLayoutInflater().inflate(R.layout.welcome_view3, null);
        // Insertion order fixes pager positions 0, 1 and 2, which the switch in onPageSelected
        // relies on.
        pages.add(welcomePage1View);
        pages.add(welcomePage2View);
        pages.add(welcomePage3View);
        viewPager = (ViewPager) findViewById(R.id.vp_list);
        viewPager.setAdapter(new WelcomePagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int i)
            {
                // Playback is stopped on every page change, and any exception from stop is
                // ignored.
                try
                {
                    videoView.stop();
                }
                catch (Exception e)
                {
                }
                switch (i)
                {
                // Returning to the first page replays videoPath from the start after 500 ms.
                case 0:
                    try
                    {
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                videoView.play(videoPath, false);
                            }
                        }, 500);
                    }
                    catch (Exception e)
                    {

                    }
                    break;
                // Reaching the third page closes the activity, so that page serves only as a
                // swipe-to-exit target.
                case 2:
                    finish();
                    break;

                default:
                    break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });

        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // firstFocus limits this block to the first focus gain, so later focus changes do not
        // restart the video.
        if (firstFocus)
        {
            firstFocus = false;
            try
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Resolves the video path by the same rule as onCreate instead of reading
                        // videoPath.
                        String path = "";
                        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                        if (sdCardExist)
                        {
                            try
                            {
                                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache/splashvideo.mp4";
                            }
                            catch (Exception e)
                            {
                            }
                        }
                        else
                        {
                            path = getCacheDir() + "/cache/splashvideo.mp4";
                        }

                        videoView.play(path, false);
                    }
                }, 500);

            }
            catch (Exception e)
            {

            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Serves the prebuilt views in pages instead of inflating new ones. destroyItem detaches a
     * view from the container but leaves it in the list, so the same instance is attached again
     * later. Identity comparison works because instantiateItem returns the view itself.
     */
    private class WelcomePagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return pages.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position)
        {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }
    }
}
