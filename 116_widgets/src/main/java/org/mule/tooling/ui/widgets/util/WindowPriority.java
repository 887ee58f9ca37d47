/*
 * Pop-up priorities; declaration order sets queue order, with TOP first.
 */
package org.mule.tooling.ui.widgets.util;

public enum WindowPriority {
    TOP, NORMAL, LOW
}
