// Stand-in for outside code (the DataMapper plug-in): com.garletia.mule.messageflow.decorator.DataMapperComponentDecorator, with the members its callers use.
package com.garletia.mule.messageflow.decorator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PatternDecorator;

import com.garletia.mule.datamapper.ui.graph.impl.InputArgument;

/**
 * A DataMapper in a flow: its node ({@code config-ref} names its global {@code data-mapper:config}, whose
 * {@code transformationGraphPath} names the graph file in the project's mappings folder) and its input arguments (the
 * node's nested {@code input-argument}s, each a {@code key} and its MEL expression as {@code value}).
 */
public class DataMapperComponentDecorator {

  private final PatternDecorator patternDecorator;
  private final IMuleProject muleProject;

  public DataMapperComponentDecorator(PatternDecorator patternDecorator, IMuleProject muleProject) {
    this.patternDecorator = patternDecorator;
    this.muleProject = muleProject;
  }

  public PatternDecorator getPatternDecorator() {
    return patternDecorator;
  }

  /** The graph file of the mapping; null when the configuration holds no config of that name. */
  public IFile getGraphFile(MuleConfiguration muleConfiguration, IMuleApplicationProject project) {
    String configRef = value(patternDecorator.getEntity().getProperties(), "config-ref");
    for (IMessageFlowEntity global : muleConfiguration.getGlobalEntries()) {
      if (global instanceof IMessageFlowNode) {
        IReadOnlyPropertyCollection properties = ((IMessageFlowNode) global).getProperties();
        if (configRef != null && (configRef.equals(value(properties, "name")) || configRef.equals(((IMessageFlowNode) global).getName()))) {
          return project.getDataMappingsFolder().getFile(value(properties, "transformationGraphPath"));
        }
      }
    }
    return null;
  }

  public List<InputArgument> getArguments() {
    List<InputArgument> arguments = new ArrayList<InputArgument>();
    collectArguments(patternDecorator.getEntity().getProperties(), arguments);
    return arguments;
  }

  private static void collectArguments(IReadOnlyPropertyCollection properties, List<InputArgument> arguments) {
    if (properties == null) {
      return;
    }
    for (IReadOnlyPropertyCollection nested : properties.getPropertyCollections()) {
      if (nested.getName() != null && nested.getName().contains("input-argument") && value(nested, "key") != null) {
        arguments.add(new InputArgument(value(nested, "key"), value(nested, "value")));
      } else {
        collectArguments(nested, arguments);
      }
    }
  }

  private static String value(IReadOnlyPropertyCollection properties, String name) {
    IReadOnlyProperty property = properties == null ? null : properties.getProperty(name);
    return property == null ? null : property.getValue();
  }
}
