package com.tallarix.abekas.ogp.server.internal.wrapper;

import com.tallarix.abekas.ogp.server.device.Logger;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.AbekasConstants;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.Notification;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.ReturnString;
import com.tallarix.abekas.ogp.server.model.Channel;
import com.tallarix.common.oglml.timers.TimerValueFormat;
import com.tallarix.common.oglml.timers.TimerValueFormat.FrameRate;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * This the wrapper class to wrap the functions provided by AbekasDLL. This is also used to make implementing the
 * dll easier to make implementation use only java valued.
 */
public class Abekas {
	private int mira;
	private int clipAmount = 0; //number of clips present
	private AbekasDLLInterface ai;
	/** Broadcast changes to the Abekas's device model (like the change to playlist). */
	private PropertyChangeSupport pcs;
	
	/**
	 * Add a listener for a system status message.
	 * @param property Name of the property to listen to
	 * @param channel index of 8432 channel
	 * @param listener Listener object to be used when the property changes
	 */
	public void addPropertyChangeListener(int property, int channel, PropertyChangeListener listener) {
		String p = changeHandler.subscribeToNotification(property, channel);
		pcs.addPropertyChangeListener(p, listener);
	}
	
	/**
	 * Remove a listener for property change events.
	 * @param listener PropertyChangeListener to be removed
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}
	
	private ISessionManager sessionManager = null;
	private ChangeHandler changeHandler; //change handler that runs in the background
	private Map<Integer, Channel> channels; //channels including the 12 built in ones (recording, precued, etc).
	private ArrayList<Map<String, Object>> clipList; //clipList in the rest api style
	private ArrayList<Map<String,Object>> rawClipList; //raw clipList with the full paths and icons
	private HashSet<String> modifiedClipList; //if the clip is modified
	public static final String PROP_CLIP_LIST = "clip_list"; //property to indicate if the clip list has changed

	public Abekas() {
		ai = AbekasDLL.getAbekas();
		pcs = new PropertyChangeSupport(this);
		changeHandler = new ChangeHandler(this);
		channels = new HashMap<>();
		clipList = new ArrayList<Map<String, Object>>();
		modifiedClipList = new HashSet<>();
	}
	
	/**
	 * Get clipnames that have been modified.
	 * @return modified clip names
	 */
	public HashSet<String> getModifiedClipList() {
		return modifiedClipList;
	}
	
	/**
	 * Get the clip amount found in the last clip list update. This is used to determine
	 * what the last link in the rest api is in some folder. 
	 * @return amount of clips
	 */
	public int getClipAmount() {
		return clipAmount;
	}
	
	/**
	 * get AbekasDLL's interface
	 * @return AbekasDLL's interface
	 */
	public AbekasDLLInterface getInterface() {
		return this.ai;
	}

	/**
	 * Get Abekas's mira connection id
	 * @return mira id
	 */
	public int getMira() {
		return this.mira;
	}

	/**
	 * Get the device's current channel status change handler
	 * @return Current change handler
	 */
	public ChangeHandler getChangeHandler() {
		return changeHandler;
	}

