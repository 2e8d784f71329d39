/*
 * Robolectric tests of Util's e-mail and date patterns, its blank-string check, the conversion
 * between yyyy-MM-dd and dd/MM/yyyy dates, and the text watcher that applies a # mask to an
 * EditText.
 */
package br.com.jc.android.amigosecreto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void emailRegexAndEmptyStringAcceptOnlyWholeValues() {
        for (String ok : new String[] {"ana@x.com", "Ana.Souza+1@mail-x.com.br", "ANA_B%@X.ORG"}) {
            assertTrue(ok, Util.VALID_EMAIL_ADDRESS_REGEX.matcher(ok).find());
        }
        for (String bad : new String[] {"", "ana", "ana@x", "ana@x.c", "@x.com", "ana x@x.com", "x ana@x.com", "ana@x.com."}) {
            assertFalse(bad, Util.VALID_EMAIL_ADDRESS_REGEX.matcher(bad).find());
        }
        assertTrue(Util.isEmptyString(null) && Util.isEmptyString("") && Util.isEmptyString(" \t"));
        assertFalse(Util.isEmptyString(" a "));
    }

    @Test
    public void dateRegexAcceptsOnlyDayMonthYear() {
        for (String ok : new String[] {"01/01/2000", "31/12/1999", "29/02/2024", "10/10/0001"}) {
            assertTrue(ok, Util.VALID_DATE_REGEX.matcher(ok).find());
        }
        // Single-digit days, day 00 or 32, month 00 or 13, two-digit years, other separators and
        // other field orders are all refused.
        for (String bad : new String[] {"", "1/01/2000", "00/01/2000", "32/01/2000", "10/00/2000", "10/13/2000",
                "10/10/20", "10-10-2000", "2000/10/10", "10/10/2000x", "x10/10/2000"}) {
            assertFalse(bad, Util.VALID_DATE_REGEX.matcher(bad).find());
        }
    }

    @Test
    public void datesConvertBetweenServerAndUserForms() {
        assertEquals("20/05/1990", Util.toUserDate("1990-05-20"));
        assertEquals("1990-05-20", Util.toServerDate("20/05/1990"));
        assertEquals("2001-12-31", Util.toServerDate(Util.toUserDate("2001-12-31")));
    }

    @Test
    public void maskPlacesTypedDigits() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(Util.format("##/##/####", field));
        // Nine digits are typed but the mask holds eight, so the final 7 is dropped and the cursor
        // ends at 10, the mask's length.
        for (char c : "150319927".toCharArray()) {
            field.getText().append(c);
        }
        assertEquals("15/03/1992", field.getText().toString());
        assertEquals(10, field.getSelectionEnd());
        // Removing "/03/" leaves the digits 151992, which the mask lays out again as 15/19/92;
        // removing only the separator after 15 then changes nothing.
        field.getText().delete(2, 6);
        assertEquals("15/19/92", field.getText().toString());
        field.getText().delete(2, 3);
        assertEquals("15/19/92", field.getText().toString());
        // Letters and dashes are dropped, and deleting the 0 leaves no trailing slash.
        field.setText("1a5-0");
        assertEquals("15/0", field.getText().toString());
        field.getText().delete(3, 4);
        assertEquals("15", field.getText().toString());
    }
}
