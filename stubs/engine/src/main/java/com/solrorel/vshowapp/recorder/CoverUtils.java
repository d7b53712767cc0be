package com.solrorel.vshowapp.recorder;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Stand-in for the JNI class of the native frame extractor (the engine's library is not in the
 * tree). No video is decoded: a request writes its frames as BMP files (output folder + index +
 * ".bmp") whose pixels are the video file's bytes from a point spread over the file, and reports
 * each frame with its time and then the end to the listener, as VideoFrameExtractor's callers take
 * them (the time is the frame's cover time in ms).
 */
public class CoverUtils {
    public interface DecodeToSDResultListener {
        void decodeToSdcard(int index, int timeMs, boolean finished);
    }

    private DecodeToSDResultListener mListener;
    private String mVideoPath;
    private String mOutputDir;
    private volatile boolean mStopped;

    public void setDecodeToSDResultListener(DecodeToSDResultListener listener) {
        mListener = listener;
    }

    public int nativeCoverPicIinit() {
        mStopped = false;
        return 0;
    }

    public int nativeSetPath(String videoPath, String outputDir) {
        mVideoPath = videoPath;
        mOutputDir = outputDir;
        return 0;
    }

    /**
     * Writes count frames of width x height spread evenly over the range (ms, end -1 for the whole
     * video, whose length its tracks give) and returns when done or stopped; the end is reported
     * either way.
     */
    public int nativeStartGetPic(int width, int height, int count, int startMs, int endMs) {
        mStopped = false;
        File video = new File(mVideoPath);
        long end = Math.max(endMs > 0 ? endMs : durationMs(mVideoPath), startMs);
        int written = 0;
        for (int i = 0; i < count && !mStopped; i++) {
            try {
                writeBitmapFile(video, (long) i * video.length() / Math.max(count, 1), width, height, new File(mOutputDir, i + ".bmp"));
            } catch (IOException e) {
                break;
            }
            written++;
            if (mListener != null) {
                mListener.decodeToSdcard(i, (int) (startMs + (end - startMs) * i / count), false);
            }
        }
        if (mListener != null) {
            mListener.decodeToSdcard(written, count, true);
        }
        return written == count ? 0 : -1;
    }

    /** The video's length in ms as the longest of its tracks gives it; 0 when it can't be read. */
    private static long durationMs(String path) {
        MediaExtractor extractor = new MediaExtractor();
        long durationUs = 0;
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
        } catch (IOException | RuntimeException e) {
            // not a video that the phone can read
        } finally {
            extractor.release();
        }
        return durationUs / 1000;
    }

    public int nativeStopGetPic() {
        mStopped = true;
        return 0;
    }

    /**
     * Writes a 24-bit BMP of the given size whose pixel rows are the source's bytes from offset on
     * (from its start again where it ends). Also used by the engine stand-in for covers.
     */
    public static void writeBitmapFile(File source, long offset, int width, int height, File target) throws IOException {
        int rowSize = (width * 3 + 3) & ~3;
        int imageSize = rowSize * height;
        byte[] header = new byte[54];
        header[0] = 'B';
        header[1] = 'M';
        putInt(header, 2, 54 + imageSize);
        putInt(header, 10, 54);
        putInt(header, 14, 40);
        putInt(header, 18, width);
        putInt(header, 22, height);
        header[26] = 1;
        header[28] = 24;
        putInt(header, 34, imageSize);
        byte[] pixels = new byte[imageSize];
        try (RandomAccessFile in = new RandomAccessFile(source, "r")) {
            long length = in.length();
            int filled = 0;
            long position = length > 0 ? offset % length : 0;
            while (length > 0 && filled < imageSize) {
                in.seek(position);
                int read = in.read(pixels, filled, (int) Math.min(imageSize - filled, length - position));
                filled += Math.max(read, 0);
                position = 0;
            }
        }
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(header);
            out.write(pixels);
        }
    }

    private static void putInt(byte[] buffer, int at, int value) {
        for (int i = 0; i < 4; i++) {
            buffer[at + i] = (byte) (value >> (8 * i));
        }
    }
}
