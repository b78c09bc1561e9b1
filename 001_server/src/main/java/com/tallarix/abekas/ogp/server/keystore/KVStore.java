package com.tallarix.abekas.ogp.server.keystore;

import com.tallarix.abekas.ogp.server.device.Logger;
import com.tallarix.abekas.ogp.server.internal.wrapper.Abekas;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.AbekasConstants;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.ReturnString;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class interfaces with the MiraDB API to provide access to the MiraDB
 * database.
 * 
 * @see Abekas
 *
 */
public class KVStore {
	
	static final String KEY_PREFIX = "com.tallarix.MiraDB";
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private String folder;
	private Abekas abekas;
	private KVNotifier notifier;
	private int kvStoreHandle;
	private Map<String,String> cache;
	
	public Map<String, String> getCache() {
		return this.cache;
	}
	
	/**
	 * This constructor calls the constructor of the KVStore with some
	 * default parameters.
	 * 
	 * @param abekas the Abekas server with a link to a man box.
	 */
	public KVStore(Abekas abekas) {
		this(abekas, "");
	}
	
	/**
	 * This constructor creates a link to the KVStore from the MIRA API for a
	 * given man box.
	 * 
	 * @param abekas the Abekas server with a link to a man box.
	 * @param _folder the man box folder for which to create the link.
	 */
	public KVStore(Abekas abekas, String _folder) {
		this.abekas = abekas;
		this.cache = new ConcurrentHashMap<String,String>();
		this.folder = _folder;
		// Four bytes receive the int handle written by the native open call.
		Pointer i_p = new Memory(4);
		abekas.getInterface().mira_open_kvstore(this.abekas.getMira(), new WString(folder), new WString(KEY_PREFIX), 2, i_p);
		kvStoreHandle = i_p.getInt(0l);
	}
	
	/**
	 * This method downloads the KVStore from the MiraDB database.
	 */
	public void load() {
		// Waits up to 30 seconds for the initial scan, then drains pending changes into the cache.
		abekas.getInterface().mira_kvstore_wait_scan(kvStoreHandle, 1000 * 30);
		// Change types (0 and up) keep the loop going; a failed call's negated status ends it, -5
		// meaning there were no more changes.
		while (waitForChange() >= 0) {}
	}
	
	/**
	 * This method closes the KVStore and flushes any remaining data to MiraDB.
	 */
	public void close() {
		// Flush comes before close, giving pending writes up to 1000 ms to reach MiraDB.
		abekas.getInterface().mira_kvstore_flush(kvStoreHandle, 1000);
		abekas.getInterface().mira_close_key_value_store(kvStoreHandle);
	}
	
	/**
	 * This method starts a thread for the {@link KVNotifier} which provides
	 * notifications to client devices whenever there is a change in the
	 * KVStore.
	 */
	public void startNotifier() {
		// At most one notifier per store; repeat calls do nothing until stopNotifier() clears it.
		if (notifier == null) {
			this.notifier = new KVNotifier(this);
			this.notifier.start();
		}
	}
	
	/**
	 * This method stops the {@link KVNotifier} thread.
	 */
	public void stopNotifier() {
		if (this.notifier != null) {
			this.notifier.stop();
			this.notifier = null;
		}
	}
	
	/**
	 * This method adds an event change listener. The event change listener will
	 * fire an event whenever the property thats paired to it changes.
	 * 
	 * @param property the property to link to this event change listener.
	 * @param event the specific event in the property to link to this event
	 * change listener. This can be an addition, an erasure, or no change.
	 * @param listener the event change listener to link with the given property
	 * and event.
	 */
	public void addEventChangeListener(String property, int event, PropertyChangeListener listener) {
		// Event listeners are keyed as "event.<event>.<property>", e.g. event 2 on "a" gives
		// "event.2.a".
		String p = "event." + event + "." + property;
		pcs.addPropertyChangeListener(p, listener);
	}
	
