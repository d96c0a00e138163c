// Stand-in for Facebook's SDK: the logging behaviours that can be switched on.
package com.facebook;

public enum LoggingBehavior {
    /**
     * Only one value, unlike the SDK's fuller set.
     */
    APP_EVENTS
}
