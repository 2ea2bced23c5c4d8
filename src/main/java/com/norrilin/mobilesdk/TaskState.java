/*
 * The manual card screen sets the face state to FINISHED when the user presses back.
 */
package com.norrilin.mobilesdk;

/**
 * Where a background task of the SDK stands.
 */
public enum TaskState {
    NEVER_STARTED, RUNNING, FINISHED
}
