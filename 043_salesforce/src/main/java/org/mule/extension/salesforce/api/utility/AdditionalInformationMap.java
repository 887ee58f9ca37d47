/*
 * Holds a single name and value, both plain strings stored as given; MatchRecord keeps a list of
 * these for extra match details.
 */
package org.mule.extension.salesforce.api.utility;

import java.io.Serializable;

/**
 * One name/value pair of additional match information.
 */
public class AdditionalInformationMap implements Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  private String value;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
