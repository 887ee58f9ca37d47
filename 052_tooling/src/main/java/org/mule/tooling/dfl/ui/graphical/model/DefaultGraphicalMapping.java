/*
 * Holds one graphical mapping: a source and a target mapping info, plus a fixed z-index. When no
 * source is set, the getter creates an EmptyMappingInfo tied back to this mapping. Wrapping that
 * placeholder with another mapping info replaces the mapping's source, so callers can fill the
 * source through the placeholder without holding the mapping itself.
 */
package org.mule.tooling.dfl.ui.graphical.model;

import java.util.Optional;

import org.mule.tooling.dfl.ui.graphical.model.containers.IMappingInfo;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;

public class DefaultGraphicalMapping implements IGraphicalMapping {
  private int zIndex;
  private IMappingInfo sourceElement;
  private IMappingInfo targetElement;

  public DefaultGraphicalMapping(int zIndex) {
    this.zIndex = zIndex;
  }

  @Override
  public IMappingInfo getSourceElement() {
    // The placeholder is created once and cached, so repeated calls return the same instance until
    // setSourceElement replaces it.
    if (sourceElement == null) {
      sourceElement = new EmptyMappingInfo(this);
    }
    return sourceElement;
  }

  @Override
  public void setSourceElement(IMappingInfo sourceElement) {
    this.sourceElement = sourceElement;
  }

  @Override
  public IMappingInfo getTargetElement() {
    // Unlike the source, the target has no placeholder, so this returns null until a target is
    // set.
    return targetElement;
  }

  @Override
  public void setTargetElement(IMappingInfo targetElement) {
    this.targetElement = targetElement;
  }

  @Override
  public int getZIndex() {
    return zIndex;
  }

  @Override
  public String toString() {
    // Reads the fields directly, so an unset source prints as null rather than as
    // EmptyMappingInfo.
    return "Source: " + sourceElement + " - Target: " + targetElement + " zIndex: " + zIndex;
  }

  public static final class EmptyMappingInfo implements IMappingInfo {

    private IGraphicalMapping mapping;

    public EmptyMappingInfo(IGraphicalMapping mapping) {
      this.mapping = mapping;
    }

    @Override
    public Optional<AbstractReference> getReference() {
      return Optional.empty();
    }

    @Override
    public void wrap(IMappingInfo mappingInfoToWrap) {
      mapping.setSourceElement(mappingInfoToWrap);
    }

    @Override
    public boolean isEmpty() {
      return true;
    }

    @Override
    public String toString() {
      return "EmptyMappingInfo";
    }
  }
}
