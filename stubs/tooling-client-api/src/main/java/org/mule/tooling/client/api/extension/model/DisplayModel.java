// Stand-in for outside code: org.mule.tooling.client.api.extension.model.DisplayModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.util.Optional;
import org.mule.tooling.client.api.feature.Feature;

import java.io.Serializable;

/** How a model is shown: its display name, summary and example. */
public class DisplayModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String displayName;
  private final String summary;
  private final String example;

  public DisplayModel(String displayName, String summary, String example) {
    this.displayName = displayName;
    this.summary = summary;
    this.example = example;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getSummary() {
    return summary;
  }

  public String getExample() {
    return example;
  }

  private PathModel pathModel;
  private ClassValueModel classValueModel;

  public DisplayModel(String displayName, String summary, String example, PathModel pathModel,
                      ClassValueModel classValueModel) {
    this(displayName, summary, example);
    this.pathModel = pathModel;
    this.classValueModel = classValueModel;
  }

  public Optional<PathModel> getPathModel() {
    return Optional.ofNullable(pathModel);
  }

  /** Offered by newer clients. */
  public Feature<Optional<ClassValueModel>> getClassValueModel() {
    // In this stub the feature is always reported as enabled, even when no class value model was
    // given; in the tooling API the feature can also be disabled.
    return Feature.enabled(Optional.ofNullable(classValueModel));
  }
}
