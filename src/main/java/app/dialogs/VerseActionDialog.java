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

import listeners.ActionListener;

import offline.study.bible.BibleApplication;
import offline.study.bible.euxbzgrade.BenefacUtter;
import offline.study.bible.euxbzgrade.MeetiReturne;
import offline.study.bible.euxbzgrade.OverthrTheir;
import offline.study.bible.euxbzgrade.PetitioHjymt;
import offline.study.bible.ui.SearchActivity;

// Verse options
public enum VerseActionDialog {
    /**
     * Singleton; its verse and chapter fields persist across calls and are overwritten only when
     * data loads.
     */
    INSTANCE;

    // Current chapter and verse numbers
    int verseNumber = 1;
    int chapterNumber = 1;
    /**
     * Needs a host that is both an AppCompatActivity and an ActionListener; if none is found,
     * nothing is shown.
     */
    public void showVerseDialog(final Context context, final int book, final int chap, final int activeColor, final String activity) {
         
         if (context == null) return;

         final AppUtils settings = AppUtils.INSTANCE;
            Context currentContext = context;
            // Stops at the first context that is both types; otherwise it unwraps to the innermost
            // base context, which is then checked below.
            while (currentContext instanceof ContextWrapper) {
                if (currentContext instanceof AppCompatActivity && currentContext instanceof ActionListener) {
                    break; // Found both AppCompatActivity and ActionListener
                }
                currentContext = ((ContextWrapper) currentContext).getBaseContext();
            }

            if (!(currentContext instanceof ActionListener)) return;
         final ActionListener listenerRef = (ActionListener) currentContext;
         // Host activity
         if(currentContext instanceof AppCompatActivity){
         final AppCompatActivity m_content = (AppCompatActivity) currentContext;
         // DB access
         final BibleRepository repo = BibleRepository.INSTANCE;
         // Get verse data
         final VerseItem m_verseInfo = repo.loadVerse(context, book, chap, activeColor, "", null);
         
         // Book name
         final String bookName;
         // Book number
         final int Book;
         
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
         VerseInfo book_verses = null;
         if (m_verseInfo != null) {
             book_verses = repo.getVerseEntry(context,m_verseInfo.getBookId());
             // If the verse fails to load, chapterNumber and verseNumber keep their values from
             // the previous call.
             chapterNumber = m_verseInfo.getChapter();
         }
         if (book_verses != null) {
             Book = book_verses.getBookNumber();
             bookName = book_verses.getBookName();
             verseNumber = book_verses.getBookId();
            
         } else {
             // Without a verse entry the book number is 0 and the name is empty; these still go
             // into the intent extras below.
             Book = 0;
             bookName = "";

         } 
         
             textColor = settings.getThemeColor(context, "oeatethWmnv");
             
             // Existing note text if any
             final NoteData noteState = repo.getVerseState(book,chap,activeColor);
             final String noteText  = (noteState != null) ? noteState.getNote() : "";
             
             final EditText m_content_verses = dialogView.findViewById(IdIds.note_input);
             // Text fields
             final TextView m_content_title = dialogView.findViewById(IdIds.verse_text);
             final TextView m_content_chap = dialogView.findViewById(IdIds.verse_number);
             
             final TextView m_content_verse = dialogView.findViewById(IdIds.chapter_number);
             final TextView m_verse_book = dialogView.findViewById(IdIds.book_name);
             final TextView m_verse_date = dialogView.findViewById(IdIds.verse_date);
             // Touches that throw IndexOutOfBoundsException are reported as handled so the text
             // views do not crash.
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
             m_content_title.setMovementMethod(movementMethod);
             m_content_chap.setMovementMethod(movementMethod);
             m_content_verse.setMovementMethod(movementMethod);
             m_verse_book.setMovementMethod(movementMethod);
             m_verse_date.setMovementMethod(movementMethod);
             // Buttons
             final Button m_save_verses = dialogView.findViewById(IdIds.ok);
             final Button m_cancel_verses = dialogView.findViewById(IdIds.cancel);
             final Button m_clear_verses = dialogView.findViewById(IdIds.clear);
             dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface dialog) {
                       
                     }
            } );  
             // Close button
             ImageView closeBtn = dialogView.findViewById(IdIds.close);
             closeBtn.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (dlg.isShowing()) {
                         dlg.dismiss();
                     }
                 }
             });
             // Note edit field setup
             if (m_content_verses != null) {
                 // Raw input type keeps the field single-class text while the IME shows a Done
                 // action.
                 m_content_verses.setImeOptions(EditorInfo.IME_ACTION_DONE);  // "Done"
                 m_content_verses.setRawInputType(InputType.TYPE_CLASS_TEXT);
                 // Set background with border
                 Drawable background = m_content_verses.getBackground();
                 // The border is drawn only if the background is a GradientDrawable; other
                 // backgrounds are left unchanged.
                 if (background instanceof GradientDrawable) {
                     GradientDrawable gradientDrawable = (GradientDrawable) background;
                     // Set background color to match theme
                     gradientDrawable.setColor(settings.getThemeColor(context, "vascendiOcsdh"));
                     // Add border with theme color
                     int borderWidth = (int) (1 * context.getResources().getDisplayMetrics().density); // 1dp
                     gradientDrawable.setStroke(borderWidth, textColor);
                 }
             }
             // Set verse text
             m_verse_book.setText(bookName);
             m_verse_book.setTextColor(textColor);
             // The chapter label shows a trailing colon, for example chapter 3 becomes "3:".
             m_content_verse.setText(String.format("%s:", chap));
             m_content_verse.setTextColor(textColor);
             m_content_chap.setText(String.valueOf(activeColor));
             m_content_chap.setTextColor(textColor);
             // Verse header
             m_content_title.setText(m_verseInfo != null ? m_verseInfo.getText() : "");
             if (!noteText.isEmpty()) {
                 // The whole note goes into the edit field, as the lists show it (a "|" typed in a
                 // note is text); the date comes from the note state.
                 String[] parts = noteText.split("\\|");
                 if (parts.length > 0) {
                     if (m_content_verses != null) {
                         m_content_verses.setText(noteText);
                     }
                     // noteState cannot be null here, because a null state gives an empty noteText
                     // and this branch is skipped.
                     String dateText =  noteState.getDate();
                     m_verse_date.setText("("+ReminderScheduler.INSTANCE.formatDate(dateText)+")");

                 }
                 else{
                     // With no note, the date is hidden and clear is disabled, since there is
                     // nothing to clear.
                     m_verse_date.setVisibility(View.GONE);
                     m_clear_verses.setEnabled(false);
                     m_clear_verses.setTextColor(ContextCompat.getColor(context,BoolIds.disabled_text));
                 
                 }
             }
             else{
                 m_verse_date.setVisibility(View.GONE);
                 // This is the same handling as the branch above, for when no note text exists at
                 // all.
                 m_clear_verses.setEnabled(false);
                 m_clear_verses.setTextColor(ContextCompat.getColor(context,BoolIds.disabled_text));
                
             }
             // Setup and show dialog
             dlg.setContentView(dialogView);
             if (!m_content.isFinishing()) {
               dlg.show();
             }

             // Maps the caller name to the screen to return to; an unknown name returns to
             // PetitioHjymt.
             int buttonIndex = switch (activity) {
                case "Search" -> 0;
                case "Fav"    -> 1;
                case "Mark"   -> 2;
                case "Note"   -> 3;
                default       -> -1;
            };
            Intent i = switch (buttonIndex) {
                case 0 -> {
                    // Clears the search text before returning to the search screen.
                    BibleApplication.searchQuery = "";
                    yield new Intent(context, SearchActivity.class);
                }
                case 1 -> new Intent(context, MeetiReturne.class);
                case 2 -> new Intent(context, BenefacUtter.class);
                case 3 -> new Intent(context, OverthrTheir.class);
                default -> new Intent(context, PetitioHjymt.class);
            };
             // The intent is built once and shared by save and clear; each sets its own extras
             // before it is sent.
             i.putExtra("Book", Book);
             i.putExtra("twilightEphraimColores", book);
             i.putExtra("Chap", chapterNumber);
             
             // The count is looked up using the book number, which is 0 when no verse entry was
             // found.
             i.putExtra("ChapQuant", repo.getVerseCount(context,Book));
             i.putExtra("BookName", bookName);
             i.putExtra("Ver", activeColor);
             i.putExtra("mvuapVrotw","DecreasWonde");
             
             
             if (m_save_verses != null) {
                 m_save_verses.setTextColor(textColor);
                 m_save_verses.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         
                         if (m_content_verses != null) {
                             String content = m_content_verses.getText().toString().trim();
                             if (!content.isEmpty()) {
                                 // Blank or whitespace-only input saves nothing, but the dialog is
                                 // still dismissed.
                                 repo.saveNote(book, chap, activeColor, content, "");
                                 // Update caller safely on UI thread
                                m_content.runOnUiThread(()-> {
                                     if (!m_content.isFinishing() && !m_content.isDestroyed()) {
                                         // Overwrites the string placed under the same key above
                                         // with an int code, 1 for a saved note.
                                         i.putExtra("mvuapVrotw",1);
                                         i.putExtra("gcalamThey",content);
                                         i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                         listenerRef.onNoteChanged(activeColor,content, "");
                                         settings.startActivityDebounced(m_content, i);
                                     }
                                 });
                             }
                         }
                         // Make sure the dialog is dismissed
                         if (dlg.isShowing()) {
                             dlg.dismiss();
                            }
                     }
                 });
             }
             if (m_clear_verses != null) {
                 m_clear_verses.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // The note is cleared in the repository before the activity check, so it
                         // is removed even if no navigation happens.
                         repo.clearNote(book, chap, activeColor);
                         // Update caller safely on UI thread
                             m_content.runOnUiThread(()-> {
                                 if (!m_content.isFinishing() && !m_content.isDestroyed()) {
                                     // Code 2 marks a cleared note; the listener gets an empty
                                     // note text.
                                     i.putExtra("mvuapVrotw",2);
                                     i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                     listenerRef.onNoteChanged(activeColor,"" , "");
                                     settings.startActivityDebounced(m_content, i);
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
              if (m_cancel_verses != null) {
                 m_cancel_verses.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                       
                         // Dismiss dialog
                         if (dlg.isShowing()) {
                             dlg.dismiss();
                         }
                     }
                 });
             }
         }
   }
}
