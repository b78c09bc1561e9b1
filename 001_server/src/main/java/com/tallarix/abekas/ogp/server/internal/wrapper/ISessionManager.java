package com.tallarix.abekas.ogp.server.internal.wrapper;

import java.util.List;

public interface ISessionManager {

    /**
     * Reports problems that stop a session from being made as SessionException rather than only
     * false.
     */
    boolean createSession(String deviceName, int channel, int timecodeFormat, int clipInterleave)
        throws SessionException;

    boolean endSession(int channel, int action, int clipInterleave);

    boolean loadSession(String sessionName, int channel, int timecodeFormat, int clipInterleave);

    boolean unloadSession(int channel, int action, int clipInterleave);

    boolean deleteSession(String sessionName, int channel, int timecodeFormat, int clipInterleave);

    List<String> getAllSessions(int clipInterleave);

    long getRemainingRecordMinutes(int channel);

}
