/*
 * Shows a modal font-size picker over the nearest AppCompatActivity found behind the given
 * context, with a 0 to 10 seek bar, a live preview, and OK, Cancel, close and reset controls. One
 * SharedPreferences editor is opened per call and shared by every listener. Dragging queues
 * "fontTempLevel" on it. OK hands the chosen level to FontSizer.saveFontLevel, queues "fontSize"
 * and applies everything, while Cancel and close queue removal of "fontTempLevel" and apply. When
 * activityName is "PetitioHjymt", OK also relaunches the host's own class 100 ms later, carrying
 * the reading position unless daily is 7.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.base.AttrIds;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;
import app.base.StyleIds;

import androidx.core.app.ActivityOptionsCompat;

import app.background.AppUtils;
import app.background.FontSizer;

import offline.study.bible.BibleApplication;

// Font size selection
public enum FontSizeDialog {
    /**
     * The single enum constant is how callers reach the dialog; it holds no fields, so each call
     * builds its own dialog, editor and listeners.
     */
    INSTANCE;

    // Font size selection
    public void showFontDialog(final Context context, final int verse, final int book, final int chapter, final int chapterCount, final String bookName, final int daily, String activityName) {
        // host is assigned only once an AppCompatActivity is found below, and is checked at the
        // end so the dialog is not shown over a finishing activity.
        final Activity host;
        final AppUtils appUtils = AppUtils.INSTANCE;
        SeekBar seekBar;
        Context currentContext = context;
            // Unwraps ContextWrapper layers until an AppCompatActivity turns up or the chain ends
            // in a context that is not a wrapper; if no activity is found the outer if is skipped
            // and the method returns without showing anything or telling the user.
            while (currentContext instanceof ContextWrapper && !(currentContext instanceof AppCompatActivity)){
                currentContext = ((ContextWrapper) currentContext).getBaseContext();
            }
        
                    if(currentContext instanceof AppCompatActivity) {
                        host = (AppCompatActivity) currentContext;
                        // hostContext is the unwrapped activity, used for the relaunch intent so
                        // its target class is the activity's own rather than that of a wrapper
                        // passed in as context.
                        final Context hostContext = currentContext;
         
                        // Without preferences there is nowhere to store the level, so the user
                        // gets a short centered toast and no dialog is built.
                        SharedPreferences settingsPrefs = appUtils.getPrefs(context);
                        if (settingsPrefs == null) {
                            appUtils.showToast(context, context.getString(StringIds.settings_unavailable), Toast.LENGTH_SHORT, Gravity.CENTER);
                            return;
                        }
                        // One editor serves every listener below; values queued on it while
                        // dragging stay pending until OK, Cancel or close calls apply().
                        final SharedPreferences.Editor editor = settingsPrefs.edit();
         
                        // The same accent color tints the title, level label, seek bar, OK and
                        // reset buttons.
                        int accentColor = appUtils.getThemeColor(context, "oeatethWmnv");
                        // Create and configure the dialog
                        final Dialog dlg = new Dialog(context, StyleIds.dialog_theme);
                        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dlg.setCancelable(true);
         
                        // Inflate layout
                        LayoutInflater inflater = LayoutInflater.from(context);
                        // Inflated with a null parent because the dialog becomes its parent
                        // through setContentView at the end.
                        FrameLayout dialogView = (FrameLayout) inflater.inflate(LayoutIds.font_size_dialog, null);
         
                        // Set minimum height ~ 400dp
                        int minHeightPx = (int) (400 * context.getResources().getDisplayMetrics().density);
                        // The dp value is multiplied by display density, e.g. at density 2.75 the
                        // minimum height is 1100 px.
                        dialogView.setMinimumHeight(minHeightPx);
         
                        // Bind UI elements
                        seekBar = dialogView.findViewById(IdIds.font_seekbar);
                        TextView title = dialogView.findViewById(IdIds.font_title);
         
                        TextView previewText = dialogView.findViewById(IdIds.font_preview);
         
                        TextView levelText    = dialogView.findViewById(IdIds.font_level);
         
                        TextView okButton=dialogView.findViewById(IdIds.ok);
                        TextView cancelButton=dialogView.findViewById(IdIds.cancel);
         
                        // Apply accent color
                        if (title != null) {
                            title.setTextColor(accentColor);
                        }
         
                        // Load saved font level
                        int savedLevel = settingsPrefs.getInt("fontLevel", appUtils.getDefaultFontLevel());
                            
                        // Sample content in dialog
                        if (previewText != null) {
                            // Lets the sample text scroll inside the preview when a large level
                            // makes it overflow.
                            previewText.setMovementMethod(new ScrollingMovementMethod());
                            FontSizer.applyFontSize(previewText,context,savedLevel);
                        }
                        // Font level label
                           if (levelText != null) {
                               levelText.setText(FontSizer.fontLevelLabel(context,savedLevel));
                               levelText.setTextColor(accentColor);
                           }
                         // SeekBar setup
                            if (seekBar != null) {
                                // Levels run 0 to 10; SeekBar clamps a saved level outside that
                                // range to its nearest end.
                                seekBar.setMax(10);
                                seekBar.setProgress(savedLevel);
                                seekBar.setProgressTintList(ColorStateList.valueOf(accentColor));
                                seekBar.setThumbTintList(ColorStateList.valueOf(accentColor));
                                // The listener ignores fromUser, so programmatic setProgress calls
                                // such as the reset button's also refresh the preview and label
                                // and queue a temporary level.
                                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                                        // Live preview as user drags
                                        if (previewText != null) {
                                            FontSizer.applyFontSize(previewText,context, progress);
                                        }
                                        if (levelText != null) {
                                            levelText.setText(FontSizer.fontLevelLabel(context, progress));
                                        }
                                         // Only queued on the shared editor, not applied; it is
                                         // committed by OK's apply() or dropped when Cancel or
                                         // close queue its removal.
                                         editor.putInt("fontTempLevel", progress);  
                                    }
                                    @Override public void onStartTrackingTouch(SeekBar sb) {}
                                    @Override public void onStopTrackingTouch(SeekBar sb) {}
                                });
                            }
                            // OK / Cancel buttons
                            if (okButton != null) {
                                okButton.setTextColor(accentColor);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                   
                                    @Override
                                    public void onClick(View v) {
                                        // Reads the seek bar rather than fontTempLevel; with no
                                        // seek bar in the layout the level saved is 0.
                                        int chosenLevel= (seekBar != null) ? seekBar.getProgress() : 0;

                                        FontSizer.saveFontLevel(editor, chosenLevel);
                            
                                        editor.putInt("fontSize", chosenLevel);
                                        // A single apply() commits everything queued on the
                                        // editor, including the last fontTempLevel written while
                                        // dragging, and writes to disk asynchronously.
                                        editor.apply();
                                        // Only this activity name triggers a relaunch; for any
                                        // other name OK just saves and closes.
                                        if(activityName.equals("PetitioHjymt")){
                                            // Relaunches the class of the host activity, with
                                            // CLEAR_TOP so the existing instance is brought
                                            // forward instead of stacking a new one.
                                            Intent intent = new Intent(hostContext, hostContext.getClass());
                                            
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                       
                                            // When daily is 7 the intent carries no position
                                            // extras and reloadChapter is left as it was; for any
                                            // other value the verse, book, chapter, chapter count,
                                            // book name and daily value travel with the intent and
                                            // the application is flagged to reload the chapter.
                                            if (daily != 7) {
                                                intent.putExtra("Ver", verse);
                                                intent.putExtra("Book", book);
                                                intent.putExtra("Chap", chapter);
                                                intent.putExtra("ChapQuant", chapterCount);
                                                intent.putExtra("BookName", bookName);
                                                intent.putExtra("Daily",daily);
                                                BibleApplication.reloadChapter=true;
                                            }
                                            // The launch is posted 100 ms later on the main
                                            // looper, while the dialog is dismissed straight away
                                            // below, so the dialog is already closing when the
                                            // activity is restarted.
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                                // Low-RAM devices start the activity without the
                                                // custom fade animation bundle.
                                                if (!BibleApplication.lowRamDevice) {
                                                    Bundle options = ActivityOptionsCompat.makeCustomAnimation(hostContext, AttrIds.fade_in, AttrIds.fade_out).toBundle();
                                                    context.startActivity(intent, options);
                                                } else {
                                                    context.startActivity(intent);
                                                }
                                            }, 100);
                                        }
                                    // Dismissal runs whatever activityName is; the isShowing check
                                    // avoids dismissing a dialog that is already gone.
                                    if (dlg.isShowing()) {
                                        dlg.dismiss();
                                    }
                                    }
                                });
                            }
                            if(cancelButton!=null){
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                   
                                    @Override
                                    public void onClick(View v) {
                                        // Queuing removal of the temporary level and applying it
                                        // discards the dragged value while leaving the stored
                                        // "fontLevel" and "fontSize" unchanged.
                                        editor.remove("fontTempLevel");
                                        editor.apply();
                                      
                                    // Quietly reset and dismiss without applying changes
                                    if (dlg.isShowing()) {
                                        dlg.dismiss();
                                    }
                                }
                            });
                        }
                        // Close button
                        ImageView closeButton = dialogView.findViewById(IdIds.close);
                        // Behaves like Cancel: the temporary level is removed and the dialog
                        // closes with the saved level unchanged.
                        closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                          editor.remove("fontTempLevel");
                                          editor.apply();
                                        // Make sure the dialog is dismissed
                                        if (dlg.isShowing()) {
                                            dlg.dismiss();
                                        }
                                    }
                                });
                        // reset to default
                        TextView resetButton = dialogView.findViewById(IdIds.font_reset);
                        if (resetButton != null) {
                            resetButton.setTextColor(accentColor);
                            resetButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The default comes from FontSizer.screenSizeClass; moving the
                                    // seek bar fires onProgressChanged, which updates the preview
                                    // and queues the temporary level, but nothing is saved until
                                    // OK.
                                    int defaultLevel=FontSizer.screenSizeClass(context);
                                    if (seekBar != null){
                                        seekBar.setProgress(defaultLevel);
                                    }
                                }
                            });
                         }            
                        // Show
                        dlg.setContentView(dialogView);
                        // Showing a dialog over an activity that is finishing can fail because its
                        // window is going away, so the dialog is shown only while the host is
                        // still active.
                        if (!host.isFinishing()) {
                            dlg.show();
                        }
                    }
                }
        }
