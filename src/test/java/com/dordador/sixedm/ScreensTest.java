/*
 * Works the track list's row popup menu, the playlist dialogs, sharing, the quick controls and the
 * fast-scroll bubble. Every test begins with Host.start(). The menu helper scrolls to a row, opens
 * its popup, calls the chosen item's listener directly and returns the popup so that tests can
 * check which items were visible. The playlist helpers work the latest AlertDialog, and
 * openPlaylist finds the "Playlists" control by its text.
 */
package com.dordador.sixedm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dordador.sixedm.adapters.TrackListAdapter;
import com.dordador.sixedm.data.db.SixEdmLocalDB;
import com.dordador.sixedm.player.MusicPlayer;
import com.ncs.edm.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void startApp() throws Exception {
        Host.start();
    }

    @Test
    public void rowMenuPlaysAndHidesRemoveOutsidePlaylists() {
        // From the main list, share is visible and remove-from-playlist is hidden; choosing play
        // makes this row's track current.
        PopupMenu popup = menu(1, R.id.popup_song_play);
        assertTrue(popup.getMenu().findItem(R.id.popup_song_share).isVisible());
        assertFalse(popup.getMenu().findItem(R.id.popup_song_remove_playlist).isVisible());
        assertEquals("Neon Skyline", MusicPlayer.getInstance().mService.getCurrentSong().getName());
    }

    @Test
    public void addToNamedPlaylistOpenItAndRemove() {
        menu(2, R.id.popup_song_addto_playlist);
        // A name of only spaces counts as empty, so no playlist is saved.
        createPlaylist("  ");
        assertEquals("Playlist name is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(SixEdmLocalDB.getInstance(Host.activity).playlistDao().getPlaylists().isEmpty());
        menu(2, R.id.popup_song_addto_playlist);
        // Both "Gym" and "Run" receive the track at position 2. The later getTrackIds checks show
        // they are stored as playlists 1 and 2.
        createPlaylist("Gym");
        menu(2, R.id.popup_song_addto_playlist);
        createPlaylist("Run");

        // Removing the track from the second playlist leaves the first one as it was.
        openPlaylist(3);
        // In the chooser, indexes 0 and 1 are the built-in lists opened in
        // builtInPlaylistsComeFromPlayRecord, so "Gym" is at 2 and "Run" at 3.
        assertEquals("Run", Host.activity.getTitle());
        // A playlist view has no ad row, so its only track sits at position 0.
        assertEquals("Bassline Drift", title(0));
        assertTrue(menu(0, R.id.popup_song_remove_playlist).getMenu().findItem(R.id.popup_song_remove_playlist).isVisible());
        // After removal the adapter is empty at once, playlist 2 has no rows, and playlist 1 still
        // holds track 2.
        assertEquals(0, Host.list().getAdapter().getItemCount());
        assertTrue(SixEdmLocalDB.getInstance(Host.activity).playlistItemDao().getTrackIds(2).isEmpty());
        assertEquals(Arrays.asList(2L), SixEdmLocalDB.getInstance(Host.activity).playlistItemDao().getTrackIds(1));
    }

    @Test
    public void builtInPlaylistsComeFromPlayRecord() {
        // "Midnight Pulse" is played twice and "Neon Skyline" once. The first built-in list orders
        // them by count, 2 before 1, and the second list puts "Neon Skyline", the one played last,
        // first.
        menu(3, R.id.popup_song_play);
        menu(3, R.id.popup_song_play);
        menu(1, R.id.popup_song_play);
        openPlaylist(0);
        assertEquals("Midnight Pulse", title(0));
        assertEquals("Neon Skyline", title(1));
        // Going back returns to the main list, where the Playlists control can be found again.
        Host.activity.onBackPressed();
        openPlaylist(1);
        assertEquals("Neon Skyline", title(0));
        assertEquals("Midnight Pulse", title(1));
    }

    @Test
    public void shareSendsNameAndStreamLink() {
        menu(1, R.id.popup_song_share);
        // Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent; its text is the
        // name, " - " and the stream link.
        Intent chooser = shadowOf(Host.activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Neon Skyline - https://stream.example.invalid/tracks/1.mp3", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void quickControlsFollowAndPauseTrack() {
        View controls = Host.activity.findViewById(R.id.play_pause);
        // The quick controls stay hidden until something plays.
        assertFalse(controls.isShown());
        menu(4, R.id.popup_song_play);
        assertEquals("Solar Flare", ((TextView) Host.activity.findViewById(R.id.title)).getText());
        // The icon is identified by the drawable resource it was created from: pause while
        // playing, play once the click has paused the track.
        assertEquals(R.drawable.ic_pause_white_36dp, shadowOf(((android.widget.ImageView) controls).getDrawable()).getCreatedFromResId());
        controls.performClick();
        assertFalse(MusicPlayer.getInstance().mService.isPlaying());
        assertEquals(R.drawable.ic_play_white_36dp, shadowOf(((android.widget.ImageView) controls).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bubbleShowsFirstLetter() {
        TrackListAdapter adapter = (TrackListAdapter) Host.list().getAdapter();
        assertEquals("N", adapter.getTextToShowInBubble(0));
        assertEquals("#", adapter.getTextToShowInBubble(4));
        // A new adapter with no tracks still answers index 0 with an empty string instead of
        // throwing.
        assertEquals("", new TrackListAdapter((AppCompatActivity) Host.activity, new ArrayList<>(), false, false).getTextToShowInBubble(0));
    }

    /** Opens the row's menu and picks an entry. */
    private static PopupMenu menu(int position, int itemId) {
        Host.list().scrollToPosition(position);
        Host.idle(0);
        Host.list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.popup_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calling the listener directly means the popup never has to be shown on screen.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        Host.idle(100);
        return popup;
    }

    private static void createPlaylist(String name) {
        // Item 0 of the chooser opens the new-name dialog, which then becomes the latest dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
    }

    private static void openPlaylist(int index) {
        ArrayList<View> button = new ArrayList<>();
        // The control is found by its visible text and the first match is clicked, so a change to
        // the "Playlists" label breaks this helper.
        Host.activity.getWindow().getDecorView().findViewsWithText(button, "Playlists", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        Host.idle(0);
    }

    private static String title(int position) {
        // Only laid-out rows have a view holder, so callers must ask for positions that are on
        // screen.
        return ((TextView) Host.list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.song_title)).getText().toString();
    }
}
