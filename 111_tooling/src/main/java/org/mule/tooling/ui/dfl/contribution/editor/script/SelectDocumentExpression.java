/*
 * Returns the root Document of a parsed script resource. It requires the resource to hold at least
 * one root object, and that object must be a Document.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.dFL.Document;

public class SelectDocumentExpression implements IUnitOfWork<Document, XtextResource> {

    @Override
    public Document exec(XtextResource state) throws Exception {
        Document document = (Document) state.getContents().get(0);
        return document;
    }

}
