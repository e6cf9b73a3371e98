/*
 * Plays one streamed track at a time through a single reused MediaPlayer, choosing it by currentId
 * from a list of track ids. Clients bind through MusicBinder, call setPlaylist, then play. play
 * resets the player, counts the play in the local database, resolves a caching proxy URL and
 * prepares asynchronously; the prepared, completion and error listeners chain into start, next and
 * retries. Notification buttons fire MusicBroadcastReceiver, which reaches this instance through
 * the MusicPlayer singleton and dispatches to prev, playOrPause or next. Repeat and shuffle
 * settings are saved to preferences and reloaded in onBind.
 */
package com.dordador.sixedm.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dordador.sixedm.data.DataUtils;
import com.dordador.sixedm.data.db.SixEdmDB;
import com.dordador.sixedm.data.db.SixEdmLocalDB;
import com.dordador.sixedm.data.db.model.local.LocalTrack;
import com.dordador.sixedm.data.db.model.remote.Track;
import com.dordador.sixedm.subfragments.QuickControlsFragment;
import com.dordador.sixedm.utils.Mp3Cache;
import com.dordador.sixedm.utils.NetworkUtils;
import com.naman14.timber.utils.NavigationUtils;
import com.naman14.timber.utils.PreferencesUtility;
import com.naman14.timber.utils.TimberUtils;
import com.ncs.edm.music.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

@SuppressLint("NewApi")
public class MusicService extends Service {

    private static final String TAG = MusicService.class.getCanonicalName();

    public static final String MUSIC_PACKAGE_NAME = "com.android.music";

    public static final String SIXEDM_PACKAGE_NAME = "com.dordador.sixedm";

    /**
     * Action names for the local broadcasts sent by notifyChange.
     */
    public static final String PLAYSTATE_CHANGED = "com.dordador.sixedm.playstatechanged";

    public static final String POSITION_CHANGED = "com.dordador.sixedm.positionchanged";

    public static final String META_CHANGED = "com.dordador.sixedm.metachanged";

    public static final String REFRESH = "com.dordador.sixedm.refresh";

    public static final String QUEUE_CHANGED = "com.dordador.sixedm.queuechanged";

    public static final String PLAYLIST_CHANGED = "com.dordador.sixedm.playlistchanged";

    public static final String REPEATMODE_CHANGED = "com.dordador.sixedm.repeatmodechanged";

    public static final String SHUFFLEMODE_CHANGED = "com.dordador.sixedm.shufflemodechanged";

    public static final String TRACK_ERROR = "com.dordador.sixedm.trackerror";

    /**
     * Extra key that carries one of the three *_ACTION strings from a notification button to
     * handleCommandIntent.
     */
    public static final String CMDNAME = "command_six_edm";

    public static final String CHANNEL_ID = "six_edm_channel_1";

    public static final String PREVIOUS_ACTION = "com.dordador.sixedm.prev";

    public static final String NEXT_ACTION = "com.dordador.sixedm.next";

    public static final String PLAY_PAUSE_ACTION = "com.dordador.sixedm.play_pause";

    /**
     * A separate request code per button keeps three distinct PendingIntents. With
     * FLAG_UPDATE_CURRENT and a shared code, each button would overwrite the command extra of the
     * others.
     */
    public static final int PREVIOUS_ACTION_FLAG = 101;

    public static final int PLAY_PAUSE_ACTION_FLAG = 102;

    public static final int NEXT_ACTION_FLAG = 103;

    /**
     * Records how the notification was last posted, so updateNotification can tell when it must
     * leave foreground state.
     */
    private static final int NOTIFY_MODE_NONE = 0;

    private static final int NOTIFY_MODE_FOREGROUND = 1;

    private static final int NOTIFY_MODE_BACKGROUND = 2;

    private int mNotifyMode = NOTIFY_MODE_NONE;

    /**
     * Zero means not yet set. buildNotification stamps it on the first build and reuses it on
     * rebuilds; cancelNotification clears it.
     */
    private long mNotificationPostTime = 0;

    private static final int RETRY_PLAY = 3;

    private MediaPlayer mediaPlayer;

    public static final int MODE_PLAY_ONE = 1;

