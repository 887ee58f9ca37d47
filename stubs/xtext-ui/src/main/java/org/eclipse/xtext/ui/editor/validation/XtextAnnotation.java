// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.validation.XtextAnnotation: an editor annotation made from a
// validation issue, typed as the workbench's error, warning or info annotation so that the editor draws it.
package org.eclipse.xtext.ui.editor.validation;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.validation.Issue;

public class XtextAnnotation extends Annotation {

  public static final String ERROR_TYPE = "org.eclipse.ui.workbench.texteditor.error";
  public static final String WARNING_TYPE = "org.eclipse.ui.workbench.texteditor.warning";
  public static final String INFO_TYPE = "org.eclipse.ui.workbench.texteditor.info";

  private final Issue issue;
  private final IXtextDocument document;

  public XtextAnnotation(IXtextDocument document, Issue issue) {
    super(typeOf(issue.getSeverity()), false, issue.getMessage());
    this.document = document;
    this.issue = issue;
  }

  static String typeOf(Severity severity) {
    if (severity == Severity.ERROR) {
      return ERROR_TYPE;
    }
    return severity == Severity.WARNING ? WARNING_TYPE : INFO_TYPE;
  }

  public Issue getIssue() {
    return issue;
  }

  public IXtextDocument getDocument() {
    return document;
  }
}
