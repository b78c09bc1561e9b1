// Stand-in for the DashBoard connection library: a frame's connection settings.
package com.tallarix.common.connection;

public class ConnectionSettings {
}
