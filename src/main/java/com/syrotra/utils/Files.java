package com.syrotra.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Copies a file into the media store, so another app can be handed a content Uri for it.
 */
public class Files {

    public static Uri addImage(Context context, File file) {
        return add(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static Uri addVideo(Context context, File file) {
        return add(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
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
