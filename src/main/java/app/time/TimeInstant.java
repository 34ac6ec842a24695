package app.time;

import lh.g_2;

import mh.j_2;

import org.joda.time.m_2;

/**
 * TimeInstant is the abstract definition of an instant, a millisecond instant
 * using a chronology.
 * <p>
 * Instances are ordered by their milliseconds and are equal when both the
 * milliseconds and the chronology match.
 *
 * @see org.joda.time.a_2
 */
public  abstract class TimeInstant implements m_2 {

    /**
     * Sole constructor.
     */
    protected TimeInstant() {
        super();
    }

    // Basics
    //-----------------------------------------------------------------------
    /**
     * Compare this instant with the specified instant
     * for millisecond order.
     *
     * @param comparable a time instant to check against
     * @return negative value if this is less, 0 if equal, or positive value if greater
     */
    public int compareMillis(m_2 comparable) {
        // Identity shortcut; a null comparable still fails at comparable.o() below.
        if (this == comparable) {
            return 0;
        }
        long otherMillis = comparable.o();
        long thisMillis = this.o();
        // Explicit branches avoid subtraction, which overflows a long, e.g. Long.MIN_VALUE minus 1
        // wraps to Long.MAX_VALUE and would flip the sign.
        return (thisMillis == otherMillis ? 0 :
                (thisMillis < otherMillis ? -1 : 1));
    }

    /**
     * @throws ClassCastException if the object type is not supported
     */
    @Override
    public int compareTo(Object comparable) {
        // Ordering ignores the chronology while equals compares it, so two instants can compare as
        // 0 yet not be equal.
        return compareMillis((m_2) comparable);
    }

    //-----------------------------------------------------------------------
    /**
     * Is this instant equal to the specified instant
     * using the millisecond and the chronology as the criteria.
     *
     * @param instant an instant to check against
     * @return true if the millisecond and chronology of both instants are the same
     */
    @Override
    public boolean equals(Object instant) {
        if (this == instant) {
            return true;
        }
        // Also handles null, since null is never an instance of m_2.
        if (instant instanceof m_2 == false) {
            return false;
        }
        m_2 other = (m_2) instant;

        return (o() == other.o() &&
                g_2.a(getChronology(), other.getChronology()));
    }

    /**
     * Hashcode compatible with equals method.
     *
     * @return a suitable hashcode
     */
    @Override
    public int hashCode() {
        long millis = o();
        // Folds the 64-bit millis into 32 bits, e.g. 1L << 32 gives 1, then adds the chronology
        // hash, so instants that are equal hash alike.
        return (int) (millis ^ (millis >>> 32)) + getChronology().hashCode();
    }

    /**
     * Output a human readable value for the instant.
     */
    @Override
    public String toString() {
        return j_2.b().e(this);
    }

}
