package com.dordavel.channel.plugin.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.dordavel.channel.plugin.android.global.Const;

import java.io.File;

/**
 * Starts outside apps for the SDK: the camera, and the media scanner for saved files.
 */
public class Executor {
    @Nullable
    private static File tempPhotoFile;

    /**
     * The file the last takePhoto asked the camera to write, or null.
     */
    @Nullable
    public static File getTempPhotoFile() {
        return tempPhotoFile;
    }

    /**
     * Opens the camera app to write a new photo file; the result comes back to the activity with
     * Const.REQUEST_TAKE_PHOTO. False when no camera app or no folder is there.
     */
    public static boolean takePhoto(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File directory = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (intent.resolveActivity(activity.getPackageManager()) == null
                || directory == null || !FileUtils.createDirectory(directory)) {
            return false;
        }
        tempPhotoFile = new File(directory, String.format("%s.jpg", TimeUtils.getCurrentTime()));
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".channel.fileprovider", tempPhotoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, Const.REQUEST_TAKE_PHOTO);
        return true;
    }

    public static void startFileMediaScan(Context context, File file) {
        startFileMediaScan(context, file.getAbsolutePath());
    }

    public static void startFileMediaScan(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
