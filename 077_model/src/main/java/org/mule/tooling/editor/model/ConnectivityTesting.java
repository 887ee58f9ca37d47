// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model;

/** Whether a global element offers to test its connection. */
public enum ConnectivityTesting {
  ON, OFF
}
