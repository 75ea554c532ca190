/*
 * Drives FloatingLogcatService and LogcatActivity under Robolectric. startOverlay calls
 * FloatingLogcatService.start, takes the Intent that call started, runs it through a
 * ServiceController and expects exactly one view in the shadow WindowManager. The tap test checks
 * four things: a second start keeps that one overlay; a down and up at the same point removes the
 * overlay; it starts LogcatActivity exactly once; and that screen lists a line logged beforehand,
 * with the item divider on the first row and not on the last. The drag test checks that moves
 * shift the window's layout params and open nothing.
 */
package com.hjq.logcat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J15: FloatingLogcatService.start shows a draggable overlay; a tap opens LogcatActivity. */
@RunWith(RobolectricTestRunner.class)
public class FloatingLogcatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    /**
     * Set by startOverlay; the tap test uses it to start the service a second time and to destroy
     * it.
     */
    private ServiceController<FloatingLogcatService> service;

    private List<View> overlays() {
        // The views the shadow window manager holds as added and not yet removed, so an empty list
        // means the overlay is gone.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private View startOverlay() {
        FloatingLogcatService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(FloatingLogcatService.class, started).create().startCommand(0, 1);
        List<View> views = overlays();
        assertEquals(1, views.size());
        return views.get(0);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0 for every event, so these checks depend only on
        // action and position, not on how long a touch lasts.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tapClosesOverlayAndListsTheLog() {
        // Logged before the overlay exists, so the dump LogcatActivity reads already contains it,
        // formatted as level letter, tag and message as matched below.
        Log.i("J15", "hello from the app");
        View overlay = startOverlay();
        service.startCommand(0, 2); // started again while shown: still the one overlay
        assertEquals(Collections.singletonList(overlay), overlays());
        touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);
        touch(overlay, MotionEvent.ACTION_UP, 10, 10);
        // Lets main-looper work queued by the touch handling run before the overlays are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(overlays().isEmpty());
        service.destroy(); // the tap removed the overlay already
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LogcatActivity.class.getName(), open.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        LogcatActivity activity = Robolectric.buildActivity(LogcatActivity.class, open).setup().get();
        ListView list = activity.findViewById(R.id.logcat_list);
        ListAdapter adapter = list.getAdapter();
        int last = adapter.getCount() - 1;
        boolean found = false;
        // Checks every row rather than a fixed position, since other log lines may surround this
        // one in the dump.
        for (int i = 0; i <= last; i++) found |= "I/J15: hello from the app".equals(adapter.getItem(i));
        assertTrue(found);
        // The first row shows the divider and the last hides it. With only one row, both checks
        // would hit the same view and could not both pass.
        assertEquals(View.VISIBLE, adapter.getView(0, null, list).findViewById(R.id.logcat_item_divider).getVisibility());
        assertEquals(View.GONE, adapter.getView(last, null, list).findViewById(R.id.logcat_item_divider).getVisibility());
    }

    @Test
    public void dragMovesOverlayWithoutOpeningTheLog() {
        View overlay = startOverlay();
        touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);
        // Moves to (30,40), (50,70) and (70,100), each 20 across and 30 down from the last. The
        // asserted -40 and 60 are exactly two of these steps, 2×20 with x negated and 2×30.
        for (int step = 1; step <= 3; step++) touch(overlay, MotionEvent.ACTION_MOVE, 10 + 20 * step, 10 + 30 * step);
        touch(overlay, MotionEvent.ACTION_UP, 70, 100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(-40, lp.x); // Gravity.END: x grows leftward; the first move is within the slop check
        assertEquals(60, lp.y);
        assertEquals(1, overlays().size());
        // A drag that ends in an UP is not taken as a tap: no activity starts and the overlay
        // stays.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
