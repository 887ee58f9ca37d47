// Stand-in for outside code: org.mule.weave.v2.scaffolding.ScaffoldingConfiguration, with the members its callers use.
package org.mule.weave.v2.scaffolding;

/** How scaffolding writes: the number of items of each array. */
public class ScaffoldingConfiguration {

  private final int collectionElementAmount;

  public ScaffoldingConfiguration(int collectionElementAmount) {
    this.collectionElementAmount = collectionElementAmount;
  }

  public int collectionElementAmount() {
    return collectionElementAmount;
  }
}
