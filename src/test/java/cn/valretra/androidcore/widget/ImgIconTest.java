/*
 * Checks that an ImgIcon pressed with ACTION_DOWN and then sent ACTION_CANCEL ends with a
 * transparent background, so a cancelled touch clears its highlight just as a release would.
 */
package cn.valretra.androidcore.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImgIconTest {

    @Test
    public void cancelledTouchClearsTheHighlight() {
        ImgIcon icon = new ImgIcon(RuntimeEnvironment.getApplication(), null);
        icon.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        // Colour 0 is fully transparent; the cast expects a ColorDrawable background after the
        // touch.
        assertEquals(0, ((ColorDrawable) icon.getBackground()).getColor());
    }
}
