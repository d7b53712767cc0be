package com.solrorel.me.network.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.Backend;
import com.solrorel.me.MainApplication;
import com.solrorel.me.TestBackend;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyCacheServerTest {

    @Test
    public void aVideoPlayedThroughTheProxyIsCachedAndThenPlayedFromItsFile() throws Exception {
        Backend backend = TestBackend.get();
        byte[] video = new byte[100_000];
        for (int i = 0; i < video.length; i++) {
            // The bytes repeat every 256 positions, and only the length is compared.
            video[i] = (byte) i;
        }
        backend.route("/v/clip.mp4", r -> {
            Backend.Response response = new Backend.Response();
            response.contentType = "video/mp4";
            response.body = video;
            return response;
        });
        String url = "http://" + backend.host() + "/v/clip.mp4";
        ProxyCacheServer proxy = MainApplication.getProxy(RuntimeEnvironment.getApplication());
        List<Integer> percents = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // Each progress report adds the percent and file, and the last file reported is taken as
        // the finished cache file.
        proxy.registerCacheListener((file, cachedUrl, percent) -> {
            percents.add(percent);
            files.add(file);
        }, url);
        assertFalse(proxy.isCached(url));

        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(proxy.getProxyUrl(url)).build()).execute()) {
            assertEquals(video.length, response.body().bytes().length);
        }
        TestBackend.await(() -> percents.contains(100));

        assertTrue(proxy.isCached(url));
        File cached = files.get(files.size() - 1);
        assertEquals(cached.getAbsolutePath(), proxy.getCachePath(url));
        // Once the clip is cached, getProxyUrl returns a file URL instead of an address on the
        // proxy.
        assertTrue(proxy.getProxyUrl(url).startsWith("file:"));
        assertEquals(video.length, Files.readAllBytes(cached.toPath()).length);
    }
}
