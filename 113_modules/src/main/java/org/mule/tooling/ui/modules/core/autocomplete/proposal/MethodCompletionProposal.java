/*
 * Completion proposal for a method, built on the JFace TemplateProposal so that choosing it
 * inserts a CompletionTemplate's pattern. The display name comes from the template name.
 * Additional info comes from a JavadocRetriever that either wraps the template's description or is
 * supplied by the caller. Proposals compare and sort by display string.
 */
package org.mule.tooling.ui.modules.core.autocomplete.proposal;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.ui.modules.core.ModulesUICoreImages;
import org.mule.tooling.ui.modules.core.autocomplete.mel.templates.CompletionTemplate;
import org.mule.tooling.ui.modules.core.autocomplete.mel.templates.CompletionTemplateContext;

public class MethodCompletionProposal extends TemplateProposal implements ComparableCompletionProposal {

    private JavadocRetriever javadocRetriever;

    public MethodCompletionProposal(CompletionTemplate template, IRegion replacementRegion) {
        // The image argument is null; getImage below supplies the icon instead.
        super(template, new CompletionTemplateContext(new TemplateContextType("org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE")),
              replacementRegion, null);
        javadocRetriever = new JavadocRetrieverImpl(template.getDescription());
    }

    public MethodCompletionProposal(JavadocRetriever javadocRetriever, CompletionTemplate template, IRegion replacementRegion) {
        super(template, new CompletionTemplateContext(new TemplateContextType("org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE")),
              replacementRegion, null);
        this.javadocRetriever = javadocRetriever;
    }

    /**
     * The replacement is the template pattern, not its display name.
     */
    public String getReplacementString() {
        return getTemplate().getPattern();
    }

    @Override
    public String getDisplayString() {
        return getTemplate().getName();
    }

    @Override
    public String getAdditionalProposalInfo() {
        String javadoc = null;
        // Returns null when no retriever was set.
        if (javadocRetriever != null) {
            javadoc = javadocRetriever.getJavadoc();
        }
        return javadoc;
    }

    /**
     * Orders by display string using the case-sensitive String.compareTo.
     */
    public int compareTo(ICompletionProposal o) {
        return getDisplayString().compareTo(o.getDisplayString());
    }

    public Image getImage() {
        return ModulesUICoreImages.getImage("icons/function_16x16.png");
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when display names match, whatever their pattern or region.
        if (obj instanceof MethodCompletionProposal) {
            MethodCompletionProposal method = (MethodCompletionProposal) obj;
            return method.getDisplayString().equals(this.getDisplayString());
        } else {
            return false;
        }
    }

}
