/*
 * Checks the two Gson instances from GSONHelper. getInstance writes dates in the "yyyy-MM-dd
 * HH:mm:ss" form and byte arrays as strings, reads both back, omits null fields, and throws on any
 * other date text. getMeetingGson parses the same date form but yields null for date text it
 * cannot parse.
 */
package cn.renleno.www.serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GSONHelperTest {

    /**
     * Both fields can be null, so null handling can be checked in both directions.
     */
    static class Record {
        Date date;
        byte[] bytes;
    }

    @Test
    public void instanceWritesDatesAndBytesAsTextAndReadsThemBack() throws Exception {
        Gson gson = GSONHelper.getInstance();
        Record record = new Record();
        record.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-03-04 05:06:07");
        // Includes 0xfe and 0xff, which are negative as Java bytes, so signed values must survive
        // the string form.
        record.bytes = new byte[]{0, 1, (byte) 0xfe, (byte) 0xff};
        String json = gson.toJson(record);
        JsonObject tree = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("2020-03-04 05:06:07", tree.get("date").getAsString());
        assertEquals("AAH+/w==", tree.get("bytes").getAsString());
        Record back = gson.fromJson(json, Record.class);
        assertEquals(record.date, back.date);
        assertArrayEquals(record.bytes, back.bytes);

        // Explicit JSON nulls give null fields rather than an exception.
        Record empty = gson.fromJson("{\"date\":null,\"bytes\":null}", Record.class);
        assertNull(empty.date);
        assertNull(empty.bytes);
        // Null fields are omitted when writing, so an empty Record gives "{}".
        assertEquals("{}", gson.toJson(new Record()));
    }

    @Test(expected = JsonParseException.class)
    public void instanceRefusesAnotherDateForm() {
        // A date in another form makes getInstance throw JsonParseException.
        GSONHelper.getInstance().fromJson("{\"date\":\"04/03/2020\"}", Record.class);
    }

    @Test
    public void meetingGsonReadsItsDateFormAndNullsTheRest() throws Exception {
        Gson gson = GSONHelper.getMeetingGson();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2021-12-31 23:59:58"),
                gson.fromJson("{\"date\":\"2021-12-31 23:59:58\"}", Record.class).date);
        // Unlike getInstance, this instance yields null for an unparsable date instead of
        // throwing.
        assertNull(gson.fromJson("{\"date\":\"not a date\"}", Record.class).date);
    }
}
