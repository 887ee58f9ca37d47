// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.model.XtextDocumentProvider: the platform's file document
// provider (with its marker annotation model) whose documents are XtextDocuments bound to a resource of the file.
package org.eclipse.xtext.ui.editor.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.resource.IResourceSetProvider;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class XtextDocumentProvider extends FileDocumentProvider {

  @Inject
  private Provider<XtextDocument> documentProvider;

  @Inject
  private IResourceSetProvider resourceSetProvider;

  @Override
  protected IDocument createEmptyDocument() {
    return documentProvider.get();
  }

  @Override
  protected IDocument createDocument(Object element) throws CoreException {
    IDocument document = super.createDocument(element);
    if (document instanceof XtextDocument) {
      URI uri = null;
      ResourceSet resourceSet = null;
      if (element instanceof IFileEditorInput) {
        IFile file = ((IFileEditorInput) element).getFile();
        uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
        resourceSet = resourceSetProvider.get(file.getProject());
      } else if (element instanceof IStorageEditorInput) {
        uri = URI.createURI("synthetic:/" + ((IStorageEditorInput) element).getStorage().getName());
        resourceSet = resourceSetProvider.get(null);
      }
      if (uri != null) {
        XtextResource resource = (XtextResource) resourceSet.createResource(uri);
        ((XtextDocument) document).setInput(resource);
      }
    }
    return document;
  }
}
