/*
 * Editor action that lets the user pick a function and then rewrites the selected DataWeave code
 * to apply it. runWithEvent opens a function dialog. On Insert, a function with no parameters is
 * applied at once. Otherwise the expression under the selection is located in the parse tree, and
 * a second dialog collects parameter expressions and imports, seeded with the data-sense context
 * at that expression. The rewrite is one document modification grouped for undo, followed by
 * formatting. setSourceViewer must have been called first, with an XtextSourceViewer whose undo
 * manager is a DFLTextViewerUndoManager and whose document is an XtextDocument.
 */
package org.mule.tooling.ui.dfl.contribution.handlers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.ISourceViewerAware;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.ImportDirective;
import org.mule.tooling.dfl.ui.datasense.DataSenseHolder;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.datasense.WeaveDataSenseProvider;
import org.mule.tooling.dfl.ui.embedded.editor.DFLTextViewerUndoManager;
import org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.ui.dfl.contribution.editor.script.ApplyFunctionToExpressionWork;
import org.mule.tooling.ui.dfl.contribution.editor.script.FunctionManagerComposite;
import org.mule.tooling.ui.dfl.contribution.editor.script.FunctionManagerPresenter;
import org.mule.tooling.ui.dfl.contribution.editor.script.FunctionParametersComposite;
import org.mule.tooling.ui.dfl.contribution.editor.script.FunctionParametersPresenter;
import org.mule.tooling.ui.dfl.contribution.editor.script.SelectDocumentExpression;
import org.mule.tooling.ui.widgets.dialog.SimpleEditorDialog;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.weave.v2.editor.FunctionDefinition;
import org.mule.weave.v2.editor.ImplicitInput;
import org.mule.weave.v2.ts.AnyType;

public class ApplyFunctionToSelectedCodeAction extends Action implements ISourceViewerAware {

    /**
     * Stays null until the editor injects the viewer through ISourceViewerAware, and every step
     * below dereferences it.
     */
    private ISourceViewer sourceViewer;

    public ApplyFunctionToSelectedCodeAction() {
        super();
        setText("Apply Function");
        setActionDefinitionId("org.mule.tooling.ui.dfl.contribution.applyFunctionCommand");
    }

    /**
     * Enabled as soon as a viewer is attached; the selection itself is not inspected, so an empty
     * selection still enables the action.
     */
    @Override
    public boolean isEnabled() {
        if (sourceViewer != null) {
            return true;
        }
        return false;
    }

    @Override
    public void runWithEvent(Event event) {

        // The project is taken from the global design context, not derived from the viewer's
        // document.
        IMuleProject project = MuleCorePlugin.getDesignContext().getMuleProject();

        showFunctionsManager(project);

    }

    private void showFunctionsManager(IMuleProject project) {

        FunctionManagerPresenter controller = new FunctionManagerPresenter(project, new AnyType());
        SimpleEditorDialog<FunctionManagerComposite> dialog = WidgetUtils.createSimpleEditorDialog(FunctionManagerComposite.class, controller, "Insert", "Cancel");
        dialog.setSize(700, 600);
        dialog.setTitle("Functions");

        // Only a result of 0 continues to the parameter step; Cancel or closing the dialog ends
        // the flow without touching the document.
        int open = dialog.open();
        if (open == 0) {
            // Here is where the parameters are shown.
            showParametersEditor(project, controller);
        }
    }

    /**
     * The document and selection are captured once here, before the parameter dialog opens, and
     * the same offset and length are used for the rewrite after it closes.
     */
    private void showParametersEditor(IMuleProject project, FunctionManagerPresenter controller) {
        XtextDocument document = (XtextDocument) sourceViewer.getDocument();
        TextSelection textSelection = (TextSelection) sourceViewer.getSelectionProvider().getSelection();

        Optional<FunctionDefinition> selectedFunction = controller.getSelectedFunction();
        // If no function is selected, nothing happens even though Insert was pressed.
        if (selectedFunction.isPresent()) {
            FunctionDefinition functionDefinition = selectedFunction.get();
            // A function with no parameters skips the parameter dialog and is applied with empty
            // expression and import lists.
            if (functionDefinition.params().length == 0) {
                applyFunctionToSelectedCode(document, textSelection, functionDefinition);
            } else {

                Expression selectedExpression = document.readOnly(new IUnitOfWork<Expression, XtextResource>() {
                    public Expression exec(XtextResource state) throws Exception {
                        IParseResult parseResult = state.getParseResult();
                        INode rootNode = parseResult.getRootNode();
                        // Starting at the leaf at the selection start, the loop climbs while the
                        // node is shorter than the selection and its parent starts at that same
                        // offset, so a selection spanning a whole sub-expression resolves to the
                        // enclosing node. Example: a selection at offset 10 with length 5, and a
                        // leaf at 10 of length 1 whose parent starts at 10 and spans 5. The loop
                        // moves to the parent and stops there, since 5 is not less than 5.
                        INode leafNode = NodeModelUtils.findLeafNodeAtOffset(rootNode, textSelection.getOffset());
                        while (leafNode != null && leafNode.getLength() < textSelection.getLength() && leafNode.getParent().getOffset() == textSelection.getOffset()) {
                            leafNode = leafNode.getParent();
                        }
                        // Returns null when no node is found or its semantic object is not an
                        // Expression. The builder below accepts that null and then seeds the
                        // parameter dialog with no code.
                        if (leafNode != null) {
                            EObject expression = NodeModelUtils.findActualSemanticObjectFor(leafNode);
                            if (expression instanceof Expression) {
                                return (Expression) expression;
                            }
                        }
                        return null;
                    }
                });

                FunctionParametersPresenter functionParametersPresenter = buildFunctionParametersPresenter(project, document, selectedExpression, functionDefinition);
                SimpleEditorDialog<FunctionParametersComposite> paramsEditor = buildParametersEditor(functionDefinition, functionParametersPresenter);
                // Finish (0) applies the function with the entered expressions and imports. A
                // result of 14 re-enters showFunctionsManager, which starts a fresh function
                // dialog and presenter. Any other result leaves the document unchanged.
                int open = paramsEditor.open();
                if (open == 0) {
                    applyFunctionToSelectedCode(document, textSelection, functionDefinition, functionParametersPresenter.getExpressions(), functionParametersPresenter.getImports());
                } else {
                    // We are back we show the function manager again.
                    if (open == 14) {
                        // TODO: We should keep the local state of the function manager
                        showFunctionsManager(project);
                    }
                }
            }
        }

    }

