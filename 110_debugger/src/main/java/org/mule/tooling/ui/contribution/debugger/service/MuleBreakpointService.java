/*
 * Keeps the set of breakpoint definitions for a debugged app, mirrors each one as an Eclipse
 * workspace marker so it survives restarts, and forwards changes to the debugger client while one
 * is connected. The constructor registers listeners on the debugger event bus, which set and clear
 * the client and push breakpoints on connect. It also registers listeners on the editor and model
 * event buses, which shift, rebuild or drop breakpoint paths when canvas elements are created,
 * moved, deleted or commented out, flows are renamed or projects close. A breakpoint is never
 * edited in place when its path changes: the original is removed and a copy with the new path is
 * added. Persisted markers are loaded lazily on the first call to getBreakpoints,
 * containsBreakpoint or getBreakpointForPath. Each add or remove notifies Observable observers
 * with an operation-name string and then refreshes the figures of matching edit parts in open
 * editors.
 */
package org.mule.tooling.ui.contribution.debugger.service;

import com.google.common.collect.Sets;
import com.garletia.mule.debugger.client.IDebuggerClient;
import com.garletia.mule.debugger.dto.Breakpoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMessageFlowEntityDeletedEventListener;
import org.mule.tooling.core.event.IMessageFlowEntityEditedListener;
import org.mule.tooling.core.event.IMessageFlowEntityMovedListener;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.event.IUpdateMuleFlowFromSourceListener;
import org.mule.tooling.core.event.MessageFlowEventTypes;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.events.EditPartEventTypes;
import org.mule.tooling.messageflow.events.ICommentToggledOnCanvasListener;
import org.mule.tooling.messageflow.events.INewElementCreatedOnCanvasListener;
import org.mule.tooling.messageflow.util.MessageFlowEntityRef;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.messageflow.path.MulePathNode;
import org.mule.tooling.ui.contribution.debugger.Activator;
import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.ui.contribution.debugger.controller.events.IClientInitializedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerConnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerDisconnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.MuteBreakpointsEvent;
import org.mule.tooling.ui.contribution.debugger.utils.MuleDebuggerUtils;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBus;

/**
 * Service to manage the state of Breakpoints for a Mule app being debugged.
 */
public class MuleBreakpointService extends Observable {

    /**
     * Marker type used both to create breakpoint markers on the workspace root and to find them
     * again recursively in loadBreakpoints.
     */
    public static final String MULE_BREAKPOINT_MARKER =
     "org.mule.tooling.ui.contribution.debugger.muleBreakpointMarker";
    /**
     * Marker attribute keys. createMarker writes all of them except the two condition keys, which
     * only the inner observer writes when a condition changes.
     */
    public static final String BREAKPOINT_PATH = "path";
    public static final String BREAKPOINT_ENABLED = "enabled";
    public static final String BREAKPOINT_APP_NAME = "appName";
    public static final String BREAKPOINT_CONFIG_NAME = "configName";
    public static final String BREAKPOINT_IS_CONDITIONAL = "conditional";
    public static final String BREAKPOINT_CONDITION = "condition";
    public static final String BREAKPOINT_NODE_NAME = "nodeName";
    public static final String BREAKPOINT_ICON_PATH = "iconPath";
    public static final String BREAKPOINT_CREATION_TIME = "creationTime";

    private EventBus debuggerEventBus;
    /**
     * Concurrent set, so its elements can be removed while it is being iterated, as
     * updateBreakpoints and the project listeners do.
     */
    private Set<BreakpointDefinition> breakpoints;
    /**
     * Marker belonging to each definition, filled by createMarker and loadBreakpoints and cleared
     * by deleteMarker. Entries outlive removal from the breakpoints set when a project closes,
     * which lets a reopened project restore its breakpoints.
     */
    private Map<BreakpointDefinition, IMarker> breakpointMarkerForDefsMap;

    /**
     * Null until CLIENT_INITIALIZED arrives and again after DISCONNECTED; every push to the
     * debugger is guarded on it, except in the connect handler.
     */
    protected IDebuggerClient debuggerClient;

    /**
     * While true, newly added or connect-time breakpoints are not sent to the client; they stay in
     * the set and keep their markers.
     */
    private boolean muteBreakpoints = false;
    private BreakpointDefinitionObserver breakpointDefObserver;
    /**
     * Set after the first lazy load, so markers are read from the workspace at most once per
     * service instance.
     */
    private boolean alreadyLoadedPersistedMarkers = false;

