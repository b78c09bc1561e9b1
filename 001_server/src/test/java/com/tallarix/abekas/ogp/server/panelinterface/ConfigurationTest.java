/*
 * Checks that configuration parameters set by a client are clamped, reported and written to the
 * device's config store, and that a KVStore calls its listeners on sets and erases. configStore
 * reads the store straight through the native interface, apart from the server, so each check sees
 * what was written rather than what was reported. The second test uses a KVStore named Events on
 * an Abekas of its own.
 */
package com.tallarix.abekas.ogp.server.panelinterface;

import static com.tallarix.abekas.ogp.server.Mira.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.jna.Memory;
import com.sun.jna.WString;
import com.tallarix.abekas.ogp.server.Mira;
import com.tallarix.abekas.ogp.server.internal.wrapper.Abekas;
import com.tallarix.abekas.ogp.server.internal.wrapper.AbekasDLL;
import com.tallarix.abekas.ogp.server.internal.wrapper.AbekasDLLInterface;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.ReturnString;
import com.tallarix.abekas.ogp.server.keystore.KVStore;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Configuration values kept in the device's config store. */
class ConfigurationTest {

	/** The device's config store as it is now. */
	private static Map<String, String> configStore() {
		AbekasDLLInterface mira = AbekasDLL.getAbekas();
		Memory handle = new Memory(4);
		// Opens the store by its name; its handle comes back in the four bytes of handle.
		mira.mira_open_kvstore(1, new WString(""), new WString("com.tallarix.MiraDB"), 2, handle);
		Map<String, String> store = new HashMap<>();
		Memory type = new Memory(4);
		ReturnString key = new ReturnString();
		ReturnString value = new ReturnString();
		// The 2000-byte buffers hold 1000 two-byte wide characters, matching bufsize.
		key.bufsize = value.bufsize = 1000;
		key.buf = new Memory(2000);
		value.buf = new Memory(2000);
		// Each change returns 0 and fills key and value; the loop ends at the first non-zero, and
		// a later change to a key overwrites the earlier one in the map.
		while (mira.mira_kvstore_get_change(handle.getInt(0), 100, type, key, value) == 0) {
			store.put(key.buf.getWideString(0), value.buf.getWideString(0));
		}
		// Every call opens and closes the store anew, so each read is separate.
		mira.mira_close_key_value_store(handle.getInt(0));
		return store;
	}

	private static Object field(List<?> channels, int channel, String name) {
		return ((Map<?, ?>) channels.get(channel)).get(name);
	}

	@Test
	void valuesSlotsIndexesAndOutputsAreKept() throws Exception {
		try (Mira.Client client = new Mira.Client()) {
			client.set("mira.config.event.name", "Match");
			assertNotNull(client.awaitValue("mira.config.event.name", List.of("Match")::equals, 5000));
			// A changed config value is followed by a mira.refresh report.
			assertNotNull(client.awaitValue("mira.refresh", v -> true, 5000), "no refresh after the change");
			assertEquals("Match", configStore().get("mira.config.event.name"));

			client.set("mira.config.control.speed.2.value", 500);
			// 500 comes back as 100 and 1 comes back as 25.
			assertNotNull(client.awaitValue("mira.config.control.speed.2.value", List.of(100)::equals, 5000), "not clamped to the slot above");
			client.set("mira.config.control.speed.2.value", 1);
			assertNotNull(client.awaitValue("mira.config.control.speed.2.value", List.of(25)::equals, 5000), "not clamped to the slot below");

			client.send("set", "mira.config.event.replay_labels", "index", 1, "value", "Second");
			// Only element 1 changes; the store keeps it under the OID with ".1" appended.
			assertNotNull(client.awaitValue("mira.config.event.replay_labels", List.of("Replay 1", "Second", "Replay 3")::equals, 5000));
			// The store write can land after the report, so the store is polled.
			assertTrue(eventually(() -> "Second".equals(configStore().get("mira.config.event.replay_labels.1")), 3000));

			client.set("mira.config.panel.operator.1.output.1.channelID", "6");
			assertTrue(eventually(() -> "6".equals(configStore().get("mira.config.panel.operator.1.output.1.channelID")), 3000));
			Thread.sleep(300);
			client.cmd("mira_cmd.ungang");
			// After ungang, channel 6 has an event and channel 3 has event -1.
			assertNotNull(client.awaitValue("mira.channel", v -> !field(v, 6, "event").equals(-1) && field(v, 3, "event").equals(-1), 5000),
					"the output was not reassigned");
			// Puts the output back on channel 3 and waits until the store holds it.
			client.set("mira.config.panel.operator.1.output.1.channelID", "3");
			assertTrue(eventually(() -> "3".equals(configStore().get("mira.config.panel.operator.1.output.1.channelID")), 3000));
		}
	}

	@Test
	void storeEventListenersHearSetsAndErasesAndAClosedStoreLoadsNothing() throws Exception {
		assertTrue(Mira.DEVICE.isInitialized());
		KVStore store = new KVStore(new Abekas(), "Events");
		store.load();
		LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();
		// Code 1 is heard for sets and code 2 for erases, going by the messages each listener
		// adds.
		store.addEventChangeListener("key", 1, e -> heard.add("set " + e.getNewValue()));
		store.addEventChangeListener("key", 2, e -> heard.add("erased " + e.getOldValue()));
		store.startNotifier();
		store.set("key", "value");
		// The listeners' messages go into a queue that the test polls for up to three seconds per
		// change.
		assertEquals("set value", heard.poll(3, TimeUnit.SECONDS));
		store.erase("key");
		assertEquals("erased value", heard.poll(3, TimeUnit.SECONDS));
		store.stopNotifier();
		store.close();
		// After close, load must end within five seconds; assertTimeoutPreemptively runs it on
		// another thread and fails the test if it does not.
		assertTimeoutPreemptively(Duration.ofSeconds(5), store::load, "loading a closed store never ended");
	}
}
