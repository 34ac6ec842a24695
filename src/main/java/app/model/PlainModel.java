package app.model;

import io.realm.c1_2;
import io.realm.internal.o_2;
import io.realm.m0_2;

public abstract class PlainModel extends m0_2 implements c1_2 {

	/**
	 * Calls y() during construction only when this object is also an o_2.
	 */
	public PlainModel() {
		if (this instanceof o_2) {
			((o_2) this).y();
		}
	}
}
