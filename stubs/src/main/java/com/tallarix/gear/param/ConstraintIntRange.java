// Stand-in for the DashBoard gear library: an integer range constraint.
package com.tallarix.gear.param;

public class ConstraintIntRange extends ConstraintNumberRange {

	public ConstraintIntRange(Integer minval, Integer maxval) {
		super(minval, maxval);
	}
}
