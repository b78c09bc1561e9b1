/*
 * Checks cue points on channel 9 from both sides. Commands sent through a Mira.Client change the
 * clip, while cueMarks reads the "cuemarks" metadata straight from the native library to see what
 * was stored. After a load and a seek, a new cue point must show in that metadata and in the
 * channel's "cue_points" parameter, next and previous must land on it, and removing it must leave
 * "-1".
 */
package com.tallarix.abekas.ogp.server.panelinterface;

import static com.tallarix.abekas.ogp.server.Mira.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.jna.Memory;
import com.sun.jna.WString;
import com.tallarix.abekas.ogp.server.Mira;
import com.tallarix.abekas.ogp.server.internal.wrapper.AbekasDLL;
import com.tallarix.abekas.ogp.server.internal.wrapper.AbekasDLLInterface;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.ReturnString;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Cue points, kept in the clip's metadata. */
class CuePointTest {

	/**
	 * Opens the clip's metadata, reads "cuemarks" and closes it again. The handle comes back
	 * through the 4-byte Memory, so it is read with getInt(0) only after the open returned 0.
	 */
	private static String cueMarks(String clip) {
		AbekasDLLInterface mira = AbekasDLL.getAbekas();
		Memory handle = new Memory(4);
		assertEquals(0, mira.mira_open_clip_metadata(1, new WString(clip), handle));
		ReturnString marks = new ReturnString();
		marks.bufsize = 1000;
		// bufsize counts characters while Memory counts bytes, hence the factor of two.
		marks.buf = new Memory(marks.bufsize * 2);
		mira.mira_clip_get_meta(handle.getInt(0), new WString("cuemarks"), marks);
		mira.mira_close_clip_metadata(handle.getInt(0));
		return marks.buf.getWideString(0);
	}

	@Test
	void cuePointsAreKeptInTheClipAndVisited() throws Exception {
		try (Mira.Client client = new Mira.Client()) {
			assertTrue(client.cmd("mira_cmd.load_clip", "channel", 9, "clip", "Clip1", "media_type", 0));
			assertNotNull(client.awaitValue("mira.channel", v -> "Clip1".equals(((Map<?, ?>) v.get(9)).get("clip_name")), 5000));
			assertTrue(client.cmd("mira_cmd.go_to_time", "channel", 9, "timecode", "00:00:01:00"));
			client.cmd("explorer_cmd.new_cue_point", "channel", 9);
			// 50 is the frame that 00:00:01:00 reaches at 50 frames a second, as TransportTest's
			// 00:00:02:10 landing on 110 (2×50+10) also shows.
			assertEquals("-1,50", cueMarks("Clip1"));
			assertNotNull(client.awaitValue("mira.channel", v -> List.of(-1, 50).equals(((Map<?, ?>) v.get(9)).get("cue_points")), 5000));

			// From 00:00:00:10 (frame 10) the next cue point lies forward at 50. From 00:00:03:00
			// (frame 150) the previous one lies back at 50, so both directions must reach the same
			// mark.
			assertTrue(client.cmd("mira_cmd.go_to_time", "channel", 9, "timecode", "00:00:00:10"));
			assertTrue(client.cmd("explorer_cmd.next_cue_point", "channel", 9));
			assertEquals(50, position(9));
			assertTrue(client.cmd("mira_cmd.go_to_time", "channel", 9, "timecode", "00:00:03:00"));
			assertTrue(client.cmd("explorer_cmd.previous_cue_point", "channel", 9));
			assertEquals(50, position(9));
			// The channel now sits on 50, which is the last mark.
			assertFalse(client.cmd("explorer_cmd.next_cue_point", "channel", 9), "there is no cue point after the last");

			client.cmd("explorer_cmd.remove_cue_point", "channel", 9);
			assertEquals("-1", cueMarks("Clip1"));
		}
	}
}
