package com.melteTec.www;

import com.solrorel.vshowapp.recorder.CoverUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the native video engine behind melteTec (library melteTec), which is a renderer
 * and is not rebuilt. It renders and decodes nothing; it keeps each engine's settings and runs the
 * engine's timeline, so that its events reach the Java side in the engine's order: onInit,
 * onGetVideoParams, onTotalTimeLine, onCurrentTimeLine for every frame (1000 / fps ms apart),
 * onFinish with the last timeline, onUninit.
 * <ul>
 * <li>Engine type 1 (off-screen encode, MagicOffScreenRender): run blocks and plays the whole
 * timeline; the cover BMP is written when the timeline reaches its time, and the output file is the
 * inputs' bytes one after another. A missing input is reported with onError(ERROR_INPUT) and
 * nothing is written. stop ends the run early; the output then holds what there is.</li>
 * <li>Other types (preview, MagicView): run starts playback and each pulse plays one frame; the
 * first pulse with a listener announces the timeline, seek moves it (onSeekedTimestamp at the next
 * pulse), pause holds it, and a looping preview starts again at 0 instead of finishing. gpuReset
 * answers onFinish(GPU_RESET_FINISHED), which VideoEditActivity waits for.</li>
 * </ul>
 * The timeline is the clip's length (end - start) or, for a whole file or photos, the maximum
 * duration, and never longer than the maximum duration. Registered in robolectric.properties.
 */
@Implements(melteTec.class)
public class ShadowMelteTec {
    static final int GPU_RESET_FINISHED = 120000;
    static final int ERROR_INPUT = 1;
    private static final int ENGINE_OFFSCREEN = 1;

    private final Map<Engine, State> mEngines = new HashMap<>();

    private static class State {
        final int type;
        final TreeMap<Integer, String> inputs = new TreeMap<>();
        long clipStart;
        long clipEnd = -1;
        int maxDuration;
        int width = 480;
        int height = 480;
        int fps = 20;
        boolean loop;
        String outputPath;
        int coverTime = -1;
        String coverPath;
        volatile EngineEvent sink;
        volatile boolean running;
        volatile boolean paused;
        boolean announced;
        long current;
        volatile long seekTo = -1;

        State(int type) {
            this.type = type;
        }

        long total() {
            long total = clipEnd > clipStart ? clipEnd - clipStart : maxDuration;
            return maxDuration > 0 ? Math.min(total, maxDuration) : total;
        }

        long frameTime() {
            return 1000 / Math.max(fps, 1);
        }
    }

    private State state(Engine engine) {
        synchronized (mEngines) {
            return engine == null ? null : mEngines.get(engine);
        }
    }

    @Implementation
    protected Engine createEngine(int engineMode) {
        Engine engine = new Engine();
        synchronized (mEngines) {
            mEngines.put(engine, new State(engineMode));
        }
        return engine;
    }

    @Implementation
    protected void destroyEngine(Engine engine, int flags) {
        synchronized (mEngines) {
            mEngines.remove(engine);
        }
    }

    @Implementation
    protected int setEventSink(Engine engine, EngineEvent eventSink) {
        State s = state(engine);
        if (s == null) {
            return -1;
        }
        s.sink = eventSink;
        return 0;
    }

    @Implementation
    protected int setInputMedia(Engine engine, int slot, String url, long startMs, long endMs, int clipNumber,
                                float scale, float x, float y, float degrees) {
        State s = state(engine);
        if (s == null) {
            return -1;
        }
        s.inputs.put(slot, url);
        if (slot == 0) {
            s.clipStart = startMs;
            s.clipEnd = endMs;
        }
        return 0;
    }

    @Implementation
    protected void setMaxDuration(Engine engine, int maxDuration) {
        State s = state(engine);
        if (s != null) {
            s.maxDuration = maxDuration;
        }
    }

    /** The slots are (width, height, fps, crop mode, crop parameter), as both wrappers fill them. */
    @Implementation
    protected boolean setVideoParam(Engine engine, int width, int height, int fps, int cropMode, float cropParam) {
        State s = state(engine);
        if (s == null) {
            return false;
        }
        s.width = width;
        s.height = height;
        s.fps = fps;
        return true;
    }

    @Implementation
    protected void setLoop(Engine engine, boolean loop) {
        State s = state(engine);
        if (s != null) {
            s.loop = loop;
        }
    }

    @Implementation
    protected boolean setEncoderUrl(Engine engine, String url) {
        State s = state(engine);
        if (s != null) {
            s.outputPath = url;
        }
        return s != null;
    }

