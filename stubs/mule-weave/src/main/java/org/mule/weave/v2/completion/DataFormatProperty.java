// Stand-in for outside code: org.mule.weave.v2.completion.DataFormatProperty, with the members its callers use.
package org.mule.weave.v2.completion;

/** A reader or writer property of a data format. */
public class DataFormatProperty {

  private final String name;
  private final String description;
  private final String wtype;
  private final String[] possibleValues;

  public DataFormatProperty(String name, String description, String wtype, String[] possibleValues) {
    this.name = name;
    this.description = description;
    this.wtype = wtype;
    this.possibleValues = possibleValues;
  }

  public String name() {
    return name;
  }

  public String description() {
    return description;
  }

  public String wtype() {
    return wtype;
  }

  public String[] possibleValues() {
    return possibleValues;
  }
}
