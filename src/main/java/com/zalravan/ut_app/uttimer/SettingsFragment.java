/*
 * Shows the settings from R.xml.preferences and applies some changes at once. A listener on the
 * default SharedPreferences recreates the activity with the ColorStyle theme when dark_theme or
 * accent_color changes, and sets or clears the keep-screen-on window flag when keep_screen_on
 * changes. The fragment also opens a store search for other apps, bounds the touch_volume seek bar
 * by SoundUtil's volume range and paints its background with the theme's window background. The
 * listener is registered in onCreatePreferences and unregistered in onDestroy.
 */
package com.zalravan.ut_app.uttimer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

public class SettingsFragment extends PreferenceFragmentCompat {
    private SharedPreferences settingPrefs;
    /**
     * Held in a field because SharedPreferences keeps its listeners only weakly, and a listener
     * held only in a local could be garbage-collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences,rootKey);

        SoundUtil soundUtil = new SoundUtil(getContext());

        // Preferenceから状態情報を取得
        settingPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // SharedPreferencesが変更されたときのリスナー
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // This listener ignores keys that are not listed here.
                switch (key) {
                    case "dark_theme":
                        // The theme is set and the activity recreated, so the new theme applies to
                        // the whole screen.
                        getActivity().setTheme(new ColorStyle(getContext()).returnStyle());
                        getActivity().recreate();
                        break;
                    case "accent_color":
                        getActivity().setTheme(new ColorStyle(getContext()).returnStyle());
                        getActivity().recreate();
                        break;
                    case "keep_screen_on":
                        // The default true matches PrefUtil.isKeepScreenOn.
                        if(sharedPreferences.getBoolean("keep_screen_on", true)) {
                            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        break;
                }
            }
        };

        settingPrefs.registerOnSharedPreferenceChangeListener(listener);

        // 「他のアプリ」タップ時の処理
        Preference preference = findPreference("other_apps");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // startActivity throws ActivityNotFoundException when no app handles the
                    // market scheme, and the catch then opens the web page in a browser instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:Sample+Developer")));
                } catch (Exception e) {
                    // ストアアプリで開けない場合はブラウザで開く
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
                }
                // Returning false reports the click as not handled.
                return false;
            }
        });

        SeekBarPreference touchVolumeSeekBar = findPreference("touch_volume");
        // The seek bar's range is set from SoundUtil at runtime.
        touchVolumeSeekBar.setMin(soundUtil.getMinVolume());
        touchVolumeSeekBar.setMax(soundUtil.getMaxVolume());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // 背景色を追加
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
        // resolveAttribute with resolveRefs true yields the resource id behind windowBackground,
        // which is then read here as a color.
        rootView.setBackgroundColor(getResources().getColor(typedValue.resourceId));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // リスナーを登録解除
        settingPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

}
