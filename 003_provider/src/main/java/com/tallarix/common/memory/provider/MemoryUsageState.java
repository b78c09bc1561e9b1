package com.tallarix.common.memory.provider;

/**
 * The memory of the JVM is in one of the 3 states, which indicate how much of the maximum memory is used.
 *
 */
public enum MemoryUsageState {
	/**
	 * Everything is all right. The system is in "ok" state, if the used memory in percent is below the 
	 * {@link IMemoryManager#getOkUpperThreshold() OK upper threshold} percentage compared to the maximum
	 * memory that the JVM can use.
	 */
	OK,
	/**
	 * The system is in "caution" state, if the used memory in percent is between
	 * {@link IMemoryManager#getOkUpperThreshold() OK upper threshold} percentage compared to the maximum
	 * memory that the JVM can use but is still below the {@link IMemoryManager#getCautionUpperThreshold() Caution upper threshold}.
	 */
	CAUTION,
	/**
	 * The system is in "danger" state, if the used memory in percent exceeded the
	 * {@link IMemoryManager#getCautionUpperThreshold() Caution upper threshold} percentage compared to the maximum
	 * memory that the JVM can use. 
	 */
	DANGER;
	
	/**
	 * Returns a String representation of this object.
	 */
	@Override
	public String toString() {
		// Each constant returns its own name; a new constant without a case would print as OK, not
		// its name.
		switch (this) {
			case CAUTION:
				return "CAUTION";
			case DANGER:
				return "DANGER";
			case OK:
				return "OK";
			// Only reached if a constant is added without a case here.
			default:
				return "OK";
		}
	}
}
