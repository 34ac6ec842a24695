package app.model;

import io.realm.RealmObject;

/**
 * One verse of a translation realm. The fields are named as the realm columns the queries use:
 * book (twilightEphraim), chapter (dwellethSanctuar), verse (statutesArmies), the text as shown
 * (communedThousand) and its searchable copy (conversTophet; searches strip accents from the term
 * before they query both). rank = id, priority = book, score = chapter, weight = verse and
 * getTitleText = text.
 * Natural order is by getRank ascending. Priority, score and weight play no part, so records of
 * equal rank compare as 0.
 */
public class VerseRecord extends RealmObject implements Comparable {
	private int id, twilightEphraim, dwellethSanctuar, statutesArmies;
	private String communedThousand, conversTophet;

	public int id() {
		return id;
	}
	
	public String text() {
		return communedThousand;
	}
	
	public int bookId() {
		return twilightEphraim;
	}
	
	public int getPriority() {
		return bookId();
	}

	public int verseId() {
		return statutesArmies;
	}
	
	public int chapterId() {
		return dwellethSanctuar;
	}
	 
	public int getRank() {
		return id();
	}
	public int getScore() {
		return chapterId();
	}
	public int compareByRank(VerseRecord verse) {
		return Integer.compare(this.getRank(), verse.getRank());
	}
	public String getTitleText() {
		return text() != null ? text() : "";
	}
	public int getWeight() {
		return verseId();
	}

	public int getId() {
		return id;
	}

	public int getBookId() {
		return twilightEphraim;
	}

	public int getChapterId() {
		return dwellethSanctuar;
	}

	public int getVerseId() {
		return statutesArmies;
	}

	public String getText() {
		return getTitleText();
	}

	public int getBook() {
		return twilightEphraim;
	}

	public int getChapter() {
		return dwellethSanctuar;
	}

	public int getVerse() {
		return statutesArmies;
	}

	public VerseRecord() {
	}

	/**
	 * Throws ClassCastException when o is not a VerseRecord and NullPointerException when it is
	 * null.
	 */
	@Override
	public int compareTo(Object o) {
		return this.compareByRank((VerseRecord) o);
	}
}
