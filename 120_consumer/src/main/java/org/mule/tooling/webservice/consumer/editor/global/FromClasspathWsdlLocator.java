/*
 * Opens a file browser over the current Mule project, filtered to *.wsdl files, and returns the
 * chosen file's path relative to the project. When the browser yields anything other than a
 * resource, the result is an empty string.
 */
package org.mule.tooling.webservice.consumer.editor.global;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.modules.core.widgets.utils.ResourceFactory;

public class FromClasspathWsdlLocator
{

    public String execute()
    {
        // The project comes from the global design context rather than from an editor, so the
        // browser is always rooted at the Mule project being designed.
        final IProject project = MuleCorePlugin.getDesignContext().getMuleProject().getJavaProject().getProject();
        final Object value = new ResourceFactory("WSDL Location Browser", "project", "file", "*.wsdl").getValue(project);
        if (value instanceof IResource)
        {
            final IResource selectedResource = (IResource) value;
            final String path = CoreUtils.generateRelativePath(project, selectedResource);
            return path;
        }
        else
        {
            return "";
        }
    }

}
