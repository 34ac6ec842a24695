package app.model;

/**
 * Mutable holder with no validation. Setters store whatever they receive, null included, while
 * every text getter maps null to an empty string, so callers never get null back.
 */
public class VerseItem {
    private String path;
    private int position;
    private String url;
    private CharSequence summary;
    private boolean hidden;
    private CharSequence label;
    private String author;
    private String subtitle;
    /**
     * These default to 0 until set, and the setters accept any int, negatives included.
     */
    private int length, width, height, duration;
    private String title;

    /**
     * @param url path to set
     */
    public void setPath(String url) {
        this.path = url;
    }

    public int getWidth() {
        return width;
    }

    public int getLength() {
        return length;
    }

    /***
     * @param length to set
     */
    public void setLength(int length) {
        this.length = length;
    }

    /**
     * @param position  to set
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public String getSubtitle() {
        // A stored empty subtitle and a never-set one look the same to callers.
        if (this.subtitle != null) {
            return this.subtitle;
        } else {
            return "";
        }
    }

    public CharSequence getLabel() {
        // A non-null label is returned as the same CharSequence, so a mutable sequence passed to
        // setLabel still changes afterwards.
        return label != null ? label : "";
    }

    public int getDuration() {
        return duration;
    }

    public int getPosition() {
        return position;
    }
    /**
     * @param label to set
     */
    public void setLabel(CharSequence label) {
        this.label = label;
    }

    /**
     * @param width to set
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title != null ? this.title : "";
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public CharSequence getSummary() {
        return summary != null ? summary : "";
    }
    /**
     * @param height to set
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @param url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }
    /**
     * @param duration to set
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * @param hidden     to set
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    public String getPath() {
        return path != null ? path : "";
    }

    public String getAuthor() {
        return author != null ? author : "";
    }

    /*
     * One verse row. The fields above are read by VerseListAdapter as: width = book id,
     * height = chapter, position = verse, duration = record id, length = highlight colour,
     * hidden = favourite, title = plain text, summary = rendered (HTML) text, label = rendered
     * extra text and subtitle = text of the second translation. The accessors below give them
     * the names the repository and the screens use.
     */
    private String note, date, extraText;

    public int getId() {
        return getDuration();
    }

    public void setId(int id) {
        setDuration(id);
    }

    public int getBookId() {
        return getWidth();
    }

    public void setBookId(int bookId) {
        setWidth(bookId);
    }

    public int getChapterId() {
        return getHeight();
    }

    public void setChapterId(int chapterId) {
        setHeight(chapterId);
    }

    public int getVerseId() {
        return getPosition();
    }

    public void setVerseId(int verseId) {
        setPosition(verseId);
    }

    public String getText() {
        return getTitle();
    }

    public void setText(String text) {
        setTitle(text);
    }

    public CharSequence getSpannedText() {
        return getSummary();
    }

    public void setSpannedText(CharSequence spannedText) {
        setSummary(spannedText);
    }

    public int getColor() {
        return getLength();
    }

    public void setColor(int color) {
        setLength(color);
    }

    public boolean isFavorite() {
        return isHidden();
    }

    public void setFavorite(boolean favorite) {
        setHidden(favorite);
    }

    public String getNote() {
        return note != null ? note : "";
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDate() {
        return date != null ? date : "";
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExtraText() {
        return extraText != null ? extraText : "";
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public CharSequence getSpannedExtra() {
        return getLabel();
    }

    public void setSpannedExtra(CharSequence spannedExtra) {
        setLabel(spannedExtra);
    }

    public String getSecondaryText() {
        return getSubtitle();
    }

    public void setSecondaryText(String secondaryText) {
        setSubtitle(secondaryText);
    }

    /*
     * Other names the screens use for the same values: book, chapter and verse (also
     * getBookNumber, getChapterNumber and getVerseNumber, all the verse's own ids), the rendered
     * text (setHtml, getFormattedText), highlight colour, favourite (isEmphasized), note
     * (getHeading), date (getReference) and rendered extra text (getHeadingText).
     */
    public int getBook() {
        return getBookId();
    }

    public void setBook(int book) {
        setBookId(book);
    }

    public int getChapter() {
        return getChapterId();
    }

    public void setChapter(int chapter) {
        setChapterId(chapter);
    }

    public int getVerse() {
        return getVerseId();
    }

    public void setVerse(int verse) {
        setVerseId(verse);
    }

    public int getBookNumber() {
        return getBookId();
    }

    public int getChapterNumber() {
        return getChapterId();
    }

    public int getVerseNumber() {
        return getVerseId();
    }

    public void setHtml(CharSequence html) {
        setSpannedText(html);
    }

    public CharSequence getFormattedText() {
        return getSpannedText();
    }

    public int getHighlight() {
        return getColor();
    }

    public boolean isEmphasized() {
        return isFavorite();
    }

    public String getHeading() {
        return getNote();
    }

    public String getReference() {
        return getDate();
    }

    public CharSequence getHeadingText() {
        return getSpannedExtra();
    }
}
