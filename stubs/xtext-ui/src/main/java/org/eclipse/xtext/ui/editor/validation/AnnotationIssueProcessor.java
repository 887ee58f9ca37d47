// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.validation.AnnotationIssueProcessor: shows a validation's
// issues as annotations of the editor's annotation model, in place of the previous run's.
package org.eclipse.xtext.ui.editor.validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionProvider;
import org.eclipse.xtext.validation.Issue;

public class AnnotationIssueProcessor implements IValidationIssueProcessor {

  private final IXtextDocument document;
  private final IAnnotationModel annotationModel;

  /**
   * The resolution provider is ignored here. Xtext's processor uses it to mark which annotations
   * have quick fixes.
   */
  public AnnotationIssueProcessor(IXtextDocument document, IAnnotationModel annotationModel,
                                  IssueResolutionProvider issueResolutionProvider) {
    this.document = document;
    this.annotationModel = annotationModel;
  }

  @Override
  public void processIssues(List<Issue> issues, IProgressMonitor monitor) {
    List<Annotation> old = new ArrayList<>();
    Iterator<?> annotations = annotationModel.getAnnotationIterator();
    while (annotations.hasNext()) {
      Object annotation = annotations.next();
      if (annotation instanceof XtextAnnotation) {
        old.add((XtextAnnotation) annotation);
      }
    }
    Map<Annotation, Position> added = new HashMap<>();
    int length = document.getLength();
    for (Issue issue : issues) {
      if (monitor != null && monitor.isCanceled()) {
        return;
      }
      Integer offset = issue.getOffset();
      Integer issueLength = issue.getLength();
      if (offset == null || issueLength == null || offset > length) {
        continue;
      }
      added.put(new XtextAnnotation(document, issue), new Position(offset, Math.min(issueLength, length - offset)));
    }
    if (annotationModel instanceof IAnnotationModelExtension) {
      ((IAnnotationModelExtension) annotationModel).replaceAnnotations(old.toArray(new Annotation[0]), added);
    } else {
      old.forEach(annotationModel::removeAnnotation);
      added.forEach(annotationModel::addAnnotation);
    }
  }
}
