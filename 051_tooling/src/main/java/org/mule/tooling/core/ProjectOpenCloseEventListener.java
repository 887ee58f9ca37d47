/*
 * Workspace listener that turns resource deltas into Mule project opened and closed events on the
 * given event bus. resourceChanged first scans the delta for a removed .project file. When one is
 * found, each top-level project that has a cached model is evicted from MuleRuntime's registry, a
 * closed event fires, and processing stops. Otherwise, POST_CHANGE deltas are walked for an
 * open-state change on a Mule-nature project, which fires an opened event.
 */
package org.mule.tooling.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.util.ObjectHolder;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ProjectOpenCloseEventListener implements IResourceChangeListener {

	private final EventBus eventBus;
	/**
	 * Built lazily on first use and reused for every later event.
	 */
	private IResourceDeltaVisitor resourceVisitor;

	public ProjectOpenCloseEventListener(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	private IResourceDeltaVisitor getResourceVisitor() {
		if (resourceVisitor == null) {
			resourceVisitor = new IResourceDeltaVisitor() {
				@Override
				public boolean visit(IResourceDelta delta) throws CoreException {
					return ProjectOpenCloseEventListener.this.visitDelta(delta);
				}
			};
		}
		return resourceVisitor;
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			// Close handling returns early, so an event with a removed .project never reaches the
			// open check.
			if (isCloseOrDelete(event)) {
				// Only direct children of the root delta, which are projects, are checked; those
				// without a cached model fire no event.
				for (IResourceDelta childDelta : event.getDelta().getAffectedChildren()) {
					IResource eventResource = childDelta.getResource();
					if (eventResource != null) {
						onResourceClose(eventResource);
					}
				}
				return;
			}
			if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
				event.getDelta().accept(getResourceVisitor());
			}
		} catch (CoreException e) {
			MuleCorePlugin.logError("Error processing resource events", e);
		}
	}

	/**
	 * 
	 * @param delta
	 * @return true if children should be explored in detail
	 * @throws CoreException
	 */
	private boolean visitDelta(IResourceDelta delta) throws CoreException {
		// Was project opened?
		if (hasFlag(delta, IResourceDelta.OPEN)) {
			// OPEN marks a change in a project's open state. A Mule-nature project fires the
			// opened event, and its children are not visited.
			IResource resource = delta.getResource();
			IProject project = (IProject) resource.getAdapter(IProject.class);
			if (CoreUtils.hasMuleNature(project)) {
				onMuleProjectOpened(project);
				return false;
			}
		}

		return true;
	}

	private void onResourceClose(IResource eventResource) throws CoreException {
		IProject project = (IProject) eventResource.getAdapter(IProject.class);
		if (MuleRuntime.isInCache(project)) {
			onMuleProjectClosed(project);
		}
	}

	private boolean isCloseOrDelete(IResourceChangeEvent event) throws CoreException {
		// Only leaf deltas are examined. When a leaf is its project's .project file, the holder
		// records whether it was REMOVED, so a later .project leaf overwrites an earlier one. With
		// no such leaf the result stays false.
		final ObjectHolder<Boolean> removedDotProject = new ObjectHolder<Boolean>(false);
		event.getDelta().accept(new IResourceDeltaVisitor() {

			@Override
			public boolean visit(IResourceDelta delta) throws CoreException {
				if (delta.getAffectedChildren().length != 0) {
					return true;
				}
				IResource resource = delta.getResource();
				if (resource != null && resource.getProject() != null) {
					IFile dotProject = resource.getProject().getFile(".project");
					if (resource.equals(dotProject)) {
						removedDotProject.set(delta.getKind() == IResourceDelta.REMOVED);
						return false;
					}
				}
				return true;
			}
		});
		return removedDotProject.get();
	}

	public void onMuleProjectOpened(final IProject project) {
		eventBus.fireEvent(new IEvent<IMuleProjectEventListener>() {

			@Override
			public void dispatch(IMuleProjectEventListener handler) {
				handler.onMuleProjectOpened(project);
			}

			@Override
			public EventType<IMuleProjectEventListener> getAssociatedType() {
				return CoreEventTypes.ON_MULE_PROJECT_EVENT;
			}
		});
	}

	public void onMuleProjectClosed(final IProject project) {
		// The project is evicted before the event fires, so handlers already see isInCache return
		// false for it.
		MuleRuntime.removeCached(project);
		eventBus.fireEvent(new IEvent<IMuleProjectEventListener>() {

			@Override
			public void dispatch(IMuleProjectEventListener handler) {
				handler.onMuleProjectClosed(project);
			}

			@Override
			public EventType<IMuleProjectEventListener> getAssociatedType() {
				return CoreEventTypes.ON_MULE_PROJECT_EVENT;
			}
		});
	}

	private boolean hasFlag(IResourceDelta delta, int flag) {
		// True when any bit of flag is set in the delta's flags.
		if ((delta.getFlags() & flag) != 0) {
			return true;
		}
		return false;
	}

}
