/*
 * Two recording tests. The first seeds a file "Clip" in VIDEO with a number. It expects record on
 * channel 5 to pick the next free numbered name, load it, report record 1, and stop once the
 * record parameter is set to 0, leaving a positive number in the new file. The second gives
 * channel 4's recording config a clip path, timecode 1 and a start time. Record must then load no
 * "Striped" clip and must leave the record parameter at 0.
 */
package com.tallarix.abekas.ogp.server.panelinterface;

import static com.tallarix.abekas.ogp.server.Mira.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.abekas.ogp.server.Mira;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Recording with numbered auto-naming, and stopping. */
class RecordTest {

	@Test
	void recordCreatesTheNextFreeNumberedClipAndStops() throws Exception {
		// The file holds a number, just as Clip2 is later read back as one.
		Files.writeString(VIDEO.resolve("Clip"), "10\n");
		try (Mira.Client client = new Mira.Client()) {
			client.cmd("explorer_cmd.record", "channel", 5);
			assertTrue(Files.isRegularFile(VIDEO.resolve("Clip2")), "Clip and Clip1 exist, so Clip2 is next");
			assertEquals("Clip2", clip(5));
			assertNotNull(client.awaitValue("mira.channel", v -> ((java.util.Map<?, ?>) v.get(5)).get("record").equals(1), 5000));
			Thread.sleep(300);
			// Clearing the record parameter must stop the channel, which shows as speed 0 within 2
			// s.
			client.set("mira.channel.5.record", 0);
			assertTrue(eventually(() -> speed(5) == 0.0, 2000));
			assertNotNull(client.awaitValue("mira.channel", v -> ((java.util.Map<?, ?>) v.get(5)).get("record").equals(0), 5000));
			assertTrue(Integer.parseInt(Files.readString(VIDEO.resolve("Clip2")).trim()) > 0, "nothing was recorded");
			assertEquals(List.of(0), client.get("mira.channel.5.record"));
		}
	}

	@Test
	void aStartTimeThatDoesNotParseStopsTheRecording() throws Exception {
		try (Mira.Client client = new Mira.Client()) {
			client.set("mira.config.recording_config.4.clip_path", "Striped");
			client.set("mira.config.recording_config.4.timecode", 1);
			client.set("mira.config.recording_config.4.start_time", "10:00:00:00");
			// Waits until the start time is reported back, then pauses, so the whole config is in
			// place before record is sent.
			assertNotNull(client.awaitValue("mira.config.recording_config.4.start_time", List.of("10:00:00:00")::equals, 5000));
			Thread.sleep(300);
			client.cmd("explorer_cmd.record", "channel", 4);
			Thread.sleep(300);
			assertFalse(clip(4).startsWith("Striped"), "the recording went on without its start time");
			assertEquals(List.of(0), client.get("mira.channel.4.record"));
		}
	}
}