    public MuleBreakpointService(EventBus debuggerEventBus) {
        this.debuggerEventBus = debuggerEventBus;
        this.breakpoints = Sets.newConcurrentHashSet();
        this.breakpointMarkerForDefsMap = new HashMap<>();
        this.debuggerEventBus.registerListener(DebuggerEventTypes.CLIENT_INITIALIZED, new IClientInitializedHandler() {

            public void onClientInitialized(IDebuggerClient client) {
                MuleBreakpointService.this.debuggerClient = client;
            }
        });
        this.debuggerEventBus.registerListener(DebuggerEventTypes.CONNECTED, new IDebuggerConnectedHandler() {

            // Relies on CLIENT_INITIALIZED having set debuggerClient before CONNECTED fires.
            // getBreakpoints here also triggers the lazy marker load, so persisted breakpoints
            // reach a fresh session.
            public void onConnected() {
                List<Breakpoint> breakpoints = new ArrayList<>();
                for (BreakpointDefinition breakpointDef : getBreakpoints()) {
                    if (breakpointDef.isEnabled()) {
                        breakpoints.add(breakpointDef.toBreakpoint());
                    }
                }
                // When muted, only enabled breakpoints are held back. The exception-breakpoint
                // preference is still sent on every connect.
                if (!isMuteBreakpoints()) {
                    debuggerClient.addBreakpoints(breakpoints.toArray(new Breakpoint[breakpoints.size()]));
                }
                debuggerClient.enableExceptionBreakpoint(isExceptionBreakpointEnabled());
            }
        });
        this.debuggerEventBus.registerListener(DebuggerEventTypes.DISCONNECTED, new IDebuggerDisconnectedHandler() {

            public void onDisconnected() {
                MuleBreakpointService.this.debuggerClient = null;
            }
        });
        this.breakpointDefObserver = new BreakpointDefinitionObserver();
        UtilsPlugin.getEventBus().registerListener(EditPartEventTypes.ON_ELEMENT_CREATED_ON_CANVAS, new INewElementCreatedOnCanvasListener() {

            public void onCreatedNewElementOnCanvas(IMuleProject project, IMessageFlowEntity createdEntity) {
                moveBreakpointsOnCreation(project, createdEntity);
            }
        });
        MuleCorePlugin.getEventBus().registerListener(MessageFlowEventTypes.ON_MESSAGE_FLOW_ENTITY_MOVED, new IMessageFlowEntityMovedListener() {

            public void onMessageFlowEntityMoved(IMuleProject muleProject, MuleConfiguration muleConfig,
                                                 IMessageFlowEntity entity, MulePath oldPath) {
                // Flows and global elements are skipped, because a move only shifts the
                // index-based paths of nested elements.
                if (breakpoints.size() > 0) {
                    if (!ModelUtils.isFlow(entity) && !ModelUtils.isGlobalElement(entity)) {
                        MulePath path = muleConfig.getPathFor(entity, muleProject);
                        if (oldPath != null) {
                            List<BreakpointDefinition> oldBreakpoints = getBreakpointsFromPath(oldPath);
                            // The moved element's own breakpoints are taken out before siblings
                            // are shifted, so updateFromTo does not shift them too. They are
                            // re-created under the new path, and if the new path is null they are
                            // simply dropped.
                            removeBreakpoints(oldBreakpoints);
                            if (path != null) {
                                updateFromTo(oldPath, path, muleConfig);
                                replaceRelativeParent(muleProject, muleConfig, oldBreakpoints, oldPath, path);
                                // The edit part is looked up by the old path, since the figure
                                // there has to be redrawn without the breakpoints it lost.
                                EntityEditPart<?> editPart = MuleDebuggerUtils.findEditPartFromPathInOpenEditors(muleProject.getName(),
                                                                                                                 oldPath.toPath(),
                                                                                                                 false);
                                if (editPart != null) {
                                    editPart.updateFigure();
                                }
                                updateBreakpointFigures();
                            }
                        }
                    }
                }
            }
        });
        MuleCorePlugin.getEventBus().registerListener(MessageFlowEventTypes.ON_MESSAGE_FLOW_ENTITY_DELETED, new IMessageFlowEntityDeletedEventListener() {

            public void onNodeDeleted(IMuleProject muleProject, IFile configFile, MuleConfiguration muleConfig, IMessageFlowEntity node) {
                moveBreakpointsOnDeletion(muleProject, muleConfig, node);

            }
        });
        MuleCorePlugin.getEventBus().registerListener(EditPartEventTypes.ON_COMMENT_TOGGLED_FOR_ELEMENT_ON_CANVAS, new ICommentToggledOnCanvasListener() {

            // Commenting an element out removes its breakpoints and closes the gap like a
            // deletion. Uncommenting shifts later siblings up like a creation.
            public void onCommentToggledOnCanvas(boolean isCommented, IMuleProject muleProject, IFile configFile,
                                                 MuleConfiguration muleConfig, IMessageFlowEntity node) {
                if (isCommented) {
                    moveBreakpointsOnDeletion(muleProject, muleConfig, node);
                } else {
                    moveBreakpointsOnCreation(muleProject, node);
                }
            }
        });
        MuleCorePlugin.getEventBus().registerListener(CoreEventTypes.ON_FLOW_UPDATED_FROM_SOURCE, new IUpdateMuleFlowFromSourceListener() {

            // After the XML source is edited, any breakpoint whose path no longer resolves in an
            // open editor is dropped.
            public void onFlowUpdatedFromSource() {
                updateBreakpoints();
            }
        });
        MuleCorePlugin.getEventBus().registerListener(CoreEventTypes.ResourceEvents.ON_MULE_PROJECT_EVENT, new IMuleProjectEventListener() {

            // Runs on the UI thread. Breakpoints leave the set and the client, but their markers
            // and map entries are kept so that onMuleProjectOpened can bring them back.
            public void onMuleProjectPreClose(IMuleProject project) {
                Display.getDefault().asyncExec(() -> {
                    for (BreakpointDefinition breakpoint : findBreakpointsFromProject(project.getName())){
                      doRemoveBreakpoint(breakpoint);
                    }
                });
            }

            public void onMuleProjectPreDelete(IMuleProject project) {
                Display.getDefault().asyncExec(() -> {
                    // Deletes markers of every breakpoint known from the marker map for this
                    // project, including ones already taken out of the set by a close.
                    for (BreakpointDefinition breakpoint : findBreakpointsFromMarkersWithProjectName(project.getName())){
                      deleteMarker(breakpoint);
                    }
                });
            }

            public void onMuleProjectOpened(IProject project) {
                Display.getDefault().asyncExec(() -> {
                    // Re-adds definitions from the marker map with doAddBreakpoint, so no
                    // duplicate marker is created; they are pushed to the client if one is
                    // connected.
                    for (BreakpointDefinition breakpoint : findBreakpointsFromMarkersWithProjectName(project.getName())) {
                        doAddBreakpoint(breakpoint);
                    }
                });
            }

            public void onMuleProjectClosed(IProject project) {
            }
        });
        MuleCorePlugin.getEventBus().registerListener(MessageFlowEventTypes.ON_MESSAGE_FLOW_ENTITY_EDITED, new IMessageFlowEntityEditedListener() {

            public void onMessageFlowEntityEdited(IMuleProject project, MessageFlowEntity entity,
                                                  IReadOnlyPropertyCollection previousProperties) {
                // Only flow renames are handled. The old name comes from the previous "name"
                // property, and only breakpoints of this project whose flow name equals it are
                // rewritten.
                if (breakpoints.size() > 0) {
                    if (ModelUtils.isFlow(entity)) {
                        String oldName = ((IReadOnlyProperty) previousProperties.getProperty("name")).getValue();
                        String newName = ((Container) entity).getName();
                        Collection<BreakpointDefinition> breakpoints = findBreakpointsFromProject(project.getName());
                        onFlowRenamed(breakpoints.stream()
                                                 .filter(bp -> oldName.equals(bp.getFlowName()))
                                                 .collect(Collectors.toList()),
                                      oldName,
                                      newName);
                    }
                }
            }
        });
    }

