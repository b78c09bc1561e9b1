package com.tallarix.abekas.ogp.server.device;

import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.abekas.ogp.server.Mira;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The device is shared to DashBoard clients, who read, change and command it. */
class ShareServerTest {

	@Test
	void anInitializedDeviceIsSharedAndDrivenByAClient() throws Exception {
		assertTrue(Mira.DEVICE.isInitialized());
		// Slot 0 is the slot that every Mira.Client request names.
		assertSame(Mira.DEVICE, Mira.FRAME.shareServer.getSharedDevice(0));
		try (Mira.Client client = new Mira.Client()) {
			client.send("get", "mira.channel.2.speed");
			assertNotNull(client.report("mira.channel.2.speed", 5000).get("value"));

			client.send("set", "mira.channel.2.speed", "value", 0);
			assertTrue(Mira.eventually(() -> Mira.speed(2) == 0.0, 2000));
			client.send("set", "mira.channel.2.speed", "value", 100);
			Map<String, Object> reported = client.await(m -> "mira.channel.2.speed".equals(m.get("oid")) && List.of(100).equals(m.get("value")), 5000);
			assertNotNull(reported, "the new speed was not reported");
			assertEquals(1.0, Mira.speed(2));

			client.send("cmd", "explorer_cmd.stop", "args", Map.of("channel", 2));
			assertEquals(Boolean.TRUE, client.await(m -> "explorer_cmd.stop".equals(m.get("cmd")), 5000).get("result"));
			client.send("cmd", "unknown", "args", Map.of());
			// An unknown command is answered with result false, not with an error message.
			assertEquals(Boolean.FALSE, client.await(m -> "unknown".equals(m.get("cmd")), 5000).get("result"));
		}
	}

	@Test
	void otherParametersAreRefusedWithTheirOldValue() throws Exception {
		try (Mira.Client client = new Mira.Client()) {
			client.send("set", "ip_address", "value", "http://elsewhere");
			// The refused set is answered with a report of the parameter's old value.
			Map<String, Object> answer = client.report("ip_address", 5000);
			assertNotEquals(List.of("http://elsewhere"), answer.get("value"));
			client.send("get", "no.such.parameter");
			// An unknown OID is answered with a message that holds an error key.
			assertNotNull(client.await(m -> m.containsKey("error"), 5000));
		}
	}
}
