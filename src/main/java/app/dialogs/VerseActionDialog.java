/*
 * Shows a dialog for one verse where the user can read its text and write, save or clear a note,
 * then be sent on to a screen picked from the caller name. The host must be an activity that also
 * implements NoteChangeListener, and it receives onNoteChanged after each save or clear.
 * BibleRepository supplies the verse, book, note and chapter count and stores note changes. One
 * Intent is built after the dialog is shown and is shared by the save and clear listeners, which
 * add a result code and flags before launching it.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.base.BoolIds;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StyleIds;

import androidx.core.content.ContextCompat;

import app.ads.ReminderScheduler;

import app.background.AppUtils;
import app.background.BibleRepository;

import app.model.NoteData;
import app.model.VerseInfo;
import app.model.VerseItem;

import listeners.NoteChangeListener;

import offline.study.bible.BibleApplication;
import offline.study.bible.euxbzgrade.BenefacUtter;
import offline.study.bible.euxbzgrade.MeetiReturne;
import offline.study.bible.euxbzgrade.OverthrTheir;
import offline.study.bible.euxbzgrade.PetitioHjymt;
import offline.study.bible.ui.SearchActivity;

// Verse options
public enum VerseActionDialog {
    /**
     * The single constant carries verseNumber and chapterNumber as fields, so their values persist
     * across calls to showVerseDialog.
     */
    INSTANCE;

    // Current chapter and verse numbers
    int verseNumber = 1;
    /**
     * chapterNumber is overwritten only when the verse loads; if a later call's verse is missing,
     * the "Chap" extra carries the chapter from an earlier call, or 1 if there was none.
     */
    int chapterNumber = 1;
    /**
     * Needs a host that is both an AppCompatActivity and a NoteChangeListener; if none is found,
     * nothing is shown.
     */
    public void showVerseDialog(final Context context, final int book, final int chapter, final int verse, final String caller) {
         
         if (context == null) return;

         final AppUtils appUtils = AppUtils.INSTANCE;
            Context currentContext = context;
            // Unwraps ContextWrapper layers, stopping at the first context that is both an
            // AppCompatActivity and a NoteChangeListener; otherwise the loop runs until it reaches
            // a context that is not a wrapper.
            while (currentContext instanceof ContextWrapper) {
                if (currentContext instanceof AppCompatActivity && currentContext instanceof NoteChangeListener) {
                    break; // Found both AppCompatActivity and NoteChangeListener
                }
                currentContext = ((ContextWrapper) currentContext).getBaseContext();
            }

            // If the search ended on something that is not a listener the call returns silently; a
            // listener that is not an AppCompatActivity passes this check but is stopped by the
            // next one.
            if (!(currentContext instanceof NoteChangeListener)) return;
         final NoteChangeListener listener = (NoteChangeListener) currentContext;
         // Host activity
         if(currentContext instanceof AppCompatActivity){
         final AppCompatActivity host = (AppCompatActivity) currentContext;
         // DB access
         final BibleRepository repo = BibleRepository.INSTANCE;
         // Get verse data
         final VerseItem verseItem = repo.loadVerse(context, book, chapter, verse, "", null);
         
         // Book name
         final String bookName;
         // Book number
         final int bookNumber;
         
         final int textColor;
         
         // Create and configure the dialog
         final Dialog dlg = new Dialog(context, StyleIds.dialog_theme);
         dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dlg.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout dialogView = (LinearLayout) inflater.inflate(LayoutIds.verse_note_dialog, null);

        // Minimum height scaled by the font scale
        final float sp300 = 300;
        final float displayDensityScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // 300 sp in pixels, so a larger font scale gives a larger minimum height; at
        // scaledDensity 3.0 it is 900 px.
        dialogView.setMinimumHeight((int) (sp300 * displayDensityScaledDensity));
         VerseInfo bookEntry = null;
         // Book details are looked up through the verse's own book id, so when the verse is
         // missing no book is found.
         if (verseItem != null) {
             bookEntry = repo.getBookById(context,verseItem.getBookId());
             chapterNumber = verseItem.getChapter();
         }
         if (bookEntry != null) {
             bookNumber = bookEntry.getBookNumber();
             bookName = bookEntry.getBookName();
             verseNumber = bookEntry.getBookId();
            
         } else {
             // Fallback when the book is unknown: number 0 and an empty name are shown and sent on
             // in the intent, and the chapter count is queried for book 0.
             bookNumber = 0;
             bookName = "";

         } 
         
             textColor = appUtils.getThemeColor(context, "oeatethWmnv");
             
             // Existing note text if any
             final NoteData noteState = repo.getVerseState(book,chapter,verse);
             // No stored state means an empty note, which leads to the hidden date and disabled
             // Clear button below.
             final String noteText  = (noteState != null) ? noteState.getNote() : "";
             
             final EditText noteInput = dialogView.findViewById(IdIds.note_input);
             // Text fields
             final TextView verseTextView = dialogView.findViewById(IdIds.verse_text);
             final TextView verseNumberView = dialogView.findViewById(IdIds.verse_number);
             
             final TextView chapterNumberView = dialogView.findViewById(IdIds.chapter_number);
             final TextView bookNameView = dialogView.findViewById(IdIds.book_name);
             final TextView dateView = dialogView.findViewById(IdIds.verse_date);
             // One movement method is shared by the five text views; its onTouchEvent catches an
             // IndexOutOfBoundsException from the superclass and reports the touch as handled
             // instead of letting it propagate.
             final ArrowKeyMovementMethod movementMethod = new ArrowKeyMovementMethod() {
                 public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                     try {
                         return super.onTouchEvent(widget, buffer, event);
                     } catch (IndexOutOfBoundsException e) {
                         // Swallow the crash
                         return true; // Indicate the event was handled
                     }
                 }
             };
              // Scroll on long text 
             verseTextView.setMovementMethod(movementMethod);
             verseNumberView.setMovementMethod(movementMethod);
             chapterNumberView.setMovementMethod(movementMethod);
             bookNameView.setMovementMethod(movementMethod);
             dateView.setMovementMethod(movementMethod);
             // Buttons
             final Button saveButton = dialogView.findViewById(IdIds.ok);
             final Button cancelButton = dialogView.findViewById(IdIds.cancel);
             final Button clearButton = dialogView.findViewById(IdIds.clear);
             dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface dialog) {
                       
                     }
            } );  
             // Close button
             ImageView closeButton = dialogView.findViewById(IdIds.close);
             closeButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (dlg.isShowing()) {
                         dlg.dismiss();
                     }
                 }
             });
             // Note edit field setup
             if (noteInput != null) {
                 noteInput.setImeOptions(EditorInfo.IME_ACTION_DONE);  // "Done"
                 // setRawInputType sets the keyboard's input type without the single-line change
                 // that setInputType would apply, so the field keeps its layout while the keyboard
                 // shows a Done key.
                 noteInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
                 // Set background with border
                 Drawable background = noteInput.getBackground();
                 // Only a GradientDrawable background is restyled, with a theme fill and a 1 dp
                 // border in the text color (3 px at density 3.0); any other background is left as
                 // the layout set it.
                 if (background instanceof GradientDrawable) {
                     GradientDrawable gradientDrawable = (GradientDrawable) background;
                     // Set background color to match theme
                     gradientDrawable.setColor(appUtils.getThemeColor(context, "vascendiOcsdh"));
                     // Add border with theme color
                     int borderWidth = (int) (1 * context.getResources().getDisplayMetrics().density); // 1dp
                     gradientDrawable.setStroke(borderWidth, textColor);
                 }
             }
             // Set verse text
             bookNameView.setText(bookName);
             bookNameView.setTextColor(textColor);
             // The header uses the chapter and verse parameters as passed, e.g. chapter 3 and
             // verse 16 show as "3:" and "16".
             chapterNumberView.setText(String.format("%s:", chapter));
             chapterNumberView.setTextColor(textColor);
             verseNumberView.setText(String.valueOf(verse));
             verseNumberView.setTextColor(textColor);
             // Verse header
             verseTextView.setText(verseItem != null ? verseItem.getText() : "");
             if (!noteText.isEmpty()) {
                 // The whole note goes into the edit field, as the lists show it (a "|" typed in a
                 // note is text); the date comes from the note state.
                 String[] parts = noteText.split("\\|");
                 if (parts.length > 0) {
                     if (noteInput != null) {
                         noteInput.setText(noteText);
                     }
                     String dateText =  noteState.getDate();
                     // The stored date is passed through ReminderScheduler's formatDate and shown
                     // in parentheses.
                     dateView.setText("("+ReminderScheduler.INSTANCE.formatDate(dateText)+")");

                 }
                 else{
                     dateView.setVisibility(View.GONE);
                     clearButton.setEnabled(false);
                     clearButton.setTextColor(ContextCompat.getColor(context,BoolIds.disabled_text));
                 
                 }
             }
             else{
                 dateView.setVisibility(View.GONE);
                 // With no note there is nothing to clear, so Clear is disabled and greyed with
                 // the BoolIds.disabled_text color.
                 clearButton.setEnabled(false);
                 clearButton.setTextColor(ContextCompat.getColor(context,BoolIds.disabled_text));
                
             }
             // Setup and show dialog
             dlg.setContentView(dialogView);
             // The dialog is shown before the intent and button listeners below are set up; clicks
             // are dispatched on the UI thread only after this method has returned, so every
             // listener is in place by then.
             if (!host.isFinishing()) {
               dlg.show();
             }

             // Maps the caller name to a target screen, e.g. "Note" gives 3 and OverthrTheir; any
             // name not listed gives -1 and the PetitioHjymt screen.
             int screenIndex = switch (caller) {
                case "Search" -> 0;
                case "Fav"    -> 1;
                case "Mark"   -> 2;
                case "Note"   -> 3;
                default       -> -1;
            };
            Intent intent = switch (screenIndex) {
                case 0 -> {
                    // Returning to search clears the stored query before the search screen opens.
                    BibleApplication.searchQuery = "";
                    yield new Intent(context, SearchActivity.class);
                }
                case 1 -> new Intent(context, MeetiReturne.class);
                case 2 -> new Intent(context, BenefacUtter.class);
                case 3 -> new Intent(context, OverthrTheir.class);
                default -> new Intent(context, PetitioHjymt.class);
            };
             // Both the repository's book number and the raw book parameter travel with the
             // intent, under separate keys.
             intent.putExtra("Book", bookNumber);
             intent.putExtra("twilightEphraimColores", book);
             intent.putExtra("Chap", chapterNumber);
             
             intent.putExtra("ChapQuant", repo.getChapterCount(context,bookNumber));
             intent.putExtra("BookName", bookName);
             intent.putExtra("Ver", verse);
             // This string value is replaced by an int when save (1) or clear (2) is clicked,
             // before the intent is launched.
             intent.putExtra("mvuapVrotw","DecreasWonde");
             
             
             if (saveButton != null) {
                 saveButton.setTextColor(textColor);
                 saveButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         
                         if (noteInput != null) {
                             // The note is trimmed; blank input saves nothing and clears nothing,
                             // so the dialog just closes and any existing note stays.
                             String content = noteInput.getText().toString().trim();
                             if (!content.isEmpty()) {
                                 repo.saveNote(book, chapter, verse, content, "");
                                 // Update caller safely on UI thread
                                host.runOnUiThread(()-> {
                                     if (!host.isFinishing() && !host.isDestroyed()) {
                                         intent.putExtra("mvuapVrotw",1);
                                         intent.putExtra("gcalamThey",content);
                                         // setFlags replaces any earlier flags with
                                         // REORDER_TO_FRONT, so an existing instance of the target
                                         // screen is moved forward rather than a new one stacked.
                                         intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                         // The host is told about the new note before the target
                                         // screen is started.
                                         listener.onNoteChanged(verse,content, "");
                                         appUtils.startActivityDebounced(host, intent);
                                     }
                                 });
                             }
                         }
                         // Make sure the dialog is dismissed
                         if (dlg.isShowing()) {
                             // Dismissal here runs whether or not a note was saved or the host
                             // check passed.
                             dlg.dismiss();
                            }
                     }
                 });
             }
             if (clearButton != null) {
                 clearButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // The stored note is removed at once, before the host check below.
                         repo.clearNote(book, chapter, verse);
                         // Update caller safely on UI thread
                             host.runOnUiThread(()-> {
                                 // Dismissal sits inside this check, so if the host is finishing
                                 // or destroyed the note is cleared but the dialog stays open.
                                 if (!host.isFinishing() && !host.isDestroyed()) {
                                     intent.putExtra("mvuapVrotw",2);
                                     intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                     // An empty note string tells the host that the verse no
                                     // longer has a note.
                                     listener.onNoteChanged(verse,"" , "");
                                     appUtils.startActivityDebounced(host, intent);
                                     // Dismiss dialog
                                     if (dlg.isShowing()) {
                                        dlg.dismiss();
                                        }
                                 }
                             });
                     }
                 });
             }
              // Set up cancel button
              if (cancelButton != null) {
                 cancelButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                       
                         // Dismiss dialog
                         if (dlg.isShowing()) {
                             // Cancel only dismisses; text typed into the note field is discarded
                             // and the stored note is untouched.
                             dlg.dismiss();
                         }
                     }
                 });
             }
         }
   }
}
