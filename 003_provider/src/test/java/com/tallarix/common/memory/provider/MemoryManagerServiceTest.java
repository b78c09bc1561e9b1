/*
 * Checks the MemoryManagerService singleton. Its figures must agree with each other and with
 * Runtime. getState must map the used percent to OK, CAUTION or DANGER through two thresholds,
 * each threshold counting toward the higher state. Polling must start with the first listener,
 * report changes of whole percents, and stop once no listener is left. Because the instance is
 * shared, restoreThresholds puts back 0.65 and 0.8 after each test.
 */
package com.tallarix.common.memory.provider;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MemoryManagerServiceTest {

	private final MemoryManagerService memory = MemoryManagerService.getInstance();

	@AfterEach
	void restoreThresholds() {
		// Without this reset, the extreme thresholds set below would carry into the other tests.
		memory.setOkUpperThreshold(0.65d);
		memory.setCautionUpperThreshold(0.8d);
	}

	@Test
	void figuresAgreeWithEachOtherAndTheRuntime() {
		assertEquals(Runtime.getRuntime().maxMemory(), memory.getMaxMemory());
		long total = memory.getTotalMemory();
		long available = memory.getAvailableMemory();
		assertTrue(available <= total && total <= memory.getMaxMemory());
		double percent = memory.getUsedMemoryInPercent();
		assertTrue(percent > 0 && percent < 1, "used percent " + percent);
		assertSame(memory, MemoryManagerService.getInstance());
	}

	@Test
	void stateFollowsBothThresholdsWithTheirBoundaries() {
		double used = memory.getUsedMemoryInPercent();
		// Thresholds above 1 leave every used percent in OK.
		memory.setOkUpperThreshold(1.5d);
		memory.setCautionUpperThreshold(2d);
		assertEquals(MemoryUsageState.OK, memory.getState());
		// each threshold itself already belongs to the next state
		memory.setOkUpperThreshold(0d);
		assertEquals(MemoryUsageState.CAUTION, memory.getState());
		// With both thresholds at 0, any positive percent is DANGER.
		memory.setCautionUpperThreshold(0d);
		assertEquals(MemoryUsageState.DANGER, memory.getState());
		assertTrue(used > 0);
	}

	@Test
	void listenersHearWholePercentChangesWhilePolling() throws Exception {
		LinkedBlockingQueue<MemoryUsageEvent> heard = new LinkedBlockingQueue<>();
		// Each event heard is queued, so the test can wait for it with a timeout.
		IMemoryUsageListener listener = heard::add;
		memory.registerListener(listener);
		// a listener that leaves from its own callback stops no polling
		memory.registerListener(new IMemoryUsageListener() {
			@Override
			public void memoryUsageStateChanged(MemoryUsageEvent event) {
				memory.removerListener(this);
			}
		});
		try {
			// the first poll runs at once and reports against the last percent told
			MemoryUsageEvent first = heard.poll(3, TimeUnit.SECONDS);
			assertNotNull(first, "polling did not start with the first listener");
			List<byte[]> held = new ArrayList<>();
			// Holds a fifth of the maximum heap in 1 MiB arrays. For example, a 4 GiB maximum
			// makes about 820 arrays, which moves the used percent by many whole points.
			for (long size = 0; size < memory.getMaxMemory() / 5; size += 1 << 20) {
				held.add(new byte[1 << 20]);
			}
			MemoryUsageEvent grown = heard.poll(3, TimeUnit.SECONDS);
			assertNotNull(grown, "a change of whole percents was not heard");
			// Rounded to whole percents, the two must differ. For example, 0.234 gives 23 and
			// 0.431 gives 43.
			assertTrue(Math.round(grown.getUsageInPercent() * 100) != Math.round(first.getUsageInPercent() * 100));
			// The self-removing listener is gone, so only the queue's listener remains.
			assertEquals(1, memory.getListenerCount());
			held.clear();
		} finally {
			memory.removerListener(listener);
		}
		heard.clear();
		List<byte[]> held = new ArrayList<>();
		for (long size = 0; size < memory.getMaxMemory() / 5; size += 1 << 20) {
			held.add(new byte[1 << 20]);
		}
		// After the last listener is removed, another fifth of the heap is held, yet nothing may
		// be heard within 2.5 s.
		assertNull(heard.poll(2500, TimeUnit.MILLISECONDS), "polling went on without listeners");
		assertEquals(0, memory.getListenerCount());
		// Using held here keeps the arrays reachable until the poll has ended.
		assertFalse(held.isEmpty());
	}
}
