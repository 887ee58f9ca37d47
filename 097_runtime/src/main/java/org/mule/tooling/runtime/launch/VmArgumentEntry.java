package org.mule.tooling.runtime.launch;

/**
 * One system property of the runtime's VM arguments (" -Dkey=value"); path tells that the value names a file or
 * folder.
 */
public class VmArgumentEntry {

  private final String key;
  private final String value;
  private final boolean path;

  public VmArgumentEntry(String key, String value, boolean path) {
    this.key = key;
    this.value = value;
    this.path = path;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public boolean isPath() {
    return path;
  }
}
