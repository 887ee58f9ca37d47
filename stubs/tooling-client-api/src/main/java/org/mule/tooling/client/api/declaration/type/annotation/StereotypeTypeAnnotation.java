// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.StereotypeTypeAnnotation, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

import java.util.List;
import org.mule.tooling.client.api.extension.model.StereotypeModel;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** The stereotypes a field accepts. */
public class StereotypeTypeAnnotation implements TypeAnnotation {

  private final List<StereotypeModel> stereotypeModel;

  public StereotypeTypeAnnotation(List<StereotypeModel> stereotypeModel) {
    this.stereotypeModel = stereotypeModel;
  }

  public List<StereotypeModel> getStereotypeModel() {
    return stereotypeModel;
  }
}
