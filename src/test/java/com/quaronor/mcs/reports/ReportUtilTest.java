/*
 * Checks ReportUtil's date arithmetic across daylight-saving changes, its date formats and
 * today-relative ranges, and its file save and load round trips. It also checks the numbered files
 * written for multi-part reports, the string helpers, the Report view's part and size summary, and
 * the case-sensitive PillarState and UserRole lookups. Every test builds its own data or temporary
 * directory, so the tests share no state.
 */
package com.quaronor.mcs.reports;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.*;

/**
 * ReportUtil, the Report view and the lookups, run in Australia/Sydney (the pom's test time zone),
 * whose clock changes ReportUtil's daylight-saving table holds.
 */
public class ReportUtilTest {

    /**
     * Parses the time in the default zone and moves it by whole days, returning only the date. For
     * example, "05/04/2023 09:00" moved back 5 days gives "31/03/2023".
     */
    private static String moved(boolean past, String from, int days) throws Exception {
        Date d = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(from);
        return ReportUtil.stdDate(past ? ReportUtil.pastDate(d, days) : ReportUtil.futureDate(d, days));
    }

    @Test
    public void daysAreCountedAcrossClockChanges() throws Exception {
        // Clocks went back on 02/04/2023 (a 25-hour day) and forward on 02/10/2022 (23 hours)
        assertEquals("31/03/2023", moved(true, "05/04/2023 09:00", 5));
        // These start times straddle the two clock changes named above, one moving forward across
        // the 25-hour day and one moving back across the 23-hour day.
        assertEquals("03/04/2023", moved(false, "31/03/2023 15:00", 3));
        assertEquals("29/09/2022", moved(true, "04/10/2022 23:30", 5));
    }

    @Test
    public void dateFormatsAndRanges() {
        Date d = ReportUtil.stdDate("05/04/2023");
        assertEquals("05/04/2023", ReportUtil.stdDate(d));
        assertNull(ReportUtil.stdDate("5th April"));
        assertEquals("20230405", ReportUtil.reversedShortDate(d));
        // Fifteen hours past midnight still maps back to the same midnight that stdDate parsed.
        assertEquals(d, ReportUtil.dateOnly(new Date(d.getTime() + 15 * 3600000L)));
        String today = ReportUtil.stdDate(new Date());
        // A count of 1 or -1 covers just today, while -3 spans two days back and 3 spans two days
        // ahead. The magnitude counts days including today, and the sign picks the direction.
        assertEquals(today + ":" + today, ReportUtil.dateRangeFromToday(1));
        assertEquals(ReportUtil.stdDate(ReportUtil.pastDate(2)) + ":" + today, ReportUtil.dateRangeFromToday(-3));
        assertEquals(today + ":" + ReportUtil.stdDate(ReportUtil.futureDate(2)), ReportUtil.dateRangeFromToday(3));
    }

    @Test
    public void savesAndLoadsFiles() throws Exception {
        String dir = Files.createTempDirectory("util").toString();
        String f = dir + "/file";
        ReportUtil.save(new String[]{"a", "b"}, f);
        assertArrayEquals(new String[]{"a", "b"}, ReportUtil.loadAsStringArray(f));
        ReportUtil.save(new byte[]{1, 2}, f);
        assertArrayEquals(new byte[]{1, 2}, ReportUtil.loadAsBytes(f));
        // Saving an empty string leaves a file that both loaders report as null rather than as an
        // empty result.
        ReportUtil.save("", f);
        assertNull(ReportUtil.loadAsStringArray(f));
        assertNull(ReportUtil.loadAsBytes(f));

        // Several parts go to numbered files, and binary parts win over text
        ReportDTO dto = new ReportDTO();
        dto.setData(new byte[][]{{1}, {2}});
        dto.setDataStr(new String[]{"text"});
        // With two binary parts, each part is written to a numbered file, the second landing in
        // out2.bin, and no unnumbered out.bin appears. The text part is not written in their
        // place.
        ReportUtil.save(dto, dir + "/out", ".bin");
        assertArrayEquals(new byte[]{2}, ReportUtil.loadAsBytes(dir + "/out2.bin"));
        assertFalse(new File(dir, "out.bin").exists());
        dto.setData(null);
        // With a single part, the file keeps the plain name one.txt without a number.
        ReportUtil.save(new Report(dto, "X"), dir + "/one", ".txt");
        assertArrayEquals(new String[]{"text"}, ReportUtil.loadAsStringArray(dir + "/one.txt"));
    }

    @Test
    public void stringHelpers() {
        // A null element is written as "null", and string2Array drops the empty items left by
        // trailing commas.
        assertEquals("a|null", ReportUtil.array2String(new String[]{"a", null}, "|"));
        assertArrayEquals(new String[]{"a", "b"}, ReportUtil.string2Array("a,b,,"));
        // isOneOf ignores case unless its third argument is false, and a blank value matches
        // nothing, not even an identical blank.
        assertTrue(ReportUtil.isOneOf("nsw", new String[]{"VIC", "NSW"}));
        assertFalse(ReportUtil.isOneOf("nsw", new String[]{"NSW"}, false));
        assertFalse(ReportUtil.isOneOf(" ", new String[]{" "}));
        UserDTO u = new UserDTO();
        u.setProperty(UserAttribute.ID.toString(), "u1");
        assertEquals("u1", ReportUtil.cvt(u).getID());
    }

    @Test
    public void reportViewGivesTheFirstPartAndTheSizes() {
        ReportDTO dto = new ReportDTO();
        dto.setData(new byte[][]{{1, 2, 3}, {4}});
        Report rpt = new Report(dto, "ROTY");
        assertArrayEquals(new byte[]{1, 2, 3}, rpt.getData());
        assertNull(rpt.getDataStrArray());
        // The summary ends with the part count and each part's length, comma-joined: 3 bytes, then
        // 1.
        assertTrue(rpt.toString(), rpt.toString().endsWith("count='2',sizes='3,1'}"));
        // A Report with no DTO prints only its id and counts as empty.
        assertEquals("Report{id='X'}", new Report(null, "X").toString());
        assertTrue(new Report(null, "X").isEmpty());
    }

    @Test
    public void lookupsAreExact() {
        assertSame(PillarState.NSW, PillarState.stateFor("NSW"));
        assertNull(PillarState.stateFor("nsw"));
        assertSame(UserRole.ADMIN, UserRole.roleFor("ADMIN"));
        assertNull(UserRole.roleFor("admin"));
    }
}
