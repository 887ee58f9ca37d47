/*
 * Holds the four keystore settings the runtime fills in from configuration: where the store is,
 * its format, its password and the alias of the signing key.
 */
package com.garletia.connector.workday.extension.internal.connection.provider.param;

import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Password;
import org.mule.runtime.extension.api.annotation.param.display.Placement;

/**
 * The keystore holding the key that signs each request; one password opens the store and the key.
 */
public class KeyStoreParameterGroup {

  /**
   * Carries no Optional annotation and no initializer, so a configuration must name the store.
   */
  @Parameter
  @Placement(order = 1)
  @DisplayName("Keystore path")
  private String keyStorePath;

  /**
   * The field initializer repeats the annotation default, so the type is JKS even when the object
   * is built outside the runtime.
   */
  @Parameter
  @Optional(defaultValue = "JKS")
  @Placement(order = 2)
  @DisplayName("Keystore type")
  private String type = "JKS";

  @Parameter
  @Password
  @Placement(order = 3)
  @DisplayName("Keystore password")
  private String password;

  @Parameter
  @Placement(order = 4)
  @DisplayName("Key alias")
  private String alias;

  public String getKeyStorePath() {
    return keyStorePath;
  }

  public String getType() {
    return type;
  }

  public String getPassword() {
    return password;
  }

  public String getAlias() {
    return alias;
  }
}
