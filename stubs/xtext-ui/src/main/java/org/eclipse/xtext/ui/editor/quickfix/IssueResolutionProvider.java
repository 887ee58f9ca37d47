// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.quickfix.IssueResolutionProvider: the fixes known for an issue.
package org.eclipse.xtext.ui.editor.quickfix;

import java.util.List;

import org.eclipse.xtext.validation.Issue;

public interface IssueResolutionProvider {

  boolean hasResolutionFor(String issueCode);

  List<IssueResolution> getResolutions(Issue issue);
}
