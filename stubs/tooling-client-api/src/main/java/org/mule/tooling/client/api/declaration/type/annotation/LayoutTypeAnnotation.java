// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.LayoutTypeAnnotation, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

import java.util.Optional;
import org.mule.tooling.client.api.extension.model.LayoutModel;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** Layout information of a field. */
public class LayoutTypeAnnotation implements TypeAnnotation {

  private final LayoutModel layoutModel;

  public LayoutTypeAnnotation(LayoutModel layoutModel) {
    this.layoutModel = layoutModel;
  }

  public Optional<String> getTabName() {
    return layoutModel.getTabName();
  }

  public boolean isPassword() {
    return layoutModel.isPassword();
  }

  public boolean isText() {
    return layoutModel.isText();
  }
}
