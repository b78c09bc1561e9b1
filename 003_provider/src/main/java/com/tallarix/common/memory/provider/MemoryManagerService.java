package com.tallarix.common.memory.provider;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Observes the JVM's used memory every <code>POLLING_INTERVAL_IN_SECONDS</code> seconds and notifies
 * all registered {@link IMemoryUsageListener}, in case the used memory percentage has changed by at least 1 percent.
 *
 */
public class MemoryManagerService implements IMemoryManager {

	/**
	 * Copied on write, so a listener may register or remove itself, even from its callback, while
	 * the poller notifies the listeners.
	 */
	private Collection<IMemoryUsageListener> listeners = new CopyOnWriteArrayList<>();
	private static final int POLLING_INTERVAL_IN_SECONDS = 1;
	private double okUpperThreshold = 0.65d;
	private double cautionUpperThreshold = 0.8d;
	private double oldPercent = 0d;
	/**
	 * Written only after full construction inside the lock and read outside it; volatile keeps
	 * other threads from seeing a partly built instance.
	 */
	private static volatile MemoryManagerService instance;
	private ScheduledExecutorService executor;

	/**
	 * Singleton instance of {@link MemoryManagerService}.
	 * <p>
	 * Note that there is only one central {@link MemoryManagerService} existing in a JVM, due to the fact that the
	 * memory state is JVM wide.
	 */
	public static MemoryManagerService getInstance() {
		// for avoiding unnecessary synchronisation:
		if (instance == null) {
			synchronized (MemoryManagerService.class) {
				// Checked again under the lock, because two threads may both pass the first check
				// before either creates the instance.
				if (instance == null) {
					instance = new MemoryManagerService();
				}
			}
		}
		return instance;
	}

	/**
	 * Private constructor.
	 */
	private MemoryManagerService() {
		super();
	}

	@Override
	public long getMaxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	@Override
	public long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	@Override
	public long getAvailableMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	@Override
	public long getUsedMemory() {
		return getTotalMemory() - getAvailableMemory();
	}

	@Override
	public double getUsedMemoryInPercent() {
		// Divides by the maximum heap, not the current total, so 0.5 means half of the possible
		// heap; with no limit the divisor is Long.MAX_VALUE and the result stays near 0.
		return (double) getUsedMemory() / (double) getMaxMemory();
	}

	@Override
	public void triggerGc() {
		Runtime.getRuntime().gc();
	}

	@Override
	public synchronized void registerListener(IMemoryUsageListener listener) {
		if (listener != null) {
			// Polling starts only when the first non-null listener joins, so each executor is
			// started at most once until the list empties again.
			if (listeners.isEmpty()) {
				startPollingMemoryUsage();
			}
		}
		// Added even when null; a null entry would stop polling from starting and would fail
		// during notification.
		this.listeners.add(listener);
	}

	@Override
	public synchronized void removerListener(IMemoryUsageListener listener) {
		this.listeners.remove(listener);
		// Shuts the poller down once the last listener leaves, so no thread runs without
		// observers.
		if (this.listeners.isEmpty()) {
			stopPolling();
		}
	}

	@Override
	public MemoryUsageState getState() {
		return getState(getCurrentPercent());
	}
	
	@Override
	public double getOkUpperThreshold() {
		return this.okUpperThreshold;
	}

	@Override
	public double getCautionUpperThreshold() {
		return this.cautionUpperThreshold;
	}

	/**
	 * Amount of currently registered listeners.
	 * @return Amount of currently registered listeners.
	 */
	int getListenerCount() {
		return this.listeners.size();
	}

	/**
	 * Modify the upper threshold for the {@link MemoryUsageState#OK} state.
	 * @param okUpperThreshold New value for the {@link MemoryUsageState#OK} state.
	 */
	void setOkUpperThreshold(double okUpperThreshold) {
		this.okUpperThreshold = okUpperThreshold;
	}

	/**
	 * Modify the upper threshold for the {@link MemoryUsageState#CAUTION} state.
	 * @param cautionUpperThreshold New value for the {@link MemoryUsageState#CAUTION} state.
	 */
	void setCautionUpperThreshold(double cautionUpperThreshold) {
		this.cautionUpperThreshold = cautionUpperThreshold;
	}

	private MemoryUsageState getState(double percent) {
		if (percent < this.okUpperThreshold) {
			return MemoryUsageState.OK;
		} else if (percent < this.cautionUpperThreshold) {
			return MemoryUsageState.CAUTION;
		}
		return MemoryUsageState.DANGER;
	}

	/**
	 * Notifies all registered listeners.
	 * @param percent the current memory usage percentage.
	 */
	private void notifyListeners(double percent) {
		// The state is computed once per poll, and every listener gets its own event with the same
		// state and percent.
		final MemoryUsageState state = getState(percent);
		for (IMemoryUsageListener listener : this.listeners) {
			listener.memoryUsageStateChanged(new MemoryUsageEvent(state, percent));
		}
	}

	private void startPollingMemoryUsage() {
		executor = Executors.newScheduledThreadPool(1);
		// Runs at once and then one second after each poll ends, so polls never overlap.
		executor.scheduleWithFixedDelay(() -> pollMemoryUsage(), 0, POLLING_INTERVAL_IN_SECONDS, TimeUnit.SECONDS);
	}

	private void stopPolling() {
		if (executor != null) {
			if (!executor.isShutdown()) {
				executor.shutdown();
			}
			executor = null;
		}
	}

	private void pollMemoryUsage() {
		double percent = getCurrentPercent();
		if (differentEnough(this.oldPercent, percent)) {
			notifyListeners(percent);
			// Stored only when listeners were told, so slow drift adds up until it rounds to a
			// different whole percent.
			this.oldPercent = percent;
		}
	}

	/**
	 * Compares two percent values. Returns <code>true</code>, if any changes have been recognized. Changes
	 * are only detected, if they differ by at least one percent.
	 * 
	 * @param usage1 First percent value.
	 * @param usage2 Second percent value.
	 * @return <code>true</code>, if recognized any changes. Changes
	 * are only detected, if they differ by at least one percent.
	 */
	private boolean differentEnough(double usage1, double usage2) {
		// Rounds to whole percent: 0.644 and 0.646 give 64 and 65 and count as changed, while
		// 0.646 and 0.654 both give 65 and do not.
		int percentUsed1 = (int) Math.round(usage1 * 100);
		int percentUsed2 = (int) Math.round(usage2 * 100);
		if (percentUsed1 != percentUsed2) {
			return true;
		}
		return false;
	}
	
	private double getCurrentPercent() {
		return (double) getUsedMemory() / (double) getMaxMemory();
	}

}
