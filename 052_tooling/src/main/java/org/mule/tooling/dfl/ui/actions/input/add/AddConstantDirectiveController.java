/*
 * Presents a dialog for adding a constant directive. handle attaches empty-text checks to the name
 * and value fields. onSave writes the entered pair into the header of the Document held in the
 * Xtext resource. onSave blocks on the document future until it completes, so that future must be
 * set before saving. The logger is handed to the checks inside handle, so setMessageLogger must be
 * called before handle or the checks get null.
 */
package org.mule.tooling.dfl.ui.actions.input.add;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.VariableDirective;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.ui.widgets.dialog.IDialogEditorPresenter;
import org.mule.tooling.ui.widgets.dialog.IEditorMessageLogger;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class AddConstantDirectiveController implements IDialogEditorPresenter<ConstantDirectiveUI> {

    private IEditorMessageLogger logger;
    private ConstantDirectiveUI editor;
    private SettableFuture<IXtextDocument> documentRef;

    public AddConstantDirectiveController(SettableFuture<IXtextDocument> documentRef) {
        this.documentRef = documentRef;
    }

    @Override
    public void handle(final ConstantDirectiveUI editor) {
        this.editor = editor;
        final WidgetUtils widgetUtils = new WidgetUtils();
        widgetUtils.addEmptyTextConstrain(editor.getNameField(), "Name", logger);
        widgetUtils.addEmptyTextConstrain(editor.getValueField(), "Value", logger);
    }

    public void onSave() {
        // modify runs the edit as a unit of work on the document's resource instead of changing
        // the model outside the document.
        Futures.getUnchecked(documentRef).modify(new IUnitOfWork.Void<XtextResource>() {

            @Override
            public void process(XtextResource state) throws Exception {
                EList<EObject> contents = state.getContents();
                // Assumes the resource has at least one root and that the first root is a
                // Document; an empty resource throws here.
                Document document = (Document) contents.get(0);
                Header header = ScaffoldingHelper.buildHeader(ScaffoldingHelper.buildBody(document));
                // The field text is read at save time, so it holds whatever the user last typed.
                VariableDirective constDirective = ScaffoldingHelper.buildConstDirective(header, editor.getNameField().getText(), editor.getValueField().getText());
                header.getDirectives().add(constDirective);
            }
        });
    }

    public void validate() {

    }

    public void onCancel() {

    }

    public void setMessageLogger(IEditorMessageLogger logger) {
        this.logger = logger;
    }

}
