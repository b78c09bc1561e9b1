// Stand-in for the DashBoard gear library: the base of a parameter's constraint.
package com.tallarix.gear.param;

public abstract class Constraint {
}
