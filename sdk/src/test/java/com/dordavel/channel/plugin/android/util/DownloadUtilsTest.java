/*
 * Serves a fixed body from a loopback HttpServer and downloads it twice under the same file name
 * through DownloadUtils.downloadFile, with a listener collecting saved paths or error messages
 * into one list. The first copy must land as a.png in a ChannelPlugin folder under the public
 * Pictures directory, the second as "a (2).png" holding the same bytes, and the activity's
 * external cache directory must be empty afterwards.
 */
package com.dordavel.channel.plugin.android.util;

import android.app.Activity;
import android.os.Environment;

import com.dordavel.channel.plugin.android.ChannelTestRule;
import com.dordavel.okhttp3.Call;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {
    @Test
    public void aTakenNameIsSavedUnderTheNextNumberAndThatFileIsReported() throws Exception {
        byte[] body = "picture".getBytes(StandardCharsets.UTF_8);
        // Port 0 asks the system for a free port, and backlog 0 leaves the queue length to the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/a.png", exchange -> {
            // The declared length equals the body length so the response is not chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            String url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/a.png";
            List<String> saved = new ArrayList<>();
            DownloadUtils.ProgressListener listener = new DownloadUtils.ProgressListener() {
                @Override
                public void update(int progress) {
                }

                @Override
                public void error(Call call, String msg) {
                    // Errors go into the same list, so a failure still ends the waits and then
                    // shows up in the path assertion.
                    saved.add("error: " + msg);
                }

                @Override
                public void done(String savePath) {
                    saved.add(savePath);
                }
            };

            DownloadUtils.downloadFile(activity, url, "a.png", true, listener);
            ChannelTestRule.waitFor(() -> saved.size() == 1);
            // The second download starts only after the first has reported, so a.png is already
            // taken.
            DownloadUtils.downloadFile(activity, url, "a.png", true, listener);
            ChannelTestRule.waitFor(() -> saved.size() == 2);

            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ChannelPlugin");
            assertEquals(Arrays.asList(folder + "/a.png", folder + "/a (2).png"), saved);
            assertArrayEquals(body, Files.readAllBytes(new File(saved.get(1)).toPath()));
            // The cache directory is expected to hold no files once both downloads are done.
            assertEquals(0, activity.getExternalCacheDir().list().length);
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
