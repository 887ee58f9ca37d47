package org.mule.tooling.ui.modules.core.autocomplete.proposal;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Point;

/**
 * A proposal that replaces a range of the document with a string and leaves the cursor at a
 * position inside it. The documentation is either fixed or read through a javadoc retriever when
 * it is shown. Proposals sort by display string; subclasses supply the image.
 */
public abstract class AbstractCompletionProposal implements ComparableCompletionProposal {

    private String replacementString;
    private final int replacementOffset;
    private final int replacementLength;
    private final int cursorPosition;
    private final String displayString;
    private final IContextInformation contextInformation;
    private final JavadocRetriever javadocRetriever;

    public AbstractCompletionProposal(String replacementString, int replacementOffset, int replacementLength, int cursorPosition,
                                      String displayString, IContextInformation contextInformation, String additionalProposalInfo) {
        this(replacementString, replacementOffset, replacementLength, cursorPosition, displayString, contextInformation,
             new JavadocRetrieverImpl(additionalProposalInfo));
    }

    public AbstractCompletionProposal(String replacementString, int replacementOffset, int replacementLength, int cursorPosition,
                                      String displayString, IContextInformation contextInformation, JavadocRetriever javadocRetriever) {
        this.replacementString = replacementString;
        this.replacementOffset = replacementOffset;
        this.replacementLength = replacementLength;
        this.cursorPosition = cursorPosition;
        this.displayString = displayString;
        this.contextInformation = contextInformation;
        this.javadocRetriever = javadocRetriever;
    }

    @Override
    public void apply(IDocument document) {
        try {
            document.replace(replacementOffset, replacementLength, replacementString);
        } catch (BadLocationException e) {
            // the document changed under the proposal: nothing to replace
        }
    }

    @Override
    public Point getSelection(IDocument document) {
        return new Point(replacementOffset + cursorPosition, 0);
    }

    @Override
    public String getAdditionalProposalInfo() {
        return javadocRetriever.getJavadoc();
    }

    /**
     * Falls back to the replacement string when no label was given.
     */
    @Override
    public String getDisplayString() {
        return displayString != null ? displayString : replacementString;
    }

    @Override
    public IContextInformation getContextInformation() {
        return contextInformation;
    }

    public String getReplacementString() {
        return replacementString;
    }

    public void setReplacementString(String replacementString) {
        this.replacementString = replacementString;
    }

    @Override
    public int compareTo(ICompletionProposal o) {
        return getDisplayString().compareTo(o.getDisplayString());
    }

    @Override
    public int hashCode() {
        return replacementString == null ? 0 : replacementString.hashCode();
    }
}