    /**
     * Starts from the data-sense provider registered for the document URI. When there is a
     * selected expression, the document model and the expression's node, the provider is replaced
     * by one built from the context available at that node. This lets parameter completion see
     * what is in scope there. code holds the selected expression rendered as an assignment string
     * and stays empty otherwise.
     */
    private FunctionParametersPresenter buildFunctionParametersPresenter(IMuleProject project, XtextDocument document, Expression selectedExpression, FunctionDefinition functionDefinition) {


        IDataSenseProvider currentDataSenseProvider = DataSenseHolder.getCurrentDataSenseProvider(document.getResourceURI().toString());

        Optional<Expression> expression = Optional.ofNullable(selectedExpression);


        String code = "";
        if (expression.isPresent()) {
            // SelectDocumentExpression reads the root Document under the document's read lock; a
            // null model leaves code empty and keeps the original provider.
            Document documentModel = document.readOnly(new SelectDocumentExpression());

            if (documentModel != null) {
                Expression value = expression.get();
                code = ScaffoldingHelper.toExpressionAssignmentString(documentModel, value);
                ICompositeNode node = NodeModelUtils.getNode(value);
                if (node != null) {
                    int offset = node.getOffset();
                    // The context is computed at the start offset of the expression's node, which
                    // can be earlier than the selection offset after the loop above climbs to a
                    // parent.
                    ImplicitInput availableContext = DataWeaveLanguageService.getInstance(project).availableContext(document.getResourceURI(), document, currentDataSenseProvider, offset);
                    currentDataSenseProvider = new WeaveDataSenseProvider(availableContext, new AnyType());
                }
            }
        }
        return new FunctionParametersPresenter(functionDefinition, currentDataSenseProvider, project, code);
    }

    private SimpleEditorDialog<FunctionParametersComposite> buildParametersEditor(FunctionDefinition functionDefinition, FunctionParametersPresenter functionParametersPresenter) {
        SimpleEditorDialog<FunctionParametersComposite> paramsEditor = WidgetUtils.createSimpleEditorDialog(FunctionParametersComposite.class, functionParametersPresenter, "Finish", "Cancel");
        // The back button's result is handled in showParametersEditor, where it reopens the
        // function list.
        paramsEditor.setBackButton("Back To Functions");
        paramsEditor.setSize(700, 600);
        paramsEditor.setTitle("Parameters for: " + functionDefinition.nameIdentifier().localName().name());
        return paramsEditor;
    }

    private void applyFunctionToSelectedCode(XtextDocument document, TextSelection textSelection, FunctionDefinition functionDefinition) {
        applyFunctionToSelectedCode(document, textSelection, functionDefinition, new ArrayList<>(), new ArrayList<>());
    }

    /**
     * beginCrossCompoundChange and endCrossCompoundChange bracket the modify call so the rewrite,
     * including any added imports, is grouped as one undoable change. The casts require the viewer
     * and its undo manager to have the concrete types used here. Formatting runs after the bracket
     * is closed, outside the grouped change.
     */
    private void applyFunctionToSelectedCode(XtextDocument document, TextSelection textSelection, FunctionDefinition functionDefinition, List<Expression> expressions, List<ImportDirective> imports) {
        XtextSourceViewer xtextSourceViewer = (XtextSourceViewer) sourceViewer;
        DFLTextViewerUndoManager textViewerUndoManager = (DFLTextViewerUndoManager) xtextSourceViewer.getUndoManager();
        textViewerUndoManager.beginCrossCompoundChange();
        // Offset and length are those of the selection captured in showParametersEditor.
        document.modify(new ApplyFunctionToExpressionWork(functionDefinition, expressions, textSelection.getOffset(), textSelection.getLength(), imports));
        textViewerUndoManager.endCrossCompoundChange();
        xtextSourceViewer.doOperation(ISourceViewer.FORMAT);
    }

    @Override
    public void setSourceViewer(ISourceViewer sourceViewer) {
        this.sourceViewer = sourceViewer;
    }
}
