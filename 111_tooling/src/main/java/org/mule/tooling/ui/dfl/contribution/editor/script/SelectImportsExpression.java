/*
 * Returns the import directives of a parsed script's root Document, read through DFLModelHelper.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.Collections;
import java.util.List;

import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.ImportDirective;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class SelectImportsExpression implements IUnitOfWork<List<ImportDirective>, XtextResource> {


    @Override
    public List<ImportDirective> exec(XtextResource state) throws Exception {
        // Unlike SelectDocumentExpression, an empty resource here yields an immutable empty list
        // instead of failing.
        if (state.getContents().isEmpty()) {
            return Collections.emptyList();
        }
        Document document = (Document) state.getContents().get(0);
        return DFLModelHelper.getImportDirectives(document);
    }

}
