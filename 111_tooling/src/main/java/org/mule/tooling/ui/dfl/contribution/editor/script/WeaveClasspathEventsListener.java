/*
 * Reacts to JDT element-change events when a project's classpath changes or a jar root vanishes.
 * In those cases it invalidates the Weave engine helpers, revalidates the owning Mule project and
 * fires a refresh request. The delta is walked recursively from its root: each delta takes exactly
 * one branch, and only the children branch recurses further.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.engine.WeaveEngineHelperManager;
import org.mule.tooling.messageflow.events.RefreshRequestedEvent;
import org.mule.tooling.ui.dfl.contribution.editor.utils.ProjectHelper;

public class WeaveClasspathEventsListener implements IElementChangedListener
{
	public void elementChanged(ElementChangedEvent event)
	{
		IJavaElementDelta delta = event.getDelta();
		try
		{
			processDelta(delta);
		}
		catch (CoreException e)
		{
			// Failures are logged with the full delta text instead of being rethrown to the JDT
			// notifier.
			MuleCorePlugin.logError("There was an error while processing a Java event: \n" + delta.toString(), e);
		}

	}

	private void processDelta(IJavaElementDelta delta) throws CoreException
	{
		// The branches are exclusive and ordered, so a delta carrying a classpath flag is
		// validated and its children are never visited.
		if (hasFlag(delta, IJavaElementDelta.F_CLASSPATH_CHANGED))
		{
			validateProject(delta);
		}
		else if (hasFlag(delta, 524288))
		{
			validateProject(delta);

		}
		else if (hasFlag(delta, IJavaElementDelta.F_CHILDREN))
		{
			processChildren(delta);
		}
		else
		{
			IJavaElement changedElement = delta.getElement();
			// Reached only when none of the three flags is set; a jar root that no longer exists
			// counts as a removed library.
			if (changedElement instanceof JarPackageFragmentRoot && !changedElement.exists())
			{
				validateProject(delta);
			}
		}
	}

	private void processChildren(IJavaElementDelta delta) throws CoreException
	{
		for (IJavaElementDelta childDelta : delta.getAffectedChildren())
		{
			processDelta(childDelta);
		}
	}

	private IMuleProject getMuleProject(IJavaElement changedElement) throws CoreException
	{
		// Precondition: the element must be an IJavaProject, or the cast throws
		// ClassCastException.
		IJavaProject javaProject = (IJavaProject) changedElement;
		IMuleProject muleProject = MuleRuntime.create(javaProject.getProject());
		return muleProject;
	}

	private boolean hasFlag(IJavaElementDelta delta, int flag)
	{
		if ((delta.getFlags() & flag) != 0)
		{
			return true;
		}
		return false;
	}

	private void validateProject(IJavaElementDelta delta) throws CoreException
	{
		IJavaElement changedElement = delta.getElement();
		// Other element kinds, and jar roots whose parent is not a project, are silently ignored.
		if (changedElement instanceof IJavaProject)
		{
			WeaveEngineHelperManager.invalidateAll();
			ProjectHelper.validateProject(getMuleProject(changedElement));
			MuleCorePlugin.getEventBus().fireEvent(new RefreshRequestedEvent());
		}
		else if (changedElement instanceof JarPackageFragmentRoot)
		{
			IJavaElement parent = changedElement.getParent();
			if (parent instanceof IJavaProject)
			{
				WeaveEngineHelperManager.invalidateAll();
				ProjectHelper.validateProject(getMuleProject(parent));
				MuleCorePlugin.getEventBus().fireEvent(new RefreshRequestedEvent());
			}

		}
	}
}
