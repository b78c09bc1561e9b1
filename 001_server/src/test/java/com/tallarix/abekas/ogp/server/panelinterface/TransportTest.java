/*
 * Transport on channels 7 to 10. The speed parameter is in hundredths of the player speed, so 3000
 * gives 30.0 and 100 gives 1.0. The gang command is asserted to answer false, yet playing channel
 * 8 must also move channel 9. Seeks on channel 10 count 50 frames a second. Pausing must stop the
 * player while keeping the speed parameter, so unpausing resumes at that speed.
 */
package com.tallarix.abekas.ogp.server.panelinterface;

import static com.tallarix.abekas.ogp.server.Mira.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.abekas.ogp.server.Mira;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Transport, on a channel and on its gang. */
class TransportTest {

	@Test
	void speedButtonsGangsSeeksAndPause() throws Exception {
		try (Mira.Client client = new Mira.Client()) {
			client.set("mira.channel.7.speed_buttons.fast_forward", 1);
			assertNotNull(client.awaitValue("mira.channel.7.speed", List.of(3000)::equals, 5000));
			assertEquals(30.0, speed(7));

			// The command answers false here, while the play below must still reach both channels.
			assertFalse(client.cmd("mira_cmd.gang", "channel1", 8, "channel2", 9));
			assertTrue(client.cmd("explorer_cmd.play", "channel", 8));
			assertTrue(eventually(() -> speed(8) == 1.0 && speed(9) == 1.0, 2000), "the gang did not play");
			client.cmd("mira_cmd.ungang");
			client.cmd("explorer_cmd.stop", "channel", 8);
			client.cmd("explorer_cmd.stop", "channel", 9);

			assertTrue(client.cmd("mira_cmd.load_clip", "channel", 10, "clip", "Clip1", "media_type", 0));
			// the load is reported last with the clip's remaining time (250 frames)
			assertNotNull(client.awaitValue("mira.channel.10.remaining_time", List.of("-00:00:04:49")::equals, 5000));
			// At 50 frames a second, 00:00:02:10 is 2×50+10 = 110. Likewise, the remaining time
			// -00:00:04:49 counts to frame 249, the last of 250.
			assertTrue(client.cmd("mira_cmd.go_to_time", "channel", 10, "timecode", "00:00:02:10"));
			assertEquals(110, position(10));
			// A timecode that does not parse must leave both the position and current_time at 110.
			client.cmd("mira_cmd.go_to_time", "channel", 10, "timecode", "2 seconds");
			assertEquals(110, position(10), "a timecode that does not parse moved the clip");
			assertNotNull(client.awaitValue("mira.channel.10.current_time", List.of("00:00:02:10")::equals, 5000));
			// Direction -1 jumps back one second: 110−50 = 60.
			assertTrue(client.cmd("mira_cmd.jump", "channel", 10, "timecode", "00:00:01:00", "direction", -1));
			assertEquals(60, position(10));

			client.set("mira.channel.10.speed", 100);
			assertTrue(eventually(() -> speed(10) == 1.0, 2000));
			client.set("mira.channel.10.paused", 1);
			assertTrue(eventually(() -> speed(10) == 0.0, 2000));
			Thread.sleep(300);
			// The player speed is 0 while paused, yet the parameter must still read 100.
			assertEquals(List.of(100), client.get("mira.channel.10.speed"), "pausing lost the speed");
			client.set("mira.channel.10.paused", 0);
			assertTrue(eventually(() -> speed(10) == 1.0, 2000), "unpausing did not play at the speed");
			client.cmd("explorer_cmd.stop", "channel", 10);
		}
	}
}
