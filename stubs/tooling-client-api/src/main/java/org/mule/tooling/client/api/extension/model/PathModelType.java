// Stand-in for outside code: org.mule.tooling.client.api.extension.model.PathModelType, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.io.Serializable;

/** The kind of path a parameter takes (file, directory, any). */
public class PathModelType implements Serializable {

  private final String value;

  public PathModelType(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public boolean isDirectory() {
    return "DIRECTORY".equals(value);
  }

  public boolean isFile() {
    return "FILE".equals(value);
  }

  public boolean isAny() {
    return "ANY".equals(value);
  }
}
