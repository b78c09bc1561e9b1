/*
 * Sets up two events on channel 2 (program) and channel 3 (preview), puts channel 2 on event A at
 * its mark and leaves channel 3 on event B. A take must then swap the events and playback statuses
 * between the two channels and clear channel 2's mark timestamp. field reads one named value of
 * one channel from the "mira.channel" list. Afterwards both channels are ganged, ungang must clear
 * both flags, and the two events are deleted.
 */
package com.tallarix.abekas.ogp.server.panelinterface;

import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.abekas.ogp.server.Mira;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Take between program and preview, and gangs. */
class TakeTest {

	private static Object field(List<?> channels, int channel, String name) {
		return ((Map<?, ?>) channels.get(channel)).get(name);
	}

	@Test
	void aTakeSwapsEventsAndPlaybackStatusAndGangsComeAndGo() throws Exception {
		try (Mira.Client client = new Mira.Client()) {
			assertTrue(client.cmd("mira_cmd.new_event", "name", "TakeA", "description", "", "event_type", 0, "channel1", 2, "channel2", 3));
			assertTrue(client.cmd("mira_cmd.new_mark", "channel", 2, "program", 2, "preview", 3, "operator", 0));
			assertTrue(client.cmd("mira_cmd.new_event", "name", "TakeB", "description", "", "event_type", 0, "channel1", 2, "channel2", 3));
			// New events are listed last, so TakeB is count−1 and TakeA the one before. For
			// example, 6 events make b 5 and a 4.
			int b = (Integer) client.get("mira.num_events").get(0) - 1;
			int a = b - 1;
			// Ungangs and stops both channels first, so neither starts ganged or moving.
			client.cmd("mira_cmd.ungang");
			client.cmd("explorer_cmd.stop", "channel", 2);
			client.cmd("explorer_cmd.stop", "channel", 3);
			client.set("mira.channel.2.event", a);
			assertNotNull(client.awaitValue("mira.channel.2.event", List.of(a)::equals, 5000));
			assertTrue(client.cmd("mira_cmd.go_to_mark", "channel", 2, "operator", 0, "mark", "A", "program", 2, "preview", 3));
			assertTrue(client.cmd("mira_cmd.go_to_time", "channel", 3, "timecode", "00:00:01:00"));
			// Before the take, channel 2 shows status 2 with event a, and channel 3 shows status 1
			// with event b.
			assertNotNull(client.awaitValue("mira.channel", v -> field(v, 2, "playback_status").equals(2) && field(v, 3, "playback_status").equals(1)
					&& field(v, 2, "event").equals(a) && field(v, 3, "event").equals(b), 5000));

			assertTrue(client.cmd("mira_cmd.take", "program", 2, "preview", 3, "transition_type", 0, "transition_length", "00:10", "follow_speed", 0));
			// After the take, each status and event must have moved to the other channel.
			assertNotNull(client.awaitValue("mira.channel", v -> field(v, 2, "playback_status").equals(1) && field(v, 3, "playback_status").equals(2)
					&& field(v, 2, "event").equals(b) && field(v, 3, "event").equals(a) && "".equals(field(v, 2, "mark_timestamp")), 5000),
					"the take did not swap program and preview");

			client.set("mira.channel.2.ganged", 1);
			client.set("mira.channel.3.ganged", 1);
			assertNotNull(client.awaitValue("mira.channel", v -> field(v, 2, "ganged").equals(1) && field(v, 3, "ganged").equals(1), 5000));
			client.cmd("mira_cmd.ungang");
			assertNotNull(client.awaitValue("mira.channel", v -> field(v, 2, "ganged").equals(0) && field(v, 3, "ganged").equals(0), 5000));

			assertTrue(client.cmd("mira_cmd.delete_event", "event", "TakeB"));
			assertTrue(client.cmd("mira_cmd.delete_event", "event", "TakeA"));
		}
	}
}
