// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.validation.IValidationIssueProcessor: takes the issues a
// validation found.
package org.eclipse.xtext.ui.editor.validation;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.xtext.validation.Issue;

public interface IValidationIssueProcessor {

  void processIssues(List<Issue> issues, IProgressMonitor monitor);
}
