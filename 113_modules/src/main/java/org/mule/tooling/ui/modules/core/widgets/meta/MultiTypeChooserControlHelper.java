package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.core.module.Artifact;

/**
 * Helper of a multi-level type chooser: one enum level per caption, whose chosen values are joined
 * with the separator into the single attribute named by attributeName.
 */
public class MultiTypeChooserControlHelper extends CustomControlHelper {

  private String separator;
  private List<String> captions;
  private String attributeName = "";

  public MultiTypeChooserControlHelper(String id, String controlClassName, Artifact muleArtifact) {
    super(id, controlClassName, muleArtifact);
  }

  public String getSeparator() {
    return separator;
  }

  public void setSeparator(String separator) {
    this.separator = separator;
  }

  public void setCaptions(List<String> captions) {
    this.captions = captions;
  }

  public String getAttributeName() {
    return attributeName;
  }

  public void setAttributeName(String attributeName) {
    this.attributeName = attributeName;
  }
}
