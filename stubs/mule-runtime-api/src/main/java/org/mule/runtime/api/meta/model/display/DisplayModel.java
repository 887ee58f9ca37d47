// Stand-in for outside code: org.mule.runtime.api.meta.model.display.DisplayModel, with the members its callers use.
package org.mule.runtime.api.meta.model.display;

public class DisplayModel {

  private String displayName;

  /** The name shown for the model in place of its own. */
  public String getDisplayName() {
    return displayName;
  }

  public static DisplayModelBuilder builder() {
    return new DisplayModelBuilder();
  }

  public static class DisplayModelBuilder {

    private final DisplayModel model = new DisplayModel();

    public DisplayModelBuilder displayName(String displayName) {
      model.displayName = displayName;
      return this;
    }

    public DisplayModel build() {
      return model;
    }
  }
}
