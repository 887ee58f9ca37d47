/*
 * Action that opens a dialog for editing the DataWeave expression assigned to the selected output
 * field, then writes the result into the script. run works out the target type and field name from
 * the selected tree node and picks a DataSense provider that drives completions in the dialog. If
 * the user finishes with a changed expression, run assigns it through the TwoWayHandler as one
 * undo step, then refreshes and reformats. isEnabled blocks the action while the script has errors
 * or when the selection is an unresolved-metadata node.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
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
import org.mule.tooling.ui.dfl.contribution.handlers.EditFieldAssignmentHandler;
import org.mule.tooling.ui.widgets.dialog.SimpleEditorDialog;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.weave.v2.editor.ImplicitInput;
import org.mule.weave.v2.el.tooling.MuleWeaveToolingHelper;
import org.mule.weave.v2.ts.WeaveType;

public class EditAssignmentAction extends Action {

  private Viewer viewer;

  private TwoWayHandler twoWayHandler;

  public EditAssignmentAction(TwoWayHandler twoWayHandler, Viewer viewer) {
    super("Edit field assignment...  (" + BindingServiceHelper
            .getShortcut(EditFieldAssignmentHandler.COMMAND_ID) + ")",
          ImagesHelper.getImageDescriptor(ThemeUtils.getCurrentTheme().getDflImgFolder() + "edit-assignment.png"));
    this.viewer = viewer;
    this.twoWayHandler = twoWayHandler;
  }

  @Override
  public boolean isEnabled() {
    // Any error in the script disables editing, whatever is selected.
    if (this.twoWayHandler.getEditor().haveErrors()) {
      return false;
    }
    IStructuredSelection selection = ((IStructuredSelection) this.viewer.getSelection());
    if (!selection.isEmpty()) {
      GraphicalTreeNode<?> element = (GraphicalTreeNode<?>) selection.getFirstElement();
      if (GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(element)) {
        return false;
      }
    }
    // An empty selection still enables the action. run then does nothing beyond tracking the
    // event, because it checks for emptiness again.
    return true;
  }

  @Override
  public void run() {
    // The event is tracked on every run, even when no dialog ends up opening.
    AnalyticsRecordsFactory.single(Events.DW_EDIT_ASSIGNMENT_OPEN).track();

    DFLTextViewerUndoManager textViewerUndoManager = (DFLTextViewerUndoManager) twoWayHandler.getEditor().getViewer()
                                                                                              .getUndoManager();
    IStructuredSelection selection = ((IStructuredSelection) this.viewer.getSelection());
    if (!selection.isEmpty()) {
      GraphicalTreeNode<?> element = (GraphicalTreeNode<?>) selection.getFirstElement();
      if (!GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(element)) {

        final Object model = element.getModel();
        MetadataType metadataType;
        String fieldName;

        // An object field or attribute field gives its value type and the local part of its key
        // name. A bare MetadataType uses the current target's label as the name. Any other model
        // ends the action.
        if (model instanceof ObjectFieldType) {
          ObjectFieldType field = (ObjectFieldType) model;
          metadataType = field.getValue();
          fieldName = field.getKey().getName().getLocalPart();
        } else if (model instanceof AttributeFieldType) {
          metadataType = ((AttributeFieldType) model).getValue();
          fieldName = ((AttributeFieldType) model).getKey().getName().getLocalPart();
        } else if (model instanceof MetadataType) {
          metadataType = ((MetadataType) model);
          fieldName = this.twoWayHandler.getCurrentTarget().getLabel();
        } else {
          return; // Nothing to do.
        }

        DataWeaveLanguageService dwls = DataWeaveLanguageService.getInstance(this.twoWayHandler.getProject());
        WeaveType selectedWeaveType = MuleWeaveToolingHelper.toWeaveType(metadataType);
        // Base provider built from the handler's input and output metadata providers. The branches
        // below may replace or wrap it.
        IDataSenseProvider dataSenseProvider = IDataSenseProvider.create(this.twoWayHandler.getInputMetadataProvider(), this.twoWayHandler.getOutputMetadataProvider());
        String code = "";
        // An existing expression means an edit, and the dialog is pre-filled with its text.
        // Otherwise code stays empty.
        Optional<Expression> expression = this.twoWayHandler.assignedExpressionTo(selection);
        // in case of edit
        if (expression.isPresent()) {
          Expression value = expression.get();
          code = ScaffoldingHelper.toExpressionAssignmentString(this.twoWayHandler.document(), value);
          ICompositeNode node = NodeModelUtils.getNode(value);
          // If there is no node for the expression, the base provider is kept unchanged.
          if (node != null) {
            // The expression's document offset is used to ask the language service which inputs
            // are in scope there. That context, paired with the field's weave type, becomes the
            // provider.
            final int offset = node.getOffset();
            final ImplicitInput availableContext = dwls
                                                                                                                      .availableContext(
                                                                                                                                        twoWayHandler
                                                                                                                                                     .getEditor()
                                                                                                                                                     .getDocument()
                                                                                                                                                     .getResourceURI(),
                                                                                                                                        this.twoWayHandler.getEditor().getDocument(),
                                                                                                                                        dataSenseProvider,
                                                                                                                                        offset);
            dataSenseProvider = new WeaveDataSenseProvider(availableContext, selectedWeaveType);
          }
        } else {
          // For a new assignment, the base provider is wrapped together with the selected field's
          // weave type.
          dataSenseProvider = new OutputOverwriteDataSenseProvider(dataSenseProvider, selectedWeaveType);
        }
        final AssignmentEditorPresenter controller =
            new AssignmentEditorPresenter(selectedWeaveType, fieldName, this.twoWayHandler.getProject(), code, dataSenseProvider, "");
        SimpleEditorDialog<AssignmentEditorComposite> dialog =
            WidgetUtils.createSimpleEditorDialog(AssignmentEditorComposite.class, controller, "Finish", "Cancel");
        dialog.setTitle("Editing '" + fieldName + "'");
        dialog.setSize(500, 200);
        // Only a return code of 0 applies the change. Any other result leaves the script
        // untouched.
        if (dialog.open() == 0) {
          // An unchanged expression writes nothing, so no empty undo step is created.
          if (controller.hasChanged()) {
            textViewerUndoManager.beginCrossCompoundChange();
            // The imports returned by the dialog are passed along with the expression, inside one
            // compound undo step.
            this.twoWayHandler.assignExpression(element, controller.getExpression(), controller.getImports());
            textViewerUndoManager.endCrossCompoundChange();
            this.twoWayHandler.refreshGraphicalView();
            this.twoWayHandler.deselect();
            this.twoWayHandler.applyFormatter();
          }
        }

      }
    }
  }


}