    public static final int MODE_PLAY_ALL = 2;

    /**
     * Track id that play streams; next and prev move it by finding its value in playlistSongs.
     */
    private long currentId;

    /**
     * Stored by reference and null until setPlaylist runs. addToPlaylist, and next and prev in
     * MODE_PLAY_ALL, all need it set.
     */
    private List<Long> playlistSongs;

    private MediaSessionCompat mSession;

    private NotificationManagerCompat mNotificationManager;

    /**
     * One fixed id, so each updateNotification replaces the same notification instead of adding
     * another.
     */
    private static final int notificationId = 25011995;

    private IBinder mBinder = new MusicBinder();

    /**
     * In MODE_PLAY_ONE, next and prev leave currentId unchanged, so the same track restarts.
     */
    public int modePlay = MODE_PLAY_ONE;//1:play one


    public boolean isShuffle = false; //tron danh sach bai hat


    public MusicService() {
    }

    /**
     * Saved so the next onBind restores it.
     */
    public void changeShuffle() { //thay doi tron/khong tron danh sach bai hat
        isShuffle = !isShuffle;
        PreferencesUtility.getInstance(getApplicationContext()).setModeShuffle(isShuffle);
    }

    /**
     * Any unexpected value falls back to MODE_PLAY_ONE. The result is saved for onBind to reload.
     */
    public void changeModePlay() { //thay doi che do choi
        switch (modePlay)
        {
            case MODE_PLAY_ONE://mode 1: choi 1 bai
                modePlay = MODE_PLAY_ALL; //mode 2: choi theo playlist
                break;
            case MODE_PLAY_ALL:
                modePlay = MODE_PLAY_ONE;
                break;
            default:
                modePlay = MODE_PLAY_ONE;
        }
        PreferencesUtility.getInstance(getApplicationContext()).setModeRepeate(modePlay);
    }


