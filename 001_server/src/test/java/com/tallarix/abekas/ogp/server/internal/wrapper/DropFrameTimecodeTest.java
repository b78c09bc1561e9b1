package com.tallarix.abekas.ogp.server.internal.wrapper;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Timecodes on a drop-frame interlaced standard (9, 525i/59.94): run in a JVM of its own whose
 * Mira stand-in has MIRA_VIDEO_STANDARD=9 (see the pom).
 */
class DropFrameTimecodeTest {

	@Test
	void dropFrameTimecodesCountFieldsAndSkipTwoFramesAMinute() throws Exception {
		Abekas abekas = new Abekas();
		abekas.connect();
		assertEquals(9, abekas.getVideoStandard());
		// every tenth minute keeps its frame numbers 00 and 01, and the hours drop as well
		assertEquals((18000 - 18) * 2, abekas.timecodeToFrames("00:10:00:00", 0));
		assertEquals("00:10:00:00", abekas.framesToTimecode((18000 - 18) * 2, 0));
		// One hour drops 54 minutes × 2 frames = 108 frames, counted in fields ×2.
		assertEquals((108000 - 108) * 2, abekas.timecodeToFrames("01:00:00:00", 0));
		assertEquals("01:00:00:00", abekas.framesToTimecode((108000 - 108) * 2, 0));
		// (19800 - 18) frames is 00:11:00:02, the first label of minute 11. One frame (two fields)
		// earlier is 00:10:59:29.
		assertEquals("00:10:59:29", abekas.framesToTimecode((19800 - 18) * 2 - 2, 0));
		// 5 minutes 30 s 15 frames is 9915 frames, less 5 minutes × 2 dropped = 10.
		assertEquals((9000 + 900 + 15 - 10) * 2, abekas.timecodeToFrames("00:05:30:15", 0));
		assertEquals("00:05:30:15", abekas.framesToTimecode((9000 + 900 + 15 - 10) * 2, 0));
		assertEquals((1800 + 2 - 2) * 2, abekas.timecodeToFrames("00:01:00:02", 0));
		// 3600 fields is 1800 frames, the first frame of minute 1, labelled 02 because 00 and 01
		// are skipped.
		assertEquals("00:01:00:02", abekas.framesToTimecode(3600, 0));
		assertEquals("00:00:59:29", abekas.framesToTimecode(3598, 0));
		assertEquals(30, abekas.getPracticalFrameRate(0));
	}
}
