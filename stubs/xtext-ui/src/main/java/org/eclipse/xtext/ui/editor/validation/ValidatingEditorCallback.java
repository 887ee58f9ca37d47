// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.validation.ValidatingEditorCallback: gives an opened editor's
// document a validation job whose issues are shown as annotations; it runs on open and after each change.
package org.eclipse.xtext.ui.editor.validation;

import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.xtext.ui.editor.IXtextEditorCallback;
import org.eclipse.xtext.ui.editor.XtextEditor;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionProvider;
import org.eclipse.xtext.validation.CheckMode;
import org.eclipse.xtext.validation.IResourceValidator;

import com.google.inject.Inject;

public class ValidatingEditorCallback extends IXtextEditorCallback.NullImpl {

  @Inject
  private IResourceValidator resourceValidator;

  @Inject(optional = true)
  private IssueResolutionProvider issueResolutionProvider;

  @Override
  public void afterCreatePartControl(XtextEditor editor) {
    XtextDocument document = editor.getDocument();
    IAnnotationModel model = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
    if (document == null || model == null) {
      return;
    }
    ValidationJob job = new ValidationJob(resourceValidator, document,
        new AnnotationIssueProcessor(document, model, issueResolutionProvider), CheckMode.FAST_ONLY);
    document.setValidationJob(job);
    job.schedule();
  }
}
