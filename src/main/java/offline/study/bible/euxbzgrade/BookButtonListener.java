/*
 * When clicked, opens the book picker dialog with the owner's base context and its current book
 * number from getBookNumber.
 */
package offline.study.bible.euxbzgrade;

import android.view.View;

import app.dialogs.BookPickerDialog;

class BookButtonListener implements View.OnClickListener {
    private final ChaptersActivity owner;

    BookButtonListener(ChaptersActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        BookPickerDialog.INSTANCE.showBookPicker(owner.baseContext,
                owner.getBookNumber());
    }
}
