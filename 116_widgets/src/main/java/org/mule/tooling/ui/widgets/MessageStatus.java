/*
 * Severity levels for a status message; NONE means neither an error nor a warning applies.
 */
package org.mule.tooling.ui.widgets;

public enum MessageStatus {
    ERROR,
    WARNING,
    NONE
}
