/*
 * Plays one video with an IjkMediaPlayer and draws it on a TextureView child. setVideoURI releases
 * any earlier player, builds a new one and prepares it asynchronously, and the prepared callback
 * starts it if start() asked for that. The surface and the player may appear in either order: each
 * side hands the surface to the other once both exist. Listeners are kept in fields so that every
 * new player gets them.
 */
package com.solrorel.me.ui.widgets.player.midea;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video view on an IjkMediaPlayer, after ijkplayer's sample view: setVideoURI opens the video
 * and prepares it, start() plays it once it is prepared, and the picture goes to a TextureView.
 */
public class IjkVideoView extends FrameLayout {

    private IjkMediaPlayer player;
    private Surface surface;
    /**
     * Set only by the prepared callback and cleared by stopPlayback; every getter and start checks
     * it before touching the player.
     */
    private boolean prepared;
    /**
     * start sets it and pause and stopPlayback clear it, so start() must come after setVideoURI,
     * whose stopPlayback would drop it.
     */
    private boolean startWhenPrepared;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Picks how the picture is drawn; every render of the app draws on a TextureView. */
    public void setRender(int render) {
        // A second call keeps the existing child, so the view never holds more than one
        // TextureView.
        if (getChildCount() > 0) {
            return;
        }
        TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // Kept in a field because the player may not exist yet; setVideoURI passes it to
                // the next player.
                surface = new Surface(texture);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) {
                    player.setSurface(null);
                }
                // The player is detached before the surface is released; returning true leaves the
                // SurfaceTexture for the TextureView to release.
                surface.release();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /** Drops the video that was open and opens uri (none when null). */
    public void setVideoURI(Uri uri) {
        stopPlayback();
        if (uri == null) {
            return;
        }
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Set before the listener runs, so the listener can already read the duration or
                // call start().
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(onCompletionListener);
        player.setOnErrorListener(onErrorListener);
        player.setOnInfoListener(onInfoListener);
        player.setScreenOnWhilePlaying(true);
        // May still be null here; onSurfaceTextureAvailable supplies the surface later.
        player.setSurface(surface);
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (IOException e) {
            // The player stays unprepared, so prepared stays false and start() only records the
            // wish.
            if (onErrorListener != null) {
                onErrorListener.onError(player, 1, 0);
            }
        }
    }

    public void start() {
        if (prepared) {
            player.start();
        }
        startWhenPrepared = true;
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
        // Clearing the flag also cancels a start() made before preparation finished.
        startWhenPrepared = false;
    }

    public boolean canPause() {
        return prepared;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** Milliseconds; -1 before the video is prepared. */
    public int getDuration() {
        // The long from the player is cut to int milliseconds.
        return prepared ? (int) player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return prepared ? (int) player.getCurrentPosition() : 0;
    }

    /** Stops and releases the player. */
    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Both flags reset even without a player, so a call with nothing open only clears them.
        prepared = false;
        startWhenPrepared = false;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        // Read when the wrapper fires, so a change here reaches the current player too.
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        // Kept for the next player and set on the current one at once.
        onCompletionListener = listener;
        if (player != null) {
            player.setOnCompletionListener(listener);
        }
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
        if (player != null) {
            player.setOnErrorListener(listener);
        }
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
        if (player != null) {
            player.setOnInfoListener(listener);
        }
    }
}
