package com.tallarix.abekas.ogp.server.model;

import com.tallarix.abekas.ogp.server.device.Logger;
import com.tallarix.abekas.ogp.server.internal.wrapper.Abekas;
import com.tallarix.abekas.ogp.server.internal.wrapper.SessionException;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.AbekasConstants;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.ParseException;

public class Channel {

	private int id;

	private Abekas abekas;

	private int playbackSpeed;
	private int status;
	private int playbackStatus;
	private int playlistStatus;
	private int selected;
	private int isRecording;
	private int step;
	private int angle;
	private boolean eeStatus;
	private int repeat;
	private boolean outputChannel;
	private int currentField = AbekasConstants.FIELD_MOVING;
	private int position;
	private int shownEvent;
	private String markTimestamp;
	private int defaultAngle;
	private boolean paused;

	private GangedChannels gang;
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	// Channel properties
	public static final String PROP_SPEED = "speed";
	public static final String PROP_MARKSTAMP = "mark_status";
	public static final String PROP_ANGLE = "angle";
	
	/**
	 * Local indicator of pause, only used for the control interface.
	 */
	public static final String PROP_PAUSE = "paused";
	
	public static final String PROP_PLAYBACK = "pb status";
	public static final String PROP_STATUS = "status";
	public static final String PROP_POSITION = "position";
	public static final String PROP_CLIP = "clip";
	public static final String PROP_EE = "ee";
	public static final String PROP_REPEAT = "repeat";
	
	public static final String DEFAULT_TIMECODE = "--:--:--:--";

	// The time includes the frame count after
	private String currentTime = DEFAULT_TIMECODE;
	private String remainingTime = DEFAULT_TIMECODE;

	private Integer[] cuePointFields;
	
