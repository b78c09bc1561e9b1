package com.tallarix.abekas.ogp.server.internal.wrapper;

import com.tallarix.abekas.ogp.server.device.Logger;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.AbekasConstants;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.ReturnString;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BasicSessionManager implements ISessionManager{

	private AbekasDLLInterface ai;
	private int miraHandle;
	private Abekas controller;
	
	public BasicSessionManager(AbekasDLLInterface _ai, int _miraHandle, Abekas _a){
		ai = _ai;
		miraHandle = _miraHandle;
		controller = _a;
	}
	
	@Override
	public boolean createSession(String eventName, int recordChannel, int pgm, int pvw) throws SessionException{
		
		int status;
		
		//Clean up parameters
		if(eventName == null || "".equals(eventName)){
			throw new IllegalArgumentException("Event name can not be null or empty.");
		} else if (recordChannel < 0){
			throw new IllegalArgumentException("Record channel must not be a negative number.");
		}
		
		// Appends the suffix only when absent, so "Game" becomes "Game.dbsession".
		if(eventName.indexOf(".dbsession") < 0){
			eventName = eventName + ".dbsession";
		}
		
		status = ai.mira_create_directory(miraHandle, new WString(eventName));
		if(status != 0){
			Logger.log(2, "There was an issue creating the directory " + eventName + ".");
			return false;
		} else {
			// Gives the device time before recording into the new directory.
			controller.nap(250);
		}
		
		// Recording goes into a content clip inside the session directory, e.g.
		// "Game.dbsession\content".
		eventName = eventName + "\\content";
		controller.getChannel(recordChannel).startRecording(eventName, 5, 2, "00,00,00,00");

		//Give the api time to create the session
		controller.nap(500);

		if(pgm >= 0){
			//load content onto pgm for viewing purposes
			ai.mira_cmd_loadclip1(miraHandle, pgm, new WString(eventName));
			controller.getChannel(pgm).goLive();
		}
		
		if(pvw >= 0){
			//load content onto pvw for viewing purposes
			ai.mira_cmd_loadclip1(miraHandle, pvw, new WString(eventName));
			controller.getChannel(pvw).goLive();
		}
		
		return true;
	}

	@Override
	public boolean endSession(int recordChannel, int pgm, int pvw){
		
		if(recordChannel < 0){
			throw new IllegalArgumentException("Record channel must not be a negative number.");
		}
		
		controller.getChannel(recordChannel).stop();//Stop recording
		
		return unloadSession(recordChannel, pgm, pvw);
		
	}
	
	@Override
	public boolean loadSession(String eventName, int channel, int pgm, int pvw){
		int status;
		
		//Clean up parameters
		if(eventName == null || "".equals(eventName)){
			throw new IllegalArgumentException("Event name can not be null or empty.");
		} else if (channel < 0){
			throw new IllegalArgumentException("Channel must not be a negative number.");
		}
		
		// Clears the playback channel and monitors first; the unload result is ignored.
		unloadSession(channel, pgm, pvw);
		
		controller.nap(500);
		
		status = ai.mira_cmd_loadclip1(miraHandle, channel, new WString(eventName));
		controller.getChannel(channel).play(AbekasConstants.SPEED_PLAY);

		if(pgm >= 0){
			//load content onto pgm for viewing purposes
			ai.mira_cmd_loadclip1(miraHandle, pgm, new WString(eventName));
			controller.getChannel(pgm).goLive();
		}
		
		if(pvw >= 0){
			//load content onto pvw for viewing purposes
			ai.mira_cmd_loadclip1(miraHandle, pvw, new WString(eventName));
			controller.getChannel(pvw).goLive();
		}
		
		// Only the main channel's load status decides the result; pgm and pvw loads are not
		// checked.
		if(status == 0){
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean unloadSession(int channel, int pgm, int pvw){
		
		int status;
		
		if(channel < 0){
			throw new IllegalArgumentException("Channel must not be a negative number.");
		}
		
		status = ai.mira_unload_channel(miraHandle, channel);
		
		if(pgm >= 0){
			ai.mira_unload_channel(miraHandle, pgm);
		}
		
		if(pvw >= 0){
			ai.mira_unload_channel(miraHandle, pvw);
		}
		
		if(status == 0){
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean deleteSession(String name, int recordChannel, int pgm, int pvw) {

		//Make sure event name is there
		if(name == null || "".equals(name)){
			throw new IllegalArgumentException("Event name can not be null or empty.");
		}
		
		//If not a dbsession, return false
		if(name.indexOf(".dbsession") < 0){
			// Non-session names are rejected without deleting anything.
			return false;
		}

		//If trying to delete current session, end it before deleting it:
		String currentClip = controller.getCurrentClip(recordChannel);
		if(name.equals(currentClip)){
			endSession(recordChannel, pgm, pvw);
			controller.nap(500);
		}
		
		//Delete this file, adjusting name to include an the event in question is a .dbsession
		name =  name.substring(0, name.indexOf(".dbsession")) + ".dbsession";
		
		File videoFolder = new File("H:"+File.separator+"Video");
		File index = new File("H:"+File.separator+"Video"+File.separator+name);
		Path videoPath = videoFolder.toPath().toAbsolutePath().normalize();
		Path indexPath = index.toPath().toAbsolutePath().normalize();
		// Rejects names that resolve outside the Video folder or to the folder itself, such as
		// ones containing "..".
		if(!indexPath.startsWith(videoPath) || indexPath.equals(videoPath)){
			//Session must be located inside the Video folder
			return false;
		}
		// list() returns null when index is not a directory or cannot be read.
		String[] cliplist = index.list();  
		if (cliplist == null) { 
			//No files to list
			return true;
		}
		
		for (String s: cliplist) {

			File currentFile = new File(index.getPath(),s);
			
			Logger.log("Deleting '" + currentFile.getAbsolutePath() + "'.");
			if(!currentFile.delete()){
				Logger.log(1, "Failed to delete " + currentFile.getAbsolutePath() + ".");
				
				//Try to delete sometime in the future.
				final File doomedFile = currentFile;
				final File doomedParent = index;
				
				// A separate Timer retries later for each file that could not be deleted, then
				// removes the session folder if it still exists.
				TimerTask judgementDay = new TimerTask() {
					@Override
					public void run() {
						Logger.log("It's deletin' time.");
						doomedFile.delete();
						if(doomedParent.exists()){
							doomedParent.delete();
						}
					}
				};

				// A daemon thread, so a pending retry never keeps the JVM from exiting.
				Timer doomsdayClock = new Timer(true);
				doomsdayClock.schedule(judgementDay, 15*1000); //Tries to delete file in 15s
				
				Logger.log("Set file to delete in 15s.");
				
			}
		}

		Logger.log("Deleting '" + index.getAbsolutePath() + "'.");
		index.delete();
		
		return true;
	}
	
	@Override
	public List<String> getAllSessions(int recordChannel) {
		HashMap<String, Long> datedSessions = new HashMap<String, Long>();
		

		// Four bytes receive the int list handle written by the native call.
		Pointer i_handle = new Memory(4);
		int status;
		status = ai.mira_open_clip_list(miraHandle, i_handle);
		if(status != 0){
			Logger.log(2, "There was an issue loading the clip list.");
			return null;
		}
		
		int list_handle = i_handle.getInt(0);
			
		//Now that list is open, parse for all clips and return
		String newestName = "";
		
		String currentClip = controller.getCurrentClip(recordChannel);
		// The session being recorded is left out of the list.
		boolean recording = (controller.getStatus(recordChannel) == AbekasConstants.CHANNEL_STATUS_RECORDING);
		
		do{
			//Get next clip
			ReturnString rs = new ReturnString();
			// bufsize counts wide characters, so the buffer is 2000 bytes for 1000 two-byte
			// characters.
			rs.bufsize = 1000;
			rs.buf = new Memory(rs.bufsize*2);
			
			ai.mira_get_clip_name(list_handle, rs);
			newestName = rs.buf.getWideString(0);

			// An empty name ends the loop through the while check; a name where the suffix is
			// absent or at index 0 is skipped.
			if("".equals(newestName) || newestName.indexOf(".dbsession") <= 0){
				//Invalid string found OR this is not a dbsession file, so skip it.
				continue;
			}
			
			if(newestName.equals(currentClip) && recording){
				//We want to skip this dbsesssion if we're currently recording it 
				continue;
			}
			
			//If name contains dbsesssion, munge it to remove .dbsession, get metadata and push into list
			Pointer i_clip_handle = new Memory(4);
			status = ai.mira_open_clip_metadata(miraHandle, new WString(newestName), i_clip_handle);
			if(status != 0){
				Logger.log(2, "There was an issue loading the clip metadata for " + newestName + ".");
				ai.mira_close_clip_list(list_handle);
				return null;
			}
			
			int clip_handle = i_clip_handle.getInt(0);

			Pointer l_timestamp = new Memory(8);
			ai.mira_clip_content_last_edited(clip_handle, l_timestamp);
			Long timestamp = (long) l_timestamp.getInt(0);
			ai.mira_close_clip_metadata(clip_handle);

			// Stored without the suffix; a duplicate base name keeps the last timestamp seen.
			newestName = newestName.substring(0, newestName.indexOf(".dbsession"));
			
			datedSessions.put(newestName, timestamp);

		} while(!"".equals(newestName));

		//Sort list based on time
		List<String> sessions = new ArrayList<String>();

		for(final String key: datedSessions.keySet().toArray(new String[0])){
			sessions.add(key);
		}

		//Use comparator to sort list
		sessions.sort(new Comparator<String>(){

			@Override
			public int compare(String o1, String o2) {
				return Long.compare(datedSessions.get(o1), datedSessions.get(o2));
			}
			
		});

		ai.mira_close_clip_list(list_handle);
		
		return sessions;
	}

	
	/*
	 * numCameras indicates the number of cameras we wish to record. 
	 * Values below one are treated as one camera.
	 */
	@Override
	public long getRemainingRecordMinutes(int numCameras) {
		File index = new File("H:");
		
		long space_bytes = index.getUsableSpace();//bytes
		// Dividing bytes by 131072 gives megabits, taking one megabit as 2^20 bits.
		long space_Mb = space_bytes / (1024*128);//Megabits

		//At least one camera
		numCameras = Math.max(numCameras, 1);
		// Assumes 100 Mb per second per camera; e.g. 600000 Mb with 2 cameras gives 3000 s, or 50
		// minutes.
		long MbPerSecond = 100*numCameras;

		long seconds = (space_Mb)/MbPerSecond; //time = App data/transfer rate
		long minutes = seconds/60;
		Logger.log("There are " + minutes + " minutes of record time left, or " + minutes/60 + " hours.");
		return minutes;
	}
}
