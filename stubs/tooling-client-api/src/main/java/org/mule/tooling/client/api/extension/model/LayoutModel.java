// Stand-in for outside code: org.mule.tooling.client.api.extension.model.LayoutModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.io.Serializable;
import java.util.Optional;

/** Where and how a parameter is laid out: its tab, its order, and whether it is a password or a long text. */
public class LayoutModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String tabName;
  private final Integer order;
  private final boolean password;
  private final boolean text;

  public LayoutModel(String tabName, Integer order, boolean password, boolean text) {
    this.tabName = tabName;
    this.order = order;
    this.password = password;
    this.text = text;
  }

  public Optional<String> getTabName() {
    return Optional.ofNullable(tabName);
  }

  public Optional<Integer> getOrder() {
    return Optional.ofNullable(order);
  }

  public boolean isPassword() {
    return password;
  }

  public boolean isText() {
    return text;
  }
}
