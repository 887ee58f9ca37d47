package org.mule.tooling.core.io;

import org.mule.tooling.model.project.IMuleProjectModel;

/**
 * Encapsulates the result of the loading of a project model.
 * <p/>
 * It defines if the given result is definitive or not. The latter can be used when the
 * model was lazy loaded (i.e.: user doesnt have the rights to perform a Remote Repository request).
 * <p/>
 * For more precise instructions take a look at {@link org.mule.tooling.model.project.IMuleProjectModel}
 *
 */
public final class ProjectModelLoadingResult {
  private final IMuleProjectModel model;
  private final boolean definitiveResult;

  /**
   * Marks a model as final. The model is stored as given, and null is not rejected.
   */
  public static ProjectModelLoadingResult createDefinitive(IMuleProjectModel model) {
    return new ProjectModelLoadingResult(model, true);
  }

  /**
   * Marks a model that may still be replaced, for example after a lazy load.
   */
  public static ProjectModelLoadingResult createTransitory(IMuleProjectModel model) {
    return new ProjectModelLoadingResult(model, false);
  }

  private ProjectModelLoadingResult(IMuleProjectModel model, boolean definitiveResult) {
    this.model = model;
    this.definitiveResult = definitiveResult;
  }

  public IMuleProjectModel getModel() {
    return model;
  }

  public boolean isDefinitive() {
    return definitiveResult;
  }
}
