/*
 * Presents a dialog for choosing the output MIME type of a Document. handle fills the combo with
 * the module manager's MIME types, adds an empty-selection check and preselects the first entry.
 * onSave maps the chosen string back to a module and passes it, together with the document's
 * header, to the scaffolding helper. The Document given to the constructor is used directly, not
 * through an Xtext document modify call.
 */
package org.mule.tooling.dfl.ui.actions.output;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.ui.widgets.dialog.IDialogEditorPresenter;
import org.mule.tooling.ui.widgets.dialog.IEditorMessageLogger;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class AddOutputTypeController implements IDialogEditorPresenter<OutputDirectiveUI> {

    private IEditorMessageLogger logger;
    private OutputDirectiveUI editor;
    private Document document;

    public AddOutputTypeController(Document document) {
        this.document = document;
    }

    @Override
    public void handle(final OutputDirectiveUI editor) {
        this.editor = editor;
        final ComboViewer type = editor.getType();
        type.setLabelProvider(new LabelProvider());
        type.setContentProvider(new ArrayContentProvider());
        final List<String> mimeTypes = WeaveUIModuleManager.getMimeTypes();
        type.setInput(mimeTypes);
        WidgetUtils widgetUtils = new WidgetUtils();
        widgetUtils.addEmptySelectionConstrain(type, "Type", logger);

        // Preselecting the first type means the empty-selection check starts out satisfied; an
        // empty MIME type list would throw here.
        type.setSelection(new StructuredSelection(mimeTypes.get(0)));
    }

    public void onSave() {
        IStructuredSelection selection = (IStructuredSelection) editor.getType().getSelection();
        // The first selected element is one of the strings from the combo input, and it is used to
        // look up the module by content type.
        ScaffoldingHelper.buildOutputDirective(ScaffoldingHelper.buildHeader(ScaffoldingHelper.buildBody(document)), WeaveUIModuleManager.getModuleByContentType((String) selection.getFirstElement()));
    }

    public void validate() {

    }

    public void onCancel() {

    }

    public void setMessageLogger(IEditorMessageLogger logger) {
        this.logger = logger;
    }

}
