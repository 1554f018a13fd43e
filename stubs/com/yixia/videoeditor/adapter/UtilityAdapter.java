// Stand-in for the video editor's native FFmpeg adapter (UtilityAdapter). Only the frame grab the
// app runs is supported: "ffmpeg -i IN ... -ss HH:MM:SS.ss ... OUT" writes the frame of IN at that
// time to OUT (PNG if OUT ends in .png, else JPEG), using the framework's MediaMetadataRetriever.
package com.yixia.videoeditor.adapter;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;

public class UtilityAdapter {

    public static void FFmpegRun(String settings, String command) {
        String[] args = command.trim().split("\\s+");
        String in = null;
        long timeUs = 0;
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("-i")) {
                in = args[i + 1];
            } else if (args[i].equals("-ss")) {
                timeUs = parseTimeUs(args[i + 1]);
            }
        }
        String out = args[args.length - 1];
        if (in == null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(in);
            Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame != null) {
                try (FileOutputStream os = new FileOutputStream(out)) {
                    frame.compress(out.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                            90, os);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /** "HH:MM:SS.ss" (or plain seconds) to microseconds. */
    private static long parseTimeUs(String time) {
        double seconds = 0;
        for (String part : time.split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (long) (seconds * 1000000);
    }
}
