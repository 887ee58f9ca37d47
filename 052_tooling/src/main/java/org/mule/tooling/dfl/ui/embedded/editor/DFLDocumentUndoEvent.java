package org.mule.tooling.dfl.ui.embedded.editor;

import org.eclipse.jface.text.IDocument;

/**
 * An undo or redo of a DataWeave document: the document, where the text changed, the new text and the text it
 * replaced, the kind of event (the flags of the platform's DocumentUndoEvent) and who caused it.
 */
public class DFLDocumentUndoEvent {

    private final IDocument document;
    private final int offset;
    private final String text;
    private final String preservedText;
    private final int eventType;
    private final Object source;

    public DFLDocumentUndoEvent(IDocument document, int offset, String text, String preservedText, int eventType, Object source) {
        this.document = document;
        this.offset = offset;
        this.text = text;
        this.preservedText = preservedText;
        this.eventType = eventType;
        this.source = source;
    }

    public IDocument getDocument() {
        return document;
    }

    public int getOffset() {
        return offset;
    }

    public String getText() {
        return text;
    }

    public String getPreservedText() {
        return preservedText;
    }

    public int getEventType() {
        return eventType;
    }

    public Object getSource() {
        return source;
    }
}
