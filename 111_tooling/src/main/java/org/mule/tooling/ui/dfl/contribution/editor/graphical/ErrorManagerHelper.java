/*
 * Checks whether the issues recorded for a text document include a syntax error of error severity;
 * a null issue list counts as none, and warnings are ignored.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.validation.Issue;
import org.mule.tooling.ui.widgets.errors.ErrorManager;

public class ErrorManagerHelper {

  public static boolean hasSyntaxErrors(ErrorManager<Document, Issue> errorManager, Document document) {
    List<Issue> issues = errorManager.getIssues(document);
    if (issues != null) {
      for (Issue issue : issues) {
        if (issue.isSyntaxError() && issue.getSeverity() == Severity.ERROR) {
          return true;
        }
      }
    }
    return false;
  }
}
