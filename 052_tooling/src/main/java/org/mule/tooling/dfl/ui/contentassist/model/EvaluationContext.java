/*
 * Resolves the names visible while a DataWeave expression is evaluated for content assist. Local
 * scopes live on a stack whose bottom map is the constants passed in. startFrame and endFrame push
 * and pop scopes and setValue writes into the top one, so the two must be paired and endFrame
 * never called more often than startFrame. Names found in no scope are asked of the metadata
 * provider, and getVariables merges scopes, provider bindings and the error type into one map.
 */
package org.mule.tooling.dfl.ui.contentassist.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;

public class EvaluationContext {


  private IMetaDataProvider dataSenseService;
  /**
   * Iteration over a java.util.Stack runs from the bottom to the top.
   */
  private Stack<Map<String, IDFLType>> variables = new Stack<>();

  public EvaluationContext(IMetaDataProvider dataSenseService, Map<String, IDFLType> constants) {
    this.dataSenseService = dataSenseService;
    this.variables.push(constants);
  }

  public Optional<IDFLType> getVariable(String name) {
    // The search starts at the constants and the older frames, so the first map holding the name
    // wins, even over a newer frame.
    for (Map<String, IDFLType> vars : variables) {
      if (vars.containsKey(name)) {
        return Optional.of(vars.get(name));
      }
    }
    return getFromDataSense(name);
  }

  private Optional<IDFLType> getFromDataSense(String variableName) {
    // vars is built from the provider's metadata variables instead of from getModel.
    if ("vars".equals(variableName)) {
      return Optional.of(getProperties());
    }
    Optional<MetadataType> model = dataSenseService.getModel(variableName);
    return DFLTypeFactory.fromMetadataType(model);
  }

  /**
   * Later puts override earlier ones: frames from bottom to top, then payload, vars and
   * attributes, then global and function bindings, and error last. A local named payload is
   * therefore replaced by the provider's type whenever the provider has one.
   */
  public Map<String, IDFLType> getVariables() {
    Map<String, IDFLType> variables = new HashMap<>();
    for (Map<String, IDFLType> vars : this.variables) {
      variables.putAll(vars);
    }
    Optional<IDFLType> payload = getFromDataSense("payload");
    if (payload.isPresent()) {
      variables.put("payload", payload.get());
    }
    Optional<IDFLType> vars = getFromDataSense("vars");
    if (vars.isPresent()) {
      variables.put("vars", vars.get());
    }
    Optional<IDFLType> attributes = getFromDataSense("attributes");
    if (attributes.isPresent()) {
      variables.put("attributes", attributes.get());
    }

    Map<String, IDFLType> globalBindingsFromDataSense = getGlobalBindingsFromDataSense();
    variables.putAll(globalBindingsFromDataSense);
    //TODO: maybe we shouldn't show this one in the list?
    Map<String, IDFLType> functionBindingsFromDataSense = getFunctionBindingsFromDataSense();
    variables.putAll(functionBindingsFromDataSense);

    variables.put("error", DFLTypeFactory.ERROR);

    return variables;
  }

  private Map<String, IDFLType> getFunctionBindingsFromDataSense() {
    return getBindingsFromDataSense(dataSenseService.getFunctionBindings());
  }

  private Map<String, IDFLType> getGlobalBindingsFromDataSense() {
    return getBindingsFromDataSense(dataSenseService.getGlobalBindings());
  }

  private Map<String, IDFLType> getBindingsFromDataSense(Map<String, MetadataType> globalBindings) {
    Map<String, IDFLType> types = new HashMap<>();
    for (Map.Entry<String, MetadataType> binding : globalBindings.entrySet()) {
      types.put(binding.getKey(), DFLTypeFactory.fromMetadataType(binding.getValue()));
    }
    return types;
  }

  private IDFLType getProperties() {
    final ObjectType variables = dataSenseService.getMetadata().getVariables();
    return DFLTypeFactory.fromMetaDataProperties(variables);
  }

  public void startFrame() {
    this.variables.push(new HashMap<>());
  }

  public void endFrame() {
    this.variables.pop();
  }

  public void setValue(String variableName, IDFLType value) {
    this.variables.peek().put(variableName, value);
  }

  public IMetaDataProvider getDataSenseService() {
    return dataSenseService;
  }
}