	/**
	 * Connects to a 8432+. Converts loopback address into an int that the dll then uses to find it on the network.
	 */
	public void connect() {
		InetAddress ipaddr = null;

		try {
			// Runs on the local host, so set via a loopback address
			ipaddr = InetAddress.getByName("localhost");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		int ip_num = 0;
		for (byte b : ipaddr.getAddress()) {
			ip_num = (ip_num << 8) | (b & 0xFF);
		}

		mira = ai.mira_connect(ip_num);
		// The session manager is created before the connection is confirmed. Until connect() runs,
		// sessionManager stays null and every session method returns false, null or 0.
		sessionManager = new BasicSessionManager(ai, mira, this);

		// Busy-waits in 10 ms steps with no timeout, so connect() does not return until the device
		// reports connected. An interrupt is printed and the loop keeps polling.
		while (!ai.mira_connected(mira)) {
			// wait for a connection to establish
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// The notifier is started only once the connection is up, so it never polls before mira is
		// valid.
		changeHandler.startNotifier();
	}

	/**
	 * Closes current connection to the 8432+
	 */
	public void close() {
		ai.mira_close(mira);
	}

	/**
	 * Gets video standard.
	 * 
	 * <pre>
	 * <!-- default code-->
	 * ntsc=0
	 * ntsc_525=1
	 * pal=2
	 * pal_625=3
	 * ntsc_625=4
	 * 480p_5994=5
	 * 480p_60=6
	 * 576p_50=7
	 * ntsc_dvd=8
	 * ntsc_df=9
	 * 1080p_5994=10
	 * 1080p_60=11
	 * 1080p_50 =12
	 * </pre>
	 * 
	 * <!-- Code that extra that includes values further than 12-->
	 * <!-- ntsc_353=13 v ntsc_3575=14-->
	 * <!-- ntsc_353_df=15 v ntsc_ntsc_353_df=16 - 3575 or 3524-->
	 * <!-- ntsc_709_pal=17 v ntsc_709_pal_df=18 - It is always 3575 and 3524 respectively-->
	 * <!-- ntsc_709_ntsc_chroma=19 v ntsc_709_ntsc_df_chroma=20 - This one is always 3575 think real ntsc 
	 * with 709 transfer characteristics-->
	 * 
	 * @return video standard
	 */
	public int getVideoStandard() {
		int videoStandard;
		Pointer i_videoStandard;
		i_videoStandard = new Memory(4); //sign 32 bit value
		ai.mira_video_standard(mira, i_videoStandard);
		videoStandard = i_videoStandard.getInt(0);
		if (videoStandard < 0) {
			//negative values are errors; fall back to standard 1
			videoStandard = 1;
		}
		return videoStandard;
	}

	/**
	 * Get the framerate of the channel.
	 * @param channel channel to be checked
	 * @return framerate
	 */
	public int getPracticalFrameRate(int channel) {
		double fr =  getTimerValueFormat(channel).getFrameRate();
		// TimerValueFormat holds the frame duration in milliseconds, so 1000 divided by it gives
		// frames per second. A duration of 40.0 gives 25, and 41.7188 gives 24.
		return (int) Math.round(1000/fr);
	}
	
	/**
	 * Get if the channel's clip is dropframe or non-dropframe.
	 * @param channel channel whose clip is checked
	 * @return is dropframe
	 */
	public boolean isDropFrame(int channel) {
		
		String clipName = getChannel(channel).getClipname();
		return isDropFrame(clipName);
	}
	
	private boolean isDropFrame(String clipName) {
		WString currClipID = new WString(clipName);
		Pointer i_handle = new Memory(4); // sign 32 bit value
		ai.mira_open_clip_metadata(mira, currClipID, i_handle);

		int handle = i_handle.getInt(0);

		Pointer i_timecode = new Memory(4); // 32 bit pointer to int
		Pointer i_dropframe = new Memory(4); // 32 bit pointer to int
		ai.mira_clip_timecode_stripe(handle, i_timecode, i_dropframe);
		int dropframe = i_dropframe.getInt(0);

		// close the clip
		ai.mira_close_clip_metadata(handle);

		// A stripe flag of 0 is treated as drop frame, and any other value as non-drop frame.
		if (dropframe == AbekasConstants.DROP_FRAME_DF) {
			return true;
		} else {
			// non-drop frame
			return false;
		}
	}
	
	/**
	 * Get timer value format
	 * @param clipName
	 * @return Timer value format
	 */
	private TimerValueFormat getTimerValueFormat(String clipName) {
		return getTimerValueFormat(isDropFrame(clipName));
	}
	
	private TimerValueFormat getTimerValueFormat(int channel) {
		return getTimerValueFormat(isDropFrame(channel));
	}
	
	private TimerValueFormat getTimerValueFormat(boolean dropFrame) {
		// Frame rate is left at the format's default when the standard matches no case below,
		// including the fallback from negative values.
		TimerValueFormat tvf = new TimerValueFormat("HH:mm:ss:ff"); //set base to dropframe format
		int videoStandard = getVideoStandard();
		
		if(dropFrame) {
			//when framerate changes, change it in Oglml. This also applies to nondropframe below
			switch (videoStandard) {
			case 0:// NTSC
			case 1:// NTSC525
			case 9:// NTSC_DF
				// 1000/30
				tvf.setFrameRate(FrameRate.f30);
				break;
			case 2: // PAL
			case 8: // NTSC_DVD
				// This is something we would have to check with someone at Abekas
				tvf.setFrameRate(40.0);
				break;
			// In drop frame mode, standard 4 gets its own duration, while in non-drop mode it
			// shares the 24p rate with standard 3.
			case 3: // Abekas uses this value for 24p
				tvf.setFrameRate(FrameRate.f24);
				break;
			case 4:
				// This is something we would have to check with someone at Abekas
				tvf.setFrameRate(41.71881518564873);
				break;
			case 5: // 480p_5994
			case 10: // 1080p_5994
				// 1000/60
				tvf.setFrameRate(FrameRate.f60);
				break;
			// In drop frame mode, 6 and 11 map to 59.94 and 5 and 10 map to 60. The non-drop
			// branch below maps all four to 60.
			case 6: // 480p_60
			case 11: // 1080p_60
				// 1000/59.94
				tvf.setFrameRate(FrameRate.f59_94);
				break;
			case 7: // 576p_50
			case 12: // 1080p_50
				// 1000/50
				tvf.setFrameRate(FrameRate.f50);
				break;
			}	
		} else {
			switch (videoStandard) {
			case 0:// NTSC
			case 1:// NTSC525
			case 9:// NTSC_DF
				// 1000/30
				tvf.setFrameRate(FrameRate.f30);
				break;
			case 2: // PAL
			case 8: // NTSC_DVD
				// This is something we would have to check with someone at Abekas
				tvf.setFrameRate(40.0);
				break;
			case 3: // Abekas uses this value for 24p
			case 4: // Abekas uses this value for 23.98p
				tvf.setFrameRate(FrameRate.f24);
				break;
			case 5: // 480p_5994
			case 6: // 480p_60
			case 10: // 1080p_5994
			case 11: // 1080p_60
				// 1000/60
				tvf.setFrameRate(FrameRate.f60);
				break;
			case 7: // 576p_50
			case 12: // 1080p_50
				// 1000/50
				tvf.setFrameRate(FrameRate.f50);
				break;
			}
		}
		return tvf;
	}
	
	/**
	 * Transforms timecodes into frames.
	 * 
	 * @param tc      in a pattern format
	 * @param pattern pattern defining format of the tc
	 * @param channel channel whose clip defines the frame rate
	 * @return frame value of tc
	 * @throws java.text.ParseException if the parse failed
	 */
	public int timecodeToFrames(String tc, String pattern, int channel) throws java.text.ParseException {
		int videoStandard = getVideoStandard(); 
		// Interlaced unless the standard says otherwise, as in framesToTimecode, so both count in
		// the same unit.
		boolean interlaced = true;
		boolean dropFrame = false;
		double fr = 60;
		int frames = 0;
		TimerValueFormat tvf = getTimerValueFormat(channel);
		tvf.setPattern(pattern);

		// This table sets how the text is split, not the frame rate in tvf. Only 1, 9, 6 and 11
		// take the hand-computed drop frame path; 5, 7, 10, 12, 6 and 11 are not doubled as
		// interlaced, every other standard is.
		switch (videoStandard) {
		case 5: // all intentional fall through
		case 7:
		case 10:
		case 12:
			interlaced = false;
			break;
		case 1:
		case 9:
			dropFrame = true;
			interlaced = true;
			fr = 30;
			break;
		case 6:
		case 11:
			dropFrame = true;
			interlaced = false;
			fr = 60;
			break;
		case 8:
		case 3: //Abekas uses this value for 24p 
			break;
		default:
			// something went wrong
			break;
		}

		//Drop frame timecode is calculated by hand
		String[] parts = tc.split(":");
		// A timecode with fewer than four fields, such as the "ss:ff" pattern used by take, always
		// goes through tvf even on drop frame standards.
		if (dropFrame && parts.length >= 4) {
			int hours = Integer.parseInt(parts[0]);
			int mins = Integer.parseInt(parts[1]);
			int secs = Integer.parseInt(parts[2]);
			int field = Integer.parseInt(parts[3]);

			// At 60 fps the frames field counts frame pairs, so it is doubled before being added.
			if (fr > 30) {
				field *= 2;
			}

			// Drop frame skips the frame numbers 00 and 01 (two frame pairs, four frames, at 60 fps)
			// of every minute but each tenth, counted over all minutes, the hours' included. At
			// 30 fps, 00:10:00:00 gives 18000 - 18 = 17982.
			int totalMins = hours * 60 + mins;
			int drop = (int) (2 * fr / 30);
			frames = (int) ((hours * 3600 * fr) + (mins * 60 * fr) + (secs * fr) + field - drop * (totalMins - totalMins / 10));
		} else {
			// parseObject throws ParseException when tc does not match the pattern. This is the
			// only way timecodeToFrames fails on bad text in this branch. In the drop frame
			// branch, a non-numeric field throws NumberFormatException instead.
			frames = (int) tvf.millisecondsToFrames(tvf.parseObject(tc));
		}

		// Double Tc values of interlaced videostandards 
		if (interlaced) {
			// Interlaced standards count fields, so a frame count is doubled to a field count.
			// framesToTimecode halves it again.
			frames *= 2;
		}

		return frames;
	}
	
	/**
	 * Transforms timecodes into frames.
	 * 
	 * @param tc      in HH:mm:ss:ff format
	 * @param channel channel whose clip defines the frame rate
	 * @return frame value of tc
	 * @throws java.text.ParseException if the parse failed
	 */
	public int timecodeToFrames(String tc, int channel) throws java.text.ParseException {
		return timecodeToFrames(tc, "HH:mm:ss:ff", channel);
	}
	
	/**
	 * Translates frame number into tc format
	 * @param pos - Frames to be translates
	 * @param clipName - clip source of the frames
	 * @return Timecode
	 */
	public String framesToTimecode(int pos, String clipName) {
		TimerValueFormat tvf = getTimerValueFormat(clipName);
		return framesToTimecode(pos, tvf);
	}
	
	public String framesToTimecode(int pos, int channel) {
		TimerValueFormat tvf = getTimerValueFormat(channel);
		return framesToTimecode(pos, tvf);
	}
	
	public String framesToTimecode(int pos, TimerValueFormat tvf) {
		String tc;
		
		int videoStandard = getVideoStandard();
		// The default here is interlaced, as in timecodeToFrames. Every standard not listed,
		// including 0, 2, 3, 4 and 8, halves pos.
		boolean interlaced = true; // get or calcManager
		boolean dropFrame = false;
		double fr = 60;

		switch (videoStandard) {
		case 5: // all intentional fall through
		case 7:
		case 10:
		case 12:
			interlaced = false;
			break;
		case 1:
		case 9:
			dropFrame = true;
			fr = 30;
			break;
		case 6:
		case 11:
			dropFrame = true;
			interlaced = false;
			fr = 60;
			break;
		default:
			break;
		}

		if (interlaced) {
			// Integer division, so an odd field count rounds down. 2701 fields become 1350 frames.
			pos = pos / 2;
		}

		if (dropFrame) {
			// HH:MM:SS:FR; Hours, minutes, seconds, and frames are separated by colons.
			// Adds back the frame numbers skipped by drop frame, as timecodeToFrames counts them:
			// nine drops in each whole ten minutes, and one for each minute after the first of
			// the ten begun, so the decomposition below yields the labeled timecode.
			int drop = (int) (2 * fr / 30);
			int tenMinutes = (int) (600 * fr) - 9 * drop;
			int rest = pos % tenMinutes;
			pos = pos + 9 * drop * (pos / tenMinutes) + (rest < drop ? 0 : drop * ((rest - drop) / ((int) (60 * fr) - drop)));
			
			int hours = (int) (pos / 3600.0 / fr);
			int tpos = (int) (pos - (hours * 3600) * fr);
			int mins = (int) (tpos / 60.0 / fr);
			tpos = (int) (tpos - (mins * 60) * fr);
			
			int secs = (int) (tpos / fr);
			tpos = (int) (tpos - (secs * fr)); // remainder is frames

			// At 60 fps the frames field shows frame pairs, matching the doubling in
			// timecodeToFrames.
			if (fr > 30) {
				tpos /= 2;
			}

			tc = String.format("%02d", hours) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs) + ":" + String.format("%02d", tpos);
		} else {
			tc = tvf.format(tvf.framesToMilliseconds(pos));
		}

		return tc;	
	}

	/**
	 * Clamps the time between a minimum and maximum time.
	 * 
	 * @param tc    current timecode
	 * @param s_min   minimum timecode
	 * @param s_max   maximum timecode
	 * @param channel channel to be checked against
	 * @return clamped tc
	 * @throws java.text.ParseException if the parse failed
	 */
	public String clampTime(String tc, String s_min, String s_max, int channel) throws java.text.ParseException {
		
		// The value, minimum and maximum are all converted with the same channel, so they are
		// compared in one unit. If min exceeds max, max wins.
		int frames = timecodeToFrames(tc, channel);
		//Either the user didn't set a min or a max. This is required for the next segment
		if (s_min == null || s_min.equals("")) {
			// there isn't a min
		} else {
			//min was set and we check if the frame is less than the user set min
			int min = timecodeToFrames(s_min, channel);
			frames = Math.max(min, frames);
		}

		//This is like above except we check if it is greater max
		if (s_max == null || s_max.equals("")) {
			// there isn't a max
		} else {
			int max = timecodeToFrames(s_max, channel);
			frames = Math.min(max, frames);
		}
		return framesToTimecode(frames, channel);
	}

	/**
	 * This is called when a channel's property is changed.
	 * @param property Name of property that changed
	 * @param oldValue Old value of property
	 * @param newValue new value of property
	 */
	public void propertyChanged(String property, Object oldValue, Object newValue) {
		pcs.firePropertyChange(property, oldValue, newValue);
	}
	
	/**
	 * Get any sort of notification from that was made.
	 * @return notification if there is one
	 */
	public Notification waitForNotification() {
		// wait for system status changed
		Pointer notification_type = new Memory(4); // 32 bit pointer to int
		Pointer arg1 = new Memory(4); // 32 bit pointer to int
		// This blocks for up to 10000, the wait passed to the dll, and returns whatever the two
		// out values hold, even if no notification came.
		ai.mira_get_notification(mira, 10000, notification_type, arg1);
		return new Notification(notification_type.getInt(0), arg1.getInt(0));
	}
	
	/**
	 * Looks for changes in the clip list. It looks for a clip that has been deleted, added or changed. If so,
	 * an event is sent to the subscribers.
	 */
	public void pollClipChanges() {
		ReturnString clipDeleted = new ReturnString();
		ReturnString clipAdded = new ReturnString();
		ReturnString clipChanged = new ReturnString();

		clipDeleted.bufsize = 1000;
		// Buffers are sized in UTF-16 characters, so 1000 characters need 2000 bytes.
		// getWideString reads up to the first NUL.
		clipDeleted.buf = new Memory(clipDeleted.bufsize * 2);
		clipAdded.bufsize = 1000;
		clipAdded.buf = new Memory(clipAdded.bufsize * 2);
		clipChanged.bufsize = 1000;
		clipChanged.buf = new Memory(clipChanged.bufsize * 2);

		ai.mira_track_change_deleted_clip(mira, clipDeleted);
		ai.mira_track_change_added_clip(mira, clipAdded);
		ai.mira_track_change_changed_clip(mira, clipChanged);

		// An empty string from all three trackers means no change, and no event is fired. Old and
		// new values 0 and 1 differ, so PropertyChangeSupport always delivers it.
		if (clipDeleted.buf.getWideString(0).length() > 0 || clipAdded.buf.getWideString(0).length() > 0
				|| clipChanged.buf.getWideString(0).length() > 0) {
			//This is sent out in the event that a change was made
			pcs.firePropertyChange(PROP_CLIP_LIST, 0, 1);
		}
	}
	
	/**
	 * See Abekas doc to see last error
	 * @return the last error
	 */
	public String getLastError() {
		ReturnString rs = new ReturnString();
		rs.bufsize = 1000;
		rs.buf = new Memory(rs.bufsize * 2);
		ai.mira_get_last_error(rs);

		return rs.buf.getWideString(0);
	}

	/**
	 * Preforms a take with default parameters.
	 * 
	 * @param ch
	 * @return return true if no errors accured
	 */
	public boolean take(Channel ch) {
		// The defaults pass the transition length 5 directly as frames, not as a timecode.
		return take(ch, 1, 5, 1);
	}
	
	/**
	 * Preforms a take. Transition length is given in ss:ff format.
	 * 
	 * @param ch
	 * @param transLength
	 * @return return true if no errors occured
	 */
	public boolean take(Channel ch, int transType, String transLength, int followSpeed) {
		// If transLength fails to parse, the take still goes out with 5 frames.
		int i_transLength = 5;
		try {
			i_transLength = timecodeToFrames(transLength, "ss:ff", ch.getID());
		} catch (ParseException e) {
			Logger.log(2, "Timecode failed to parse.");
		}
		
		return take(ch, transType, i_transLength, followSpeed);
	}

	public boolean take(Channel ch, int transType, int transLength, int followSpeed) {
		int status = ai.mira_take2(mira, ch.getID(), transType, transLength, followSpeed);
		Logger.log("take sent, return code " + status + ".");
		// The dll reports success as status 0. Every other value maps to false.
		if (status == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Precues a clip on the channel
	 * 
	 * @param ch
	 * @param clipID
	 * @param precueCondition
	 * @return return true if no errors occured
	 */
	public boolean precue(Channel ch, String clipID, int precueCondition) {
		WString w_clipID = new WString(clipID);
		int status = ai.mira_precue1(mira, ch.getID(), w_clipID, precueCondition);
		if (status == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Activates the precued clip on the channel
	 * 
	 * @param ch
	 * @return return true if no errors occured
	 */
	public boolean nextClip(Channel ch) {
		int status = ai.mira_precue_activate(mira, ch.getID());
		if (status == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clears the precued clip on the channel
	 * 
	 * @param ch
	 * @return return true if no errors occured
	 */
	public boolean clearPrecue(Channel ch) {
		int status = ai.mira_precue_clear1(mira, ch.getID());
		if (status == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Attempt to get existing channel object and create one if one isn't found
	 * @param id 0-11 channel
	 * @return corresponding channel returned
	 */
	public Channel getChannel(int id) {
		Channel c = channels.get(id);
		if (c == null) {
			// Ids above 11 are never created on demand. They return null unless already in the
			// map. Negative ids are created.
			if (id > AbekasConstants.CHANNEL_L) { //never create builtins
				return null;
			}
			c = new Channel(id, this);
			channels.put(id, c);
		}
		return c;
	}
	
	/**
	 * Returns all channels
	 * @return Channels
	 */
	public Collection<Channel> getChannels(){
		ArrayList<Channel> channelList = new ArrayList<Channel>();
		// Ids 0 through 11 are always created, so the list always has 12 non-null entries.
		for(int i = 0; i <= AbekasConstants.CHANNEL_L; i++) {
			channelList.add(getChannel(i));
		}
		return channelList;
	}

	/**
	 * This is the one stop that takes all the clips and their attributes of opening and running clips that will be analyzed to be in form of a
	 * rest api clip tree and in this case it will return the first level.
	 * It consists of many system calls of the Abekas api to include the key/value pairs for each clip and playlist. There are also special
	 * cases to consider when traversing such as folder, playlists and .events. 
	 * @param currentFolder - current folder is a full path including and ending in . .dbsession but not including a backslash.
	 * @param searchText - this is what the user searched for in the search bar
	 * @return returns the clip list, or null if the clip or playlist list could not be opened
	 */
	public ArrayList<Map<String, Object>> updateClipList(String currentFolder, String searchText) {
		// Every field is replaced before the lists are filled, so callers holding the old clipList
		// reference keep the previous snapshot.
		clipAmount = 0;
		boolean isPlaylist = false;
		clipList = new ArrayList<Map<String, Object>>();
		rawClipList = new ArrayList<Map<String,Object>>();
		
		ArrayList<String> clipNamesList = new ArrayList<String>();
		String newestPath = "";
		
		Pointer i_handle = new Memory(4); // sign 32 bit value

		int status = ai.mira_open_clip_list(getMira(), i_handle);
		if (status != 0) {
			Logger.log(2, "There was an issue loading the clip list.");
			// On this early return, clipList and rawClipList have already been reset to empty.
			return null; 
		}
		// The same pointer is reused for the playlist handle, so the clip handle must be read out
		// first.
		int clip_list_handle = i_handle.getInt(0);
		
		status = ai.mira_open_playlist_list(getMira(), i_handle);
		if (status != 0) {
			Logger.log(2, "There was an issue loading the playlist list.");
			ai.mira_close_clip_list(clip_list_handle);
			return null; 
		}
		int playlist_list_handle = i_handle.getInt(0);

		DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
		do {
			boolean skipClip = false;
			boolean isFolder = false;
			Map<String, Object> clipData = new HashMap<>();
			Map<String,Object> rawClipData = new HashMap<>(); //used for the plugin
			
			ReturnString rs = new ReturnString();
			rs.bufsize = 1000;
			rs.buf = new Memory(rs.bufsize * 2);
			Pointer i_clip_handle = new Memory(4); // sign 32 bit value
			Pointer i_data_handle = new Memory(4); // sign 32 bit value

			//It tries to get a clip_path before it tries to assign it a playlist path
			ai.mira_get_clip_name(clip_list_handle, rs);
			if (rs.buf.getWideString(0).contentEquals("")) {	
				ai.mira_get_playlist_name(playlist_list_handle, rs);
				isPlaylist = true;
			}
			
			//This will update from the loop from the beginning after the first iteration. 
			newestPath = rs.buf.getWideString(0);

			status = ai.mira_open_clip_metadata(getMira(), new WString(newestPath), i_clip_handle);
			int clip_handle = i_clip_handle.getInt(0);
			if (status != 0) {
				Logger.log(2, "There was an issue loading the clip metadata for " + newestPath + ".");
				continue;
			} else {
				// get clip metadata
				ai.mira_clip_video_standard(clip_handle, i_data_handle);
				int videoStandard = i_data_handle.getInt(0);
				
				// getVideoStandard queries the dll again for every clip. Clips whose standard
				// differs, or whose value is a negative error, are skipped after closing the
				// handle.
				if (videoStandard != getVideoStandard()) {
					// only show clips that match formats
					ai.mira_close_clip_metadata(clip_handle);
					continue;
				}
				
				if(isPlaylist) {
					rawClipData.put("clip_path", newestPath);
					rawClipData.put("clip_icon", AbekasConstants.PLAYLIST_ICON);
					rawClipList.add(rawClipData);
				} else if(newestPath.endsWith(".event\\content")) { //this is because of how it is stored in the file system
					// Cuts the 7 characters "content" and keeps the trailing backslash.
					// "a.event\content" becomes "a.event\".
					rawClipData.put("clip_path", newestPath.substring(0, newestPath.length() - 7));
					rawClipData.put("clip_icon", AbekasConstants.EVENT_ICON);
					rawClipList.add(rawClipData);
				} else if (newestPath.endsWith(".event\\metadata.sqlite")) {
					
				} else {
					//Regular clip file
					rawClipData.put("clip_path", newestPath);
					rawClipData.put("clip_icon", AbekasConstants.FILE_ICON);
					rawClipList.add(rawClipData);
				}
				
				//sub session <ImageMedia/CamImages/600REC.dbsession>
				if (newestPath.length() < currentFolder.length() || newestPath.contentEquals("") || !(currentFolder.length() > 0
						&& newestPath.substring(0, currentFolder.length()).equals(currentFolder)) && !"".equals(currentFolder)) {
					// while loading the clips, it needs to loop past the clips it already found that are not in the subfolder
					// Do not set to the current path if it is an empty session
				} else if (newestPath.substring(currentFolder.length(), newestPath.length()).toLowerCase().contains(searchText.toLowerCase())) {
					//Filters out and matches the search results that matches the search text
					clipData.put("clip_path", newestPath);
					String newestName = newestPath.substring(currentFolder.length(), newestPath.length());
					//first character is now a '\'
					if (newestName.length() > 0 && '\\' == newestName.charAt(0)) {
						newestName = newestName.substring(1, newestName.length());
					}
					// A backslash left after the folder prefix means the entry sits in a
					// subfolder. Only the first path segment is listed, once, as a folder row.
					if (newestName.contains("\\")) {
						isFolder = true;
						String newestFolder = newestName.substring(0, newestName.indexOf("\\")) + "\\";
						//Get relative path
						newestName = newestPath.substring(newestPath.indexOf("\\") + 1, newestPath.length());
						
						// Later clips in a folder already listed are skipped, so each subfolder
						// shows once.
						if (clipNamesList.contains(newestFolder) && !newestFolder.equals(currentFolder + "\\")) {
							//indicate that this element should be skipped. This is because the taking of making a clip adds unique clips to a
							//directory as if it was a folder
							skipClip = true;
						} else {
							//The filter tunes out clip.ext and leaves the relative path to clip name
							clipNamesList.add(newestFolder);
							if(newestFolder.endsWith(".event\\")) {
								clipData.put("icon", AbekasConstants.EVENT_ICON);
							} else {
								clipData.put("icon", AbekasConstants.FOLDER_ICON);
							}
							clipData.put("clip_name", newestFolder);
						}
					} else if (!isPlaylist){
						clipNamesList.add(newestName);
						clipData.put("clip_name", newestName);
						clipData.put("icon", AbekasConstants.FILE_ICON);
					} else if(isPlaylist) {
						clipNamesList.add(newestName);
						clipData.put("clip_name", newestName);
						clipData.put("icon", AbekasConstants.PLAYLIST_ICON);
					}
					// if at the end of a folder
					if (isFolder || isPlaylist) {
						//Changes everything to default or dash
						if(skipClip) {
							//pass
						} else {
							clipData.put("modified", 0);
							clipData.put("clip_id", -1); //(might not apply, but it needs to be a number) used in several Rest API functions
							clipData.put("standard", "");
							clipData.put("length", "");
							clipData.put("tracks", "");
							clipData.put("comments", "");
							clipData.put("creator", "");
							clipData.put("output", "");
							clipData.put("project", "");
							clipData.put("output", "");
							clipData.put("repeat", -1); 
							clipData.put("tc_source", "");
							clipData.put("lock", -1);
							clipData.put("date_loaded", "");
							clipData.put("date_played", "");
							clipData.put("date_attribute_edit", "");
							clipData.put("date_content_edit", "");
							clipList.add(clipData);
						}
					} else {	
						if(skipClip) {
							
						} else {//resets every clip iteration
							// clipAmount counts only real clip rows, not folder or playlist rows.
							clipAmount++;
							// clip id may not apply to the 8432/4. This still needs to be taken care of.
							clipData.put("clip_id", -1); //(might not apply, but it needs to be a number) used in several Rest API functions
							if(modifiedClipList.contains(newestPath)) {
								clipData.put("modified", 1);
							} else {
								clipData.put("modified", 0);
							}
							
							//Changes the int to a string value of the hard coded value of abekas during update loop
							if (videoStandard < AbekasConstants.VIDEO_STANDARDS_STRINGS.length) {
								clipData.put("standard", AbekasConstants.VIDEO_STANDARDS_STRINGS[videoStandard]);
							} else {
								clipData.put("standard", "");
							}
							
							//clip_handle is the top of file tree. 
							ai.mira_clip_length(clip_handle, i_data_handle);
							// Length is turned into a timecode with that clip's own drop frame
							// setting, which opens the clip's metadata a second time.
							clipData.put("length", framesToTimecode(i_data_handle.getInt(0), newestPath));
	
							// Creates a string from a int bit number in this order:
							// video mask = 1 // key mask = 2 // audio mask = 4
							ai.mira_get_tracks(clip_handle, i_data_handle);
							int trackBits = i_data_handle.getInt(0);
							// check bit 4, then 2, then 1, respectively.
							char vTrack = '-', kTrack = '-', aTrack = '-';
							// This decodes bits 4, 2 and 1 by subtraction, which matches a bit
							// mask only for values 0 to 7. For example, 5 gives "V-A-". Any higher
							// bit makes the first test fire regardless of bit 4.
							if (trackBits >= 4) {
								aTrack = 'A';
								trackBits -= 4;
							}
							if (trackBits >= 2) {
								kTrack = 'K';
								trackBits -= 2;
							}
							if (trackBits >= 1) {
								vTrack = 'V';
							}
							// The fourth position is always '-'.
							String tracks = "" + vTrack + kTrack + aTrack + '-';
							clipData.put("tracks", tracks);
	
							// rs is reused for each string. Each value is copied out with
							// getWideString before the next call overwrites the buffer.
							ai.mira_clip_title(clip_handle, rs);
							clipData.put("comments", rs.buf.getWideString(0));
	
							ai.mira_clip_creator(clip_handle, rs);
							clipData.put("creator", rs.buf.getWideString(0));
	
							ai.mira_clip_project(clip_handle, rs);
							clipData.put("project", rs.buf.getWideString(0));
	
							ai.mira_clip_playback(clip_handle, i_data_handle);
							if (i_data_handle.getInt(0) == AbekasConstants.MIRA_PLAYBACK_FIELD) {
								// Field Order Field VI
								clipData.put("output", AbekasConstants.MIRA_PLAYBACK_FIELD_STRING);
							} else {
								// FieldOrder Frame
								clipData.put("output", AbekasConstants.MIRA_PLAYBACK_FRAME_STRING);
							}
	
							ai.mira_clip_repeat(clip_handle, i_data_handle);
							int repeat = i_data_handle.getInt(0);
							clipData.put("repeat", repeat);
	
							// translate int to hard coded values
							ai.mira_clip_timecode_source(clip_handle, i_data_handle);
							int tcSource = i_data_handle.getInt(0);
							if (tcSource < AbekasConstants.TIMECODE_SOURCES.length) {
								clipData.put("tc_source", AbekasConstants.TIMECODE_SOURCES[tcSource]);
							} else {
								clipData.put("tc_source", "");
							}
	
							ai.mira_clip_is_readonly(clip_handle, i_data_handle);
							clipData.put("lock", i_data_handle.getInt(0));
	
							BiConsumer<String, Integer> addFormattedDate = (key, epochTime) -> {
								// An epoch of 0 means "never" and is shown as dashes rather than
								// 1970. Other values use the server's time zone with a 12-hour
								// clock, for example "2020-01-02 03:04:05 PM".
								if (epochTime.intValue() == 0) {
									clipData.put(key, "-----");
								} else {
									LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(epochTime.intValue()), ZoneId.systemDefault());
									clipData.put(key, dateTime.format(dateTimeFormatter));
								}
							};
	
							ai.mira_clip_last_loaded(clip_handle, i_data_handle);
							addFormattedDate.accept("date_loaded", i_data_handle.getInt(0));
	
							ai.mira_clip_last_played(clip_handle, i_data_handle);
							addFormattedDate.accept("date_played", i_data_handle.getInt(0));
	
							ai.mira_clip_metadata_last_edited(clip_handle, i_data_handle);
							addFormattedDate.accept("date_attribute_edit", i_data_handle.getInt(0));
	
							ai.mira_clip_content_last_edited(clip_handle, i_data_handle);
							addFormattedDate.accept("date_content_edit", i_data_handle.getInt(0));
	
							clipList.add(clipData);
						}
					}
				}
				ai.mira_close_clip_metadata(clip_handle);
			}
			
		} while (!"".equals(newestPath));
		ai.mira_close_clip_list(clip_list_handle);
		ai.mira_close_playlist_list(playlist_list_handle);
		
		// An empty result is never returned. A single placeholder row pointing at currentFolder
		// stands in, so clipAmount stays 0 while the list has one element.
		if (clipList.size() == 0) {
			// no clips to report so display empty clip
			Map<String, Object> clipData = new HashMap<>();
			clipData.put("clip_path", currentFolder);
			clipData.put("clip_name", "No playable clips");
			clipData.put("icon", AbekasConstants.FILE_ICON);
			clipData.put("modified", 0);
			clipData.put("clip_id", -1); //(might not apply, but it needs to be a number) used in several Rest API functions
			clipData.put("standard", "");
			clipData.put("length", "");
			clipData.put("tracks", "");
			clipData.put("comments", "");
			clipData.put("creator", "");
			clipData.put("output", "");
			clipData.put("project", "");
			clipData.put("output", "");
			clipData.put("repeat", -1); 
			clipData.put("tc_source", "");
			clipData.put("lock", -1);
			clipData.put("date_loaded", "");
			clipData.put("date_played", "");
			clipData.put("date_attribute_edit", "");
			clipData.put("date_content_edit", "");
			clipList.add(clipData);
		}
		return clipList;
	}
	
	/**
	 * Returns the newly updated clip list
	 * @return clip list
	 */
	public ArrayList<Map<String, Object>> getClips(){
		return clipList;
	}
	
	/**
	 * Returns the raw clipList that shows the clip list with the full paths and icons.
	 * @return RawclipList
	 */
	public ArrayList<Map<String,Object>> getRawClips(){
		return rawClipList;
	}
	
	/**
	 * Saves the cue points to the clip. Cue points add a marker on the timeline.
	 * @param ch
	 * @return success
	 */
	public boolean updateCuePointsInClip(Channel ch) {
		
		Pointer i_handle = new Memory(4); // sign 32 bit value
		// Before you can read the meta data you have to open it

		int status = ai.mira_open_clip_metadata(getMira(), new WString(ch.getClipname()), i_handle);
		if (status != 0) {
			Logger.log(2, "There was an issue loading the clip list.");
			return false;
		}
		
		// Array text "[1, 2, 3]" becomes "1,2,3", the comma form getCuePointsFromClip parses back.
		String cueMarkStrings = Arrays.toString(ch.getCuePoints()).replaceAll("\\[", "").replaceAll("\\]","").replaceAll(" ","");
		status = ai.mira_clip_set_meta(i_handle.getInt(0), new WString("cuemarks"), new WString(cueMarkStrings));
		ai.mira_close_clip_metadata(i_handle.getInt(0));
		if (status != 0) {
			Logger.log(2, "There was an issue setting the clip's metadata.");
			return false;
		}
		return true;
	}
	
	/**
	 * Updates the cue points of the channel when it takes a clip
	 * @param ch
	 * @return success. Returns true if there are no cue points cause the solution will still indicate that there are no cue points
	 */
	public boolean getCuePointsFromClip(Channel ch) {
		// The points are reset to {-1} first, so on any failure or empty metadata the channel
		// reads as having no cue points.
		ch.setCuePoints(new Integer[] {-1});
		Pointer i_handle = new Memory(4); // sign 32 bit value
		// Before you can read the meta data you have to open it
		int status = ai.mira_open_clip_metadata(getMira(), new WString(ch.getClipname()), i_handle);
		if (status != 0) {
			Logger.log(2, "There was an issue loading the clip.");
			return false;
		}

		ReturnString rs = new ReturnString();
		rs.bufsize = 1000;
		rs.buf = new Memory(rs.bufsize * 2);

		status = ai.mira_clip_get_meta(i_handle.getInt(0), new WString("cuemarks"), rs);
		ai.mira_close_clip_metadata(i_handle.getInt(0));
		if (status != 0) {
			Logger.log(2, "There was an issue getting the clip's metadata.");
			return false;
		}
		if (rs.buf.getWideString(0).length() > 0) {
			String[] cueMarkStrings = rs.buf.getWideString(0).split(",");
			Integer[] cueMarkFields = new Integer[cueMarkStrings.length];
			for (int i = 0; i < cueMarkStrings.length; i++) {
				// A non-integer entry throws NumberFormatException and leaves the {-1} reset in
				// place.
				cueMarkFields[i] = Integer.valueOf(cueMarkStrings[i]);
			}
			ch.setCuePoints(cueMarkFields);
			return true;
		}
		return true;
	}
	
	/**
	 * Returns the amount of frames of the clip name
	 * @param clipName
	 * @return amount framed
	 */
	public int getClipFrames(String clipName) {
		Pointer i_handle = new Memory(4); // sign 32 bit value
		Pointer i_length_handle = new Memory(4); // sign 32 bit value

		// Before you can read the meta data you have to open it
		int status = ai.mira_open_clip_metadata(getMira(), new WString(clipName), i_handle);
		if (status != 0) {
			Logger.log(2, "There was an issue loading the clip.");
			// A clip that cannot be opened or measured reports 0 frames, the same as an empty
			// clip.
			return 0;
		}

		status = ai.mira_clip_length(i_handle.getInt(0), i_length_handle);
		ai.mira_close_clip_metadata(i_handle.getInt(0));
		if (status != 0) {
			Logger.log(2, "There was an issue getting the clip's metadata.");
			return 0;
		}

		return i_length_handle.getInt(0);
	}
	
	/**
	 * Obtains the position of the first non-output channel with a non-zero position
	 * @return position
	 */
	public int getLivePosition() {
		Collection<Channel> list = getChannels();
		for(Channel c : list) {
			// Channels are checked in id order 0 to 11, so the lowest matching non-output id wins.
			// A position of exactly 0 counts as not live.
			if(!c.isOutput() && c.getPosition() != 0) {
				return c.getPosition();
			}
		}
		return 0;
	}
	
	/**
	 * Get speed of channel. 100% is similar but not the same as forward while 200% is similar to 2 forward.
	 * 75% is forward and -25% is reverse.
	 * @param channel
	 * @return speed in %
	 */
	public int getChannelSpeed(int channel) {
		Pointer d_speed = new Memory(8); // 64 bit pointer to double
		ai.mira_channel_speed(mira, channel, d_speed);
		double speed = d_speed.getDouble(0);
		// Speed is read as a double ratio and rounded to a percent, so 0.754 gives 75 and -0.25
		// gives -25.
		return (int) Math.round(speed * 100);
	}
	
	/**
	 * Get current clip
	 * @param channel the channel
	 * @return Clip if still exists in the edit list
	 */
	public String getCurrentClip(int channel){
		ReturnString rs = new ReturnString();
		rs.bufsize = 1000;
		rs.buf = new Memory(rs.bufsize * 2);
		ai.mira_channel_clip(mira, channel, rs);
		return rs.buf.getWideString(0);
	}
	
	/**
	 * Get if the current playback mode is playlist mode for some channel
	 * Not implemented. Needs to be figured out
	 * @param channel the channel
	 * @return is playlist playback mode
	 */
	public int getPlaylistStatus(int channel){
		return 0;
	}

	/**
	 * Returns the current folder name extracted from the clip
	 * @param channel to be checked
	 * @return name of the folder
	 */
	public String getCurrentFolderName(int channel) {
		//%session%.dbsession\\clip.ext
		String clipName = getCurrentClip(channel);
		
		int index = clipName.indexOf(".dbsession");
		String name = "";
		if(index > -1) {
			// Keeps everything up to and including the first ".dbsession". If it is absent, the
			// result is empty.
			name = clipName.substring(0, clipName.indexOf(".dbsession")) + ".dbsession";
		}
		return name;
	}
	
	/**
	 * Get status of a channel.
	 * @param channel the channel
	 * @return -1 for error, 0 for Stop, 1 for play, 2 for suspend
	 */
	public int getStatus(int channel) {
		Pointer i_status = new Memory(4); // 32 bit pointer to int
		ai.mira_channel_status(mira, channel, i_status);
		return i_status.getInt(0);
	}

	/**
	 * Gets the current position of a channel if the channel is running or suspended
	 * @param channel the channel
	 * 
	 * @return Position in frames
	 */
	public int getPosition(int channel) {
		Pointer i_pos = new Memory(4); // 32 bit pointer to int
		ai.mira_channel_position(mira, channel, i_pos);
		return i_pos.getInt(0);
	}

	/**
	 * Gets the current angle of a clip
	 * @param channel the channel
	 * @return clip's angle
	 */
	public int getAngle(int channel) {
		Pointer i_angle = new Memory(4); // 32 bit pointer to int
		Pointer i_num_angle = new Memory(4); // 32 bit pointer to int
		ai.mira_channel_angle(mira, channel, i_angle, i_num_angle);
		return i_angle.getInt(0);
	}
	
	/**
	 * A returned value of 1 for bit 1 means the channel has video. 2 is key, 4 is audio
	 * @param channel the channel
	 * @return 1 for bit 1 means the channel has video. 2 is key, 4 is audio
	 */
	public int getEEStatus(int channel) {
		Pointer i_track_bits = new Memory(4); // 32 bit pointer to int
		Pointer i_auto_ee = new Memory(4); // 32 bit pointer to int
		ai.mira_channel_ee(mira, channel, i_track_bits, i_auto_ee);
		return i_track_bits.getInt(0);
	}

	/**
	 * Gets the repeat status
	 * <!--    Repeat data = 3 possible actions that can occur -->
	 * <!--	0 = Stop End-->
	 * <!--	1 = Single Repeat-->
	 * <!--	2 = Constant Repeat-->
	 * @param channel the channel
	 * @return repeat
	 */
	public int getRepeat(int channel) {
		Pointer i_rpt_status = new Memory(4); // 32 bit pointer to int
		ai.mira_channel_repeat(mira, channel, i_rpt_status);
		return i_rpt_status.getInt(0);
	}
	
	/**
	 * Create a new session or event with given name.
	 * @param eventName name of the desired new session/event.
	 * @param recordChannel channel that records.
	 * @param pgm channel to play.
	 * @param pvw channel to preview.
	 * @return session captured
	 * @throws SessionException 
	 */
	public boolean createNewSession(String eventName, int recordChannel, int pgm, int pvw) throws SessionException {
		if (sessionManager != null) {
			return sessionManager.createSession(eventName, recordChannel, pgm, pvw);
		}
		return false;
	}
	
	/**
	 * End the current session.
	 * @param recordChannel index of channel that records.
	 * @param pgm index of channel to play.
	 * @param pvw index of channel to preview.
	 * @return session successfully ended.
	 */
	public boolean endSession(int recordChannel, int pgm, int pvw) {
		if (sessionManager != null) {
			return sessionManager.endSession(recordChannel, pgm, pvw);
		}
		return false;
	}
	
	/**
	 * Load an existing session.
	 * @param eventName name of the session/event to load.
	 * @param recordChannel channel that records.
	 * @param pgm channel to play.
	 * @param pvw channel to preview.
	 * @return session loaded.
	 */
	public boolean loadSession(String eventName, int recordChannel, int pgm, int pvw) {
		if (sessionManager != null) {
			return sessionManager.loadSession(eventName, recordChannel, pgm, pvw);
		}
		return false;
	}
	
	/**
	 * Unload current session.
	 * @param recordChannel index of channel that records.
	 * @param pgm index of channel to play.
	 * @param pvw index of channel to preview.
	 * @return session successfully unloaded.
	 */
	public boolean unloadSession(int recordChannel, int pgm, int pvw) {
		if (sessionManager != null) {
			return sessionManager.unloadSession(recordChannel, pgm, pvw);
		}
		return false;
	}
	
	/**
	 * Delete a session by name.
	 * @param name name of session to be deleted.
	 * @param recordChannel channel that records.
	 * @param pgm channel to play.
	 * @param pvw channel to preview.
	 * @return session successfully deleted. 
	 */
	public boolean deleteSession(String name, int recordChannel, int pgm, int pvw) {
		if (sessionManager != null) {
			return sessionManager.deleteSession(name, recordChannel, pgm, pvw);
		}
		return false;
	}
	
	/**
	 * Get all the sessions.
	 * @param recordChannel channel that records.
	 * @return names of all sessions.
	 */
	public List<String> getAllSessions(int recordChannel) {
		if (sessionManager != null) {
			return sessionManager.getAllSessions(recordChannel);
		}
		return null;
	}
	
	/**
	 * Get the amount of minutes available for recording.
	 * @param numCameras number of cameras being recorded
	 * @return minutes - Available minutes would be returned.
	 */
	public long getRemainingRecordMinutes(int numCameras) {
		if(sessionManager != null) {
			return sessionManager.getRemainingRecordMinutes(numCameras);
		}
		return 0;
	}
	
	/**
	 * Sleep periods of time specified.
	 * @param millis milliseconds
	 */
	public void nap(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
