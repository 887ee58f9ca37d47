/*
 * Runs two read-only queries against the parsed model of a DataWeave Xtext document. Each query is
 * a unit of work passed to readOnly, so it reads the resource under the document's read lock. One
 * returns the first output directive in the header; the other returns the first function call
 * named lookup anywhere in the model.
 */
package org.mule.tooling.dfl.ui.utils;

import java.util.Iterator;
import java.util.Optional;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.Directive;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.OutputDirective;

public class XTextDocumentQueryHelper {

  public static Optional<OutputDirective> getOutputDirective(IXtextDocument xtextDocument) {
    // The unit of work returns null when nothing is found, and ofNullable maps that to an empty
    // Optional.
    return Optional.ofNullable(xtextDocument.readOnly(new LoadOutputDirectiveWork()));
  }

  public static Optional<EObject> getLookupFunctionCall(IXtextDocument xtextDocument) {
    // The unit of work already yields an Optional, so it is returned as is.
    return xtextDocument.readOnly(new LoadLookupFunctionCallWork());
  }

  private static final class LoadOutputDirectiveWork implements IUnitOfWork<OutputDirective, XtextResource> {

    @Override
    public OutputDirective exec(XtextResource state) throws Exception {
      return loadOutputDirective(state);
    }

    private static OutputDirective loadOutputDirective(XtextResource state) {
      if (state != null) {
        EList<EObject> contents = state.getContents();
        // Only the first root object is examined, and it must be a Document; any missing link in
        // the Document, Body, Header chain ends the search with null.
        if (!contents.isEmpty() && contents.get(0) instanceof Document) {
          final Document document = (Document) contents.get(0);
          final Body body = document.getBody();
          if (body != null) {
            final Header header = body.getHeader();
            if (header != null) {
              final EList<Directive> directives = header.getDirectives();
              if (directives != null) {
                for (Iterator<Directive> iterator = directives.iterator(); iterator.hasNext();) {
                  Directive directive = iterator.next();
                  if (directive instanceof OutputDirective) {
                    return (OutputDirective) directive;
                  }
                }
              }
            }
          }
        }
      }
      return null;
    }

  }

  private static final class LoadLookupFunctionCallWork implements IUnitOfWork<Optional<EObject>, XtextResource> {
    private static final String LOOKUP_FUNCTION_NAME = "lookup";

    @Override
    public Optional<EObject> exec(XtextResource resource) throws Exception {
      // getAllContents walks every descendant in pre-order, so the first lookup call in document
      // order wins; the resource must not be null.
      TreeIterator<EObject> eAllContents = resource.getAllContents();
      while (eAllContents.hasNext()) {
        EObject next = eAllContents.next();
        if (next instanceof FunctionCall && LOOKUP_FUNCTION_NAME.equals(((FunctionCall) next).getName())) {
          return Optional.of(next);
        }
      }
      return Optional.empty();
    }
  }

}
