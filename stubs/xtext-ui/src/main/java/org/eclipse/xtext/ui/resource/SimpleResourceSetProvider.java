// Stand-in for Xtext UI's org.eclipse.xtext.ui.resource.SimpleResourceSetProvider: a new Xtext resource set on each
// call, which creates the language's resources for its file extension and for synthetic URIs.
package org.eclipse.xtext.ui.resource;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.xtext.resource.FileExtensionProvider;
import org.eclipse.xtext.resource.IResourceFactory;
import org.eclipse.xtext.resource.XtextResourceSet;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class SimpleResourceSetProvider implements IResourceSetProvider {

  @Inject
  private Provider<XtextResourceSet> resourceSetProvider;

  @Inject
  private IResourceFactory resourceFactory;

  @Inject
  private FileExtensionProvider fileExtensionProvider;

  @Override
  public ResourceSet get(IProject project) {
    XtextResourceSet resourceSet = resourceSetProvider.get();
    Resource.Factory factory = resourceFactory::createResource;
    // Registers the language's factory in this set's own registry, per file extension and for
    // synthetic URIs; Xtext's provider just returns the injected set.
    Map<String, Object> byExtension = resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap();
    for (String extension : fileExtensionProvider.getFileExtensions()) {
      byExtension.put(extension, factory);
    }
    resourceSet.getResourceFactoryRegistry().getProtocolToFactoryMap().put("synthetic", factory);
    return resourceSet;
  }
}
