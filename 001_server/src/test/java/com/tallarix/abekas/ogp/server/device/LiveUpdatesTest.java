package com.tallarix.abekas.ogp.server.device;

import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.abekas.ogp.server.Mira;
import com.tallarix.abekas.ogp.server.internal.wrapper.AbekasDLL;
import com.tallarix.abekas.ogp.server.internal.wrapper.AbekasDLLInterface;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** What the device does by itself, and a reload, reach the parameters. */
class LiveUpdatesTest {

	private final AbekasDLLInterface mira = AbekasDLL.getAbekas();

	@Test
	void deviceNotificationsReachTheParametersAfterTheCommandDelay() throws Exception {
		try (Mira.Client client = new Mira.Client()) {
			mira.mira_angle1(1, 5, 2);
			// Angle 2 set on channel 5 must come back as the one-element value of that OID.
			assertNotNull(client.await(m -> "mira.channel.5.angle".equals(m.get("oid")) && List.of(2).equals(m.get("value")), 5000));

			client.send("set", "mira.channel.6.speed", "value", 100);
			assertNotNull(client.await(m -> "mira.channel.6.speed".equals(m.get("oid")) && List.of(100).equals(m.get("value")), 5000));
			long commanded = System.currentTimeMillis();
			mira.mira_cmd_play3(1, 6, 0.5, 1);
			// Rate 0.5 must be reported as speed 50, the same percent scale the client used when
			// it set 100 above.
			assertNotNull(client.await(m -> "mira.channel.6.speed".equals(m.get("oid")) && List.of(50).equals(m.get("value")), 5000));
			// At least 150 ms between the command and the report shows that the notification was
			// held back.
			assertTrue(System.currentTimeMillis() - commanded >= 150, "the notification was not held back");
			// Rate 0 is sent to channel 6 before the client closes.
			mira.mira_cmd_play3(1, 6, 0, 1);
		}
	}

	@Test
	void aClipAddedOnDiskShowsAfterThePoll() throws Exception {
		try (Mira.Client client = new Mira.Client()) {
			// Only the disk changes; the clip reaches the list through the server's poll, hence
			// the 25 second wait.
			Files.writeString(Mira.VIDEO.resolve("Added"), "100\n");
			Map<String, Object> list = client.await(m -> "explorer.clip_list".equals(m.get("oid"))
					&& ((List<?>) m.get("value")).stream().anyMatch(c -> "Added".equals(((Map<?, ?>) c).get("clip_name"))), 25000);
			assertNotNull(list, "the added clip did not show");
		}
	}

	@Test
	void reloadReadsTheDefinitionAgain() throws Exception {
		try (Mira.Client client = new Mira.Client()) {
			client.send("set", "mira.newEvent.type", "value", 3);
			assertEquals(List.of(3), client.report("mira.newEvent.type", 5000).get("value"));
			client.send("cmd", "reload", "args", Map.of());
			assertEquals(Boolean.TRUE, client.await(m -> "reload".equals(m.get("cmd")), 5000).get("result"));
			assertTrue(Mira.DEVICE.isInitialized());
			client.send("get", "mira.newEvent.type");
			// After the reload, the value that was set to 3 reads back as 0.
			assertEquals(List.of(0), client.report("mira.newEvent.type", 5000).get("value"));
		}
	}
}
