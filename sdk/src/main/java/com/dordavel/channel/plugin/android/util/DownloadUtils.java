/*
 * Downloads a URL into public storage. downloadFile builds the target path, with images going into
 * a subfolder of Pictures and other files going into Downloads, and rejects paths that resolve
 * outside that folder. download streams the body through a network interceptor whose
 * ProgressResponseBody reports percentages. The body is written to a random file in the external
 * cache, then copied to the first free numbered name, and the temp file is deleted before a media
 * scan runs. Listener calls are posted to the activity's UI thread.
 */
package com.dordavel.channel.plugin.android.util;

import android.app.Activity;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.util.io.FilenameUtils;
import com.dordavel.okhttp3.Call;
import com.dordavel.okhttp3.Callback;
import com.dordavel.okhttp3.Interceptor;
import com.dordavel.okhttp3.MediaType;
import com.dordavel.okhttp3.OkHttpClient;
import com.dordavel.okhttp3.Request;
import com.dordavel.okhttp3.Response;
import com.dordavel.okhttp3.ResponseBody;
import com.dordavel.okio.Buffer;
import com.dordavel.okio.BufferedSink;
import com.dordavel.okio.BufferedSource;
import com.dordavel.okio.ForwardingSource;
import com.dordavel.okio.Okio;
import com.dordavel.okio.Source;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.Random;

public class DownloadUtils {
    /**
     * Alphabet of 36 digits and lowercase letters used for temp file names.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";
    @Nullable
    private Call call;
    @Nullable
    private Activity activity;

    public interface ProgressListener {
        void update(int progress);
        void error(@Nullable Call call, @Nullable String msg);
        void done(String savePath);
    }

    /**
     * Each call uses a fresh instance, so call and activity belong to one download. Returns null
     * when url or filename is null, the picture folder cannot be created, or the path escapes its
     * folder. Otherwise returns the enqueued Call, which the caller can cancel.
     */
    @Nullable
    public static Call downloadFile(
            Activity activity,
            @Nullable String url,
            @Nullable String filename,
            boolean isImage,
            ProgressListener listener) {

        if (url != null && filename != null) {
            DownloadUtils utils = new DownloadUtils();
            utils.activity = activity;

            String savePath;
            if (isImage) {
                File picturePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Const.EXTERNAL_DOWNLOAD_PATH);
                boolean created = FileUtils.createDirectory(picturePath);

                if (!created) {
                    return null;
                }

                savePath = String.format("%s/%s", picturePath.getAbsolutePath(), filename);

                // Rejects filenames such as ../x or ones containing separators that would leave
                // the target folder.
                if (!isInsideDirectory(picturePath, savePath)) {
                    return null;
                }
            } else {
                File downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                savePath = String.format("%s/%s", downloadPath.getAbsolutePath(), filename);

                if (!isInsideDirectory(downloadPath, savePath)) {
                    return null;
                }
            }

            return utils.download(activity, url, savePath, listener);
        }

        return null;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. Appending a
     * separator to the base keeps a sibling folder such as Pictures2 from passing as being inside
     * Pictures. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, String path) {
        try {
            String base = directory.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Wraps the real body so that every read by the consumer also updates the progress count.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        @Nullable
        private BufferedSource bufferedSource;
        private final Activity activity;

        ProgressResponseBody(Activity activity, ResponseBody responseBody, ProgressListener progressListener) {
            this.activity = activity;
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once, so repeated source calls share one stream and one running byte total.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;
                int progress = 0;
                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                    // progress
                    try {
                        // With 5120 of 10240 bytes read this gives 50. Only a change in the
                        // percentage is posted, so the UI thread receives at most one update per
                        // distinct value.
                        int percent = (int)(100 * totalBytesRead / responseBody.contentLength());
                        if (percent != progress) {
                            progress = percent;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressListener.update(percent);
                                }
                            });
                        }
                    } catch(Exception ex) {
                        // ignore: divided by zero
                    }

                    return bytesRead;
                }
            };
        }
    }

    /**
     * Count 1 keeps the path unchanged. Otherwise the count is inserted before the extension: a
     * parent of /dl, base name a and extension png with count 2 give /dl/a (2).png, and an empty
     * extension leaves out the dot.
     */
    private static String getSavePath(String path, int count) {
        if (count == 1) {
            return path;
        } else {
            String parent = FilenameUtils.getFullPathNoEndSeparator(path);
            String filename = FilenameUtils.getBaseName(path);
            String ext = FilenameUtils.getExtension(path);
            ext = !TextUtils.isEmpty(ext) ? String.format(".%s", ext) : "";
            return String.format(Locale.US, "%s/%s (%d)%s", parent, filename, count, ext);
        }
    }

    /**
     * Builds a string of the given length, each character drawn uniformly from ALLOWED_CHARACTERS.
     */
    private static String getRandomString(int sizeOfRandomString) {
        Random random=new Random();
        StringBuilder sb=new StringBuilder(sizeOfRandomString);
        for(int i=0;i<sizeOfRandomString;++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    @Nullable
    private Call download(Activity activity, String url, String savePath, ProgressListener listener) {
        String tempPath;

        try {
            // With 16 characters from a 36-letter alphabet, the name is unlikely to clash with an
            // earlier download.
            tempPath = activity.getExternalCacheDir() + "/" + getRandomString(16);
        } catch (Exception ex) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.error(null, "Cannot find path");
                }
            });
            return null;
        }

        final Request request = new Request.Builder()
                .url(url)
                .build();
        // Registered as a network interceptor so that the body read in onResponse is the
        // progress-counting wrapper.
        final OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(activity, originalResponse.body(), listener))
                                .build();
                    }
                })
                .build();

        this.call = client.newCall(request);
        if (this.call != null) {
            this.call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, final IOException e) {
                    L.e(e.getMessage());
                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.error(call, e.getMessage());
                            }
                        });
                    }
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    try {
                        File downloadedFile = new File(tempPath);

                        // The whole body is written to the temp file first, so the final name is
                        // chosen only after the download has completed.
                        BufferedSink sink = Okio.buffer(Okio.sink(downloadedFile));
                        sink.writeAll(response.body().source());
                        sink.close();

                        FileChannel inChannel = new FileInputStream(tempPath).getChannel();

                        // find the first free file name and copy the temp file there
                        for (int count = 1; count < Integer.MAX_VALUE; count += 1) {
                            String newSavePath = getSavePath(savePath, count);
                            File file = new File(newSavePath);
                            if (!file.exists()) {
                                FileChannel outChannel = new FileOutputStream(newSavePath).getChannel();
                                inChannel.transferTo(0, inChannel.size(), outChannel);

                                inChannel.close();
                                outChannel.close();

                                FileUtils.deleteFile(new File(tempPath));
                                // Registers the new file with the media scanner so that other apps
                                // can see it.
                                Executor.startFileMediaScan(activity, newSavePath);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // done receives the written file, which has a numbered name
                                        // when the requested savePath was taken.
                                        listener.done(newSavePath);
                                    }
                                });

                                return;
                            }
                        }
                    } catch (final Exception ex) {
                        // Any failure while saving closes the response, drops the temp file and
                        // reports the exception message.
                        response.close();
                        FileUtils.deleteFile(new File(tempPath));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.error(call, ex.getMessage());
                            }
                        });
                    }
                }
            });
        }

        return this.call;
    }
}
