/*
 * Entry from a notification into SettingsActivity. It applies the stored night mode ('modType',
 * default MODE_NIGHT_NO) so the next screen uses it, and logs the open. It then launches
 * SettingsActivity with FLAG_ACTIVITY_NO_HISTORY and finishes itself at once.
 */
package offline.study.bible.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatDelegate;

import app.base.BaseActivity;

import app.background.Analytics;

import offline.study.bible.ui.SettingsActivity;

public class SettingsLauncherActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setDefaultNightMode(prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO));

        Analytics.INSTANCE.logEvent("Settings", "Open", "From notification");

        Intent mainIntent = new Intent(this, SettingsActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(mainIntent);
        finish();

        // The callback only finishes this activity, which finish() above has already requested.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                SettingsLauncherActivity.this.finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }
}
