/*
 * Adds a required user name to the connection settings inherited from
 * WorkdayConnectionParameterGroup, placed third in the form.
 */
package com.garletia.connector.workday.extension.internal.connection.provider.param;

import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;

/**
 * Host, tenant and the integration user sent as user@tenant.
 */
public class UsernameParameterGroup extends WorkdayConnectionParameterGroup {

  /**
   * Stored as entered; the user@tenant form is not built in this class.
   */
  @Parameter
  @Placement(order = 3)
  @DisplayName("User name")
  private String userName;

  public String getUserName() {
    return userName;
  }
}
