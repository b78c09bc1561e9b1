// Stand-in for the DashBoard connection library: a server loop that starts and stops.
package com.tallarix.common.connection.util;

public interface IGenericServer {

	void start();

	void stop();

	boolean isStarted();

	void destroyConnection();
}
