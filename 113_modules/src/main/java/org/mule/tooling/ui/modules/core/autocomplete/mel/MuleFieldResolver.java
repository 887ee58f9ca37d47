/*
 * Supplies a fixed table of four String-typed fields (clusterId, home, nodeId, version) and no
 * methods. Through the base class, getMethods therefore returns an empty list and
 * getMethodResolver returns NullFieldResolver.INSTANCE.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.HashMap;
import java.util.Map;

import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldDefinition;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FunctionDefinition;

public class MuleFieldResolver extends MuleExpressionFieldResolver {

  private Map<String, FieldDefinition> fields = new HashMap<String, FieldDefinition>();


  public MuleFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
    super(configurationRef);
  }

  @Override
  protected Map<String, FunctionDefinition> getMethodDefinitions() {
    // Returning null rather than an empty map is what tells the base class that there are no
    // methods.
    return null;
  }

  @Override
  protected Map<String, FieldDefinition> getFieldDefinitions() {
    // The map is filled on the first call and is never cleared, so its entries are built once per
    // instance.
    if (fields.isEmpty()) {
      fields.put("clusterId", new FieldDefinition("clusterId", "clusterId", "Cluster ID", String.class.getName()));
      fields.put("home", new FieldDefinition("home", "home", "File system path to the home directory of the mule server installation",
                                             String.class.getName()));
      fields.put("nodeId", new FieldDefinition("nodeId", "nodeId", "Cluster node ID", String.class.getName()));
      fields.put("version", new FieldDefinition("version", "version", "Mule version", String.class.getName()));
    }

    return fields;
  }

}