    /**
     * Finds where the new element sits in an open editor and shifts breakpoints at that level from
     * its index onward up by one. For example, inserting at index 2 turns breakpoints at indices 2
     * and 3 into 3 and 4. Nothing happens if no breakpoints exist or the element is not found in
     * an open editor.
     */
    private void moveBreakpointsOnCreation(IMuleProject project, IMessageFlowEntity createdEntity) {
        if (breakpoints.size() > 0) {
            MessageFlowEntityRef entityRef = MessageFlowUtils.findMulePathForEntityInOpenEditors(createdEntity);
            if (entityRef != null) {
                MulePath mulePath = entityRef.getMulePath();
                if (mulePath != null && !mulePath.getNodes().isEmpty()) {
                    updateLevel(mulePath, true, entityRef.getMuleConfiguration());
                    String projectName = project.getName();
                    EntityEditPart<?> editPart = MuleDebuggerUtils.findEditPartFromPathInOpenEditors(projectName,
                                                                                                     mulePath.toPath(),
                                                                                                     false);
                    if (editPart != null) {
                        editPart.updateFigure();
                    }
                    updateBreakpointFigures();
                }
            }
        }
    }

    /**
     * For an element inside a flow, its breakpoints and its descendants' are removed, then later
     * siblings shift down by one. For example, deleting index 2 turns the remaining index 3 into
     * 2. If no path is found, or the node is a global element, and the node is a Container, all
     * breakpoints of this project whose flow name matches the node's name are removed.
     */
    private void moveBreakpointsOnDeletion(IMuleProject muleProject, MuleConfiguration muleConfig,
                                           IMessageFlowEntity node) {
        MulePath path = MessageFlowUtils.findMulePathForEntity(muleProject, muleConfig, node);
        if (path != null && !ModelUtils.isGlobalElement(node)) {
            removeBreakpoints(getBreakpointsFromPath(path));
            updateLevel(path, false, muleConfig);
        } else if (node instanceof Container) {
            String flowName = ((Container) node).getName();
            List<BreakpointDefinition> flowBreakpoints = filterBreakpoints(flowName, findBreakpointsFromProject(muleProject.getName()));
            removeBreakpoints(flowBreakpoints);
        }
    }

    private List<BreakpointDefinition> filterBreakpoints(String flowNameFilter, Collection<BreakpointDefinition> breakpoints) {
        return breakpoints.stream()
                          .filter(breakpoint -> flowNameFilter.equals(breakpoint.getFlowName()))
                          .collect(Collectors.toList());
    }

    /**
     * True when the path has at least four nodes, the element is at index 0 at its level, and the
     * node four from the end is marked "route", unless that route is the first one of a choice.
     * updateLevel then shifts at the node after the route marker instead of the last node.
     */
    private boolean shouldUpdateRouteLevel(MulePath path, MuleConfiguration muleConfig) {
        List<MulePathNode> nodes = path.getNodes();
        if (nodes.size() >= 4 && path.getLastNode().getIndex() == 0) {
            if ("route".equals(nodes.get(nodes.size() - 4).getMarker()) && !isFirstChoiceRoute(path, muleConfig)) {
                return true;
            }
        }
        return false;
    }

