/*
 * Shows the whole catalogue in one RecyclerView at launch and, from the options menu, swaps in the
 * tracks of a playlist: the top or recent one built from play records, or one the user saved.
 * Catalogue tracks come from SixEdmDB, while playlist contents and play records come from
 * SixEdmLocalDB; showPlaylist joins the two by track id. The playlistShown flag records which list
 * is up, so Back first returns from a playlist to the catalogue and only then leaves the activity.
 */
package com.dordador.sixedm.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.dordador.sixedm.adapters.TrackListAdapter;
import com.dordador.sixedm.data.db.SixEdmDB;
import com.dordador.sixedm.data.db.SixEdmLocalDB;
import com.dordador.sixedm.data.db.model.local.Playlist;
import com.dordador.sixedm.data.db.model.remote.Track;
import com.dordador.sixedm.player.MusicPlayer;
import com.dordador.sixedm.utils.Admob;
import com.dordador.sixedm.utils.SixEDMConstants;
import com.ncs.edm.music.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: the catalogue, or one playlist, above the quick controls.
 */
public class MainActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * True while a playlist replaces the catalogue; showCatalogue and showPlaylist set it and
     * onBackPressed reads it.
     */
    private boolean playlistShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader's global instance is set up before setContentView and showCatalogue
        // build the list.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        Admob.initAdmob(this);
        // Bound here and unbound in onDestroy, so the binding spans the activity's whole lifetime.
        MusicPlayer.getInstance().bindToService(this);

        setContentView(R.layout.activity_main);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Runs after recyclerView has its layout manager, so the catalogue is the first list
        // shown.
        showCatalogue();
    }

    @Override
    protected void onDestroy() {
        MusicPlayer.getInstance().unBindFromService(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only item; onOptionsItemSelected does not check which item was chosen, so any
        // selection opens the playlist chooser.
        menu.add("Playlists").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        choosePlaylist();
        return true;
    }

    @Override
    public void onBackPressed() {
        // In a playlist, Back shows the catalogue and keeps the activity; from the catalogue it
        // falls through to the default, which finishes it.
        if (playlistShown) {
            showCatalogue();
        } else {
            super.onBackPressed();
        }
    }

    private void showCatalogue() {
        // Both flags are false here and true in showPlaylist; each call builds a new adapter over
        // a fresh list.
        recyclerView.setAdapter(new TrackListAdapter(this, SixEdmDB.getInstance(this).trackDao().getAllTracks(), false, false));
        setTitle(R.string.app_name);
        playlistShown = false;
    }

    /**
     * The built-in top and recent playlists come first, then the user's own.
     */
    private void choosePlaylist() {
        final List<Playlist> playlists = SixEdmLocalDB.getInstance(this).playlistDao().getPlaylists();
        // Two extra slots for the built-in playlists, so a saved playlist at index i sits at
        // names[i + 2].
        final String[] names = new String[playlists.size() + 2];
        names[0] = "Top tracks";
        names[1] = "Recent tracks";
        for (int i = 0; i < playlists.size(); i++) {
            names[i + 2] = playlists.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle("Playlists")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: with three saved playlists, names has five entries, and a tap
                        // on entry 4 gives playlists.get(2).getId().
                        long playlistId = which == 0 ? SixEDMConstants.TOP_TRACK_PLAYLIST_ID
                                : which == 1 ? SixEDMConstants.RECENT_TRACK_PLAYLIST_ID
                                : playlists.get(which - 2).getId();
                        // The chosen entry's label becomes the screen title.
                        showPlaylist(playlistId, names[which]);
                    }
                })
                .show();
    }

    private void showPlaylist(long playlistId, String name) {
        SixEdmLocalDB localDB = SixEdmLocalDB.getInstance(this);
        List<Long> trackIds;
        if (playlistId == SixEDMConstants.TOP_TRACK_PLAYLIST_ID) {
            // Both automatic playlists are capped at MAX_ITEM_AUTO_PLAYLIST ids; a saved playlist
            // returns all of its ids.
            trackIds = localDB.localTrackDao().getTopTrackIds(SixEDMConstants.MAX_ITEM_AUTO_PLAYLIST);
        } else if (playlistId == SixEDMConstants.RECENT_TRACK_PLAYLIST_ID) {
            trackIds = localDB.localTrackDao().getRecentTrackIds(SixEDMConstants.MAX_ITEM_AUTO_PLAYLIST);
        } else {
            trackIds = localDB.playlistItemDao().getTrackIds(playlistId);
        }
        List<Track> tracks = new ArrayList<>();
        // Ids that the catalogue does not hold give null and are dropped, so the list can be
        // shorter than trackIds, though their order is kept.
        for (long trackId : trackIds) {
            Track track = SixEdmDB.getInstance(this).trackDao().getTrack(trackId);
            if (track != null) {
                tracks.add(track);
            }
        }
        TrackListAdapter adapter = new TrackListAdapter(this, tracks, true, true);
        // The adapter is told which playlist it shows, built-in or saved.
        adapter.setPlaylistId(playlistId);
        recyclerView.setAdapter(adapter);
        setTitle(name);
        playlistShown = true;
    }
}
