/*
 * Loads album art through the media library's album rows. It also writes a bitmap to a cache file
 * so it can be shared by uri, and checks whether the device has a connected network.
 */
package com.talverix.musicplayerapp.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures: album art from the media library, and share pictures saved to a file. */
public class ImageHelper {

    /** The album's art, or null when the library has none for it. */
    public static Bitmap getAlbumArt(Context context, long albumId) {
        // The album's own row uri, so the query returns at most one row.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId);
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Albums.ALBUM_ART}, null, null, null);
        String path = null;
        if (c != null) {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
            c.close();
        }
        // decodeFile can still return null when the file is missing or cannot be decoded.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** Writes the bitmap as a PNG to the app's external cache and returns its file uri, or null on failure. */
    public static Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        // The name is fixed, so each save overwrites the previous share picture.
        File file = new File(context.getExternalCacheDir(), "share_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    /** Ads are loaded only while the device is online. */
    public static boolean shouldShowAds(Context context) {
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