    private boolean isFirstChoiceRoute(MulePath path, MuleConfiguration muleConfig) {
        // The entity is looked up from the first size-4 nodes, the parent that holds the "route"
        // node. It counts as the first choice route only if that entity's element is named
        // "choice" and the node after "route" has index 0.
        MessageFlowEntity routeEntity =
         muleConfig.getEntityFor(getLevelPath(path, path.getNodes().size() - 4));
        if (routeEntity != null && "choice".equals(routeEntity.getElement().getName())) {
            if (path.getNodes().get(path.getNodes().size() - 3).getIndex() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds each breakpoint that was under oldPath under the new path, keeping the nodes below
     * oldPath. For example, with oldPath nodes [a,b], breakpoint nodes [a,b,c,d] and new path
     * nodes [x], the copy gets [x,c,d]. The copy also takes the new configuration's name and gets
     * its own marker through addBreakpoint.
     */
    protected void replaceRelativeParent(IMuleProject muleProject, MuleConfiguration muleConfig,
                                         List<BreakpointDefinition> oldBreakpoints,
                                         MulePath oldPath, MulePath path) {
        int oldSize = oldPath.getNodes().size();
        for (BreakpointDefinition breakpoint : oldBreakpoints) {
            MulePath newPath = MulePath.fromPath(path.toPath());
            MulePath oldBreakpointPath = MulePath.fromPath(breakpoint.getPath());
            for (int size = oldSize + 1; size <= oldBreakpointPath.getNodes().size(); size++) {
                newPath.addNode(new MulePathNode(oldBreakpointPath.getFlowName(), oldBreakpointPath.getNodes().get(size - 1).getMarker()));
            }
            BreakpointDefinition newBreakpoint = new BreakpointDefinition(breakpoint);
            newBreakpoint.setPath(newPath.toPath());
            newBreakpoint.setConfigName(muleConfig.getName());
            addBreakpoint(newBreakpoint);
        }
    }

    /**
     * Matching is a prefix test on the path string, so the element's own breakpoint and every
     * breakpoint beneath it are returned. A null path gives an empty list.
     */
    protected List<BreakpointDefinition> getBreakpointsFromPath(MulePath path) {
        List<BreakpointDefinition> onPath = new ArrayList<>();
        if (path != null) {
            for (BreakpointDefinition breakpoint : breakpoints) {
                if (breakpoint.getPath().startsWith(path.toPath())) {
                    onPath.add(breakpoint);
                }
            }
            return onPath;
        }
        return onPath;
    }

    private void loadPersistedMarkersIfNotLoaded() {
        if (!alreadyLoadedPersistedMarkers) {
            loadBreakpoints();
            alreadyLoadedPersistedMarkers = true;
        }
    }

    private void loadBreakpoints() {
        try {
            // Searches the whole workspace for this marker type. Each marker becomes a definition
            // that is added without creating a new marker and is linked to its existing one. A
            // CoreException aborts the load as an unchecked exception.
            final IMarker[] markers = getWorkspaceRoot().findMarkers(MULE_BREAKPOINT_MARKER, true, IResource.DEPTH_INFINITE);
            for (final IMarker marker : markers) {
                BreakpointDefinition breakpointDef = new BreakpointDefinition(marker);
                doAddBreakpoint(breakpointDef);
                breakpointMarkerForDefsMap.put(breakpointDef, marker);
            }
        } catch (CoreException e1) {
            throw new RuntimeException("There was an error loading the breakpoints", e1);
        }
    }


    /**
     * Equality is the BreakpointDefinition's own equals, and the lazy marker load runs first.
     */
    public boolean containsBreakpoint(BreakpointDefinition breakpoint) {
        loadPersistedMarkersIfNotLoaded();
        return this.breakpoints.contains(breakpoint);
    }

    /**
     * Returns the instance stored in the set that equals the argument, not the argument itself, or
     * null. This method does not trigger the lazy load.
     */
    public BreakpointDefinition findBreakpoint(BreakpointDefinition breakpoint) {
        BreakpointDefinition currentBreakpoint;
        for (Iterator iterator = breakpoints.iterator(); iterator.hasNext();) {
            currentBreakpoint = (BreakpointDefinition) iterator.next();
            if(breakpoint.equals(currentBreakpoint)) {
                return currentBreakpoint;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive path match limited to one app and configuration; null if there is
     * none.
     */
    public BreakpointDefinition findBreakpointFromAppConfigAndPath(String appName, String muleConfigName,
                                                        String path) {
        BreakpointDefinition currentBreakpoint;       
        for (Iterator iterator = findBreakpointsFromXmlConfigFile(appName, muleConfigName).iterator(); iterator.hasNext();) {
            currentBreakpoint = (BreakpointDefinition) iterator.next();
            if(path.equals(currentBreakpoint.getPath())) {
                return currentBreakpoint;
            }
        }
        return null;
    }
    
    /**
     * Exact path match across all apps; the first one met in the set's unspecified order wins.
     * moveBreakpoint uses it to find the definition being shifted.
     */
    public BreakpointDefinition findBreakpointFromPath(String path) {
        BreakpointDefinition currentBreakpoint;
        for (Iterator iterator = breakpoints.iterator(); iterator.hasNext();) {
            currentBreakpoint = (BreakpointDefinition) iterator.next();
            if(path.equals(currentBreakpoint.getPath())) {
                return currentBreakpoint;
            }
        }
        return null;
    }

    public Collection<BreakpointDefinition> findBreakpointsFromProject(String projectName) {
        ArrayList<BreakpointDefinition> list = new ArrayList<BreakpointDefinition>();
        for (BreakpointDefinition bkpoint : breakpoints) {
            if (bkpoint.getAppName().equals(projectName)) {
                list.add(bkpoint);
            }
        }
        return list;
    }

    /**
     * Reads the marker map instead of the set, so it also finds breakpoints of a closed project
     * whose markers still exist.
     */
    private List<BreakpointDefinition> findBreakpointsFromMarkersWithProjectName(String projectName) {
        return breakpointMarkerForDefsMap.keySet().stream()
                                         .filter(bp -> bp.getAppName().equals(projectName))
                                         .collect(Collectors.toList());
    }

    public Collection<BreakpointDefinition> findBreakpointsFromXmlConfigFile(String projectName, String xmlConfigFileName) {
        ArrayList<BreakpointDefinition> list = new ArrayList<BreakpointDefinition>();
        for (BreakpointDefinition bkpoint : breakpoints) {
            if (bkpoint.getAppName().equals(projectName) && bkpoint.getConfigName().equals(xmlConfigFileName)) {
                list.add(bkpoint);
            }
        }
        return list;
    }

    /**
     * Adds to the set and the client, creates a new workspace marker, then redraws every
     * breakpoint figure.
     */
    public void addBreakpoint(BreakpointDefinition breakpoint) {
        doAddBreakpoint(breakpoint);
        createMarker(breakpoint);
        updateBreakpointFigures();
    }

    /**
     * Observers receive the operation name as the notification argument. The client gets the
     * breakpoint only if connected, not muted and the breakpoint is enabled.
     */
    private void doAddBreakpoint(BreakpointDefinition breakpoint) {
        breakpoints.add(breakpoint);
        breakpoint.addObserver(breakpointDefObserver);
        setChanged();
        notifyObservers("addBreakpoint");

        if (debuggerClient != null) {
            if (!isMuteBreakpoints()) {
                if (breakpoint.isEnabled()) {
                    debuggerClient.addBreakpoints(new Breakpoint[]{breakpoint.toBreakpoint()});
                }
            }
        }
    }

    public void removeBreakpoint(BreakpointDefinition breakpoint) {
        // The snapshot is taken before removal so the removed breakpoint's own figure is also
        // redrawn; afterwards it is no longer in the set.
        Set<BreakpointDefinition> breakpointsToUpdate = new HashSet<>(breakpoints);
        doRemoveBreakpoint(breakpoint);
        deleteMarker(breakpoint);
        updateBreakpointFigures(breakpointsToUpdate);
    }

    /**
     * Unlike adding, removal is sent to a connected client whatever the mute or enabled state. The
     * marker is left alone here.
     */
    private void doRemoveBreakpoint(BreakpointDefinition breakpoint) {
        breakpoints.remove(breakpoint);
        breakpoint.deleteObserver(breakpointDefObserver);
        setChanged();
        notifyObservers("removeBreakpoint");
        if (debuggerClient != null) {
            debuggerClient.removeBreakpoints(new Breakpoint[]{breakpoint.toBreakpoint()});
        }
    }

    /**
     * Breakpoints stay in the set with their markers; they are removed from the client one call
     * each. The mute flag itself is set afterwards by setMuteBreakpoints.
     */
    private void muteBreakpoints() {
        setChanged();
        notifyObservers("muteBreakpoints");

        if (debuggerClient != null) {
            for (BreakpointDefinition breakpoint : getBreakpoints()) {
                debuggerClient.removeBreakpoints(new Breakpoint[]{breakpoint.toBreakpoint()});
            }
        }

        updateBreakpointFigures();
    }

    /**
     * Re-sends only enabled breakpoints to a connected client, one call each.
     */
    private void unmuteBreakpoints() {
        setChanged();
        notifyObservers("unmuteBreakpoints");

        if (debuggerClient != null) {
            for (BreakpointDefinition breakpoint : getBreakpoints()) {
                if (breakpoint.isEnabled()) {
                    debuggerClient.addBreakpoints(new Breakpoint[]{breakpoint.toBreakpoint()});
                }
            }
        }

        updateBreakpointFigures();
    }

    /**
     * Only notifies observers and sends this breakpoint to a connected client. It neither changes
     * the definition's enabled state nor checks the mute flag.
     */
    public void enableBreakpoint(BreakpointDefinition breakpoint) {
        setChanged();
        notifyObservers("enableBreakpoint");

        if (debuggerClient != null) {
            debuggerClient.addBreakpoints(new Breakpoint[]{breakpoint.toBreakpoint()});
        }
        updateBreakpointFigures();
    }

    public void disableBreakpoint(BreakpointDefinition breakpoint) {
        setChanged();
        notifyObservers("disableBreakpoint");
        if (debuggerClient != null) {
            debuggerClient.removeBreakpoints(new Breakpoint[]{breakpoint.toBreakpoint()});
        }
        updateBreakpointFigures();
    }

    /**
     * All breakpoints go to the client in a single removal call, sized from the set before it is
     * cleared. Markers are then deleted and the set is emptied. The snapshot taken before clearing
     * lets their figures be redrawn without the breakpoint decoration.
     */
    public void removeAllBreakpoints() {
        if (debuggerClient != null) {
            Breakpoint[] breakpointsToRemove = new Breakpoint[breakpoints.size()];
            int i = 0;
            for (BreakpointDefinition breakpoint : breakpoints) {
                breakpointsToRemove[i] = breakpoint.toBreakpoint();
                i++;
            }
            debuggerClient.removeBreakpoints(breakpointsToRemove);
        }

        for (BreakpointDefinition breakpoint : breakpoints) {
            breakpoint.deleteObserver(breakpointDefObserver);
            deleteMarker(breakpoint);
        }

        Set<BreakpointDefinition> breakpointsToUpdate = new HashSet<>(breakpoints);
        breakpoints.clear();

        setChanged();
        notifyObservers("removeAllBreakpoints");
        updateBreakpointFigures(breakpointsToUpdate);
    }

    /**
     * Returns a read-only live view of the set, after the lazy marker load.
     */
    public Collection<BreakpointDefinition> getBreakpoints() {
        loadPersistedMarkersIfNotLoaded();
        return Collections.unmodifiableCollection(breakpoints);
    }

    /**
     * Case-insensitive path match, unlike findBreakpointFromPath.
     */
    public BreakpointDefinition getBreakpointForPath(String path) {
        loadPersistedMarkersIfNotLoaded();
        for (BreakpointDefinition breakpoint : breakpoints) {
            if (breakpoint.getPath().equalsIgnoreCase(path)) {
                return breakpoint;
            }
        }
        return null;
    }

    /**
     * Stored in the plugin preference store, so it persists across sessions. It is also re-sent on
     * every connect by the CONNECTED handler.
     */
    public void setExceptionBreakpointEnabled(boolean exceptionBreakpointEnabled) {
        final IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
        preferenceStore.setValue("exception-breakpoint-enabled", exceptionBreakpointEnabled);
        if (debuggerClient != null) {
            debuggerClient.enableExceptionBreakpoint(exceptionBreakpointEnabled);
        }
    }

    public boolean isExceptionBreakpointEnabled() {
        final IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
        return preferenceStore.getBoolean("exception-breakpoint-enabled");
    }

    /**
     * Keeps the marker in step with condition and enable changes on a definition. Only condition
     * changes are re-sent to the client.
     */
    private class BreakpointDefinitionObserver implements Observer {

        /**
         * The argument is the operation name posted by the definition. The marker comes from the
         * map, so the definition must have been given one by createMarker or loadBreakpoints.
         */
        public void update(Observable observableBreakpoint, Object operationName) {
            BreakpointDefinition breakpointDef = (BreakpointDefinition) observableBreakpoint;
            IMarker marker = breakpointMarkerForDefsMap.get(breakpointDef);
            try {
                if ("setConditional".equals(operationName)) {
                    marker.setAttribute(BREAKPOINT_IS_CONDITIONAL, breakpointDef.isConditional());
                } else if ("setConditionScript".equals(operationName)) {
                    marker.setAttribute(BREAKPOINT_CONDITION, breakpointDef.getConditionScript());
                } else if ("setEnabled".equals(operationName)) {
                    marker.setAttribute(BREAKPOINT_ENABLED, breakpointDef.isEnabled());
                }

            } catch (CoreException e) {
                throw new RuntimeException("Error updating breakpoint condition attribute", e);
            }
            if (debuggerClient != null) {
                boolean isConditionUpdated = "setConditional".equals(operationName) ||
                 "setConditionScript".equals(operationName);
                if (isConditionUpdated) {
                    // Updating the condition on the client is done by removing and re-adding the
                    // breakpoint, and only while it is enabled; a disabled one is not on the
                    // client.
                    if (breakpointDef.isEnabled()) {
                        //Update breakpoints in debugger client
                        final Breakpoint breakpoint = breakpointDef.toBreakpoint();
                        debuggerClient.removeBreakpoints(new Breakpoint[]{breakpoint});
                        debuggerClient.addBreakpoints(new Breakpoint[]{breakpoint});
                    }
                }
            }
        }
    }


    /**
     * The marker sits on the workspace root rather than on a config file, and the creation time is
     * stored as a string. Registering it in the map is what lets the observer and deleteMarker
     * find it later.
     */
    public IMarker createMarker(BreakpointDefinition def) {
        try {
            IWorkspaceRoot root = getWorkspaceRoot();
            IMarker marker = root.createMarker(MULE_BREAKPOINT_MARKER);
            marker.setAttribute(BREAKPOINT_ENABLED, def.isEnabled());
            marker.setAttribute(BREAKPOINT_PATH, def.getPath());
            marker.setAttribute(BREAKPOINT_APP_NAME, def.getAppName());
            marker.setAttribute(BREAKPOINT_CONFIG_NAME, def.getConfigName());
            marker.setAttribute(BREAKPOINT_NODE_NAME, def.getNodeName());
            marker.setAttribute(BREAKPOINT_ICON_PATH, def.getIconPath());
            marker.setAttribute(BREAKPOINT_CREATION_TIME, String.valueOf(def.getCreationTime()));
            this.breakpointMarkerForDefsMap.put(def, marker);
            return marker;
        } catch (CoreException e) {
            throw new RuntimeException("Could not create breakpoint marker", e);
        }
    }

    private IWorkspaceRoot getWorkspaceRoot() {
        final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        return root;
    }

    /**
     * Does nothing if the definition has no marker or the marker no longer exists. In the latter
     * case the map entry is kept.
     */
    public void deleteMarker(BreakpointDefinition def) {
        try {
            IMarker marker = this.breakpointMarkerForDefsMap.get(def);
            if (marker != null && marker.exists()) {
                this.breakpointMarkerForDefsMap.remove(def);
                marker.delete();
            }
        } catch (CoreException e) {
            throw new RuntimeException("Could not delete breakpoint marker", e);
        }
    }

    public boolean isMuteBreakpoints() {
        return muteBreakpoints;
    }

    /**
     * mute or unmute runs while the flag still holds the old value. The figures are redrawn once
     * more after the flag is set, so they show the new state, and the event tells other listeners
     * on the debugger bus.
     */
    public void setMuteBreakpoints(boolean muteBreakpoints) {
        if (muteBreakpoints) {
            muteBreakpoints();
        } else {
            unmuteBreakpoints();
        }
        this.muteBreakpoints = muteBreakpoints;
        debuggerEventBus.fireEvent(new MuteBreakpointsEvent());
        updateBreakpointFigures();
    }

    private void updateBreakpointFigures() {
        // The list is taken from the service returned by MuleDebuggerService.getDefault(). Its
        // getBreakpoints also runs the lazy marker load.
        Collection<BreakpointDefinition> breakpoints = MuleDebuggerService.getDefault().getBreakpointService().getBreakpoints();
        updateBreakpointFigures(breakpoints);
    }

    private void updateBreakpointFigures(Collection<BreakpointDefinition> breakpoints) {
        // Only breakpoints whose path maps to an edit part in an open editor of their app are
        // redrawn; the rest are skipped.
        for (BreakpointDefinition breakpoint : breakpoints) {
            EntityEditPart<?> editPart =
             MuleDebuggerUtils.findEditPartFromPathInOpenEditors(breakpoint.getAppName(), breakpoint.getPath(),
                                                                 false);
            if (editPart != null) {
                editPart.updateFigure();
                editPart.getFigure().repaint();
            }
        }
    }

    public void updateBreakpoints() {
        // Removing while iterating is allowed by the concurrent set. Each removal also deletes the
        // marker and redraws figures.
        for (BreakpointDefinition breakpoint : breakpoints) {
            if (!existsPath(breakpoint)) {
                removeBreakpoint(breakpoint);
            }
        }
    }

    private boolean existsPath(BreakpointDefinition breakpoint) {
        if (MessageFlowUtils.findEntityForMulePathInOpenEditors(breakpoint.getPath(), breakpoint.getAppName()) != null) {
            return true;
        }

        return false;
    }

    /**
     * When the path length and every node but the last are unchanged, the element was reordered
     * inside the same parent, and only the siblings between the two indices shift. Otherwise the
     * move is handled as a deletion at the old place followed by an insertion at the new one.
     */
    private void updateFromTo(MulePath oldPath, MulePath path, MuleConfiguration muleconfig) {
        int size = path.getNodes().size();
        int oldSize = oldPath.getNodes().size();

        MulePath oldLevelPath = getLevelPath(oldPath, oldSize - 1);
        MulePath newLevelPath = getLevelPath(path, size - 1);
        if (size == oldSize && oldLevelPath.toPath().equals(newLevelPath.toPath())) {
            updateSameLevel(oldPath, path, size);
        } else {
            updateLevel(oldPath, false, muleconfig);
            updateLevel(path, true, muleconfig);
        }
    }

    private void updateSameLevel(MulePath oldPath, MulePath path, int size) {
        try {
            // The size becomes the index of the last node, the one whose numeric marker is the
            // element's position.
            size--;
            int oldIndex = Integer.parseInt(oldPath.getNodes().get(size).getMarker());
            int newIndex = Integer.parseInt(path.getNodes().get(size).getMarker());
            // Moving from 5 to 2 sets increase, and siblings at 2..4 shift up to 3..5. Moving from
            // 2 to 5 shifts 3..5 down to 2..4. The moved element's own breakpoints are not in the
            // set at this point.
            boolean increase = newIndex < oldIndex;

            List<BreakpointDefinition> breakpointsToMove = new ArrayList<BreakpointDefinition>();
            if (increase) {
                breakpointsToMove = getBreakpointsBetween(newIndex, oldIndex - 1, size);
            } else {
                breakpointsToMove = getBreakpointsBetween(oldIndex + 1, newIndex, size);
            }
            moveBreakpoints(size, increase, breakpointsToMove);
        } catch (NumberFormatException e) {
            MuleCorePlugin.logError("Cant parse int from path", e);
        }
    }

    /**
     * Picks the path depth whose index is shifted: the node after the last "route" node when
     * shouldUpdateRouteLevel holds, otherwise the last node.
     */
    private void updateLevel(MulePath path, boolean increase, MuleConfiguration muleConfig) {
        if (shouldUpdateRouteLevel(path, muleConfig)) {
            int i = path.getNodes().lastIndexOf(new MulePathNode(path.getFlowName(), "route"));
            doUpdateLevel(path, i + 1, increase);
        } else {
            doUpdateLevel(path, path.getNodes().size() - 1, increase);
        }
    }

    /**
     * Paths that MessageFlowUtils.isSourcePath accepts are left unchanged. Otherwise every
     * breakpoint under the same parent whose index at this depth is at least the element's index
     * is shifted by one. A non-numeric marker is logged and nothing moves.
     */
    private void doUpdateLevel(MulePath path, int level, boolean increase) {
        if (!MessageFlowUtils.isSourcePath(path)) {
            try {
                int index = Integer.parseInt(path.getNodes().get(level).getMarker());
                List<BreakpointDefinition> breakpointsToMove = getBreakpointsLevel(path, index, level);
                moveBreakpoints(level, increase, breakpointsToMove);
            } catch (NumberFormatException e) {
                MuleCorePlugin.logError("Cant parse int from path", e);
            }
        }
    }

    /**
     * Copies are built while every original is still in the set, because moveBreakpoint finds each
     * one by its current path. They are added only after all originals are removed, so an original
     * and a shifted copy never share a path. For example, shifting 3 and 4 up would otherwise put
     * a copy at 4 next to the original at 4.
     */
    private void moveBreakpoints(int size, boolean increase, List<BreakpointDefinition> breakpointsToMove) {
        List<BreakpointDefinition> newBreakpoints = new ArrayList<BreakpointDefinition>();
        for (BreakpointDefinition breakpoint : breakpointsToMove) {
            String breakpointPath = breakpoint.getPath();
            String newPath = modifyPath(MulePath.fromPath(breakpointPath), size, increase);
            BreakpointDefinition movedBreakpoint = moveBreakpoint(breakpointPath, newPath);
            if (movedBreakpoint != null) {
                newBreakpoints.add(movedBreakpoint);
            }
        }
        removeBreakpoints(breakpointsToMove);
        addBreakpoints(newBreakpoints);
    }
    
    /**
     * Each path is rebuilt from the new flow name followed by the same nodes as before. The
     * originals are then swapped for the copies in the same remove-then-add order as
     * moveBreakpoints.
     */
    private void onFlowRenamed(List<BreakpointDefinition> oldBreakpoints, String oldName, String newName) {
        List<BreakpointDefinition> newBreakpoints = new ArrayList<>();
        for (BreakpointDefinition breakpoint : oldBreakpoints) {
            MulePath oldMulePath = MulePath.fromPath(breakpoint.getPath());
            MulePath newMulePath = MulePath.fromPath(newName);
            for (int i = 0; i < oldMulePath.getNodes().size(); i++) {
                newMulePath.addNode(oldMulePath.getNodes().get(i));
            }
            BreakpointDefinition movedBreakpoint = moveBreakpoint(oldMulePath.toPath(), newMulePath.toPath());
            newBreakpoints.add(movedBreakpoint);
        }
        
        removeBreakpoints(oldBreakpoints);
        addBreakpoints(newBreakpoints);
    }

    private void removeBreakpoints(List<BreakpointDefinition> breakpointsToMove) {
        for (BreakpointDefinition breakpoint : breakpointsToMove) {
            removeBreakpoint(breakpoint);
        }
    }

    private void addBreakpoints(List<BreakpointDefinition> newBreakpoints) {
        for (BreakpointDefinition breakpoint : newBreakpoints) {
            addBreakpoint(breakpoint);
        }
    }

    /**
     * Selects breakpoints whose path string starts with the parent path plus "/" and whose index
     * at this depth is at least the given index. A non-numeric marker there logs an error and ends
     * the scan, keeping only the matches found so far.
     */
    private List<BreakpointDefinition> getBreakpointsLevel(MulePath path, int from, int level) {
        MulePath levelPath = getLevelPath(path, level);
        List<BreakpointDefinition> list = new ArrayList<BreakpointDefinition>();
        for (BreakpointDefinition breakpoint : breakpoints) {
            String breakpointPath = breakpoint.getPath();
            MulePath mulePath = MulePath.fromPath(breakpointPath);
            try {
                String levelPathToString = new StringBuilder(levelPath.toPath()).append("/").toString();
                if (breakpointPath.startsWith(levelPathToString)) {
                    int index = Integer.parseInt(mulePath.getNodes().get(level).getMarker());
                    if (index >= from) {
                        list.add(breakpoint);
                    }
                }
            } catch (NumberFormatException e) {
                MuleCorePlugin.logError("Cant parse int form path", e);
                break;
            }
        }
        return list;
    }

    /**
     * Keeps the first `level` nodes under the same flow name. For example, level 2 from nodes
     * [a,b,c] gives [a,b].
     */
    private MulePath getLevelPath(MulePath path, int level) {
        MulePath levelPath = new MulePath(path.getFlowName());
        for (int i = 0; i < level; i++) {
            levelPath.addNode(path.getNodes().get(i));
        }
        return levelPath;
    }

    /**
     * Selects breakpoints with a numeric marker between from and to inclusive at the given depth,
     * skipping paths too short to have that node. A non-numeric marker ends the scan as in
     * getBreakpointsLevel.
     */
    private List<BreakpointDefinition> getBreakpointsBetween(int from, int to, int size) {
        List<BreakpointDefinition> list = new ArrayList<BreakpointDefinition>();
        for (BreakpointDefinition breakpoint : breakpoints) {
            MulePath mulePath = MulePath.fromPath(breakpoint.getPath());
            if (mulePath.getNodes().size() >= size + 1) {
                try {
                    int i = Integer.parseInt(mulePath.getNodes().get(size).getMarker());
                    if (i <= to && i >= from) {
                        list.add(breakpoint);
                    }
                } catch (NumberFormatException e) {
                    MuleCorePlugin.logError("Cant parse int from path", e);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Replaces the numeric marker at the given node with that number plus or minus one in the
     * passed path object and returns its string form. For example, nodes [0,3] with node 1 and
     * increase give [0,4]. A null marker leaves the path unchanged, and a non-numeric one is
     * logged and returns null.
     */
    private String modifyPath(MulePath original, int nodeToModify, boolean increase) {
        MulePathNode mulePathNode = original.getNodes().get(nodeToModify);
        String node = mulePathNode.getMarker();
        if (node != null) {
            int i;
            try {
                i = Integer.parseInt(node);
                i = increase ? i + 1 : i - 1;
            } catch (NumberFormatException e) {
                MuleCorePlugin.logError("Can't parse int from path", e);
                return null;
            }
            original.getNodes().set(nodeToModify, new MulePathNode(mulePathNode.getFlowName(), Integer.toString(i)));
        }
        return original.toPath();
    }
    
    /**
     * Returns a copy of the stored breakpoint found at origin with its path set to destin. The
     * original stays in the set, and the result is null when no breakpoint has exactly that path.
     */
    private BreakpointDefinition moveBreakpoint(String origin, String destin) {
        BreakpointDefinition breakpoint = findBreakpointFromPath(origin);
        BreakpointDefinition newBreakpoint = null;
        if (breakpoint != null) {
            newBreakpoint = new BreakpointDefinition(breakpoint);
            newBreakpoint.setPath(destin);
        }
        return newBreakpoint;
    }
}
