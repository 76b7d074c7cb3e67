/*
 * Helps the timer screen by picking and storing a layout that fits the screen, building a blinking
 * animation, and mapping eight adjust buttons to a time step and a label. Both button mappings
 * read the stored button role, so a value and a label for the same id match as long as the role is
 * unchanged between the two calls. Ids 0 to 3 add time and ids 4 to 7 subtract the same steps.
 */
package com.zalravan.ut_app.uttimer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.constraintlayout.widget.ConstraintLayout;

public class TimerUtil {

    private final PrefUtil prefUtil;

    public TimerUtil(Context context) {
        prefUtil = new PrefUtil(context);
    }

    /**
     * Reads the layout's current size, so it gives a useful choice only after the layout has been
     * measured; before that, width and height are 0.
     */
    public void saveProperContentView(ConstraintLayout layout, DisplayMetrics displayMetrics) {
        double height = layout.getHeight();
        double width = layout.getWidth();
        // 56 dp is treated as the action bar height and taken off the usable height below.
        double heightOfActionBar = dpToPx(56, displayMetrics);
        double widthInDp = pxToDp((float) width, displayMetrics);

        if (widthInDp >= 480) {
            // On wide screens, the scaled usable height must exceed 480 dp. With scaledDensity 2,
            // a height of 2000 px and a width of 1000 px, the width is 500 dp and the usable
            // height is 1888 px. Then 1888 × 4 / 5.5 ≈ 1373, and 1373 / 960 ≈ 1.43 > 1, so the
            // full layout is stored.
            if (((height - heightOfActionBar) * 4 / 5.5) / dpToPx(480, displayMetrics) > 1) {
                prefUtil.saveContentView(R.layout.activity_mainx);
            } else {
                prefUtil.saveContentView(R.layout.activity_main_for_smallx);
            }
        } else {
            // Narrow screens need a usable height above 1.375 times the width; with scaledDensity
            // 2, 720 × 1280 px gives 1168 > 990, so the full layout is stored.
            if ((height - heightOfActionBar) > (width * 1.375)) {
                prefUtil.saveContentView(R.layout.activity_mainx);
            } else {
                prefUtil.saveContentView(R.layout.activity_main_for_smallx);
            }
        }
    }

    /**
     * scaledDensity also follows the user's font size setting, so these conversions change with it
     * and not only with screen density.
     */
    public float pxToDp(float px, DisplayMetrics displayMetrics) {
        return px / displayMetrics.scaledDensity;
    }

    public float dpToPx(float dp, DisplayMetrics displayMetrics) {
        return dp * displayMetrics.scaledDensity;
    }

    public Animation getAnimation() {
        // Fades from invisible to visible over 300 ms after a 300 ms delay, then reverses
        // endlessly, which makes the view blink.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        animation.setStartOffset(300);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    /**
     * Returns signed milliseconds for a button. Role 0 uses steps of 10 min, 1 min, 10 s and 1 s;
     * role 1 uses 5 s in place of 1 s; role 2 uses 1 min, 10 s, 5 s and 1 s.
     */
    public long getButtonMillis(int id) {
        // Ids not handled by a role fall through to the next role's mapping
        switch (prefUtil.getButtonRole()) {
            case 0:
                switch (id) {
                    case 0:
                        return 600000;
                    case 1:
                        return 60000;
                    case 2:
                        return 10000;
                    case 3:
                        return 1000;
                    case 4:
                        return -600000;
                    case 5:
                        return -60000;
                    case 6:
                        return -10000;
                    case 7:
                        return -1000;
                }
            case 1:
                switch (id) {
                    case 0:
                        return 600000;
                    case 1:
                        return 60000;
                    case 2:
                        return 10000;
                    case 3:
                        return 5000;
                    case 4:
                        return -600000;
                    case 5:
                        return -60000;
                    case 6:
                        return -10000;
                    case 7:
                        return -5000;
                }
            case 2:
                switch (id) {
                    case 0:
                        return 60000;
                    case 1:
                        return 10000;
                    case 2:
                        return 5000;
                    case 3:
                        return 1000;
                    case 4:
                        return -60000;
                    case 5:
                        return -10000;
                    case 6:
                        return -5000;
                    case 7:
                        return -1000;
                }
        }
        // Reached for a role other than 0 to 2 or an id outside 0 to 7, and gives +10 minutes.
        return 600000;
    }

    /**
     * Labels hold only the signed number, with no unit, so the unit depends on the button: in role
     * 2, "+1" means one minute for id 0 and one second for id 3.
     */
    public String getButtonText(int id) {
        // Ids not handled by a role fall through to the next role's mapping
        switch (prefUtil.getButtonRole()) {
            case 0:
                switch (id) {
                    case 0:
                        return "+10";
                    case 1:
                        return "+1";
                    case 2:
                        return "+10";
                    case 3:
                        return "+1";
                    case 4:
                        return "-10";
                    case 5:
                        return "-1";
                    case 6:
                        return "-10";
                    case 7:
                        return "-1";
                }
            case 1:
                switch (id) {
                    case 0:
                        return "+10";
                    case 1:
                        return "+1";
                    case 2:
                        return "+10";
                    case 3:
                        return "+5";
                    case 4:
                        return "-10";
                    case 5:
                        return "-1";
                    case 6:
                        return "-10";
                    case 7:
                        return "-5";
                }
            case 2:
                switch (id) {
                    case 0:
                        return "+1";
                    case 1:
                        return "+10";
                    case 2:
                        return "+5";
                    case 3:
                        return "+1";
                    case 4:
                        return "-1";
                    case 5:
                        return "-10";
                    case 6:
                        return "-5";
                    case 7:
                        return "-1";
                }
        }
        // Same fallback as getButtonMillis, matching its +10 minute step.
        return "+10";
    }
}
