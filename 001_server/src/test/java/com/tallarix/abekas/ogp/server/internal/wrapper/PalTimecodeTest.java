package com.tallarix.abekas.ogp.server.internal.wrapper;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Timecodes on an interlaced standard with no drop frame (2, PAL): run in a JVM of its own whose
 * Mira stand-in has MIRA_VIDEO_STANDARD=2 (see the pom).
 */
class PalTimecodeTest {

	@Test
	void palTimecodesCountFieldsBothWays() throws Exception {
		Abekas abekas = new Abekas();
		abekas.connect();
		assertEquals(2, abekas.getVideoStandard());
		assertEquals(25, abekas.getPracticalFrameRate(0));
		// Counted in fields: 2 s × 25 frames × 2 = 100.
		assertEquals(100, abekas.timecodeToFrames("00:00:02:00", 0));
		assertEquals("00:00:02:00", abekas.framesToTimecode(100, 0));
		// An empty lower bound means no lower bound. 7 s is held to the upper bound of 5 s.
		assertEquals("00:00:05:00", abekas.clampTime("00:00:07:00", "", "00:00:05:00", 0));
	}
}
