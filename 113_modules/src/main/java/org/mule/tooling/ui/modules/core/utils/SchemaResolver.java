/*
 * Resolves XML schema locations to local URLs for the URI resolver, using the schema lookup of the
 * Mule project that owns the file. When no project is found or its lookup is not a local one,
 * resolve returns null and leaves the location unresolved by this extension. A CoreException is
 * logged and also yields null.
 */
package org.mule.tooling.ui.modules.core.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolverExtension;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.ILocalSchemaLookup;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;

public class SchemaResolver implements URIResolverExtension {

  @Override
  public String resolve(final IFile fileResource, final String baseLocation, final String namespace,
                        final String schemaLocation) {

    try {
      IMuleProject muleProject = getMuleProject(fileResource);
      if (muleProject == null)
        return null;

      ISchemaLocationLookup schemaLocationlookup = muleProject.getSchemaLocationLookup();

      if (!(schemaLocationlookup instanceof ILocalSchemaLookup))
        return null;

      ILocalSchemaLookup localSchemaLookup = (ILocalSchemaLookup) schemaLocationlookup;

      return localSchemaLookup.getSchemaUrl(baseLocation, namespace, schemaLocation);
    } catch (CoreException e) {
      MuleCorePlugin.logError(e.getMessage(), e);
    }
    return null;
  }

  /**
   * With no file, the design context's current Mule project is used; a project that is closed or
   * does not exist gives null.
   */
  protected IMuleProject getMuleProject(final IFile fileResource) throws CoreException {
    if (fileResource == null) {
      return MuleCorePlugin.getDesignContext().getMuleProject();
    }
    IProject project = fileResource.getProject();
    if (!project.isAccessible())
      return null;

    return MuleRuntime.create(project);
  }
}
