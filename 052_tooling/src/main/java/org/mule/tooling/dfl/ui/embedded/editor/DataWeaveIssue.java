/*
 * Extends the Xtext issue record with the DataWeave message category, the document the issue was
 * reported against, and optional quick fixes, so consumers can act on an issue beyond its position
 * and text. Document and category are fixed at construction, while quick fixes stay null until
 * setQuickFix is called.
 */
package org.mule.tooling.dfl.ui.embedded.editor;

import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.validation.Issue;
import org.mule.weave.v2.editor.QuickFix;
import org.mule.weave.v2.parser.MessageCategory;

@SuppressWarnings("restriction")
public class DataWeaveIssue extends Issue.IssueImpl {
    private QuickFix[] quickFix;
    private XtextDocument document;
    private MessageCategory messageCategory;

    public DataWeaveIssue(XtextDocument document, MessageCategory messageCategory) {
        this.document = document;
        this.messageCategory = messageCategory;
    }

    public XtextDocument getDocument() {
        return document;
    }

    public QuickFix[] getQuickFix() {
        return quickFix;
    }

    public void setQuickFix(QuickFix[] quickFix) {
        this.quickFix = quickFix;
    }

    public MessageCategory getMessageCategory() {
        return messageCategory;
    }
}
