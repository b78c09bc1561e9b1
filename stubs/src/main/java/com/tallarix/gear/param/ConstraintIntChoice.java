// Stand-in for the DashBoard gear library: a choice of named integer values.
package com.tallarix.gear.param;

import com.tallarix.common.oglml.utils.NamedChoice;

public class ConstraintIntChoice extends Constraint {

	private final NamedChoice[] choices;

	public ConstraintIntChoice(NamedChoice[] choices) {
		this.choices = choices.clone();
	}
}
