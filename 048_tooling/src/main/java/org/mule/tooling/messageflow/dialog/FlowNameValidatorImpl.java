/*
 * Checks whether a proposed flow name clashes with other flows in the context, returning an error
 * message or null. One flow with that name (the one being edited) is dropped from a copy, so a
 * clash needs a second flow with the same name.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public class FlowNameValidatorImpl {
  public static final String FLOW_NAME_SHOULD_BE_UNIQUE = "Flow name should be unique";

  public static String validate(Object value, AttributeContext context) {
    if(context == null) {
      return null;
    }
    final String currentFlowName = value.toString();
    // The copy keeps the removal below from changing the context's own collection.
    List<Container> flows = new ArrayList<Container>(context.getFlows());
    // An empty name skips the removal, so any flow with an empty name counts as a clash.
    if(currentFlowName != null && !currentFlowName.isEmpty()) {
        inplaceRemove(flows, new Pred<Container>() {
          public boolean eval(Container flow) {
            return currentFlowName.equals(flow.getName());
          }
        });
    }
    // Example: flows "a","a","b" with value "a" leave "a","b", so this returns the message. Flows
    // "a","b" return null.
    for (Container flow : flows) {
      if(flow.getName().equals(currentFlowName)) {
        return buildMessage(currentFlowName);      
      }
    }
    
    return null;
  }

  /**
   * For the name "x" this gives: Flow name should be unique ("x").
   */
  public static String buildMessage(String currentFlowName) {
    return new StringBuilder(
        FLOW_NAME_SHOULD_BE_UNIQUE)
        .append(" (\"").append(currentFlowName).append("\")").toString();
  }

  
  private interface Pred<T> {
    boolean eval(T t);
  }

  // Removes the last element of the collection that matches the predicate.
  private static <T> void inplaceRemove(Collection<T> collection, Pred<T> pred) {

    T toRemove = null;
    for (T t : collection) {
      if (pred.eval(t)) {
        toRemove = t;
      }
    }
    if (toRemove != null) {
      collection.remove(toRemove);
    }

  }
}
