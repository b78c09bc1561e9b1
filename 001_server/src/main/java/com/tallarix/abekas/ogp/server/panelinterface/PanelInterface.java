package com.tallarix.abekas.ogp.server.panelinterface;

import com.tallarix.abekas.ogp.server.Application;
import com.tallarix.abekas.ogp.server.device.AbekasDevice;
import com.tallarix.abekas.ogp.server.device.Logger;
import com.tallarix.abekas.ogp.server.internal.wrapper.Abekas;
import com.tallarix.abekas.ogp.server.internal.wrapper.SessionException;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.AbekasConstants;
import com.tallarix.abekas.ogp.server.keystore.KVStore;
import com.tallarix.abekas.ogp.server.model.Channel;
import com.tallarix.abekas.ogp.server.model.Event;
import com.tallarix.abekas.ogp.server.model.EventList;
import com.tallarix.abekas.ogp.server.model.GangedChannels;
import com.tallarix.abekas.ogp.server.model.Mark;
import com.tallarix.common.oglml.utils.NamedChoice;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.ConstraintNumberRange;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.Param.UpdateType;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.cmd.Command;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class designed to handle interactions between the abekasController, which talks to the Mira
 * SDK, and the AbekasDevice constructed in the Abekas class.
 * All communication between these two should go through this module.
 *
 */
public class PanelInterface {
	/* Timer tasks */
	private static final int REFRESH = 99;
	private static final int RECORD_TIME = 98;
	/* End timer tasks */
	
	int selectedClipID = -1;				// The clip ID of the currently viewed clip
	private AbekasDevice abekasDevice = null;
	private Abekas controller = null;
	private EventList events;
	private Timer scheduler;
	/**
	 * Holds both per-channel step tasks, keyed by channel ID, and the REFRESH/RECORD_TIME tasks,
	 * keyed 99/98. Channel IDs must therefore stay clear of 98 and 99, or they would cancel those
	 * timers.
	 */
	private Map<Integer, TimerTask> taskMap; // Mapping between system timers and their corresponding Modules.
	private KVStore config_kvs;
	private KVStore clip_kvs;
	
	GangedChannels gc;						// The set of currently ganged channels
	
	/**
	 * Constructor: Initializes the panel interface using the information given by the controller
	 * and the device (Abekas sub-device). Sets up all necessary listeners.
	 * @param device The Abekas sub-device used in the server (see AbekasDevice)
	 * @param abekas The abekasController used in the server (see Abekas)
	 */
	public PanelInterface(AbekasDevice device, Abekas abekas, boolean express)
	{
		abekasDevice = device;
		controller = abekas;
		
		scheduler = new Timer();
		taskMap = new ConcurrentHashMap<Integer, TimerTask>();
		gc = new GangedChannels();
		
		config_kvs = new KVStore(controller, "");
		config_kvs.load();
		config_kvs.startNotifier();
		
		loadDataFromClipKVS();
		
		// Add clip listener
		abekas.addPropertyChangeListener(AbekasConstants.NOTIFY_CHANNEL_CLIP, 0, new PropertyChangeListener() { // Any change to a session
			public void propertyChange(PropertyChangeEvent evt) {
				loadDataFromClipKVS();
				updateSystemConfigParams();
				updateClipParam();
				updateEventListParam();
				updateChannelListParam();
			}
		});
		// Add path listener
		abekas.addPropertyChangeListener(AbekasConstants.NOTIFY_CLIP_LIST, -1, new PropertyChangeListener() { // Any change to the path
			public void propertyChange(PropertyChangeEvent evt) {
				updateClipListParam();
			}
		});
		
		setChannelConfigs();
		startRemainingRecordTimeCounter();
		updateParams();
		addChannelListeners();
	}
	
	/**
	 * Helper function for splitting the OID of parameters and commands into their separate elements.
	 * @param oid The OID to split
	 * @return An array of the OID elements, separated by the period (.) character (null if the OID has too few elements)
	 */
	private String[] splitOid(String oid)
	{
		String[] parts = oid.split("\\.");
		if(parts.length < 4)
		{
			return null;
		}
		return parts;
	}
	
	/**
	 * Loads session information from the currently active session into the internal data structures.
	 * Will clear out the session contents and reset events if bad data is found or if absolutely necessary.
	 */
	private void loadDataFromClipKVS()
	{
		initializeClipKVS();
		
		try
		{
			initializeEvents();
		}
		catch(IllegalArgumentException e)
		{
			// One retry. The session store is cleared and rebuilt once. If events still fail to
			// load, the error is logged and the event list is left as constructed.
			Logger.log(1, "Bad data found, clearing it out.");
			// The notifier is stopped before clear so that clearing does not fire change callbacks
			// on half-loaded data.
			clip_kvs.stopNotifier();
			clip_kvs.clear();
			
			initializeClipKVS();
			
			try
			{
				initializeEvents();
			}
			catch(IllegalArgumentException e2)
			{
				Logger.log(2, "Failed to reload events.");
			}
		}
	}
	
	/**
	 * Sets up the clip properties.
	 */
	private void initializeClipKVS()
	{
		// Get the name of the current session folder
		int recChannel = 0;
		String s_recChannel = getConfigValue("mira.config.system.recording_channel");
		if(s_recChannel != null) recChannel = Integer.parseInt(s_recChannel);
		
		String folderName = controller.getCurrentFolderName(recChannel);
		
		// Close out the old kvs
		if(clip_kvs != null)
		{
			clip_kvs.stopNotifier();
			clip_kvs.close();
		}
		
		clip_kvs = new KVStore(controller, folderName);
		clip_kvs.load();
		clip_kvs.startNotifier();
		
		// Two operators by two outputs. Each configured output channel is reset to show event 0
		// when a session loads.
		for(int op = 0; op < 2; op++)
		{
			for(int i = 0; i < 2; i++)
			{
				int output = Integer.parseInt(getOutputConfigValue("channelID", op, i));
				Channel c = controller.getChannel(output);
				if(c != null && c.isOutput())
				{
					c.setShownEvent(0);
				}
			}
		}
	}
	
	/**
	 * Initializes the currently active set of events for the session.
	 * @throws IllegalArgumentException Thrown when bad data is found
	 */
	private void initializeEvents() throws IllegalArgumentException
	{
		events = new EventList(controller, clip_kvs);
		
		String s_numEvents = clip_kvs.get("num_events");
		int i_numEvents = 0;
		if(s_numEvents != null)
		{
			i_numEvents = Integer.parseInt(s_numEvents);
		}
		
		for(int i = 0; i < i_numEvents; i++)
		{
			events.add(new Event(i, controller, clip_kvs));
			Event e = events.get(i);
			e.addPropertyChangeListener(new PropertyChangeListener() { // Add a listener for events
				public void propertyChange(PropertyChangeEvent evt) {
					updateEventListParam();
				}
			});
		}
	}
	
	/**
	 * Initializes the set of output channel configurations, using the config file.
	 * If the fields are null, gives them values.
	 */
	public void setChannelConfigs()
	{
		// Marks each configured output channel as an output. onlive_angle is stored 1-based in
		// config and converted to 0-based here.
		for(int i = 0; i < 2; i++)
		{
			for(int j = 0; j < 2; j++)
			{
				int output = Integer.parseInt(getOutputConfigValue("channelID", i, j));
				Channel c = controller.getChannel(output);
				if(c != null)
				{
					c.setOutput(true);
					
					// Set default angle
					c.setDefaultAngle(Integer.parseInt(getOutputConfigValue("onlive_angle", i, j)) - 1);
				}
			}
		}
	}
	
