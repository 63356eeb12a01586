/*
 * Robolectric tests for the track list screen with native graphics. count draws a view into a
 * bitmap and counts exact-colour pixels, and find walks the view tree to collect widgets of a
 * type. Together they check track names, style samples and checkboxes in the list rows. They also
 * drive the style editor and its colour pickers, then reload the saved track to check what was
 * persisted and what the row now draws.
 */
package com.map.mylib.kml;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import com.map.mylib.kml.picker.CheckMarkDrawable;

import ir.at.smap.Host;
import ir.at.smap.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes View.draw produce real pixels for count to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackListActivityTest {

    /** Pixels of exactly this colour in the view as drawn. */
    static int count(View v, int color) {
        // Only exact ARGB matches are counted, so blended edge pixels are left out. This is why
        // the tests ask for a count above zero rather than an exact number.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        int n = 0;
        for (int x = 0; x < bmp.getWidth(); x++)
            for (int y = 0; y < bmp.getHeight(); y++)
                if (bmp.getPixel(x, y) == color)
                    n++;
        return n;
    }

    /**
     * The walk is depth-first and adds the parent before its children, so the list follows the
     * tree order. The tests rely on this: the four seek bars come in order, and the first button
     * is OK.
     */
    static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v))
            out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    private ListView list;

    private View row(int i) {
        // The looper is idled first so the list has laid out its rows, and redrawn after edits,
        // before getChildAt reads a visible child.
        ShadowLooper.idleMainLooper();
        return list.getChildAt(i);
    }

    private ListView openList() {
        Activity a = new Host().launch(TrackListActivity.class, new Intent());
        // The list is kept in a field so that row() and the later reload can use it.
        return list = (ListView) a.findViewById(R.id.track_list);
    }

    @Test
    public void listShowsTheTracksInTheirStyles() {
        openList();
        // Row 0 is drawn in 0xFFE00000, row 1 in 0xFF0000E0, and row 2 (Jenah) starts unticked.
        assertEquals(3, list.getCount());
        assertTrue(Host.texts(row(0)).contains("Azadi - Enghelab"));
        assertTrue(count(row(0).findViewById(R.id.track_style), 0xFFE00000) > 0);
        assertTrue(count(row(1).findViewById(R.id.track_style), 0xFF0000E0) > 0);
        assertTrue(Host.texts(row(2)).contains("Jenah"));
        assertFalse(((CheckBox) row(2).findViewById(R.id.track_show)).isChecked());
    }

    @Test
    public void styleEditedInTheEditorIsSavedAndShown() {
        openList();
        row(0).findViewById(R.id.track_style).performClick();
        Dialog editor = Host.dialog();
        editor.findViewById(R.id.track_color).performClick();
        // the colour picker: alpha, red, green, blue bars and OK
        View picker = Host.dialog().getWindow().getDecorView();
        List<SeekBar> bars = find(picker, SeekBar.class, new ArrayList<SeekBar>());
        // Red is set to 0, green and blue to 0x80, and the alpha bar is left alone. The saved
        // 0xFF008080 shows that alpha stays at FF.
        bars.get(1).setProgress(0);
        bars.get(2).setProgress(0x80);
        bars.get(3).setProgress(0x80);
        find(picker, Button.class, new ArrayList<Button>()).get(0).performClick();
        editor.findViewById(R.id.track_shadow_color).performClick();
        picker = Host.dialog().getWindow().getDecorView();
        bars = find(picker, SeekBar.class, new ArrayList<SeekBar>());
        // Setting all three colour bars to 0x40 gives a shadow colour of 0xFF404040.
        for (int i = 1; i < 4; i++)
            bars.get(i).setProgress(0x40);
        find(picker, Button.class, new ArrayList<Button>()).get(0).performClick();
        ((SeekBar) editor.findViewById(R.id.track_width)).setProgress(10);
        ((SeekBar) editor.findViewById(R.id.track_shadow_radius)).setProgress(35);
        editor.findViewById(R.id.track_save).performClick();

        // The tracks are reloaded through a new TrackManager, so the checks read the stored values
        // and not the editor's state. A radius progress of 35 comes back as 3.0.
        Track saved = new TrackManager(list.getContext()).loadTracks()[0];
        assertEquals(0xFF008080, saved.color);
        assertEquals(10, saved.width);
        assertEquals(0xFF404040, saved.shadowColor);
        assertEquals(3.0, saved.shadowRadius, 0);
        // The row's sample is redrawn in the new colour, and the old colour is gone.
        assertTrue(count(row(0).findViewById(R.id.track_style), 0xFF008080) > 0);
        assertEquals(0, count(row(0).findViewById(R.id.track_style), 0xFFE00000));
    }

    @Test
    public void styleSampleDrawnBeforeItHasASizeDrawsNothing() {
        Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The drawable is drawn without bounds ever being set, so the middle pixel stays
        // transparent (0).
        new CheckMarkDrawable(0xFFE00000, 4, 0, 0).draw(new Canvas(bmp));
        assertEquals(0, bmp.getPixel(5, 5));
    }
}
