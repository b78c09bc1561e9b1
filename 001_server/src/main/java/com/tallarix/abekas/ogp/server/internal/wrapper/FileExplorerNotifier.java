/*
 * Polls the Abekas device for clip changes every ten seconds on a named daemon thread. start
 * launches the thread, stop detaches it by clearing notifyThread, and destroyConnection marks the
 * notifier closed so start refuses to run it again.
 */
package com.tallarix.abekas.ogp.server.internal.wrapper;

import com.tallarix.common.connection.util.IGenericServer;

public class FileExplorerNotifier implements Runnable, IGenericServer {

    private volatile Thread notifyThread;
    private boolean closed = false;
    private ChangeHandler changeHandler;
    private Abekas abekas;

    public FileExplorerNotifier(ChangeHandler changeHandler, Abekas abekas){
        this.changeHandler = changeHandler;
        this.abekas = abekas;
    }

    @Override
    public void run() {
        // The loop keeps running only while this thread is still the recorded notifyThread, so
        // after stop the old thread exits at its next check, up to ten seconds later.
        while (notifyThread == Thread.currentThread() && !closed) {
            abekas.pollClipChanges();

            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void start() {
        if(closed)
            return;

        if (notifyThread != null && notifyThread.isAlive())
            return;

        notifyThread = new Thread(this);
        notifyThread.setName("File Explorer Thread");
        notifyThread.setDaemon(true);
        notifyThread.start();
    }

    public void stop(){
        notifyThread = null;
    }

    public boolean isStarted() {
        if (notifyThread != null && notifyThread.isAlive() && !closed)
            return true;

        return false;
    }

    public void destroyConnection() {
        if(closed)
            return;

        closed = true;
        stop();
    }
}
