package app.time;

import java.io.Serializable;

import kh.q_2;

import org.joda.time.e_2;
import org.joda.time.f_2;
import org.joda.time.m_2;

/**
 * The chronology of a ZonedInstant sets the time zone and calendar system.
 */
public abstract class ZonedInstant extends DateInstant
        implements m_2, Serializable {


    /**
     * The milliseconds of the datetime since 1970-01-01T00:00:00Z.
     */
    private volatile long millis;
    /**
     * The chronology of the datetime.
     */
    private volatile org.joda.time.a_2 chronology;

    /**
     * Constructs an instance set to the current millisecond time
     * using the default chronology from q_2.
     *
     */
    public ZonedInstant() {
        this(e_2.b(), q_2.h0());
    }
   /**
    * Runs only from the constructor; setMillis never calls it, so a later move to an extreme value
    * keeps the current chronology.
    */
   private void normalizeChronology() {
        // at the extreme millisecond values the chronology is replaced by its X() form
        if (millis == Long.MIN_VALUE || millis == Long.MAX_VALUE) {
            this.chronology = chronology.X();
        }
    }

    // Instant management
    //-----------------------------------------------------------------------
    /**
     * Gets the chronology of the datetime.
     * 
     * @return the chronology
     */
    @Override
    public org.joda.time.a_2 getChronology() {
        return chronology;
    }

    /**
     * Selects the chronology to store for the given one.
     *
     * @return the chronology to use
     */
    protected org.joda.time.a_2 selectChronology(org.joda.time.a_2 cronology) {
        // Called from the constructor, so an override runs before the subclass's own fields are
        // initialised.
        return e_2.c(cronology);
    }
/**
 * Returns millis unchanged here; like selectChronology it is called during construction, before
 * subclass fields exist.
 */
protected long adjustMillis(long millis, org.joda.time.a_2 cronology) {
        return millis;
    }

    // Instant management
    //-----------------------------------------------------------------------
    /**
     * Sets the content of this instant using the milliseconds specified,
     * retaining the current chronology.
     *
     * @param instant the milliseconds since 1970-01-01T00:00:00Z to set the
     *  instant to
     */
    protected void setMillis(long instant) {
        // Adjusts against the stored chronology and does not re-run normalizeChronology.
        this.millis = adjustMillis(instant,chronology);
    }

    // Basics
    //-----------------------------------------------------------------------
    /**
     * Gets the milliseconds of the datetime instant from the Java epoch
     * of 1970-01-01T00:00:00Z.
     *
     * @return the number of milliseconds since 1970-01-01T00:00:00Z
     */
    @Override
    public long o() {
        return this.millis;
    }

    /**
     * Constructs an instance with the specified millisecond instant using the
     * specified chronology.
     *
     * @param instant the milliseconds from 1970-01-01T00:00:00Z to set the
     *  instant to
     * @param cronology the chronology to use
     */
    public ZonedInstant(long instant, org.joda.time.a_2 cronology) {
        
	super();
	// The chronology is chosen first because adjustMillis receives it; normalizeChronology comes
	// last because it tests the adjusted millis.
	this.chronology = selectChronology(cronology);
        this.millis = adjustMillis(instant,this.chronology);
        normalizeChronology();
    }
    /**
     * Constructs an instance with the specified millisecond instant using the
     * chronology for the specified time zone.
     *
     * @param instant the milliseconds from 1970-01-01T00:00:00Z to set the
     *  instant to
     * @param zone the zone to use
     */
    public ZonedInstant(long instant, f_2 zone) {
        // The zone becomes a chronology through q_2.i0 and then takes the same select, adjust and
        // normalize path as the main constructor.
        this(instant, q_2.i0(zone));
    }
}
