/*
 * Undoable command that replaces a node's property collection and keeps dependent state in step.
 * On execute it sets the after collection, fires an edited event and a properties event, and
 * renames the node from its display-name attribute. It also updates any global entry with the same
 * entity id and fires an exchange-pattern event when that value differs between before and after.
 * Undo writes a writable form of the before collection back along the same path. The constructor
 * first carries three auxiliary layout values from before into after.
 */
package org.mule.tooling.messageflow.command;

import java.util.List;

import org.eclipse.gef.commands.Command;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.MessageFlowEntityEditedEvent;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.events.ExchangePatternChangedEvent;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.EndpointDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * T is the node type held by the decorator; execute and undo act on that entity.
 */
public class UpdatePropertiesCommand<T extends IMessageFlowNode> extends Command {

  private EntityDecorator<T> decorator;
  /**
   * May be null, in which case no auxiliary values are carried over.
   */
  private IReadOnlyPropertyCollection before;
  private PropertyCollection after;
  private MuleConfigurationDecorator configDecorator;

  private IMuleProject muleProject;


  public UpdatePropertiesCommand(IMuleProject muleProject, MuleConfigurationDecorator configDecorator,
                                 EntityDecorator<T> decorator, IReadOnlyPropertyCollection before,
                                 PropertyCollection after) {
    this.muleProject = muleProject;
    this.decorator = decorator;
    this.before = before;

    // The auxiliary index, wrapIn and wrappedIn values are carried into the new collection so they
    // are kept after the update.
    saveProperty(before, after, "index");
    saveProperty(before, after, "wrapIn");
    saveProperty(before, after, "wrappedIn");

    this.after = after;
    this.configDecorator = configDecorator;
  }

  /**
   * Looks up the key auxiliary;name, for example auxiliary;index, in before and appends a writable
   * form of it to after when found.
   */
  private void saveProperty(IReadOnlyPropertyCollection before, PropertyCollection after, String propertyName) {
    IReadOnlyProperty prop = (before == null) ? null
        : PropertiesUtils.findPropertyReadOnlyByName(before.getProperties(), "auxiliary" + ";" + propertyName);
    if (prop != null) {
      after.getProperties().add(PropertiesUtils.toWritableProperty(prop));
    }
  }

  private void setProperties(IMessageFlowNode node, PropertyCollection newProperties,
                             IReadOnlyPropertyCollection previousProperties) {

    // The properties are set first, then the edited event is fired with the previous collection so
    // listeners can compare old and new.
    node.setProperties(newProperties);
    MuleCorePlugin.getEventBus().fireEvent((IEvent) new MessageFlowEntityEditedEvent(muleProject, (MessageFlowEntity) node,
                                                                            previousProperties));
  }

  @Override
  public void execute() {
    EventBus eventBus = MuleCorePlugin.getEventBus();
    EntityDecorator<T> decorator = getDecorator();
    PropertyCollection newProperties = getAfter();
    T entity = decorator.getEntity();
    setProperties(entity, newProperties, getBefore());
    decorator.fireEvent("properties");
    if (configDecorator != null) {
      // Global elements keep their name. Other entities take the value of their definition's
      // display-name attribute, or keep their current name if after lacks it. For example, a
      // display-name attribute of name with name=foo in after renames the entity to foo.
      if (!(entity instanceof GlobalElement)) {
        String displayNameAttribute = entity.getDefinition().getDisplayNameAtribute();
        String newName =
            (newProperties.getProperty(displayNameAttribute) != null) ? newProperties.getProperty(displayNameAttribute)
                .getValue() : entity.getName();
        entity.setName(newName);
      }
      List<IMessageFlowEntity> globalEntries = ((MuleConfiguration) configDecorator.getEntity()).getGlobalEntries();

      for (IMessageFlowEntity globalEntry : globalEntries) {
        // Global entries sharing the entity id get the same new properties and event, so both stay
        // in step.
        if (globalEntry.getEntityId().equals(decorator.getEntity().getEntityId())) {
          MessageFlowNode globalNode = (MessageFlowNode) globalEntry;
          setProperties(globalNode, newProperties, getBefore());
        }
      }
      configDecorator.fireEvent("globals");
    }

    // Exchange-pattern events fire only for endpoint decorators whose pattern changed. The bus
    // event is sent only if the active editor has an edit part for the entity.
    if (decorator instanceof EndpointDecorator) {
      if (didExchangePatternChange()) {
        EndpointDecorator endpointDecorator = (EndpointDecorator) decorator;
        MessageFlowEditor editor = MessageFlowUtils.getFlowEditorFromActivePage();
        EntityEditPart<?> editPart = editor.findEditPart((MessageFlowEntity) entity);
        if (editPart != null) {
          ExchangePatternChangedEvent event = new ExchangePatternChangedEvent(editPart);
          eventBus.fireEvent(event);
        }
        endpointDecorator.fireExchangePatternChanged();
      }
    }
  }

  @Override
  public void undo() {
    // Before is converted to a writable collection because setProperties needs a
    // PropertyCollection.
    PropertyCollection beforePropertyCollection =
        PropertiesUtils.toWritablePropertyCollection((IPropertyCollectionReadCapability) getBefore());
    // The node's current properties, which are the after set, are reported as the previous state
    // for the edited event.
    setProperties(getDecorator().getEntity(), beforePropertyCollection, decorator.getEntity().getProperties());
    if (configDecorator != null) {
      PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(beforePropertyCollection);
      // Undo restores the name from the name property, falling back to the current name, rather
      // than from the display-name attribute that execute uses.
      String property = propertyCollectionMap.getProperty("name", decorator.getEntity().getName());
      decorator.getEntity().setName(property);
      List<IMessageFlowEntity> globalEntries = ((MuleConfiguration) configDecorator.getEntity()).getGlobalEntries();

      for (IMessageFlowEntity globalEntry : globalEntries) {
        if (globalEntry.getEntityId().equals(getDecorator().getEntity().getEntityId())) {
          MessageFlowNode globalNode = (MessageFlowNode) globalEntry;
          setProperties(globalNode, beforePropertyCollection, decorator.getEntity().getProperties());
        }
      }
      configDecorator.fireEvent("globals");
    }

    if (decorator instanceof EndpointDecorator) {
      // Only the decorator is notified on undo; no ExchangePatternChangedEvent is sent on the bus.
      if (didExchangePatternChange()) {
        ((EndpointDecorator) decorator).fireExchangePatternChanged();
      }
    }

  }

  /**
   * A missing exchange-pattern counts as an empty string. For example, before one-way and after
   * absent compares one-way with the empty string and returns true; absent on both sides returns
   * false.
   */
  protected boolean didExchangePatternChange() {
    PropertyCollectionMap bprops = new PropertyCollectionMap(getBefore());
    PropertyCollectionMap aprops = new PropertyCollectionMap(getAfter());
    String bexchange = bprops.getProperty("exchange-pattern", "");
    String aexchange = aprops.getProperty("exchange-pattern", "");
    return !bexchange.equals(aexchange);
  }

  public EntityDecorator<T> getDecorator() {
    return decorator;
  }

  public void setDecorator(EntityDecorator<T> decorator) {
    this.decorator = decorator;
  }

  public IReadOnlyPropertyCollection getBefore() {
    return before;
  }

  public PropertyCollection getAfter() {
    return after;
  }

  /**
   * Replacing after here bypasses the constructor, so the auxiliary values are not copied into the
   * new collection.
   */
  public void setAfter(PropertyCollection after) {
    this.after = after;
  }
}
