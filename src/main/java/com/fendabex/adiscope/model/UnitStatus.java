package com.fendabex.adiscope.model;

/**
 * Status of one unit as the server reports it.
 */
public class UnitStatus {
    private boolean live;
    private boolean active;

    public boolean isLive() {
        return live;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return "UnitStatus{" +
                "live=" + live +
                ", active=" + active +
                '}';
    }
}
