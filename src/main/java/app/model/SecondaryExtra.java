package app.model;

import io.realm.e1_2;
import io.realm.internal.o_2;
import io.realm.m0_2;

public abstract class SecondaryExtra extends m0_2 implements e1_2 {
	
	@Override
	public abstract int f();
	
	@Override
	public abstract String h();
	
	public int getRank() {
		return f();
	}
	
	/**
	 * A null h() is reported as an empty string, so callers need no null check.
	 */
	public String getTitle() {
		return h() != null ? h() : "";
	}
	public SecondaryExtra() {
		if (this instanceof o_2) {
			((o_2) this).y();
		}
	}
}
