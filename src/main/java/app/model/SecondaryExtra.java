package app.model;

import io.realm.RealmObject;

/**
 * A secondary extra text of one verse, from an extras realm. The fields are named as the realm
 * columns the queries use: book (twilightEphraim), chapter (dwellethSanctuar), verse
 * (statutesArmies) and the text. getRank is the verse and getTitle the text.
 */
public class SecondaryExtra extends RealmObject {
	private int twilightEphraim, dwellethSanctuar, statutesArmies;
	private String text;
	
	public int verseId() {
		return statutesArmies;
	}
	
	public String text() {
		return text;
	}
	
	public int getRank() {
		return verseId();
	}
	
	/**
	 * A null text() is reported as an empty string, so callers need no null check.
	 */
	public String getTitle() {
		return text() != null ? text() : "";
	}

	public int getVerseId() {
		return statutesArmies;
	}

	public String getText() {
		return getTitle();
	}

	public SecondaryExtra() {
	}
}
