package com.tallarix.common.memory.provider;

/**
 * Notifies the observer a certain memory usage change inside the JVM.
 *
 */
public interface IMemoryUsageListener {
	/**
	 * This method will be called by the {@link IMemoryManager}, in case the JVM memory usage percentage
	 * has changed by at least one percent.
	 * 
	 * @see IMemoryManager#getOkUpperThreshold()
	 * @see IMemoryManager#getCautionUpperThreshold()
	 */
	void memoryUsageStateChanged(MemoryUsageEvent usageEvent);
}
