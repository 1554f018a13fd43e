// Stand-in for the video editor's native FFmpeg adapter (UtilityAdapter). The frame grab the app runs,
// "ffmpeg -i IN ... -ss HH:MM:SS.ss -frames:v 1 OUT", writes the frame of IN at that time to OUT (PNG if
// OUT ends in .png, else JPEG), using the framework's MediaMetadataRetriever. Every other command
// (rotate/crop, trim) keeps the clip's bytes: OUT becomes a copy of IN; "-f concat -i LIST" joins the
// bytes of the files LIST names ("file 'PATH'" lines).
package com.yixia.videoeditor.adapter;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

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
        if (!command.contains("-frames:v")) {
            copy(in, out, command.contains("-f concat"));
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

    private static void copy(String in, String out, boolean concat) {
        try (FileOutputStream os = new FileOutputStream(out)) {
            if (!concat) {
                os.write(Files.readAllBytes(Paths.get(in)));
                return;
            }
            for (String line : Files.readAllLines(Paths.get(in))) {
                if (line.startsWith("file '")) {
                    os.write(Files.readAllBytes(Paths.get(line.substring(6, line.length() - 1))));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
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
