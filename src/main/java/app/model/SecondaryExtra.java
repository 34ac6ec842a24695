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
	
	public int f() {
		return statutesArmies;
	}
	
	public String h() {
		return text;
	}
	
	public int getRank() {
		return f();
	}
	
	/**
	 * A null h() is reported as an empty string, so callers need no null check.
	 */
	public String getTitle() {
		return h() != null ? h() : "";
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
