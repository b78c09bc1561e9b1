/*
 * Declares session operations that take a record channel and pgm and pvw numbers: create, end,
 * load, unload, delete, list by record channel, and remaining record minutes for a camera count.
 */
package com.tallarix.abekas.ogp.server.internal.wrapper;

import java.util.List;

public interface ISessionManager {

    boolean createSession(String eventName, int recordChannel, int pgm, int pvw)
        throws SessionException;

    boolean endSession(int recordChannel, int pgm, int pvw);

    boolean loadSession(String eventName, int channel, int pgm, int pvw);

    boolean unloadSession(int channel, int pgm, int pvw);

    boolean deleteSession(String name, int recordChannel, int pgm, int pvw);

    List<String> getAllSessions(int recordChannel);

    long getRemainingRecordMinutes(int numCameras);

}
