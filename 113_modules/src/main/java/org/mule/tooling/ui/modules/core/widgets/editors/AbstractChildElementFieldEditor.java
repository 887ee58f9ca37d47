/*
 * Edits the nested child elements of a flow node through a control built by a subclass. loadFrom
 * picks the node's child property collections that belong to this attribute, drops erased ones,
 * keeps them in defs and passes them to initUI. saveTo writes each entry of defs back into the
 * property map under its own name. validate walks defs and their nested collections and returns
 * the first required-field or validator error it finds. delete marks a collection as erased in
 * place rather than removing it, so the entry stays in defs while flagged.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.DummyFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IMessageFlowNodeAware;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.IValueConverter;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildElementAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.INestedElementChooser;

public abstract class AbstractChildElementFieldEditor extends BaseAbstractFieldEditor implements IMessageFlowNodeAware {
  @Override
  public boolean isEnabled() {
    // The editor counts as enabled only when both the main control and the event control are
    // enabled; by default getEventControl returns the same control.
    boolean enabled = control.isEnabled();
    if (enabled && getEventControl() != null) {
      enabled = getEventControl().isEnabled();
    }
    return enabled;
  }

  /**
   * Set once in the constructor from createControl and returned by getControl and
   * getContentControl.
   */
  protected Control control;
  protected PropertyChangeSupport support = new PropertyChangeSupport(this);
  protected AttributeContext context;
  /**
   * Holds the nested collections being edited. loadFrom fills it, and saveTo and validate read it;
   * setDefs can replace it, even with null.
   */
  protected List<PropertyCollection> defs = new ArrayList<PropertyCollection>();
  private boolean loaded;
  private IMessageFlowNode node;

  protected AttributesPropertyPage page;

  public AbstractChildElementFieldEditor(AttributeContext ctx, AttributeHelper helper, Composite parent) {
    super(helper);
    this.context = ctx;
    // createControl runs inside this constructor, before any subclass field initializers, so
    // overrides must not depend on subclass fields. The context is assigned first because it may
    // be read there.
    this.control = createControl(parent);
    runPostCreateControlActions();
  }

  protected Control getEventControl() {
    return control;
  }

  public Map<String, AttributesPropertyPage> getAttributePages() {
    // Returning null makes validate skip the editor lookup, so every empty required plain
    // attribute is reported as an error.
    return null;
  }

  @Override
  public void setParentPage(AttributesPropertyPage page) {
    this.page = page;
  }

  protected abstract Control createControl(Composite parent);

  protected void runPostCreateControlActions() {

  }

  public List<PropertyCollection> getDefs() {
    return defs;
  }

  public void addToDefs(PropertyCollection propCol) {
    defs.add(propCol);
  }

  public void addToDefs(Collection<PropertyCollection> props) {
    defs.addAll(props);
  }

  public void clearDefs() {
    // The null check covers a list set to null through setDefs.
    if (defs != null)
      defs.clear();
  }

  public void removeFromDefs(PropertyCollection propCol) {
    defs.remove(propCol);
  }

  public boolean loaded() {
    return loaded;
  }

  @Override
  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    // Old definitions are cleared before reloading, so calling this twice does not duplicate
    // entries.
    clearDefs();
    loaded = true;
    this.node = node;
    // Erased collections are filtered out here, on load, and not again in saveTo.
    addToDefs(getNotErased(getChildProps(props)));
    initUI(getDefs());
  }

  public List<PropertyCollection> getChildProps(PropertyCollectionMap props) {
    ArrayList<PropertyCollection> ret = new ArrayList<PropertyCollection>();
    PropertyCollection properties = props.asPropertyCollection();
    // Nested properties are sorted before their collections are read, so ret follows the sorted
    // order.
    ChildElementAttributeHelper.sortNestedProperties(properties);
    List<PropertyCollection> propertyCollections = properties.getPropertyCollections();
    ChildElementAttributeHelper h = (ChildElementAttributeHelper) getHelper();
    List<NestedDefinition> allowedDefinitions = h.getAllowedDefinitions();
    IValueConverter persistence = getHelper().getPersistence();
    // When the helper has no converter, a chooser service is looked up on the nested definition
    // registered under the helper id.
    if (persistence == null) {
      String id = getHelper().getId();
      NestedDefinition nestedElement = MuleCorePlugin.getModuleManager().getNestedDefinition(id);
      if (nestedElement != null) {
        persistence = (IValueConverter) nestedElement.getService(INestedElementChooser.class);
      }
    }
    if (persistence instanceof INestedElementChooser) {
      INestedElementChooser nestedElementChooser = (INestedElementChooser) persistence;
      // A chooser collapses all child collections into the single collection it returns for this
      // id.
      PropertyCollection adjust = nestedElementChooser.adjust(new ArrayList<PropertyCollection>(propertyCollections), getHelper().getId());
      ret.add(adjust);
    } else {
      for (PropertyCollection c : propertyCollections) {
        String name = c.getName();
        // Child collection names look like "@abc;1": the leading '@' and everything from the last
        // ';' are removed, giving "abc", which is compared with the allowed definition ids.
        if (name != null && name.length() > 0 && name.startsWith("@")) {
          name = name.substring(1);
          name = name.substring(0, name.lastIndexOf(';'));
          for (NestedDefinition d : allowedDefinitions) {
            if (d.getId().equals(name)) {
              // A collection is added once for each allowed definition with a matching id.
              ret.add(c);
            }
          }
        }
      }
    }
    return ret;
  }

  public static NestedDefinition getNodeDef(PropertyCollection p) {
    String name = p.getName();
    // This uses the same "@id;suffix" decoding as getChildProps; any other non-empty name is used
    // as the id unchanged.
    if (name != null && name.length() > 0 && name.startsWith("@")) {
      name = name.substring(1);
      name = name.substring(0, name.lastIndexOf(';'));
    }
    if (name != null && name.length() > 0) {
      return MuleCorePlugin.getModuleManager().getNestedDefinition(name);
    }
    return null;
  }

  protected abstract void initUI(List<PropertyCollection> defs);

  @Override
  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
    for (PropertyCollection def : getDefs()) {
      String name = def.getName();
      PropertyCollectionMap defsMap = new PropertyCollectionMap(def);
      props.addPropertyCollection(name, defsMap);
    }
  }

  protected static String getNestedElementLabel(NestedDefinition nodeDef, PropertyCollection p) {
    // Builds the label as "prefix:localPart" and then appends each shown property. For example,
    // prefix "x", local part "y" and properties a=1 and b=2 give "x:y a=1, b=2".
    String string = nodeDef.getMuleElement().getPrefix() + ":" + nodeDef.getMuleElement().getLocalPart();
    AbstractComponentMeta s = (AbstractComponentMeta) nodeDef.getService(AbstractComponentMeta.class);
    if (p != null) {
      StringBuilder bs = new StringBuilder();
      for (Property r : p.getProperties()) {
        // Names containing ';' are skipped and kept out of the label, as are transient attributes
        // and empty values.
        if (r.getName().contains(";")) {
          continue;
        }
        if (s != null) {
          AttributeHelper attribute = s.getAttribute(r.getName());
          if (attribute != null && attribute.isTransient()) {
            continue;
          }
        }
        if (r.getValue() != null && r.getValue().length() > 0)
          bs.append(" " + r.getName() + "=" + r.getValue() + ",");
      }
      if (bs.length() > 0)
        bs.deleteCharAt(bs.length() - 1);
      string += bs.toString();

    }
    return string;
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    support.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertChangeListener(PropertyChangeListener listener) {
    support.removePropertyChangeListener(listener);
  }

  @Override
  public Control getControl() {
    return control;
  }

  public Message validate() {
    List<PropertyCollection> propertyCollections = getDefs();
    return validate(propertyCollections);
  }

  protected Message validate(List<PropertyCollection> propertyCollections) {
    if (getHelper().isRequired()) {
      // An empty list is reported as missing only for table editors; other subclasses with no
      // children pass this check.
      if (propertyCollections.isEmpty() && this instanceof ChildElementTableFieldEditor) {
        return MessageBuilder.newErrorMessage("Element '" + getHelper().getCaption() + "' is required", getLocation()).build();
      }
    }
    // The loop runs over a copy, so validators that change the list cannot disturb it.
    for (PropertyCollection p : new ArrayList<PropertyCollection>(propertyCollections)) {

      NestedDefinition nodeDefinition = getNodeDef(p);
      if (nodeDefinition == null) {
        continue;
      }
      AbstractComponentMeta ms = (AbstractComponentMeta) nodeDefinition.getService(AbstractComponentMeta.class);
      Collection<AttributeHelper> attributeHelpers = ms.getAllAttributes();
      PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(p);
      // This is a hook that lets subclasses adjust the map before attribute values are read; it
      // does nothing by default.
      processMap(propertyCollectionMap);
      for (AttributeHelper attributeHelper : attributeHelpers) {
        String current = propertyCollectionMap.getProperty(attributeHelper.getId(), "").trim();
        String elementName = getElementName(nodeDefinition);
        if (attributeHelper.isRequired() && current.length() == 0) {
          if (attributeHelper instanceof ChildElementAttributeHelper) {
            // A nested element attribute reports an error only when it is multiple and
            // actuallyEmpty agrees. Because actuallyEmpty returns false by default, this case
            // needs a subclass override.
            if (((ChildElementAttributeHelper) attributeHelper).isMultiple() && actuallyEmpty(attributeHelper)) {
              return MessageBuilder.newErrorMessage("Nested element " + elementName + " is missed", getLocation()).build();
            }
          } else {
            Map<String, AttributesPropertyPage> pages = getAttributePages();
            String id = attributeHelper.getId();
            IFieldEditor editor = null;
            if (pages != null) {
              for (AttributesPropertyPage page : pages.values()) {
                editor = (IFieldEditor) page.getEditors().get(id);
                if (editor != null) {
                  break;
                }
              }
            }
            // a dummy or disabled editor does not demand the required value
            boolean notEnforced = editor instanceof DummyFieldEditor
                || (editor instanceof StringFieldEditor && !((StringFieldEditor) editor).isEnabled());
            if (!notEnforced) {
              return MessageBuilder.newErrorMessage("Attribute " + attributeHelper.getId() + " of nested element " + elementName + " is required", getLocation())
                  .build();
            }
          }
        }
        IValidator validator = attributeHelper.getValidator();
        if (validator != null) {
          // Validators run inside an editNested/finishEdit pair, and finally closes the pair even
          // when a validator throws.
          ChildElementEditStack.editNested(propertyCollections, null, false);
          try {
            String m;
            if (validator instanceof IEntityAwareValidator) {
              m = ((IEntityAwareValidator) validator).validate(current, context, getMessageFlowNode(), this);
            } else {
              m = validator.validate(current, context, attributeHelper);
            }
            if (m != null) {
              return MessageBuilder.newErrorMessage(m + " (error in nested element " + elementName + ")", getLocation()).build();
            }
          } finally {
            ChildElementEditStack.finishEdit();
          }
        }
      }
      // The check recurses into grandchild collections, and the first non-OK message ends the
      // whole walk.
      Message validate = validate(p.getPropertyCollections());
      if (validate != ValidationConstants.MESSAGE_OK) {
        return validate;
      }
    }
    return ValidationConstants.MESSAGE_OK;
  }

  private String getElementName(NestedDefinition nodeDefinition) {
    String definitionName = nodeDefinition.getName();
    String definitionId = nodeDefinition.getId();
    // When the definition has no name, the part of the id after its last '/' is used. For example,
    // "a/b/c" becomes "c", and an id without '/' is used whole, since -1 + 1 is 0.
    String elementName = (definitionName != null && !definitionName.isEmpty()) ? definitionName : definitionId.substring(Math.max(definitionId.lastIndexOf('/') + 1, 0), definitionId.length());
    return elementName;
  }

  protected boolean actuallyEmpty(AttributeHelper h) {
    return false;
  }

  protected void processMap(PropertyCollectionMap propertyCollectionMap) {

  }

  @Override
  public Control getContentControl() {
    return getControl();
  }

  public void setDefs(List<PropertyCollection> defs) {
    this.defs = defs;
  }

  @Override
  public IMessageFlowNode getMessageFlowNode() {
    return node;
  }

  @Override
  public void setMessageFlowNode(IMessageFlowNode node) {
    this.node = node;
  }

  /**
   * @deprecated use {@link #getMessageFlowNode()}
   */
  @Deprecated
  public MessageFlowNode getNode() {
    // This returns null whenever the stored node is an IMessageFlowNode of another type.
    if (node instanceof MessageFlowNode) {
      return (MessageFlowNode) node;
    } else {
      return null;
    }
  }

  /**
   * @deprecated use {@link #setMessageFlowNode(IMessageFlowNode)}
   */
  @Deprecated
  public void setNode(MessageFlowNode node) {
    setMessageFlowNode(node);
  }

  @Override
  public boolean isDisposed() {
    // A missing control counts as disposed.
    if (getControl() != null && !getControl().isDisposed()) {
      return false;
    } else {
      return true;
    }
  }

  protected List<PropertyCollection> getNotErased(List<PropertyCollection> defs) {
    List<PropertyCollection> ret = new ArrayList<PropertyCollection>(defs.size());
    for (PropertyCollection c : defs) {
      if (!c.isErased()) {
        ret.add(c);
      }
    }
    return ret;
  }

  protected void delete(List<PropertyCollection> parentCollection, PropertyCollection propertyCollectionToDelete) {
    // When the target is a direct child, the first equal entry is flagged as erased and the method
    // returns at once, without revalidating. Otherwise the search descends into every child's
    // nested collections and then revalidates the page.
    if (parentCollection.contains(propertyCollectionToDelete)) {
      for (PropertyCollection propertyCollectionParent : parentCollection) {
        if (propertyCollectionParent.equals(propertyCollectionToDelete)) {
          propertyCollectionParent.setErased(true);
          break;
        }
      }
      return;
    }
    for (PropertyCollection p : parentCollection) {
      delete(p.getPropertyCollections(), propertyCollectionToDelete);
    }
    revalidateParent();
  }

  protected void revalidateParent() {
    // Does nothing until setParentPage has been called.
    if (page != null) {
      page.validate();
    }
  }

}
