/*
 * Tests MoveView inside ImageActivity. Before the puzzle, one-finger drags move the picture and
 * two-finger pinches scale it; tapping like reports, shuffles the picture into nine tiles and lets
 * tiles be swapped by dragging until all sit in place. touch builds multi-pointer events from
 * coordinate pairs, and drag makes a down-move-up gesture between the centres of two tile slots.
 * The state is read from MoveView's matrix and moveImages directly.
 */
package com.jaltetix.finwod.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jaltetix.finwod.R;
import com.jaltetix.finwod.SiteTestBase;
import com.jaltetix.finwod.activity.ImageActivity;
import com.jaltetix.finwod.activity.ImageActivityTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

public class MoveViewTest extends SiteTestBase {

    private static void touch(MoveView view, int action, float... xy) {
        // Coordinates come in x,y pairs, so four floats make two pointers with ids 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Sends one event carrying every pointer, with zero meta, button, device, edge, source and
        // flag values and precision 1.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Drags the tile at k's slot onto the slot at the given rect. */
    private static void drag(MoveView view, Rect from, Rect to) {
        touch(view, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
        touch(view, MotionEvent.ACTION_MOVE, to.centerX(), to.centerY());
        touch(view, MotionEvent.ACTION_UP, to.centerX(), to.centerY());
    }

    @Test
    public void dragAndPinchMoveAndZoomBeforeThePuzzle() throws Exception {
        ImageActivity activity = ImageActivityTest.open();
        MoveView view = activity.findViewById(R.id.moveView);
        float[] before = new float[9];
        // In the Matrix values, index 0 is x scale and indices 2 and 5 are x and y translation.
        view.matrix.getValues(before);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130, 140);
        float[] moved = new float[9];
        view.matrix.getValues(moved);
        // A one-finger move of (30, 40) shifts the picture by exactly that much.
        assertEquals(before[2] + 30, moved[2], 0.01);
        assertEquals(before[5] + 40, moved[5], 0.01);
        // The second finger lands at index 1, 100 px from the first; the move then spreads the
        // fingers to 200 px. The scale doubles, so 100 to 200 gives a factor of 2.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch(view, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        float[] zoomed = new float[9];
        view.matrix.getValues(zoomed);
        assertEquals(moved[0] * 2, zoomed[0], 0.01);
    }

    @Test
    public void likeReportsShufflesAndSwapsTilesUntilSolved() throws Exception {
        ImageActivity activity = ImageActivityTest.open();
        MoveView view = activity.findViewById(R.id.moveView);
        click(activity.findViewById(R.id.radio_like));
        // Like toasts that the puzzle must be solved first, yet still sends its report and
        // shuffles the picture into tiles.
        assertEquals(activity.getString(R.string.toast_comment_must_puzzle), ShadowToast.getTextOfLatestToast());
        waitFor("like report", () -> site.comments().size() == 2);
        assertTrue(reports().contains("image 1 喜欢"));
        Set<Rect> slots = new HashSet<>();
        for (int k = 0; k < 9; k++) {
            slots.add(view.moveImages[k].getSrc());
        }
        // A HashSet of the nine src rects holds nine entries only when no two tiles share a slot.
        assertEquals("each slot holds one tile", 9, slots.size());

        int a = 0;
        int b = 1;
        Rect slotA = view.moveImages[a].getSrc();
        Rect slotB = view.moveImages[b].getSrc();
        // Dropping tile a on tile b's slot swaps the two slots.
        drag(view, slotA, slotB);
        assertEquals(slotB, view.moveImages[a].getSrc());
        assertEquals(slotA, view.moveImages[b].getSrc());

        // Cleared so that the last toast check can only see the one shown on solving.
        ShadowToast.reset();
        // Each drag moves tile k onto its own dest, swapping with a tile that is out of place.
        // Tiles fixed earlier never move, so one pass solves the puzzle.
        for (int k = 0; k < 9; k++) {
            if (!view.moveImages[k].isOk()) {
                assertFalse(view.isOK());
                drag(view, view.moveImages[k].getSrc(), view.moveImages[k].getDest());
            }
        }
        assertTrue(view.isOK());
        assertEquals(activity.getString(R.string.toast_ok), ShadowToast.getTextOfLatestToast());
    }
}