	/**
	 * Constructor for Channel class. Registers all required listeners and sets
	 * the initial values.
	 * 
	 * @param channelId the ID to initialise the channel with.
	 * @param abekasDevice the Abekas class tying all channel signals together.
	 */
	public Channel(int channelId, Abekas abekasDevice) {
		this.id = channelId;
		this.abekas = abekasDevice;
		this.playbackSpeed = abekas.getChannelSpeed(this.id);
		this.outputChannel = false;
		this.defaultAngle = 0;
		this.step = 0;
		this.angle = abekas.getAngle(this.id);
		this.position = abekas.getPosition(this.id);
		// The initial playback status is 1, not read from the device, until the first status event
		// or mark change.
		this.playbackStatus = 1;
		this.playlistStatus = 0;
		this.eeStatus = abekas.getEEStatus(this.id) != 0;
		this.repeat = abekas.getRepeat(this.id);
		this.paused = false;

		this.shownEvent = 0;
		this.markTimestamp = "";
		this.gang = null;

		// Channel 0 starts selected and all others start unselected.
		if (this.id == 0) {
			this.selected = 1;
		} else {
			this.selected = 0;
		}
		
		// Register playback speed listener
		abekas.addPropertyChangeListener(AbekasConstants.NOTIFY_CHANNEL_SPEED, this.id, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getNewValue() instanceof Integer) {
					// The old value is unboxed without a type check, so every speed event must
					// carry Integer old and new values, not null.
					Integer n = ((Number) event.getNewValue()).intValue();
					Integer o = ((Number) event.getOldValue()).intValue();
					Logger.log(
							"Channel " + id + " received a speed change, from " + o + " to " + n + ".");

					// If the channel receives a speed change from the server,
					// also stop telling it it is paused.
					if (paused) {
						// If it is changing to pause, don't remove the paused
						// flag.
						if (n == 0) {
							// Pause is sent to the device as speed 0, so a 0 arriving while paused
							// is the echo of our own pause(). Returning here keeps the paused flag
							// and leaves playbackSpeed at its previous value, so unpause() can
							// resume at that speed.
							return;
						}
						paused = false;
						pcs.firePropertyChange(PROP_PAUSE, true, false);
					}

					// This is only reached when not paused or when a non-zero speed ends the
					// pause. playbackSpeed therefore holds the last real speed while paused.
					playbackSpeed = ((Number) event.getNewValue()).intValue();
					// As long as the speed isn't 0, clear the mark.
					if (playbackSpeed != 0) {
						setMarkTimestamp("");
					}
					// Speed is in hundredths, so 100 is normal play. Any other speed with no mark
					// set reports status 1. When the mark is empty, setMarkTimestamp above has
					// already chosen 0 or 1, and this may override a 0.
					if (playbackSpeed != 100 && "".equals(getMarkTimestamp())) {
						// Not playing at normal speed, so show as paused.
						setPlaybackStatus(AbekasConstants.PB_STATUS_PLAYBACK);
					}
					pcs.firePropertyChange(PROP_SPEED, event.getOldValue(), playbackSpeed);
				}
			}
		});
		// Register status listener
		abekas.addPropertyChangeListener(AbekasConstants.NOTIFY_CHANNEL_STATUS, this.id, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getNewValue() instanceof Integer) {
					Integer n = ((Number) event.getNewValue()).intValue();
					Integer o = ((Number) event.getOldValue()).intValue();
					Logger.log(
							"Channel " + id + " received a status change, from " + o + " to " + n + ".");

					status = ((Number) event.getNewValue()).intValue();
					pcs.firePropertyChange(PROP_STATUS, event.getOldValue(), status);
				}
			}
		});
		// Register clip listener
		abekas.addPropertyChangeListener(AbekasConstants.NOTIFY_CHANNEL_CLIP, this.id, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// The fixed 0 to 1 values always differ, so listeners are told on every clip
				// event. The event's own values are ignored.
				pcs.firePropertyChange(PROP_CLIP, 0, 1);
			}
		});
		// Register position listener
		abekas.addPropertyChangeListener(AbekasConstants.NOTIFY_CHANNEL_POSITION, this.id, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getNewValue() instanceof Integer) {
					Integer n = ((Number)event.getNewValue()).intValue();
					Integer o = ((Number)event.getOldValue()).intValue();
					Logger.log("Channel " + id + " received a position change, from " + o
							+ " to " + n + ".");

					position = ((Number) event.getNewValue()).intValue();

					// Only an output channel that is not already live (status 0) and is playing
					// faster than normal is snapped to live. For example, speed 200 at position
					// 995 with live at 1000 is within 10 frames, so it goes live.
					if (playbackSpeed > 100 && isOutput() && playbackStatus != AbekasConstants.PB_STATUS_LIVE) {
						// When playing fast close to the live position, go live.
						int livePos = abekas.getLivePosition();
						if (Math.abs(livePos - position) < 10) {
							// goLive() calls unpause() and play(), which can trigger this listener
							// again from the device. The position field is already updated before
							// the call, so the nested event sees current state.
							goLive();
						}
					}
					// Any movement at non-zero speed on an output channel drops the mark.
					// setMarkTimestamp("") then recomputes the playback status from the live
					// distance.
					if (outputChannel && !"".equals(markTimestamp) && playbackSpeed != 0) {
						setMarkTimestamp("");
					}

					
					// The change is fired after the go-live check and mark clear, so listeners see
					// the position together with the updated mark state.
					pcs.firePropertyChange(PROP_POSITION, event.getOldValue(), position);
				}
			}
		});

		// Angle processor
		abekas.addPropertyChangeListener(AbekasConstants.NOTIFY_CHANNEL_ANGLE, this.id, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getNewValue() instanceof Integer) {
					Integer n = ((Number)event.getNewValue()).intValue();
					Integer o = ((Number)event.getOldValue()).intValue();
					Logger.log("Channel " + id + " received an angle change, from " + o
							+ " to " + n + ".");
					
					angle = ((Number) event.getNewValue()).intValue();
					
					pcs.firePropertyChange(PROP_ANGLE, event.getOldValue(), angle);
				}
			}
		});
		
		// PB Status processor
		abekas.addPropertyChangeListener(AbekasConstants.NOTIFY_CHANNEL_PB_STATUS, this.id, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getNewValue() instanceof Integer) {
					Integer n = ((Number)event.getNewValue()).intValue();
					Integer o = ((Number)event.getOldValue()).intValue();
					Logger.log("Channel " + id + " received a pb status change, from " + o
							+ " to " + n + ".");
					
					playbackStatus = ((Number) event.getNewValue()).intValue();
					
					// -2 is used as the old value so it never equals the new status.
					// PropertyChangeSupport drops events whose old and new values are equal and
					// non-null, and this forces every status report to be delivered.
					pcs.firePropertyChange(PROP_PLAYBACK, -2, playbackStatus);
				}
			}
		});
		
		// EE processor
		abekas.addPropertyChangeListener(AbekasConstants.NOTIFY_CHANNEL_EE, this.id, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getNewValue() instanceof Integer) {
					// Non-zero means EE is on. Converting to Boolean here means listeners get
					// true/false, not the raw integer.
					Boolean n = ((Number) event.getNewValue()).intValue() != 0;
					Boolean o = ((Number) event.getOldValue()).intValue() != 0;
					Logger.log("Channel " + id + " received a ee change, from " + o + " to " + n + ".");
					
					eeStatus = n;
					
					pcs.firePropertyChange(PROP_EE, o, n);
				}
			}
		});
		
		// Repeat processor
		abekas.addPropertyChangeListener(AbekasConstants.NOTIFY_CHANNEL_REPEAT, this.id, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getNewValue() instanceof Integer) {
					Integer n = ((Number)event.getNewValue()).intValue();
					Integer o = ((Number)event.getOldValue()).intValue();
					Logger.log("Channel " + id + " received a repeat change, from " + o
							+ " to " + n + ".");
					
					repeat = n;
					
					pcs.firePropertyChange(PROP_REPEAT, o, n);
				}
			}
		});
	}
	
	/**
	 * Function used to add property listeners.
	 * 
	 * @param property the property to listen for changes in.
	 * @param listener the listener to add changes to.
	 */
	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(property, listener);
	}
	
	/**
	 * Function used to remove listeners bound to this channel.
	 * 
	 * @param listener the listener to remove.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}
	
	/**
	 * Getter function for whether this channel is selected.
	 * 
	 * @return 1 if this channel is selected, 0 otherwise.
	 */
	public int isSelected() {
		return selected;
	}

	/**
	 * Setter function for whether this channel is selected.
	 * 
	 * @param selected 1 if selected, 0 otherwise.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	} 
	/**
	 * Getter function for the channel ID.
	 * 
	 * @return the channel ID associated with the object.
	 */
	public int getID() {
		return this.id;
	}

	/**
	 * Getter function for the current playback speed.
	 * 
	 * @return the current playback speed as an integer.
	 */
	public int getSpeed() {
		return this.playbackSpeed;
	}

	/**
	 * Setter function used to directly set the speed of the channel.
	 * 
	 * @param s the int representing the speed to set to.
	 */
	public void setSpeed(int s) {
		this.playbackSpeed = s;
	}

	/**
	 * Getter function for the current loaded status of the channel.
	 * 
	 * @return the integer representing the channel status.
	 */
	public int getStatus() {
		return this.status;
	}

	/**
	 * Setter function for a channel's status.
	 * 
	 * @param s the integer representation of the channel's status.
	 */
	public void setStatus(int s) {
		this.status = s;
	}

	/**
	 * Getter function for the channel's current angle.
	 * 
	 * @return the angle of the currently selected source.
	 */
	public int getAngle() {
		return this.angle;
	}

	/**
	 * Getter function for the channel's camera step.
	 * 
	 * @return the step of the specified channel.
	 */
	public int getStep() {
		return this.step;
	}

	/**
	 * Setter function for the channel's camera step.
	 * 
	 * @param s the camera step to set to.
	 */
	public void setStep(int s) {
		this.step = s;
	}

	/**
	 * Getter function for the channel's cue point list.
	 * 
	 * @return the cue point array.
	 */
	public Integer[] getCuePoints() {
		return this.cuePointFields;
	}

	/**
	 * Setter function for the channel's cue point list.
	 * 
	 * @param cuePointFields the new list of cue points to set.
	 */
	public void setCuePoints(Integer[] cuePointFields) {
		this.cuePointFields = cuePointFields;
	}

	/**
	 * Function to add the current position to the channel's cue point list.
	 */
	public void newCuePoint() {
		// This copies into an array one longer and appends the current position. cuePointFields
		// must be set first, since a null array throws here. The same position may be added twice.
		Integer[] newCuePointFields = new Integer[cuePointFields.length + 1];

		for (int i = 0; i < cuePointFields.length; i++) {
			newCuePointFields[i] = cuePointFields[i];
		}
		newCuePointFields[cuePointFields.length] = new Integer(position);

		cuePointFields = newCuePointFields;
		// The device copy of the cue points is rewritten from this channel after every local
		// change.
		abekas.updateCuePointsInClip(this);
	}

	/**
	 * Function to remove a cue point from a channel's cue point list.
	 * 
	 * @param index the index to remove.
	 */
	public void removeCuePoint(int index) {
		int offset = 0;
		// The new array is one shorter. An empty list throws on the negative size. Every element
		// after index shifts down by one; for example, removing index 1 from [10,20,30] gives
		// [10,30]. If index is out of range, the last element is dropped.
		Integer[] newCuePointFields = new Integer[cuePointFields.length - 1];

		for (int i = 0; i < cuePointFields.length - 1; i++) {
			if (i == index) {
				offset = 1;
			}
			newCuePointFields[i] = cuePointFields[i + offset];
		}
		cuePointFields = newCuePointFields;
		abekas.updateCuePointsInClip(this);
	}

	/**
	 * Getter function for the position of the currently shown MiCs event.
	 * 
	 * @return the index of the event that is shown.
	 */
	public int getShownEvent() {
		return this.shownEvent;
	}

	/**
	 * Setter function for the index of the shown MiCs event.
	 * 
	 * @param e the index to set to.
	 */
	public void setShownEvent(int e) {
		this.shownEvent = e;
	}

	/**
	 * Getter function for the mark timestamp.
	 * 
	 * @return the channels current mark timestamp.
	 */
	public String getMarkTimestamp() {
		return this.markTimestamp;
	}

	/**
	 * Setter function for the current channel position and relevant fields.
	 * 
	 * @param position the current position of the channel.
	 * @param currentTime the currentTime of the clip represented as a string.
	 * @param remainingTime the remaining time on the clip represented as a string.
	 * @param currentField whichever field the clip is currently displaying.
	 */
	public void setPosition(int position, String currentTime, String remainingTime, int currentField) {
		this.position = position;
		this.currentTime = currentTime;
		this.remainingTime = remainingTime;
		this.currentField = currentField;
	}

	/**
	 * Setter function for the channel's mark timestamp.
	 * 
	 * @param tc the timecode value to set the mark to.
	 */
	public void setMarkTimestamp(String tc) {
		// The old value is captured before the assignment so the fired event carries the real
		// previous mark.
		String old = markTimestamp;
		markTimestamp = tc;

		// An empty string means no mark. Status 0 needs both rules to hold: within 10 frames of
		// live and speed exactly 100. Any non-empty mark gives status 2.
		if ("".equals(tc)) {
			// No mark: live if near the live position at normal speed.
			int livePos = abekas.getLivePosition();
			// The check uses the position field, which may lag the device until the next position
			// event arrives.
			if (Math.abs(livePos - position) < 10 && playbackSpeed == 100) {
				setPlaybackStatus(AbekasConstants.PB_STATUS_LIVE);
			} else {
				setPlaybackStatus(AbekasConstants.PB_STATUS_PLAYBACK);
			}
		} else {
			setPlaybackStatus(AbekasConstants.PB_STATUS_CLIP_PLAY);
		}
		// No event is fired when the mark is unchanged, because equal strings are suppressed by
		// PropertyChangeSupport.
		pcs.firePropertyChange(PROP_MARKSTAMP, old, markTimestamp);
	}

	/**
	 * Getter function for whether or not the channel is active as an output
	 * channel.
	 * 
	 * @return True if the channel is an output channel, false otherwise.
	 */
	public boolean isOutput() {
		return this.outputChannel;
	}

	/**
	 * Setter function for whether the channel is set as an output channel.
	 * 
	 * @param b the status of whether the channel is an output or not.
	 */
	public void setOutput(boolean b) {
		this.outputChannel = b;
	}

	/**
	 * Getter function for the channel's playback status.
	 * 
	 * @return the integer representation of the channel's playback status.
	 */
	public int getPlaybackStatus() {
		return this.playbackStatus;
	}

	/**
	 * Getter function for the channel's playlist status. Used to check whether
	 * the current channel is playing a playlist.
	 * 
	 * @return 1 if the channel is a playlist channel, 0 otherwise.
	 */
	public int getPlaylistStatus() {
		return this.playlistStatus;
	}

	/**
	 * Setter function for the channel's playback status. Automatically sent to
	 * interface using <code>ChangeHandler</code>.
	 * @param s new status to set to.
	 */
	public void setPlaybackStatus(int s) {
		this.playbackStatus = s;
		abekas.getChangeHandler().command(AbekasConstants.NOTIFY_CHANNEL_PB_STATUS, id, s);
	}
	/**
	 * Getter function for the channel's current field.
	 * 
	 * @return the current field.
	 */
	public int getCurrentField() {
		return this.currentField;
	}

	/**
	 * Getter function for the channel's current position
	 * 
	 * @return an integer representing the position of the channel.
	 */
	public int getPosition() {
		return this.position;
	}

	/**
	 * Getter function for the channel's current timecode.
	 * 
	 * @return a string representing the channel's current timecode.
	 */
	public String getCurrentTime() {
		return this.currentTime;
	}

	/**
	 * Getter function for the timecode remaining on the channel.
	 * 
	 * @return a string representing the timecode remaining on a channel.
	 */
	public String getRemainingTime() {
		return this.remainingTime;
	}

	/**
	 * Getter function for a channel's default angle.
	 * 
	 * @return the default angle of the specified channel.
	 */
	public int getDefaultAngle() {
		return this.defaultAngle;
	}

	/**
	 * Setter function for a channel's default angle.
	 * 
	 * @param a the default angle to set to.
	 */
	public void setDefaultAngle(int a) {
		this.defaultAngle = a;
	}

	/**
	 * Getter function to retrieve whether a channel has EE engaged.
	 * 
	 * @return True if EE is engaged, False otherwise.
	 */
	public boolean getEE() {
		return this.eeStatus;
	}

	/**
	 * Getter function for a channel's current repeat setting.
	 * 
	 * @return the repeat state of the channel
	 */
	public int getRepeat() {
		return this.repeat;
	}

	/**
	 * Getter method for the channel's current clip
	 * 
	 * @return a string representing the clip on the channel
	 */
	public String getClipname() {
		return abekas.getCurrentClip(this.id);
	}

	/**
	 * Function used to join a channel to a GangedChannels object.
	 * 
	 * @param g the GangedChannels object to join the channel to
	 */
	public void joinGang(GangedChannels g) {
		this.gang = g;
	}

	/**
	 * Function used to remove a channel from a GangedChannels object.
	 */
	public void leaveGang() {
		this.gang = null;
	}

	/**
	 * Getter function for the GangedChannels object that the channel is a part
	 * of.
	 * 
	 * @return the GangedChannels object that the channel belongs to. Null if
	 *         the channel is not a part of a gang.
	 */
	public GangedChannels getGang() {
		return this.gang;
	}

	/**
	 * Function to begin playback by the interface.
	 * 
	 * @param speed The playback speed at which to play
	 * 
	 * @return success or failure of command
	 */
	public boolean play(int speed) {
		// Stop recording if playing at speed 0.
		if (speed == 0) {
			isRecording = 0;
		}
		
		// The device takes speed as a fraction where 1.0 is normal, so 150 becomes 1.5.
		double d_speed = (double)speed / 100;

		// If it succeeds to start playback, update the indicator
		int status = abekas.getInterface().mira_cmd_play3(abekas.getMira(), this.id, d_speed, 1);
		Integer i = speed;
		if (status == 0) {
			// The local indicator is updated only after the device accepts the command. Failed
			// plays leave the displayed speed unchanged.
			abekas.getChangeHandler().command(AbekasConstants.NOTIFY_CHANNEL_SPEED, id, i);
		}
		if (status == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Function to begin recording on the selected channel.
	 * 
	 * @param clipID The name of the clip to record as.
	 * @param trackBits The track bits (mono or non-mono) for the clip.
	 * @param tcType The type of timecode to start the recording on.
	 * @param tc The timecode to start the recording on.
	 * @return success or failure of command
	 * @throws SessionException if the clip could not be created.
	 */
	public boolean startRecording(String clipID, int trackBits, int tcType, String tc) throws SessionException {
		int status;
		
		// Replace all colons in the clipID with semicolons.
		clipID = clipID.replaceAll(":", ";");

		// Create the clip with the given track bits.
		status = abekas.getInterface().mira_create_clip3(abekas.getMira(), this.id, new WString(clipID), trackBits, 2);
		
		if (status != 0) {
			Logger.log(2, "There was an issue creating the clip " + clipID + ".");
			abekas.getLastError();
			
			// Any clip-creation failure is reported to the caller as a name clash, whatever the
			// device's last error was.
			throw new SessionException("Clip name in use. Please try another name.");
		}

		// Now let's update the metadata.
		// First, open it.
		Pointer i_metadataHandle = new Memory(4);
		status = abekas.getInterface().mira_open_clip_metadata(abekas.getMira(), new WString(clipID), i_metadataHandle);

		if (status != 0) {
			Logger.log(2,
					"There was an issue opening the clip metadata for " + clipID + ".");
			// The early returns after this point leave the created clip in place.
			return false;
		}

		// Convert the structure to an integer handle to be passed into the DLL
		// function calls.
		int handle = i_metadataHandle.getInt(0);

		// Set the timecode source:
		status = abekas.getInterface().mira_set_clip_timecode_source(handle, tcType);
		if (status != 0) {
			Logger.log(2,
					"There was an issue setting clip timecode source for " + clipID + ".");
			abekas.getInterface().mira_close_clip_metadata(handle);
			return false;
		}
		
		if (tcType == AbekasConstants.TC_SRC_STRIPED) {
			// Only this timecode type needs the stripe set explicitly.
			try {
				status = abekas.getInterface().mira_set_clip_timecode_stripe(handle,
						abekas.timecodeToFrames(tc, "HH,mm,ss,ff", this.id), abekas.isDropFrame(this.id) ? 1 : 0);
			} catch (ParseException e) {
				e.printStackTrace();
				status = AbekasConstants.MIRA_CODE_INVALID_ARG;
			}
			if (status != 0) {
				Logger.log(2,
						"There was an issue setting clip timecode stripe for " + clipID + ".");
				abekas.getInterface().mira_close_clip_metadata(handle);
				return false;
			}
		}
		
		abekas.getInterface().mira_close_clip_metadata(handle);

		// Finally, load the blank clip.
		status = abekas.getInterface().mira_cmd_loadclip1(abekas.getMira(), this.id, new WString(clipID));
		if (status != 0) {
			Logger.log(2, "There was an issue loading the clip " + clipID + ".");
			return false;
		}

		// Turn on edit on all tracks.
		status = abekas.getInterface().mira_edit_all_on(abekas.getMira(), this.id);
		if (status != 0) {
			Logger.log(2, "There was an issue turning edit on channel " + this.id + ".");
			return false;
		}

		// Set flags and indicators.
		isRecording = 1;
		// This fires the recording status locally without storing it in the status field. The old
		// value is the cached status, so the event is dropped if that is already recording.
		pcs.firePropertyChange(PROP_STATUS, this.status, AbekasConstants.CHANNEL_STATUS_RECORDING);
		return true;
	}

	/**
	 * Function to call playback at speed 0. Interface will decide whether or not
	 * stop is valid.
	 * 
	 * @return success or failure of command
	 */
	public boolean stop() {
		isRecording = 0;

		return play(AbekasConstants.SPEED_STOP);
	}
	
	/**
	 * Instructs the clip to pause.
	 * @return true if the command was successful.
	 */
	public boolean pause() {
		this.paused = true;
		// This sends speed 0 directly, not through play(0), so the local speed indicator keeps the
		// pre-pause speed and unpause() can resume it.
		int status = abekas.getInterface().mira_cmd_play3(abekas.getMira(), this.id, 0.0, 1);
		if (status == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Instructs the clip to unpause by playing at the current speed.
	 * 
	 * @return true if the command was successful.
	 */
	public boolean unpause() {
		this.paused = false;
		// This relies on the speed listener having ignored the 0 echo while paused. Otherwise
		// getSpeed() would be 0 and unpause would stay stopped.
		return play(getSpeed());
	}
	
	/**
	 * Getter for whether the clip is currently paused. Note: local detection only.
	 * @return true if the clip is paused.
	 */
	public boolean isPaused() {
		return this.paused;
	}

	/**
	 * Function to move through a clip to a given frame
	 * 
	 * @param frame The frame to move to
	 * @return success or failure of command
	 */
	public boolean goToFrame(int frame) {
		// Never go to a negative frame.
		frame = Math.max(0, frame);

		int status = abekas.getInterface().mira_goto2(abekas.getMira(), this.id, frame, 1);
		Integer i = frame;
		if (status == 0) {
			abekas.getChangeHandler().command(AbekasConstants.NOTIFY_CHANNEL_POSITION, id, i);
		}
		// Clear the timestamp.
		setMarkTimestamp("");
		if (status == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Function to move through a clip to a given timecode.
	 * 
	 * @param timecode the timecode to move to.
	 * 
	 * @return success or failure of command
	 */
	public boolean goToTimecode(String timecode) {
		// Convert string to frames
		int frame = 0;
		try {
			// When the timecode fails to parse, the clip stays where it is and the call fails.
			frame = abekas.timecodeToFrames(timecode, this.id);
		} catch (ParseException e) {
			Logger.log(2, "Timecode failed to parse.");
			return false;
		}

		return goToTimecode(frame);

	}

	/**
	 * Function to move through a clip to a given timecode.
	 * 
	 * @param timecode the timecode (in frames) to move to.
	 * 
	 * @return success or failure of command
	 */
	public boolean goToTimecode(int timecode) {
		return goToFrame(timecode);
	}

	/**
	 * Function to move through a clip to the given mark.
	 * 
	 * @param m the mark (unique ID identifier) to move to.
	 * 
	 * @return success or failure of command
	 */
	public boolean goToMark(Mark m) {
		boolean success = goToTimecode(m.getTimecode());

		// Store mark time in mark timestamp.
		setMarkTimestamp(m.getTimecode());

		return success;
	}

	/**
	 * Function to jump forward or backward a specified number of frames
	 * 
	 * @param frames the length of the jump in frames
	 * @param jumpback if true, jump back. Otherwise jump forward.
	 * @return success or failure of command
	 */
	public boolean jumpBy(int frames, boolean jumpback) {
		int newPosition;
		if (jumpback) {
			// Reverse the length of the jump to make a jump backwards.
			newPosition = position - frames;
		} else {
			newPosition = position + frames;
		}

		return goToFrame(newPosition);
	}

	/**
	 * Function to jump forward or backward a specified number of frames
	 * 
	 * @param timecode the length of the jump as a timecode
	 * @param jumpback if true, jump back. Otherwise jump forward.
	 * @return success or failure of command
	 */
	public boolean jumpBy(String timecode, boolean jumpback) {
		// Convert string to frames
		int frames = 0;
		try {
			// When the timecode fails to parse, frames stays 0, so the channel re-seeks its
			// current position and clears the mark.
			frames = abekas.timecodeToFrames(timecode, this.id);
		} catch (ParseException e) {
			Logger.log(2, "Timecode failed to parse.");
		}

		return jumpBy(frames, jumpback);
	}

	/**
	 * Function to return a channel to live.
	 * 
	 * @return success or failure of command
	 */
	public boolean goLive() {
		
		// Ensure we aren't in a paused state.
		unpause();
		if (isOutput()) {
			// If outputting, return to the default angle and live.
			goToDefaultAngle();
			// The live status is pushed to the interface before the device command, so it shows
			// live even if mira_go_live1 fails.
			abekas.getChangeHandler().command(AbekasConstants.NOTIFY_CHANNEL_PB_STATUS, id, AbekasConstants.PB_STATUS_LIVE);
			int status = abekas.getInterface().mira_go_live1(abekas.getMira(), this.id);

			if (status == 0) {
				return true;
			}
			return false;
		} else {
			// Not on air so no need to update screen.
			return false;
		}
	}

	/**
	 * Function to change the channel's camera angle.
	 * 
	 * @param newAngle the new camera angle to move to.
	 * 
	 * @return success or failure of command
	 */
	public boolean changeAngle(int newAngle) {
		int status = abekas.getInterface().mira_angle1(abekas.getMira(), this.id, newAngle);

		if (status == 0) {
			abekas.getChangeHandler().command(AbekasConstants.NOTIFY_CHANNEL_ANGLE, id, newAngle);
		}
		if (status == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Function to change the camera angle to the default angle. Only works if
	 * the channel is an output channel.
	 * 
	 * @return success or failure of command
	 */
	public boolean goToDefaultAngle() {
		if (isOutput()) {
			return changeAngle(defaultAngle);
		} else {
			return false;
		}
	}

	/**
	 * Function to turn ee on or off on all tracks.
	 * 
	 * @param on true to turn EE on, false to turn it off.
	 * @return success or failure of command
	 */
	public boolean setEE(boolean on) {
		int status;
		int newValue;
		if (on) {
			status = abekas.getInterface().mira_ee_all_on(abekas.getMira(), this.id);
			newValue = 1;
		} else {
			status = abekas.getInterface().mira_ee_all_off(abekas.getMira(), this.id);
			newValue = 0;
		}

		if (status == 0) {
			abekas.getChangeHandler().command(AbekasConstants.NOTIFY_CHANNEL_EE, id, newValue);
		}
		if (status == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Function to set a channel's repeat mode.
	 * 
	 * @param repeat the repeat mode to set.
	 * @return success or failure of command
	 */
	public boolean setRepeat(int repeat) {
		int status = abekas.getInterface().mira_set_channel_repeat(abekas.getMira(), this.id, repeat);
		
		if (status == 0) {
			abekas.getChangeHandler().command(AbekasConstants.NOTIFY_CHANNEL_REPEAT, id, repeat);
		}
		if (status == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Function to load a clip to playback.
	 * 
	 * @param clipname the name of the clip or playlist to load.
	 * @param clipType the clip type (3 for a playlist, otherwise a clip) to load.
	 * @return success or failure of command.
	 */
	public boolean loadClip(String clipname, int clipType) {
		int status;

		if (clipType == AbekasConstants.PLAYLIST_ICON) {
			status = abekas.getInterface().mira_cmd_loadlist1(abekas.getMira(), this.id, new WString(clipname));
		} else {
			status = abekas.getInterface().mira_cmd_loadclip1(abekas.getMira(), this.id, new WString(clipname));
		}

		if (status == 0) {
			if (clipType == AbekasConstants.PLAYLIST_ICON) {
				// The playlist flag changes only on a successful load. clipType 3 selects the list
				// loader and marks the channel as a playlist.
				this.playlistStatus = 1;
			} else {
				this.playlistStatus = 0;
			}
		}
		
		// Reset repeat.
		this.setRepeat(AbekasConstants.REPEAT_OFF);
		
		if (status == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Function to unload a clip from the channel.
	 * 
	 * @return success or failure of command.
	 */
	public boolean ejectClip() {
		int status = abekas.getInterface().mira_unload_channel(abekas.getMira(), this.id);

		// Local fields are reset even if the unload command fails, so the displayed state can
		// differ from the device.
		this.playlistStatus = 0;
		this.currentTime = DEFAULT_TIMECODE;
		this.remainingTime = DEFAULT_TIMECODE;
		this.position = 0;

		if (status == 0) {
			return true;
		}
		return false;
	}
}
