package com.tallarix.abekas.ogp.server.device;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.device.GearFrameListener;
import com.tallarix.gear.sharecentre.JsonShareServer;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Frame that shares each of its initialized devices over a JsonShareServer under the device's
 * slot.
 */
public class ServerFrame extends GearFrame {

	/** The server accepting requests for our device by other hosts */
	public JsonShareServer shareServer;
	private Set<Device> sharedDevices = new HashSet<Device>();
	
	/**
	 * Construct a basic Ross gear frame
	 */
	public ServerFrame(){
		super(new ConnectionSettings());
		
		// Adding or removing a device re-syncs the set of shared devices.
		addGearFrameListener(new GearFrameListener(){
			
			@Override
			public void statusChanged(GearFrame frame, int status, String message) {}
			
			@Override
			public void frameClosed(GearFrame frame, int closeReason) {
			}
			
			@Override
			public void deviceRemoved(GearFrame frame, Device device) {
				updateSharedDevices();
			}
			
			@Override
			public void deviceAdded(GearFrame frame, Device device) {
				updateSharedDevices();
			}
		});
	}
	
	@Override
	public String getPrimaryIdentifier() {

		return null;
	}

	@Override
	public String[] getSecondaryIdentifiers() {

		return null;
	}

	@Override
	public boolean isOnline() {

		return true;
	}
	
	/**
	 * Starts the ShareServer over TCP.
	 * 
	 * @param port The port number to communicate over.
	 * @throws IOException If the server could not be started over the port.
	 */
	public void startServer(int port) throws IOException {
		// A new server is built when none exists or the previous one was closed. Otherwise the
		// running server is given the new port.
		if (shareServer == null || shareServer.isClosed()) {
			shareServer = new JsonShareServer(port);
		} else {
			shareServer.setPort(port);
		}
		shareServer.start();
		updateSharedDevices();
	}
	
	/**
	 * Stops the share server
	 */
	public void stopServer(){
		if(shareServer != null){
			shareServer.close();
			shareServer = null;
		}
	}
	
	@Override
	public void closeGearFrame(int closeReason) {
		// The share server is closed before the frame itself closes.
		stopServer();
		super.closeGearFrame(closeReason);
	}
	
	/**
	 * Synchronized because both the listener callbacks and startServer call it.
	 */
	protected synchronized void updateSharedDevices() {
		// first eliminate any devices which have closed out
		JsonShareServer shareServer = this.shareServer;
		if (shareServer == null || shareServer.isClosed()) {
			// no running share server, so clean out the list.
			sharedDevices.clear();
			return;
		}
		Iterator<Device> deviceIter = sharedDevices.iterator();
		while (deviceIter.hasNext()){
			Device d = deviceIter.next();
			if(d.isClosed()){
				deviceIter.remove();
				// Unshares the slot only if it still holds this device, so a different device in
				// the same slot stays shared.
				if (shareServer.getSharedDevice(d.getSlot()) == d) {
					shareServer.unshareDevice(d.getSlot());
				}
			}
		}
		// Only initialized devices are shared. Each pass shares all of them again.
		for (Device d : getDevices()) {
			if (d.isInitialized()) {
				sharedDevices.add(d);
				shareServer.shareDevice(d.getSlot(), d);
			}
		}
	}

}
