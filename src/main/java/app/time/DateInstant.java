package app.time;

import org.joda.time.m_2;

/**
 * DateInstant is an extended instant that provides methods to get field values
 * of its chronology at this instant.
 */
public abstract class DateInstant extends TimeInstant implements m_2 {

    protected DateInstant() {
    }

    //-----------------------------------------------------------------------
    /**
     * Gets the value of the chronology's P() field at this instant.
     *
     * @return the field value
     */
    public int getFirstFieldValue() {
        // P() is evaluated at o() in this instant's own chronology, so the same millis can give
        // different values under different chronologies.
        return getChronology().P().b(o());

    }

    /**
     * Gets the value of the chronology's Z() field at this instant.
     *
     * @return the field value
     */
    public int getSecondFieldValue() {
        // Same as above for Z(); the result depends on the chronology as well as the millis.
        return getChronology().Z().b(o());
    }

    //-----------------------------------------------------------------------
    /**
     * Output a human readable value for the instant.
     */
    @Override
    public String toString() {
        return super.toString();
    }

}
