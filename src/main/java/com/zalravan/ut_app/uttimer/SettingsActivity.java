/*
 * Builds the settings screen: it applies the chosen theme, keeps the screen on if that preference
 * is set, adds a titled toolbar with an up arrow, and adds the settings fragment on first creation
 * only. Pressing the up arrow simply finishes the activity, which returns to whatever screen
 * opened it.
 */
package com.zalravan.ut_app.uttimer;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Hosts SettingsFragment under its own Toolbar with up navigation, themed like the other screens.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, so that the inflated layout uses its
        // colors.
        setTheme(new ColorStyle(this).returnStyle());
        setContentView(R.layout.activity_settings);

        if (new PrefUtil(this).isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Toolbar toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle(getResources().getString(R.string.bar_settings));
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
