/*
 * Drives the event commands and the "mira.event" parameters through one client: it makes an event,
 * adds and edits its first mark, sets mark and event fields by parameter path, then deletes them.
 * Three helpers read the event list the server reports. named finds an event by name, firstMark
 * digs out the first mark of the first operator, and event builds the predicate that awaitValue
 * polls with. The steps must run in this order, because later ones address the event by the id and
 * path taken from the first report.
 */
package com.tallarix.abekas.ogp.server.panelinterface;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jna.WString;
import com.tallarix.abekas.ogp.server.Mira;
import com.tallarix.abekas.ogp.server.internal.wrapper.AbekasDLL;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/** Events and their marks, through commands and parameters. */
class EventsTest {

	/**
	 * Casts each listed event to a map and answers the first whose "name" equals name. It answers
	 * null when none matches, so callers can test for absence.
	 */
	private static Map<?, ?> named(List<?> events, String name) {
		return events.stream().map(e -> (Map<?, ?>) e).filter(e -> name.equals(e.get("name"))).findFirst().orElse(null);
	}

	private static Map<?, ?> firstMark(Map<?, ?> event) {
		// Walks event, then its "operator" list, then the first operator, then its "mark" list,
		// then the first mark, assuming every level is present.
		return (Map<?, ?>) ((List<?>) ((Map<?, ?>) ((List<?>) event.get("operator")).get(0)).get("mark")).get(0);
	}

	private static Predicate<List<?>> event(String name, Predicate<Map<?, ?>> wanted) {
		// The null check runs first, so wanted never sees a missing event.
		return v -> named(v, name) != null && wanted.test(named(v, name));
	}

	@Test
	void eventsAndMarksAreMadeEditedAndDeleted() throws Exception {
		try (Mira.Client client = new Mira.Client()) {
			assertTrue(client.cmd("mira_cmd.new_event", "name", "Goal", "description", "first half", "event_type", 1, "channel1", 0, "channel2", 1));
			List<?> events = client.awaitValue("mira.event", event("Goal", e -> "first half".equals(e.get("description"))), 5000);
			assertNotNull(events, "the new event was not listed");
			// The new event's id is read from the report, and the count must be id+1, which makes
			// the new event the last one. For example, id 4 gives 5 events.
			int index = (Integer) named(events, "Goal").get("id");
			assertEquals(List.of(index + 1), client.get("mira.num_events"));
			// Prefix for field paths, such as "mira.event.4" for id 4.
			String tc = "mira.event." + index;

			assertTrue(client.cmd("mira_cmd.new_mark", "channel", 0, "program", 0, "preview", 1, "operator", 0));
			assertNotNull(client.awaitValue("mira.event", event("Goal", e -> "A".equals(firstMark(e).get("label"))), 5000));
			// edit_mark is expected to copy the angle just set into the mark's pgm_angle. The
			// pause lets the set land first.
			client.set("mira.channel.0.angle", 2);
			Thread.sleep(300);
			assertTrue(client.cmd("mira_cmd.edit_mark", "channel", 0, "operator", 0, "mark", "a", "program", 0, "preview", 1));
			assertNotNull(client.awaitValue("mira.event", event("Goal", e -> Integer.valueOf(2).equals(firstMark(e).get("pgm_angle"))), 5000));
			client.set("mira.channel.0.angle", 3);
			Thread.sleep(300);
			// Addresses the same mark by its position 0 instead of by its label "a".
			assertTrue(client.cmd("mira_cmd.edit_mark_index", "channel", 0, "operator", 0, "mark", 0, "program", 0, "preview", 1));
			assertNotNull(client.awaitValue("mira.event", event("Goal", e -> Integer.valueOf(3).equals(firstMark(e).get("pgm_angle"))), 5000));

			client.set(tc + ".operator.0.mark.0.label", "Mine");
			assertNotNull(client.awaitValue("mira.event", event("Goal", e -> "Mine".equals(firstMark(e).get("label"))), 5000), "a mark field was not changed through its parameter");
			client.clear();
			// Loads a different clip on channel 0 through the native library: Folder\Clip2 when
			// Clip1 is loaded, otherwise Clip1, so the load is always a change. The fresh
			// "mira.event" report that follows must still carry the label set by parameter.
			AbekasDLL.getAbekas().mira_cmd_loadclip1(1, 0, new WString("Clip1".equals(Mira.clip(0)) ? "Folder\\Clip2" : "Clip1"));
			Map<String, Object> reread = client.report("mira.event", 5000);
			assertNotNull(reread, "the events were not read back");
			assertEquals("Mine", firstMark(named((List<?>) reread.get("value"), "Goal")).get("label"), "the mark's label was lost");
			client.set(tc + ".name", "Renamed");
			assertNotNull(client.awaitValue("mira.event", event("Renamed", e -> true), 5000));

			// The close time is set first. A later start of 20 s against a close of 10 s must then
			// be clamped, so both read the same value and neither reads "none".
			client.set(tc + ".close_time", "00:00:10:00");
			client.set(tc + ".start_time", "00:00:20:00");
			assertNotNull(client.awaitValue("mira.event", event("Renamed", e -> !"none".equals(e.get("start_time")) && e.get("start_time").equals(e.get("close_time"))), 5000),
					"the start point was not clamped to the close point");

			// The event is named here in lower case, and the command must still succeed.
			assertTrue(client.cmd("mira_cmd.delete_mark", "event", "renamed", "operator", 0, "mark", "Mine"));
			// Once its only mark is deleted, the first mark reads "NoMarks".
			assertNotNull(client.awaitValue("mira.event", event("Renamed", e -> "NoMarks".equals(firstMark(e).get("label"))), 5000));
			assertTrue(client.cmd("mira_cmd.delete_event_index", "event", index));
			// The count drops back to index, for example from 5 to 4.
			assertNotNull(client.awaitValue("mira.num_events", List.of(index)::equals, 5000));
			assertFalse(client.cmd("mira_cmd.delete_event", "event", "Renamed"), "the event was deleted twice");
		}
	}
}
