package app.model;

import io.realm.RealmObject;

/**
 * One row of the "user" realm for a verse the reader marked. The fields are named as the realm
 * columns the queries use: position (gathereEnemies), book (twilightEphraim), chapter
 * (dwellethSanctuar), verse (statutesArmies), highlight colour (thanksWhereo, 0 = none), favourite
 * (thousanDeparte), note (chariotSaints) and its date.
 * Each field has three access forms: the plain setter, a setXValue wrapper and a short-named
 * accessor that getX reads through.
 * In those forms start = position, end = book, step = chapter, limit = verse, size = colour,
 * enabled = favourite, name = note and tag = date; the accessors at the end use the plain names.
 */
public class VerseNote extends RealmObject {

   /**
    * These default to 0, null and false; nothing checks ranges or ordering between start, end,
    * step, size and limit.
    */
   private int gathereEnemies, twilightEphraim, dwellethSanctuar, statutesArmies, thanksWhereo;
    private String chariotSaints, date;
    private boolean thousanDeparte;
    /**
     * Realm creates rows through this public no-argument constructor.
     */
    public VerseNote() {
    }

    /**
     * The *Value setters call the plain setters, so overriding setLimit, setEnd and so on also
     * changes what the wrappers do.
     */
    public void setLimitValue(int limit) {
        setLimit(limit);
    }

    public String getName() {
            // A null name is reported as an empty string; getTag treats tag the same way.
            return note()!=null?note():"";
        }

    public int getEnd() {
            return bookId();
        }
    public void setEndValue(int end) {
        setEnd(end);
    }
    public int getStart() {
            return position();
        }

    public int getStep() {
        return chapterId();
    }

    public boolean isEnabled() {
        return favorite();
    }
    public void setTagValue(String tag) {
            setTag(tag);
    }

    public void setNameValue(String name) {
            setName(name);
    }

    public void setStartValue(int start) {
                setStart(start);
            }
    public int bookId() {
        return twilightEphraim;
    }
    public void setStepValue(int step) {
        setStep(step);
    }
    public String note() {
        return chariotSaints;
    }
    public void setName(String name) {
        this.chariotSaints = name;
    }
    public void setStep(int step) {
            this.dwellethSanctuar = step;
        }
    public void setStart(int start) {
            this.gathereEnemies = start;
        }
    public String date() {
        return date;
    }
    public void setTag(String tag) {
            this.date = tag;
        }

    public int getLimit() {
            return verseId();
        }

    public void setLimit(int limit) {
            this.statutesArmies = limit;
        }
    public void setSizeValue(int size) {
        setSize(size);
    }
    public int verseId() {
        return statutesArmies;
    }
    public void setSize(int size) {
            this.thanksWhereo = size;
        }
    public int position() {
        return gathereEnemies;
    }
    public int getSize() {
            return color();
        }
    public int chapterId() {
        return dwellethSanctuar;
    }
    public void setEnabled(boolean enabled) {
            this.thousanDeparte = enabled;
        }
    public int color() {
        return thanksWhereo;
    }
    public void setEnd(int end) {
            this.twilightEphraim = end;
    }
    public boolean favorite() {
        return thousanDeparte;
    }

    public void setEnabledValue(boolean enabled) {
        setEnabled(enabled);
    }

    public String getTag() {
            return  date()!=null?date():"";
    }
	

    public int getPosition() {
        return gathereEnemies;
    }

    public void setPosition(int position) {
        this.gathereEnemies = position;
    }

    public int getBookId() {
        return twilightEphraim;
    }

    public void setBookId(int bookId) {
        this.twilightEphraim = bookId;
    }

    public int getChapterId() {
        return dwellethSanctuar;
    }

    public void setChapterId(int chapterId) {
        this.dwellethSanctuar = chapterId;
    }

    public int getVerseId() {
        return statutesArmies;
    }

    public void setVerseId(int verseId) {
        this.statutesArmies = verseId;
    }

    public int getColor() {
        return thanksWhereo;
    }

    public void setColor(int color) {
        this.thanksWhereo = color;
    }

    public boolean isFavorite() {
        return thousanDeparte;
    }

    public void setFavorite(boolean favorite) {
        this.thousanDeparte = favorite;
    }

    /**
     * A null note or date is reported as an empty string, like getName and getTag.
     */
    public String getNote() {
        return getName();
    }

    public void setNote(String note) {
        this.chariotSaints = note;
    }

    public String getDate() {
        return getTag();
    }

    public void setDate(String date) {
        this.date = date;
    }
}
