package com.tallarix.abekas.ogp.server.keystore;

import com.tallarix.abekas.ogp.server.internal.wrapper.Abekas;
import com.tallarix.abekas.ogp.server.internal.wrapper.structs.AbekasConstants;
import com.tallarix.common.connection.util.IGenericServer;

/**
 * This class provides the notification service for the Abekas server.
 * 
 * @see IGenericServer
 * @see KVStore
 * @see Abekas
 *
 */
public class KVNotifier implements Runnable, IGenericServer {
	
	/**
	 * Volatile so that stop() clearing this field is seen by the running loop, which exits once
	 * the field no longer names its own thread.
	 */
	private volatile Thread notifyThread;
	
	private boolean closed = false;
	private Abekas abekas;
	private KVStore kvs;
	
	/**
	 * Standard constructor.
	 * 
	 * @param _kvs the {@link KVStore} to provide notifications for.
	 */
	public KVNotifier(KVStore _kvs) {
		this.kvs = _kvs;
	}
	
	/**
	 * The loop that waits for changes in the KVStore until the service is
	 * stopped or closed.
	 */
	@Override
	public void run() {
		while(notifyThread == Thread.currentThread()) {
			if ( closed ) 
				break;
			try {
				// Each call consumes at most one change; failures, thrown or returned as a status
				// other than a timeout, are retried after a one-second pause, so a failing
				// store cannot spin the loop.
				int result = kvs.waitForChange();
				if (result < 0 && result != -AbekasConstants.MIRA_CODE_TIMEOUT) {
					throw new IllegalStateException("KVStore status " + -result);
				}
			} catch (Exception e) {
				// No pause once stopped or closed, so the loop ends promptly.
				if (((notifyThread == Thread.currentThread()) && !closed)) { 
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e2) {
					}
				} 
			}
	    }
	}
	
	/**
	 * This method intitiates the notification service.
	 */
	public void start() {
		if ( this.closed )
			return;
	    // Only one live thread at a time; start() after stop() may still return here while the old
	    // thread finishes its current wait.
	    if (this.notifyThread != null && this.notifyThread.isAlive())
	    	return;
		this.notifyThread = new Thread(this);
		notifyThread.setName("Notification Thread");
		// Daemon, so this thread never keeps the JVM alive.
		notifyThread.setDaemon(true);
		notifyThread.start();
	}
	
	/**
	 * This method halts the notification service.
	 */
	public void stop() {
		 this.notifyThread = null;
	}
	
	/**
	 * This method queries whether the notification service is running.
	 * 
	 * @return 'true' if the notification service is running,
	 * 'false' if it is halted.
	 */
	public boolean isStarted() {
		if (this.notifyThread != null && this.notifyThread.isAlive() && !this.closed)
			return true;
		return false;
	}
	
	/**
	 * This method marks the service as closed and calls the internal stop
	 * method to halt the notification service.
	 */
	@Override
	public void destroyConnection() {
		if ( this.closed )
			return;
		// Once closed, start() does nothing, so a destroyed notifier can never be restarted.
		this.closed = true;
		stop();
	}
}
