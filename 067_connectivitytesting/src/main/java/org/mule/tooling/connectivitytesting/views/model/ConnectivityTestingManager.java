/*
 * Keeps one shared list of connectable items for the current Mule project and notifies listeners
 * when items are added or removed. getConnectables rebuilds the list on each call from the active
 * flow editor's configuration plus the project's cached configurations. getAllConnectors
 * separately gathers the active editor's global flow nodes. addConnectables and removeConnectables
 * change the list and fire one ConnectivityTestingManagerEvent per call. Closing the current
 * project clears the project and both collections.
 */
package org.mule.tooling.connectivitytesting.views.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class ConnectivityTestingManager {
 
  /**
   * Lazily created single instance; see getManager.
   */
  private static ConnectivityTestingManager manager;
  /**
   * Null until the first load; addConnectables and removeConnectables load it first when it is
   * null.
   */
  private Collection<IConnectableItem> connectables;
  /**
   * Rebuilt as a new HashSet on each getAllConnectors call, so equal items collapse into one
   * entry.
   */
  private Collection<IConnectableItem> allConnectors;
  private List<ConnectivityTestingManagerListener> listeners = new ArrayList<ConnectivityTestingManagerListener>();
  /**
   * Set from outside; while it is null, both public getters return IConnectableItem.NONE.
   */
  private IMuleProject muleProject;
  private EventBusHelper eventBusHelper = new EventBusHelper();

  private ConnectivityTestingManager() {
	eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_MULE_PROJECT_EVENT,
		new IMuleProjectEventListener() {

		  @Override
		  public void onMuleProjectOpened(IProject project) {
		  }

		  @Override
		  public void onMuleProjectClosed(IProject project) {
			// Only the closing of the current project clears state; closing any other project
			// changes nothing.
			if (project.equals(ConnectivityTestingManager.this.getMuleProject())) {
			  ConnectivityTestingManager.this.setMuleProject(null);
			  if (ConnectivityTestingManager.this.connectables != null) {
				ConnectivityTestingManager.this.connectables.clear();
			  }
			  if (ConnectivityTestingManager.this.allConnectors != null) {
				ConnectivityTestingManager.this.allConnectors.clear();
			  }
			}
		  }

		});
  }

  /**
   * The first call creates the instance, and that also registers the project-close listener.
   */
  public static ConnectivityTestingManager getManager() {
	if (manager == null) {
	  manager = new ConnectivityTestingManager();
	}
	return manager;
  }

  public IConnectableItem[] getAllConnectors() {
	// The project must be set and its underlying project accessible, otherwise no editor lookup
	// happens.
	if ((muleProject != null) && (muleProject.getJavaProject().getProject().isAccessible())) {
	  loadAllConnectors();
	  return allConnectors.toArray(new IConnectableItem[allConnectors.size()]);
	}
	return IConnectableItem.NONE;
  }

  private void loadAllConnectors() {

	allConnectors = new HashSet<IConnectableItem>();
	// Reads from whichever flow editor is active, not from muleProject; with no active editor the
	// set stays empty.
	MessageFlowEditor owner = MessageFlowUtils.getFlowEditorFromActivePage();
	if (owner != null) {
	  List<IMessageFlowEntity> globalEntries = owner.getModelRoot().getEntity().getGlobalEntries();
	  for (IMessageFlowEntity node : globalEntries) {
		if ((node instanceof MessageFlowNode)) {
		  allConnectors.add(new MessageFlowNodeItem(ConnectableItemType.MESSAGE_FLOW_NODE, (MessageFlowNode) node));
		}
	  }
	}
	return;
  }

  public IConnectableItem[] getConnectables() {
	// Each call reloads, so any items added earlier through addConnectables are replaced by a
	// fresh list.
	if ((muleProject != null) && (muleProject.getJavaProject().getProject().isAccessible())) {
	  loadConnectables();
	  return connectables.toArray(new IConnectableItem[connectables.size()]);
	}
	return IConnectableItem.NONE;
  }

  private void loadConnectables() {
	connectables = new ArrayList<IConnectableItem>();

	// Uses exists() rather than isAccessible(), because addConnectables and removeConnectables
	// reach this without the getter's check.
	if ((muleProject == null) || (!muleProject.getJavaProject().getProject().exists())) {
	  return;
	}
	IMuleConfigurationsCache configurationsCache = muleProject.getConfigurationsCache();
	List<MuleConfiguration> configurations = configurationsCache.getConfigurations();
	List<MuleConfiguration> externalConfigs = configurationsCache.getExternalConfigurations();
	MessageFlowEditor owner = MessageFlowUtils.getFlowEditorFromActivePage();
	MuleConfiguration muleConfiguration = null;

	// The active editor's configuration goes first and uses the two-argument constructor, so it is
	// never read-only.
	if (owner != null) {
	  muleConfiguration = owner.getModelRoot().getEntity();
	  connectables
		  .add(new MuleConfigurationItem(ConnectableItemType.MULE_CONFIGURATION, muleConfiguration));
	}

	int i = 0;
	for (int limit = configurations.size(); i < limit; i++) {
	  MuleConfiguration configuration = configurations.get(i);
	  // Skips a cached configuration whose name matches the editor's, so it is not listed twice.
	  // Example: the editor shows a and the cache holds a and b, with b external; the list becomes
	  // a (not read-only), then b (read-only).
	  if (muleConfiguration != null) {
		if (!muleConfiguration.getName().equals(configuration.getName())) {

		  connectables.add(new MuleConfigurationItem(ConnectableItemType.MULE_CONFIGURATION,
				  configuration, externalConfigs.contains(configuration)));
		}
	  } else {
		connectables.add(new MuleConfigurationItem(ConnectableItemType.MULE_CONFIGURATION,
				configuration, externalConfigs.contains(configuration)));
	  }
	}
	return;
  }

  public void addConnectables(Object[] objects) {
	if (objects == null)
	  return;
	if (connectables == null) {
	  loadConnectables();
	}
	// Collects only the items really added; connectables is an ArrayList, so add returns true for
	// every non-null item.
	Collection<IConnectableItem> items = new HashSet<IConnectableItem>(objects.length);
	int i = 0;
	for (int limit = objects.length; i < limit; i++) {
	  // Objects that already have an item, and objects that are IConnectableItem instances
	  // (returned as they are), are never added again.
	  IConnectableItem item = existingConnectableFor(objects[i]);
	  if (item == null) {
		item = newConnectableFor(objects[i]);

		if ((item != null) && (connectables.add(item))) {
		  items.add(item);
		}
	  }
	}
	// Listeners are not notified when nothing was added.
	if (items.size() > 0) {
	  IConnectableItem[] added = items.toArray(new IConnectableItem[items.size()]);
	  fireConnectablesChanged(added, IConnectableItem.NONE);
	}
  }

  public void removeConnectables(Object[] objects) {
	if (objects == null)
	  return;
	if (connectables == null) {
	  loadConnectables();
	}
	Collection<IConnectableItem> items = new HashSet<IConnectableItem>(objects.length);
	int i = 0;
	for (int limit = objects.length; i < limit; i++) {
	  IConnectableItem item = existingConnectableFor(objects[i]);
	  // remove matches by equals, so a MuleConfigurationItem that wraps the same configuration as
	  // a listed item also counts as a match.
	  if ((item != null) && (connectables.remove(item))) {
		items.add(item);
	  }
	}
	if (items.size() > 0) {
	  IConnectableItem[] removed = items.toArray(new IConnectableItem[items.size()]);
	  fireConnectablesChanged(IConnectableItem.NONE, removed);
	}
  }

  /**
   * Returns the first type's non-null result, or null when no type accepts obj, null obj included.
   */
  public IConnectableItem newConnectableFor(Object obj) {
	ConnectableItemType[] types = ConnectableItemType.getTypes();
	int i = 0;
	for (int limit = types.length; i < limit; i++) {
	  IConnectableItem item = types[i].newConnectable(obj);
	  if (item != null) {
		return item;
	  }
	}
	return null;
  }

  /**
   * Expects connectables to be loaded. An IConnectableItem comes back unchanged even when it is
   * not in the list; other objects match by isConnectableFor, in list order.
   */
  private IConnectableItem existingConnectableFor(Object obj) {
	if (obj == null)
	  return null;
	if ((obj instanceof IConnectableItem)) {
	  return (IConnectableItem) obj;
	}
	for (Iterator<IConnectableItem> iter = connectables.iterator(); iter.hasNext();) {
	  IConnectableItem item = iter.next();
	  if (item.isConnectableFor(obj)) {
		return item;
	  }
	}
	return null;
  }

  /**
   * Objects with no matching item are dropped, so the result can be shorter than the input.
   */
  public IConnectableItem[] existingConnectablesFor(Iterator<?> iter) {
	List<IConnectableItem> result = new ArrayList<IConnectableItem>(10);

	for (; iter.hasNext();) {
	  IConnectableItem item = existingConnectableFor(iter.next());
	  if (item != null) {
		result.add(item);
	  }
	}

	return result.toArray(new IConnectableItem[result.size()]);
  }

  public void addConnectablesManagerListener(ConnectivityTestingManagerListener listener) {
	// A listener that is already registered is not added again, so it hears each change once.
	if (!listeners.contains(listener))
	  listeners.add(listener);
  }

  public void removeConnectablesManagerListener(ConnectivityTestingManagerListener listener) {
	listeners.remove(listener);
  }

  private void fireConnectablesChanged(IConnectableItem[] itemsAdded,
	  IConnectableItem[] itemsRemoved) {
	ConnectivityTestingManagerEvent event = new ConnectivityTestingManagerEvent(this, itemsAdded,
		itemsRemoved);

	// Listeners are called one after another in registration order, on the thread that made the
	// change.
	Iterator<ConnectivityTestingManagerListener> iter = listeners.iterator();
	for (; iter.hasNext();) {
	  ConnectivityTestingManagerListener listener = iter.next();
	  listener.connectablesChanged(event);
	}
  }

  public void setMuleProject(IMuleProject muleProject) {
	this.muleProject = muleProject;
  }

  public IMuleProject getMuleProject() {
	return muleProject;
  }

  /**
   * Only a MuleConfigurationItem parent has children: one MessageFlowNodeItem for each global
   * entry that MessageFlowUtils.isConnector accepts. Each child gets this parent, so its
   * configuration and read-only state come through it. Any other parent yields an empty array.
   */
  public Object[] getChildren(final Object parent) {
	return (Object[]) StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Object[]>() {

	  @Override
	  public Object[] call() throws Exception {

		List<IConnectableItem> children = new ArrayList<IConnectableItem>();

		if (parent instanceof MuleConfigurationItem) {
		  MuleConfigurationItem muleConfigurationItem = (MuleConfigurationItem) parent;
		  List<IMessageFlowEntity> globalEntries = muleConfigurationItem.getMuleConfiguration()
				  .getGlobalEntries();
		  for (IMessageFlowEntity element : globalEntries) {

			IMessageFlowEntity value = element;
			if (((value instanceof MessageFlowNode))
					&& (MessageFlowUtils.isConnector((MessageFlowNode) value))) {
			  MessageFlowNodeItem messageFlowNodeItem = new MessageFlowNodeItem(
					  ConnectableItemType.MESSAGE_FLOW_NODE, (MessageFlowNode) value);

			  messageFlowNodeItem.setParent(muleConfigurationItem);

			  children.add(messageFlowNodeItem);
			}
		  }

		  return children.toArray();
		}
		return new Object[0];
	  }

	}, manager.getMuleProject(), new Object[0]);
  }
}
