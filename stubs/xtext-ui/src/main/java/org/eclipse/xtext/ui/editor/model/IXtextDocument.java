// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.model.IXtextDocument: a text document that holds the parsed
// resource of its text, read and changed through units of work.
package org.eclipse.xtext.ui.editor.model;

import org.eclipse.jface.text.IDocument;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IReadAccess;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.eclipse.xtext.util.concurrent.IWriteAccess;

public interface IXtextDocument extends IDocument, IReadAccess<XtextResource>, IWriteAccess<XtextResource> {

  <T> T readOnly(IUnitOfWork<T, XtextResource> work);

  <T> T modify(IUnitOfWork<T, XtextResource> work);
}
