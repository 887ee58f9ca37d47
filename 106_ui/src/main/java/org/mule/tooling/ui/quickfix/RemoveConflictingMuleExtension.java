/*
 * Supplies quick fixes for problem markers. A marker whose pomErrorKind attribute is
 * conflictingExtension yields one resolution that removes the named Mule extension from the
 * marker's project model. Any other marker, or a CoreException while reading attributes, gives no
 * resolutions.
 */
package org.mule.tooling.ui.quickfix;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.project.MuleExtension;

public class RemoveConflictingMuleExtension implements IMarkerResolutionGenerator
{
	
	@Override
	public IMarkerResolution[] getResolutions(IMarker marker)
	{
		try
		{
			// Markers without the attribute default to other and so get no fix.
			String attribute = marker.getAttribute("pomErrorKind", "other");
			if(attribute.equals("conflictingExtension"))
			{
				String extensionName = getStringAttribute(marker, "conflictingMuleExtensionName");				
				// The extension name is passed as both of the first two constructor arguments, and
				// the scope is read from the marker.
				MuleExtension extension = new MuleExtension(extensionName, extensionName, getStringAttribute(marker, "conflictingMuleExtensionScope"));
				IMuleProject project = MuleRuntime.create(marker.getResource().getProject());
				return new IMarkerResolution[] { new RemoveConflicingMuleExtensionResolution(extension, project) };
			}
		}catch(CoreException ex)
		{
			MuleCorePlugin.logError("Error while executing quick fix to remove mule extension", ex);
		}
		return new IMarkerResolution[0];
	}

	private String getStringAttribute(IMarker marker, String name) throws CoreException
	{
		// Casts the raw marker attribute; an absent attribute gives null.
		return (String) marker.getAttribute(name);
	}

	private static class RemoveConflicingMuleExtensionResolution implements IMarkerResolution
	{
		private final MuleExtension extension;
		private final IMuleProject project;

		public RemoveConflicingMuleExtensionResolution(MuleExtension extension, IMuleProject project)
		{
			this.extension = extension;
			this.project = project;
		}

		@Override
		public String getLabel()
		{
			return "Remove extension " + extension.getName() + " from project";
		}

		@Override
		public void run(IMarker marker)
		{
			// Removes the extension captured when the resolution was built; the marker passed in
			// is not used.
			project.getMuleProjectModel().removeMuleExtension(extension);
		}
	}
}
