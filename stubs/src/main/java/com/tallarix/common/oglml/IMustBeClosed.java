// Stand-in for the DashBoard OGLML library: a rendered component that must be closed to release what it holds.
package com.tallarix.common.oglml;

public interface IMustBeClosed {

	void close();
}
