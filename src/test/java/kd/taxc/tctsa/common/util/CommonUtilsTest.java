package kd.taxc.tctsa.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CommonUtilsTest {

    private static Date d(String s) {
        return DateUtils.stringToDate2(s);
    }

    @Test
    public void periodBoundsAreMidnightDates() {
        assertEquals(d("2024-02-29"), DateUtils.getLastDateOfMonth2(d("2024-02-10")));
        assertEquals(d("2024-06-30"), DateUtils.getLastDateOfSeason(d("2024-05-31")));
        assertEquals(d("2024-07-01"), DateUtils.getFirstDateOfHalfYear(d("2024-12-31")));
        assertEquals(d("2024-12-31"), DateUtils.getLastDateOfYear(d("2024-03-15")));
        assertEquals(d("2023-12-01"), DateUtils.getFirstDateOfMonth(DateUtils.addMonth(d("2024-05-01"), -5)));
    }

    @Test
    public void monthDiffIsAbsoluteAndIgnoresDays() {
        assertEquals(5, DateUtils.getMonthDiff(d("2024-01-31"), d("2024-06-01")));
        assertEquals(2, DateUtils.getMonthDiff(d("2024-03-31"), d("2024-01-01")));
        assertEquals(Arrays.asList("2023-11", "2023-12", "2024-01"),
                DateUtils.getMonthBetween(d("2023-11-30"), d("2024-01-01")));
    }

    @Test
    public void emptyMeansNoValueNotZero() {
        assertFalse(EmptyCheckUtils.isEmpty(0));
        assertFalse(EmptyCheckUtils.isEmpty(BigDecimal.ZERO));
        assertTrue(EmptyCheckUtils.isEmpty(" "));
        assertTrue(EmptyCheckUtils.isEmpty(new int[0]));
        assertTrue(EmptyCheckUtils.isEmpty(Collections.emptyMap()));
    }

    @Test
    public void decimalsTreatNullAsZeroAndZeroDivisorAsNull() {
        assertEquals(new BigDecimal("2.5"), BigDecimalUtil.addObject(null, new BigDecimal("2.5")));
        assertNull(BigDecimalUtil.divideObject(BigDecimal.ONE, BigDecimal.ZERO, 4));
        assertNull(BigDecimalUtil.divideObject(BigDecimal.ONE, null, 4));
        assertEquals(new BigDecimal("0.6667"), BigDecimalUtil.divideObject(2, "3", 4));
    }

    @Test
    public void parseJsonWrapsObjectAndKeepsNestedText() {
        List<Map<String, String>> tag = TctsaUtils.parseJson("{\"datasoucejson\":\"[{\\\"tableid\\\":7}]\"}");
        List<Map<String, String>> rows = TctsaUtils.parseJson(tag.get(0).get("datasoucejson"));
        assertEquals("7", rows.get(0).get("tableid"));
        assertTrue(TctsaUtils.parseJson(null).isEmpty());
    }
}
