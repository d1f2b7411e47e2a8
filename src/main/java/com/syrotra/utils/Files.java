package com.syrotra.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Hands another app a content Uri for a file: a copy in the media store, or the file itself through
 * the app's FileProvider.
 */
public class Files {

    public static Uri addImage(Context context, File file) {
        return add(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static Uri addVideo(Context context, File file) {
        return add(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /** A content Uri for the file, served by the app's FileProvider, that another app may be granted. */
    public static Uri uri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static Uri add(Context context, File file, Uri collection) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, Share.getFileType(file));
        Uri uri = context.getContentResolver().insert(collection, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            FileUtils.copyFile(file, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }
}
