/*
 * Completion proposal that inserts a CompletionTemplate through the JFace TemplateProposal. It
 * shows the template name as the display string and the template description as additional info,
 * with a template icon. It orders against any ICompletionProposal by display string. The first
 * constructor uses the fixed content-type id as the context type, while the second accepts another
 * id.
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

public class TemplateCompletionProposal extends TemplateProposal implements ComparableCompletionProposal {

    public TemplateCompletionProposal(CompletionTemplate template, IRegion replacementRegion) {
        // No image is passed; getImage supplies the icon.
        super(template, new CompletionTemplateContext(new TemplateContextType("org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE")),
              replacementRegion, null);
    }

    public TemplateCompletionProposal(CompletionTemplate template, String contextTypeId, IRegion replacementRegion) {
        super(template, new CompletionTemplateContext(new TemplateContextType(contextTypeId)), replacementRegion, null);
    }

    @Override
    public String getDisplayString() {
        return getTemplate().getName();
    }

    @Override
    public String getAdditionalProposalInfo() {
        return getTemplate().getDescription();
    }

    public Image getImage() {
        return ModulesUICoreImages.getImage("icons/template-16x16.gif");
    }

    /**
     * Case-sensitive String.compareTo order; o's display string must be non-null.
     */
    public int compareTo(ICompletionProposal o) {
        return getDisplayString().compareTo(o.getDisplayString());
    }

}
