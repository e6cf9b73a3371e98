/*
 * Drives the music service through the list taps and notification buttons a user would use, then
 * checks player state, toasts, notifications and the local play-count table. Each test calls
 * Host.start() and keeps the MusicService that MusicPlayer then holds. Helpers tap a list row,
 * press a notification action by its CMDNAME extra, read the private mediaPlayer field, and
 * compare the player's data source with the cache proxy's URL for a stream link. One test runs a
 * loopback HTTP server on a background thread, so that artwork arrives only after the tap has been
 * timed.
 */
package com.dordador.sixedm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.TextView;

import com.dordador.sixedm.data.db.SixEdmDB;
import com.dordador.sixedm.data.db.SixEdmLocalDB;
import com.dordador.sixedm.player.MusicPlayer;
import com.dordador.sixedm.player.MusicService;
import com.dordador.sixedm.utils.Mp3Cache;
import com.ncs.edm.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MusicService service;

    @Before
    public void startApp() throws Exception {
        Host.start();
        // The field is read once, so in serviceCalls it still points at the first service after
        // Host.start is called again; that test reads MusicPlayer afresh to reach the new one.
        service = MusicPlayer.getInstance().mService;
    }

    @Test
    public void tappedTrackStreamsThroughProxyWithNotificationAndPlayRecord() {
        // Position 2 is the second track, "Bassline Drift", whose local record has id 2, because
        // position 0 is an ad row.
        tapRow(2);
        assertTrue(service.isPlaying());
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        assertSource("https://stream.example.invalid/tracks/2.mp3");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Bassline Drift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, SixEdmLocalDB.getInstance(app).localTrackDao().getLocalTrack(2).getNumPlay());
        // A second tap on the same row takes the count from 1 to 2, so each play adds one to the
        // record instead of just marking it as played.
        tapRow(2);
        assertEquals(2, SixEdmLocalDB.getInstance(app).localTrackDao().getLocalTrack(2).getNumPlay());
    }

    @Test
    public void playErrorPaths() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network info, the tap stops at the connection check. The saved info is
        // put back afterwards so that the later taps in this test reach the player.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapRow(1);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(service.isPlaying());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Id 99 is not in the catalogue, so play() finds no link for it and reports "mp3 not
        // found".
        service.setPlaylist(new ArrayList<>(Arrays.asList(99L)), 99);
        service.play();
        assertEquals("mp3 not found", ShadowToast.getTextOfLatestToast());

        // A stream error -1005 retries with the next link; other errors don't; no link left ends it.
        tapRow(1);
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1005);
        Host.idle(0);
        assertSource("https://mirror.example.invalid/tracks/1.mp3");
        assertTrue(service.isPlaying());
        // -1004 is not the retrying code, so the source stays on the mirror link.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        assertSource("https://mirror.example.invalid/tracks/1.mp3");
        // The mirror was the last link for track 1, so this -1005 finds no further link and ends
        // in the not-found toast.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1005);
        assertEquals("mp3 not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationButtonsFollowModesAndWrap() throws Exception {
        // One call switches to play-all, as serviceCalls confirms after a restart. Starting from
        // the last row, 13, NEXT then wraps to the first track, and PREVIOUS wraps back.
        service.changeModePlay();
        tapRow(13);
        assertEquals("Low Orbit", service.getCurrentSong().getName());
        press(MusicService.NEXT_ACTION);
        assertEquals("Neon Skyline", service.getCurrentSong().getName());
        assertEquals("Neon Skyline", ((TextView) Host.activity.findViewById(R.id.title)).getText());
        press(MusicService.PREVIOUS_ACTION);
        assertEquals("Low Orbit", service.getCurrentSong().getName());
        // A notification stays posted after the pause, and its content intent must open the
        // activity's own component.
        press(MusicService.PLAY_PAUSE_ACTION);
        assertFalse(service.isPlaying());
        Notification notification = shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals(Host.activity.getComponentName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());

        // With shuffle on, the track NEXT picks is not fixed, so only isPlaying is checked.
        service.changeShuffle();
        press(MusicService.NEXT_ACTION);
        assertTrue(service.isPlaying());
        service.changeShuffle();
        // Whatever mode this second call selects, NEXT followed by PREVIOUS must return to the
        // starting id.
        service.changeModePlay();
        long current = service.getCurrentSong().getId();
        press(MusicService.NEXT_ACTION);
        press(MusicService.PREVIOUS_ACTION);
        assertEquals(current, service.getCurrentSong().getId());
    }

    @Test
    public void serviceCalls() throws Exception {
        tapRow(1);
        service.playOrPause();
        assertFalse(service.isPlaying());
        // 250000 is past the 180000 duration and the position ends at 180000; likewise -5 ends at
        // 0, so seeks are held within 0 to the duration.
        service.seekTo(250000);
        Host.idle(0);
        assertEquals(180000, service.getCurrentProgress());
        service.seekTo(-5);
        Host.idle(0);
        assertEquals(0, service.getCurrentProgress());
        assertEquals(180000, service.getDuration());

        MediaSessionCompat session = ReflectionHelpers.getField(service, "mSession");
        // The host has no session service, so the system's call is made on the session's callback.
        Object handler = ReflectionHelpers.getField(session.getMediaSession(), "mCallback");
        ((MediaSession.Callback) ReflectionHelpers.getField(handler, "mCallback")).onPlay();
        Host.idle(0);
        assertTrue(service.isPlaying());
        // In play-all mode a finished track goes on with the next one.
        service.changeModePlay();
        // Idling 180000, the whole duration, lets track 1 finish, and play-all then moves on to
        // "Bassline Drift", the next track.
        Host.idle(180000);
        assertEquals("Bassline Drift", service.getCurrentSong().getName());

        service.changeShuffle();
        // The mode and shuffle set on the old service must also hold on the service MusicPlayer
        // holds after the restart.
        Host.start();
        assertEquals(MusicService.MODE_PLAY_ALL, MusicPlayer.getInstance().mService.modePlay);
        assertTrue(MusicPlayer.getInstance().mService.isShuffle);

        // The host destroys the first service: its player is released.
        MediaPlayer player = player();
        // onDestroy is called directly on the old service. The player read just before must end in
        // the END state, which the shadow reaches on release().
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void remoteArtworkComesLaterWithoutHoldingUpTheTap() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; binding to the loopback address keeps the
        // server local to the test.
        ServerSocket origin = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = origin.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        while (!request.readLine().isEmpty()) ;
                        answer.await();
                        socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: image/png\r\n\r\n".getBytes());
                        // A 3x2 PNG lets the test recognise the downloaded artwork by its width,
                        // 3.
                        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", socket.getOutputStream());
                    }
                }
            } catch (Exception closed) {
            }
        }).start();
        // The image field is set on the object that getTrack(2) returns, so the artwork for track
        // 2 is fetched from this server.
        ReflectionHelpers.setField(SixEdmDB.getInstance().trackDao().getTrack(2), "image",
                "http://127.0.0.1:" + origin.getLocalPort() + "/art.png");

        long start = System.nanoTime();
        tapRow(2);
        // The tap must finish within 5 seconds while the server is still holding back its answer,
        // so the artwork fetch cannot block the tap.
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
        assertTrue(service.isPlaying());
        answer.countDown();
        // Polls up to 100 times, 50 ms apart (about 5 seconds), idling each time so that an
        // updated notification can be posted.
        for (int i = 0; i < 100 && largeIconWidth() != 3; i++) {
            Thread.sleep(50);
            Host.idle(0);
        }
        origin.close();
        assertEquals(3, largeIconWidth());
    }

    private int largeIconWidth() {
        return shadowOf(service).getLastForegroundNotification().getLargeIcon().getBitmap().getWidth();
    }

    private void tapRow(int position) {
        Host.list().scrollToPosition(position);
        Host.idle(0);
        // The scroll and idle come first because findViewHolderForAdapterPosition gives null for a
        // row that is not laid out.
        Host.list().findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle(100);
    }

    /** Presses a notification button: its PendingIntent reaches MusicBroadcastReceiver. */
    private void press(String action) throws Exception {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        for (Notification.Action button : notification.actions) {
            // Each button is matched by the CMDNAME extra in its PendingIntent's saved intent, and
            // every button that matches is sent.
            if (action.equals(shadowOf(button.actionIntent).getSavedIntent().getStringExtra(MusicService.CMDNAME))) {
                button.actionIntent.send();
            }
        }
        Host.idle(0);
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    private void assertSource(String link) {
        // The expected URL comes from the same proxy the app uses, so it matches the player's
        // source only if the app passed the stream link through that proxy.
        String proxyUrl = Mp3Cache.INSTANCE.getProxy(app).getProxyUrl(link);
        assertTrue(proxyUrl.startsWith("http://127.0.0.1:"));
        assertEquals(DataSource.toDataSource(proxyUrl), shadowOf(player()).getDataSource());
    }
}
