/*
 * Host step standing in for a device's storage and media scan: puts the sample songs on the
 * emulated external storage and scans them into the media library. The MediaProvider (authority
 * "media") must be registered first; under Robolectric that is
 * Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY).
 */
package com.talverix.musicplayerapp.host;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MediaLibrary {
    /** Where the sample songs ship, relative to the project folder (the working directory). */
    public static final String SAMPLES = "stubs/samples";

    /** Copies the samples to Music/ on external storage and scans that folder. */
    public static void install(Context context) {
        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File[] samples = new File(System.getProperty("user.dir"), SAMPLES).listFiles();
        if (samples == null) {
            throw new IllegalStateException("No samples in " + SAMPLES);
        }
        try {
            for (File sample : samples) {
                Files.copy(sample.toPath(), new File(music, sample.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot copy the samples", e);
        }
        // The scan finishes before install returns, while the system's media scan adds files to
        // the library in the background.
        MediaScanner.scanFolder(context, music);
    }
}
