import com.tallarix.common.memory.provider.IMemoryUsageListener;
import com.tallarix.common.memory.provider.MemoryManagerService;
import com.tallarix.common.memory.provider.MemoryUsageEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Example: watches the JVM's memory through the provider, moves the used percent and prints what
 * the listener heard.
 */
public class MemoryExample {

	public static void main(String[] args) throws Exception {
		MemoryManagerService memory = MemoryManagerService.getInstance();
		LinkedBlockingQueue<MemoryUsageEvent> heard = new LinkedBlockingQueue<>();
		// Events are queued by the listener and taken with poll, which waits up to 3 seconds.
		IMemoryUsageListener listener = heard::add;
		memory.registerListener(listener);

		System.out.println("max " + memory.getMaxMemory() + ", total " + memory.getTotalMemory()
				+ ", available " + memory.getAvailableMemory() + ", used " + memory.getUsedMemory());
		// The used figure is a fraction, so it is multiplied by 100 for printing.
		System.out.printf("used %.2f%%, state %s%n", memory.getUsedMemoryInPercent() * 100, memory.getState());
		System.out.println("heard: " + heard.poll(3, TimeUnit.SECONDS));

		// hold a tenth of the heap so the used percent moves by whole percents
		List<byte[]> held = new ArrayList<>();
		// Adds 1 MiB arrays until a tenth of the heap is held; with a 4096 MiB heap that is 410
		// arrays, which is the MB count printed below.
		for (long size = 0; size < memory.getMaxMemory() / 10; size += 1 << 20) {
			held.add(new byte[1 << 20]);
		}
		System.out.println("heard: " + heard.poll(3, TimeUnit.SECONDS) + " (holding " + held.size() + " MB)");
		// Without listeners left, polling stops.
		memory.removerListener(listener);
	}
}
