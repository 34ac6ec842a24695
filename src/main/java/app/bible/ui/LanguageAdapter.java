/*
 * Lists language entries whose text before the first '|' is a code and whose second field is a
 * description, marking which codes are installed and which one is selected in shared preferences.
 * The constructor looks for an info file per code and caches its '|'-split fields; getView uses
 * that cache to build either a not-installed row or an installed row with a clickable icon. Both
 * click handlers read the code back from tags that getView sets, so a row must be bound before it
 * is clicked. A label, locale and accent color are loaded into static fields once, shared by every
 * instance until resetCache.
 */
package app.bible.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.base.ArrayIds;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;

import app.background.AppUtils;

import app.dialogs.BookDownloadDialogs;
import app.settings.SettingsFragment;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import offline.study.bible.BibleApplication;

public class LanguageAdapter extends ArrayAdapter<CharSequence> {

    /**
     * Holds a row's child views plus the code bound to that row; onRowClick reads the code through
     * the row view's tag.
     */
    public static class RowHolder {
        public TextView      nameText;
        public TextView      descText;
        public TextView      languageText;
        public RadioButton   radio;
        public RadioGroup    radioGroup;
        public ImageView     downloadIcon;
        public String        code;

        public RowHolder(View view) {
            nameText     = view.findViewById(IdIds.X0);
            descText     = view.findViewById(IdIds.q1);
            languageText = view.findViewById(IdIds.i0);
            radio        = view.findViewById(IdIds.j);
            radioGroup   = view.findViewById(IdIds.l0);
            downloadIcon = view.findViewById(IdIds.c);
        }
    }

    /**
     * Set by the first constructor so later instances reuse the static label, locale and color,
     * even if resources or configuration changed since.
     */
    private static boolean initialized = false;

    private final AppUtils    helper = AppUtils.INSTANCE;
    private SharedPreferences prefs;
    /**
     * Built from the configuration language at first construction; each row's language name is
     * rendered in this locale.
     */
    private static Locale   displayLocale;

    /**
     * Fallback language text used when a row's language locale is missing or has no display name.
     */
    private static String defaultLabel;

    /**
     * Filled once in the constructor; codes whose info files appear or vanish later are not picked
     * up by this instance.
     */
    private final Set<String> availableCodes = new HashSet<>();

    /**
     * Index 1 of each cached array is read as a language tag when an installed row is bound.
     */
    private final Map<String, String[]> splitInfo = new HashMap<>();

    private static int accentColor = 0;

    public LanguageAdapter(Context ctx, int res, CharSequence[] entries) {
        super(ctx, res, entries);

        prefs = helper.getPrefs(ctx);

        if (!initialized) {
            defaultLabel = ctx.getResources().getStringArray(ArrayIds.d)[0];

            String localeStr = ctx.getResources().getConfiguration().locale.getLanguage();
            displayLocale = new Locale(localeStr);

            accentColor = helper.getThemeColor(ctx, "oeatethWmnv");
            initialized = true;
        }

        String path    = BibleApplication.getFilesPath();
        String appName = ctx.getPackageName();

        // Entries are "code|description"; installed ones have a "<package>.<code>.txt" info file
        for (CharSequence entry : entries) {
            if (entry == null) continue;

            String entryStr = entry.toString();
            // Only the trimmed part before the first '|' is used, so "KJV | King James" yields
            // code "KJV" and file key "<package>.KJV".
            String code     = entryStr.split("\\|")[0].trim();
            String fileKey  = appName + "." + code;

            if (!helper.fileExists(path, fileKey, "txt")) continue;

            availableCodes.add(code);

            String content = helper.readFileText(
                    new File(path + fileKey + ".txt"));
            splitInfo.put(code, content.split("\\|"));
        }
    }

    /**
     * The next constructor reloads the static label, locale and accent color, which then apply to
     * every instance because the fields are shared.
     */
    public static void resetCache() {
        initialized = false;
    }

    /**
     * The tag is the code set in getView. The app's default code and the code now stored in
     * preferences only get a toast; any other code opens the delete dialog, which casts the view's
     * context to AppCompatActivity and so needs the row to live in one.
     */
    private final View.OnClickListener onDownloadClick = view -> {
        String   lang        = (String) view.getTag();
        Context  ctx         = view.getContext();
        String   defaultCode = ctx.getResources().getString(StringIds.b);
        SharedPreferences p  = prefs;
        String   current     = (p != null) ? p.getString("rharanPublica", defaultCode) : defaultCode;

        if (lang.equals(defaultCode)) {
            String msg = ctx.getResources().getString(StringIds.p1);
            helper.showToast(ctx, msg, Toast.LENGTH_LONG, Gravity.CENTER);

        } else if (lang.equals(current)) {
            String msg = ctx.getResources().getString(StringIds.R);
            helper.showToast(ctx, msg, Toast.LENGTH_LONG, Gravity.CENTER);

        } else {
            BookDownloadDialogs.INSTANCE.showDeleteDialog(ctx, (AppCompatActivity) ctx, "NewnessKqhoi", lang);
        }
    };

