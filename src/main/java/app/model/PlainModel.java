package app.model;

import io.realm.RealmObject;

/**
 * The other class of the content realms' schema (RealmManager.ContentModule, "VerseTag" there); no
 * code reads or queries it.
 */
public class PlainModel extends RealmObject {

	/**
	 * Realm creates rows through this public no-argument constructor.
	 */
	public PlainModel() {
	}
}
