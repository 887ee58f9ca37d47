/*
 * Splitter edit part for a choice. It makes sure the compartment holds at least one regular lane
 * and one otherwise lane, then exposes the pattern followed by the compartment as its children.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.PatternDecorator;
import org.mule.tooling.model.messageflow.decorator.SplitterDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;

public class ChoiceEditPart extends SplitterEditPart {

  public ChoiceEditPart(SplitterDecorator entityDecorator) {
    super(entityDecorator);
  }

  protected List<EntityDecorator<?>> buildDisplayModel() {
    PatternDecorator pattern = getOrCreatePatternDecorator();
    setPatternDecorator(pattern);

    CompartmentDecorator compartment = getOrCreateCompartmentDecorator();
    setCompartmentDecorator(compartment);

    // The lane counts are checked on every call, so repeated rebuilds add lanes only while a kind
    // is reported missing.
    if (compartment.getRegularLanesCount() == 0) {
      // no regular lane yet - need to create a default lane
      final CompartmentLane lane = MessageFlowFactory.createCompartmentLane();
      compartment.addLane(lane);
    }

    if (!compartment.hasOtherwiseLane()) {
      // no otherwise lane yet
      // OL will be the last one when rendered...
      final CompartmentLane lane = MessageFlowFactory.createCompartmentLane();
      // The flag alone marks the otherwise lane. ChoiceCompartmentEditPart moves it to the end
      // whatever its insertion position.
      lane.setChoiceOtherwiseLane(true);
      compartment.addLane(lane);
    }

    List<EntityDecorator<?>> model = new ArrayList<>();
    model.add(pattern);
    model.add(compartment);
    return model;
  }

}
