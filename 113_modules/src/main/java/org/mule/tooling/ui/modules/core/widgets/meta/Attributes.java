/*
 * Describes one XML element type as named attribute groups, and converts both ways between a flow
 * node's properties and a dom4j element. Groups are kept by caption in insertion order; generate,
 * start and the conversion helpers walk them in that order and delegate to each group. start
 * builds an element in the primary namespace from the node's properties and appends it to the
 * context's parent. getNamespaces adds the namespaces that single attributes contribute, and merge
 * and copy combine or duplicate descriptions.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class Attributes extends MetaDescriptionEntry implements IModelGenerator, INodeXmlGenerator {

  /**
   * Keyed by caption; a LinkedHashMap makes every walk over the groups follow insertion order.
   */
  private LinkedHashMap<String, AttributeGroup> groups = new LinkedHashMap<String, AttributeGroup>();
  protected final List<Namespace> nameSpace = new ArrayList<Namespace>();
  protected final Namespace primary;
  protected String localName;
  protected VersionRange range;

  public String getLocalName() {
    return localName;
  }

  public void setLocalName(String localName) {
    this.localName = localName;
  }

  /**
   * The primary namespace is always the first entry of nameSpace, followed by any extras; a null p
   * is stored as a null entry.
   */
  public Attributes(String localName, Namespace p, Namespace... ns) {
    nameSpace.add(p);
    this.primary = p;
    this.localName = localName;
    nameSpace.addAll(Arrays.asList(ns));
  }

  /**
   * Replaces any existing group that has the same caption.
   */
  public AttributeGroup newGroup(String caption) {
    AttributeGroup attributeGroup = new AttributeGroup(caption);
    groups.put(caption, attributeGroup);
    return attributeGroup;
  }

  /**
   * Get-or-create: an unknown caption yields a new empty group that is also registered.
   */
  public AttributeGroup getGroup(String caption) {
    if (groups.containsKey(caption)) {
      return groups.get(caption);
    }
    return newGroup(caption);
  }

  protected void fromPropertiesToElement(PropertyCollectionMap map, Element element) {
    for (AttributeGroup h : getGroups()) {
      h.fromPropertiesToElement(map, element);
    }
  }

  String top;

  public String getTopAnchor() {
    return top;
  }

  public void setTopAnchor(String top) {
    this.top = top;
  }

  protected void fromElementToProperties(Element element, PropertyCollectionMap map) {
    for (AttributeGroup h : getGroups()) {
      h.fromElementToProperties(element, map);
    }
  }

  public void generate(Element muleModel, MessageFlowEntity uiModel) {
    for (AttributeGroup t : getGroups()) {
      t.generate(muleModel, uiModel);
    }
  }

  public List<Namespace> getNamespaces(MessageFlowEntity entity) {
    // Works on a copy, so attribute-contributed namespaces don't build up in nameSpace across
    // calls.
    ArrayList<Namespace> arrayList = new ArrayList<Namespace>(nameSpace);
    for (AttributeGroup g : groups.values()) {
      for (AttributeHelper h : g.elements()) {
        h.addNamespaces(arrayList, entity);
      }
    }
    return arrayList;
  }

  public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
    Element el = DocumentHelper.createElement(new QName(localName, primary));

    // The entity must be a MessageFlowNode, or this cast throws ClassCastException.
    MessageFlowNode node = (MessageFlowNode) entity;
    PropertyCollection properties = node.getProperties();
    PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(properties);
    HashSet<String> set = new HashSet<String>();
    for (AttributeGroup g : getGroups()) {
      g.fillElement(el, node, propertyCollectionMap, context, properties, set);
    }
    // Attached to the context's parent before it is returned, so callers receive an element
    // already in the tree.
    context.getParent().add(el);
    return el;
  }

  public void finish(MessageFlowEntity entity, FlowTransformerContext context) {
  }

  /**
   * Resolves name relative to the runtime class's package and reads it into the group "general".
   */
  protected void read(String name) {
    AttributeReader.readAttributes(this, getClass().getResourceAsStream(name), "general", null);
  }

  public Collection<AttributeGroup> getGroups() {
    return groups.values();
  }

  /**
   * The other description's groups come first, in its order, followed by groups only this one has.
   * A shared caption keeps this object's group after merging the other's into it. Example: this
   * [A, B] merged with [B, C] gives [B, C, A].
   */
  public void merge(Attributes attributes) {
    LinkedHashMap<String, AttributeGroup> newMap = new LinkedHashMap<String, AttributeGroup>();
    for (String s : attributes.groups.keySet()) {
      if (groups.containsKey(s)) {
        AttributeGroup attributeGroup = groups.get(s);
        attributeGroup.merge(attributes.groups.get(s));
        newMap.put(s, attributeGroup);
      } else {
        newMap.put(s, attributes.groups.get(s));
      }
    }
    for (String s : groups.keySet()) {
      if (!newMap.containsKey(s)) {
        newMap.put(s, groups.get(s));
      }
    }

    groups = newMap;
  }

  public Attributes copy() {
    // Each group goes through AttributeGroup.copy, so the copy holds its own group objects instead
    // of this description's.
    Attributes result = new Attributes(localName, primary, nameSpace.toArray(new Namespace[nameSpace.size()]));
    for (String s : groups.keySet()) {
      result.groups.put(s, groups.get(s).copy());
    }
    result.caption = caption;
    result.top = top;
    result.setRange(getRange());
    result.setEEOnly(this.isEEOnly());
    return result;
  }

  /**
   * True when no group has any element, and also when there are no groups at all.
   */
  public boolean isEmpty() {
    boolean hasContents = false;
    for (AttributeGroup s : groups.values()) {
      if (s.elements().iterator().hasNext()) {
        hasContents = true;
      }
    }
    return !hasContents;
  }
}
