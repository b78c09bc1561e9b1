package com.tallarix.common.memory.provider;

/**
 * Instances of this class are able to provide basic information about the JVM's memory usage.
 * 
 * It manages {@link IMemoryUsageListener} that will be notified whenever the used memory percentage changes.
 * The current {@link MemoryUsageState} is determined by comparing the current memory usage with a percentage. Consider the following example:
 * <p>
 * Let's assume a JVM is configured to have a maximum of 64MB memory. The {@link IMemoryManager} has by default 3 states. 
 * One lower threshold X1 = 0.65 and 1 higher threshold X2 = 0.8. 
 * When {@link IMemoryManager#getUsedMemoryInPercent()} returns 0.38 (38% of 64MB = 24,32MB current memory usage), we are in {@link MemoryUsageState#OK} state.
 * <p>
 * When {@link IMemoryManager#getUsedMemoryInPercent()} changes and returns 0.78(78% of 64MB, 49,92MB current memory usage), the state will change to {@link MemoryUsageState#CAUTION}.
 * <p>
 * When {@link IMemoryManager#getUsedMemoryInPercent()} changes and returns 0.82(82% of 64MB, 52,48MB current memory usage), the state will change to {@link MemoryUsageState#DANGER}.
 *
 */
public interface IMemoryManager {

	/**
	 * Return the maximum amount of memory in bytes that the JVM can use. If there is no
	 * limit, than return {@link Long#MAX_VALUE}. 
	 *  
	 * @return The maximum amount of memory the JVM can use, in bytes.
	 */
	long getMaxMemory();

	/**
	 * Returns the total amount of currently available memory available to the JVM, in bytes.
	 * 
	 * @return The total amount of currently available memory available to the JVM, in bytes.
	 */
	long getTotalMemory();
	
	/**
	 * Returns the amount of free memory in the JVM, in bytes.
	 * <p> 
	 * Note that
	 * <code>{@link #getTotalMemory()} - {@link #getUsedMemory()} </code>will give you the amount of free
	 * memory in a JVM.
	 * 
	 * @return Returns unused memory in the JVM
	 */
	long getAvailableMemory();

	/**
	 * Returns the amount of used memory of the JVM, in bytes.  
	 * <p> 
	 * Note that
	 * <code>{@link #getTotalMemory()} - {@link #getAvailableMemory()} </code>will give you the amount of used
	 * memory of a JVM.
	 * 
	 * @return Returns currently used memory in the JVM
	 */
	long getUsedMemory();
	
	/**
	 * Returns the amount of used memory compared to the maximum available memory as percentage. 
	 * <p>
	 * The result will be a value between 0 and 1. For example, 0.72 means the JVM is currently
	 * using 72% of its maximum available memory.
	 * 
	 * @return The amount of used memory compared to the maximum available memory as percentage.
	 */
	double getUsedMemoryInPercent();
	
	/**
	 * Trigger garbage collection.
	 * <p>
	 * Note that calling this method does no guarantee that any garbage collection
	 * must be performed. It could still be that no collection is performed.
	 * 
	 * @see System#gc()
	 */
	void triggerGc();
	
	/**
	 * Register a new {@link IMemoryUsageListener}.
	 * 
	 * @param listener A newly created listener.
	 */
	void registerListener(IMemoryUsageListener listener);

	/**
	 * Remove an existing {@link IMemoryUsageListener}. The removed listener will not be
	 * notified when the JVM's memory usage is changing.
	 * 
	 * @param listener An existing memory listener.
	 */
	void removerListener(IMemoryUsageListener listener);

	/**
	 * Returns the current {@link MemoryUsageState} the system is in.
	 * <p>
	 * The JVM is in state OK, if the used JVM memory is &lt;{@link #getOkUpperThreshold()} in percent to the maximum available memory.
	 * The JVM is in state <b>caution</b> when the used JVM memory is between &gt;={@link #getOkUpperThreshold()} but &lt;{@link #getCautionUpperThreshold()} in percent to the maximum available memory.
	 * The JVM is in state <b>danger</b> when the used JVM memory is &gt;={@link #getCautionUpperThreshold()} in percent to the maximum available memory.
	 * 
	 * @return The current state the system is in.
	 */
	MemoryUsageState getState();
	
	/**
	 * The system is in "ok" state, if the used memory in percent is below the {@link #getOkUpperThreshold()}
	 * percentage compared to the maximum memory that the JVM can use.
	 * 
	 * @return  The system is in "ok" state, if the used memory in percent is below the {@link #getOkUpperThreshold()}
	 * percentage compared to the maximum memory that the JVM can use.
	 */
	double getOkUpperThreshold();
	
	/**
	 * The system is in "caution" state, if the used memory in percent is between &gt;={@link #getOkUpperThreshold()}
	 * and &lt;{@link #getCautionUpperThreshold()} of the current memory usage compared to the maximum
	 * memory that the JVM can use.
	 * 
	 * @return  The system is in "caution" state, if the used memory in percent is between &gt;={@link #getOkUpperThreshold()}
	 * and &lt;{@link #getCautionUpperThreshold()} of the current memory usage compared to the maximum
	 * memory that the JVM can use.
	 */
	double getCautionUpperThreshold();

}
