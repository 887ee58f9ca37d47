package org.mule.tooling.runtime.ui.launchconfig;

import com.google.common.base.Function;

/**
 * A column of the policy properties table: its position, how a row's text is read and whether it is edited.
 */
public class PolicyPropertiesColumn {

  private final int index;
  private final Function<PolicyProperty, String> policyFunction;
  private final boolean editable;

  public PolicyPropertiesColumn(int index, Function<PolicyProperty, String> policyFunction, boolean editable) {
    this.index = index;
    this.policyFunction = policyFunction;
    this.editable = editable;
  }

  public int getIndex() {
    return index;
  }

  public Function<PolicyProperty, String> getPolicyFunction() {
    return policyFunction;
  }

  public boolean isEditable() {
    return editable;
  }
}