    /**
     * Each bind overwrites the in-memory modes with the saved preferences.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "Service is bound");
        modePlay = PreferencesUtility.getInstance(getApplicationContext()).getModeRepeate();
        isShuffle = PreferencesUtility.getInstance(getApplicationContext()).getModeShuffle();
        return mBinder;
    }

    /**
     * Returning true makes later binds call onRebind instead of onBind, so those binds do not
     * reload the preferences.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "Service unbound");
        return true;
    }

    /**
     * The notification channel must exist before any notification is posted on Oreo and later. The
     * media session must exist before buildNotification, whose MediaStyle reads its token.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mNotificationManager = NotificationManagerCompat.from(this);
        createNotificationChannel();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setUpMediaSession();
        }

        final IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(NEXT_ACTION);
        commandFilter.addAction(PREVIOUS_ACTION);
        commandFilter.addAction(PLAY_PAUSE_ACTION);
        commandFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        commandFilter.addAction(Intent.ACTION_SCREEN_ON);
    }

    /**
     * After release the field is null, so play and the getters fall into their null branches.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
        mediaPlayer = null;
        if (mSession != null) mSession.release();
    }

    /**
     * Of the session callbacks, only onPlay acts, restarting the current track through play. The
     * flags route media buttons and transport controls to this session.
     */
    private void setUpMediaSession() {
        mSession = new MediaSessionCompat(MusicService.this, "Timber");
        mSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onSkipToNext() {

            }

            @Override
            public void onSkipToPrevious() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onSeekTo(long pos) {

            }
        });
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    /**
     * The list is kept by reference, so later changes to it by the caller affect next and prev.
     */
    public void setPlaylist(List<Long> playlist, long currentId) {
        this.playlistSongs = playlist;
        this.currentId = currentId;

    }

    /**
     * Appends into the list given to setPlaylist, which must already have been called.
     */
    public void addToPlaylist(List<Long> playlist) {
        this.playlistSongs.addAll(playlist);
    }

    /**
     * Starts from stream link index 0.
     */
    public void play() {
        play(0);
    }

    /**
     * numTry selects which stream link of currentId to use, so each retry moves to the next link.
     * The chain ends when that index yields an empty link or the network is down, and either case
     * shows a toast.
     */
    public void play(final int numTry) {
        //check kết nối internet
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        //check id bài hát có tồn tại
        if(DataUtils.getStreamLink(currentId, numTry).isEmpty()) {
            Toast.makeText(this, "mp3 not found", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mediaPlayer != null) {
            // stop also resets the player to the idle state, which setDataSource requires.
            stop();
            // Broadcast before preparation, so listeners show the new track while it loads.
            notifyChange(META_CHANGED);
            updateNotification();

            // The play is counted before the stream loads, so it counts even if loading later
            // fails.
            updateLocalDB();
            //play online - cache
            try {
                // Playback goes through a local proxy URL from Mp3Cache rather than the raw stream
                // link.
                String proxyUrl = Mp3Cache.INSTANCE.getProxy(getApplicationContext())
                        .getProxyUrl(DataUtils.getStreamLink(currentId,numTry));
                mediaPlayer.setDataSource(proxyUrl);
                mediaPlayer.prepareAsync();

                Toast.makeText(this,"Loading...", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Toast.makeText(this, "mp3 not found", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this,"Load mp3 fail", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // These listeners call back through MusicPlayer's mService, not this, so they rely on
            // the binding still pointing at this service.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    MusicPlayer.getInstance().mService.updateNotification();
                    MusicPlayer.getInstance().mService.notifyChange(META_CHANGED);
                    // Completion calls next, which in MODE_PLAY_ONE replays the same track.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                MusicPlayer.getInstance().mService.updateNotification();
                                MusicPlayer.getInstance().mService.notifyChange(META_CHANGED);
                                next();
                            } catch (Exception ex) {
                                Log.e(TAG, ex.getMessage());
                            }
                        }
                    });
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // unknown error with extra -1005: retry with the next stream link
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == -1005) {
                        // The retry goes back through play, which stops and resets the player
                        // again before trying the next link.
                        play(numTry + 1);
                    }
                    Log.d(TAG, "setOnErrorListener, what = " + String.valueOf(what) + ", extra = " + String.valueOf(extra));
                    return true; //true if the method handled the error, false if it didn't.
                }
            });

        }
    }
    /**
     * Refreshes the notification so the play/pause icon and foreground state follow the new state.
     * No broadcast is sent.
     */
    public void playOrPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            else {
                mediaPlayer.start();
            }
            updateNotification();
        }
    }

    /**
     * stop followed by reset returns the player to idle, ready for a new data source.
     */
    public void stop() {
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    /**
     * Milliseconds. Returns 0 once the player has been released in onDestroy.
     */
    public int getCurrentProgress() {
        if(mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        else {
            return 0;
        }
    }

    public int getDuration() {
        if(mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        else {
            return 0;
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else
            return false;
    }

    /**
     * Clamps to [0, duration]. For example, -500 becomes 0, and 400000 with a 300000 ms track
     * becomes 300000. The POSITION_CHANGED notice is dropped inside notifyChange, so nothing is
     * broadcast.
     */
    public void seekTo(int millis) {
        if (mediaPlayer != null) {
            if(millis < 0)
                millis = 0;
            else {
                if (millis > mediaPlayer.getDuration()) {
                    millis = mediaPlayer.getDuration();
                }
            }
            mediaPlayer.seekTo(millis);
            notifyChange(POSITION_CHANGED);
        }
    }

    /**
     * In MODE_PLAY_ALL the playlist must be non-empty, or the random pick or last-index lookup
     * throws. Shuffle picks any index, possibly the current track. Otherwise, with [5, 8, 9], 8
     * moves to 9 and 9 wraps to 5. An id not in the list stays unchanged and replays.
     */
    public void next() {
        switch (modePlay) {
            case MODE_PLAY_ONE:
                break;
            case MODE_PLAY_ALL:
                if (isShuffle) {
                    int nextIndex = ThreadLocalRandom.current().nextInt(0, playlistSongs.size());
                    currentId = playlistSongs.get(nextIndex);
                }
                else {
                    //if current is last item in list => get first
                    if(currentId == this.playlistSongs.get(playlistSongs.size()-1)) {
                        currentId = this.playlistSongs.get(0);
                    }
                    else {
                        for (int i = 0; i < (playlistSongs.size() - 1); i++) {
                            if (currentId == playlistSongs.get(i)) {
                                currentId = playlistSongs.get(i + 1);
                                break;
                            }
                        }
                    }
                }
                break;
        }

        play();
    }


    /**
     * Mirror of next: with [5, 8, 9], 9 moves to 8 and 5 wraps to 9. Shuffle picks a random index
     * just as next does.
     */
    public void prev() {

        switch (modePlay) {
            case MODE_PLAY_ONE:
                break;
            case MODE_PLAY_ALL:
                if (isShuffle) {
                    int nextIndex = ThreadLocalRandom.current().nextInt(0, playlistSongs.size());
                    currentId = playlistSongs.get(nextIndex);
                } else {
                    //if current is first item in list => get last
                    if(currentId == this.playlistSongs.get(0)) {
                        currentId = playlistSongs.get(playlistSongs.size() - 1);
                    }
                    else {

                        for (int i = 1; i < playlistSongs.size(); i++) {
                            if (currentId == playlistSongs.get(i)) {
                                currentId = playlistSongs.get(i - 1);
                                break;
                            }
                        }
                    }
                }
                break;
        }
        play();
    }

    /**
     * Runs a DAO lookup on the calling thread each time. buildNotification calls it on every
     * rebuild.
     */
    public Track getCurrentSong() {

        return SixEdmDB.getInstance(getApplicationContext()).trackDao().getTrack(currentId);
    }

    /**
     * The first play of an id inserts a row with count 1; later plays increment the count and
     * stamp the time. Exceptions are only printed, so a database failure never stops playback.
     */
    private void updateLocalDB() {
        try {
            LocalTrack localTrack = SixEdmLocalDB.getInstance(getApplicationContext()).localTrackDao().getLocalTrack(currentId);
            if (localTrack == null) {
                localTrack = new LocalTrack(currentId, System.currentTimeMillis(), 1);
                SixEdmLocalDB.getInstance(getApplicationContext()).localTrackDao().insertLocalTrack(localTrack);
            } else {
                localTrack.increaseNumPlay();
                localTrack.setLastPlayTime(System.currentTimeMillis());
                SixEdmLocalDB.getInstance(getApplicationContext()).localTrackDao().updateLocalTrack(localTrack);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Playing maps to foreground and anything else to background. When leaving foreground,
     * Lollipop and later keep the notification. Earlier versions remove it, and notify then posts
     * it again.
     */
    private void updateNotification() {
        int mode = isPlaying() ? NOTIFY_MODE_FOREGROUND : NOTIFY_MODE_BACKGROUND;

        if (mNotifyMode != mode) {
            if (mNotifyMode == NOTIFY_MODE_FOREGROUND) {
                if (TimberUtils.isLollipop()) {
                    stopForeground(false);
                } else {
                    stopForeground(mode == NOTIFY_MODE_BACKGROUND);
                }
            }
        }

        if (mode == NOTIFY_MODE_FOREGROUND) {
            startForeground(notificationId, buildNotification());
        } else {
            mNotificationManager.notify(notificationId, buildNotification());
        }

        mNotifyMode = mode;
    }

    /**
     * Clearing the post time and mode makes the next build take a new timestamp and lets
     * updateNotification re-enter foreground.
     */
    private void cancelNotification() {
        stopForeground(true);
        mNotificationManager.cancel(hashCode());
        mNotificationPostTime = 0;
        mNotifyMode = NOTIFY_MODE_NONE;
    }

    /**
     * Low importance posts the channel's notifications without sound.
     */
    private void createNotificationChannel() {
        if (TimberUtils.isOreo()) {
            // Create the NotificationChannel
            CharSequence name = "sixEDM";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Reads the current song from the database and looks up artwork synchronously. It is called
     * from the player callbacks, the receiver and the image-loader callback.
     */
    private Notification buildNotification() {
        final Track currentSong = getCurrentSong();
        final String albumName = currentSong.getCategory();
        final boolean isPlaying = isPlaying();

        final int playButtonResId = isPlaying ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_white_36dp;

        Intent nowPlayingIntent = NavigationUtils.getNowPlayingIntent(this);
        PendingIntent clickIntent = PendingIntent.getActivity(this, 0, nowPlayingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only artwork already in the memory cache is used here. Otherwise it is loaded in the
        // background and the notification is built again once it has arrived, so the calling
        // thread never waits for the network; the default artwork is shown meanwhile.
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(currentSong.getImage(),
                ImageLoader.getInstance().getMemoryCache());
        Bitmap bitmap = cached.isEmpty() ? null : cached.get(0);
        if (bitmap == null) {
            ImageLoader.getInstance().loadImage(currentSong.getImage(),
                    new DisplayImageOptions.Builder().cacheInMemory(true).build(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            updateNotification();
                        }
                    });
            bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.ic_empty_music2);
        }

        if (mNotificationPostTime == 0) {
            mNotificationPostTime = System.currentTimeMillis();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(bitmap)
                .setContentIntent(clickIntent)
                .setContentTitle(currentSong.getName())
                .setContentText(albumName)
                .setWhen(mNotificationPostTime)
                .addAction(R.drawable.ic_skip_previous_white_36dp,
                        "",
                        retrievePlaybackAction(PREVIOUS_ACTION, PREVIOUS_ACTION_FLAG))
                .addAction(playButtonResId, "",
                        retrievePlaybackAction(PLAY_PAUSE_ACTION, PLAY_PAUSE_ACTION_FLAG))
                .addAction(R.drawable.ic_skip_next_white_36dp,
                        "",
                        retrievePlaybackAction(NEXT_ACTION, NEXT_ACTION_FLAG));

        // The timestamp is hidden on these versions, so setWhen only affects sorting.
        if (TimberUtils.isJellyBeanMR1()) builder.setShowWhen(false);

        if (TimberUtils.isLollipop()) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            android.support.v4.media.app.NotificationCompat.MediaStyle style = new android.support.v4.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mSession.getSessionToken())
                    .setShowActionsInCompactView(0, 1, 2, 3);
            builder.setStyle(style);
        }
        // Tints with the artwork's vibrant swatch, falling back to black when none is found.
        if (bitmap != null && TimberUtils.isLollipop()) {
            builder.setColor(Palette.from(bitmap).generate().getVibrantColor(Color.parseColor("#000000")));
        }

        if (TimberUtils.isOreo())
            builder.setColorized(true);

        return builder.build();
    }

    /**
     * Uses an explicit intent to the receiver, with the command in the CMDNAME extra and
     * requestCode keeping each button's intent distinct.
     */
    private PendingIntent retrievePlaybackAction(final String action, int requestCode) {
        Intent intent = new Intent(this, MusicBroadcastReceiver.class);
        intent.setAction(SIXEDM_PACKAGE_NAME);
        intent.putExtra(CMDNAME, action);
        return PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Static, so it holds no service reference and finds the service through the MusicPlayer
     * singleton. If nothing is bound, mService is null; the resulting exception is caught and
     * logged. After a command, QuickControlsFragment.updateState refreshes the on-screen controls.
     */
    public static class MusicBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MusicPlayer.getInstance().mService.handleCommandIntent(intent);
                QuickControlsFragment.updateState();
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    /**
     * An unknown or missing command still refreshes the notification.
     */
    private void handleCommandIntent(Intent intent) {
        final String action = intent.getStringExtra(CMDNAME);

        if (PREVIOUS_ACTION.equals(action)) {
            prev();
        } else if (PLAY_PAUSE_ACTION.equals(action)) {
            playOrPause();
        } else if (NEXT_ACTION.equals(action)) {
            next();
        }

        updateNotification();
    }

    /**
     * Local broadcasts stay inside this app's process. PLAYSTATE_CHANGED also refreshes the
     * notification.
     */
    private void notifyChange(String what) {

        if (what.equals(POSITION_CHANGED)) {
            return;
        }

        Intent intent = new Intent(what);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (what.equals(PLAYSTATE_CHANGED))
            updateNotification();
    }

    /**
     * The start intent is ignored. START_NOT_STICKY stops the system from recreating the service
     * after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_NOT_STICKY;
    }

    /**
     * Hands out the service object itself, which only works for clients in the same process.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {

            return MusicService.this;
        }
    }
}
