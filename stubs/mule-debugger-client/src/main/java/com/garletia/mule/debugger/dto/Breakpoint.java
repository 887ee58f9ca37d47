// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.dto;

import java.io.Serializable;
import java.util.Objects;

/**
 * A breakpoint on the processor at a path of an application, stopping only where its condition holds when it
 * has one. Breakpoints are the same when their application and path are.
 */
public class Breakpoint implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String path;
  private final String condition;
  private final String applicationName;

  public Breakpoint(String path, String applicationName) {
    this(path, null, applicationName);
  }

  public Breakpoint(String path, String condition, String applicationName) {
    this.path = path;
    this.condition = condition;
    this.applicationName = applicationName;
  }

  public String getPath() {
    return path;
  }

  public String getCondition() {
    return condition;
  }

  public String getApplicationName() {
    return applicationName;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Breakpoint && Objects.equals(path, ((Breakpoint) obj).path)
        && Objects.equals(applicationName, ((Breakpoint) obj).applicationName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(path, applicationName);
  }

  @Override
  public String toString() {
    return applicationName + ":" + path + (condition == null ? "" : " if " + condition);
  }
}
