// Stand-in for the DashBoard gear library: a numeric range constraint.
package com.tallarix.gear.param;

public class ConstraintNumberRange extends Constraint {

	private final Number minval;
	private final Number maxval;

	public ConstraintNumberRange(Number minval, Number maxval) {
		this.minval = minval;
		this.maxval = maxval;
	}

	public Number getMinval() {
		return minval;
	}

	public Number getMaxval() {
		return maxval;
	}
}
