package com.fendabex.adiscope.core.model;

/**
 * Answer of /session/init. The key is sent back as "Bearer " + sessionKey on later calls.
 */
public class SessionInit {
    private String sessionKey;

    public String getSessionKey() {
        return sessionKey;
    }

    @Override
    public String toString() {
        return "SessionInit{" +
                "sessionKey='" + sessionKey + '\'' +
                '}';
    }
}
