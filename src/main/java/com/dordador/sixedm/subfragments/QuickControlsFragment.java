/*
 * Shows the current track's title and a play/pause icon from MusicService, reached through
 * MusicPlayer's mService field, which is null until the service is bound. The bar refreshes in
 * onStart, on each local broadcast of META_CHANGED or PLAYSTATE_CHANGED, after a tap, and whenever
 * any code calls the static updateState. The static current field points at the started fragment
 * only between onStart and onStop, so updateState does nothing while no bar is started.
 */
package com.dordador.sixedm.subfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordador.sixedm.data.db.model.remote.Track;
import com.dordador.sixedm.player.MusicPlayer;
import com.dordador.sixedm.player.MusicService;
import com.ncs.edm.music.R;

/**
 * The bar under the track list: the current track and a play/pause control. It stays hidden
 * until a track is chosen.
 */
public class QuickControlsFragment extends Fragment {

    // The fragment on screen, if any, for the static updateState().
    private static QuickControlsFragment current;

    private TextView title;
    private ImageView playPause;

    /**
     * Registered only while the fragment is started, so broadcasts never reach a stopped bar.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateState();
        }
    };

    /**
     * Static so that code with no reference to the fragment can request a refresh.
     */
    public static void updateState() {
        if (current != null) {
            current.showState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_controls, container, false);
        title = view.findViewById(R.id.title);
        playPause = view.findViewById(R.id.play_pause);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until the service is bound.
                MusicService service = MusicPlayer.getInstance().mService;
                if (service != null) {
                    service.playOrPause();
                    // Refreshes at once instead of waiting for the state broadcast.
                    updateState();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before registering, so a broadcast that arrives right away finds this fragment.
        current = this;
        IntentFilter filter = new IntentFilter(MusicService.META_CHANGED);
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stateReceiver, filter);
        // Catches up on changes missed while the fragment was stopped.
        showState();
    }

    @Override
    public void onStop() {
        // Unregisters before clearing current, so no callback runs against a stopped fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(stateReceiver);
        current = null;
        super.onStop();
    }

    private void showState() {
        MusicService service = MusicPlayer.getInstance().mService;
        Track track = service == null ? null : service.getCurrentSong();
        // The whole bar is hidden while there is no current track.
        getView().setVisibility(track == null ? View.GONE : View.VISIBLE);
        if (track != null) {
            title.setText(track.getName());
            // The pause icon is shown while the track plays and the play icon while it is paused.
            playPause.setImageResource(service.isPlaying() ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_white_36dp);
        }
    }
}
