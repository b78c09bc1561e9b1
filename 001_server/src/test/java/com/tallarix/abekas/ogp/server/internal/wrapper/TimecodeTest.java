/*
 * Converts between timecodes and frame counts on the shared device's standard 12 at 50 frames per
 * second, and clamps timecodes between bounds.
 */
package com.tallarix.abekas.ogp.server.internal.wrapper;

import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.abekas.ogp.server.Mira;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

/** Timecodes at 50 Hz (standard 12, the device's here): frames, timecodes and clamps. */
class TimecodeTest {

	private final Abekas abekas;

	TimecodeTest() {
		assertTrue(Mira.DEVICE.isInitialized());
		abekas = new Abekas();
	}

	@Test
	void progressiveFiftyHertzConvertsBothWaysAndClamps() throws Exception {
		assertEquals(12, abekas.getVideoStandard());
		// 3600 seconds times 50 gives 180000; one second and 49 frames give 50 + 49 = 99.
		assertEquals(180000, abekas.timecodeToFrames("01:00:00:00", 0));
		assertEquals(99, abekas.timecodeToFrames("00:00:01:49", 0));
		assertEquals("01:00:00:00", abekas.framesToTimecode(180000, 0));
		assertEquals("00:00:01:49", abekas.framesToTimecode(99, 0));
		assertEquals(50, abekas.getPracticalFrameRate(0));
		// With the "ss,ff" format, 1 second and 10 frames give 50 + 10 = 60.
		assertEquals(60, abekas.timecodeToFrames("01,10", "ss,ff", 0));
		assertThrows(ParseException.class, () -> abekas.timecodeToFrames("1:2", 0));
		assertEquals("00:00:03:00", abekas.clampTime("00:00:05:00", "00:00:01:00", "00:00:03:00", 0));
		// A null or empty bound sets no limit on its side: 10 frames rise to the lower bound of
		// one second, and with both bounds empty stay as they are.
		assertEquals("00:00:01:00", abekas.clampTime("00:00:00:10", "00:00:01:00", null, 0));
		assertEquals("00:00:00:10", abekas.clampTime("00:00:00:10", "", "", 0));
	}
}
