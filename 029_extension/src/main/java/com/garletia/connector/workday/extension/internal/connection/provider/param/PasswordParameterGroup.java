/*
 * Adds a masked password parameter, placed fourth, to the username group's fields and exposes it
 * through a plain getter.
 */
package com.garletia.connector.workday.extension.internal.connection.provider.param;

import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Password;
import org.mule.runtime.extension.api.annotation.param.display.Placement;

public class PasswordParameterGroup extends UsernameParameterGroup {

  @Parameter
  @Placement(order = 4)
  @Password
  @DisplayName("Password")
  private String password;

  public String getPassword() {
    return password;
  }
  
}
