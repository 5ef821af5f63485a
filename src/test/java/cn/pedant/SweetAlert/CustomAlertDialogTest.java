/*
 * Robolectric tests for dialogs created through CustomAlertDialog.Builder. They check that the
 * dialog keeps its title, message and cancelable setting. They also check that it hides the
 * navigation and status bars once shown. Finally, they check how it handles a touch outside: with
 * hideTimeFlag set to now the touch is ignored, and two seconds later it cancels a cancelable
 * dialog.
 */
package cn.pedant.SweetAlert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

    @Test
    public void builderGivesAnImmersiveDialogWithATouchGuard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] cancelled = {0};
        int[] dismissed = {0};
        AlertDialog dialog = new CustomAlertDialog.Builder(activity)
                .setTitle("标题")
                .setMessage("内容")
                .setCancelable(true)
                .setOnCancelListener(d -> cancelled[0]++)
                .setOnDismissListener(d -> dismissed[0]++)
                .create();
        assertTrue(dialog instanceof CustomAlertDialog);
        assertEquals("标题", shadowOf(dialog).getTitle().toString());
        assertEquals("内容", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).isCancelable());

        dialog.show();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking with flags checks only these three bits, so any other visibility bits the dialog
        // sets do not break the test.
        assertEquals(flags, dialog.getWindow().getDecorView().getSystemUiVisibility() & flags);

        long now = SystemClock.uptimeMillis();
        MotionEvent outside = MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, -10, -10, 0);
        // hideTimeFlag is a static time in milliseconds from currentTimeMillis. Setting it to now
        // makes the touch arrive with no time elapsed, so the touch is refused.
        CustomAlertDialog.hideTimeFlag = System.currentTimeMillis();
        assertFalse(dialog.onTouchEvent(outside));
        assertTrue(dialog.isShowing());

        // Moving the flag two seconds back lets the same outside touch count, so the dialog
        // closes.
        CustomAlertDialog.hideTimeFlag = System.currentTimeMillis() - 2_000;
        assertTrue(dialog.onTouchEvent(outside));
        assertFalse(dialog.isShowing());
        // Dialog delivers its cancel and dismiss listeners through the main looper, so the looper
        // is idled before the counts are checked. Each listener must fire exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancelled[0]);
        assertEquals(1, dismissed[0]);
    }

    @Test
    public void notCancelableBuilderKeepsTheDialogOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new CustomAlertDialog.Builder(activity).setMessage("m").setCancelable(false).create();
        assertTrue(dialog instanceof CustomAlertDialog);
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.show();
        // Setting hideTimeFlag to 0 puts it far in the past, so only setCancelable(false) can be
        // what keeps this touch from closing the dialog.
        CustomAlertDialog.hideTimeFlag = 0;
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0);
        assertFalse(dialog.onTouchEvent(outside));
        assertTrue(dialog.isShowing());
    }
}
