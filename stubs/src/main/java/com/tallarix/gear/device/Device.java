// Stand-in for the DashBoard gear library: a device in a frame's slot with its parameter tree, its constraints and
// config properties per OID, its parameter listeners and its commands.
package com.tallarix.gear.device;

import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamTable;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.cmd.Command;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Device {

	/** Hears of every value set on the device's parameters. */
	public interface ParamListener {
		void paramChanged(Device device, Param<?> param, Param.UpdateType type);
	}

	private final int slot;
	private final GearFrame frame;
	private final ParamTable params = new ParamTable();
	private final Object treeLock = new Object();
	private final Map<String, Constraint> constraints = new ConcurrentHashMap<>();
	private final Map<String, Map<String, String>> configProperties = new ConcurrentHashMap<>();
	private final List<ParamListener> listeners = new CopyOnWriteArrayList<>();
	private volatile boolean closed = false;

	public Device(int slot, GearFrame frame) {
		this.slot = slot;
		this.frame = frame;
	}

	public int getSlot() {
		return slot;
	}

	public ParamTable getParams() {
		return params;
	}

	public boolean putParam(Param<?> p) {
		params.put(p);
		return true;
	}

	/** The parameter at a dotted OID, through struct fields and array indexes, or null. */
	public Param<?> locateParam(String oid) {
		String[] parts = oid.split("\\.");
		Param<?> top = params.get(parts[0]);
		if (top == null || parts.length == 1) {
			return top;
		}
		return Param.locate(this, top, Arrays.asList(parts).subList(1, parts.length));
	}

	public Object getTreeLock() {
		return treeLock;
	}

	public Constraint getConstraint(String oid) {
		return constraints.get(oid);
	}

	public void putConstraint(String oid, Constraint constraint) {
		if (constraint == null) {
			constraints.remove(oid);
		} else {
			constraints.put(oid, constraint);
		}
	}

	public void putConfigProperty(String oid, String key, String value) {
		configProperties.computeIfAbsent(oid, k -> new ConcurrentHashMap<>()).put(key, value);
	}

	public void addParamListener(ParamListener listener) {
		listeners.add(listener);
	}

	public void removeParamListener(ParamListener listener) {
		listeners.remove(listener);
	}

	public void fireParamChanged(Param<?> param, Param.UpdateType type) {
		for (ParamListener l : listeners) {
			l.paramChanged(this, param, type);
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
		if (frame != null) {
			frame.removeDevice(this);
		}
	}

	/** Tells the frame's listeners that this device's status changed. */
	public void notifyStatusChanged() {
		if (frame != null) {
			frame.fireStatusChanged(isInitialized() ? 1 : 0, "slot " + slot + (isInitialized() ? " initialized" : " not initialized"));
		}
	}

	/** Called once the definition is applied; a hook for devices that need more. */
	protected void doInitDevice() {
	}

	public boolean executeCommand(Command c) {
		return reallyExecuteCommand(c);
	}

	public abstract void initDevice();

	public abstract void requestParamChange(Param<?> param, Object newValue) throws ParameterEncodingException;

	public abstract void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException;

	public abstract boolean rebuildParameter(ObjectID oid);

	public abstract ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException;

	public abstract ExternalObject getExternalObject(int oid, boolean storeInCache) throws ExternalObjectException;

	public abstract void reboot() throws IOException;

	public abstract void refreshAll();

	public abstract boolean isInitialized();

	public abstract void savePersistentValues() throws ParameterEncodingException;

	public abstract void restorePersistentValues() throws ParameterEncodingException;

	protected abstract boolean reallyExecuteCommand(Command c);
}
