/*
 * Wraps one set-payload, set-attributes or set-variable child of a transform element's property
 * collection as a transformation target. The target tells which part of the message it writes and
 * picks the matching metadata type. Static factories either add a new child element with the
 * script text, creating the message or variables container first if it is absent, or build a
 * property collection over an existing target's element. findTargets scans a transform collection
 * and wraps each child that is not erased. Observers hear of variable name changes, and the script
 * source is built lazily over the same property collection.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.messageflow.IXmlOrder;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class MessageTransformTransformationTarget extends Observable implements ITransformationTarget {

  /**
   * The wrapped collection. Its name holds the element definition id that getCategory and
   * getNestedElementProperties match against, and every setter writes straight into it.
   */
  private PropertyCollection transformationProperties;
  private IMuleProject muleProject;
  /**
   * Built on the first getSource call and reused afterwards, so all callers of one target share a
   * single source over the same collection.
   */
  private ITransformationTargetSource source;

  /**
   * Private, so instances come only from wrap, which every static factory ends in.
   */
  private MessageTransformTransformationTarget(IMuleProject muleProject, PropertyCollection transformationProperties) {
    this.muleProject = muleProject;
    this.transformationProperties = transformationProperties;
  }

  public PropertyCollection getPropertyCollection() {
    return transformationProperties;
  }

  /**
   * Stores the name under the variableName property and then notifies observers. setChanged must
   * come first, because java.util.Observable ignores notifyObservers while its changed flag is
   * clear. Nothing checks that this target is actually a variable.
   */
  @Override
  public void setVariableName(String name) {
    this.transformationProperties.setProperty("variableName", name);
    setChanged();
    notifyObservers();
  }

  @Override
  public ITransformationTargetSource getSource() {
    if (source == null) {
      source = MessageTransformTransformationTargetSource.wrap(muleProject, transformationProperties);
    }
    return source;
  }

  /**
   * Payload and variable are tested first, so anything else is labelled as attributes, including a
   * collection of an unsupported type. A variable is labelled with its name, which is empty when
   * the property is unset.
   */
  @Override
  public String getLabel() {
    if (isPayload()) {
      return "Payload";
    } else if (isVariable()) {
      return getVariableName();
    }
    return "Attributes";
  }

  /**
   * Matches by substring of the collection name, checking the payload, attributes and variable ids
   * in that order. A name containing none of them throws IllegalStateException, which can also
   * surface from hashCode and equals for variable targets.
   */
  @Override
  public String getCategory() {
    if (transformationProperties.getName().contains("http://www.garletia.org/schema/mule/ee/core/set-payload")) {
      return "payload";
    } else if (transformationProperties.getName().contains("http://www.garletia.org/schema/mule/ee/core/set-attributes")) {
      return "attributes";
    } else if (transformationProperties.getName().contains("http://www.garletia.org/schema/mule/ee/core/set-variable")) {
      return "vars";
    }
    throw new IllegalStateException("Unsupported type" + transformationProperties.getName());
  }

  /**
   * Returns an empty string rather than null when a variable element has no variableName property.
   * Calling it on a payload or attributes target throws.
   */
  @Override
  public String getVariableName() {
    if (isVariable()) {
      IReadOnlyProperty varNameProperty = transformationProperties.getProperty("variableName");
      return varNameProperty != null ? varNameProperty.getValue() : "";
    } else {
      throw new IllegalStateException("Unsupported type" + transformationProperties.getName());
    }
  }

  /**
   * Anything that is neither payload nor attributes is treated as a variable. A target of any
   * other type therefore fails inside getVariableName with IllegalStateException.
   */
  @Override
  public MetadataType select(MetadataEvent metadata) {
    if (isPayload()) {
      return metadata.getPayload();
    } else if (isAttributes()) {
      return metadata.getAttributes();
    } else {
      return MetadataHelper.getVariableMetadataType(metadata, getVariableName());
    }
  }

  /**
   * Performs no checks. The same collection may be wrapped several times, and the resulting
   * wrappers compare equal.
   */
  public static MessageTransformTransformationTarget wrap(IMuleProject muleProject, PropertyCollection propertyCollection) {
    return new MessageTransformTransformationTarget(muleProject, propertyCollection);
  }

  /**
   * The message container is found or created first, because the new set-attributes element must
   * be placed inside it. The child itself is always newly created, so calling this twice yields
   * two set-attributes elements. The content goes into the text property, which makes the target
   * inline.
   */
  public static MessageTransformTransformationTarget createAttributesInlineTarget(IMuleProject muleProject,
                                                                                  IDocumentWrapper document,
                                                                                  PropertyCollection messageTransformer,
                                                                                  String content) {
    PropertyCollection parentProperties = getOrCreateCollection(document, messageTransformer,
                                                                "http://www.garletia.org/schema/mule/ee/core/transform",
                                                                "http://www.garletia.org/schema/mule/ee/core/message");
    PropertyCollection properties = createCollection(document, parentProperties,
                                                     "http://www.garletia.org/schema/mule/ee/core/message",
                                                     "http://www.garletia.org/schema/mule/ee/core/set-attributes");
    properties.setProperty("text", content);
    return wrap(muleProject, properties);
  }

  /**
   * Same steps as createAttributesInlineTarget, but with a set-payload child. An existing message
   * container is reused, so payload and attributes share one parent.
   */
  public static MessageTransformTransformationTarget createPayloadInlineTarget(IMuleProject muleProject,
                                                                               IDocumentWrapper document,
                                                                               PropertyCollection messageTransformer,
                                                                               String content) {
    PropertyCollection parentProperties = getOrCreateCollection(document, messageTransformer,
                                                                "http://www.garletia.org/schema/mule/ee/core/transform",
                                                                "http://www.garletia.org/schema/mule/ee/core/message");
    PropertyCollection properties = createCollection(document, parentProperties,
                                                     "http://www.garletia.org/schema/mule/ee/core/message",
                                                     "http://www.garletia.org/schema/mule/ee/core/set-payload");
    properties.setProperty("text", content);
    return wrap(muleProject, properties);
  }

  /**
   * Uses the variables container instead of the message one. Both the name and the script are
   * written before the target is returned.
   */
  public static MessageTransformTransformationTarget createVariableInlineTarget(IMuleProject muleProject,
                                                                                IDocumentWrapper document,
                                                                                PropertyCollection messageTransformer,
                                                                                String variableName, String script) {
    PropertyCollection parentProperties = getOrCreateCollection(document, messageTransformer,
                                                                "http://www.garletia.org/schema/mule/ee/core/transform",
                                                                "http://www.garletia.org/schema/mule/ee/core/variables");
    PropertyCollection properties = createCollection(document, parentProperties,
                                                     "http://www.garletia.org/schema/mule/ee/core/variables",
                                                     "http://www.garletia.org/schema/mule/ee/core/set-variable");

    properties.setProperty("variableName", variableName);
    properties.setProperty("text", script);
    return wrap(muleProject, properties);
  }

  /**
   * Requires the variables container to exist already, since getCollection throws
   * IllegalStateException otherwise. The old target's DOM element is reused under a fresh property
   * collection, and its name and text are then overwritten, so the element keeps its place in the
   * document.
   */
  public static MessageTransformTransformationTarget updateVariableInlineTarget(IMuleProject muleProject,
                                                                                PropertyCollection messageTransformer,
                                                                                String variableName, String script,
                                                                                MessageTransformTransformationTarget oldTarget) {
    PropertyCollection parentProperties = getCollection(messageTransformer,
                                                        "http://www.garletia.org/schema/mule/ee/core/variables");
    PropertyCollection properties = PropertiesUtils.newPropertyCollection(parentProperties,
                                                          "http://www.garletia.org/schema/mule/ee/core/set-variable",
                                                          oldTarget.getPropertyCollection().getElement());

    properties.setProperty("variableName", variableName);
    properties.setProperty("text", script);
    return wrap(muleProject, properties);
  }

  /**
   * Like updateVariableInlineTarget, but under the message container, and only the text property
   * is rewritten.
   */
  public static MessageTransformTransformationTarget updatePayloadInlineTarget(IMuleProject muleProject,
                                                                               PropertyCollection messageTransformer,
                                                                               MessageTransformTransformationTarget oldTarget,
                                                                               String content) {
    PropertyCollection parentProperties = getCollection(messageTransformer,
                                                        "http://www.garletia.org/schema/mule/ee/core/message");
    PropertyCollection properties = PropertiesUtils.newPropertyCollection(parentProperties,
                                                          "http://www.garletia.org/schema/mule/ee/core/set-payload",
                                                          oldTarget.getPropertyCollection().getElement());
    properties.setProperty("text", content);
    return wrap(muleProject, properties);
  }

  /**
   * Mirrors updatePayloadInlineTarget for a set-attributes element.
   */
  public static MessageTransformTransformationTarget updateAttributesInlineTarget(IMuleProject muleProject,
                                                                                  PropertyCollection messageTransformer,
                                                                                  MessageTransformTransformationTarget oldTarget,
                                                                                  String content) {
    PropertyCollection parentProperties = getCollection(messageTransformer,
                                                        "http://www.garletia.org/schema/mule/ee/core/message");
    PropertyCollection properties = PropertiesUtils.newPropertyCollection(parentProperties,
                                                          "http://www.garletia.org/schema/mule/ee/core/set-attributes",
                                                          oldTarget.getPropertyCollection().getElement());
    properties.setProperty("text", content);
    return wrap(muleProject, properties);
  }

  public static String toClasspathResource(String fileName) {
    return CoreUtils.toClasspathResource(fileName);
  }

  /**
   * Looks up an existing child whose key matches the definition id prefixed with '@'. Only when
   * none is found does it create one, using the parent definition to place the new element.
   */
  private static PropertyCollection getOrCreateCollection(IDocumentWrapper document, PropertyCollection collection,
                                                          String parentDefinitionId, String definitionId) {
    String collectionKey = PropertiesUtils.findCollectionKey(new PropertyCollectionMap(collection), "@" + definitionId);
    return Optional.ofNullable(collectionKey)
        .flatMap(key -> Optional.of(collection.getPropertyCollection(key)))
        .orElseGet(() -> createCollection(document, collection, parentDefinitionId, definitionId));
  }

  /**
   * Turns a missing child into an IllegalStateException naming the definition id and the parent
   * collection. The update factories rely on this, since they need the container to exist.
   */
  private static PropertyCollection getCollection(PropertyCollection collection, String definitionId) {
    return findCollection(collection, definitionId)
        .orElseThrow(() -> new IllegalStateException("could not find child element with id " + definitionId
            + " in parent property collection " + collection));
  }

  /**
   * Returns empty when no key matches, which lets findTargets skip a transform that has no message
   * or variables container.
   */
  private static Optional<PropertyCollection> findCollection(PropertyCollection collection, String definitionId) {
    String collectionKey = PropertiesUtils.findCollectionKey(new PropertyCollectionMap(collection), "@" + definitionId);
    return Optional.ofNullable(collectionKey)
        .flatMap(key -> Optional.of(collection.getPropertyCollection(key)));
  }

  /**
   * The parent id is looked up as a node definition and, failing that, as a nested one. Its
   * IXmlOrder service gives the position for the child id, so the new DOM element lands in order
   * among its siblings. The element is built from the child's nested definition and wrapped in a
   * new property collection under the given parent.
   */
  private static PropertyCollection createCollection(IDocumentWrapper document, PropertyCollection collection,
                                                     String parentDefinitionId, String definitionId) {
    NodeDefinition parentDefinition = MuleCorePlugin.getModuleManager().getDefinition(parentDefinitionId, false);
    IXmlOrder xmlOrderService = (parentDefinition != null ? parentDefinition
        : MuleCorePlugin.getModuleManager().getNestedDefinition(parentDefinitionId))
            .getService(IXmlOrder.class);
    NestedDefinition nestedDefinition = MuleCorePlugin.getModuleManager().getNestedDefinition(definitionId);
    return PropertiesUtils.newPropertyCollection(collection, definitionId,
                                 MessageFlowUtils.createElement(document, nestedDefinition,
                                                                xmlOrderService.getXmlOrder(definitionId)));
  }

  /**
   * Kept consistent with equals: every payload target hashes to 31, and every other non-variable
   * target hashes to 13. For a variable, result starts at 1 and becomes 31 plus the name's hash,
   * then 31 times that plus the category's hash. For example, a variable named x gives 31*(31+120)
   * plus the category hash.
   */
  @Override
  public int hashCode() {
    if (isPayload()) {
      return 31;
    } else if (!isVariable()) {
      return 13;
    } else {
      final int prime = 31;
      int result = 1;
      result = prime * result + (getVariableName() == null ? 0 : getVariableName().hashCode());
      result = prime * result + (getCategory() == null ? 0 : getCategory().hashCode());
      return result;
    }
  }

  /**
   * Payload and non-variable targets compare by kind alone: any two payload targets are equal, and
   * any two targets that are neither payload nor variable are equal. Two variables are equal when
   * category and variable name both match. So wrappers of the same element, or of different
   * elements with the same name, compare equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    MessageTransformTransformationTarget other = (MessageTransformTransformationTarget) obj;
    // The payload checks come first, so by the time the variable checks run, neither side is a
    // payload.
    if (this.isPayload()) {
      return other.isPayload();
    } else if (other.isPayload()) {
      return this.isPayload();
    } else if (!this.isVariable()) {
      return !other.isVariable();
    } else if (!other.isVariable()) {
      return !this.isVariable();
    } else {
      if (getCategory() == null) {
        if (other.getCategory() != null) {
          return false;
        }
      } else if (!getCategory().equals(other.getCategory())) {
        return false;
      }
      if (getVariableName() == null) {
        if (other.getVariableName() != null) {
          return false;
        }
      } else if (!getVariableName().equals(other.getVariableName())) {
        return false;
      }
      return true;
    }
  }

  /**
   * Message children are listed before variable children, each group in the order
   * getPropertyCollections returns them. Collections flagged as erased are dropped. Each remaining
   * collection gets a new wrapper, so the returned targets do not share cached sources with
   * earlier wrappers.
   */
  public static List<ITransformationTarget> findTargets(IMuleProject project,
                                                        PropertyCollection newPropertyCollection) {
    Stream<PropertyCollection> messageStream = findCollection(newPropertyCollection,
                                                              "http://www.garletia.org/schema/mule/ee/core/message")
        .flatMap(messageCollection -> Optional
            .of(getNestedElementProperties(messageCollection,
                                           "http://www.garletia.org/schema/mule/ee/core/set-payload",
                                           "http://www.garletia.org/schema/mule/ee/core/set-attributes").stream()))
        .orElse(Stream.empty());

    Stream<PropertyCollection> variablesStream = findCollection(newPropertyCollection,
                                                                "http://www.garletia.org/schema/mule/ee/core/variables")
        .flatMap(variablesCollection -> Optional
            .of(getNestedElementProperties(variablesCollection,
                                           "http://www.garletia.org/schema/mule/ee/core/set-variable").stream()))
        .orElse(Stream.empty());

    return Stream.concat(messageStream, variablesStream)
        .filter(IPropertyCollectionReadCapability::notErased)
        .map(props -> MessageTransformTransformationTarget.wrap(project, props))
        .collect(Collectors.toList());
  }

  /**
   * Matches each child name against each id followed by ';'. Requiring ';' right after the id
   * keeps an id from matching a longer id it is a prefix of. A child that matches several ids is
   * added once per match, and a collection with no children gives an empty list.
   */
  public static List<PropertyCollection> getNestedElementProperties(PropertyCollection currentPropertyCollection,
                                                                    String... nestedElementIds) {
    List<PropertyCollection> propertyCollections = currentPropertyCollection.getPropertyCollections();
    List<PropertyCollection> propertyCollectionsToReturn = new ArrayList<PropertyCollection>();
    for (PropertyCollection propertyCollection : propertyCollections) {
      for (String nestedElementId : nestedElementIds) {
        if (propertyCollection.getName().contains(nestedElementId + ";")) {
          propertyCollectionsToReturn.add(propertyCollection);
        }
      }
    }
    return propertyCollectionsToReturn;
  }

  /**
   * Removes all observers and leaves the cached source as it is.
   */
  @Override
  public void dispose() {
    this.deleteObservers();
  }

}
