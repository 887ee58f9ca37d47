// Stand-in for outside code: org.mule.tooling.client.api.artifact.ast.ComponentAst, with the members its callers use.
package org.mule.tooling.client.api.artifact.ast;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.component.ComponentIdentifier;
import org.mule.tooling.client.api.component.ComponentType;
import org.mule.tooling.client.api.component.location.ComponentLocation;
import org.mule.tooling.client.api.component.location.SourceCodeLocation;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.ParameterizedModel;

/** A component of a configuration: what it is, where it stands, its model and parameters, and its children. */
public class ComponentAst implements Serializable {

  private final String componentId;
  private final ComponentType componentType;
  private final ExtensionModel extensionModel;
  private final ComponentGenerationInformation generationInformation;
  private final ComponentIdentifier identifier;
  private final ComponentLocation location;
  private final SourceCodeLocation metadata;
  private final ParameterizedModel model;
  private final MetadataType type;
  private final List<ComponentParameterAst> parameters;
  private final List<ComponentAst> directChildren;

  public ComponentAst(String componentId, ComponentType componentType, ExtensionModel extensionModel,
                      ComponentGenerationInformation generationInformation, ComponentIdentifier identifier,
                      ComponentLocation location, SourceCodeLocation metadata, ParameterizedModel model, MetadataType type,
                      List<ComponentParameterAst> parameters, List<ComponentAst> directChildren) {
    this.componentId = componentId;
    this.componentType = componentType;
    this.extensionModel = extensionModel;
    this.generationInformation = generationInformation;
    this.identifier = identifier;
    this.location = location;
    this.metadata = metadata;
    this.model = model;
    this.type = type;
    this.parameters = parameters;
    this.directChildren = directChildren;
  }

  public Optional<String> getComponentId() {
    return Optional.ofNullable(componentId);
  }

  public ComponentType getComponentType() {
    return componentType;
  }

  public ExtensionModel getExtensionModel() {
    return extensionModel;
  }

  public ComponentGenerationInformation getGenerationInformation() {
    return generationInformation;
  }

  public ComponentIdentifier getIdentifier() {
    return identifier;
  }

  public ComponentLocation getLocation() {
    return location;
  }

  public SourceCodeLocation getMetadata() {
    return metadata;
  }

  public Optional<ParameterizedModel> getModel() {
    return Optional.ofNullable(model);
  }

  public MetadataType getType() {
    return type;
  }

  public List<ComponentParameterAst> getParameters() {
    return parameters;
  }

  public List<ComponentAst> getDirectChildren() {
    return directChildren;
  }
}
