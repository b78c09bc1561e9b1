// Stand-in for the DashBoard gear library: a command with its ID and arguments.
package com.tallarix.gear.param.cmd;

import com.tallarix.gear.param.ObjectID;

import java.util.HashMap;
import java.util.Map;

public class Command {

	private final ObjectID commandID;
	private final Map<String, Object> arguments;

	public Command(String commandID, Map<String, Object> arguments) {
		this.commandID = new ObjectID(commandID);
		this.arguments = arguments == null ? new HashMap<>() : new HashMap<>(arguments);
	}

	public ObjectID getCommandID() {
		return commandID;
	}

	public Map<String, Object> getArguments() {
		return arguments;
	}
}
