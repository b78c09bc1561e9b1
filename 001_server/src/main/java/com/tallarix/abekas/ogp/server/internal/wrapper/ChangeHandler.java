package com.tallarix.abekas.ogp.server.internal.wrapper;

import com.tallarix.abekas.ogp.server.device.Logger;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.AbekasConstants;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.Notification;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a per-property cache of the last value sent upstream and holds back device notifications
 * that arrive within delayWindow ms of a local command, so a stale echo does not overwrite the
 * commanded value.
 */
public class ChangeHandler {

    // Variable Declaration
    private Abekas abekas;
    private AbekasNotifier notificationSystem;
    private FileExplorerNotifier fileExplorerNotifier;
    /**
     * Keyed by "name-channel" (e.g. "speed-2"), or just "clip_list"; synchronized, because the
     * timer, notifier and command threads all write it through fireChange.
     */
    private Map<String, Object> cachedValues;
    /**
     * Example: a notification 50 ms after a command is rescheduled to run 150 ms later; one at 200
     * ms or more fires at once.
     */
    static final long delayWindow = 200; // Milliseconds to delay updates between commands and returned notification
    private Timer scheduler;
    /**
     * At most one pending task per property; a newer notification or command cancels the older
     * one.
     */
    private Map<String, LastUpdateTask> updateTasks;
    /**
     * A property with no entry counts as commanded at time 0, so its notifications always fire
     * immediately.
     */
    private Map<String, Long> lastCommandTimes;

    /**
     * <p>A private class that adds a little more to the Timer Task, which makes delayed change requests easier.</p>
     */
    private class LastUpdateTask extends TimerTask{
        /**
         * property and value are stored but not read; run() re-reads the device through
         * notification() when it fires.
         */
        private final String property;
        private final Object value;
        private final Notification notif;
        public LastUpdateTask(String property, Object value, Notification notification){ this.property = property; this.value = value; notif = notification; }
        /**
         * Re-entering notification() fetches a fresh value and measures the delay again, so a
         * command made meanwhile can push the task further back.
         */
        public void run(){notification(notif);}
    }

