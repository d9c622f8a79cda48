/*
 * Keeps the whole playback state in statics. Screens replace songQueue with setQueue, move
 * currentIndex with playSongAt, then call play, which reloads the song at that index into the
 * shared player. Songs chain through the completion listener, which advances the index up to the
 * last song and then only notifies songChangeListener. onCreate stores the application context for
 * play counts and sets isServiceRunning, which the Play screen checks to decide between calling
 * play directly and starting the service.
 */
package com.talverix.musicplayerapp.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.blackplayer.mp3player.qara.R;
import com.talverix.musicplayerapp.Beans.Song;
import com.talverix.musicplayerapp.history.MostPlayedLoader;
import com.talverix.musicplayerapp.utils.MusicData;
import com.talverix.musicplayerapp.utils.PlayQueue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the queue with one static MediaPlayer. Started (foreground, with a notification) and
 * bound. The queue, the index and the player are static, so play() also works on an instance
 * that was never started: the screens call it on {@code new MusicService()}.
 */
public class MusicService extends Service {
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Replaced whole by setQueue and changed in place through getQueue; startCurrentSong reads
     * get(currentIndex) unchecked, so a non-empty queue needs currentIndex within its size.
     */
    public static List<Song> songQueue = new ArrayList<>();
    public static int currentIndex;
    /**
     * Created on the first startCurrentSong and then reset and reused for every later song; null
     * until then, which isPlaying and play(false) check.
     */
    public static MediaPlayer mediaPlayer;
    /** File uri of the song now playing. */
    public static Uri currentSongUri;
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static boolean isServiceRunning;
    /** Run each time a song starts and when the queue ends; the Play screen sets it while it is shown. */
    public static Runnable songChangeListener;

    /** The application context, taken when the service is created; play() records plays with it. */
    private static Context appContext;

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public static boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Replaces the queue with a copy of songs, so the callers may change their own list later. A
     * new queue puts the next Play Next song right after the current one again.
     */
    public static void setQueue(List<Song> songs) {
        songQueue = new ArrayList<>(songs);
        PlayQueue.getInstance().setOffset(1);
    }

    /** Only stores the index: callers set it both before and after setQueue. */
    public static void playSongAt(int index) {
        currentIndex = index;
    }

    /** The live queue: Play Next and Add to Queue insert into it. */
    public static List<Song> getQueue() {
        return songQueue;
    }

    public static int getQueuePosition() {
        return currentIndex;
    }

    /**
     * With fromStart, starts the queue's song at currentIndex from its beginning; otherwise resumes
     * the paused song (or starts the current one if none is loaded).
     */
    public void play(boolean fromStart) {
        if (!fromStart && mediaPlayer != null) {
            mediaPlayer.start();
        } else {
            startCurrentSong();
        }
    }

    private static void startCurrentSong() {
        // An empty queue (a playlist with no songs) plays nothing.
        if (songQueue.isEmpty()) {
            if (mediaPlayer != null) {
                // Reset stops a song still loaded from the previous queue.
                mediaPlayer.reset();
            }
            return;
        }
        Song song = songQueue.get(currentIndex);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Moves on to the next song; after the last one playback stops.
                    if (currentIndex < songQueue.size() - 1) {
                        currentIndex++;
                        startCurrentSong();
                    } else if (songChangeListener != null) {
                        songChangeListener.run();
                    }
                }
            });
        } else {
            // reset returns a used player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(song.getData());
            // prepare is synchronous and blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // A file that fails to load leaves the player reset and not started; no listener runs
            // and the queue doesn't advance.
            return;
        }
        mediaPlayer.start();
        currentSongUri = Uri.fromFile(new File(song.getData()));
        // Without a context (nothing has started the service yet) the play can't be recorded.
        if (appContext != null) {
            MostPlayedLoader.recordPlay(appContext, song.getId());
        }
        if (songChangeListener != null) {
            // Runs after the start, so the listener sees the new currentIndex and a started
            // player.
            songChangeListener.run();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context outlives the service, so keeping it in a static doesn't keep
        // this instance alive.
        appContext = getApplicationContext();
        isServiceRunning = true;
    }

    /**
     * Comes to the foreground, then: playAction plays MusicData.songs from MusicData.playPosition;
     * no action (the Play screen's start) plays the queue that was set. Binding with the
     * stopforeground action goes to onBind and changes nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Goes foreground first, since a service launched through startForegroundService must call
        // startForeground soon after starting.
        startForeground(NOTIFICATION_ID, buildNotification());
        String action = intent.getAction();
        // equals on the constant accepts a null action; the null branch below is the Play screen's
        // plain start.
        if (MusicData.playAction.equals(action)) {
            setQueue(MusicData.songs);
            playSongAt(MusicData.playPosition);
            play(true);
        } else if (action == null) {
            play(true);
        }
        // Not sticky: if the process is killed, the system doesn't restart the service with a null
        // intent.
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // Channels exist from Android 8.0; creating one again with the same id doesn't add a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.playing_music))
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Cleared so that Play starts the service again instead of calling play directly.
        isServiceRunning = false;
        super.onDestroy();
    }
}
