/*
 * Feeds a RecyclerView with tracks in one of two modes. In playlist mode each row is a track and
 * the adapter position equals the list index. Otherwise every position divisible by
 * NUM_ITEM_FOR_A_ADS is an ad row: getMapPosition turns the other positions into list indexes, and
 * getItemCount and playSong's row refresh work the other way round. Rows show the name, category
 * and a smaller image, and a tap or the row's popup menu plays, shares, adds to or removes from a
 * playlist. Playing calls Admob.showAds, then after a short delay passes the service every track
 * id and the chosen one.
 */
package com.dordador.sixedm.adapters;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.dordador.sixedm.data.db.SixEdmLocalDB;
import com.dordador.sixedm.data.db.model.local.PlaylistItem;
import com.dordador.sixedm.data.db.model.remote.Track;
import com.dordador.sixedm.dialogs.AddPlaylistDialog;
import com.dordador.sixedm.player.MusicPlayer;
import com.dordador.sixedm.player.MusicService;
import com.dordador.sixedm.utils.Admob;
import com.dordador.sixedm.utils.CommonUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.naman14.timber.adapters.BaseSongAdapter;
import com.naman14.timber.utils.Helpers;
import com.naman14.timber.utils.TimberUtils;
import com.naman14.timber.widgets.BubbleTextGetter;
import com.naman14.timber.widgets.MusicVisualizer;
import com.ncs.edm.music.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackListAdapter extends BaseSongAdapter<RecyclerView.ViewHolder> implements BubbleTextGetter {
    private static final String TAG = TrackListAdapter.class.getCanonicalName();

    /**
     * View types returned by getItemViewType; onCreateViewHolder reads them only outside playlist
     * mode.
     */
    private static final int TYPE_SONG = 1;
    private static final int TYPE_ADS = 2;
    /**
     * Adapter positions 0, 10, 20 and so on are ad rows, leaving nine tracks between each pair of
     * ads.
     */
    private static final int NUM_ITEM_FOR_A_ADS = 10;

    private List<Track> arraylist;
    private AppCompatActivity mContext;
    private long[] songIDs;
    private long playlistId;
    /**
     * Starts at -1 so that the row at index 0 animates on its first bind.
     */
    private int lastPosition = -1;

    private String ateKey;
    private boolean isPlaylist;
    private boolean animate;
    public int currentlyPlayingPosition;

    /**
     * Built once per adapter and reused by every ad row's loadAd call.
     */
    private final AdRequest adRequest = new AdRequest.Builder().build();

    /**
     * Keeps the caller's list object itself, so removeSongAt and addSongTo change that list too.
     */
    public TrackListAdapter(AppCompatActivity context, List<Track> tracks, boolean isPlaylist, boolean animate) {
        this.arraylist = tracks;
        this.mContext = context;
        this.isPlaylist = isPlaylist;
        // getSongIds reads arraylist, so it must run after the list is assigned.
        this.songIDs = getSongIds();
        ateKey = Helpers.getATEKey(context);
        this.animate = animate;
    }

    public TrackListAdapter(AppCompatActivity context,
                            Map<String, List<Track>> sectionedTracks,
                            boolean isPlaylist, boolean animate) {
        // The sections are shown one after another, in the map's order.
        this.arraylist = new ArrayList<>();
        for (List<Track> section : sectionedTracks.values()) {
            arraylist.addAll(section);
        }
        this.mContext = context;
        this.isPlaylist = isPlaylist;
        // Reads the merged list, so it must follow the loop above.
        this.songIDs = getSongIds();
        ateKey = Helpers.getATEKey(context);
        this.animate = animate;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Playlist mode ignores viewType, so no ad row is ever created there, although
        // getItemViewType still reports TYPE_ADS for positions 0, 10 and so on.
        if (isPlaylist) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_playlist, null);
            return new ItemHolder(view);
        } else {
            if (viewType == TYPE_SONG) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
                return new ItemHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads, parent, false);
                return new AdsItemHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // In playlist mode the adapter position is already a list index.
        if (isPlaylist) {
            Track track = arraylist.get(position);
            bindViewHolder((ItemHolder) holder, track, position);
        } else {
            // Ad rows bind nothing here; their ad is loaded when they attach to the window.
            if (position % NUM_ITEM_FOR_A_ADS != 0) {
                int mapPosition = getMapPosition(position);
                Track track = arraylist.get(mapPosition);

                // Passes the list index, so the popup menu and the animation work with list
                // indexes.
                bindViewHolder((ItemHolder) holder, track, mapPosition);
            }
        }
    }

    private void bindViewHolder(ItemHolder itemHolder, Track track, int position) {
        itemHolder.title.setText(track.getName());
        itemHolder.artist.setText(track.getCategory());
        // Asks for the 200x200 variant when the URL contains "500x500"; any other URL is used
        // unchanged.
        String imageUrl = track.getImage().replace("500x500", "200x200");

        // resetViewBeforeLoading clears a recycled row's old art, and the placeholder shows until
        // the new image arrives.
        ImageLoader.getInstance().displayImage(
                imageUrl,
                itemHolder.albumArt,
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .showImageOnLoading(R.drawable.ic_empty_music2)
                        .resetViewBeforeLoading(true)
                        .build()
        );

        // Only playlist rows animate; before Lollipop, only rows whose index is above 10 do.
        if (animate && isPlaylist) {
            if (TimberUtils.isLollipop()) {
                setAnimation(itemHolder.itemView, position);
            } else {
                if (position > NUM_ITEM_FOR_A_ADS) {
                    setAnimation(itemHolder.itemView, position);
                }
            }
        }

        // The listener is set again on each bind so that it captures this row's current list
        // index.
        setOnPopupMenuListener(itemHolder, position);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView artist;
        protected TextView title;
        private ImageView albumArt;
        private ImageView popupMenu;
        private MusicVisualizer visualizer;

        public ItemHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.song_title);
            this.artist = itemView.findViewById(R.id.song_artist);
            this.albumArt = itemView.findViewById(R.id.albumArt);
            popupMenu = itemView.findViewById(R.id.popup_menu);
            visualizer = itemView.findViewById(R.id.visualizer);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Turns the adapter position into a list index; outside playlist mode this skips the
            // ad rows before it.
            playSong(getMapPosition(getAdapterPosition()));
        }
    }

    public class AdsItemHolder extends RecyclerView.ViewHolder {
        FrameLayout adsLayout;
        AdView adView;

        AdsItemHolder(View v) {
            super(v);
            adsLayout = v.findViewById(R.id.ads_layout);
            adView = v.findViewById(R.id.adView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 10 is TYPE_ADS and position 11 is TYPE_SONG.
        return position % NUM_ITEM_FOR_A_ADS == 0 ? TYPE_ADS : TYPE_SONG;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof AdsItemHolder) {
            final AdsItemHolder adsHolder = (AdsItemHolder) holder;
            // INVISIBLE marks an ad view that hasn't loaded yet. Once it is VISIBLE, attaching the
            // view again does not load another ad.
            if (adsHolder.adView.getVisibility() == View.INVISIBLE) {
                adsHolder.adView.loadAd(adRequest);
                adsHolder.adView.setVisibility(View.VISIBLE);
            }
        }
    }

    private int getMapPosition(int position) {
        // For example, position 1 maps to index 0, 9 to 8, and 11 to 11 - 1 - 1 = 9.
        return isPlaylist ? position : (position - 1 - (position / NUM_ITEM_FOR_A_ADS));
    }

    /**
     * Must be set before a track is removed from a playlist, because that lookup uses this id
     * together with the track id.
     */
    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows. With 10 tracks, 10 + 18 / 9 = 12 rows: ads at 0 and 10,
        // tracks at 1 to 9 and at 11. With 0 tracks, 8 / 9 = 0 rows.
        if (arraylist == null) return 0;
        // Outside playlist mode each run of NUM_ITEM_FOR_A_ADS positions holds one ad row and
        // NUM_ITEM_FOR_A_ADS - 1 tracks, so the ad rows are counted too.
        return isPlaylist ? arraylist.size()
                : arraylist.size() + (arraylist.size() + NUM_ITEM_FOR_A_ADS - 2) / (NUM_ITEM_FOR_A_ADS - 1);
    }

    private void setOnPopupMenuListener(ItemHolder itemHolder, final int position) {
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new menu is built on each tap of the row's menu icon.
                final PopupMenu menu = new PopupMenu(mContext, view);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                // position is already an index into arraylist
                                playSong(position);
                                break;
                            case R.id.popup_song_addto_playlist:
                                AddPlaylistDialog.newInstance(arraylist.get(position)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                            case R.id.popup_song_share:
                                TimberUtils.shareTrack(mContext, arraylist.get(position).getId());
                                break;
                            case R.id.popup_song_remove_playlist:
                                try {
                                    // Looks up the database row linking this playlist to the
                                    // track. Any exception from the lookup, the delete or the list
                                    // removal is printed, and the row stays.
                                    PlaylistItem playlistItem = SixEdmLocalDB.getInstance(mContext)
                                            .playlistItemDao()
                                            .getPlaylistItemByTrackId(playlistId, arraylist.get(position).getId());

                                    SixEdmLocalDB.getInstance(mContext)
                                            .playlistItemDao()
                                            .deletePlaylistItems(playlistItem);

                                    removeSongAt(position);
                                    // Passes the list index as the adapter position, which holds
                                    // in playlist mode, the only mode where this entry is made
                                    // visible.
                                    notifyItemRemoved(position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        // Returning false reports the click as not consumed.
                        return false;
                    }
                });
                menu.inflate(R.menu.popup_song);
                menu.show();

                // The remove entry is made visible only in playlist mode, after the menu is shown.
                if (isPlaylist) menu.getMenu().findItem(R.id.popup_song_remove_playlist).setVisible(true);
            }
        });
    }

    public long[] getSongIds() {
        // Sized by the list, as getItemCount also counts ad rows; a null list yields an empty array.
        int size = arraylist != null ? arraylist.size() : 0;
        long ret[] = new long[size];
        for (int i = 0; i < size; i++) {
            ret[i] = arraylist.get(i).getId();
        }
        return ret;
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // A null or empty list gives an empty bubble.
        if (arraylist == null || arraylist.size() == 0)
            return "";

        // pos is used directly as a list index.
        Character ch = arraylist.get(pos).getName().charAt(0);

        // Names that start with a digit share the "#" bubble.
        if (Character.isDigit(ch))
            return "#";

        return Character.toString(ch);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.abc_slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            // Rows at or below the highest index already animated are not animated again, for
            // example when scrolling back up.
            lastPosition = position;
        }
    }

    @Override
    public void updateDataSet(List<Track> arraylist) {
        this.arraylist = arraylist;
        this.songIDs = getSongIds();
    }

    /**
     * pos is a list index, not an adapter position.
     */
    public Track getSongAt(int pos) {
        return arraylist.get(pos);
    }

    /**
     * Inserts into the list only; songIDs stays as it was until the next updateDataSet.
     */
    public void addSongTo(int pos, Track track) {
        arraylist.add(pos, track);
    }

    @Override
    public void removeSongAt(int pos) {
        arraylist.remove(pos);
        // Passes the same list back so that songIDs is rebuilt without the removed track.
        updateDataSet(arraylist);
    }

    private void playSong(final int position) {
        try {
            // The ad call comes first, and the track starts only after the 100 ms delay below.
            Admob.showAds();
            // A Handler created this way posts to the current thread's looper, so the runnable
            // runs on the thread that handled the click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The list is read when the runnable runs, so a change made during the
                        // delay changes which track is picked.
                        Track track = arraylist.get(position);
                        MusicService mService = MusicPlayer.getInstance().mService;
                        if (mService != null) {
                            // Passes the ids of every track in the list together with the chosen
                            // track's id.
                            mService.setPlaylist(CommonUtils.toIds(arraylist), track.getId());
                            mService.play();
                        }
                        // The row is refreshed even when the service is not yet bound and nothing
                        // was played. Outside playlist mode the list index is turned back into the
                        // adapter position, past the ad rows before it.
                        notifyItemChanged(isPlaylist ? position : position + 1 + position / (NUM_ITEM_FOR_A_ADS - 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while starting playback is printed and shown to the user as
                        // a short toast.
                        Toast.makeText(mContext, "An error has been occurred", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 100);
        } catch (Exception e) {
            // Only failures before the runnable is posted, such as one from showAds, reach this
            // log.
            Log.e(TAG, e.getMessage());
        }
    }
}
