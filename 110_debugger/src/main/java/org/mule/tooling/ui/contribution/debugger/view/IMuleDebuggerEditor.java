/*
 * Contract for an editor told when the debugger resumes or connects.
 */
package org.mule.tooling.ui.contribution.debugger.view;

public interface IMuleDebuggerEditor {

    void setDebuggerResumed(Boolean resume);

    void setDebuggerConnected(Boolean connect);
}
