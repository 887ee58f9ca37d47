/*
 * Decorates a nested container as a compartment lane, editable unless the two-argument constructor
 * says otherwise, and takes its show-response answer from the container's own flag.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.NestedContainer;

public class NestedContainerDecorator extends CompartmentLaneDecorator<NestedContainer> {

  public NestedContainerDecorator(NestedContainer nestedContainer) {
    super(nestedContainer, true);
  }

  public NestedContainerDecorator(NestedContainer nestedContainer, boolean editable) {
    super(nestedContainer, editable);
  }

  @Override
  public boolean isShowResponse(){
    return getEntity().isShowsResponse();
  }
}
