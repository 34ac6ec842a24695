package app.model;

import io.realm.a1_2;
import io.realm.internal.o_2;
import io.realm.m0_2;

public abstract class VerseExtra extends m0_2 implements a1_2 {
	
	/**
	 * A null C() is reported as an empty string; getIndex returns f() unchanged.
	 */
	public String getLabel() {
		return C() != null ? C() : "";
	}
	public int getIndex() {
		return f();
	}
	@Override
	public abstract String C();

	@Override
	public abstract int f();

	public VerseExtra() {
		if (this instanceof o_2) {
			((o_2) this).y();
		}
	}
}
