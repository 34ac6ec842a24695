/*
 * Background job that counts the VerseExtra records in every extras realm and stores the tallies
 * in shared preferences. For each name from listExtrasRealmNames, it opens "<name>.extras" with a
 * key built by the app's decode and decrypt helpers, counts the records and closes the realm. A
 * realm that fails to open or count is skipped and reported to Crashlytics. onPostExecute calls
 * cancel.
 */
package app.background;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;

import app.model.VerseExtra;

import offline.study.bible.BibleApplication;
import offline.study.bible.data.RealmManager;

public class RealmCountWorker extends BackgroundWorker {

    @Override
    protected void onPostExecute(Object result) {
        cancel();
    }

    // Stores "name;count|name;count...@total" for every extras realm.
    private void writeRealmCounts() {

        AppUtils settings = AppUtils.INSTANCE;
        RealmManager realmManager = RealmManager.INSTANCE;
        Context context = BibleApplication.getAppContext();
        SharedPreferences sharedPrefs = settings.getPrefs(context);
        StringBuilder entries = new StringBuilder();
        List<String> realmNames = settings.listExtrasRealmNames();
        // The key is derived once and reused for every realm.
        String realmKey = settings.decryptRc4(realmManager.getKeyCipher(), settings.decodeBase64ToString(settings.decryptPackageKey()));

        if (!realmNames.isEmpty()) {
            for (String name : realmNames) {

                RealmConfiguration config = realmManager.openRealm(realmKey, context, name + ".extras");

                Realm realm = null;
                try {
                    realm = Realm.getInstance(config);
                    try {
                        long count = realm.where(VerseExtra.class).count();
                        entries.append(name).append(";");
                        entries.append(count).append("|");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    // Closing in finally means a failed count does not leave the instance open on
                    // this worker thread.
                    if (realm != null && !realm.isClosed()) {
                        realm.close();
                    }
                }
            }

            // Drops the trailing "|" and appends the number of names, not the number counted; for
            // example, names a and b with b failing give "a;12@2".
            int pos = entries.length();

            // If every realm failed, nothing is written and the previously stored value stays.
            if (pos > 0) {
                entries.deleteCharAt(pos - 1);
                entries.append("@").append(realmNames.size());
                if (sharedPrefs != null)
                    sharedPrefs.edit().putString("esweatAbishai", entries.toString()).apply();
            }
        }

    }

    @Override
    protected Object doInBackground(Object t) {
        writeRealmCounts();
        return null;
    }

}
