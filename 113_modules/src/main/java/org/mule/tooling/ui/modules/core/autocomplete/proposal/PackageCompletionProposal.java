/*
 * Completion proposal for a package name: the name serves as replacement, label and documentation,
 * the cursor ends after it, and a nested context-information object repeats the name with the
 * package icon.
 */
package org.mule.tooling.ui.modules.core.autocomplete.proposal;

import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.ui.modules.core.ModulesUICoreImages;

public class PackageCompletionProposal extends AbstractCompletionProposal {

    public PackageCompletionProposal(String packageName, IRegion replacementRange) {
        super(packageName, replacementRange.getOffset(), replacementRange.getLength(), packageName.length(), packageName, new PackageContextInformation(
                                                                                                                                                         packageName),
              packageName);
    }

    @Override
    public Image getImage() {
        return ModulesUICoreImages.getImage("icons/package_obj.gif");
    }

    private static class PackageContextInformation extends AbstractContextInformation {

        public PackageContextInformation(String contextDisplayString) {
            // Both display strings are set to the package name.
            super(contextDisplayString, contextDisplayString);
        }

        @Override
        public Image getImage() {
            return ModulesUICoreImages.getImage("icons/package_obj.gif");
        }
    }
}
