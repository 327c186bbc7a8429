/*
 * The type is fixed at construction, and subscribers switch on getType to tell messages apart.
 */
package com.lanvano.health.android.event;

/**
 * An EventBus message carrying only its kind, e.g. the outcome of a data upload.
 */
public class EvenActingMessag {

    private final EventMessageType type;

    public EvenActingMessag(EventMessageType type) {
        this.type = type;
    }

    public EventMessageType getType() {
        return type;
    }
}