    /**
     * <p>Creates the ChangeHandler Object with the given Abekas device.</p>
     * <p>Usage: handler = new ChangeHandler(abekas);</p>
     * @param abekasDevice the abekas device this change handler is running on.
     */
    public ChangeHandler(Abekas abekasDevice) {
        abekas = abekasDevice;
        scheduler = new Timer();
        updateTasks = new ConcurrentHashMap<String, LastUpdateTask>();
        lastCommandTimes = new ConcurrentHashMap<String, Long>();
        cachedValues = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    /**
     * <p>Starts the notification system, or sets it to start.</p>
     * <p>Usage: handler.startNotifier();</p>
     * <p>Overwrites the previous notification system.</p>
     */
    public void startNotifier() {
        // Stops and replaces both pollers so repeated calls never leave two threads notifying the
        // same handler.
        if (notificationSystem != null) {
            notificationSystem.stop();
            notificationSystem = null;
        }
        notificationSystem = new AbekasNotifier(this, abekas);
        notificationSystem.start();

        if (fileExplorerNotifier != null) {
            fileExplorerNotifier.stop();
            fileExplorerNotifier = null;
        }
        fileExplorerNotifier = new FileExplorerNotifier(this, abekas);
        fileExplorerNotifier.start();
    }

    /**
     * <p>converts the property's number to it's actual name (defined by the NOTIFY_CHANNEL_* and NOTIFY_CLIP_LIST constants).</p>
     * @param num the property's number
     * @return the name of the requested property
     */
    public String propNumToName(int num){
        switch(num){
            case AbekasConstants.NOTIFY_TIMEOUT:                    return "timeout";
            case AbekasConstants.NOTIFY_CHANNEL_CLIP:               return "clip";
            case AbekasConstants.NOTIFY_CHANNEL_CLIP_LENGTH:        return "clip length";
            case AbekasConstants.NOTIFY_CHANNEL_POSITION:           return "position";
            case AbekasConstants.NOTIFY_CHANNEL_PRECUE_COUNT:       return "precue count";
            case AbekasConstants.NOTIFY_CHANNEL_STATUS:             return "status";
            case AbekasConstants.NOTIFY_CHANNEL_REPEAT:             return "repeat";
            case AbekasConstants.NOTIFY_CHANNEL_SPEED:              return "speed";
            case AbekasConstants.NOTIFY_CHANNEL_ANGLE:              return "angle";
            case AbekasConstants.NOTIFY_CHANNEL_EE:                 return "ee";
            case AbekasConstants.NOTIFY_CHANNEL_PB_STATUS:          return "pb status";
            case AbekasConstants.NOTIFY_CLIP_LIST:                  return "clip_list";
        }

        // Unknown numbers fall through to "unknown", so names like "unknown-3" can still be
        // produced by propertyName.
        Logger.log(1, "Property name for number [" + num + "] not found.");
        return "unknown";
    }

    /**
     * <p>Appends the -[channelNumber] to the property name from the number</p>
     * <p>Usage: String name = handler.propertyName(property, channel);</p>
     * @param propNum the property number
     * @param channel the channel number
     * @return the combined name and channel portions of the property
     */
    public String propertyName(int propNum, int channel){
        return propNumToName(propNum) + "-" + channel;
    }

    /**
     * <p>Gets the intitial value for the given property from the channel, and returns the actual property name.</p>
     * <p>Usage: name = handler.subscribeToNotification(property, channel);</p>
     * @param property the property to subscribe to
     * @param channel the channel to subscribe to
     * @return the actual name (for the return subscribers)
     */
    public String subscribeToNotification(int property, int channel){
        // Same format as propertyName; both must stay in step since they key the same maps.
        String propName = propNumToName(property) + "-" + channel;

        switch (property){
            case AbekasConstants.NOTIFY_CHANNEL_CLIP:                cachedValues.put(propName, abekas.getCurrentClip(channel));             break;
            case AbekasConstants.NOTIFY_CHANNEL_CLIP_LENGTH:
            // Clip length and precue count are accepted but get no cached value, so the later log
            // shows null for them.
            case AbekasConstants.NOTIFY_CHANNEL_PRECUE_COUNT:                                                                                break;
            case AbekasConstants.NOTIFY_CHANNEL_POSITION:            cachedValues.put(propName, abekas.getPosition(channel));                break;
            case AbekasConstants.NOTIFY_CHANNEL_STATUS:              cachedValues.put(propName, abekas.getStatus(channel));                  break;
            case AbekasConstants.NOTIFY_CHANNEL_REPEAT:              cachedValues.put(propName, abekas.getRepeat(channel));                  break;
            case AbekasConstants.NOTIFY_CHANNEL_SPEED:               cachedValues.put(propName, abekas.getChannelSpeed(channel));            break;
            case AbekasConstants.NOTIFY_CHANNEL_ANGLE:               cachedValues.put(propName, abekas.getAngle(channel));                   break;
            case AbekasConstants.NOTIFY_CHANNEL_EE:                  cachedValues.put(propName, abekas.getEEStatus(channel));                break;
            case AbekasConstants.NOTIFY_CHANNEL_PB_STATUS:           cachedValues.put(propName, -1);                                         break; // TODO: Does this need to be added?
            // The clip list is channel-independent, so its name carries no "-channel" suffix.
            case AbekasConstants.NOTIFY_CLIP_LIST:                   propName = propNumToName(property); cachedValues.put(propName, -1); break; // TODO: Clip List needs handled?
            default:
                Logger.log(1, "Property [" + propName + "] can not be found.");
                // An empty name signals an unsupported property to the caller.
                return "";
        }

        // Console Logging
        Logger.log(0, "Subscribed to property [" + propName + "] with value [" + cachedValues.get(propName) + "]");

        return propName;
    } // subscribeToNotification

    /**
     * <p>Actually fires a change to the proprietary listeners and the Abekas device.</p>
     * <p>Available as a utility method, and as such it is a private method.</p>
     * <p>Usage: fireChange(type, channel, value);</p>
     * <p>Parameter: <Code>type</Code> is the number of the property (NOTIFY_CHANNEL_* and NOTIFY_CLIP_LIST define these)</p>
     * <p>Parameter: <Code>channel</Code> The channel that this is effecting</p>
     * <p>Parameter: <Code>newValue</Code> The new value, as an object</p>
     * @param type property number to set
     * @param channel channel number to set
     * @param newValue unformatted new value to set
     */
    private void fireChange(int type, int channel, Object newValue){
        String property = propertyName(type, channel);
        // The cache is updated in one step, before propertyChanged, so listeners reading it see the
        // new value and no other thread's value is lost in between.
        Object oldValue = cachedValues.put(property, newValue);
        abekas.propertyChanged(property, oldValue, newValue);
    } // fireChange

    /**
     * <p>Sets property on the given channel to the new given value.</p>
     * <p>Usage: command(property, channel, newValue);</p>
     * @param type property number (NOTIFY_CHANNEL_* and NOTIFY_CLIP_LIST define these)
     * @param channel channel number
     * @param newValue value (as an object, in case it is not an integer)
     */
    public void command(int type, int channel, Object newValue){

        // Console Logging
        int loggedValue = -1;
        // loggedValue is only for the log line; non-integer values are logged as -1.
        if(newValue instanceof Integer)
            loggedValue = (int) newValue;

        String property = propertyName(type, channel);
        fireChange(type, channel, newValue);

        // Adds to the command times, cancels task where applicable
        LastUpdateTask lut = updateTasks.get(property);
        // A pending delayed notification would carry the device state from before this command, so
        // it is dropped.
        if (lut != null) lut.cancel();
        // Recorded after firing, so every notification for this property in the next delayWindow
        // ms is deferred.
        lastCommandTimes.put(property, new Date().getTime()); // Now

        Logger.log("Received command to change "+property+" to "+loggedValue+".");
    } // command


    /**
     * <p>Reads the current value for any notification that is received and fires the change, delayed if a command was just sent.</p>
     * <p>Usage: handler.notification(notification);</p>
     * @param notification the notification structure to be read
     */
    public void notification(Notification notification) {
        // Necessary Temps
        int type = notification.getType();
        int channel = notification.getArg();
        // The channel-qualified name is the key used by the caches.
        String property = propertyName(type, channel);

        // Method Storage
        Object newValue = null;

        // Get the value (depending on the property specified)
        switch(type){
            case AbekasConstants.NOTIFY_CHANNEL_CLIP:       newValue = abekas.getCurrentClip(channel);      break;
            case AbekasConstants.NOTIFY_CHANNEL_POSITION:   newValue = abekas.getPosition(channel);         break;
            case AbekasConstants.NOTIFY_CHANNEL_STATUS:     newValue = abekas.getStatus(channel);           break;
            case AbekasConstants.NOTIFY_CHANNEL_REPEAT:     newValue = abekas.getRepeat(channel);           break;
            case AbekasConstants.NOTIFY_CHANNEL_SPEED:      newValue = abekas.getChannelSpeed(channel);     break;
            case AbekasConstants.NOTIFY_CHANNEL_ANGLE:      newValue = abekas.getAngle(channel);            break;
            case AbekasConstants.NOTIFY_CHANNEL_EE:         newValue = abekas.getEEStatus(channel);         break;
            // Timeouts, clip length, precue count, pb status and the clip list are never forwarded
            // from notifications.
            case AbekasConstants.NOTIFY_TIMEOUT: return;
            default: return;
        }

        // A null read is dropped rather than cached, keeping the last known value.
        if(newValue == null){ Logger.log(2, "The following property was just found to be null: [" + property + "]."); return; }

        double loggedFloat = -1.0;
        if(newValue instanceof Float)
            loggedFloat = (float) newValue;

        double loggedInt = -1.0;
        if(newValue instanceof Integer)
            loggedInt = (int) newValue;

        // To protect against intermediary states (due to delay), we wait delayWindow milliseconds to update.
        long now = new Date().getTime();
        Long l_lastCommand = lastCommandTimes.get(property);
        long lastCommand = 0L;
        if (l_lastCommand != null)
            lastCommand = l_lastCommand;
        long deltaTime = now - lastCommand;

        // Floats are logged when set, otherwise the integer; a real value of -1.0 shows as the
        // other one.
        Logger.log("Received notification to change "+property+" to "+((loggedFloat == -1.0)? loggedInt : loggedFloat)+", "+deltaTime+"ms since last command.");
        if (deltaTime < delayWindow) {
            // Delay update
            LastUpdateTask lut = updateTasks.get(property);
            if (lut != null) lut.cancel();

            lut = new LastUpdateTask(property, newValue, notification);
            updateTasks.put(property, lut);
            // Waits only the rest of the window, e.g. 200 - 70 = 130 ms.
            scheduler.schedule(lut, delayWindow - deltaTime);
            Logger.log("Scheduled this notification to run later.");
        } else {
            // Delay has passed, update happens
            Logger.log("This notification has waited long enough.");
            fireChange(type, channel, newValue);
        }
    } // notification
}
