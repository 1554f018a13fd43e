/*
 * First guide page: while it has focus, it plays an audio clip for each person view in turn,
 * highlighting that person and moving a speech bubble beside them. onFocusChanged starts the
 * chain, and playNext waits 500 ms and then handles one person. The MediaPlayer completion
 * callback calls playNext again until all four have played. currentIndex and hasFocus are the
 * shared state that keeps these steps in order, and the player is released on detach and created
 * again on attach if missing.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvara.nvshen.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;

public class GuideFillperFirstView extends GuideFillperView {
    private View speechBubble;

    private MediaPlayer player;

    /**
     * The list order (people1, people2, people4, people3) is the playback order. Each entry must
     * be a LinearLayout whose first child is a BorderRoundImageView and whose tag names an asset
     * file.
     */
    private List<View> peopleViews = new ArrayList<View>();
    private int currentIndex = 0;

    private boolean hasFocus = false;

    public GuideFillperFirstView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.login_guide_first, this);
        bindViews();
        createPlayer();
    }

    private void createPlayer() {
        player = new MediaPlayer();
        PlaybackListener listener = new PlaybackListener();
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (player == null) {
            createPlayer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag first means a pending delayed step finds no focus and never touches
        // the released player.
        hasFocus = false;
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDetachedFromWindow();
    }

    private void bindViews() {
        speechBubble = findViewById(R.id.speech);

        peopleViews.add(findViewById(R.id.people1));
        peopleViews.add(findViewById(R.id.people2));
        peopleViews.add(findViewById(R.id.people4));
        peopleViews.add(findViewById(R.id.people3));
    }

    private void playNext() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Focus is checked when the step runs rather than when it is posted, so a step
                // queued before focus was lost does nothing.
                if (hasFocus) {
                    resetFocus();
                    LinearLayout peopleLayout = (LinearLayout) peopleViews.get(currentIndex);
                    BorderRoundImageView people = (BorderRoundImageView) peopleLayout.getChildAt(0);

                    people.focus();
                    // The bubble is anchored at the person's right edge and top.
                    moveBubble(peopleLayout.getRight(), peopleLayout.getTop());

                    playAudio(peopleLayout.getTag().toString());

                    // Incremented after playback starts, so onCompletion compares against the
                    // number of people already played.
                    currentIndex++;
                    Logger.d_sailor("playDelay");
                }
            }
        }, 500);
    }

    private void resetFocus() {
        moveBubble(0, 0);

        for (View peopleLayout : peopleViews) {
            BorderRoundImageView people = (BorderRoundImageView)((LinearLayout) peopleLayout).getChildAt(0);
            people.unfocus();
        }
    }

    private void moveBubble(int x, int y) {
        // A zero in either coordinate hides the bubble; resetFocus relies on this by passing (0,
        // 0).
        if (x != 0 && y!= 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) speechBubble.getLayoutParams();
            params.setMargins(x-5, y-20, 0, 0);

            speechBubble.setLayoutParams(params);
            speechBubble.setVisibility(View.VISIBLE);
        } else {
            speechBubble.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFocusChanged(boolean focus) {
        // Gaining focus plays the people from the first one again; the flag is what the delayed
        // step in playNext reads.
        if (focus && !hasFocus) {
            currentIndex = 0;
            playNext();
        } else if (!focus && player != null) {
            // Resetting stops playback without a completion callback, so the chain does not
            // advance while unfocused.
            player.reset();
        }
        this.hasFocus = focus;
    }

    private void playAudio(String name) {
        try {
            Logger.d_sailor("play name: " + name);

             // 预设
            player.reset();

            // The earlier reset returns the player to the idle state that setDataSource requires,
            // even after a previous clip.
            AssetFileDescriptor afd = getContext().getResources().getAssets().openFd(name);
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The descriptor is closed once the player has its data source, whether or not
                // setDataSource succeeded.
                afd.close();
            }
            // 同步加载
            player.prepare();
            player.start();

        } catch (IllegalArgumentException e) {
            // Each failure is logged and swallowed; nothing plays, so no completion fires and the
            // chain stops at that person with the highlight still on.
            Logger.d_sailor("IllegalArgumentException: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Logger.d_sailor("IllegalStateException: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Logger.d_sailor("IOException: " + e.getMessage());
            e.printStackTrace();
        }
    }

    class PlaybackListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // 播放下一段，放完了重置
            if (currentIndex < peopleViews.size()) {
                playNext();
            } else {
                resetFocus();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
            // and the sequence ends there.
            return true;
        }
    }
}
