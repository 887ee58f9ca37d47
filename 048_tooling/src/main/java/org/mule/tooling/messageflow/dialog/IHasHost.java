/*
 * Lets a property page receive the host object its dialog creates for the tab folder.
 */
package org.mule.tooling.messageflow.dialog;

public interface IHasHost {
  public void setHost(IHost host);
}
