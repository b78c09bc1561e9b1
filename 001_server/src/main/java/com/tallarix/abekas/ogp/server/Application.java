/*
 * Launches the server: scans the launch arguments for "-express" and copies the feature archive
 * into the DashBoard install folder when no matching feature is found. It then builds the frame,
 * the device and the HTTP server, and starts the share server on port 5254. The start thread waits
 * on mutex until stop notifies it, and then returns EXIT_OK.
 */
package com.tallarix.abekas.ogp.server;

import com.tallarix.abekas.ogp.server.device.AbekasDevice;
import com.tallarix.abekas.ogp.server.device.ServerFrame;
import com.tallarix.abekas.ogp.server.http.LocalHTTPServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {

	/**
	 * Shared lock: start waits on it and stop notifies it.
	 */
	private Object mutex = new Object();

	private String version = "1.0";
	
	public static final Integer HTTP_PORT = 8192;
	
	private static final String ABEKAS_FEATURE_NAME 		= "com.tallarix.abekas.feature_8.6.zip";
	private static final String ABEKAS_FEATURE_LOCATION 	= "install";
	
	private static final String DASHBOARD_FEATURE_LOCATION 	= "C:\\DashBoard\\features";
	private static final String DASHBOARD_INSTALL_LOCATION 	= "C:\\Dashboard\\install";
	
	@Override
	public Object start(IApplicationContext context) throws Exception {

		//Check Args
		boolean express = false;
		String[] args = Platform.getApplicationArgs();
		if(args != null){
			for(String arg : args){
				if("-express".equals(arg)){
					express = true;
					break;
				}
			}
		}
		
		
		checkDashboardFeature();
		
		ServerFrame sf = new ServerFrame();
		
		AbekasDevice sd = new AbekasDevice(sf, express);
		// The device is added before startServer, whose final update shares every initialized
		// device.
		sf.addDevice(sd);
		
		LocalHTTPServer httpserver = new LocalHTTPServer(sd);
		httpserver.start();

		//Start frames
		try{
			// A failed bind is only printed, and start still goes on to wait.
			sf.startServer(5254);
		}catch(IOException e){
			e.printStackTrace();
		}
		
	    //Keep application alive
	    synchronized (mutex) {
			// Blocks here until stop calls notify on this same mutex.
			mutex.wait();
		}
		return IApplication.EXIT_OK;
	}

	@SuppressWarnings("unused")
	@Override
	public void stop() {
		synchronized(mutex){
			mutex.notify();
		}
	}
	
	private void checkDashboardFeature(){
		File features = new File(DASHBOARD_FEATURE_LOCATION);
		boolean hasFeature = false;
		
		if(features.isDirectory()){
			for(String featureName : features.list()){
				// Any name containing this prefix counts, whatever its version or suffix.
				if(featureName.contains("com.tallarix.abekas.feature")){
					hasFeature = true;
					break;
				}
			}
		}
		
		if(!hasFeature){
			//The feature can not be found. Copy it into the install location.
			File destFeatureLocation = new File(DASHBOARD_INSTALL_LOCATION);
			if(!destFeatureLocation.exists()){
				destFeatureLocation.mkdirs();
			}
			// This is a relative path, so it is resolved against the working directory.
			File feature = new File(ABEKAS_FEATURE_LOCATION, ABEKAS_FEATURE_NAME);
			File destFeature = new File(DASHBOARD_INSTALL_LOCATION, ABEKAS_FEATURE_NAME);
			try {
				// REPLACE_EXISTING overwrites an earlier copy, and any failure, such as a missing
				// source, is only printed.
				Files.copy(feature.toPath(), destFeature.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
