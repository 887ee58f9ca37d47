/*
 * Checks the mapping model built from an ee:transform's property tree. The transform helper builds
 * a real PropertyCollection with a message holding one set-payload and a variables collection
 * holding one set-variable per name. The tests read the model's target list, its declared-target
 * checks, what removing a target does, and the labels that the target menu builds.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.dfl.contribution.editor.action.SelectTransformTargetAction;
import org.mule.tooling.utils.eventbus.EventBus;

class MessageTransformMappingModelTest {

  /**
   * Namespace prefix shared by every element name in the built property tree; message,
   * set-payload, variables and set-variable are appended to it.
   */
  private static final String EE = "http://www.garletia.org/schema/mule/ee/core/";

  /** An ee:transform's properties: its message with a set-payload, and its variables with one set-variable. */
  private static PropertyCollection transform(String... variables) {
    PropertyCollection transform = new PropertyCollection();
    PropertyCollection message = PropertiesUtils.newPropertyCollection(transform, EE + "message");
    PropertiesUtils.newPropertyCollection(message, EE + "set-payload").setProperty("text", "%dw 2.0\n---\n{}");
    PropertyCollection vars = PropertiesUtils.newPropertyCollection(transform, EE + "variables");
    for (String variable : variables) {
      PropertyCollection setVariable = PropertiesUtils.newPropertyCollection(vars, EE + "set-variable");
      setVariable.setProperty("variableName", variable);
      setVariable.setProperty("text", "%dw 2.0\n---\n1");
    }
    return transform;
  }

  private static MessageTransformMappingModel model(PropertyCollection properties) {
    // Only the EventBus and the property tree are given; the first two arguments stay null, so the
    // model must build its targets without them.
    return new MessageTransformMappingModel(null, null, new EventBus(false), properties);
  }

  private static List<String> labels(IMappingModel model) {
    // Reduces the targets to their labels so that order and content can be compared as one list.
    return model.getTargets().stream().map(ITransformationTarget::getLabel).collect(Collectors.toList());
  }

  @Test
  void theTargetsAreThePayloadThenTheVariablesOfTheTransform() {
    MessageTransformMappingModel model = model(transform("total", "count"));

    // Payload comes first, then the variables in the order they were passed in.
    assertEquals(List.of("Payload", "total", "count"), labels(model));
    assertTrue(model.isPayloadTargetDeclared());
    assertTrue(model.isTargetDeclared("vars", "count"));
    assertFalse(model.isAttributesTargetDeclared());
  }

  @Test
  void aRemovedTargetIsErasedButTheLastOneStays() {
    MessageTransformMappingModel model = model(transform("total"));

    // Index 1 is the "total" variable; removing it leaves only Payload.
    model.removeTransformationTarget(model.getTargets().get(1));
    assertEquals(List.of("Payload"), labels(model));

    // Payload is now the only target, and removing it leaves the list unchanged.
    model.removeTransformationTarget(model.getTargets().get(0));
    assertEquals(List.of("Payload"), labels(model));
  }

  @Test
  void theTargetMenuNamesVariablesAndShortensLongNames() {
    List<ITransformationTarget> targets = model(transform("total", "a".repeat(40))).getTargets();

    assertEquals("Payload", SelectTransformTargetAction.buildLabel(targets.get(0)));
    assertEquals("Variable - total", SelectTransformTargetAction.buildLabel(targets.get(1)));
    // The 40-character name is cut to its first 27 characters followed by "...", while "total" is
    // shown whole after the "Variable - " prefix.
    assertEquals("Variable - " + "a".repeat(27) + "...", SelectTransformTargetAction.buildLabel(targets.get(2)));
  }
}
