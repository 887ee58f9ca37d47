/*
 * Root model of one configuration document. It holds the document wrapper, the global entries and
 * the flows. Both lists are created lazily as observable lists with this object as their observer.
 * List-structure events and PATH_CHANGE events invalidate the lazily built path cache, which maps
 * entities to MulePath values and back. Every event is then passed to doUpdate. The root element's
 * properties live in a single collection, and the module definition is resolved on demand from the
 * configuration's fixed type.
 */
package org.mule.tooling.model.messageflow;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.Scope;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.messageflow.path.MulePathsCache;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;
import org.mule.tooling.model.module.NodeDefinition;

public class MuleConfiguration extends MessageFlowEntity implements IMessageFlowNode, Observer {

  /**
   * List containing the global entries.
   * 
   * See: org.mule.tooling.model.messageflow.GlobalElement
   * 
   */
  protected List<IMessageFlowEntity> globalEntries;

  /**
   * List containing Flows
   */
  protected List<Container> flows;

  protected String description;
  protected String imageData;
  protected String name;
  protected String globalFunctionInline;
  /**
   * Property collection for the root element; it starts empty and is replaced wholesale by
   * setProperties.
   */
  private PropertyCollection value;
  private boolean isReadOnly;
  private IDocumentWrapper document;
  private NodeDefinition muleDefinition;
  /**
   * Scope and visibility start at the platform defaults until a caller overrides them.
   */
  private String scope = Scope.DEFAULT.getValue();
  private String visibility = Scope.Visibility.GLOBAL.getValue();
  private MulePathsCache pathsCache;

  public MuleConfiguration(IDocumentWrapper document) {
    super(document.getRootElement());
    this.document = document;
    this.value = new PropertyCollection();
  }

  public List<IMessageFlowEntity> getGlobalEntries() {
    // The list is created once with this object as observer, so adds and removes reach update and
    // invalidate the path cache.
    if (globalEntries == null) {
      final ObservableListDecorator<IMessageFlowEntity> observableList = ObservableListDecorator.create();
      observableList.addObserver(this);
      globalEntries = observableList;
    }
    return globalEntries;
  }

  public List<Container> getFlows() {
    if (flows == null) {
      final ObservableListDecorator<Container> observableList = ObservableListDecorator.create();
      observableList.addObserver(this);
      flows = observableList;
    }
    return flows;
  }

  public Optional<Container> getFlow(String flowName) {
    // Unlike getFlows, this does not create the list; before any flow was added it returns empty.
    if (flows == null) {
      return Optional.empty();
    }
    
    // Linear scan in list order; with duplicate names the first flow wins.
    for(Container flow : flows) {
      if(flow.getName().equals(flowName)) {
        return Optional.of(flow);
      }
    }
    
    return Optional.empty();
  }

  public boolean isReadOnly() {
    return isReadOnly;
  }

  public void setReadOnly(boolean isReadOnly) {
    this.isReadOnly = isReadOnly;
  }

  public String getGlobalFunctionInline() {
    return globalFunctionInline;
  }

  public void setGlobalFunctionInline(String globalFunctionInline) {
    this.globalFunctionInline = globalFunctionInline;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setDescription(String value) {
    if (different(description, value)) {
      description = value;
      notifyChanged("description");
    }
  }

  public String getImageData() {
    return imageData;
  }

  public void setImageData(String value) {
    if (different(imageData, value)) {
      imageData = value;
      notifyChanged("imageData");
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String value) {
    if (different(name, value)) {
      name = value;
      notifyChanged("name");
    }
  }

  @Override
  public void accept(MessageFlowEntityVisitor visitor) {
    visitor.visitMuleConfiguration(this);
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public PropertyCollection getPropertiesForEdit(IElementWrapper element) {
    // Only the root element has properties here; any other element yields null instead of a nested
    // lookup.
    if (element == null) {
      throw new IllegalArgumentException("element cannot be null");
    }

    PropertyCollection result = null;
    if (element.equals(this.element))
      result = this.value;
    return result;
  }

  @Override
  public IReadOnlyPropertyCollection getProperties() {
    return new ReadOnlyPropertyCollection(value);
  }

  @Override
  public void setProperties(PropertyCollection value) {
    // Replaces the collection without comparison or change notification.
    this.value = value;
  }

  @Override
  public String getType() {
    return "http://www.garletia.org/schema/mule/core/mule";
  }

  public String getScope() {
    return this.scope;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  public String getVisibility() {
    return this.visibility;
  }

  public void setVisibility(String visibility) {
    this.visibility = visibility;
  }

  public MulePathsCache getPathsCache() {
    if (this.pathsCache == null) {
      this.pathsCache = new MulePathsCache(this);
    }
    return this.pathsCache;
  }

  @Override
  public void update(Observable o, Object arg) {
    // The argument is cast to Event, so observed lists must pass an Event as their notification
    // argument.
    Event event = (Event) arg;
    // Structural list changes or path-affecting renames make cached paths stale, so the cache is
    // cleared before the event is forwarded.
    if (ObservableListDecorator.events.contains(event.getEventType()) || MessageFlowNode.PATH_CHANGE.equals(event.getEventType())) {
      this.getPathsCache().invalidate();
    }
    this.doUpdate(o, this.flows, event);
  }

  public MulePath getPathFor(IMessageFlowEntity entity) {
    // A null project means the cache resolves the path without project context.
    return this.getPathsCache().getPath(entity, null);
  }

  public MulePath getPathFor(IMessageFlowEntity entity, IMuleProject project) {
    return this.getPathsCache().getPath(entity, project);
  }

  public MessageFlowEntity getEntityFor(MulePath path) {
    return this.getPathsCache().getEntity(path, null);
  }

  public MessageFlowEntity getEntityFor(MulePath path, IMuleProject project) {
    return this.getPathsCache().getEntity(path, project);
  }

  public IDocumentWrapper getDocument() {
    return document;
  }

  @Override
  public NodeDefinition getDefinition() {
    // Looked up once and cached; a null result is looked up again on the next call.
    if (this.muleDefinition == null) {
      this.muleDefinition = MuleCorePlugin.getModuleManager().getDefinition(this.getType());
    }
    return this.muleDefinition;
  }

  public boolean belongsTo(IMuleProject project) {
    // Membership is decided by the project's configurations cache, not by anything stored on this
    // object.
    return project.getConfigurationsCache().getConfigurations().contains(this);
  }
}
