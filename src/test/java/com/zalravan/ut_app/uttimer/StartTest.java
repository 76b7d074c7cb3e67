/*
 * Checks what a first launch with no saved timers shows: MainActivity with a settings item in the
 * toolbar menu, a 00:00 countdown, the default step-button labels and a quick-timer strip holding
 * a single card.
 */
package com.zalravan.ut_app.uttimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheTimerScreen() throws Exception {
        Activity activity = Launcher.launch().get();

        assertEquals(MainActivity.class, activity.getClass());
        Toolbar toolbar = activity.findViewById(R.id.tool_bar);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_settings));
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.txt_countdown)).getText().toString());
        int[] ids = {R.id.btn_plus0, R.id.btn_plus1, R.id.btn_plus2, R.id.btn_plus3,
                R.id.btn_minus0, R.id.btn_minus1, R.id.btn_minus2, R.id.btn_minus3};
        // The first +10/+1 pair steps minutes and the second steps seconds; setTimeRole0 shows
        // this when two btn_plus1 taps and one btn_plus2 tap give 02:10.
        String[] labels = {"+10", "+1", "+10", "+1", "-10", "-1", "-10", "-1"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((Button) activity.findViewById(ids[i])).getText().toString());
        }
        RecyclerView strip = activity.findViewById(R.id.my_recycler_view);
        assertEquals(1, strip.getAdapter().getItemCount());
        // A child count of one also proves the strip was laid out during launch, and the one card
        // has no textView_main inside it.
        assertEquals(1, strip.getChildCount());
        assertNull(strip.getChildAt(0).findViewById(R.id.textView_main)); // the add card
    }
}