	/**
	 * Adds listeners to each channel object using an anonymous class in preparation for the changes that will occur.
	 */
	public void addChannelListeners()
	{
		Collection<Channel> channels = controller.getChannels();
		for(Channel c : channels)
		{
			c.addPropertyChangeListener("speed", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateChannelSpeedParam(c);
				}
			});
			c.addPropertyChangeListener("mark_status", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateChannelMarkTimestampParam(c);
				}
			});
			c.addPropertyChangeListener("angle", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateChannelAngleParam(c);
				}
			});
			c.addPropertyChangeListener("paused", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateChannelSpeedParam(c);
				}
			});
			c.addPropertyChangeListener("pb status", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateChannelParam(c);
				}
			});
			c.addPropertyChangeListener("ee", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateChannelEEParam(c);
				}
			});
			c.addPropertyChangeListener("repeat", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateChannelRepeatParam(c);
				}
			});
			c.addPropertyChangeListener("position", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateChannelPositionParam(c, evt.getNewValue());
				}
			});
			c.addPropertyChangeListener("clip", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateChannelParam(c);
					updateClipTimeConstraint(c, c.getClipname());
					updateChannelPositionParam(c, c.getPosition());
				}
			});
			c.addPropertyChangeListener("status", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateChannelParam(c);
				}
			});
			// Re-applying the current angle pushes the initial angle state through the listener
			// just added.
			c.changeAngle(c.getAngle());
		}
	}
	
	/**
	 * Master listener callback.
	 * Handles all possible changes which could come from the client.
	 * Also contains special parameter field validation.
	 * @param param The parameter to be changed
	 * @param newValue The new value of the parameter
	 * @throws ParameterEncodingException Thrown if the incoming data type is incorrect
	 */
	public void handleParamChange(Param<?> param, Object newValue) throws ParameterEncodingException
	{
		String strOID = param.getOid().getStrOID();
		
		/* Special param cases */
		
		// Handle clip changes 
		if("explorer.current_clip.clip_id".equals(strOID))
		{
			updateCurrentClipParam(((Number)newValue).intValue());
		}
		
		// Handle channel changes
		if("explorer.current_channel".equals(strOID) && (newValue instanceof Number))
		{
			int newV = ((Number) newValue).intValue();
			param.setValue(abekasDevice, newV, UpdateType.SetResponse);
			Collection<Channel> channels = controller.getChannels();
			for(Channel c : channels)
			{
				if(c.getID() == newV)
				{
					c.setSelected(1);
				}
				else
				{
					c.setSelected(0);
				}
			}
			updateChannelListParam();
		}
		
		// Handle search configs
		if(strOID.startsWith("explorer.search"))
		{
			param.setValue(abekasDevice, newValue, UpdateType.SetResponse);
			updateClipListParam();
		}
		
		// Handle mod changes
		if(strOID.startsWith("explorer.clip_list") && strOID.endsWith("modified"))
		{
			// The clip index is the segment after "explorer.clip_list.", e.g. 12 in explorer.clip_list.12.modified.
			int clipID = Integer.parseInt(strOID.split("\\.")[2]);
			String clipPath = (String) ((Map<?, ?>) controller.getClips().get(clipID)).get("clip_path");
			String clipName = (String) ((Map<?, ?>) controller.getClips().get(clipID)).get("clip_name");
			// A folder entry's path does not end with its own name, so only real clips enter or
			// leave the modified list.
			if(clipPath.endsWith(clipName)) // This is so a clip won't be added if it's a folder
			{
				if(((Number) newValue).intValue() == 1)
				{
					controller.getModifiedClipList().add(clipPath);
				}
				else
				{
					controller.getModifiedClipList().remove(clipPath);
				}
			}
			updateClipListParam();
		}
		
		// Handle Display Config changes
		if(strOID.startsWith("explorer.channel_config"))
		{
			for(int i = 0; i < param.getElementCount(); i++)
			{
				Object channel = param.getValue(i);
				if(channel instanceof Integer)
				{
					Param<?> displayedChannelsParam = abekasDevice.locateParam("explorer.displayed_channels.tab" + i);
					Integer[] displayedChannels = new Integer[4]; 
					switch((int) channel)
					{
					case 0:
						displayedChannels = new Integer[] {0, 0, 0, 0};
						break;
					case 1:
						displayedChannels = new Integer[] {1, 1, 1, 1};
						break;
					case 2:
						displayedChannels = new Integer[] {1, 1, 0, 0};
						break;
					case 3:
						displayedChannels = new Integer[] {1, 0, 1, 1};
						break;
					case 4:
						displayedChannels = new Integer[] {1, 1, 0, 1};
						break;
					case 5:
						displayedChannels = new Integer[] {1, 1, 1, 0};
						break;
					case 6:
						displayedChannels = new Integer[] {1, 0, 1, 1};
						break;
					case 7:
						displayedChannels = new Integer[] {1, 0, 0, 1};
						break;
					case 8: 
						displayedChannels = new Integer[] {1, 0, 0, 0};
						break;
					case 9:
						displayedChannels = new Integer[] {1, 0, 0, 0};
						break;
					}
					displayedChannelsParam.setValue(abekasDevice, (Object) displayedChannels, UpdateType.SetResponse);
				}
			}
		}
		else if(strOID.startsWith("mira.channel."))
		{
			String[] parts = splitOid(strOID);
			// Angle and ganged changes apply to the single channel even when it is ganged. Every
			// other channel field fans out to all gang members.
			if(parts.length >= 4 && !"angle".equals(parts[3]) && !strOID.endsWith("ganged")) // Check for gang
			{
				Channel c = controller.getChannel(Integer.parseInt(parts[2]));
				if(c.getGang() != null)
				{
					handleGangedParamChange(param, newValue);
					return;
				}
			}
			handleChannelParamChange(param, newValue);
			return;
		}
		else if("mira.newEvent.type".equals(strOID))
		{
			Integer newV = null;
			if(newValue instanceof Number)
			{
				newV = ((Number) newValue).intValue();
				param.setValue(abekasDevice, newV, UpdateType.SetResponse);
				return;
			}
		}
		else if("mira.newEvent.toggle".equals(strOID))
		{
			Integer newV = null;
			if(newValue instanceof Number)
			{
				newV = ((Number) newValue).intValue();
				param.setValue(abekasDevice, newV, UpdateType.SetResponse);
				return;
			}
		}
		else if(strOID.startsWith("mira.config."))
		{
			handleConfigParamChange(param, newValue);
			return;
		}
		else if("mira.host".equals(strOID))
		{
			if(newValue instanceof String)
			{
				String newV = String.valueOf(newValue);
				param.setValue(abekasDevice, newV, UpdateType.SetResponse);
				return;
			}
		}
		else if(strOID.startsWith("mira.event"))
		{
			handleEventParamChange(param, newValue);
			return;
		}
		// Echoes the current value back, so an unhandled or wrongly typed change leaves the client
		// showing the old value.
		param.setValue(abekasDevice, param.getValue(), UpdateType.SetResponse);
	}
	
	/**
	 * Multi-instance parameter change handler.
	 * Handles all possible changes which could come from the client.
	 * Also contains special parameter field validation.
	 * @param param The parameter to be changed
	 * @param newValue The new value of the parameter
	 * @throws ParameterEncodingException Thrown if the incoming data type is incorrect
	 */
	public void handleParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException
	{
		String strOID = param.getOid().getStrOID();
		
		/* Special param cases */
		
		if(strOID.startsWith("mira.config."))
		{
			handleConfigParamChange(param, index, newValue);
		}
	}
	
	/**
	 * Config parameter change handler, used for both multi-instance and single parameters
	 * Handles all possible changes which could come from the client.
	 * Also contains special parameter field validation.
	 * @param param The parameter to be changed
	 * @param newValue The new value of the parameter
	 * @throws ParameterEncodingException Thrown if the incoming data type is incorrect
	 */
	private void handleConfigParamChange(Param<?> param, Object newValue) throws ParameterEncodingException
	{		
		boolean success = false;
		String strOID = param.getOid().getStrOID();
		if(strOID.contains("mira.config.panel.operator") && strOID.contains("output"))
		{
			// One-shot listener. When this output setting is stored, every channel loses its
			// output flag, outputs are rebuilt from config, and the listener removes itself.
			config_kvs.addPropertyChangeListener(strOID, new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// Set all channels to false
					Collection<Channel> channels = controller.getChannels();
					for(Channel c : channels)
					{
						c.setOutput(false);
					}
					// Reset channel configs to current path
					setChannelConfigs();
					config_kvs.removePropertyChangeListener(this);
				}
			});
		}
		if(param instanceof ParamString && newValue instanceof String)
		{
			param.setValue(abekasDevice, newValue, UpdateType.SetResponse);
			String newString = String.valueOf(newValue);
			config_kvs.set(strOID, newString);
			success = true;
		}
		if(param instanceof ParamInt && newValue instanceof Integer)
		{
			/* Range validations */
			// Validation for speed settings
			if(strOID.startsWith("mira.config.control.speed") || strOID.startsWith("mira.config.control.shuttle_speed"))
			{
				// Split up the OID
				String[] parts = splitOid(strOID);
				// A speed OID must have six parts, for example mira.config.control.speed.2.value.
				// parts[4] is the slot index and parts[5] the field name.
				if(parts.length < 6) return;
				
				int index = Integer.parseInt(parts[4]);
				
				// Each of the five speed slots (0-4) is bounded by its neighbours. The previous
				// slot gives the upper bound and the next slot gives the lower bound, so the list
				// stays in descending order. For example, slot 2 set to 500 while slot 1 is 300
				// and slot 3 is 100 is stored as 300.
				int max = Integer.MAX_VALUE;
				int min = Integer.MIN_VALUE;
				
				// Slot 0 has no upper neighbour and slot 4 has no lower one, so those ends keep
				// the full int range.
				if(index > 0)
				{
					// Get the previous element
					String upperBoundParamName = parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3] + "." + (index - 1) + "." + parts[5];
					max = Integer.parseInt(getConfigValue(upperBoundParamName));
				}
				if(index < 4)
				{
					String lowerBoundParamName = parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3] + "." + (index + 1) + "." + parts[5];
					min = Integer.parseInt(getConfigValue(lowerBoundParamName));
				}
					
				Integer nVal = (Integer) newValue;
				nVal = Math.min(max, Math.max(min, nVal));
				
				newValue = nVal;
			}

			param.setValue(abekasDevice, newValue, UpdateType.SetResponse);
			String newString = String.valueOf(((Number) newValue).intValue());
			config_kvs.set(strOID, newString);
			success = true;
		}
		// On failure, the stored value is re-sent, which rejects the client's change.
		if(success) startRefreshTimer();
		else param.setValue(abekasDevice, param.getValue(), UpdateType.SetResponse);
	}
	
	/**
     * Indexed Config parameter change handler, used for both multi-instance and single parameters
     * Handles all possible changes which could come from the client.
     * Also contains special parameter field validation.
     * @param param The parameter to be changed
     * @param newValue The new value of the parameter
     * @throws ParameterEncodingException Thrown if the incoming data type is incorrect
     */
    private void handleConfigParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException
    {        
        boolean success = false;
        String strOID = param.getOid().getStrOID();
       
        if(param instanceof ParamString && newValue instanceof String)
        {
            param.setValue(abekasDevice, newValue, index, UpdateType.SetResponse);
            String newString = String.valueOf(newValue);
            // Indexed config entries are stored under "<oid>.<index>", which is the key
            // getConfigValue(key, index) reads.
            config_kvs.set(strOID + "." + index, newString);
            success = true;
        }
        if(param instanceof ParamInt && newValue instanceof Integer)
        {
            param.setValue(abekasDevice, newValue, index, UpdateType.SetResponse);
            String newString = String.valueOf(((Number) newValue).intValue());
            config_kvs.set(strOID + "." + index, newString);
            success = true;
        }
        if(success) startRefreshTimer();
        else param.setValue(abekasDevice, param.getValue(), index, UpdateType.SetResponse);
    }
	
	/**
	 * Master callback for param changes for ganged channels.
	 * Handles special cases of channel param changes.
	 * @param param The ganged parameter to be changed
	 * @param newValue The new value of the ganged parameter
	 * @throws ParameterEncodingException Thrown if parameter encoding is incorrect
	 */
	private void handleGangedParamChange(Param<?> param, Object newValue) throws ParameterEncodingException
	{
		// Split up the OID
		String[] parts = splitOid(param.getOid().getStrOID());
		if(parts.length < 4) return;
		
		// Check if gang
		Channel c = controller.getChannel(Integer.parseInt(parts[2]));
		if(c.getGang() == null) return;
		
		for(int i = 0; i < gc.size(); i++)
		{			
			// Look for param of gang member
			String oid = "";
			// Rebuilds the OID with parts[2] replaced by each gang member's ID. For example,
			// mira.channel.3.speed becomes mira.channel.5.speed.
			for(int j = 0; j < parts.length; j++)
			{
				if(j == 2)
				{
					oid += gc.get(i).getID() + ".";
				}
				else
				{
					oid += parts[j] + ".";
				}
			}
			// Remove trailing period
			oid = oid.substring(0, oid.length() - 1);
			Param<?> p = abekasDevice.locateParam(oid);
			if(p != null)
			{
				handleChannelParamChange(p, newValue);
			}
		}
	}
	
	/**
	 * Finds the clip ID that will be recorded to.
	 * @param ch This channel's filepath and naming convention will be used
	 * @return A usable clip ID
	 */
	private String getNewClipID(int ch)
	{
		String clipID = getConfigValue("mira.config.recording_config." + ch + ".clip_path");
		Integer autoName = Integer.parseInt(getConfigValue("mira.config.recording_config." + ch + ".auto_name"));
		
		// Make sure the planned clip doesn't exist already
		Pointer i_exists = new Memory(4);
		controller.getInterface().mira_clip_exists(controller.getMira(), new WString(clipID), i_exists);

		switch(autoName)
		{
		case AbekasConstants.AUTONAME_NUMERIC_APPEND: // Incremental Naming
			// Incremental naming appends 1, 2, ... until a free name is found. For example, if
			// "clip" and "clip1" exist, the result is "clip2". An empty path is always numbered.
			if(i_exists.getInt(0) != AbekasConstants.CLIP_NOT_FOUND || clipID.isEmpty()) // If the clipID already exists
			{
				int i = 0;
				do
				{
					i++;
					controller.getInterface().mira_clip_exists(controller.getMira(), new WString(clipID + i), i_exists);
				}
				while(i_exists.getInt(0) == AbekasConstants.CLIP_EXISTS);
				
				// Save new name
				clipID += i;
			}
			break;
		case AbekasConstants.AUTONAME_TIME_OF_DAY: // Date and Time Naming
			LocalDateTime localTime = LocalDateTime.now();
			// Date naming appends the ISO-8601 local time, for example "clip2024-…T10:15:30.123".
			clipID += localTime.toString();
			break;
		default: break;
		}
		
		return clipID;
	}
	
	/**
	 * Handles param changes directly from a "normal" channel.
	 * Will modify the channel as necessary according to the param change.
	 * @param param The channel parameter to be changed
	 * @param newValue The new value of the channel parameter
	 * @throws ParameterEncodingException Thrown if parameter encoding is incorrect
	 */
	private void handleChannelParamChange(Param<?> param, Object newValue) throws ParameterEncodingException
	{
		String strOID = param.getOid().getStrOID();
		
		// Split up the OID
		String[] parts = splitOid(strOID);
		if(parts == null || parts.length < 4) throw new ParameterEncodingException();
		int channel_id = Integer.parseInt(parts[2]);
		Channel c = controller.getChannel(channel_id);
		String subelement = parts[3];
		
		/* Special param cases */
		if("speed".equals(subelement)) // Handle speed type
		{
			if(newValue instanceof Number)
			{
				int newV = ((Number) newValue).intValue();
				c.play(newV);
			}
		}
		else if("record".equals(subelement)) // Handle record buttons
		{
			if(newValue instanceof Number)
			{
				if(((Number) newValue).intValue() == 1)
				{
					// Record based on settings
					String clipID = getNewClipID(c.getID());
					
					int videoTrack = Integer.parseInt(getConfigValue("mira.config.recording_config." + c.getID() + ".record_tracks.video_track"));
					int audioTrack = Integer.parseInt(getConfigValue("mira.config.recording_config." + c.getID() + ".record_tracks.audio_track"));
					int keyTrack = Integer.parseInt(getConfigValue("mira.config.recording_config." + c.getID() + ".record_tracks.key_track"));
		
					// Packs the three track flags into one mask: video is bit 0x01, key is bit
					// 0x02 and audio is bit 0x04. For example video=1, audio=1, key=0 gives 1 + 4
					// = 5.
					Integer trackBits = videoTrack * AbekasConstants.TRACK_VIDEO + audioTrack * AbekasConstants.TRACK_AUDIO + keyTrack * AbekasConstants.TRACK_KEY;
					
					int tcType = Integer.parseInt(getConfigValue("mira.config.recording_config." + c.getID() + ".timecode"));
					String tc = getConfigValue("mira.config.recording_config." + c.getID() + ".start_time");

					try {
						c.startRecording(clipID, trackBits, tcType, tc);
					} catch (SessionException e) {
						e.printStackTrace();
					}
				}
				else if(((Number) newValue).intValue() == 0)
				{
					// Stop recording
					c.stop();
				}
			}
		}
		else if("speed_buttons".equals(subelement)) // Handle speed buttons
		{
			// Determine which button was hit
			if(parts[4].equals("rewind"))
			{
				c.play(AbekasConstants.SPEED_REWIND);
			}
			else if(parts[4].equals("reverse_play"))
			{
				c.play(AbekasConstants.SPEED_REVERSE_PLAY);
			}
			else if(parts[4].equals("stop"))
			{
				c.play(AbekasConstants.SPEED_STOP);
			}
			else if(parts[4].equals("play"))
			{
				c.play(AbekasConstants.SPEED_PLAY);
			}
			else if(parts[4].equals("fast_forward"))
			{
				c.play(AbekasConstants.SPEED_FAST_FORWARD);
			}
			param.setValue(abekasDevice, 1, UpdateType.SetResponse);
		}
		else if("angle".equals(subelement)) // Handle angle type
		{

			if(newValue instanceof Number)
			{
				int newV = ((Number) newValue).intValue();
				c.changeAngle(newV);
			}
			else return;
		}
		else if("event".equals(subelement)) // Handle event type
		{
			if(newValue instanceof Number)
			{
				int newV = ((Number) newValue).intValue();
				// Ignores out-of-range events and re-selecting the event already shown. A valid
				// change jumps to the default angle and to the event start if one is set.
				if(newV < events.size() && newV != c.getShownEvent()) // Need to check for out of range event
				{
					c.setShownEvent(newV);
					c.goToDefaultAngle();
					
					Event e = events.get(newV);
					if(!"none".equals(e.getStartPoint()))
					{
						c.goToTimecode(e.getStartPoint());
					}
					param.setValue(abekasDevice, newValue, UpdateType.SetResponse);
				}
				else return;
			}
			else return;
		}
		else if("forward_stepping".equals(subelement) || "back_stepping".equals(subelement)) // Handle stepping
		{
			Integer step = ((Number) newValue).intValue();
			
			// Check constraint to see if we should apply the change
			Param<?> position = abekasDevice.locateParam("mira.channel." + String.valueOf(c.getID()) + ".position");
			if(position.getConstraint() instanceof ConstraintIntRange)
			{
				ConstraintIntRange positionConstraint = (ConstraintIntRange) position.getConstraint();
				
				// If either one is true, we step
				if((((newValue instanceof Number) && ((Number) position.getValue(0)).intValue() > positionConstraint.getMinval().intValue() && "back_stepping".equals(subelement))) || (((Number) position.getValue(0)).intValue() < positionConstraint.getMaxval().intValue() - step.intValue() && "forward_stepping".equals(subelement)))
				{
					c.stop();
					c.setStep(step);
					
					// Cancel the last task for this channel
					TimerTask lastTask = taskMap.get(c.getID());
					if(lastTask != null)
					{
						lastTask.cancel();
					}
					
					if(step.intValue() == 1) // Handle positive stepping
					{
						// Steps one frame at once, then starts slow play (33) in the same
						// direction after 600 ms unless another step comes first.
						c.jumpBy(1, false);
						// then play forward slowly after a short delay
						lastTask = new TimerTask() {
							public void run() {
								c.play(33);
							}
						};
						taskMap.put(c.getID(), lastTask);
						scheduler.schedule(lastTask, 600);
					}
					else if(step.intValue() == -1) // Handle negative stepping	
					{
						c.jumpBy(1, true);
						
						// then play backward slowly after a short delay
						lastTask = new TimerTask() {
							public void run() {
								c.play(-33);
							}
						};
						taskMap.put(c.getID(), lastTask);
						scheduler.schedule(lastTask, 600);
					}
					param.setValue(abekasDevice, step, UpdateType.SetResponse);
				}
				else return;
			}
			else return;
		}
		else if("paused".equals(subelement)) // Handle pause
		{
			if(newValue instanceof Number)
			{
				Integer newV = ((Number) newValue).intValue();
				if(newV.intValue() == 0) c.unpause();
				else if(newV.intValue() == 1) c.pause();
				param.setValue(abekasDevice, newValue, UpdateType.SetResponse);
			}
			else return;
		}
		else if("ee_status".equals(subelement)) // Handle ee_status type
		{
			if(newValue instanceof Number)
			{
				Integer newV = ((Number) newValue).intValue();
				boolean b_newV = (newV.intValue() == 1);
				c.setEE(b_newV);
				param.setValue(abekasDevice, newValue, UpdateType.SetResponse);
			}
			else return;
		}
		else if("repeat".equals(subelement)) // Handle repeat type
		{
			if(newValue instanceof Number)
			{
				Integer newV = ((Number) newValue).intValue();
				c.setRepeat(newV);
				param.setValue(abekasDevice, newValue, UpdateType.SetResponse);
			}
			else return;
		}
		else if("repeat_buttons".equals(subelement)) // Handle repeat buttons
		{
			int[] repeatValues = new int[4];
			for(int i = 0; i < repeatValues.length; i++)
			{
				if(parts[4].equals(AbekasConstants.REPEAT_STRINGS[i]))
				{
					repeatValues[i] = 1;
					c.setRepeat(i);
					break;
				}
			}
			param.setValue(abekasDevice, 1, UpdateType.SetResponse);
		}
		else if("position".equals(subelement)) // Handle position
		{
			if(newValue instanceof Number)
			{
				// Keeps the current speed across the seek, so playback resumes as before.
				Integer newV = ((Number) newValue).intValue();
				int speed = c.getSpeed();
				c.goToTimecode(newV.intValue());
				c.play(speed);
			}
			else return;
		}
		else if("current_time".equals(subelement)) // Handle current_time
		{
			if(newValue instanceof String)
			{
				Integer newV = c.getPosition();
				try
				{
					// On a parse failure, the current position is kept.
					newV = controller.timecodeToFrames(String.valueOf(newValue), c.getID());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				int speed = c.getSpeed();
				c.goToTimecode(controller.framesToTimecode(newV.intValue(), c.getID()));
				updateChannelPositionParam(c, newV);
				c.play(speed);
			}
			else return;
		}
		else if("ganged".equals(subelement)) // Handle ganged channels	
		{
			if(c.getGang() == null)
			{
				gc.add(c);
			}
			else
			{
				gc.remove(c);
			}
			
			// Update ganged state of all channels
			updateChannelListParam();
		}
		else
		{
			return;
		}
		
	}
	
	/**
	 * Handles parameter changes directly from an event.
	 * @param param The event parameter to be changed
	 * @param newValue The new value of the event parameter
	 * @throws ParameterEncodingException Thrown if there is a param encoding error
	 */
	private void handleEventParamChange(Param<?> param, Object newValue) throws ParameterEncodingException
	{
		String strOID = param.getOid().getStrOID();
		
		// Split up the OID
		String[] parts = splitOid(strOID);
		if(parts == null || parts.length < 4) throw new ParameterEncodingException();
		int event_ind = Integer.parseInt(parts[2]);
		if(event_ind >= events.size()) return; // If the event doesn't exist
		Event ev = events.get(event_ind);
		String subelement = parts[3];
		
		/* Special param cases */
		if("type".equals(subelement)) // Handle type 
		{
			if(newValue instanceof Integer)
			{
				ev.setType(((Number) newValue).intValue());
			}
			else return;
		}
		else if("name".equals(subelement)) // Handle name
		{
			if(newValue instanceof String)
			{
				ev.setName(String.valueOf(newValue));
			}
			else return;
		}
		else if("creation_time".equals(subelement)) // Handle creation_time
		{
			if(newValue instanceof String)
			{
				ev.setCreatePoint(String.valueOf(newValue));
			}
			else return;
		}
		else if("start_time".equals(subelement)) // Handle start_time
		{
			if(newValue instanceof String)
			{
				ev.setStartPoint(String.valueOf(newValue));
			}
			else return;
		}
		else if("end_time".equals(subelement)) // Handle end_time
		{
			if(newValue instanceof String)
			{
				ev.setEndPoint(String.valueOf(newValue));
			}
			else return;
		}
		else if("close_time".equals(subelement)) // Handle close_time
		{
			if(newValue instanceof String)
			{
				ev.setClosePoint(String.valueOf(newValue));
			}
			else return;
		}
		else if("description".equals(subelement)) // Handle description
		{
			if(newValue instanceof String)
			{
				ev.setDescription(String.valueOf(newValue));
			}
			else return;
		}
		else if("operator".equals(subelement)) // Handle event marks (mira.event.E.operator.O.mark.K.FIELD)
		{
			handleMarkParamChange(param, newValue);
			ev.updateMarks();
			updateEventParam(ev);
		}
		else
		{
			param.setValue(abekasDevice, param.getValue(), UpdateType.SetResponse);
		}
		
	}
	
	/**
	 * Handles mark change params.
	 * @param param The mark parameter to be changed
	 * @param newValue The new value of the mark parameter
	 * @throws ParameterEncodingException Thrown if parameter encoding error occurs
	 */
	public void handleMarkParamChange(Param<?> param, Object newValue) throws ParameterEncodingException
	{
		String strOID = param.getOid().getStrOID();
		
		// Split up the OID
		String[] parts = splitOid(strOID);
		if(parts == null || parts.length < 8) throw new ParameterEncodingException();
		int event_id = Integer.parseInt(parts[2]);
		int operator_id = Integer.parseInt(parts[4]);
		int mark_id = Integer.parseInt(parts[6]);
		
		if(event_id >= events.size()) return; // If the event doesn't exist
		Event ev = events.get(event_id);

		if(operator_id >= ev.getAllMarks().size()) return; // If the operator doesn't exist
		List<Mark> op_marks = ev.getOperatorMarks(operator_id);
		
		if(mark_id >= op_marks.size()) return; // If the mark doesn't exist
		Mark m = op_marks.get(mark_id);
		
		String subelement = parts[7];
		
		/* Special param cases */
		if("label".equals(subelement)) // Handle label type 
		{
			if(newValue instanceof String)
			{
				m.setLabel(String.valueOf(newValue));
			}
			else return;
		}
		else if("timecode".equals(subelement)) // Handle timecode type 
		{
			if(newValue instanceof String)
			{
				String curPos = String.valueOf(newValue);
				String create = ev.getCreatePoint();
				// "none" means the point is unset. Passing null leaves that side of the clamp
				// open.
				create = create.equals("none") ? null : create;
				String close = ev.getClosePoint();
				close = close.equals("none") ? null : close;
				try {
					curPos = controller.clampTime(curPos, create, close, 0); // Clamp the position between creation and close
				} catch (ParseException e) {
					e.printStackTrace();
				}
				m.setTimecode(curPos);
			}
			else return;
		}
		else if("pgm_angle".equals(subelement)) // Handle pgm_angle
		{
			if(newValue instanceof Integer)
			{
				m.setProgramAngle(((Number) newValue).intValue());
			}
			else return;
		}
		else if("pvw_angle".equals(subelement)) // Handle pvw_angle
		{
			if(newValue instanceof Integer)
			{
				m.setPreviewAngle(((Number) newValue).intValue());
			}
			else return;
		}
		else
		{
			param.setValue(abekasDevice, param.getValue(), UpdateType.SetResponse);
		}
		
	}
	
	/**
	 * Converts a "channel" argument to an internal Channel object.
	 * Handles both String and Number object types.
	 * @param arg The argument, either of type String or Number
	 * @return The corresponding channel, or null if argument could not be recognized
	 */
	public Channel getChannelFromArg(Object arg)
	{
		Channel ch = null;
		if(arg != null && arg instanceof Number) {
			Integer i_channel = ((Number) arg).intValue();
			ch = controller.getChannel(i_channel);
			if(ch == null)
			{
				return null;
			}
		} else if (arg != null && arg instanceof String) {
			String s_channel = arg.toString();
			try {
				ch = controller.getChannel(Integer.parseInt(s_channel));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return ch;
	}
	
	/**
	 * Converts a "event" argument to a specific event of the session.
	 * Handles both String and Number object types.
	 * @param arg The argument, either of type String or Number
	 * @param tryNameFirst True if name conversion should be tried first
	 * @return The corresponding event, or null if argument could not be recognized
	 */
	public Event getEventFromArg(Object arg, boolean tryNameFirst)
	{
		int eventIndex = -1;
		if(tryNameFirst) {
			if (arg instanceof String) {
				String eventName = arg.toString();
				if (eventName == null) {
					return null;
				}
				// String matching
				for(int i = 0; i < events.size(); i++) {
					// Case-insensitive name match comes first. If no name matches, a numeric
					// string is used as an index.
					if(events.get(i).getName().toLowerCase().equals(eventName.toLowerCase())) {
						eventIndex = i;
						break;
					}
				}
				if(eventIndex == -1) {
					// Try converting number into an index
					try {
						eventIndex = Integer.parseInt(eventName);
					} catch (NumberFormatException e) {
						eventIndex = -1;
					}
				}
			} else if (arg instanceof Number){
				eventIndex = ((Number) arg).intValue();
			}
		} else {
			if (arg instanceof Number){
				eventIndex = ((Number) arg).intValue();
			}
		}
		// Validate the index
		if(eventIndex >= 0 && eventIndex < events.size()) {
			return events.get(eventIndex);
		}
		return null;
	}
	
	/**
	 * Converts a "mark" argument to a specific mark of an event.
	 * Handles both String and Number object types.
	 * @param arg The argument, either of type String or Number
	 * @param ev The event to obtain the specific mark from
	 * @param operator The ID (0-1) of the operator whose marks are being referenced
	 * @param tryNameFirst True if name conversion should be tried first
	 * @return The corresponding mark, or null if argument could not be recognized
	 */
	public Mark getMarkFromArg(Object arg, Event ev, int operator, boolean tryNameFirst)
	{
		int markIndex = -1;
		// Only operators 0 and 1 are valid. A name lookup is case-insensitive and falls back to a
		// numeric index.
		if(operator < 2 && operator >= 0) // If the operator is valid
		{
			List<Mark> list = ev.getOperatorMarks(operator);
			if(tryNameFirst) {
				if (arg instanceof String) {
					String markName = arg.toString();
					if (markName == null) {
						return null;
					}
					// String matching
					for(int i = 0; i < list.size(); i++) {
						if(list.get(i).getLabel().toLowerCase().equals(markName.toLowerCase())) {
							markIndex = i;
							break;
						}
					}
					if(markIndex == -1) {
						// Try converting number into an index
						try {
							markIndex = Integer.parseInt(markName);
						} catch (NumberFormatException e) {
							markIndex = -1;
						}
					}
				} else if (arg instanceof Number){
					markIndex = ((Number) arg).intValue();
				}
			} else {
				if (arg instanceof Number){
					markIndex = ((Number) arg).intValue();
				}
			}
			// Validate the index
			if(markIndex < list.size() && markIndex >= 0) {
				return list.get(markIndex);
			}
		}
		return null;
	}
	
	/**
	 * Delegates command calls to the correct functions defined in the object logic.
	 * @param c The incoming command
	 * @return True if the command executed successfully, false otherwise
	 */
	public boolean handleCommand(Command c) {
		
		String commandStr = c.getCommandID().getStrOID();
		Map<String, Object> args = c.getArguments();
		Channel ch = getChannelFromArg(args.get("channel"));

		GangedChannels gang = null;

		if(ch != null) {
			gang = ch.getGang();
			if("explorer_cmd.play".equals(commandStr)) {	// This command should be run on this channel's gang if it exists
				if(ch.getGang() != null)
				{
					for(int i = 0; i < gc.size(); i++)
					{
						gc.get(i).play(AbekasConstants.SPEED_PLAY);
					}
					return true;
				}
				else
				{
					return ch.play(AbekasConstants.SPEED_PLAY);
				}
			} else if("explorer_cmd.stop".equals(commandStr)) {	// This command should be run on this channel's gang if it exists
				if(ch.getGang() != null)
				{
					for(int i = 0; i < gc.size(); i++)
					{
						gc.get(i).play(AbekasConstants.SPEED_STOP);
					}
					return true;
				}
				else
				{
					return ch.play(AbekasConstants.SPEED_STOP);
				}
			} else if("explorer_cmd.reverse_play".equals(commandStr)) {	// This command should be run on this channel's gang if it exists
				if(ch.getGang() != null)
				{
					for(int i = 0; i < gc.size(); i++)
					{
						gc.get(i).play(AbekasConstants.SPEED_REVERSE_PLAY);
					}
					return true;
				}
				else
				{
					return ch.play(AbekasConstants.SPEED_REVERSE_PLAY);
				}
			} else if("explorer_cmd.fast_forward".equals(commandStr)) {	// This command should be run on this channel's gang if it exists
				if(ch.getGang() != null)
				{
					for(int i = 0; i < gc.size(); i++)
					{
						gc.get(i).play(AbekasConstants.SPEED_FAST_FORWARD);
					}
					return true;
				}
				else
				{
					return ch.play(AbekasConstants.SPEED_FAST_FORWARD);
				}
			} else if("explorer_cmd.rewind".equals(commandStr)) {	// This command should be run on this channel's gang if it exists
				if(ch.getGang() != null)
				{
					for(int i = 0; i < gc.size(); i++)
					{
						gc.get(i).play(AbekasConstants.SPEED_REWIND);
					}
					return true;
				}
				else
				{
					return ch.play(AbekasConstants.SPEED_REWIND);
				}
			} else if("explorer_cmd.frame_step_forward".equals(commandStr)) {	// This command should be run on this channel's gang if it exists
				if(ch.getGang() != null)
				{
					for(int i = 0; i < gc.size(); i++)
					{
						gc.get(i).jumpBy(1, false);
					}
					return true;
				}
				else
				{
					return ch.jumpBy(1, false);
				}
			} else if("explorer_cmd.frame_step_backward".equals(commandStr)) {	// This command should be run on this channel's gang if it exists
				if(ch.getGang() != null)
				{
					for(int i = 0; i < gc.size(); i++)
					{
						gc.get(i).jumpBy(1, true);
					}
					return true;
				}
				else
				{
					return ch.jumpBy(1, true);
				}
			} else if("explorer_cmd.new_cue_point".equals(commandStr)) {
				ch.newCuePoint();
				updateChannelListParam();
			} else if("explorer_cmd.remove_cue_point".equals(commandStr)) {
				Integer[] cuePoints = ch.getCuePoints();
				boolean cuePointExists = false;
				int i;
				for(i = 0; i < cuePoints.length; i++) {
					// Removes a cue point only if one sits exactly on the current frame.
					if(cuePoints[i].intValue() == ch.getPosition()) {
						cuePointExists = true;
						break;
					}
				}
				if(cuePointExists) {
					ch.removeCuePoint(i);
					updateChannelListParam();
				}
				return cuePointExists;
			} else if("explorer_cmd.next_cue_point".equals(commandStr)) {
				Integer[] cuePoints = ch.getCuePoints();
				// Ascending order, so the first cue point after the position is the nearest next
				// one.
				Arrays.sort(cuePoints);
				for(Integer cuePoint : cuePoints) {
					if(cuePoint > ch.getPosition()) {
						if(ch.getGang() != null)
						{
							for(int g = 0; g < gc.size(); g++)
							{
								gc.get(g).goToFrame(cuePoint);
							}
							return true;
						}
						else
						{
							return ch.goToFrame(cuePoint);
						}
					}
				}
				return false;
			} else if("explorer_cmd.previous_cue_point".equals(commandStr)) {
				Integer[] cuePoints = ch.getCuePoints();
				// Descending order, so the first cue point before the position is the nearest
				// previous one.
				Arrays.sort(cuePoints, Collections.reverseOrder());
				for(Integer cuePoint : cuePoints) {
					if(cuePoint < ch.getPosition()) {
						if(ch.getGang() != null)
						{
							for(int g = 0; g < gc.size(); g++)
							{
								gc.get(g).goToFrame(cuePoint);
							}
							return true;
						}
						else
						{
							return ch.goToFrame(cuePoint);
						}
					}
				}
				return false;
			} else if("explorer_cmd.record".equals(commandStr)) {
				// Record starts only when the channel is not already recording, the status reported
				// as "record" = 1 in updateChannelParam.
				if(controller.getStatus(ch.getID()) != AbekasConstants.CHANNEL_STATUS_RECORDING)
				{
					// Record based on settings
					String clipID = getNewClipID(ch.getID());
					
					int videoTrack = Integer.parseInt(getConfigValue("mira.config.recording_config." + ch.getID() + ".record_tracks.video_track"));
					int audioTrack = Integer.parseInt(getConfigValue("mira.config.recording_config." + ch.getID() + ".record_tracks.audio_track"));
					int keyTrack = Integer.parseInt(getConfigValue("mira.config.recording_config." + ch.getID() + ".record_tracks.key_track"));
		
					// Same mask as the record param path: video 0x01, key 0x02, audio 0x04. For
					// example all three tracks on gives 7.
					Integer trackBits = videoTrack * AbekasConstants.TRACK_VIDEO + audioTrack * AbekasConstants.TRACK_AUDIO + keyTrack * AbekasConstants.TRACK_KEY;
					
					int tcType = Integer.parseInt(getConfigValue("mira.config.recording_config." + ch.getID() + ".timecode"));
					String tc = getConfigValue("mira.config.recording_config." + ch.getID() + ".start_time");
					
					try {
						ch.startRecording(clipID, trackBits, tcType, tc);
					} catch (SessionException e) {
						e.printStackTrace();
					}
				}
			} else if ("mira_cmd.go_live".equals(commandStr)) { // This command should be run on this channel's gang if it exists
				if(gang != null) {
					gang.goLive();
				} else {
					ch.goLive();
				}
				return true;
			} else if ("mira_cmd.go_to_time".equals(commandStr)) { // This command should be run on this channel's gang if it exists
				Object o_timecode = args.get("timecode");
				if(o_timecode != null && o_timecode instanceof String) {
					String s_timecode = o_timecode.toString();
					if(gang != null) {
						gang.goToTimecode(s_timecode);
					} else {
						ch.goToTimecode(s_timecode);
					}
				} else {
					return false;
				}
				return true;
			} else if ("mira_cmd.go_to_end".equals(commandStr)) { // This command should be run on this channel's gang if it exists
				Constraint positionConstraint = abekasDevice.locateParam("mira.channel." + String.valueOf(ch.getID()) + ".position").getConstraint();
				if(positionConstraint instanceof ConstraintNumberRange) {
					int timecode = ((ConstraintNumberRange) positionConstraint).getMaxval().intValue();
					if(gang != null) {
						gang.goToTimecode(timecode);
					} else {
						ch.goToTimecode(timecode);
					}
				} else {
					return false;
				}
				return true;
			} else if ("mira_cmd.go_to_mark".equals(commandStr) || "mira_cmd.go_to_mark_index".equals(commandStr)) { // This command should be run on this channel's gang if it exists
				Object o_operator = args.get("operator");
				Object o_mark = args.get("mark");
				int operator = -1;
				if(o_mark != null && o_operator != null) { 
					if(o_operator instanceof Number) {
						operator = ((Number) o_operator).intValue();
						if(operator >= 2 || operator < 0) {
							return false;
						}
					} else {
						return false;
					}
					int shownEvent = ch.getShownEvent();
					if(shownEvent >= 0 && shownEvent < events.size()) {
						Event ev = events.get(shownEvent);
						if(ev == null) {
							return false;
						}
						Mark m = getMarkFromArg(args.get("mark"), ev, operator, "mira_cmd.go_to_mark".equals(commandStr));
						if(m == null) {
							return false;
						}
						Channel pgm = getChannelFromArg(args.get("program"));
						Channel pvw = getChannelFromArg(args.get("preview"));
						if(pgm == null || pvw == null) {
							return false;
						}
						if(gang != null) {
							gang.goToMark(m);
							pgm.changeAngle(m.getAngles()[0]);
							pvw.changeAngle(m.getAngles()[1]);
						} else {
							ch.goToMark(m);
							if(ch.getID() == pgm.getID()) {
								ch.changeAngle(m.getAngles()[0]);
							} else {
								ch.changeAngle(m.getAngles()[1]);
							}
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
				return true;
			} else if ("mira_cmd.jump".equals(commandStr)) { // This command should be run on this channel's gang if it exists
				Object o_timecode = args.get("timecode");
				Object o_direction = args.get("direction");
				if(o_timecode != null && o_timecode instanceof String) {
					String s_timecode = o_timecode.toString();
					boolean jumpback = false;
					if(o_direction != null && o_direction instanceof Number) {
						Integer i_direction = ((Number) o_direction).intValue();
						if(i_direction < 0) {
							jumpback = true;
						}
					}
					if(gang != null) {
						gang.jumpBy(s_timecode, jumpback);
					} else {
						ch.jumpBy(s_timecode, jumpback);
					}
				} else {
					return false;
				}
				return true;
			} else if ("mira_cmd.save_point".equals(commandStr)) {
				Object o_type = args.get("time_type");
				String time_type = "";
				if(o_type != null && o_type instanceof String ) {
					time_type = o_type.toString();
					
					int eventNum = ch.getShownEvent();
					if(eventNum >= events.size()) return false; // If the event doesn't exist
					
					String time = controller.framesToTimecode(ch.getPosition(), ch.getID());
					Event e = events.get(eventNum);
					
					time_type = time_type.toLowerCase();
					if("start".equals(time_type))
					{
						e.setStartPoint(time);
					}
					else if("finish".equals(time_type))
					{
						e.setEndPoint(time);
					}
					else if("close".equals(time_type))
					{
						e.setClosePoint(time);
					}
					
					updateEventParam(e);
				} else {
					return false;
				}
			} else if ("mira_cmd.close_event".equals(commandStr)) {
				int eventNum = ch.getShownEvent();
				if(eventNum >= events.size()) return false; // If the event doesn't exist
				
				String time = controller.framesToTimecode(ch.getPosition(), ch.getID());
				Event e = events.get(eventNum);
				
				e.setClosePoint(time);
				
				updateEventParam(e);
			} else if ("mira_cmd.new_mark".equals(commandStr)) {
				Channel pgm = getChannelFromArg(args.get("program"));
				Channel pvw = getChannelFromArg(args.get("preview"));
				if(pgm == null || pvw == null) {
					return false;
				}
				int[] angles = new int[2]; 
				angles[0] = pgm.getAngle();
				angles[1] = pvw.getAngle();
				int shownEvent = ch.getShownEvent();
				if(shownEvent >= 0 && shownEvent < events.size()) {
					Event ev = events.get(shownEvent);
					if(ev == null) {
						return false;
					}
					int operator = 0;
					Object o_operator = args.get("operator");
					if(o_operator != null && o_operator instanceof Number )
					{
						operator = ((Number) o_operator).intValue();
						if(operator >= ev.getAllMarks().size())
						{
							return false;
						}
						
						// Get a new mark number
						List<Mark> marks = ev.getOperatorMarks(operator);
						// New mark labels continue from the last mark's label value. For example,
						// if the last mark is 4, the next is 5. An empty list starts at 0.
						int labelValue = 0;
						if(marks.size() > 0)
						{
							labelValue = marks.get(marks.size() - 1).getLabelValue() + 1;
						}
						// Gather the information to create the mark with
						String curPos = controller.framesToTimecode(ch.getPosition(), ch.getID());
						String create = ev.getCreatePoint();
						create = create.equals("none") ? null : create;
						String close = ev.getClosePoint();
						close = close.equals("none") ? null : close;
						try {
							curPos = controller.clampTime(curPos, create, close, ch.getID()); // Clamp the position between creation and close
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Create and add the mark to the event
						ev.addMark(new Mark(angles, curPos, labelValue), operator);
						return true;
					}
					else
					{
						return false;
					}
				} else {
					return false;
				}
			} else if ("mira_cmd.edit_mark".equals(commandStr) || "mira_cmd.edit_mark_index".equals(commandStr)) {
				Object o_operator = args.get("operator");
				Object o_mark = args.get("mark");
				int shownEvent = ch.getShownEvent();
				if(shownEvent >= 0 && shownEvent < events.size()) {
					Event ev = events.get(shownEvent);
					if(ev == null) {
						return false;
					}
					int operator = 0;
					if(o_operator != null && o_operator instanceof Number )
					{
						operator = ((Number) o_operator).intValue();
						if(operator >= 2 || operator < 0) {
							return false;
						}
						Mark m = getMarkFromArg(o_mark, ev, operator, "mira_cmd.edit_mark".equals(commandStr));
						if(m == null) {
							return false;
						}
						Channel pgm = getChannelFromArg(args.get("program"));
						Channel pvw = getChannelFromArg(args.get("preview"));
						if(pgm == null || pvw == null) {
							return false;
						}
						int[] angles = new int[2]; 
						angles[0] = pgm.getAngle();
						angles[1] = pvw.getAngle();
						String curPos = controller.framesToTimecode(ch.getPosition(), ch.getID());
						String create = ev.getCreatePoint();
						create = create.equals("none") ? null : create;
						String close = ev.getClosePoint();
						close = close.equals("none") ? null : close;
						try {
							curPos = controller.clampTime(curPos, create, close, ch.getID()); // Clamp the position between creation and close
						} catch (ParseException e) {
							e.printStackTrace();
						}
						m.setTimecode(curPos);
						m.setAngles(angles);
						
						ev.updateOperatorMarks(operator);
						updateEventParam(ev);
						return true;
					}
					else
					{
						return false;
					}
				} else {
					return false;
				}
			} else if ("mira_cmd.precue_clip".equals(commandStr)) {
				Object o_clip = args.get("clip");
				String s_clip = null;
				if(o_clip != null && o_clip instanceof String) {
					s_clip = o_clip.toString();
					Object o_precue_cond = args.get("precue_condition");
					int i_precue_cond = -1;
					if(o_precue_cond != null && o_precue_cond instanceof Number) {
						i_precue_cond = ((Number) o_precue_cond).intValue();
						controller.precue(ch, s_clip, i_precue_cond);
					} else {
						return false;
					}
				} else {
					return false;
				}
				return true;
			} else if ("mira_cmd.next_clip".equals(commandStr)) {
				controller.nextClip(ch);
				return true;
			} else if ("mira_cmd.clear_precue".equals(commandStr)) {
				controller.clearPrecue(ch);
				return true;
			} else if ("mira_cmd.load_clip".equals(commandStr)) {
				Object o_clip = args.get("clip");
				String s_clip = null;
				if(o_clip != null && o_clip instanceof String) {
					s_clip = o_clip.toString();
					Object o_clip_type = args.get("media_type");
					if(o_clip_type != null && o_clip_type instanceof Integer && ((Number) o_clip_type).intValue() != AbekasConstants.FOLDER_ICON) {
						return ch.loadClip(s_clip, ((Number) o_clip_type).intValue());
					}
				} else {
					return false;
				}
			} else if ("mira_cmd.unload_clip".equals(commandStr)) {
				ch.ejectClip();
			}
		} else {
			if ("explorer_cmd.refresh_cliplist".equals(commandStr)) {
				int currentClipType = ((Number) args.get("icon")).intValue();
				String currentClipPath = args.get("clip_path").toString();
				if(currentClipType != AbekasConstants.FOLDER_ICON) // If the current clip selected is not a folder
				{
					int currentChannel = ((Number) abekasDevice.locateParam("explorer.current_channel").getValue(0)).intValue();
					controller.getChannel(currentChannel).loadClip(currentClipPath, currentClipType);
				}
				else
				{
					// Update the path
					Param<?> currentFolder = abekasDevice.locateParam("explorer.current_folder");
					String currentClipName = args.get("clip_name").toString();
					String folderName = String.valueOf(currentFolder.getValue(0));
					// Folder paths use "\" as the separator. The root folder is the empty string,
					// so no separator is added there.
					if(!"".equals(folderName))
					{
						folderName += "\\";
					}
					// Only the first path segment of the clicked name is appended, descending one
					// level.
					if(currentClipName.contains("\\"))
					{
						folderName += currentClipName.substring(0, currentClipName.indexOf("\\"));
						try {
							currentFolder.setValue(abekasDevice, folderName, UpdateType.Report);
						} catch (ParameterEncodingException e) {
							e.printStackTrace();
						}
						updateClipListParam();
					}
					
					// Update the current clip selected
					updateCurrentClipParam(0);
				}
			} else if("explorer_cmd.set_channel_config".contentEquals(commandStr))
			{
				Param<?> configParam = abekasDevice.locateParam("explorer.channel_config");
				Map<String, Integer[]> displayedChannels = new HashMap<String, Integer[]>();
				for(int i = 0; i < configParam.getElementCount(); i++)
				{
					Object channel = configParam.getValue(i);
					if(channel instanceof Integer)
					{
						switch((int) channel)
						{
						case 0:
							displayedChannels.put("tab" + i, new Integer[] {0, 0, 0, 0});
							break;
						case 1:
							displayedChannels.put("tab" + i, new Integer[] {1, 1, 1, 1});
							break;
						case 2:
							displayedChannels.put("tab" + i, new Integer[] {1, 1, 0, 0});
							break;
						case 3:
							displayedChannels.put("tab" + i, new Integer[] {1, 0, 1, 1});
							break;
						case 4:
							displayedChannels.put("tab" + i, new Integer[] {1, 1, 0, 1});
							break;
						case 5:
							displayedChannels.put("tab" + i, new Integer[] {1, 1, 1, 0});
							break;
						case 6:
							displayedChannels.put("tab" + i, new Integer[] {1, 0, 1, 1});
							break;
						case 7:
							displayedChannels.put("tab" + i, new Integer[] {1, 0, 0, 1});
							break;
						case 8: 
							displayedChannels.put("tab" + i, new Integer[] {1, 0, 0, 0});
							break;
						case 9:
							displayedChannels.put("tab" + i, new Integer[] {1, 0, 0, 0});
							break;
						}
					}
				}		
				Param<?> displayedChannelsParam = abekasDevice.locateParam("explorer.displayed_channels");
				try {
					displayedChannelsParam.setValue(abekasDevice, displayedChannels, UpdateType.SetResponse);
				} catch (ParameterEncodingException e) {
					e.printStackTrace();
				}
			}
			else if("explorer_cmd.back_cliplist".equals(commandStr))
			{
				Param<?> currentFolder = abekasDevice.locateParam("explorer.current_folder");
				Param<?> currentClip = abekasDevice.locateParam("explorer.current_clip.clip_id");
				String folderName = String.valueOf(currentFolder.getValue(0));
				String newFolderName = "";
				if(folderName.contains("\\"))
				{
					// Drops the last segment. A path with no separator goes back to the root ("").
					newFolderName = folderName.substring(0, folderName.lastIndexOf("\\"));
				}
				try {
					currentFolder.setValue(abekasDevice, newFolderName, UpdateType.Report);
				} catch (ParameterEncodingException e) {
					e.printStackTrace();
				}
				updateClipListParam();
				try {
					handleParamChange(currentClip, Integer.valueOf(0));
				} catch (ParameterEncodingException e) {
					e.printStackTrace();
				}
			}
			else if ("mira_cmd.delete_mark".equals(commandStr) || "mira_cmd.delete_mark_index".equals(commandStr)) {
				Object o_eventID = args.get("event");
				Object o_operatorID = args.get("operator");
				Object o_markID = args.get("mark");
				Event ev = getEventFromArg(o_eventID, "mira_cmd.delete_mark".equals(commandStr));
				if(ev == null) {
					return false;
				}
				int operatorID = -1;
				if(o_operatorID != null && o_operatorID instanceof Number) {
					operatorID = ((Number) o_operatorID).intValue();
					if(operatorID >= 2 || operatorID < 0) {
						return false;
					}
				} else {
					return false;
				}
				Mark m = getMarkFromArg(o_markID, ev, operatorID, "mira_cmd.delete_mark".equals(commandStr));
				List<Mark> marks = ev.getOperatorMarks(operatorID);
				int markIndex = -1;
				for(int i = 0; i < marks.size(); i++) {
					if(marks.get(i) == m) {
						markIndex = i;
						break;
					}
				}
				ev.removeMark(markIndex, operatorID);
				return true;
			} else if ("mira_cmd.delete_event".equals(commandStr) || "mira_cmd.delete_event_index".equals(commandStr)) {
				Event ev = getEventFromArg(args.get("event"), "mira_cmd.delete_event".equals(commandStr));
				if(ev == null) {
					return false;
				}
				int eventNum = ev.getId();
				events.remove(eventNum);
				
				// Update channels referencing events
				Collection<Channel> channels = controller.getChannels();
				for(Channel chan : channels) {
					if (chan.isOutput()) {
						// After an event is removed, later indices shift down by one. A channel
						// showing 5 when event 3 is deleted now shows 4.
						if(chan.getShownEvent() > eventNum) {
							chan.setShownEvent(chan.getShownEvent() - 1);
						} else if(chan.getShownEvent() == eventNum){
							int num = eventNum;
							if(eventNum >= events.size()) {
								num--;
							}
							if(num < 0) {
								continue;
							}
							chan.setShownEvent(num);
							chan.goToDefaultAngle();
							
							Event e = events.get(num);
							if(!"none".equals(e.getStartPoint()))
							{
								chan.goToTimecode(e.getStartPoint());
							}
						}
					}
				}
				
				// num_events in the session store must match the list size, or the next reload
				// builds the wrong number of events.
				clip_kvs.set("num_events", Integer.toString(events.size()));
				updateEventListParam();
				updateChannelListParam();
				return true;
			} else if ("mira_cmd.new_event".equals(commandStr)) {
				// Define event parameters
				String creationTime = controller.framesToTimecode(controller.getLivePosition(), 0);
				int type = 0;
				String name = "";
				String description = "";
				
				Object o_name = args.get("name");
				if(o_name != null && o_name instanceof String) {
					name = String.valueOf(o_name);
				} else {
					return false;
				}
				
				Object o_desc = args.get("description");
				if(o_desc != null && o_desc instanceof String) {
					description = String.valueOf(o_desc);
				} else {
					return false;
				}
				
				Object o_type = args.get("event_type");
				if(o_type != null && o_type instanceof Number) {
					type = ((Number) o_type).intValue();
					// Event types below 0 are stored as 0.
					type = Math.max(0, type);
				} else {
					return false;
				}
			
				// Build a new event
				Event newEvent = new Event(events.size(), name, description, creationTime, type, controller, clip_kvs);
				events.add(newEvent);
				
				clip_kvs.set("num_events", Integer.toString(events.size()));
				
				updateEventListParam();

				newEvent.addPropertyChangeListener(new PropertyChangeListener() { // Add a listener for the new event
					public void propertyChange(PropertyChangeEvent evt) {
						updateEventListParam();
					}
				});
				
				// Validate channels
				Channel ch1 = getChannelFromArg(args.get("channel1"));
				if(ch1 == null)	return false;
				Channel ch2 = getChannelFromArg(args.get("channel2"));
				if(ch2 == null) return false;
				
				// Gang all channels
				this.gc.disband();
				this.gc.add(ch1);
				this.gc.add(ch2);
				this.gc.goLive();
				// The new event is the last in the list, so its index is size - 1.
				ch1.setShownEvent(events.size() - 1);
				ch2.setShownEvent(events.size() - 1);
				updateChannelListParam();
				return true;
			} else if ("mira_cmd.edit_event".equals(commandStr) || "mira_cmd.edit_event_index".equals(commandStr)) {
				Event ev = getEventFromArg(args.get("event"), "mira_cmd.edit_event".equals(commandStr));
				if(ev == null) {
					return false;
				}
				
				Object o_name = args.get("name");
				if(o_name != null && o_name instanceof String) {
					String newName = String.valueOf(o_name);
					// Empty strings leave the name or description unchanged.
					if(!"".equals(newName)) // If there is an actual name
					{
						ev.setName(newName);
					}
				}
				
				Object o_desc = args.get("description");
				if(o_desc != null && o_desc instanceof String) {
					String newDesc = String.valueOf(o_desc);
					if(!"".equals(newDesc)) // If there is an actual description
					{
						ev.setDescription(newDesc);
					}
				}
				
				Object o_type = args.get("event_type");
				if(o_type != null && o_type instanceof Number) {
					int newType = ((Number) o_type).intValue();
					// Here, negative types mean no change, instead of being clamped to 0.
					newType = Math.max(-1, newType); // Clamp type to values that can be used
					if(newType > -1) // If the type is a usable value
					{
						ev.setType(newType);
					}
				}
			} else if ("mira_cmd.gang".equals(commandStr)) {
				Channel ch1 = getChannelFromArg(args.get("channel1"));
				Channel ch2 = getChannelFromArg(args.get("channel2"));
				if(ch1 == null || ch2 == null) {
					return false;
				}
				this.gc.add(ch1);
				this.gc.add(ch2);
				updateChannelListParam();
			} else if ("mira_cmd.take".equals(commandStr)) {
				Channel ch1 = getChannelFromArg(args.get("program"));
				Channel ch2 = getChannelFromArg(args.get("preview"));
				if(ch1 == null || ch2 == null) {
					return false;
				}
				Object o_trans_type = args.get("transition_type");
				int i_trans_type = -1;
				if(o_trans_type != null && o_trans_type instanceof Number) {
					i_trans_type = ((Number) o_trans_type).intValue();
				} else {
					return false;
				}
				Object o_trans_len = args.get("transition_length");
				String s_trans_len = "";
				if(o_trans_len != null && o_trans_len instanceof String) {
					s_trans_len = String.valueOf(o_trans_len);
				} else {
					return false;
				}
				Object o_follow_speed = args.get("follow_speed");
				int i_follow_speed = -1;
				if(o_follow_speed != null && o_follow_speed instanceof Number) {
					i_follow_speed = ((Number) o_follow_speed).intValue();
				} else {
					return false;
				}
				
				// Switch playback state and event with Pvw Channel
				int pgm_ev = ch1.getShownEvent();
				int pvw_ev = ch2.getShownEvent();
				ch1.setShownEvent(pvw_ev);
				ch2.setShownEvent(pgm_ev);
				
				int ch1_stat = ch1.getPlaybackStatus();
				int ch2_stat = ch2.getPlaybackStatus();
				ch1.setPlaybackStatus(ch2_stat);
				ch2.setPlaybackStatus(ch1_stat);
				
				String ch1_mark = ch1.getMarkTimestamp();
				String ch2_mark = ch2.getMarkTimestamp();
				ch1.setMarkTimestamp(ch2_mark);
				ch2.setMarkTimestamp(ch1_mark);
				
				// This local gc is the program channel's gang, not the field. It is disbanded
				// before the take.
				GangedChannels gc = ch1.getGang();
				if(gc != null) gc.disband();
				controller.take(ch1, i_trans_type, s_trans_len, i_follow_speed);
				
				updateChannelListParam();
				
				return true;
			} else if ("mira_cmd.create_session".equals(commandStr)) {
				Channel record = getChannelFromArg(args.get("record_channel"));
				if(record == null) {
					return false;
				}
				Channel c_pgm = getChannelFromArg(args.get("program"));
				Channel c_pvw = getChannelFromArg(args.get("preview"));
				
				// Missing program or preview channels are passed as -1.
				int pgm = (c_pgm != null ? c_pgm.getID() : -1); 
				int pvw = (c_pvw != null ? c_pvw.getID() : -1); 
				
				Object o_name = args.get("name");
				String name = "";
				if(o_name != null && o_name instanceof String) {
					name = String.valueOf(o_name);
				} else {
					return false;
				}

				if(name == null || "".equals(name)) {
					return false;
				}
				
				updateErrorParam("");
				
				boolean success = false;
				try {
					success = controller.createNewSession(name, record.getID(), pgm, pvw);
				} catch (SessionException e) {
					updateErrorParam(e.getMessage());
					success = false;
				}
				
				return success;
			} else if ("mira_cmd.end_session".equals(commandStr)) {
				Channel record = getChannelFromArg(args.get("record_channel"));
				if(record == null) {
					return false;
				}
				Channel c_pgm = getChannelFromArg(args.get("program"));
				Channel c_pvw = getChannelFromArg(args.get("preview"));
				
				int pgm = (c_pgm != null ? c_pgm.getID() : -1); 
				int pvw = (c_pvw != null ? c_pvw.getID() : -1);
				return controller.endSession(record.getID(), pgm, pvw);
			} else if ("mira_cmd.load_session".equals(commandStr)) {
				Channel record = getChannelFromArg(args.get("record_channel"));
				if(record == null) {
					return false;
				}
				Channel c_pgm = getChannelFromArg(args.get("program"));
				Channel c_pvw = getChannelFromArg(args.get("preview"));
				
				int pgm = (c_pgm != null ? c_pgm.getID() : -1); 
				int pvw = (c_pvw != null ? c_pvw.getID() : -1);
				Object o_name = args.get("name");
				String name = "";
				if(o_name != null && o_name instanceof String) {
					name = String.valueOf(o_name);
					// Bare session names get the ".dbsession\content" suffix. Names already
					// containing "dbsession" are passed as given.
					if (! name.contains("dbsession")) {
						name += ".dbsession\\content";
					}
				}
				return controller.loadSession(name, record.getID(), pgm, pvw);
			} else if ("mira_cmd.unload_session".equals(commandStr)) {
				Channel record = getChannelFromArg(args.get("record_channel"));
				if(record == null) {
					return false;
				}
				
				Channel c_pgm = getChannelFromArg(args.get("program"));
				Channel c_pvw = getChannelFromArg(args.get("preview"));
				
				int pgm = (c_pgm != null ? c_pgm.getID() : -1); 
				int pvw = (c_pvw != null ? c_pvw.getID() : -1);
				return controller.unloadSession(record.getID(), pgm, pvw);
			} else if ("mira_cmd.delete_session".equals(commandStr)) {
				Channel record = getChannelFromArg(args.get("record_channel"));
				if(record == null) {
					return false;
				}
				Channel c_pgm = getChannelFromArg(args.get("program"));
				Channel c_pvw = getChannelFromArg(args.get("preview"));
				
				int pgm = (c_pgm != null ? c_pgm.getID() : -1); 
				int pvw = (c_pvw != null ? c_pvw.getID() : -1);
			
				Object o_name = args.get("name");
				String name = "";
				if(o_name != null && o_name instanceof String) {
					name = String.valueOf(o_name);
					if (! name.contains("dbsession")) {
						name += ".dbsession\\content";
					}
				}
				if(controller.deleteSession(name, record.getID(), pgm, pvw)) {
					updateClipParam();
					startRemainingRecordTimeCounter();
					return true;
				}
			} else if ("mira_cmd.ungang".equals(commandStr)) {
				this.gc.disband();
				updateChannelListParam();
			}
		}
		return false;
	}

	
	/**
	 * Update the "channel" param to reflect new clip changes.
	 */
	private void updateClipTimeConstraint(Channel channel, String clipName) {		
		Param<?> position = abekasDevice.locateParam("mira.channel." + String.valueOf(channel.getID()) + ".position");
		// With no clip loaded, the position range is 0..1. Otherwise it is 0 up to the clip's
		// frame count.
		if("".contentEquals(clipName)) // If this channel has no clip loaded yet
		{
			position.replaceConstraint(position.getConstraint(), 
					new ConstraintIntRange(Integer.valueOf(0), Integer.valueOf(1)));
		}
		else
		{		
			int clipFrames = controller.getClipFrames(clipName);
			position.replaceConstraint(position.getConstraint(), 
					new ConstraintIntRange(Integer.valueOf(0), Integer.valueOf(clipFrames)));
		}
		
	}
	
	/**
	 * Updates the speed parameter.
	 */
	public void updateChannelSpeedParam(Channel c) {
		
		/* Load the speed param */
		Param<?> channelSpeedParam = abekasDevice.locateParam("mira.channel." + c.getID() + ".speed");
		try {
			channelSpeedParam.setValue(abekasDevice, c.getSpeed(), UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
		
		/* Load the speed buttons param */
		Param<?> channelSpeedButtons = abekasDevice.locateParam("mira.channel." + c.getID() + ".speed_buttons");
		Map<String, Object> speedButtons = new HashMap<String, Object>();
		// Exactly one button is lit, and only when the speed equals its preset: -3000, -100, 0,
		// 100 or 3000.
		speedButtons.put("rewind", c.getSpeed() == AbekasConstants.SPEED_REWIND);
		speedButtons.put("reverse_play", c.getSpeed() == AbekasConstants.SPEED_REVERSE_PLAY);
		speedButtons.put("stop", c.getSpeed() == AbekasConstants.SPEED_STOP);
		speedButtons.put("play", c.getSpeed() == AbekasConstants.SPEED_PLAY);
		speedButtons.put("fast_forward", c.getSpeed() == AbekasConstants.SPEED_FAST_FORWARD);
		try {
			channelSpeedButtons.setValue(abekasDevice, speedButtons, UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the mark timestamp parameter.
	 */
	public void updateChannelMarkTimestampParam(Channel c) {
		/* Load the mark timestamp param */
		Param<?> channelMarkTimestampParam = abekasDevice.locateParam("mira.channel." + c.getID() + ".mark_timestamp");
		try {
			channelMarkTimestampParam.setValue(abekasDevice, c.getMarkTimestamp(), UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the angle parameter.
	 */
	public void updateChannelAngleParam(Channel c) {
		/* Load the angle param */
		Param<?> channelAngleParam = abekasDevice.locateParam("mira.channel." + c.getID() + ".angle");
		try {
			channelAngleParam.setValue(abekasDevice, c.getAngle(), UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Updates the ee parameter.
	 */
	public void updateChannelEEParam(Channel c) {
		/* Load the ee_status param */
		Param<?> channelEEParam = abekasDevice.locateParam("mira.channel." + c.getID() + ".ee_status");
		try {
			channelEEParam.setValue(abekasDevice, c.getEE() ? 1 : 0, UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the repeat parameters.
	 */
	public void updateChannelRepeatParam(Channel c) {
		/* Load the repeat param */
		Param<?> channelRepeatParam = abekasDevice.locateParam("mira.channel." + c.getID() + ".repeat");
		try {
			channelRepeatParam.setValue(abekasDevice, c.getRepeat(), UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
		
		/* Load the repeat buttons param */
		Map<String, Object> repeatButtons = new HashMap<String, Object>();
		repeatButtons.put("off", c.getRepeat() == AbekasConstants.REPEAT_OFF);
		repeatButtons.put("loop", c.getRepeat() == AbekasConstants.REPEAT_LOOP);
		repeatButtons.put("loop_to", c.getRepeat() == AbekasConstants.REPEAT_LOOP_TO);
		repeatButtons.put("ping_pong", c.getRepeat() == AbekasConstants.REPEAT_PING_PONG);
		
		Param<?> channelRepeatButtonsParam = abekasDevice.locateParam("mira.channel." + c.getID() + ".repeat_buttons");
		try {
			channelRepeatButtonsParam.setValue(abekasDevice, repeatButtons, UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Load all updateable channel information into a Map, and then update the channel params.
	 */
	public void updateChannelParam(Channel c)
	{
		Map<String, Object> channelMap = new HashMap<String, Object>();
		
		/* Load the speed param into the map */
		channelMap.put("speed", c.getSpeed());
		
		/* Load the speed buttons params into the map */
		Map<String, Object> speedButtons = new HashMap<String, Object>();
		speedButtons.put("rewind", c.getSpeed() == AbekasConstants.SPEED_REWIND);
		speedButtons.put("reverse_play", c.getSpeed() == AbekasConstants.SPEED_REVERSE_PLAY);
		speedButtons.put("stop", c.getSpeed() == AbekasConstants.SPEED_STOP);
		speedButtons.put("play", c.getSpeed() == AbekasConstants.SPEED_PLAY);
		speedButtons.put("fast_forward", c.getSpeed() == AbekasConstants.SPEED_FAST_FORWARD);
		channelMap.put("speed_buttons", speedButtons);
		
		/* Load the record param into the map */
		channelMap.put("record", controller.getStatus(c.getID()) == AbekasConstants.CHANNEL_STATUS_RECORDING ? 1 : 0);
		
		/* Load the angle param into the map */
		channelMap.put("angle", c.getAngle());
		
		/* Load the event param into the map */
		int event = c.isOutput() ? c.getShownEvent() : -1;
		channelMap.put("event", event);
		
		/* Load the mark_timestamp param into the map */
		channelMap.put("mark_timestamp", c.getMarkTimestamp());
		
		/* Load the paused param into the map */
		channelMap.put("paused", c.isPaused() ? 1 : 0);
		
		/* Load the forward_stepping param into the map */
		channelMap.put("forward_stepping", c.getStep() == -1 ? 0 : c.getStep());
		
		/* Load the back_stepping param into the map */
		channelMap.put("back_stepping", c.getStep() == 1 ? 0 : c.getStep());
		
		/* Load the ganged param into the map */
		channelMap.put("ganged", c.getGang() == null ? 0 : 1);
		
		/* Load the playback_status param into the map */
		channelMap.put("playback_status", c.getPlaybackStatus());
		
		/* Load the ee_status param into the map */
		channelMap.put("ee_status", c.getEE() ? 1 : 0);
		
		/* Load the repeat param into the map */
		channelMap.put("repeat", c.getRepeat());
		
		/* Load the repeat buttons params into the map */
		Map<String, Object> repeatButtons = new HashMap<String, Object>();
		repeatButtons.put("off", c.getRepeat() == AbekasConstants.REPEAT_OFF);
		repeatButtons.put("loop", c.getRepeat() == AbekasConstants.REPEAT_LOOP);
		repeatButtons.put("loop_to", c.getRepeat() == AbekasConstants.REPEAT_LOOP_TO);
		repeatButtons.put("ping_pong", c.getRepeat() == AbekasConstants.REPEAT_PING_PONG);
		channelMap.put("repeat_buttons", repeatButtons);
		
		/* Load the clip_name param into the map */
		channelMap.put("clip_name", c.getClipname());
		
		/* Load the current_field param into the map */
		channelMap.put("current_field", c.getCurrentField());
		
		/* Load the position param into the map */
		channelMap.put("position", c.getPosition());
		
		/* Load the current_time param into the map */
		channelMap.put("current_time", c.getCurrentTime());
		
		/* Load the remaining_time param into the map */
		channelMap.put("remaining_time", c.getRemainingTime());
		
		/* Load the playlist_active param into the map */
		channelMap.put("playlist_active", c.getPlaylistStatus());
		
		/* Load the selected param into the map */
		channelMap.put("selected", c.isSelected());
		
		controller.getCuePointsFromClip(c);
		
		/* Load the cue_points param into the map */
		channelMap.put("cue_points", c.getCuePoints());
		
		/* Set the channel param */
		Param<?> channelParam = abekasDevice.locateParam("mira.channel");
		try {
			channelParam.setValue(abekasDevice, channelMap, c.getID(), UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the entire channel list.
	 */
	public void updateChannelListParam() {
		Collection<Channel> channels = controller.getChannels();
		for(Channel c : channels)
		{
			updateChannelParam(c);
		}
		
		for(Channel c : channels)
		{
			updateClipTimeConstraint(c, c.getClipname());
		}
	}
		
	/**
	 * Updates the Static channel parameters with the given values, pushing each individual channel
	 * parameter to the client.
	 */
	@SuppressWarnings("unchecked")
	private void updateChannelPositionParam(Channel channel, Object newValue)
	{
		// Obtain all channel status params
		Param<?> channelPosition = abekasDevice.locateParam("mira.channel." + String.valueOf(channel.getID()) + ".position");
		Param<?> channelCurrentField = abekasDevice.locateParam("mira.channel." + String.valueOf(channel.getID()) + ".current_field");
		Param<?> channelCurrentTime = abekasDevice.locateParam("mira.channel." + String.valueOf(channel.getID()) + ".current_time");
		Param<?> channelRemainingTime = abekasDevice.locateParam("mira.channel." + String.valueOf(channel.getID()) + ".remaining_time");
		
		// Update position
		try {
			channelPosition.setValue(abekasDevice, newValue, UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
		
		// Calculate Current Field
		int currentField = 0;
		// Below normal speed the field follows frame parity (0 or 1). At normal speed or faster, 2
		// is reported instead.
		if (Math.abs(channel.getSpeed()) < 100) // If we are going slower than normal
		{
			currentField = ((Integer) channelPosition.getValue(0)) % 2;
			try {
				channelCurrentField.setValue(abekasDevice, Integer.valueOf(currentField), UpdateType.Report);
			} catch (ParameterEncodingException e) {
				e.printStackTrace();
			}
		}
		else // If we are going at normal speed or faster
		{
			try {
				channelCurrentField.setValue(abekasDevice, AbekasConstants.FIELD_MOVING, UpdateType.Report);
			} catch (ParameterEncodingException e) {
				e.printStackTrace();
			}
		}
		
		String s_currentTime = Channel.DEFAULT_TIMECODE;
		switch(controller.getVideoStandard())
		{
			default:
				s_currentTime = controller.framesToTimecode(((Number) newValue).intValue(), channel.getID());
				
				// Update current time
				try {
					channelCurrentTime.setValue(abekasDevice, s_currentTime, UpdateType.Report);
				} catch (ParameterEncodingException e) {
					e.printStackTrace();
				}
				
				// Calculate Remaining Time
				Constraint positionConstraint = abekasDevice.locateParam("mira.channel." + String.valueOf(channel.getID()) + ".position").getConstraint();
				String s_remainingTime = Channel.DEFAULT_TIMECODE;
				if(positionConstraint instanceof ConstraintNumberRange)
				{
					// The position range runs from 0 to the clip frame count, so the last frame is
					// max - 1. For example max 100 and position 40 leaves 59 frames, shown with a
					// leading "-".
					int remainingTime = ((ConstraintNumberRange) positionConstraint).getMaxval().intValue() - ((Number) newValue).intValue() - 1;
					s_remainingTime = "-" + controller.framesToTimecode(remainingTime, channel.getID());
					
					// Update remaining time
					try {
						channelRemainingTime.setValue(abekasDevice, s_remainingTime, UpdateType.Report);
					} catch (ParameterEncodingException e) {
						e.printStackTrace();
					}
				}
				
				channel.setPosition(((Number) newValue).intValue(), s_currentTime, s_remainingTime, currentField);
				break;
		}
	}
	
	/**
	 * Updates the entire clip list.
	 */
	private void updateClipListParam()
	{
		Param<?> clipListParam = abekasDevice.locateParam("explorer.clip_list");
		Param<?> rawClipListParam = abekasDevice.locateParam("explorer.raw_clip_list");
		String folderName = String.valueOf(abekasDevice.locateParam("explorer.current_folder").getValue(0));
		String searchText = String.valueOf(abekasDevice.locateParam("explorer.search").getValue(0));
		controller.updateClipList(folderName, searchText);
		Object[] clipList = controller.getClips().toArray();
		Object[] rawClipList = controller.getRawClips().toArray();
		try {
			clipListParam.setValue(abekasDevice, clipList, UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
		try {
			rawClipListParam.setValue(abekasDevice, rawClipList, UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			abekasDevice.locateParam("explorer.clip_amount").setValue(abekasDevice, controller.getClipAmount(), UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the current clip of the server using information from the clip list.
	 * @param clipID The ID of the selected clip
	 */
	private void updateCurrentClipParam(int clipID)
	{
		Param<?> currentClip = abekasDevice.locateParam("explorer.current_clip");
		Map<String, Object> currentClipMap = new HashMap<String, Object>();
		currentClipMap.put("clip_name", ((Map<?, ?>) controller.getClips().get(clipID)).get("clip_name"));
		currentClipMap.put("clip_path", ((Map<?, ?>) controller.getClips().get(clipID)).get("clip_path"));
		currentClipMap.put("clip_id", clipID);
		currentClipMap.put("clip_icon", ((Map<?, ?>) controller.getClips().get(clipID)).get("icon"));
		try {
			currentClip.setValue(abekasDevice, currentClipMap, UpdateType.SetResponse);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Initializes the current IP param, using the current system IP address.
	 */
	public void initiateIPParam() {
		String ip = "";
		try {
			// Obtain IP Address
			ip = InetAddress.getLocalHost().getHostAddress();					
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		updateIPParam(ip);
	}
	
	/**
	 * Updates the host and URL params. Uses http and the HTTP port.
	 */
	public void updateIPParam(String ip) {
		try {
			InetAddress inetHost = InetAddress.getLocalHost();
			String hostName = inetHost.getHostName();
			// Updating the mira.host 
			String oid = "mira.host";
			Param<?> pfOID = abekasDevice.locateParam(oid);
			if (pfOID != null) {
				try {
					pfOID.setValue(abekasDevice, hostName, UpdateType.Report);
				} catch (ParameterEncodingException e) {
					e.printStackTrace();
				}
			}			
			// Build the base URL
			String baseurl = "http://" + ip + ":" + Application.HTTP_PORT;
			// Updating the tree definition URL
			oid = "0xFF0D";
			pfOID = abekasDevice.locateParam(oid);
			String replay_url = baseurl + "/?type=text&file=TreeDefinition.xml";
			if (pfOID != null) {
				try {
					pfOID.setValue(abekasDevice, replay_url, UpdateType.Report);
				} catch (ParameterEncodingException e) {
					e.printStackTrace();
				}
			}			

			// Updating the ip_address 
			oid = "ip_address";
			pfOID = abekasDevice.locateParam(oid);
			if (pfOID != null) {
				try {
					pfOID.setValue(abekasDevice, baseurl, UpdateType.Report);
				} catch (ParameterEncodingException e) {
					e.printStackTrace();
				}
			}
			
			// Updating the widgets
			oid = "0xFF14";
			pfOID = abekasDevice.locateParam(oid);
			String widget_url = baseurl + "/?type=text&file=widgets/allAbekasWidgets.widgetdescriptors";
			if (pfOID != null) {
				try {
					pfOID.setValue(abekasDevice, widget_url, UpdateType.Report);
				} catch (ParameterEncodingException e) {
					e.printStackTrace();
				}
			}
		} catch (UnknownHostException e) {
			System.out.println("Unrecognized host");
		}
									

	}
	
	/**
	 * Converts an Event structure into a Map that can be used by a parameter in the "multiinstance" Parameter Group.
	 * @param ev The internal event representation
	 * @return A Map representing the event
	 */
	public Map<String, Object> eventToParamMap(Event ev)
	{
		Map<String, Object> eventMap = new HashMap<String, Object>();
		eventMap.put("id", ev.getId());
		eventMap.put("name", ev.getName());
		eventMap.put("creation_time", ev.getCreatePoint());
		eventMap.put("start_time", ev.getStartPoint());
		eventMap.put("end_time", ev.getEndPoint());
		eventMap.put("close_time", ev.getClosePoint());
		eventMap.put("description", ev.getDescription());
		eventMap.put("type", ev.getType());
		
		// Operator List Map
		int numOperators = ev.getAllMarks().size();
		eventMap.put("num_operators", numOperators);
		Map<?, ?>[] operatorList = new Map[numOperators];
		for(int i = 0; i < numOperators; i++)
		{
			Map<String, Object> newOperator = new HashMap<String, Object>();
			List<Mark> marks = ev.getOperatorMarks(i);
			newOperator.put("num_marks", marks.size());
			
			int j = 0;
			Map<?, ?>[] markList = new Map[marks.size()];
			for(Mark m : marks)
			{
				Map<String, Object> newMark = new HashMap<String, Object>();
				newMark.put("label", m.getLabel());
				newMark.put("timecode", m.getTimecode());
				newMark.put("pgm_angle", m.getAngles()[0]);
				newMark.put("pvw_angle", m.getAngles()[1]);

				markList[j++] = newMark;
			}
			
			// The mark array is never empty. An operator with no marks gets one "NoMarks"
			// placeholder.
			if(markList.length == 0)
			{
				Map<String, Object> newMark = new HashMap<String, Object>();
				markList = new Map[1];
				newMark.put("label", "NoMarks");
				newMark.put("timecode", "00:00:00:00");
				newMark.put("pgm_angle", 0);
				newMark.put("pvw_angle", 0);
				markList[0] = newMark;
			}
			
			newOperator.put("mark", markList);
			
			operatorList[i] = newOperator;
		}		
				
		eventMap.put("operator", operatorList);
		return eventMap;
	}
	
	/**
	 * Updates a single event parameter with the given internal event.
	 * @param ev The internal event to push
	 */
	public void updateEventParam(Event ev)
	{
		Param<?> eventParam = abekasDevice.locateParam("mira.event");
		Map<String, Object> map = eventToParamMap(ev);
		try {
			eventParam.setValue(abekasDevice, map, ev.getId(), UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
		// Update timecode configs
		setTimecodeConfigs();
	}
	
	/**
	 * Updates the "mira.event" param with the events found in the events structure.
	 */
	public void updateEventListParam()
	{
		// No events: push an empty event
		if(events.size() == 0)
		{
			// With no events, a default Event is pushed so the param still has a shape, and the
			// count is set to 0.
			updateEventParam(new Event());
			Param<?> numEventsParam = abekasDevice.locateParam("mira.num_events");
			try
			{
				numEventsParam.setValue(abekasDevice, events.size(), UpdateType.Report);
			}
			catch (ParameterEncodingException e)
			{
				e.printStackTrace();
			}
			
			return;
		}
		
		Param<?> eventParam = abekasDevice.locateParam("mira.event");
		Map<?, ?>[] eventMapList = new Map[events.size()];
		for(int i = 0; i < eventMapList.length; i++)
		{
			Event ev = events.get(i);
			eventMapList[i] = eventToParamMap(ev);
		}
		try
		{
			eventParam.setValue(abekasDevice, eventMapList, UpdateType.Report);
		}
		catch (ParameterEncodingException e)
		{
			e.printStackTrace();
		}
		
		// Update Number of events
		Param<?> numEventsParam = abekasDevice.locateParam("mira.num_events");
		try {
			numEventsParam.setValue(abekasDevice, events.size(), UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
		
		// Update timecode configs
		setTimecodeConfigs();
	}
	
	/**
	 * Pushes server config information to client
	 */
	public void updateConfigParams()
	{
		// Update recording configuration
		updateRecordConfigParams();
		// Update event configuration
		updateEventConfigParams();
		// Update control configuration
		updateControlConfigParams();	
		// Update panel configuration
		updatePanelConfigParams();
		// Update misc configuration parameters
		updateSystemConfigParams();
	}
	
	/**
	 * Updates the record configuration params based on settings file.
	 * 
	 */
	private void updateRecordConfigParams()
	{
		// Recording configs are read for channels 0 through 11.
		for(int i = 0; i <= AbekasConstants.CHANNEL_L; i++)
		{
			// Record Type
			updateParamFromKVS("mira.config.recording_config." + i + ".record_type");
			// Record tracks
			updateParamFromKVS("mira.config.recording_config." + i + ".record_tracks.video_track");
			updateParamFromKVS("mira.config.recording_config." + i + ".record_tracks.audio_track");
			updateParamFromKVS("mira.config.recording_config." + i + ".record_tracks.key_track");
			// File Path
			updateParamFromKVS("mira.config.recording_config." + i + ".clip_path");
			updateParamFromKVS("mira.config.recording_config." + i + ".auto_name");
			// Timecode
			updateParamFromKVS("mira.config.recording_config." + i + ".timecode");
			updateParamFromKVS("mira.config.recording_config." + i + ".start_time");
		}
	}
	
	private void updateParamFromKVS(String key)
	{
		String configValue = config_kvs.get(key);
		Param<?> configParam = abekasDevice.locateParam(key);
		if(configValue != null)
		{
			if(configParam instanceof ParamString)
			{
				try {
					configParam.setValue(abekasDevice, configValue, UpdateType.Report);
				} catch (NumberFormatException | ParameterEncodingException e) {
					e.printStackTrace();
				}
			}
			else if(configParam instanceof ParamInt)
			{
				try {
					configParam.setValue(abekasDevice, Integer.parseInt(configValue), UpdateType.Report);
				} catch (NumberFormatException | ParameterEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Updates the event configuration params in order to push event composition to client.
	 */
	private void updateEventConfigParams()
	{
		Param<?> configParam = abekasDevice.locateParam("mira.config.event");		
		Map<String, Object> config = new HashMap<String, Object>();

		// Event Name
		config.put("name", getConfigValue("mira.config.event.name"));

		// Replay_labels and Replay_angles
		String[] labels = new String[3];
		Integer[] angles = new Integer[3];	
		for(int i = 0; i < 3; i++)
		{
			labels[i] = getConfigValue("mira.config.event.replay_labels", i);
			angles[i] = Integer.parseInt(getConfigValue("mira.config.event.replay_angles", i));
		}
		config.put("replay_labels", labels);
		config.put("replay_angles", angles);
		
		Map<String, Object>[] eventTypes = new Map[8];
		for(int i = 0; i < eventTypes.length; i++)
		{
			String[] jumps = new String[3];
			String[] alt_jumps = new String[3];
			eventTypes[i] = new HashMap<String, Object>();
			eventTypes[i].put("label", getConfigValue("mira.config.event.type." + i + ".label"));
			for(int j = 0; j < 3; j++)
			{
				jumps[j] = getConfigValue("mira.config.event.type." + i + ".replay_amount", j);
			}
			for(int j = 0; j < 3; j++)
			{
				alt_jumps[j] = getConfigValue("mira.config.event.type." + i + ".alt_replay_amount", j);
			}
			eventTypes[i].put("replay_amount", jumps);
			eventTypes[i].put("alt_replay_amount", alt_jumps);
		}
		config.put("type", eventTypes);
		
		// Modifier_names
		String[] mods = new String[2];
		mods[0] = getConfigValue("mira.config.event.modifier_names", 0);
		mods[1] = getConfigValue("mira.config.event.modifier_names", 1);
		config.put("modifier_names", mods);
		
		try {
			configParam.setValue(abekasDevice, config, UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the control configuration params in order to push control settings to client.
	 */
	private void updateControlConfigParams() {
		Param<?> configParam = abekasDevice.locateParam("mira.config.control");
		Map<String, Object> config = new HashMap<String, Object>();
		
		// Populate jump configs
		Map<String, Object>[] jumpConfig = new Map[4];
		for(int i = 0; i < 4; i++)
		{
			jumpConfig[i] = new HashMap<String, Object>();
			jumpConfig[i].put("amount", getConfigValue("mira.config.control.jump." + i + ".amount"));
			String s_dir = getConfigValue("mira.config.control.jump." + i + ".direction");
			int dir = 0;
			if(s_dir != null) dir = Integer.parseInt(s_dir);
			jumpConfig[i].put("direction", dir);
			jumpConfig[i].put("label", getConfigValue("mira.config.control.jump." + i + ".label"));
		}
		config.put("jump", jumpConfig);

		// Populate speed configs
		Map<String, Object>[] speedConfig = new Map[5];
		for(int i = 0; i < 5; i++)
		{
			speedConfig[i] = new HashMap<String, Object>();
			speedConfig[i].put("label", getConfigValue("mira.config.control.speed." + i + ".label"));
			String s_speed = getConfigValue("mira.config.control.speed." + i + ".value");
			int speed = 0;
			if(s_speed != null) speed = Integer.parseInt(s_speed);
			speedConfig[i].put("value", speed);
		}
		config.put("speed", speedConfig);
		
		// Populate shuttle_speed configs
		Map<String, Object>[] shuttleConfig = new Map[5];
		for(int i = 0; i < 5; i++)
		{
			shuttleConfig[i] = new HashMap<String, Object>();
			shuttleConfig[i].put("label", getConfigValue("mira.config.control.shuttle_speed." + i + ".label"));
			String s_speed = getConfigValue("mira.config.control.shuttle_speed." + i + ".value");
			int speed = 0;
			if(s_speed != null) speed = Integer.parseInt(s_speed);
			shuttleConfig[i].put("value", speed);
		}
		config.put("shuttle_speed", shuttleConfig);
		
		try {
			configParam.setValue(abekasDevice, config, UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the panel configuration params in order to push panel settings to client.
	 */
	private void updatePanelConfigParams() {
		Param<?> configParam = abekasDevice.locateParam("mira.config.panel");
		Map<String, Object> config = new HashMap<String, Object>();
		
		// Operator Populate
		Map<String, Object>[] operatorList = new Map[2];
		for(int i = 0; i < operatorList.length; i++)
		{
			Map<String, Object> newOperator = new HashMap<String, Object>();
			Map<String, Object>[] outputList = new Map[2];
			
			// Populate Outputs
			for(int j = 0; j < outputList.length; j++)
			{
				Map<String, Object> newEntry = new HashMap<String, Object>();
				
				newEntry.put("border_color", getOutputConfigValue("border_color", i, j));
				newEntry.put("onlive_angle", getOutputConfigValue("onlive_angle", i, j));
				newEntry.put("channelID", getOutputConfigValue("channelID", i, j));
				newEntry.put("NDI_source_name", getOutputConfigValue("NDI_source_name", i, j));
				newEntry.put("NDI_subwindow", getOutputConfigValue("NDI_subwindow", i, j));
				
				outputList[j] = newEntry;
			}
			newOperator.put("output", outputList);
			operatorList[i] = newOperator;
		}
		config.put("operator", operatorList);
		
		// Input Populate
		Map<String, Object>[] inputList = new Map[5];
		for(int i = 0; i < inputList.length; i++)
		{
			Map<String, Object> newEntry = new HashMap<String, Object>();
			newEntry.put("name", getConfigValue("mira.config.panel.input." + i + ".name"));
			newEntry.put("NDI_source_name", getConfigValue("mira.config.panel.input." + i + ".NDI_source_name"));
			newEntry.put("NDI_subwindow", getConfigValue("mira.config.panel.input." + i + ".NDI_subwindow"));
			inputList[i] = newEntry;
		}
		config.put("input", inputList);	
		
		// Basics
		config.put("ganged_color", getConfigValue("mira.config.panel.ganged_color"));
		config.put("unsel_color", getConfigValue("mira.config.panel.unsel_color"));
		config.put("border_width", getConfigValue("mira.config.panel.border_width"));
		
		Map<String, Object> take_behavior = new HashMap<String, Object>();
		String s_transType = getConfigValue("mira.config.panel.take_behavior.transition_type");
		int transType = 0;
		if(s_transType != null) transType = Integer.parseInt(s_transType);
		take_behavior.put("transition_type", transType);
		take_behavior.put("transition_length", getConfigValue("mira.config.panel.take_behavior.transition_length"));
		String s_followSpeed = getConfigValue("mira.config.panel.take_behavior.follow_speed");
		int followSpeed = 0;
		if(s_followSpeed != null) followSpeed = Integer.parseInt(s_followSpeed);
		take_behavior.put("follow_speed", followSpeed);
		
		config.put("take_behavior", take_behavior);
		
		try {
			configParam.setValue(abekasDevice, config, UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads various system parameters, such as the number of inputs in the system's configuration.
	 */
	private void updateSystemConfigParams()
	{
		Param<?> configParam = abekasDevice.locateParam("mira.config.system");
		Map<String, Object> config = new HashMap<String, Object>();
		
		config.put("num_inputs", Integer.parseInt(getConfigValue("mira.config.system.num_inputs")));
		config.put("recording_channel", Integer.parseInt(getConfigValue("mira.config.system.recording_channel")));
		
		try
		{
			configParam.setValue(abekasDevice, config, UpdateType.Report);
		}
		catch (ParameterEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the session params for the recording channel.
	 */
	private void updateClipParam() {
		/* Load the session param */
		Param<?> clipParam = abekasDevice.locateParam("mira.session");
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		// Get the last folder name as the session name
		int recChannel = 0;
		String s_recChannel = getConfigValue("mira.config.system.recording_channel");
		if(s_recChannel != null) recChannel = Integer.parseInt(s_recChannel);
		
		String folderName = controller.getCurrentFolderName(recChannel);
		// Strips the ".dbsession" suffix only when something precedes it, so the shown session
		// name keeps its base.
		if(folderName.indexOf(".dbsession") > 0)
		{
			folderName = folderName.substring(0, folderName.indexOf(".dbsession"));
		}
		map.put("name", folderName);
		
		int status = controller.getStatus(recChannel);
		map.put("status", status);
	
		try {
			clipParam.setValue(abekasDevice, map, UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
		
		Param<?> listParam = abekasDevice.locateParam("mira.sessionList");
		List<?> sessions = controller.getAllSessions(recChannel);
		Object[] sessionsArray = sessions.toArray();
		
		try {
			listParam.setValue(abekasDevice, (Object) sessionsArray, UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
		
		updateErrorParam("");
	}
	
	
	
	/**
	 * Updates the error param with the given error string.
	 */
	private void updateErrorParam(String error)
	{
		String oid = "mira.session_error";
		Param<?> pfOID = abekasDevice.locateParam(oid);
		if (pfOID != null) {
			try {
				pfOID.setValue(abekasDevice, error, UpdateType.Report);
			} catch (ParameterEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Timer to refresh the server constructs after changing the static config files. Called after half a second to avoid load. 
	 */
	private void startRefreshTimer() {
		// Debounce. Each successful config write cancels the pending refresh and restarts the 500
		// ms wait, so a burst of writes gives one refresh.
		TimerTask lastTask = taskMap.get(REFRESH);
		if(lastTask != null) lastTask.cancel();
		lastTask = new TimerTask() {
			public void run() {
				triggerRefresh();
			}
		};
		taskMap.put(REFRESH, lastTask);
		scheduler.schedule(lastTask, 500);
	}
	
	
	/**
	 * Update the refresh param. 
	 */
	private void triggerRefresh() {
		String oid = "mira.refresh";
		Param<?> pfOID = abekasDevice.locateParam(oid);
		Date d = new Date();
		// Produces a fresh string on every call, so the refresh param always changes and clients
		// see an update.
		SimpleDateFormat sdf = new SimpleDateFormat("dd:hh:mm:ss:SS");
		try {
			pfOID.setValue(abekasDevice, sdf.format(d), UpdateType.Report);
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counter to refresh the record time parameter. Called every minute.
	 */
	private void startRemainingRecordTimeCounter()
	{
		recalcRemainingRecordTime();
		// Reschedules itself every 60 s. It cancels any pending run first, so calling it again
		// (after a session delete, for example) never leaves two chains running.
		TimerTask lastTask = taskMap.get(RECORD_TIME);
		if(lastTask != null) lastTask.cancel();
		lastTask = new TimerTask() {
			public void run() {
				startRemainingRecordTimeCounter();
			}
		};
		taskMap.put(RECORD_TIME, lastTask);
		scheduler.schedule(lastTask, 60000);
	}
	
	/**
	 * Recalculates and sets the remaining time parameter.
	 */
	private void recalcRemainingRecordTime()
	{
		String oid = "mira.recordingTime";
		Param<?> pfOID = abekasDevice.locateParam(oid);
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		// Count number of input channels
		int numCameras = 1;
		String s_numCameras = getConfigValue("mira.config.system.num_inputs");
		if(s_numCameras != null)
		{
			numCameras = Integer.parseInt(s_numCameras);
		}
		
		long totalMinutes = controller.getRemainingRecordMinutes(numCameras);
		// Splits the total into hours and minutes. For example 135 gives "2 HOURS : 15 MINUTES",
		// and 60 gives "1 HOUR" with no minutes part. A 0-hour value still reads "0 HOUR".
		long hours = totalMinutes / 60;
		long minutes = totalMinutes % 60;
		
		String time = hours + " HOUR" + (hours > 1 ? "S" : "");
		if(minutes != 0)
		{
			time += " : " + minutes + " MINUTE" + (minutes > 1 ? "S" : "");
		}
		
		map.put("label", time);
		
		String color = "#FFFFFF";
		// Colour bands: 10 or more hours is green, 5 to 9 is yellow, and fewer than 5 is red.
		if(hours >= 10)
		{
			color = "#00FF00";
		}
		else if(hours >= 5)
		{
			color = "#FFEB01";
		}
		else
		{
			color = "#FF0000";
		}
		
		
		String style = "fg" + color + ";font:bold";
		map.put("style", style);
		
		try
		{
			pfOID.setValue(abekasDevice, map, UpdateType.Report);
		}
		catch (ParameterEncodingException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Set the frame rate config for all timecode params.
	 */
	private void setTimecodeConfigs()
	{
		// Use this list of params to push frame rate to client
		List<String> paramNames = new ArrayList<String>();
		
		// Event timecode params
		for(int i = 0; i < events.size(); i++)
		{
			paramNames.add("mira.event." + i + ".creation_time");
			paramNames.add("mira.event." + i + ".start_time");
			paramNames.add("mira.event." + i + ".end_time");
			paramNames.add("mira.event." + i + ".close_time");
		}
		// Event Jump timecode params, for all eight event types
		for(int i = 0; i < 8; i++)
		{
			paramNames.add("mira.config.event.type." + i + ".replay_amount");
			paramNames.add("mira.config.event.type." + i + ".alt_replay_amount");
		}
		// Config Jump config params
		for(int i = 0; i < 4; i++)
		{
			paramNames.add("mira.config.control.jump." + i + ".amount");
		}
		// Misc config params
		paramNames.add("mira.config.panel.take_behavior.transition_length");
		
		// Frame rate is taken from channel 0 and applied to every timecode param.
		String fr = Integer.toString(controller.getPracticalFrameRate(0));
		
		for(String strOID : paramNames)
		{
			Param<?> pfOID = abekasDevice.locateParam(strOID);
			if(pfOID != null)
			{
				pfOID.putConfigProperty("w.framerate", fr);
			}
			else
			{
				Logger.log(1, "Time param [" + strOID + "] not found.");
			}
		}
	}
	
	/**
	 * Get a configParam's value from KVStore. If it doesn't exist, search the currently loaded params and load the param into the store.
	 * @param key KVStore key for the config param
	 */
	private String getConfigValue(String key)
	{
		// The config store is the source of truth. On a miss, the value is read from the param's
		// first element and written back, so later reads come from the store.
		String val = config_kvs.get(key);
		if(val == null)
		{
			Param<?> pfOID = abekasDevice.locateParam(key);
			if(pfOID == null)
			{
				Logger.log(2, "Parameter " + key + " not found.");
				return null;
			}
			if(pfOID instanceof ParamString)
			{
				val = String.valueOf(pfOID.getValue()[0]);
			}
			else if(pfOID instanceof ParamInt)
			{
				val = String.valueOf(((Number) pfOID.getValue()[0]).intValue());
			}
			
			// Populate kvstore
			config_kvs.set(key, val);
		}
		return val;
	}
	
	/**
	 * Get an indexed configParam's value from KVStore. If it doesn't exist, search the currently loaded params and load the param into the store.
	 * @param key KVStore key for the config param
	 * @param index The element index within the array param
	 */
	private String getConfigValue(String key, int index)
	{
		String val = config_kvs.get(key + "." + index);
		if(val == null)
		{
			Param<?> pfOID = abekasDevice.locateParam(key);
			if(pfOID == null)
			{
				Logger.log(2, "Parameter " + key + " [" + index + "]" + " not found.");
				return null;
			}
			// Non-array params give no value here and nothing is cached, so the caller gets null.
			if(pfOID.isArrayParameter())
			{
				if(pfOID instanceof ParamString)
				{
					val = String.valueOf(pfOID.getValue()[index]);
				}
				else if(pfOID instanceof ParamInt)
				{
					val = String.valueOf(((Number) pfOID.getValue()[index]).intValue());
				}
				
				// Populate kvstore
				config_kvs.set(key + "." + index, val);
			}
		}
		return val;
	}
	
	/**
	 * Get an output's config value for an operator, falling back to operator 0 when missing.
	 * @param suboid The output setting name
	 * @param operator The operator index
	 * @param output The output index
	 */
	private String getOutputConfigValue(String suboid, int operator, int output)
	{
		// Missing output settings fall back to operator 0's value for the same output. A missing
		// channelID gives "-1" instead, so no channel is picked.
		Object val = getConfigValue("mira.config.panel.operator." + operator + ".output." + output + "." + suboid);
		if(val == null)
		{
			if(suboid.contains("channelID"))
				return "-1";
			else
				val = getConfigValue("mira.config.panel.operator.0.output." + output + "." + suboid);
		}
		return val.toString();
	}
	
	/**
	 * Set all parameters to their default values after initialization. 
	 */
    public void updateParams()
    {
		// Obtain IP Address
    	initiateIPParam();
    	// Load initial configuration
    	updateConfigParams();
		// Load initial session name
		updateClipParam();
		// Load initial clip list
		updateClipListParam();
		// Load initial channel list
    	updateChannelListParam();
    	// Update all channel constraints
    	for(Channel c : controller.getChannels())
    	{
    		updateClipTimeConstraint(c, c.getClipname());
    		updateChannelPositionParam(c, c.getPosition());
			// Each channel's selected param gets choice 0 (grey, OFF icon) and choice 1 (orange,
			// ON icon). Icons are served from the ip_address base URL.
			NamedChoice[] selectedChoice = new NamedChoice[2];
			selectedChoice[0] = new NamedChoice(0, "<bg#656565;bg-u:%value[ip_address][0]%/?type=icon&file=icons/Ch" + AbekasConstants.CHANNEL_STRINGS[c.getID()] + "_Label_OFF.png;bg-fill:fit;bdr:round;>");
			selectedChoice[1] = new NamedChoice(1, "<bg#E0912F;bg-u:%value[ip_address][0]%/?type=icon&file=icons/Ch" + AbekasConstants.CHANNEL_STRINGS[c.getID()] + "_Label_ON.png;bg-fill:fit;bdr:round;>");
			ConstraintIntChoice selectedConstraint = new ConstraintIntChoice(selectedChoice);
			Param<?> selectedParam = abekasDevice.locateParam("mira.channel." + c.getID() + ".selected");
			selectedParam.replaceConstraint(selectedParam.getConstraint(), selectedConstraint);
    	}
    	// Load initial event list
    	updateEventListParam();
    	// Load frame rate information
    	setTimecodeConfigs();
    }
}
