/*
 * Holds one touch action: its type from TouchActionItemType and its x and y position. All three
 * are set once in the constructor and are only read afterwards through the getters.
 */
package com.velnovex;

/**
 * A touch action with its type and position.
 */
public class TouchActionItem {

    public enum TouchActionItemType {
        TouchStart,
        TouchMove,
        TouchEnd,
        TouchZoom,
        TouchPinchZoom,
    }

    private TouchActionItemType actionType;
    private float x, y;

    public TouchActionItem(TouchActionItemType actionType, float x, float y) {
        this.actionType = actionType;
        this.x = x;
        this.y = y;
    }

    public TouchActionItemType getActionType() {
        return actionType;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
