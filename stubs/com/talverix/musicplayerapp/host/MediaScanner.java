/*
 * Stand-in for the device's media scanner: it reads the audio files of a folder and puts one row
 * per file into the media library (MediaProvider), as the system does for files on storage. It
 * reads WAV files: title, artist, album, year and genre from the RIFF LIST/INFO tag (INAM, IART,
 * IPRD, ICRD, IGNR), the file name as title where there is none, and the duration from the data
 * size and byte rate.
 */
package com.talverix.musicplayerapp.host;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MediaScanner {

    /** Adds every WAV file under the folder (at any depth) to the library; returns how many. */
    public static int scanFolder(Context context, File folder) {
        int count = 0;
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        for (File file : files) {
            // Every subfolder is scanned, while the system scanner skips folders that hold a
            // .nomedia file.
            if (file.isDirectory()) {
                count += scanFolder(context, file);
            } else {
                ContentValues values = readWav(file);
                if (values != null) {
                    // A second scan of the same file adds another row, while the system scanner
                    // updates the existing row for that path.
                    context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    count++;
                }
            }
        }
        return count;
    }

    /** The library row of one WAV file, or null when the file is no RIFF WAVE. */
    static ContentValues readWav(File file) {
        ContentValues values = new ContentValues();
        long byteRate = 0;
        long dataSize = 0;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if (!"RIFF".equals(readId(in)) || in.skipBytes(4) != 4 || !"WAVE".equals(readId(in))) {
                return null;
            }
            while (in.getFilePointer() + 8 <= in.length()) {
                String id = readId(in);
                long size = readLe(in);
                long next = in.getFilePointer() + size + (size & 1);
                if ("fmt ".equals(id)) {
                    in.skipBytes(8);
                    byteRate = readLe(in);
                } else if ("data".equals(id)) {
                    dataSize = size;
                } else if ("LIST".equals(id) && "INFO".equals(readId(in))) {
                    readInfo(in, in.getFilePointer() + size - 4, values);
                }
                in.seek(next);
            }
        } catch (IOException e) {
            return null;
        }
        String name = file.getName();
        if (values.getAsString(MediaStore.Audio.Media.TITLE) == null) {
            values.put(MediaStore.Audio.Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DURATION, byteRate == 0 ? 0 : dataSize * 1000 / byteRate);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        // This is always 1, while the system scanner marks files under Ringtones, Notifications or
        // Alarms folders as those kinds instead of music.
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return values;
    }

    private static void readInfo(RandomAccessFile in, long end, ContentValues values) throws IOException {
        while (in.getFilePointer() + 8 <= end) {
            String id = readId(in);
            int size = (int) readLe(in);
            byte[] bytes = new byte[size];
            in.readFully(bytes);
            if ((size & 1) == 1) {
                in.skipBytes(1);
            }
            String text = new String(bytes, StandardCharsets.UTF_8).replace("\0", "").trim();
            switch (id) {
                case "INAM":
                    values.put(MediaStore.Audio.Media.TITLE, text);
                    break;
                case "IART":
                    values.put(MediaStore.Audio.Media.ARTIST, text);
                    break;
                case "IPRD":
                    values.put(MediaStore.Audio.Media.ALBUM, text);
                    break;
                case "ICRD":
                    if (text.matches("\\d{4}.*")) {
                        values.put(MediaStore.Audio.Media.YEAR, Integer.parseInt(text.substring(0, 4)));
                    }
                    break;
                case "IGNR":
                    values.put(MediaStore.Audio.Media.GENRE, text);
                    break;
            }
        }
    }

    private static String readId(RandomAccessFile in) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        return new String(id, StandardCharsets.US_ASCII);
    }

    /** A little-endian 32-bit unsigned value. */
    private static long readLe(RandomAccessFile in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return (b[0] & 0xffL) | (b[1] & 0xffL) << 8 | (b[2] & 0xffL) << 16 | (b[3] & 0xffL) << 24;
    }
}
