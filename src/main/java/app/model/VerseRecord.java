package app.model;

import io.realm.g1_2;
import io.realm.internal.o_2;
import io.realm.m0_2;

/**
 * Natural order is by getRank ascending. Priority, score and weight play no part, so records of
 * equal rank compare as 0.
 */
public abstract class VerseRecord extends m0_2 implements Comparable,g1_2 {
	@Override
	public abstract int z();
	
	@Override
	public abstract String r();
	
	@Override
	public abstract int a();
	
	public int getPriority() {
		return a();
	}

	@Override
	public abstract int f();
	
	@Override
	public abstract int b();
	 
	public int getRank() {
		return z();
	}
	public int getScore() {
		return b();
	}
	public int compareByRank(VerseRecord verse) {
		return Integer.compare(this.getRank(), verse.getRank());
	}
	public String getTitleText() {
		return r() != null ? r() : "";
	}
	public int getWeight() {
		return f();
	}
	public VerseRecord() {
		if (this instanceof o_2) {
			((o_2) this).y();
		}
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
