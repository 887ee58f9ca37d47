package org.mule.tooling.dfl.ui.utils;

import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;

/**
 * Reads facts of the resource behind an Xtext document.
 */
public class XtextDocumentUtils {

    /**
     * The URI of the document's resource; null when the document holds none.
     */
    public static URI getURI(IXtextDocument document) {
        return document.readOnly(resource -> resource == null ? null : resource.getURI());
    }
}
