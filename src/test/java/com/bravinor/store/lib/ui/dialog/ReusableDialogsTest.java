/*
 * Shows each reusable dialog fragment in a Robolectric FragmentActivity, drives its views as a
 * user would, and checks what reaches its listener and whether the dialog closes. Every listener
 * call appends to the static received list, which setUp empties before each test. After every show
 * or click the main looper is idled, so that queued fragment transactions, clicks and dismissals
 * run before the asserts.
 */
package com.bravinor.store.lib.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.ui.widgets.SlideUnlockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReusableDialogsTest {
    private FragmentActivity activity;
    /**
     * The field is static so that the method references and lambdas passed as listeners can append
     * to it; setUp clears it because static state outlives each test instance.
     */
    private static final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        received.clear();
        // setup runs the activity through create, start and resume, so its fragment manager can
        // show dialogs.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void editNumberDialogReturnsTheNumberTyped() {
        EditNumberDialog dialog = EditNumberDialog.newInstance("Height", 5, 1, 30);
        dialog.setEditInputDialogListerner(received::add);
        dialog.show(activity.getSupportFragmentManager(), "height");
        // show only commits a fragment transaction; idling the main looper runs it, so that
        // getDialog returns the dialog on screen.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = dialog.getDialog();
        EditText editText = shown.findViewById(R.id.ed_common);
        // The initial value 5 passed to newInstance is what the field shows first.
        assertEquals("5", editText.getText().toString());
        editText.setText("12");
        // The bottom-right button confirms: the typed text reaches the listener as the string
        // "12", and the dialog closes.
        shown.findViewById(R.id.btn_ui_bottom_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("12"), received);
        assertFalse(shown.isShowing());
    }

    @Test
    public void slideUnlockConfirmsOnlyAtItsEnd() {
        SlideUnlockDialog dialog = SlideUnlockDialog.newInstance("Take off", "Slide to take off");
        dialog.setSlideUnlockListener(() -> received.add("unlocked"));
        dialog.show(activity.getSupportFragmentManager(), "takeoff");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = dialog.getDialog();
        SlideUnlockView slider = shown.findViewById(R.id.slideUnlockView);
        // A view in a test has no size until it is measured and laid out; here it is 400 by 40 px,
        // so the far end of the track is at x = 400.
        slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 400, 40);

        // Sliding to 250 of 400 px does not reach the end, so nothing is received and the dialog
        // stays open.
        slide(slider, 10, 250);
        assertTrue(received.isEmpty());
        assertTrue(shown.isShowing());

        // Sliding to 395, within 5 px of the end, confirms and closes the dialog.
        slide(slider, 10, 395);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("unlocked"), received);
        assertFalse(shown.isShowing());
    }

    @Test
    public void dragsortDialogStaysOpenWhenOkIsPressedWithAnEmptyNumber() {
        ListDragsortDialog dialog = ListDragsortDialog.newInstance("Order", 2.5, new ArrayList<>(List.of("A", "B")));
        dialog.show(activity.getSupportFragmentManager(), "order");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = dialog.getDialog();
        ((EditText) shown.findViewById(R.id.ed_ui_dragsort)).setText("");
        // With the number field empty, pressing OK must leave the dialog open.
        shown.findViewById(R.id.btn_ui_bottom_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown.isShowing());
    }

    @Test
    public void normalDialogReportsDismissWhenClosedWithBack() {
        TextMessageNormalDialog dialog = TextMessageNormalDialog.newInstance("Restart", "Restart now?");
        dialog.setTextMessageNormalDialogListerner(new TextMessageNormalDialog.TextMessageNormalDialogListernerImp() {
            public void onClickPositive() { received.add("positive"); }
            public void onClickNegative() { received.add("negative"); }
            public void onDismiss() { received.add("dismiss"); }
        });
        dialog.show(activity.getSupportFragmentManager(), "restart");
        shadowOf(Looper.getMainLooper()).idle();

        // Back closes the dialog; only onDismiss fires, and neither the positive nor the negative
        // callback does.
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("dismiss"), received);
    }

    /**
     * Sends DOWN at fromX, a MOVE every 40 px, a MOVE exactly at toX because the steps may stop
     * short of it, and then UP at toX, all at y = 20, the middle of the 40 px slider. For example,
     * sliding from 10 to 250 moves through 10, 50, …, 250 and then 250 again.
     */
    private static void slide(View view, float fromX, float toX) {
        // All events share one timestamp; the slider is judged by position only, not by timing.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        for (float x = fromX; x <= toX; x += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 20, 0));
    }
}
