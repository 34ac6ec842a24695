package listeners;

/**
 * Implemented by the screens that open VerseActionDialog (favourites, highlights, notes, search,
 * reader): the dialog calls it after a note was saved (note text) or cleared (empty text).
 */
public interface NoteChangeListener {

    /**
     * @param verse the verse number whose note changed
     * @param note  the saved note text, or "" when the note was cleared
     * @param extra extra data, "" when unused
     */
    void onNoteChanged(int verse, String note, String extra);
}
