// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.embedded.IEditedResourceProvider: the resource an embedded
// editor's document is parsed into.
package org.eclipse.xtext.ui.editor.embedded;

import org.eclipse.xtext.resource.XtextResource;

public interface IEditedResourceProvider {

  XtextResource createResource();
}