    @Implementation
    protected boolean setCoverPicParam(Engine engine, int timeMs, String path) {
        State s = state(engine);
        if (s != null) {
            s.coverTime = timeMs;
            s.coverPath = path;
        }
        return s != null;
    }

    @Implementation
    protected CustomDraw createCustomDraw() {
        return new CustomDraw();
    }

    @Implementation
    protected boolean setCustomDraw(Engine engine, CustomDraw customDraw) {
        return state(engine) != null;
    }

    @Implementation
    protected void run(Engine engine) {
        State s = state(engine);
        if (s == null) {
            return;
        }
        s.paused = false;
        s.running = true;
        if (s.type == ENGINE_OFFSCREEN) {
            encode(s);
        }
    }

    private void encode(State s) {
        EngineEvent sink = s.sink;
        if (sink != null) {
            sink.onInit();
        }
        for (String input : s.inputs.values()) {
            if (input == null || !new File(input).isFile()) {
                s.running = false;
                if (sink != null) {
                    sink.onError(ERROR_INPUT);
                    sink.onUninit();
                }
                return;
            }
        }
        long total = s.total();
        if (sink != null) {
            sink.onGetVideoParams(s.width, s.height);
            sink.onTotalTimeLine(total);
        }
        long time = 0;
        boolean coverWritten = false;
        for (; time <= total && s.running; time += s.frameTime()) {
            if (!coverWritten && s.coverPath != null && time >= s.coverTime) {
                coverWritten = writeCover(s, time, total);
            }
            if (sink != null) {
                sink.onCurrentTimeLine(time);
            }
        }
        time = Math.min(time, total);
        s.running = false;
        boolean written = writeOutput(s);
        if (sink != null) {
            if (!written) {
                sink.onError(ERROR_INPUT);
            }
            sink.onFinish(time);
            sink.onUninit();
        }
    }

    /** The cover: a BMP of the output size made from the first input's bytes at that time. */
    private boolean writeCover(State s, long time, long total) {
        File source = new File(s.inputs.firstEntry().getValue());
        try {
            CoverUtils.writeBitmapFile(source, total > 0 ? source.length() * time / total : 0, s.width, s.height, new File(s.coverPath));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean writeOutput(State s) {
        if (s.outputPath == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(s.outputPath)) {
            for (String input : s.inputs.values()) {
                Files.copy(new File(input).toPath(), out);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected int pulse(Engine engine) {
        State s = state(engine);
        if (s == null || s.type == ENGINE_OFFSCREEN || !s.running || s.paused) {
            return 0;
        }
        EngineEvent sink = s.sink;
        long total = s.total();
        if (sink != null && !s.announced) {
            s.announced = true;
            sink.onInit();
            sink.onGetVideoParams(s.width, s.height);
            sink.onTotalTimeLine(total);
        }
        long seekTo = s.seekTo;
        if (seekTo >= 0) {
            s.seekTo = -1;
            s.current = Math.min(seekTo, total);
            if (sink != null) {
                sink.onSeekedTimestamp(s.current);
            }
        }
        if (sink != null) {
            sink.onCurrentTimeLine(s.current);
        }
        s.current += s.frameTime();
        if (s.current > total) {
            if (s.loop) {
                s.current = 0;
            } else {
                s.running = false;
                if (sink != null) {
                    sink.onFinish(total);
                }
            }
        }
        return total > 0 ? (int) (Math.min(s.current, total) * 100 / total) : 100;
    }

    @Implementation
    protected void seek(Engine engine, long position) {
        State s = state(engine);
        if (s != null) {
            s.seekTo = Math.max(position, 0);
        }
    }

    @Implementation
    protected void pause(Engine engine) {
        State s = state(engine);
        if (s != null) {
            s.paused = true;
        }
    }

    @Implementation
    protected void resume(Engine engine) {
        State s = state(engine);
        if (s != null) {
            s.paused = false;
        }
    }

    /** Ends a run; a preview plays from 0 and announces its timeline again on its next run. */
    @Implementation
    protected void stop(Engine engine) {
        State s = state(engine);
        if (s != null) {
            s.running = false;
            s.announced = false;
            s.current = 0;
        }
    }

    @Implementation
    protected void gpuReset(Engine engine) {
        State s = state(engine);
        EngineEvent sink = s == null ? null : s.sink;
        if (sink != null) {
            sink.onFinish(GPU_RESET_FINISHED);
        }
    }
}
