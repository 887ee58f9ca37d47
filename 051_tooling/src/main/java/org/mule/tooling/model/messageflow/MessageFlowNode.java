/*
 * Abstract base for the nodes of a message flow. It keeps the node's type, description, definition
 * and property collection. Its display name and its initial properties come from a pluggable name
 * provider. Setters act only when the value differs; when an XML element is bound, they write the
 * change back through MuleConfigurationXmlGenerator. The node observes the collection handed to
 * setProperties and relays its changes as "properties" notifications. A name change also fires
 * PATH_CHANGE when the definition's path expression uses the name.
 */
package org.mule.tooling.model.messageflow;

import java.util.Observable;
import java.util.Observer;

import javax.xml.namespace.QName;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;
import org.mule.tooling.model.module.NodeDefinition;

public abstract class MessageFlowNode extends MessageFlowEntity implements Observer, IMessageFlowNode {

  public static final String TYPE_PROPERTY = "type";
  public static final String DESCRIPTION_PROPERTY = "description";
  /**
   * Event type fired when a rename may alter a path that is built from the node name.
   */
  public static final String PATH_CHANGE = "pathChange";

  protected String type;
  private  NodeDefinition definition;

  protected String description;
  protected PropertyCollection properties;
  protected INodeNameProvider nameProvider;

  public MessageFlowNode() {
    this(new DefaultNodeNameProvider());
  }

  public MessageFlowNode(INodeNameProvider nameProvider) {
    this(nameProvider, null);
  }

  public MessageFlowNode(IElementWrapper element) {
    this(new DefaultNodeNameProvider(), element);
  }

  /**
   * The provider builds the initial properties from the element; this constructor does not
   * register the node as an observer of that collection, only setProperties does.
   */
  public MessageFlowNode(INodeNameProvider nameProvider, IElementWrapper element) {
    super(element);
    this.nameProvider = nameProvider;
    this.properties = nameProvider.buildPropertyCollection(element);
  }

  @Override
  public IReadOnlyPropertyCollection getProperties() {
    // Lazily creates an empty collection, so callers never get a wrapper around null.
    if (properties == null)
      this.properties = new PropertyCollection();
    
    return new ReadOnlyPropertyCollection(properties);
  }

  @Override
  public PropertyCollection getPropertiesForEdit(IElementWrapper element) {
    // A null element or the node's own element edits the top-level collection; any other element
    // is looked up inside it.
    if ((element == null) || element.equals(this.getElement()))
      return properties;
    return properties.getPropertyCollectionForEdit(element);
  }

  @Override
  public void setProperties(PropertyCollection value) {
    setProperties(value, true);
  }

  public void setProperties(PropertyCollection value, boolean fireNotification) {
    if (different(getProperties(), value)) {
      // Detaches from the old collection so its later edits no longer fire notifications for this
      // node.
      if (this.properties != null)
        this.properties.deleteObserver(this);
      this.properties = value;
      // Regenerates the node's XML from the new properties only when the node is backed by an
      // element and a generator exists for it.
      if (this.getElement() != null) {
        final INodeXmlGenerator generator = MuleConfigurationXmlGenerator.getGeneratorForNode(this);
        if (generator != null) {
          generator.update(this);
        }
      }
      if (this.properties != null) {
        this.properties.addObserver(this);
      }
      // Passing false lets callers swap collections silently; observers of the node then see no
      // "properties" event.
      if(fireNotification)
        notifyChanged("properties");
    }
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setDescription(String value) {
    // Fires no change notification; only the XML is updated, and only when the element's QName
    // supports the documentation namespace.
    if (different(getDescription(), value)) {
      description = value;
      if (this.getElement() != null) {
        QName qName = element.getQName();
        if (qName != null && MuleConfigurationXmlGenerator.supportsDocNS(qName, this)) {
          MuleConfigurationXmlGenerator.processDocDesc(element, this);
        }
      }
    }
  }

  @Override
  public String getName() {
    return nameProvider.getDisplayName(this);
  }

  @Override
  public void setName(String value) {
    if (different(getName(), value)) {
      // The provider owns the name, so a rename goes through it rather than a field.
      nameProvider.setDisplayName(this, value);
      //Update the name on the xml only if we are working with documentation nodes
      if (this.getElement() != null && nameProvider instanceof DefaultNodeNameProvider) {
          new MuleConfigurationXmlGenerator().processDocumentation(getElement(), this);
      }
      notifyChanged("name");
      // Dependents of a node path are told to refresh only when the definition's path expression
      // refers to "name".
      if(this.getDefinition() instanceof IPathExpression){
        IPathExpression def = (IPathExpression)this.getDefinition();
        if(def.getPathExpression().contains("name")){
          notifyChanged(PATH_CHANGE );
        }
      }
    }
  }

  @Override
  public String getType() {
    return type;
  }

  public void setType(String value) {
    if (different(type, value)) {
      type = value;
      notifyChanged(TYPE_PROPERTY);
    }
  }

  @Override
  public void accept(MessageFlowEntityVisitor visitor) {
  }

  @Override
  public void update(Observable o, Object arg) {
    // Only events from the currently attached collection are relayed; any other observable is
    // ignored.
    if (o == this.properties) {
      this.notifyChanged("properties");
    }
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public NodeDefinition getDefinition()
  {
    return definition;
  }

  public void setDefinition(NodeDefinition definition)
  {
    this.definition = definition;
  }
}
