/*
 * Supplies quick fixes to the Xtext editor. A DataWeaveIssue gets one resolution for each QuickFix
 * it carries; any other issue falls back to the default Xtext lookup. When the user applies a
 * resolution, the issue's document is wrapped in WeaveTextDocumentEclipseAdaptor and the fix's
 * QuickFixAction runs against it, making its edits through that adaptor.
 */
package org.mule.tooling.dfl.ui.quickfix;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.ui.editor.model.edit.IModification;
import org.eclipse.xtext.ui.editor.model.edit.IModificationContext;
import org.eclipse.xtext.ui.editor.quickfix.DefaultQuickfixProvider;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolution;
import org.eclipse.xtext.validation.Issue;
import org.mule.tooling.dfl.ui.embedded.editor.DataWeaveIssue;
import org.mule.weave.v2.editor.QuickFix;
import org.mule.weave.v2.editor.QuickFixAction;

public class DFLQuickfixProvider extends DefaultQuickfixProvider {

    @Override
    public boolean hasResolutionFor(String issueCode) {
        // Returning true for every code makes the editor call getResolutions for any issue;
        // whether a fix appears depends on what that returns.
        return true;
    }

    public List<IssueResolution> getResolutions(final Issue issue) {
        if (issue instanceof DataWeaveIssue) {
            DataWeaveIssue dataWeaveIssue = (DataWeaveIssue) issue;
            QuickFix[] quickFixs = dataWeaveIssue.getQuickFix();
            Function<QuickFix, IssueResolution> toResolution = new Function<QuickFix, IssueResolution>() {
                @Override
                public IssueResolution apply(QuickFix theFix) {
                    // The modification context is built once for each fix, when the resolution
                    // list is created, not when a fix is applied.
                    IModificationContext createModificationContext = getModificationContextFactory()
                            .createModificationContext(issue);
                    String name = theFix.name();
                    String description = theFix.description();
                    IModification modification = new IModification() {
                        @Override
                        public void apply(IModificationContext context) throws Exception {
                            // The action is fetched only on apply; the passed context is not used,
                            // and edits go straight to the issue's own document.
                            QuickFixAction quickFix = theFix.quickFix();
                            XtextDocument document = ((DataWeaveIssue) issue).getDocument();
                            WeaveTextDocumentEclipseAdaptor adaptor = new WeaveTextDocumentEclipseAdaptor(document);
                            quickFix.run(adaptor);
                        }
                    };
                    // No image is given for the resolution.
                    return new IssueResolution(name, description, null, createModificationContext, modification);
                }
            };
            // An empty quick-fix array yields an empty list, and the default provider is not
            // consulted for DataWeave issues.
            return Stream.of(quickFixs).map(toResolution).collect(Collectors.toList());
        }
        return super.getResolutions(issue);
    }
}
