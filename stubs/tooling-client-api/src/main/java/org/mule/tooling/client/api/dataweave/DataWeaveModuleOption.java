// Stand-in for outside code: org.mule.tooling.client.api.dataweave.DataWeaveModuleOption, with the members its callers use.
package org.mule.tooling.client.api.dataweave;

import java.io.Serializable;

/** A reader or writer option of a DataWeave module, all in text form. */
public class DataWeaveModuleOption implements Serializable {

  private String name;
  private String type;
  private String description;
  private String defaultValue;
  private String possibleValues;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public String getPossibleValues() {
    return possibleValues;
  }

  public void setPossibleValues(String possibleValues) {
    this.possibleValues = possibleValues;
  }
}
