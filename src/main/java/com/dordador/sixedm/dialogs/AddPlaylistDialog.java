/*
 * Lets the user add one track to a playlist: the dialog lists "Create new playlist" followed by
 * the saved playlists. The track id travels in the fragment arguments, so it survives when the
 * fragment is re-created. Choosing a saved playlist stores the item at once. Choosing the first
 * entry opens a second dialog for a name, inserts the playlist and then the item. Both paths end
 * in addToPlaylist, which writes through SixEdmLocalDB and shows a toast.
 */
package com.dordador.sixedm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.Toast;

import com.dordador.sixedm.data.db.SixEdmLocalDB;
import com.dordador.sixedm.data.db.model.local.Playlist;
import com.dordador.sixedm.data.db.model.local.PlaylistItem;
import com.dordador.sixedm.data.db.model.remote.Track;

import java.util.List;

/**
 * Adds a track to one of the saved playlists, or to a new one that the user names.
 */
public class AddPlaylistDialog extends DialogFragment {
    /**
     * Argument key shared by newInstance and onCreateDialog.
     */
    private static final String TRACK_ID = "track_id";

    public static AddPlaylistDialog newInstance(Track track) {
        AddPlaylistDialog dialog = new AddPlaylistDialog();
        Bundle args = new Bundle();
        // Only the id is kept, since it fits in the arguments Bundle.
        args.putLong(TRACK_ID, track.getId());
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        // Assumes the fragment was built by newInstance; without that key, getLong returns 0.
        final long trackId = getArguments().getLong(TRACK_ID);
        // Read once per dialog; the click handler's which - 1 index relies on this same list.
        final List<Playlist> playlists = SixEdmLocalDB.getInstance(context).playlistDao().getPlaylists();
        // The first entry creates a playlist, the others are the saved ones.
        String[] names = new String[playlists.size() + 1];
        names[0] = "Create new playlist";
        for (int i = 0; i < playlists.size(); i++) {
            names[i + 1] = playlists.get(i).getName();
        }
        return new AlertDialog.Builder(context)
                .setTitle("Add to playlist")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: with two saved playlists, names has three entries, and a tap on
                        // entry 2 adds to playlists.get(1).
                        if (which == 0) {
                            createPlaylist(context, trackId);
                        } else {
                            addToPlaylist(context, playlists.get(which - 1), trackId);
                        }
                    }
                })
                .create();
    }

    private static void createPlaylist(final Context context, final long trackId) {
        final EditText input = new EditText(context);
        input.setHint("Playlist name");
        new AlertDialog.Builder(context)
                .setTitle("New playlist")
                .setView(input)
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a name of only spaces counts as empty: a toast is shown,
                        // nothing is inserted, and the button still closes the dialog.
                        String name = input.getText().toString().trim();
                        if (name.isEmpty()) {
                            Toast.makeText(context, "Playlist name is empty", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The new playlist's id from insert is used directly for the item, without
                        // reading the playlists again.
                        long playlistId = SixEdmLocalDB.getInstance(context).playlistDao().insertPlaylist(name);
                        addToPlaylist(context, new Playlist(playlistId, name), trackId);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private static void addToPlaylist(Context context, Playlist playlist, long trackId) {
        // Id 0 because SQLite assigns the real one; there is no check for a duplicate, so adding
        // the same track twice stores two items.
        SixEdmLocalDB.getInstance(context).playlistItemDao().insertPlaylistItem(new PlaylistItem(0, playlist.getId(), trackId));
        Toast.makeText(context, "Added to " + playlist.getName(), Toast.LENGTH_SHORT).show();
    }
}
