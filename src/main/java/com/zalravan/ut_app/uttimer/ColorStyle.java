/*
 * Maps the user's theme settings to a style resource id. The dark_theme flag picks the dark or
 * default family, and the accent_color string, parsed as an integer, picks the colour within that
 * family. returnStyle gives the activity theme and returnDialogStyle the dialog theme. Both read
 * the same two preference keys and use the same index-to-colour order, so for one setting they
 * pick matching activity and dialog styles.
 */
package com.zalravan.ut_app.uttimer;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class ColorStyle {

    /**
     * The app's default SharedPreferences, fetched once in the constructor. Values are read again
     * on every call, so a setting changed later is seen by the next call.
     */
    private SharedPreferences settingPrefs;

    public ColorStyle(Context context) {
        settingPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the activity theme for the current settings. Example: dark_theme false and
     * accent_color "3" give AppTheme_Default_Yellow.
     */
    public int returnStyle() {
        // A missing dark_theme key counts as false, which selects the default family.
        if (settingPrefs.getBoolean("dark_theme", false)) {
            // A missing accent_color key reads as "0", which is pink. A stored value that is not a
            // decimal integer makes parseInt throw NumberFormatException.
            switch (Integer.parseInt(settingPrefs.getString("accent_color", "0"))) {
                case 0:
                    return R.style.AppTheme_Dark_Pink;
                case 1:
                    return R.style.AppTheme_Dark_LightPink;
                case 2:
                    return R.style.AppTheme_Dark_Orange;
                case 3:
                    return R.style.AppTheme_Dark_Yellow;
                case 4:
                    return R.style.AppTheme_Dark_Blue;
                case 5:
                    return R.style.AppTheme_Dark_LightBlue;
                case 6:
                    return R.style.AppTheme_Dark_Green;
                case 7:
                    return R.style.AppTheme_Dark_LightGreen;
                case 8:
                    return R.style.AppTheme_Dark_Purple;
                case 9:
                    return R.style.AppTheme_Dark_DeepPurple;
                // Any accent number outside 0 to 9 ends up here.
                default:
                    return R.style.AppTheme_Default_Pink;
            }
        } else {
            // This branch has no case 0, so 0 and any value outside 1 to 9 both reach the default
            // case and give the pink style.
            switch (Integer.parseInt(settingPrefs.getString("accent_color", "0"))) {
                case 1:
                    return R.style.AppTheme_Default_LightPink;
                case 2:
                    return R.style.AppTheme_Default_Orange;
                case 3:
                    return R.style.AppTheme_Default_Yellow;
                case 4:
                    return R.style.AppTheme_Default_Blue;
                case 5:
                    return R.style.AppTheme_Default_LightBlue;
                case 6:
                    return R.style.AppTheme_Default_Green;
                case 7:
                    return R.style.AppTheme_Default_LightGreen;
                case 8:
                    return R.style.AppTheme_Default_Purple;
                case 9:
                    return R.style.AppTheme_Default_DeepPurple;
                default:
                    return R.style.AppTheme_Default_Pink;
            }
        }
    }

    /**
     * Returns the dialog theme with the same number-to-colour order as returnStyle, so a dialog
     * matches its activity's accent.
     */
    public int returnDialogStyle() {
        if (settingPrefs.getBoolean("dark_theme", false)) {
            switch (Integer.parseInt(settingPrefs.getString("accent_color", "0"))) {
                case 0:
                    return R.style.DialogTheme_Dark_Pink;
                case 1:
                    return R.style.DialogTheme_Dark_LightPink;
                case 2:
                    return R.style.DialogTheme_Dark_Orange;
                case 3:
                    return R.style.DialogTheme_Dark_Yellow;
                case 4:
                    return R.style.DialogTheme_Dark_Blue;
                case 5:
                    return R.style.DialogTheme_Dark_LightBlue;
                case 6:
                    return R.style.DialogTheme_Dark_Green;
                case 7:
                    return R.style.DialogTheme_Dark_LightGreen;
                case 8:
                    return R.style.DialogTheme_Dark_Purple;
                case 9:
                    return R.style.DialogTheme_Dark_DeepPurple;
                default:
                    return R.style.DialogTheme_Default_Pink;
            }
        } else {
            // As in returnStyle's default branch, 0 is handled by the default case here.
            switch (Integer.parseInt(settingPrefs.getString("accent_color", "0"))) {
                case 1:
                    return R.style.DialogTheme_Default_LightPink;
                case 2:
                    return R.style.DialogTheme_Default_Orange;
                case 3:
                    return R.style.DialogTheme_Default_Yellow;
                case 4:
                    return R.style.DialogTheme_Default_Blue;
                case 5:
                    return R.style.DialogTheme_Default_LightBlue;
                case 6:
                    return R.style.DialogTheme_Default_Green;
                case 7:
                    return R.style.DialogTheme_Default_LightGreen;
                case 8:
                    return R.style.DialogTheme_Default_Purple;
                case 9:
                    return R.style.DialogTheme_Default_DeepPurple;
                default:
                    return R.style.DialogTheme_Default_Pink;
            }
        }
    }
}
