// Stand-in for outside code: org.mule.weave.v2.utils.WeaveTypeEmitterConfig, with the members its callers use.
package org.mule.weave.v2.utils;

/** How a type is written out as text: pretty printed or not, by name only or in full. */
public class WeaveTypeEmitterConfig {

  private final boolean prettyPrint;
  private final boolean nameOnly;

  public WeaveTypeEmitterConfig(boolean prettyPrint, boolean nameOnly) {
    this.prettyPrint = prettyPrint;
    this.nameOnly = nameOnly;
  }

  public boolean prettyPrint() {
    return prettyPrint;
  }

  public boolean nameOnly() {
    return nameOnly;
  }
}
