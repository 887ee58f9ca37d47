/*
 * Status levels a message area reports: an error, a warning, or neither.
 */
package org.mule.tooling.properties.widget;

public enum MessageStatus {
    ERROR,WARNING,NONE
}
