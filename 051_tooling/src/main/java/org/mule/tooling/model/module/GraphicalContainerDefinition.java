/*
 * Nested container definition that always reports itself as graphical, with a settable flag
 * answering whether it contributes to the path.
 */
package org.mule.tooling.model.module;

public class GraphicalContainerDefinition extends NestedContainerDefinition {

  /**
   * Defaults to false until the setter is called.
   */
  private boolean contributesToPath;

  @Override
  public boolean isGraphical() {
    return true;
  }

  @Override
  public boolean contributesToPath() {
    return contributesToPath;
  }

  public void setContributesToPath(boolean contributesToPath) {
    this.contributesToPath = contributesToPath;
  }
}
