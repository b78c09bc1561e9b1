/*
 * Runs a daemon thread that repeatedly blocks on abekas.waitForNotification and passes each result
 * to the ChangeHandler. start creates a thread only when none is alive and destroyConnection has
 * not run. stop clears notifyThread, which the loop checks on each pass, so the loop ends once the
 * current wait returns. Any exception from the wait or the handler is swallowed and, while the
 * thread is still current, followed by a one-second pause.
 */
package com.tallarix.abekas.ogp.server.internal.wrapper;

import com.tallarix.abekas.ogp.server.internal.wrapper.structs.Notification;
import com.tallarix.common.connection.util.IGenericServer;

public class AbekasNotifier implements Runnable, IGenericServer{

	/**
	 * The loop runs only while this field still names the executing thread; setting it to null or
	 * to a new thread ends the old loop.
	 */
	private volatile Thread notifyThread;
	
	private ChangeHandler changeHandler;
	
	/**
	 * Once set, closed is never cleared, so start will not spawn another thread.
	 */
	private boolean closed = false;
	
	private Abekas abekas;
	
	public AbekasNotifier(ChangeHandler _ch, Abekas _a){
		changeHandler = _ch;
		abekas = _a;
	}
	
	@Override
	/*
	 * Constant wait cycle for notifications from the Mira. Each
	 * notification is passed on to the change handler.
	 */
	public void run() {
		
		Notification notification = null;
				
		while((notifyThread == Thread.currentThread()) && !closed)
	        {
			try {
		            notification = abekas.waitForNotification();
		            changeHandler.notification(notification);
	            }
	            catch(Exception e)
	            {
	                if((notifyThread == Thread.currentThread()) && !closed)
	                {
	                    //something broke, go to sleep for a bit
	                    try
	                    {
	                        Thread.sleep(1000);
	                    }
	                    catch(InterruptedException ie) { }
	                }
	            }
	        }

	}
	
    //Start the notification loop
    public void start() {
        if (closed)
        {
        	//Destroy() already called
            return;
        }
        if ((notifyThread != null) && notifyThread.isAlive())
        {
            //already started
            return;
        }
        notifyThread = new Thread(this);
        notifyThread.setName("Notification Thread");
        notifyThread.setDaemon(true);
        notifyThread.start();
    }

    public void stop(){
    	notifyThread = null;
    }
    
    public boolean isStarted() {
        if ((notifyThread != null) && notifyThread.isAlive() && !closed)
        {
            //already started
            return true;
        }
        
        return false;
    }
	
	public void destroyConnection(){
		if (closed)
        {
            return;
        }
        closed = true;
        stop();

	}
}
