package com.melteTec.www;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native audio file player behind MediaAudioSourceFile (library melteTec),
 * which is not rebuilt. Nothing is decoded: the file's bytes are taken as 16-bit PCM of the rate
 * and channels given to PrePare. The player and the recorder side each read their own blocks of
 * the PrePare size between the read positions; at the end a one-byte block marks the end of the
 * stream (or reading starts again, with SetLoop). Nothing is read while the player is paused or
 * stopped; Stop rewinds to the start position.
 */
@Implements(MediaAudioSourceFile.class)
public class ShadowMediaAudioSourceFile {
    private final Map<Long, Player> mPlayers = new HashMap<>();
    private long mNextHandle = 1;

    private static class Player {
        File file;
        int bytesPerSecond = 48000 * 4;
        int block = 4096;
        long start;
        long end;
        long playerPosition;
        long recorderPosition;
        boolean playing;
        boolean loop;

        long toBytes(int ms) {
            return (long) ms * bytesPerSecond / 1000 / 4 * 4;
        }

        byte[] read(boolean recorder) {
            long position = recorder ? recorderPosition : playerPosition;
            if (!playing || file == null) {
                return null;
            }
            if (position >= end) {
                if (!loop) {
                    return new byte[1];
                }
                position = start;
            }
            byte[] data = new byte[(int) Math.min(block, end - position)];
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(position);
                in.readFully(data);
            } catch (IOException e) {
                return new byte[1];
            }
            if (recorder) {
                recorderPosition = position + data.length;
            } else {
                playerPosition = position + data.length;
            }
            return data;
        }
    }

    private Player player(long handle) {
        Player p = mPlayers.get(handle);
        return p != null ? p : new Player();
    }

    @Implementation
    protected synchronized long CreatePlayer() {
        mPlayers.put(mNextHandle, new Player());
        return mNextHandle++;
    }

    @Implementation
    protected synchronized boolean PrePare(long handle, String path, int sampleRate, int channels, int size) {
        Player p = player(handle);
        File file = new File(path);
        if (!file.isFile()) {
            p.file = null;
            return false;
        }
        p.file = file;
        p.bytesPerSecond = sampleRate * channels * 2;
        p.block = size;
        p.start = 0;
        p.end = file.length();
        p.playerPosition = p.recorderPosition = 0;
        return true;
    }

    /** Positions in ms; an end of -1 (or past the file) is the file's end. */
    @Implementation
    protected synchronized void SetReadPosition(long handle, int startMs, int endMs) {
        Player p = player(handle);
        if (p.file == null) {
            return;
        }
        long length = p.file.length();
        p.start = Math.min(p.toBytes(Math.max(startMs, 0)), length);
        p.end = endMs < 0 ? length : Math.max(p.start, Math.min(p.toBytes(endMs), length));
        p.playerPosition = p.recorderPosition = p.start;
    }

    @Implementation
    protected synchronized void SetSpeed(long handle, float speed) {
    }

    @Implementation
    protected synchronized int Start(long handle) {
        Player p = player(handle);
        p.playing = p.file != null;
        return p.playing ? 0 : -1;
    }

    @Implementation
    protected synchronized void Pause(long handle) {
        player(handle).playing = false;
    }

    @Implementation
    protected synchronized boolean Stop(long handle) {
        Player p = player(handle);
        p.playing = false;
        p.playerPosition = p.recorderPosition = p.start;
        return true;
    }

    @Implementation
    protected synchronized void SetLoop(long handle, boolean loop) {
        player(handle).loop = loop;
    }

    /** Time played since the start position, in ms. */
    @Implementation
    protected synchronized int GetPlayPosition(long handle) {
        Player p = player(handle);
        return (int) ((p.playerPosition - p.start) * 1000 / p.bytesPerSecond);
    }

    @Implementation
    protected synchronized int GetAudioDuration(long handle) {
        Player p = player(handle);
        return p.file == null ? 0 : (int) (p.file.length() * 1000 / p.bytesPerSecond);
    }

    @Implementation
    protected synchronized byte[] GetAudioPlayerData(long handle) {
        return player(handle).read(false);
    }

    @Implementation
    protected synchronized byte[] GetAudioRecoderData(long handle) {
        return player(handle).read(true);
    }

    @Implementation
    protected synchronized void DestoryPlayer(long handle) {
        mPlayers.remove(handle);
    }
}
