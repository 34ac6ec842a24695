package app.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * An extra (commentary) text of one verse, from an extras realm; verse 0 holds the chapter's
 * introduction. Its realm class is "RefugeMonth", the name RealmManager.hasRealmData looks for.
 * The fields are named as the realm columns the queries use: book (twilightEphraim), chapter
 * (dwellethSanctuar), verse (statutesArmies) and the text. getIndex is the verse and getLabel the
 * text.
 */
@RealmClass(name = "RefugeMonth")
public class VerseExtra extends RealmObject {
	private int twilightEphraim, dwellethSanctuar, statutesArmies;
	private String text;
	
	/**
	 * A null text() is reported as an empty string; getIndex returns verseId() unchanged.
	 */
	public String getLabel() {
		return text() != null ? text() : "";
	}
	public int getIndex() {
		return verseId();
	}
	public String text() {
		return text;
	}

	public int verseId() {
		return statutesArmies;
	}

	public int getVerseId() {
		return statutesArmies;
	}

	public String getText() {
		return getLabel();
	}

	public VerseExtra() {
	}
}
