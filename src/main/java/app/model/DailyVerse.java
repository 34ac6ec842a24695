package app.model;

import io.realm.internal.o_2;
import io.realm.m0_2;
import io.realm.w0_2;

/**
 * Every getXValue delegates to an abstract accessor from a subclass. setTotalValue writes through
 * setTotal while getTotalValue reads B(), so they agree only if the subclass links them.
 */
public abstract class DailyVerse extends m0_2 implements w0_2 {
        public int getIndexValue() {
            return l();
        }

        public int getLimitValue() {
            return b();
        }

        public int getCountValue() {
                    return a();
                }
        public int getOffsetValue() {
            return f();
                    }

        public void setTotalValue(int Total) {
                    setTotal(Total);
                    }

        public int getTotalValue() {
                        return this.B();
                    }
        @Override
        public abstract int l();

        @Override
        public abstract int f();

        public abstract void setTotal(int total);

        @Override
        public abstract int B();

        @Override
        public abstract int b();

        @Override
        public abstract int a();

        /**
         * When this object is also an o_2, y() runs here, before any subclass constructor body.
         */
        public DailyVerse() {
            if (this instanceof o_2) {
                ((o_2) this).y();
            }
        }
    }
