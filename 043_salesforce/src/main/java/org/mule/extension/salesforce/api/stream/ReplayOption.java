/*
 * Links each replay choice to a fixed string code, which getValue returns.
 */
package org.mule.extension.salesforce.api.stream;

import org.mule.extension.salesforce.api.utility.ExcludeFromGeneratedCoverage;

public enum ReplayOption {
  FROM_REPLAY_ID("0"),
  ONLY_NEW("-1"),
  ALL("-2"),
  FROM_LAST_REPLAY_ID("1");

  private String value;

  ReplayOption(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Enum constants are singletons, so this setter changes the value for every user of that
   * constant in the JVM.
   */
  @ExcludeFromGeneratedCoverage
  public void setValue(String value) {
    this.value = value;
  }

}
