// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.model.edit.IModificationContext: the documents a modification
// works on.
package org.eclipse.xtext.ui.editor.model.edit;

import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.validation.Issue;

public interface IModificationContext {

  IXtextDocument getXtextDocument();

  IXtextDocument getXtextDocument(URI uri);

  interface Factory {
    IModificationContext createModificationContext(Issue issue);
  }
}
