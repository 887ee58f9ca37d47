// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.validation.ValidationJob: validates a document's resource with
// Xtext's resource validator and hands the issues to a processor.
package org.eclipse.xtext.ui.editor.validation;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IReadAccess;
import org.eclipse.xtext.validation.CheckMode;
import org.eclipse.xtext.validation.IResourceValidator;
import org.eclipse.xtext.validation.Issue;

public class ValidationJob extends Job {

  private final IResourceValidator resourceValidator;
  private final IReadAccess<XtextResource> xtextDocument;
  private final IValidationIssueProcessor validationIssueProcessor;
  private final CheckMode checkMode;

  public ValidationJob(IResourceValidator xtextResourceChecker, IReadAccess<XtextResource> xtextDocument,
                       IValidationIssueProcessor validationIssueProcessor, CheckMode checkMode) {
    super("Xtext validation");
    this.resourceValidator = xtextResourceChecker;
    this.xtextDocument = xtextDocument;
    this.validationIssueProcessor = validationIssueProcessor;
    this.checkMode = checkMode;
    setSystem(true);
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    try {
      List<Issue> issues = createIssues(monitor);
      if (monitor.isCanceled()) {
        return Status.CANCEL_STATUS;
      }
      validationIssueProcessor.processIssues(issues, monitor);
    } catch (OperationCanceledException e) {
      return Status.CANCEL_STATUS;
    }
    return Status.OK_STATUS;
  }

  public List<Issue> createIssues(IProgressMonitor monitor) {
    List<Issue> issues = xtextDocument.readOnly(resource -> {
      // Validates a resource even when its validation is disabled, unlike Xtext's job, which
      // returns no issues for it.
      if (resource == null || monitor.isCanceled()) {
        return null;
      }
      return resourceValidator.validate(resource, checkMode, monitor::isCanceled);
    });
    return issues == null ? Collections.<Issue>emptyList() : issues;
  }
}
