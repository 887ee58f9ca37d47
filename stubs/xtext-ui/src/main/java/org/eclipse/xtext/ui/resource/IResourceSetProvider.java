// Stand-in for Xtext UI's org.eclipse.xtext.ui.resource.IResourceSetProvider: the resource set for a project's
// resources (a project may be null).
package org.eclipse.xtext.ui.resource;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.resource.ResourceSet;

public interface IResourceSetProvider {

  ResourceSet get(IProject project);
}
