/*
 * Completion proposal for a map key that wraps the inserted key in quotes when the key or its
 * surroundings call for it. On apply it reads the characters just before and just after the
 * replacement region, builds a quoted or bare key, stores that as the replacement string and
 * writes it into the document. The cursor then goes after the inserted text.
 */
package org.mule.tooling.ui.modules.core.autocomplete.proposal;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.graphics.Point;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.Operator;

public class MapKeyCompletionProposal extends FieldCompletionProposal {

    private IRegion replacementRegion;

    public MapKeyCompletionProposal(String replacementString, String label, String documentation,
                                    IRegion replacementRegion) {
        super(replacementString, label, documentation, replacementRegion);
        this.setReplacementRegion(replacementRegion);
    }

    public void apply(IDocument document) {
        // Must run first, because it rewrites the replacement string that replace and getSelection
        // then read.
        this.buildReplacementString(document);
        try {
            document.replace(getReplacementRegion().getOffset(), getReplacementRegion().getLength(), getReplacementString());
        } catch (BadLocationException e) {
        }
    }

    private void buildReplacementString(IDocument document) {
        StringBuilder builder = new StringBuilder();
        String previousChar = getPreviousIdentifierChar(document);
        Boolean isPreviousOpenBrackets = "[".equals(previousChar); //a preceding [ means the key is accessed with brackets and must be quoted
        String postChar = getPostIdentifierChar(document);
        Boolean identifierContainOperator = identifierContainAnyOperator();
        // Example: key my key with nothing around it becomes 'my key'; with a " already before it,
        // only a closing " is added, giving my key".
        appendOppositeQuoteIfNeeded(builder, identifierContainOperator || isPreviousOpenBrackets, previousChar, postChar);
        builder.append(getReplacementString());
        appendOppositeQuoteIfNeeded(builder, identifierContainOperator || isPreviousOpenBrackets, postChar, previousChar);
        setReplacementString(builder.toString());
    }

    /**
     * A space or any operator text in the key forces quoting.
     */
    private boolean identifierContainAnyOperator() {
        String identifier = getReplacementString();
        boolean haveSpace = identifier.contains(" ");
        if (!haveSpace && !Operator.containsOperator(identifier)) return false;
        return true;
    }

    private boolean isQuote(String charito) {
        if (charito != null &&  (charito.equals("'") || charito.equals("\"")))
            return true;
        return false;
    }

    private String getPreviousIdentifierChar(IDocument document) {
        String previousChar = null;
        try {
            // At offset 0 or the end of the document these reads fail and return null, meaning no
            // neighbouring character.
            previousChar = document.get(getReplacementRegion().getOffset() - 1, 1);
        } catch (BadLocationException e) {
        }
        return previousChar;
    }

    private String getPostIdentifierChar(IDocument document) {
        String postChar = null;
        try {
            postChar = document.get(getReplacementRegion().getOffset() + getReplacementRegion().getLength(), 1);
        } catch (BadLocationException e) {
        }
        return postChar;
    }

    /**
     * Adds a quote on one side only when that side lacks one, copying the other side's quote if
     * present, else a single quote, and only when quoting is forced or the other side is quoted.
     */
    private void appendOppositeQuoteIfNeeded(StringBuilder builder, Boolean forceQuote, String actualChar,
                                             String oppositeChar) {
        Boolean isActualCharAQuote = isQuote(actualChar);
        Boolean isOppositeCharAQuote = isQuote(oppositeChar);
        if (!isActualCharAQuote) {
            String quote = "'";
            if (isOppositeCharAQuote) {
                quote = oppositeChar;
            }
            if (forceQuote || isOppositeCharAQuote) builder.append(quote);
        }
    }

    public Point getSelection(IDocument document) {
        return new Point(getReplacementRegion().getOffset() + getReplacementString().length(), 0);
    }

    public IRegion getReplacementRegion() {
        return replacementRegion;
    }

    public void setReplacementRegion(IRegion replacementRegion) {
        this.replacementRegion = replacementRegion;
    }
}
