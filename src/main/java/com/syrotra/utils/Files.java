package com.syrotra.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Registers a file in the media store, so another app can be handed a content Uri for it.
 */
public class Files {

    public static Uri addImage(Context context, File file) {
        return add(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Share.getFileType(file));
    }

    public static Uri addVideo(Context context, File file) {
        return add(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Share.getFileType(file));
    }

    private static Uri add(Context context, File file, Uri collection, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        return context.getContentResolver().insert(collection, values);
    }
}