	/**
	 * This method adds a property change listener that fires an event whenever
	 * there is a change in the value of the linked property.
	 * 
	 * @param property the property to link the property change listener to.
	 * @param listener the property change listener to link to the given
	 * property.
	 */
	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(property, listener);
	}
	
	/**
	 * This method removes a property change listener from the property's list 
	 * of listeners.
	 * 
	 * @param listener the listener to remove.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * This method waits for changes in the MiraDB database.
	 * 
	 * @return the non-zero status of the call negated, or else the type of the change.
	 */
	public int waitForChange() {
		Pointer i_p_changeType = new Memory(4);
		ReturnString rs_key = new ReturnString();
		rs_key.bufsize = 1000;
		// The buffer is twice bufsize bytes because each wide character takes two bytes, so 1000
		// characters need 2000 bytes.
		rs_key.buf = new Memory(rs_key.bufsize * 2);
		ReturnString rs_value = new ReturnString();
		rs_value.bufsize = 1000;
		rs_value.buf = new Memory(rs_value.bufsize * 2);
		// Waits up to 1000 ms for one change; a non-zero status is returned negated, so it is not
		// taken for a change type, before any cache update.
		int status = abekas.getInterface().mira_kvstore_get_change(kvStoreHandle, 1000, i_p_changeType, rs_key, rs_value);
		if (status != 0) {
			return -status;
		}
		
		int changeType = i_p_changeType.getInt(0l);
		if (changeType == AbekasConstants.KV_CHANGE_SET) {
			reallySet(rs_key.buf.getWideString(0l), rs_value.buf.getWideString(0l));
		} else if (changeType == AbekasConstants.KV_CHANGE_ERASE) {
			eraseValue(rs_key.buf.getWideString(0l));
		}
		// Change types other than set and erase are returned without touching the cache.
		return changeType;
	}
	
	/**
	 * This method is called by waitForChange() to write a value to the KVStore
	 * and fire an event to listeners.
	 * 
	 * @param key the key of the value being set.
	 * @param value the value to set.
	 */
	private void reallySet(String key, String value) {
		// The old value is read before the put so listeners get both values; the event is not
		// fired when old and new are equal and non-null.
		String oldV = this.get(key);
		cache.put(key,value);
		Logger.log("Firing property change: [" + folder + "/" + key + "] = [" + value + "].");
		pcs.firePropertyChange(key, oldV, value);
		pcs.firePropertyChange("event.1." + key, oldV, value);
	}
	
	/**
	 * This method removes a value from the KVStore cache.
	 * 
	 * @param key the key of the value to remove.
	 */
	private void eraseValue(String key) {
		Logger.log("Removing key: [" + folder + "/" + key + "].");
		// Erasing fires no change under the key itself; only its erase (2) event listeners are told.
		pcs.firePropertyChange("event.2." + key, cache.remove(key), null);
	}
	
	/**
	 * This method stores a value in MiraDB.
	 * 
	 * @param key the key of the value being set.
	 * @param value the value to set.
	 */
	public void set(String key, String value) {
		// Not logged here; reallySet() logs the change once it comes back
		// from MiraDB.
		abekas.getInterface().mira_kvstore_set(kvStoreHandle, new WString(key), new WString(value));		
	}
	
	/**
	 * This method removes a value from MiraDB.
	 * 
	 * @param key the key of the value being removed.
	 */
	public void erase(String key) {
		// Only the remote value is removed here; the cache entry goes when the erase change comes
		// back through waitForChange().
		abekas.getInterface().mira_kvstore_erase(kvStoreHandle, new WString(key));
	}
	
	/**
	 * This method erases every key held in the KVStore cache from MiraDB.
	 */
	public void clear() {
		Set<String> keys = cache.keySet();
		// The keys are copied first because the cache may change while erases are being sent.
		Set<String> keysToErase = new TreeSet<String>(keys);
		for (String s : keysToErase) {
			this.erase(s);
		}		
	}

	/**
	 * This method reads a value in the KVStore cache linked to a given key.
	 * 
	 * @param key the key associated with the value to get.
	 * @return the value associated with the given key.
	 */
	public String get(String key) {
		return cache.get(key);
	}
}
