/*
 * Lets the user pick an accent color from a palette and stores it with derived shades. The palette
 * lives in the static BibleApplication.themeColors and is built once by loadColors. That happens
 * either synchronously through preloadColors or on a background thread that showColorDialog starts
 * when it finds the palette empty. While loadingColors is set, a second load cannot start and the
 * dialog shows a loading toast instead. Picking a grid cell runs onColorSelected, which writes the
 * shades, persists the color and redraws the swatch circle bound in onBindViewHolder.
 */
package offline.study.bible.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.base.ArrayIds;
import app.base.BoolIds;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;
import app.base.StyleIds;

import androidx.core.graphics.ColorUtils;

import app.background.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

import app.bible.ui.ColorSwatchAdapter;

import androidx.core.content.ContextCompat;

import offline.study.bible.BibleApplication;

public class ColorPreference extends Preference {
    private final Context context;
    private final AppUtils appHelper = AppUtils.INSTANCE;
    private int selectedColor;
    private View colorView;
    private AlertDialog colorDialog;

    /**
     * Volatile because it is set on the loading thread and read on the UI thread.
     */
    private volatile boolean loadingColors = false;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWidgetLayoutResource(LayoutIds.colorSwatchWidget);
    }

    private void startColorLoad() {
        loadColors(context);
    }

    /**
     * Stores the chosen color and six shades from AppUtils.adjustColorBrightness, with fixed
     * offsets from -200 to +170, each under its own key. It then persists the color under the
     * preference's own key. The change listener is called after everything is saved, so its return
     * value cannot undo the change.
     */
    private void onColorSelected(AlertDialog dialog, AdapterView<?> parent, View view, int position, long id) {

        int len = BibleApplication.themeColors != null
                ? BibleApplication.themeColors.length : 0;
        // Rejects a position outside the current palette, including a null or empty palette.
        if (position < 0 || position >= len) {
            return;
        }

        selectedColor = BibleApplication.themeColors[position];

        int suggBgLight = AppUtils.adjustColorBrightness(selectedColor, -150);
        int secondaryLight = AppUtils.adjustColorBrightness(selectedColor, 70);
        int tertiaryLight = AppUtils.adjustColorBrightness(selectedColor, 170);
        int backgroundDark = AppUtils.adjustColorBrightness(selectedColor, -200);
        int secondaryDark = AppUtils.adjustColorBrightness(selectedColor, -50);
        int tertiaryDark = AppUtils.adjustColorBrightness(selectedColor, -170);

        SharedPreferences prefs = appHelper.getPrefs(context);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt("oeatethWmnv", selectedColor);
            editor.putInt("gmeaneZmtp", suggBgLight);
            editor.putInt("hsgzitReproo", secondaryLight);
            editor.putInt("vascendiOcsdh", tertiaryLight);
            editor.putInt("yrestoreCusto", backgroundDark);
            editor.putInt("oassuranSlumber", secondaryDark);
            editor.putInt("trtsHbfs", tertiaryDark);

            editor.apply();

            appHelper.shutdownLibraries();
        }

        persistInt(selectedColor);

        updateSwatch();

        callChangeListener(selectedColor);

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Keeps only fully opaque colors (alpha 255) with relative luminance below 0.60 from the
     * swatchColors array. It drops any color that isSimilarColor rates within 19.0 of one already
     * kept, so the first in resource order survives, and then sorts. A null context publishes an
     * empty array, which later calls treat as not loaded and retry.
     */
    private void loadColors(Context context) {
        if (loadingColors) {
            return;
        }

        if (BibleApplication.themeColors != null && BibleApplication.themeColors.length > 0) {
            return;
        }

        if (context == null) {
            BibleApplication.themeColors = new int[0];
            return;
        }

        loadingColors = true;

        ArrayList<int[]> rawColors = new ArrayList<>();
        ArrayList<Integer> uniqueColors = new ArrayList<>();

        TypedArray ta = context.getResources().obtainTypedArray(ArrayIds.swatchColors);
        try {
            for (int i = 0; i < ta.length(); i++) {
                // An entry that cannot be read as a color is skipped rather than ending the load.
                try {
                    int color = ta.getColor(i, 0);
                    int alpha = Color.alpha(color);
                    double lum = ColorUtils.calculateLuminance(color);

                    if (alpha == 255 && lum < 0.60) {
                        rawColors.add(new int[]{color, (int) (lum * 1000)});
                    }
                } catch (Exception ignored) {
                }
            }
        } finally {
            ta.recycle();
        }

        for (int[] c : rawColors) {
            int color = c[0];
            boolean similar = false;
            for (int existing : uniqueColors) {
                if (appHelper != null && appHelper.isSimilarColor(color, existing, 19.0)) {
                    similar = true;
                    break;
                }
            }
            if (!similar) uniqueColors.add(color);
        }

        // Grays last (lighter first), colors grouped by hue octant, lighter first within a group
        Collections.sort(uniqueColors, (color1, color2) -> {
            double[] lab1 = new double[3];
            double[] lab2 = new double[3];
            ColorUtils.colorToLAB(color1, lab1);
            ColorUtils.colorToLAB(color2, lab2);

            double chroma1 = Math.sqrt(lab1[1] * lab1[1] + lab1[2] * lab1[2]);
            double chroma2 = Math.sqrt(lab2[1] * lab2[1] + lab2[2] * lab2[2]);

            boolean isGray1 = chroma1 < 15.0;
            boolean isGray2 = chroma2 < 15.0;

            if (isGray1 && !isGray2) return 1;
            if (!isGray1 && isGray2) return -1;

            if (isGray1) {
                // Operands are swapped so the higher L, the lighter color, sorts first; the same
                // rule ends the hue comparison below.
                return Double.compare(lab2[0], lab1[0]);
            }

            double hue1 = Math.atan2(lab1[2], lab1[1]);
            double hue2 = Math.atan2(lab2[2], lab2[1]);

            if (hue1 < 0) hue1 += 2 * Math.PI;
            if (hue2 < 0) hue2 += 2 * Math.PI;

            // Hue is shifted into [0, 2π), so dividing by π/4 gives octants 0 to 7. For example, a
            // hue of 100° is 1.745 rad, and 1.745 / 0.785 = 2.2 gives octant 2.
            double hueStep = Math.PI / 4.0;
            int level1 = (int) (hue1 / hueStep);

            int level2 = (int) (hue2 / hueStep);

            if (level1 != level2) {
                return Integer.compare(level1, level2);
            }

            return Double.compare(lab2[0], lab1[0]);
        });

        // Filled before it is published, so a dialog never shows a palette of zeros.
        int[] colors = new int[uniqueColors.size()];
        for (int i = 0; i < uniqueColors.size(); i++) {
            colors[i] = uniqueColors.get(i);
        }
        BibleApplication.themeColors = colors;

        loadingColors = false;
    }

    private void updateSwatch() {
        if (colorView != null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(selectedColor);

            colorView.setBackground(circle);
        }
    }

    /**
     * With an empty palette it starts a load thread and returns after a toast, so the user must
     * tap again. Sizes are dp scaled by density. At density 2.0 the 56 dp column is 112 px and the
     * 8 dp gaps are 16 px. The 15 dp margin gives 30 px sides, 15 px top and 7 px bottom.
     */
    private void showColorDialog() {
        if (context == null) return;

        if (loadingColors) {
            if (appHelper != null) {
                appHelper.showToast(context, context.getString(StringIds.loadingMessage), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
            return;
        }

        int len = BibleApplication.themeColors != null
                ? BibleApplication.themeColors.length : 0;
        if (len == 0) {

            new Thread(this::startColorLoad).start();

            if (appHelper != null) {
                appHelper.showToast(context, context.getString(StringIds.loadingMessage), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
            return;
        }

        GridView grid = new GridView(context);

        grid.setColumnWidth((int) (56 * context.getResources().getDisplayMetrics().density));
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_SPACING);

        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        grid.setPadding(pad, pad, pad, pad);
        grid.setHorizontalSpacing(pad);
        grid.setVerticalSpacing(pad);

        grid.setAdapter(new ColorSwatchAdapter(context, BibleApplication.themeColors, selectedColor));

        ViewGroup dialogContainer = new FrameLayout(context);
        int containerPadding = (int) (15 * context.getResources().getDisplayMetrics().density);

        FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        gridParams.gravity = Gravity.CENTER;
        gridParams.setMargins(containerPadding, containerPadding / 2, containerPadding, containerPadding / 4);

        dialogContainer.addView(grid, gridParams);

        // Only one dialog is tracked: an open earlier dialog is dismissed before the new one
        // replaces it in colorDialog.
        if (colorDialog != null && colorDialog.isShowing()) {
            colorDialog.dismiss();
        }

        AlertDialog dialog = new AlertDialog.Builder(context, StyleIds.dialogTheme)
                .setTitle(getTitle())
                .setView(dialogContainer)
                .setNegativeButton(StringIds.cancel, null)
                .setCancelable(true)
                .create();

        grid.setOnItemClickListener((parent, view, pos, id) -> {
            onColorSelected(dialog, parent, view, pos, id);
        });

        colorDialog = dialog;

        // For a finishing or destroyed activity, the dialog is built and stored but never shown.
        if ((context instanceof Activity)) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }

        dialog.show();
        appHelper.tintNegativeButton(context, dialog);
    }

    /**
     * Lets callers build the palette before the first click, on the calling thread.
     */
    public void preloadColors(Context context) {
        if (BibleApplication.themeColors != null && BibleApplication.themeColors.length != 0) {
            return;
        }

        loadColors(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        colorView = holder.findViewById(IdIds.colorSwatch);

        if (context == null) return;

        // The persisted color wins; the defaultAccent resource applies only when nothing was
        // persisted.
        selectedColor = getPersistedInt(ContextCompat.getColor(context, BoolIds.defaultAccent));

        updateSwatch();
    }

    @Override
    protected void onClick() {
        showColorDialog();
    }

    /**
     * A dialog that is not showing is left referenced in colorDialog.
     */
    @Override
    public void onDetached() {
        super.onDetached();

        if (colorDialog != null && colorDialog.isShowing()) {
            colorDialog.dismiss();
            colorDialog = null;
        }
    }
}
