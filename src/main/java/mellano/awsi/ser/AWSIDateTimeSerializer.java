package mellano.awsi.ser;

import mellano.awsi.common.AWSIProperties;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.CalendarSerializer;

/**
 * Serializes <code>java.util.Date</code> and <code>java.util.Calendar</code>
 * values as date-time strings with millisecond precision and the local UTC
 * offset. When one of the canonical properties is set, the value is written
 * in GMT instead, either with a trailing 'Z' or without any time zone.
 */
public class AWSIDateTimeSerializer extends CalendarSerializer {
    // Property keys selecting the GMT (canonical) output forms
    public static final String PROP_DateTimeCanonical = "mellano.awsi.dateTimeCanonical";
    public static final String PROP_DateTimeCanonicalNoTimeZone = "mellano.awsi.dateTimeCanonicalOmitTimeZone";
    /**
     * Both flags are read once when the class loads, so later property changes have no effect. If
     * both are set, the no-time-zone form wins in date2string.
     */
    private static final boolean dateTimeCanonical = AWSIProperties.getBoolean(PROP_DateTimeCanonical);
    private static final boolean dateTimeCanonicalNoTimeZone = AWSIProperties.getBoolean(PROP_DateTimeCanonicalNoTimeZone);
    
    /**
     * The default zone is captured at class load, so later changes to the JVM default are not
     * seen.
     */
    private static final TimeZone dtz = TimeZone.getDefault();
    private static SimpleDateFormat zulu = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static SimpleDateFormat zuluNoTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final DecimalFormat[] offsetFormatters =
        new DecimalFormat[] {
            new DecimalFormat("'-'00"),
            new DecimalFormat("'+'00")
        };
    /**
     * Two cache slots keyed by offset in milliseconds. Slot 0 holds the offset in force at class
     * load; slot 1 holds the first other offset asked for.
     */
    private static final int[] cachedOffsets = new int[2];
    private static final SimpleDateFormat[] cachedFormatters = new SimpleDateFormat[2];
    
    static {
        // Set up zulu time string
        zulu.setTimeZone(TimeZone.getTimeZone("GMT"));
        zuluNoTimeZone.setTimeZone(TimeZone.getTimeZone("GMT"));
        
        // Set up local time
        int off = dtz.getOffset(System.currentTimeMillis());
        cachedFormatters[0] = new SimpleDateFormat();
        cachedFormatters[0].setTimeZone(dtz);
        cachedFormatters[0].applyPattern(getPattern(off));
        cachedOffsets[0] = off;
        
        cachedFormatters[1] = new SimpleDateFormat();
        cachedFormatters[1].setTimeZone(dtz);
        // Integer.MAX_VALUE marks slot 1 as empty, because no real zone offset reaches it.
        cachedOffsets[1] = Integer.MAX_VALUE;
    }

    /**
     * Builds the date-time pattern with the given offset written as hours and minutes.
     */
    private static String getPattern(int off) {
        // Example: -18000000 ms gives "-05:00", and 19800000 ms gives "+05:30". Zero gives
        // "+00:00". The offset is quoted, so it is written as literal text.
        int absMin = Math.abs(off) / (60 * 1000);
        DecimalFormat df = (off < 0) ? offsetFormatters[0] : offsetFormatters[1];
        String s = "yyyy-MM-dd'T'HH:mm:ss.SSS'" + df.format(absMin / 60) + ":"
            + ((absMin % 60 < 10) ? "0" : "") + (absMin % 60) + "'";
        return (s);
    }
    /**
     * Returns a private copy of a formatter for the given offset.
     */
    private static SimpleDateFormat getDateFormat(int off) {
        SimpleDateFormat    sdf = null;

        if (off == cachedOffsets[0]) {
            sdf = cachedFormatters[0];
        } else if (off == cachedOffsets[1]) {
            sdf = cachedFormatters[1];
        } else {
            // Cache the first other offset seen in the second slot
            synchronized (cachedFormatters[1]) {
                // Slot 1 is filled only once. Later offsets that match neither slot leave sdf
                // null.
                if (cachedOffsets[1] == Integer.MAX_VALUE) {
                    cachedFormatters[1].applyPattern(getPattern(off));
                    cachedOffsets[1] = off;
                    sdf = cachedFormatters[1];
                }
            }
        }
        SimpleDateFormat sdfClone;
        if (sdf == null) {
            // An uncached offset gets a fresh clone with its own pattern on every call, and the
            // cached formatters stay unchanged.
            sdfClone = (SimpleDateFormat) cachedFormatters[0].clone();
            sdfClone.applyPattern(getPattern(off));
        } else {
            // The clone is still essential because we don't have a lock
            sdfClone = (SimpleDateFormat) sdf.clone();
        }
        return (sdfClone);
    }
    /**
     * Converts a java Date into a string representation
     */
    public static String date2string(Date date) {
        if (dateTimeCanonicalNoTimeZone) {
            // SimpleDateFormat keeps mutable state, so the shared GMT formatters are locked while
            // formatting.
            synchronized (zuluNoTimeZone) {
                return (zuluNoTimeZone.format(date));
            }
        } else if (dateTimeCanonical) {
            synchronized (zulu) {
                return (zulu.format(date));
            }
        } else {
            // The offset is taken at the date's own instant, so daylight saving applies: a summer
            // date may need a different offset than the one cached at load.
            int off = dtz.getOffset(date.getTime());
            SimpleDateFormat sdf = getDateFormat(off);
            return (sdf.format(date));
        }
    }

    /**
     * <code>getValueAsString</code> converts a Date/Calendar to a String 
     * 
     * @param value an <code>Object</code> value
     * @param context a <code>SerializationContext</code> value
     * @return a <code>String</code> value
     */
    public String getValueAsString(Object value, SerializationContext context) {
        // A value that is neither a Date nor a Calendar fails the cast. A Calendar's own time zone
        // is dropped and only its instant is kept.
        return (date2string((value instanceof Date) ? 
                    (Date) value : ((Calendar) value).getTime()));
    }
}