    /**
     * Tapping the selected code shows a toast; any other code except the first element of a string
     * array resource asks the settings fragment, if one exists, to open its download.
     */
    private final View.OnClickListener onRowClick = view -> {
        RowHolder holder = (RowHolder) view.getTag();
        String    code   = holder.code;
        Context   ctx    = view.getContext();

        if (prefs != null
                && code.equals(prefs.getString("rharanPublica",
                ctx.getString(StringIds.b)))) {
            String msg = ctx.getString(StringIds.l1);
            helper.showToast(ctx, msg, Toast.LENGTH_LONG, Gravity.CENTER);

        } else if (!code.equals(ctx.getResources().getStringArray(ArrayIds.c)[0])) {
            SettingsFragment settings = SettingsFragment.getInstance();
            if (settings != null) {
                settings.openBibleDownload(ctx, code);
            }
        }

        // Runs after either branch, so the dialog held in the application's reference is dismissed
        // whatever the tap did.
        if (BibleApplication.activeDialogRef != null && BibleApplication.activeDialogRef.get() != null) {
            AlertDialog dialog = (AlertDialog) BibleApplication.activeDialogRef.get();
            dialog.dismiss();
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();

        // Retries the preferences lookup on each bind while none is held.
        if (prefs == null) {
            prefs = helper.getPrefs(context);
        }

        RowHolder rowHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(LayoutIds.j, parent, false);
            rowHolder = new RowHolder(convertView);
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (RowHolder) convertView.getTag();
        }

        String rawEntry = (String) getItem(position);
        String code;
        String[] parts  = (rawEntry != null) ? rawEntry.split("\\|") : new String[0];

        // Splitting removes trailing empty strings, so a null entry or one like "|" gives no parts
        // and the row is returned as last bound.
        if (parts.length == 0) return convertView;

        code = parts[0].trim();

        // An entry with no description, such as "KJV", skips name, icon and language text, so a
        // recycled row keeps those from its previous binding.
        if (parts.length > 1) {
            rowHolder.descText.setText(parts[1].trim());

            String languageName = defaultLabel;
            String sizeLabel    = "";
            Locale languageLocale;

            // A not-installed row gets a down triangle, a hidden icon with no listener, and
            // language and size from fields 2 and 4 of the code's preference entry; a size field
            // "3.5" gives " - (3.5 MB)".
            if (!availableCodes.contains(code)) {
                rowHolder.nameText.setText(code + " \u25BC");
                rowHolder.downloadIcon.setVisibility(View.INVISIBLE);
                rowHolder.downloadIcon.setOnClickListener(null);
                languageLocale = new Locale(
                        helper.getPrefEntryField(context, code, 2));
                sizeLabel = " - ("
                        + helper.getPrefEntryField(context, code, 4)
                        + " MB)";

            } else {
                rowHolder.downloadIcon.setVisibility(View.VISIBLE);
                // An installed row gets a check mark, and its language comes from the cached info
                // file's second field, lowercased before building the locale.
                rowHolder.nameText.setText(code + " \u2713");

                languageLocale = null;
                String[] split = splitInfo.get(code);
                if (split != null && split.length > 1) {
                    languageLocale = new Locale(
                            split[1].trim().toLowerCase());
                }
                rowHolder.downloadIcon.setTag(code);
                rowHolder.downloadIcon.setOnClickListener(onDownloadClick);
            }

            if (languageLocale != null) {
                String name = languageLocale.getDisplayLanguage(displayLocale);
                // Capitalizes only the first letter, e.g. "anglais" becomes "Anglais"; an empty
                // display name leaves defaultLabel.
                if (!name.isEmpty()) {
                    languageName = name.substring(0, 1).toUpperCase()
                            + name.substring(1);
                }
            }

            rowHolder.languageText.setText(
                    TextUtils.concat(languageName, sizeLabel));
        }

        // Clearing first keeps a recycled row from carrying another row's checked state.
        rowHolder.radioGroup.clearCheck();

        // Compares the row code with the stored choice, which defaults to the app's default code
        // string resource when nothing is stored.
        boolean selected = prefs != null
                && code.equals(prefs.getString("rharanPublica",
                context.getString(StringIds.b)));

        if (prefs != null) {
            rowHolder.radio.setChecked(selected);
        }

        rowHolder.code = code;

        convertView.setOnClickListener(onRowClick);

        // Only the selected radio gets the accent tint; passing null restores the default tint on
        // rows recycled from a selected one.
        if (selected) {
            rowHolder.radio.setButtonTintList(ColorStateList.valueOf(accentColor));
        } else {
            rowHolder.radio.setButtonTintList(null);
        }

        return convertView;
    }
}
