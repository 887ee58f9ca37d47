// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.DisplayTypeAnnotation, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

import java.util.Optional;
import org.mule.tooling.client.api.extension.model.ClassValueModel;
import org.mule.tooling.client.api.extension.model.PathModel;
import org.mule.tooling.client.api.feature.Feature;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** Display information of a type. */
public class DisplayTypeAnnotation implements TypeAnnotation {

  private final String displayName;
  private final String summary;
  private final String example;
  private final PathModel pathModel;
  private final ClassValueModel classValueModel;

  public DisplayTypeAnnotation(String displayName, String summary, String example, PathModel pathModel,
                               ClassValueModel classValueModel) {
    this.displayName = displayName;
    this.summary = summary;
    this.example = example;
    this.pathModel = pathModel;
    this.classValueModel = classValueModel;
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

  public Optional<PathModel> getPathModel() {
    return Optional.ofNullable(pathModel);
  }

  public Feature<Optional<ClassValueModel>> getClassValueModel() {
    return Feature.enabled(Optional.ofNullable(classValueModel));
  }
}
