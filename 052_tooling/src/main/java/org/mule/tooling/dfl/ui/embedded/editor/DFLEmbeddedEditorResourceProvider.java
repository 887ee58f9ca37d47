/*
 * Supplies the XtextResource that the embedded editor edits, creating it in a resource set from
 * the injected provider. It uses the URI set through setUri, or a fresh synthetic URI when none
 * was set.
 */
package org.mule.tooling.dfl.ui.embedded.editor;

import com.google.inject.Inject;

import java.util.UUID;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.xtext.resource.FileExtensionProvider;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.embedded.IEditedResourceProvider;
import org.eclipse.xtext.ui.resource.IResourceSetProvider;

public class DFLEmbeddedEditorResourceProvider implements IEditedResourceProvider {
  private static final String SYNTHETIC_SCHEME = "synthetic";

  @Inject
  private IResourceSetProvider resourceSetProvider;

  @Inject
  private FileExtensionProvider ext;

  private URI uri;

  public void setUri(URI uri) {
    this.uri = uri;

  }

  @Override
  public XtextResource createResource() {
    ResourceSet resourceSet = resourceSetProvider.get(null);
    // With no URI set, each call gets a new unique URI from createURI.
    URI theUri = uri == null ? createURI() : uri;
    XtextResource resource = (XtextResource) resourceSet.createResource(theUri);
    resourceSet.getResources().add(resource);
    return resource;
  }

  public URI createURI() {
    return createURI("DataWeave_", ext.getPrimaryFileExtension());
  }

  public static URI createURI(final String resourceName, final String extension) {
    // A random UUID makes each URI unique, giving a name of the form synthetic:/DataWeave_
    // followed by the UUID, a dot and the extension.
    return URI.createURI(SYNTHETIC_SCHEME + ":/" + resourceName + UUID.randomUUID().toString() + "." + extension);
  }
}
