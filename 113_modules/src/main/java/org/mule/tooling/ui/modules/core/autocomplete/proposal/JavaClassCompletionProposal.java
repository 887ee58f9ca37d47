/*
 * Completion proposal for a Java class: the replacement text and region go to
 * AbstractCompletionProposal, the cursor lands after the inserted text, and a nested
 * context-information object carries the label and documentation with the class icon.
 */
package org.mule.tooling.ui.modules.core.autocomplete.proposal;

import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.ui.modules.core.ModulesUICoreImages;

public class JavaClassCompletionProposal extends AbstractCompletionProposal {

    public JavaClassCompletionProposal(String replacementString, String label, String documentation, IRegion replacementRange) {
        // The cursor position is the replacement length, e.g. "String" places the cursor 6
        // characters in.
        super(replacementString, replacementRange.getOffset(), replacementRange.getLength(), replacementString.length(), label, new JavaClassContextInformation(label,
                                                                                                                                                             documentation),
              documentation);
    }

    @Override
    public Image getImage() {
        return ModulesUICoreImages.getImage("icons/class_obj.gif");
    }

    /**
     * Only the icon is overridden; both display strings come from AbstractContextInformation.
     */
    private static class JavaClassContextInformation extends AbstractContextInformation {

        public JavaClassContextInformation(String contextDisplayString, String informationDisplayString) {
            super(contextDisplayString, informationDisplayString);
        }

        @Override
        public Image getImage() {
            return ModulesUICoreImages.getImage("icons/class_obj.gif");
        }
    }
}
