/*
 * Completion proposal for a field: it passes the replacement text, the region to replace, the
 * cursor position, a label and documentation to AbstractCompletionProposal. A nested
 * context-information object shows the same label and documentation with the attribute icon.
 * Documentation arrives either as a fixed string, which is wrapped in JavadocRetrieverImpl, or as
 * a JavadocRetriever that is queried when the information is shown. Two proposals are equal when
 * their replacement strings match.
 */
package org.mule.tooling.ui.modules.core.autocomplete.proposal;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.ui.modules.core.ModulesUICoreImages;

public class FieldCompletionProposal extends AbstractCompletionProposal {

    /**
     * The region supplies the offset and length of the text being replaced; cursorPosition is
     * passed on unchanged.
     */
    public FieldCompletionProposal(String replacementString, String label, String documentation, IRegion replacementRegion, int cursorPosition) {
        super(replacementString, replacementRegion.getOffset(), replacementRegion.getLength(), cursorPosition, label, new FieldContextInformation(label, documentation),
              documentation);
    }

    /**
     * Puts the cursor after the inserted text, e.g. replacement "payload" gives cursor position 7.
     */
    public FieldCompletionProposal(String replacementString, String label, String documentation, IRegion replacementRegion) {
        this(replacementString, label, documentation, replacementRegion, replacementString.length());
    }

    /**
     * Hands the retriever itself, not a fixed string, to both the superclass and the context
     * information.
     */
    public FieldCompletionProposal(String replacementString, String label, JavadocRetriever javadocRetriever, IRegion replacementRegion) {
        super(replacementString, replacementRegion.getOffset(), replacementRegion.getLength(), replacementString.length(), label,
              new FieldContextInformation(label, javadocRetriever), javadocRetriever);
    }

    @Override
    public Image getImage() {
        return ModulesUICoreImages.getImage("icons/attribute-16x16.png");
    }

    @Override
    public boolean equals(Object obj) {
        // Label, documentation and region are ignored; only the replacement strings decide
        // equality.
        if (obj instanceof FieldCompletionProposal) {
            FieldCompletionProposal proposal = (FieldCompletionProposal) obj;
            return proposal.getReplacementString().equals(getReplacementString());
        }
        return false;
    }

    private static class FieldContextInformation implements IContextInformation {

        private JavadocRetriever javadocRetriever;

        private String label;

        public FieldContextInformation(String label, JavadocRetriever javadocRetriever) {
            this.label = label;
            this.javadocRetriever = javadocRetriever;
        }

        public FieldContextInformation(String label, String javadoc) {
            this(label, new JavadocRetrieverImpl(javadoc));
        }

        public String getContextDisplayString() {
            return label;
        }

        public String getInformationDisplayString() {
            // Asks the retriever each time the information is displayed.
            return javadocRetriever.getJavadoc();
        }

        public Image getImage() {
            return ModulesUICoreImages.getImage("icons/attribute-16x16.png");
        }
    }
}
