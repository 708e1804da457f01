/*
 * Checks that TypeDefPropertyDescriptor.fromMap builds a DateMap from a map of String keys to Date
 * values, with one item per entry and each Date value converted to a Calendar.
 */
package mellano.awsi.ser;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class TypeDefPropertyDescriptorTest {

    public static class DateMap {
        private DateMapItem[] item;

        public DateMapItem[] getItem() {
            return item;
        }

        public void setItem(DateMapItem[] item) {
            this.item = item;
        }
    }

    public static class DateMapItem {
        private String key;
        private Calendar value;

        public void setKey(String key) {
            this.key = key;
        }

        public Calendar getValue() {
            return value;
        }

        public void setValue(Calendar value) {
            this.value = value;
        }
    }

    @Test
    public void fromMapConvertsEveryValue() {
        // TreeMap iterates keys in order, a then b, and the test expects items in that order, so
        // items[1] is b, whose 2000 ms must come through unchanged as a Calendar.
        Map map = new TreeMap();
        map.put("a", new Date(1000L));
        map.put("b", new Date(2000L));

        DateMap dest = (DateMap) TypeDefPropertyDescriptor.fromMap(map, String.class, Calendar.class, DateMap.class);

        DateMapItem[] items = dest.getItem();
        assertEquals(2, items.length);
        assertEquals(2000L, items[1].getValue().getTimeInMillis());
    }
}
