// Stand-in for outside code: org.mule.runtime.ast.api.ComponentAst, with the members its callers use.
package org.mule.runtime.ast.api;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.TypedComponentIdentifier.ComponentType;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.meta.model.ExtensionModel;

/** A component of a parsed configuration: what it is, where it stands, its model, parameters and children. */
public interface ComponentAst {

  ComponentIdentifier getIdentifier();

  ComponentType getComponentType();

  ComponentLocation getLocation();

  ComponentMetadataAst getMetadata();

  Optional<String> getComponentId();

  ExtensionModel getExtensionModel();

  /** The component's model, if it is of that kind. */
  <M> Optional<M> getModel(Class<M> modelClass);

  /** The parameter of that name in that group, or null. */
  ComponentParameterAst getParameter(String groupName, String paramName);

  Collection<ComponentParameterAst> getParameters();

  ComponentGenerationInformation getGenerationInformation();

  /** The type of the value the component stands for (a type declared in the configuration), or null. */
  MetadataType getType();

  Stream<ComponentAst> directChildrenStream();

  /** This component and its descendants, parents first. */
  default Stream<ComponentAst> recursiveStream() {
    return Stream.concat(Stream.of(this), directChildrenStream().flatMap(ComponentAst::recursiveStream));
  }
}
