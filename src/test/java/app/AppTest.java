/*
 * Tests the handler factory, value checks and the counted exception. Handlers are looked up by
 * their TYPE name regardless of case, and an unknown name fails with the formatted message. The
 * shared static Tally counter is compared before and after each construction.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.errors.CountedException;
import app.xmlconfig.ElementHandler;
import app.xmlconfig.LabelHandler;
import app.xmlconfig.NoteHandler;
import app.xmlconfig.OptionHandler;
import app.xmlconfig.PathHandler;

import shared.stats.counter.Tally;

import xmlconfig.errors.InvalidValueException;
import xmlconfig.errors.UnknownHandlerException;

import org.junit.Test;

public class AppTest {

    @Test
    public void createsHandlersByTypeIgnoringCase() throws Exception {
        // Upper-cased names must still map to the right class, so the lookup has to ignore case.
        assertEquals(LabelHandler.class, ElementHandler.createByName(LabelHandler.TYPE.toUpperCase()).getClass());
        assertEquals(PathHandler.class, ElementHandler.createByName(PathHandler.TYPE).getClass());
        assertEquals(OptionHandler.class, ElementHandler.createByName(OptionHandler.TYPE).getClass());
        assertEquals(NoteHandler.class, ElementHandler.createByName(NoteHandler.TYPE.toUpperCase()).getClass());
        try {
            ElementHandler.createByName("table");
            fail();
        } catch (UnknownHandlerException expected) {
            assertEquals("Unknown handler: table", expected.getMessage());
        }
    }

    @Test(expected = InvalidValueException.class)
    public void setValueRefusesANonNumber() throws Exception {
        ElementHandler.createByName(LabelHandler.TYPE).setValue("value", "twelve");
    }

    @Test
    public void countedExceptionBumpsTheTallyOnlyWhenCounting() {
        Exception cause = new IllegalStateException("cause");
        int before = Tally.count;
        // errorCount is static and shared, so the test sets it before each construction and resets
        // it to zero at the end for other tests.
        CountedException.errorCount = 0;
        // With errorCount at zero, construction must leave Tally.count unchanged; with one, it
        // must raise the count by exactly one.
        new CountedException(cause, "message", 1, 2);
        assertEquals(before, Tally.count);
        CountedException.errorCount = 1;
        CountedException counted = new CountedException(cause, "message", 1, 2);
        assertEquals(before + 1, Tally.count);
        assertEquals("message", counted.getMessage());
        assertEquals(cause, counted.getCause());
        CountedException.errorCount = 0;
    }
}
