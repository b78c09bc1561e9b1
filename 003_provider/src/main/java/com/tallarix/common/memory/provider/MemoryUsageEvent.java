package com.tallarix.common.memory.provider;

/**
 * Instances of this class describe the newly measured {@link MemoryUsageState} and the current usage in percent.
 */
public class MemoryUsageEvent {

	private MemoryUsageState state;
	private double percent;

	/**
	 * Create a new {@link MemoryUsageEvent}, notifying the observer about the JVM's current {@link MemoryUsageState}.
	 * @param state The new {@link MemoryUsageState}.
	 * @param percent the current memory usage percentage.
	 */
	public MemoryUsageEvent(MemoryUsageState state, double percent) {
		this.state = state;
		this.percent = percent;
	}
	
	/**
	 * Returns the current {@link MemoryUsageState}.
	 * @return The current {@link MemoryUsageState}.
	 */
	public MemoryUsageState getState() {
		return this.state;
	}
	
	/**
	 * Returns the current memory usage in percent as a double number between 0 and 1. eg. "0.64" or 64%.
	 * @return The amount of used memory compared to the maximum available memory as percentage.
	 */
	public double getUsageInPercent() {
		return this.percent;
	}

	/**
	 * Returns a String representation of this object.
	 */
	@Override
	public String toString() {
		// The percent is joined into the string before formatting, so only the state fills the %s
		// placeholder.
		String str = "Memory usage percentage is : " + percent + " State is: %s";

		switch (this.state) {
		case CAUTION:
			return String.format(str, "Caution");
		case DANGER:
			return String.format(str, "Danger");
		case OK:
		// A state with no case of its own, such as a newly added constant, prints as OK.
		default:
			return String.format(str, "OK");
		}
	}
}
