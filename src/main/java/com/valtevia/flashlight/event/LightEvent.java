package com.valtevia.flashlight.event;

/**
 * The light state that the services post on EventBus when the notification toggles the light.
 */
public class LightEvent {
    // 1为打开，0为关闭
    public final int lightState;

    public LightEvent(int lightState) {
        // Stored as given; values other than 1 and 0 are not rejected.
        this.lightState = lightState;
    }
}
