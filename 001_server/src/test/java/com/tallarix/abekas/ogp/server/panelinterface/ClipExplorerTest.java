package com.tallarix.abekas.ogp.server.panelinterface;

import static com.tallarix.abekas.ogp.server.Mira.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.jna.WString;
import com.tallarix.abekas.ogp.server.Mira;
import com.tallarix.abekas.ogp.server.internal.wrapper.Abekas;
import com.tallarix.abekas.ogp.server.internal.wrapper.AbekasDLL;
import com.tallarix.abekas.ogp.server.model.Channel;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/** The clip explorer: its list, folders, loading and precue. */
class ClipExplorerTest {

	/**
	 * First row whose clip_name equals the name, or null when none does.
	 */
	private static Map<?, ?> row(List<?> list, String name) {
		return list.stream().map(r -> (Map<?, ?>) r).filter(r -> name.equals(r.get("clip_name"))).findFirst().orElse(null);
	}

	/**
	 * Holds only when the row exists and passes wanted; the row is looked up twice.
	 */
	private static Predicate<List<?>> has(String name, Predicate<Map<?, ?>> wanted) {
		return v -> row(v, name) != null && wanted.test(row(v, name));
	}

	@Test
	void listSearchFoldersLoadingAndPrecue() throws Exception {
		// Take10 to Take21 lengthen the list so that Take21 sits at a far index for the modified
		// check.
		for (int take = 10; take < 22; take++) {
			Files.writeString(VIDEO.resolve("Take" + take), "50\n");
		}
		try (Mira.Client client = new Mira.Client()) {
			client.set("explorer.search", "");
			// Folder rows carry a trailing backslash and icon 1; clip rows carry icon 0.
			List<?> list = client.awaitValue("explorer.clip_list", has("Take21", r -> true).and(has("Folder\\", r -> r.get("icon").equals(1))), 5000);
			assertNotNull(list, "the folder is not listed");
			assertEquals(0, row(list, "Clip1").get("icon"));
			// Clip1's file holds 250, which at 50 frames per second is five seconds.
			assertEquals("00:00:05:00", row(list, "Clip1").get("length"));

			int index = list.indexOf(row(list, "Clip1"));
			// The index is the row's position in the list just read; the element's field is set
			// through that index in the OID.
			client.set("explorer.clip_list." + index + ".modified", 1);
			assertNotNull(client.awaitValue("explorer.clip_list", has("Clip1", r -> r.get("modified").equals(1)), 5000));
			int far = list.indexOf(row(list, "Take21"));
			client.set("explorer.clip_list." + far + ".modified", 1);
			assertNotNull(client.awaitValue("explorer.clip_list", has("Take21", r -> r.get("modified").equals(1)), 5000), "row " + far + " was not marked");
			// "lip1" matches part of Clip1's name and drops the folder row.
			client.set("explorer.search", "lip1");
			assertNotNull(client.awaitValue("explorer.clip_list", v -> row(v, "Clip1") != null && row(v, "Folder\\") == null, 5000));
			client.set("explorer.search", "");

			// Refreshing on a folder row answers false, yet it opens the folder: the current
			// folder becomes "Folder" and only its clips show.
			assertFalse(client.cmd("explorer_cmd.refresh_cliplist", "icon", 1, "clip_path", "Folder\\Clip2", "clip_name", "Folder\\"));
			assertNotNull(client.awaitValue("explorer.current_folder", List.of("Folder")::equals, 5000));
			assertNotNull(client.awaitValue("explorer.clip_list", v -> row(v, "Clip2") != null && row(v, "Clip1") == null, 5000));
			client.cmd("explorer_cmd.back_cliplist");
			assertNotNull(client.awaitValue("explorer.current_folder", List.of("")::equals, 5000));
			assertNotNull(client.awaitValue("explorer.clip_list", has("Clip1", r -> true), 5000));

			client.set("explorer.current_channel", 11);
			assertNotNull(client.awaitValue("explorer.current_channel", List.of(11)::equals, 5000));
			// The channel list is indexed by channel number: entry 11 becomes selected and entry 0
			// is cleared.
			assertNotNull(client.awaitValue("mira.channel", v -> ((Map<?, ?>) v.get(11)).get("selected").equals(1) && ((Map<?, ?>) v.get(0)).get("selected").equals(0), 5000));
			// Refreshing on a clip row loads that clip into the current channel, 11.
			client.cmd("explorer_cmd.refresh_cliplist", "icon", 0, "clip_path", "Clip1", "clip_name", "Clip1");
			assertEquals("Clip1", clip(11));

			assertTrue(client.cmd("mira_cmd.precue_clip", "channel", 11, "clip", "Folder\\Clip2", "precue_condition", 0));
			// Precueing leaves the loaded clip as it is; next_clip then loads the precued one.
			assertEquals("Clip1", clip(11));
			assertTrue(client.cmd("mira_cmd.next_clip", "channel", 11));
			assertEquals("Folder\\Clip2", clip(11));
			assertTrue(client.cmd("mira_cmd.precue_clip", "channel", 11, "clip", "Clip1", "precue_condition", 0));
			assertTrue(client.cmd("mira_cmd.clear_precue", "channel", 11));
			client.cmd("mira_cmd.next_clip", "channel", 11);
			// After clear_precue, next_clip leaves the channel on Folder\Clip2.
			assertEquals("Folder\\Clip2", clip(11), "a cleared precue was loaded");
		}
	}

	@Test
	void clipReadsLeaveTheClipListWhole() throws Exception {
		Abekas abekas = new Abekas();
		// Loads the clip into channel 9 through the native interface, without the server.
		AbekasDLL.getAbekas().mira_cmd_loadclip1(1, 9, new WString("Clip1"));
		Channel channel = abekas.getChannel(9);
		for (int read = 0; read < 300; read++) {
			assertEquals(250, abekas.getClipFrames("Clip1"));
			assertTrue(abekas.getCuePointsFromClip(channel) && abekas.updateCuePointsInClip(channel));
			// A search that matches nothing runs 300 times alongside the clip and cue point reads.
			abekas.updateClipList("", "no such clip");
		}
		assertNotNull(row(abekas.updateClipList("", ""), "Clip1"), "the clip list lost its clips");
	}

	@Test
	void channelConfigurationsGiveTheDisplayedChannels() throws Exception {
		try (Mira.Client client = new Mira.Client()) {
			client.send("set", "explorer.channel_config", "index", 0, "value", 2);
			// Setting index 0 to 2 leaves index 1 at 1.
			assertNotNull(client.awaitValue("explorer.channel_config", List.of(2, 1)::equals, 5000));
			client.cmd("explorer_cmd.set_channel_config");
			// With config [2, 1], tab0 shows [1, 1, 0, 0] and tab1 [1, 1, 1, 1].
			assertNotNull(client.awaitValue("explorer.displayed_channels", v -> Map.of("tab0", List.of(1, 1, 0, 0), "tab1", List.of(1, 1, 1, 1)).equals(v.get(0)), 5000));
			client.send("set", "explorer.channel_config", "index", 1, "value", 7);
			client.set("explorer.channel_config", List.of());
			// After index 1 becomes 7 and an empty list is set, tab1 reads [1, 0, 0, 1] without
			// set_channel_config being run again.
			assertNotNull(client.awaitValue("explorer.displayed_channels.tab1", List.of(1, 0, 0, 1)::equals, 5000));
		}
	}
}
