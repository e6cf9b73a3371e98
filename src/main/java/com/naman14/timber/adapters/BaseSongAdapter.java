package com.naman14.timber.adapters;

import android.support.v7.widget.RecyclerView;

import com.dordador.sixedm.data.db.model.remote.Track;

import java.util.List;

/**
 * The base of the track list adapters: the list can be replaced or shortened in place.
 */
public abstract class BaseSongAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    public abstract void updateDataSet(List<Track> arraylist);

    public abstract void removeSongAt(int i);
}
