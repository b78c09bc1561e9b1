/*
 * Sessions live as "<name>.dbsession" folders under VIDEO, each holding a "content" file that the
 * record channel loads. CHANNELS gives every session command the same record, program and preview
 * channels (4, 0, 1), and with appends the arguments of each command. The first test runs create,
 * go live, end, load, unload and delete, checking the files, the loaded clips and the
 * "mira.session" and "mira.sessionList" parameters. The second checks that an empty name and a
 * name leading outside are refused. The third recomputes the remaining record time from free disk
 * space.
 */
package com.tallarix.abekas.ogp.server.panelinterface;

import static com.tallarix.abekas.ogp.server.Mira.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.abekas.ogp.server.Mira;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Sessions, their list and the remaining record time. */
class SessionTest {

	private static final Object[] CHANNELS = { "record_channel", 4, "program", 0, "preview", 1 };

	/**
	 * Copies CHANNELS, then more, into one new array. For example, with("name", "Final") gives
	 * {"record_channel", 4, "program", 0, "preview", 1, "name", "Final"}.
	 */
	private static Object[] with(Object... more) {
		Object[] all = new Object[CHANNELS.length + more.length];
		System.arraycopy(CHANNELS, 0, all, 0, CHANNELS.length);
		System.arraycopy(more, 0, all, CHANNELS.length, more.length);
		return all;
	}

	@Test
	void createListLoadUnloadAndDeleteASession() throws Exception {
		try (Mira.Client client = new Mira.Client()) {
			assertTrue(client.cmd("mira_cmd.create_session", with("name", "Final")));
			assertTrue(Files.isRegularFile(VIDEO.resolve("Final.dbsession").resolve("content")));
			assertEquals("Final.dbsession\\content", clip(4));
			assertNotNull(client.awaitValue("mira.session", v -> "Final".equals(((Map<?, ?>) v.get(0)).get("name")), 5000));
			// Lets the recording run for a second before go_live. After that, the program and
			// recording positions must lie within 5 frames of each other.
			Thread.sleep(1000);
			assertTrue(client.cmd("mira_cmd.go_live", "channel", 0));
			assertTrue(Math.abs(position(4) - position(0)) <= 5, "program at " + position(0) + ", recording at " + position(4));
			assertTrue(client.cmd("mira_cmd.end_session", CHANNELS));
			// Ending the session must unload the record channel, leaving clip "".
			assertEquals("", clip(4));

			assertTrue(client.cmd("mira_cmd.load_session", with("name", "Final")));
			// Loading puts the content on the record channel 4 and also on the program channel 0.
			assertEquals("Final.dbsession\\content", clip(4));
			assertEquals("Final.dbsession\\content", clip(0));
			assertNotNull(client.awaitValue("mira.sessionList", v -> v.contains("Final"), 5000));
			assertTrue(client.cmd("mira_cmd.unload_session", CHANNELS));
			assertEquals("", clip(4));

			assertTrue(client.cmd("mira_cmd.delete_session", with("name", "Final")));
			assertFalse(Files.exists(VIDEO.resolve("Final.dbsession")));
			assertNotNull(client.awaitValue("mira.sessionList", v -> !v.contains("Final"), 5000));
		}
	}

	@Test
	void sessionNamesAreCheckedAndStayInsideTheVideoFolder() throws Exception {
		// A real folder beside VIDEO that "../Outside" would reach. The delete must fail and the
		// folder must survive.
		Files.createDirectories(VIDEO.resolveSibling("Outside.dbsession"));
		try (Mira.Client client = new Mira.Client()) {
			assertFalse(client.cmd("mira_cmd.create_session", with("name", "")));
			assertFalse(client.cmd("mira_cmd.delete_session", with("name", "../Outside")));
			assertTrue(Files.isDirectory(VIDEO.resolveSibling("Outside.dbsession")));
		}
	}

	@Test
	void theRemainingRecordTimeIsLabelledAndColoured() throws Exception {
		try (Mira.Client client = new Mira.Client()) {
			Map<?, ?> time = (Map<?, ?>) client.get("mira.recordingTime").get(0);
			// Recomputes whole minutes from the usable space on VIDEO's parent, so the test passes
			// only when the label agrees on whole hours.
			long minutes = VIDEO.getParent().toFile().getUsableSpace() / (1024 * 128) / (100 * 4) / 60;
			String label = (String) time.get("label");
			assertTrue(label.startsWith((minutes / 60) + " HOUR"), label);
			// Three styles chosen by hours: 10 or more takes the first, 5 to 9 the second, fewer
			// the third. For example, 12 hours gives the first, 7 the second and 3 the third.
			assertEquals(minutes / 60 >= 10 ? "fg#00FF00;font:bold" : minutes / 60 >= 5 ? "fg#FFEB01;font:bold" : "fg#FF0000;font:bold", time.get("style"));
		}
	}
}
