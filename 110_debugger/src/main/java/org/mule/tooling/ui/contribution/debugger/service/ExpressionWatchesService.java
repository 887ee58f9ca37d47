/*
 * Keeps expression watches across sessions by storing each one as a marker on the workspace root,
 * with the watch text in its expression attribute. The first call to createMarker, deleteMarker or
 * loadPersistedMarkersIfNotLoaded reads the stored markers once. That load fills the
 * definition-to-marker map and adds each watch to the debugger view if it is open. From then on
 * the map is how a watch's marker is found for deletion, and each CoreException is rethrown as a
 * RuntimeException.
 */
package org.mule.tooling.ui.contribution.debugger.service;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.ui.contribution.debugger.controller.ExpressionFieldDefinition;
import org.mule.tooling.ui.contribution.debugger.view.impl.MuleDebuggerView;

public class ExpressionWatchesService {

	private static final String EXPRESSION_WATCHES_MARKER = "org.mule.tooling.ui.contribution.debugger.expressionWatchesMarker";
	private static final String EXPRESSION = "expression";

	/**
	 * Maps each watch to its persisted marker so deleteMarker can find it; for equal definitions
	 * the later put replaces the earlier marker.
	 */
	private Map<ExpressionFieldDefinition, IMarker> wacthesMarkerForDefsMap;
	private boolean alreadyLoadedPersistedMarkers = false;

	public ExpressionWatchesService() {
		this.wacthesMarkerForDefsMap = new HashMap<ExpressionFieldDefinition, IMarker>();
	}

	public void loadPersistedMarkersIfNotLoaded() {
		if (!alreadyLoadedPersistedMarkers) {
			// The flag is set before loading, so a load that throws is not retried, and a call
			// made during the load does not start a second one.
			alreadyLoadedPersistedMarkers = true;
			loadWatchesFromMarkers();
		}
	}

	private void loadWatchesFromMarkers() {
		try {
			// Searches the whole workspace tree from the root, including subtypes of the marker
			// type.
			IMarker[] markers = getWorkspaceRoot().findMarkers(EXPRESSION_WATCHES_MARKER, true,
					IWorkspaceRoot.DEPTH_INFINITE);
			for (IMarker marker : markers) {
				String expression = marker.getAttribute(EXPRESSION, "");
				// Markers without an expression attribute read as empty and are skipped.
				if (!expression.isEmpty()) {
					ExpressionFieldDefinition expressionFieldDefinition = new ExpressionFieldDefinition(expression);
					wacthesMarkerForDefsMap.put(expressionFieldDefinition, marker);
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IViewPart view = page.findView("org.mule.tooling.ui.contribution.debugger.view");
					// The watch is added to the view only when the view is already open; the map
					// entry is kept either way.
					if (view instanceof MuleDebuggerView) {
						((MuleDebuggerView) view).addExpressionWatchFromMarker(expressionFieldDefinition);
					}
				}
			}
		} catch (CoreException e) {
			throw new RuntimeException("There was an error loading the watches", e);
		}
	}

	public void createMarker(ExpressionFieldDefinition expressionFieldDefinition) {
		try {
			// Loading first puts markers from earlier sessions into the map, so they can also be
			// deleted later.
			loadPersistedMarkersIfNotLoaded();
			IWorkspaceRoot root = getWorkspaceRoot();
			IMarker marker = root.createMarker(EXPRESSION_WATCHES_MARKER);
			// The definition's name is the text that loadWatchesFromMarkers turns back into a
			// definition in a later session.
			marker.setAttribute(EXPRESSION, expressionFieldDefinition.getName());
			wacthesMarkerForDefsMap.put(expressionFieldDefinition, marker);
		} catch (CoreException e) {
			throw new RuntimeException("Could not create watches marker", e);
		}
	}

	public void deleteMarker(ExpressionFieldDefinition expressionFieldDefinition) {
		try {
			loadPersistedMarkersIfNotLoaded();
			IMarker marker = wacthesMarkerForDefsMap.get(expressionFieldDefinition);
			// A missing or already deleted marker leaves the map unchanged and throws nothing.
			if (marker != null && marker.exists()) {
				wacthesMarkerForDefsMap.remove(expressionFieldDefinition);
				marker.delete();
			}
		} catch (CoreException e) {
			throw new RuntimeException("Could not delete watches marker", e);
		}
	}

	private IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

}
