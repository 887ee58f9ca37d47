/*
 * Lets the user pick a DataWeave function and apply it to the selected node of the graphical
 * mapping. run records an analytics event and opens the function browser dialog. On Insert, a
 * function with no parameters is applied at once; otherwise a second dialog backed by
 * FunctionParametersPresenter gathers the argument expressions, and its Back button reopens the
 * browser. Each script edit is bracketed as one cross compound change on the viewer's undo
 * manager, so a single undo removes the whole insertion. The applied function is tracked only when
 * the script is actually changed.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.Collections;
import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.datasense.OutputOverwriteDataSenseProvider;
import org.mule.tooling.dfl.ui.datasense.WeaveDataSenseProvider;
import org.mule.tooling.dfl.ui.embedded.editor.DFLTextViewerUndoManager;
import org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.ui.utils.GraphicalTreeNodeUtils;
import org.mule.tooling.dfl.ui.utils.ImagesHelper;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.dfl.contribution.handlers.OpenFunctionBrowserHandler;
import org.mule.tooling.ui.widgets.dialog.SimpleEditorDialog;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.weave.v2.editor.FunctionDefinition;
import org.mule.weave.v2.editor.ImplicitInput;
import org.mule.weave.v2.ts.WeaveType;

public class OpenFunctionBrowserAction extends Action {

    /**
     * Expected type of the target. It is passed to the browser and used as the output type when
     * building completion context for the parameter editors.
     */
    private final WeaveType selectedWeaveType;
    private final IMuleProject project;
    private GraphicalTreeNode<?> element;
    private TwoWayHandler twoWayHandler;
    private Viewer viewer;

    public OpenFunctionBrowserAction(WeaveType selectedWeaveType, TwoWayHandler twoWayHandler, IMuleProject project, GraphicalTreeNode<?> element, Viewer viewer) {
        // The label shows the key binding of the function browser command next to the text.
        super("Browse Functions... (" + BindingServiceHelper.getShortcut(OpenFunctionBrowserHandler.COMMAND_ID) + ")",
                ImagesHelper.getImageDescriptor(ThemeUtils.getCurrentTheme().getDflImgFolder() + "fx-browser.png"));
        this.selectedWeaveType = selectedWeaveType;
        this.twoWayHandler = twoWayHandler;
        this.project = project;
        this.element = element;
        this.viewer = viewer;
    }

    @Override
    public boolean isEnabled() {
        // Disabled while the script editor reports errors, or when the first selected node is an
        // unresolved-metadata placeholder. An empty selection leaves the action enabled.
        if (twoWayHandler.getEditor().haveErrors()) {
            return false;
        }
        final IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        if (!selection.isEmpty()) {
            final GraphicalTreeNode<?> element = (GraphicalTreeNode<?>) selection.getFirstElement();
            if (GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(element)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void run() {
        AnalyticsRecordsFactory.single(Events.DW_FUNCTION_BROWSER_OPEN).track();
        showFunctionManager();
    }


    private void showFunctionManager() {
        // Taken before the dialog opens and reused when the function is applied. The cast requires
        // the embedded editor's viewer to use a DFLTextViewerUndoManager.
        final DFLTextViewerUndoManager textViewerUndoManager = (DFLTextViewerUndoManager) twoWayHandler.getEditor().getViewer().getUndoManager();
        final FunctionManagerPresenter controller = new FunctionManagerPresenter(project, selectedWeaveType);
        final SimpleEditorDialog<FunctionManagerComposite> dialog = WidgetUtils.createSimpleEditorDialog(FunctionManagerComposite.class, controller, "Insert", "Cancel");
        dialog.setSize(700, 600);
        dialog.setTitle("Functions");
        // Any other return code, such as Cancel, ends the flow without touching the script.
        if (dialog.open() == Window.OK) {
            showParametersEditor(textViewerUndoManager, controller);
        }
    }

    private void showParametersEditor(DFLTextViewerUndoManager textViewerUndoManager, FunctionManagerPresenter controller) {
        final Optional<FunctionDefinition> selectedFunction = controller.getSelectedFunction();
        // If the browser closed with Insert but no function is selected, nothing happens.
        if (selectedFunction.isPresent()) {
            final FunctionDefinition functionDefinition = selectedFunction.get();
            if (functionDefinition.params().length == 0) {
                // If there are no params that need to be set then just create the assignment without showing up anything
                trackApplyFunction(functionDefinition);
                // Begin and end bracket the assignment so undo treats the inserted call as one
                // step.
                textViewerUndoManager.beginCrossCompoundChange();
                twoWayHandler.assignFunctionDefinition(element, functionDefinition, Collections.emptyList(), Collections.emptyList());
                textViewerUndoManager.endCrossCompoundChange();
            } else {
                IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                // When the selected target already has an assigned expression, its source text
                // becomes the starting code for the first required parameter.
                final Optional<Expression> expression = twoWayHandler.assignedExpressionTo(selection);
                IDataSenseProvider dataSenseProvider = IDataSenseProvider.create(twoWayHandler.getInputMetadataProvider(), twoWayHandler.getOutputMetadataProvider());
                String code = "";
                if (expression.isPresent()) {
                    final Expression value = expression.get();
                    code = ScaffoldingHelper.toExpressionAssignmentString(twoWayHandler.document(), value);
                    ICompositeNode node = NodeModelUtils.getNode(value);
                    if (node != null) {
                        // Completion context is computed at the existing expression's offset, so
                        // parameter editors see the names in scope at that point of the script.
                        // The result replaces the earlier provider and uses selectedWeaveType as
                        // the output.
                        int offset = node.getOffset();
                        final ImplicitInput availableContext = DataWeaveLanguageService.getInstance(project).availableContext(twoWayHandler.getEditor().getDocument().getResourceURI(), twoWayHandler.getEditor().getDocument(), dataSenseProvider, offset);
                        dataSenseProvider = new WeaveDataSenseProvider(availableContext, selectedWeaveType);
                    }
                } else {
                    // Does not assign then overwrite the current target
                    dataSenseProvider = new OutputOverwriteDataSenseProvider(dataSenseProvider, selectedWeaveType);
                }
                // code stays empty when nothing was assigned to the target, so every parameter
                // editor then starts blank.
                FunctionParametersPresenter functionParametersPresenter = new FunctionParametersPresenter(functionDefinition, dataSenseProvider, twoWayHandler.getProject(), code);
                SimpleEditorDialog<FunctionParametersComposite> paramsEditor = WidgetUtils.createSimpleEditorDialog(FunctionParametersComposite.class, functionParametersPresenter, "Finish", "Cancel");
                paramsEditor.setBackButton("Back To Functions");
                paramsEditor.setSize(700, 600);
                paramsEditor.setTitle("Parameters for: " + functionDefinition.nameIdentifier().localName().name());
                // OK applies the function with the collected arguments and imports. BACK_ID
                // returns to the browser. Any other code discards the dialog.
                int open = paramsEditor.open();
                if (open == Window.OK) {
                    trackApplyFunction(functionDefinition);
                    textViewerUndoManager.beginCrossCompoundChange();
                    twoWayHandler.assignFunctionDefinition(element, functionDefinition, functionParametersPresenter.getExpressions(), functionParametersPresenter.getImports());
                    textViewerUndoManager.endCrossCompoundChange();
                } else if (open == IDialogConstants.BACK_ID) {
                    // Going back calls showFunctionManager again, which opens a fresh browser with
                    // a new presenter, and repeats the whole flow.
                    showFunctionManager();
                }
            }
        }

    }

    private void trackApplyFunction(FunctionDefinition functionDefinition) {
        // Records the function name and parameter count, with quick set to false.
        String name = functionDefinition.nameIdentifier().toString();
        String params = String.valueOf(functionDefinition.params().length);
        AnalyticsRecordsFactory.single(Events.DW_APPLY_FUNCTION, new String[]{"quick", "false", "function", name, "params", params}).track();
    }

}
