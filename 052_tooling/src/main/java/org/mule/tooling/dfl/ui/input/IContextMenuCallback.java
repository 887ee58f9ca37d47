/*
 * A single action with no arguments and no result, for a caller to run.
 */
package org.mule.tooling.dfl.ui.input;

public interface IContextMenuCallback {
    void run();
}
