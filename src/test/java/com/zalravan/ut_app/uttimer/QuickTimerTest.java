/*
 * Robolectric tests of the quick-timer strip, a RecyclerView of saved timer cards that ends in a
 * plus card. They add, edit, sort and delete cards through the same dialogs a user sees, finding
 * each dialog by its fragment tag. The strip is read back as a list string of "mm:ss / name"
 * entries, with + standing for the trailing card. Every action is followed by idling the main
 * looper, so dialog transactions and adapter updates are finished before the next assert.
 */
package com.zalravan.ut_app.uttimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickTimerTest {
    /**
     * This is the screen under test; each test sets it before calling the helpers, which all read
     * it.
     */
    private AppCompatActivity a;

    @Test
    public void addSavesACardThatOutlivesARestart() throws Exception {
        ActivityController<Activity> first = Launcher.launch();
        a = (AppCompatActivity) first.get();
        // Entering minutes 2 and seconds 5 shows on the card as 02:05.
        add("Tea", "2", "5");
        // Destroying the first screen and launching a new one shows that the card comes from
        // storage, not from memory.
        first.pause().stop().destroy();
        a = (AppCompatActivity) Launcher.launch().get();
        assertEquals("[02:05 / Tea, +]", strip());
    }

    @Test
    public void addRefusesEmptyAndZeroCapsAt600MinAndStopsAt15() throws Exception {
        a = (AppCompatActivity) Launcher.launch().get();
        // Pressing OK with every field empty closes the dialog and adds nothing.
        add("", "", "");
        assertNull(dialog("AddDialog"));
        // Explicit zeros instead show a toast and add nothing.
        add("", "0", "0");
        assertEquals("Set a time longer than zero", ShadowToast.getTextOfLatestToast());
        assertEquals("[+]", strip());
        // Entering 700 minutes is capped to 600:00.
        add("Long", "700", "");
        assertEquals("[600:00 / Long, +]", strip());
        // Fourteen more one-minute cards bring the total to 15. The plus card then sits at
        // position 15, and tapping it opens no dialog and shows a toast instead.
        for (int i = 1; i < 15; i++) add("", "1", "");
        card(15).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(dialog("AddDialog"));
        assertEquals("You can add up to 15 timers", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editOpensFilledAndSavesInPlace() throws Exception {
        a = (AppCompatActivity) Launcher.launch().get();
        add("Tea", "2", "5");
        add("Egg", "7", "");
        assertEquals("[Edit, Sort, Delete]", menu(0, "Edit"));
        AlertDialog d = dialog("AddDialog");
        View v = d.getWindow().getDecorView();
        // The fields come back zero-padded, so 2 and 5 show as 02 and 05. Only the minute is
        // changed, so the card keeps its name and its first place.
        assertEquals("Tea 02 05", field(v, R.id.inputName) + " " + field(v, R.id.inputMinute) + " " + field(v, R.id.inputSecond));
        ((TextView) d.findViewById(R.id.inputMinute)).setText("3");
        ok(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[03:05 / Tea, 07:00 / Egg, +]", strip());
    }

    @Test
    public void deleteAsksAndLaterCardsMoveUp() throws Exception {
        a = (AppCompatActivity) Launcher.launch().get();
        for (int i = 1; i <= 4; i++) add("T" + i, "", "" + i);
        menu(1, "Delete");
        // Pressing Cancel in the delete dialog leaves all four cards.
        ok(dialog("DeleteDialog"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[00:01 / T1, 00:02 / T2, 00:03 / T3, 00:04 / T4, +]", strip());
        menu(1, "Delete");
        ok(dialog("DeleteDialog"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[00:01 / T1, 00:03 / T3, 00:04 / T4, +]", strip());
        // After T2 is deleted, positions 1 and 2 hold T3 and T4. Tapping each card starts its
        // timer, and after 1050 ms T3 shows 00:02 and T4 shows 00:03, which proves the tap loaded
        // the right length.
        for (int i = 1; i <= 2; i++) {
            card(i).performClick(); // runs T3, then T4, for one second
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1050));
            assertEquals("00:0" + (i + 1), ((TextView) a.findViewById(R.id.txt_countdown)).getText().toString());
            // Pausing and then resetting returns the screen to idle before the next card is
            // tapped.
            a.findViewById(R.id.btn_start_pause).performClick();
            a.findViewById(R.id.btn_reset).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The same drag is done twice, and the dialog list reorders live both times. Cancel must leave
     * the strip in its old order, while OK must save the new order.
     */
    @Test
    public void sortDragsARowDownOnOkOnly() throws Exception {
        a = (AppCompatActivity) Launcher.launch().get();
        add("A", "", "1");
        add("B", "", "2");
        add("C", "", "3");
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            menu(0, "Sort");
            AlertDialog d = dialog("SortDialog");
            RecyclerView rows = d.findViewById(R.id.recycler_view);
            assertEquals("[00:01 / A, 00:02 / B, 00:03 / C]", texts(rows));
            // Dragging the first row down by its height plus 2 px moves it past the second row, so
            // A and B swap.
            drag(rows, rows.getChildAt(0), rows.getChildAt(0).getHeight() + 2);
            assertEquals("[00:02 / B, 00:01 / A, 00:03 / C]", texts(rows));
            ok(d, button);
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE ? "[00:01 / A, 00:02 / B, 00:03 / C, +]"
                    : "[00:02 / B, 00:01 / A, 00:03 / C, +]", strip());
        }
    }

    /** Long-presses a card and taps the named item of the context menu that shows; returns the titles. */
    private String menu(int position, String title) {
        // The context menu is a platform AlertDialog, taken as the latest dialog shown. Its item
        // titles are collected to find the index to click.
        card(position).performLongClick();
        ShadowLooper.idleMainLooper();
        ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(list.getAdapter().getItem(i).toString());
        int i = titles.indexOf(title);
        // Clicking by index with the child view at that same index works only while every menu
        // item is visible without scrolling.
        list.performItemClick(list.getChildAt(i), i, i);
        ShadowLooper.idleMainLooper();
        return titles.toString();
    }

    /** Drags a row by dy as a finger would: press, hold for a long press, move, lift. */
    private static void drag(RecyclerView rv, View row, int dy) {
        // The touch starts at the row's centre, in RecyclerView coordinates.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout starts the drag before any move is sent.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The move is split into four quarter steps, with the looper drained after each, so every
        // step is handled before the next one.
        for (int i = 1; i <= 4; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
            ShadowLooper.idleMainLooper();
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        // One second of idling runs whatever the release posted before the rows are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void add(String name, String min, String sec) {
        // The plus card is the adapter's last item, so its index is the item count minus one.
        card(((RecyclerView) a.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog d = dialog("AddDialog");
        ((TextView) d.findViewById(R.id.inputName)).setText(name);
        ((TextView) d.findViewById(R.id.inputMinute)).setText(min);
        ((TextView) d.findViewById(R.id.inputSecond)).setText(sec);
        ok(d, DialogInterface.BUTTON_POSITIVE);
    }

    private void ok(AlertDialog d, int button) {
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog dialog(String tag) {
        // Each dialog belongs to a DialogFragment looked up by tag, so this returns null once the
        // dialog is dismissed.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    private View card(int position) {
        RecyclerView rv = a.findViewById(R.id.my_recycler_view);
        // Scrolling to the card and idling makes sure a view holder is bound for it; without this,
        // an off-screen card has no holder and the lookup returns null.
        rv.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String strip() {
        RecyclerView rv = a.findViewById(R.id.my_recycler_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View c = card(i);
            // Only timer cards have textView_main, so a card without it is the plus card.
            out.add(c.findViewById(R.id.textView_main) == null ? "+" : text(c));
        }
        return out.toString();
    }

    private static String texts(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(text(rv.findViewHolderForAdapterPosition(i).itemView));
        return out.toString();
    }

    private static String text(View v) {
        return field(v, R.id.textView_main) + " / " + field(v, R.id.textView_sub);
    }

    private static String field(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
