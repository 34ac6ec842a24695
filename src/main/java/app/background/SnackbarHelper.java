/*
 * Builds and shows a styled Material snackbar anchored to a view. showMessage returns without
 * showing anything when the context is null or the duration is neither "SHORT" nor "LONG".
 * Otherwise it sets text and action colors, background, padding and margin, and keeps the bar
 * above the navigation bar through a window-insets listener. type picks the action: 1 to 3 open
 * app screens, 4 opens the system sound settings, 5 opens SettingsActivity, and any other value
 * shows no action. When the stored "modType" preference is 2, an alternate action color is used.
 */
package app.background;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import app.base.BoolIds;
import app.base.DrawableIds;
import app.base.StringIds;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;

import offline.study.bible.euxbzgrade.BenefacUtter;
import offline.study.bible.euxbzgrade.MeetiReturne;
import offline.study.bible.euxbzgrade.OverthrTheir;
import offline.study.bible.ui.SettingsActivity;

import androidx.core.view.WindowInsetsCompat;

public enum SnackbarHelper {

    INSTANCE;

    public void showMessage(final Context context, View view, String message, String duration, int type) {

        if (context == null) {
            return;
        }

        Snackbar snackbar = null;

        // duration must match exactly; any other string, such as "short" in lowercase, shows
        // nothing.
        switch (duration) {
            case "SHORT":
                snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
                break;
            case "LONG":
                snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
                break;
            default:
                break;
        }

        if (snackbar == null)
            return;

        View snackView = snackbar.getView();

        // The message view is found by the Material library's own id, so this styling depends on
        // the Snackbar layout having that view.
        TextView textView = snackView.findViewById(com.google.android.material.R.id.snackbar_text);

        textView.setTextColor(ContextCompat.getColor(context, BoolIds.snackbarTextColor));
        textView.setTextSize(15f);
        // Up to three centered lines, so longer messages wrap instead of being cut short.
        textView.setMaxLines(3);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackView.setElevation(1.0f);

        snackView.setBackground(ContextCompat.getDrawable(context, DrawableIds.snackbarBackground));

        TextView snackBarBtn = snackView.findViewById(com.google.android.material.R.id.snackbar_action);
        // The button background is a theme color that AppUtils looks up by key.
        snackBarBtn.setBackgroundColor(AppUtils.INSTANCE.getThemeColor(context, "oeatethWmnv"));
        snackBarBtn.setTextColor(ContextCompat.getColor(context, BoolIds.snackbarActionColor));

        // Padding here and the margin below are raw pixels, not dp, so they look smaller on dense
        // screens.
        snackBarBtn.setPadding(30, 0, 30, 0);

        ViewGroup.LayoutParams btnParams = snackBarBtn.getLayoutParams();

        if (btnParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) btnParams).setMarginEnd(30);
            snackBarBtn.setLayoutParams(btnParams);
        }

        // Lift the snackbar above the navigation bar inset.
        final int baseBottomMargin = snackView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) snackView.getLayoutParams()).bottomMargin : 0;
        // Installs the listener on the passed view, replacing any insets listener it already had;
        // it runs whenever insets are dispatched to that view.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {

            Insets navBarInsets = insets.getInsets(
                    WindowInsetsCompat.Type.navigationBars()
            );

            ViewGroup.LayoutParams snackParams = snackView.getLayoutParams();

            // Each run sets the margin from the one the snackbar started with, so repeated inset
            // passes keep it at the same height.
            if (snackParams instanceof ViewGroup.MarginLayoutParams) {

                ((ViewGroup.MarginLayoutParams) snackParams)
                        .setMargins(
                                ((ViewGroup.MarginLayoutParams) snackParams).leftMargin,
                                ((ViewGroup.MarginLayoutParams) snackParams).topMargin,
                                ((ViewGroup.MarginLayoutParams) snackParams).rightMargin,
                                baseBottomMargin + navBarInsets.bottom);

                snackView.setLayoutParams(snackParams);
            }

            // Returns the insets unconsumed so child views still receive them.
            return insets;

        });

        SharedPreferences preferences = AppUtils.INSTANCE.getPrefs(context);
        // Falls back to 1 when preferences are unavailable, which keeps the default action color.
        int modType = preferences != null ? preferences.getInt("modType", 1) : 1;

        // Runs after the first setTextColor, so it overrides that color.
        if (modType == 2) {
            snackBarBtn.setTextColor(ContextCompat.getColor(context, BoolIds.snackbarActionColorAlt));
        }

        switch (type) {
            case 1:


                snackbar.setAction(context.getString(StringIds.submitAction), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MeetiReturne.class);
                        // REORDER_TO_FRONT brings an existing instance of the screen forward
                        // instead of stacking another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                    }
                });
                break;
            case 2:


                snackbar.setAction(context.getString(StringIds.notifyAction), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OverthrTheir.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                    }
                });
                break;
            case 3:

                snackbar.setAction(context.getString(StringIds.optionsAction), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BenefacUtter.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                    }
                });
                break;
            case 4:

                snackbar.setAction(context.getString(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The OK action opens the system sound settings.
                        Intent intent = new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                    }
                });

                break;
            case 5:

                snackbar.setAction(context.getString(StringIds.settingsAction), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Started without the reorder flag the other actions use.
                        Intent i = new Intent(context, SettingsActivity.class);
                        context.startActivity(i);


                    }
                });
                break;
        }

        // Shown even when type matches no case, in which case the bar has no action button.
        snackbar.show();

    }

}
