/*
 * Renders the launcher screen at a 360x640 dp xhdpi size, prints a label for each laid-out row of
 * the track list, draws the window into a PNG, and then checks the rows. The row helper reduces
 * each row to "[ad] shown", "[ad] not loaded" or "title - artist", so the printed output and the
 * assertions compare plain strings. The item count is checked twice: once on the list's own
 * adapter, and once on a new adapter built from a one-section map of all tracks.
 */
package com.dordador.sixedm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordador.sixedm.adapters.TrackListAdapter;
import com.dordador.sixedm.data.db.SixEdmDB;
import com.ncs.edm.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Collections;

/**
 * The start: the launcher screen as the app shows it, its rows printed and a screenshot written
 * to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {

    @Test
    public void showsCatalogueWithAdRows() throws Exception {
        Host.start();
        RecyclerView list = Host.list();
        // Only rows that are laid out are children of the RecyclerView, so this loop prints the
        // visible rows, not all 14 adapter items.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row " + i + ": " + row(list.getChildAt(i)));
        }
        View decor = Host.activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on the decor view already
        // being laid out by Host.start.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // 12 tracks and 2 ad rows: every track can be reached.
        assertEquals(14, list.getAdapter().getItemCount());
        // Position 0 is an ad row, so each track sits one position after its index in the
        // catalogue.
        assertEquals("[ad] shown", row(list.getChildAt(0)));
        assertEquals("Neon Skyline - House", row(list.getChildAt(1)));
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.albumArt)).getDrawable());
        list.scrollToPosition(13);
        Host.idle(0);
        // 12 tracks plus 2 ads give 14 positions: an ad at 0, tracks at 1 to 9, an ad at 10 and
        // tracks at 11 to 13.
        assertEquals("[ad] shown", row(list.findViewHolderForAdapterPosition(10).itemView));
        assertEquals("Gravity Well - Dubstep", row(list.findViewHolderForAdapterPosition(11).itemView));
        assertEquals("Low Orbit - Trance", row(list.findViewHolderForAdapterPosition(13).itemView));

        // The catalogue handed over as sections gives the same rows.
        assertEquals(14, new TrackListAdapter((AppCompatActivity) Host.activity,
                Collections.singletonMap("All", SixEdmDB.getInstance().trackDao().getAllTracks()), false, false).getItemCount());
    }

    /**
     * An ad row is recognised by having an adView child; any visibility other than VISIBLE reads
     * as "not loaded". Any other row must contain song_title and song_artist, or the cast and
     * getText fail.
     */
    private static String row(View row) {
        View adView = row.findViewById(R.id.adView);
        if (adView != null) {
            return "[ad] " + (adView.getVisibility() == View.VISIBLE ? "shown" : "not loaded");
        }
        return ((TextView) row.findViewById(R.id.song_title)).getText() + " - "
                + ((TextView) row.findViewById(R.id.song_artist)).getText();
    }
}
