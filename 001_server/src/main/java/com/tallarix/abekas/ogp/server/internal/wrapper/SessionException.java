/*
 * Checked exception with a message, declared by ISessionManager.createSession.
 */
package com.tallarix.abekas.ogp.server.internal.wrapper;

public class SessionException extends Exception {

    public SessionException(String errorMessage) {
        super(errorMessage);
    }

}
