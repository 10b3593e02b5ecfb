// Stand-in for the Brightcove player SDK (not served here): a plain replacement that lets the player module run.
package com.brightcove.player.model;

/** A point in a video where an ad or other content goes. */
public class CuePoint {
    public enum PositionType { BEFORE, POINT_IN_TIME, AFTER }

    private final PositionType positionType;
    private final String type;

    public CuePoint(PositionType positionType, String type) {
        this.positionType = positionType;
        this.type = type;
    }

    public PositionType getPositionType() {
        return positionType;
    }

    public String getType() {
        return type;
    }
}
