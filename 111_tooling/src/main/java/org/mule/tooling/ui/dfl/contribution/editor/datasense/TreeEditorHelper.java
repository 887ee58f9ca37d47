/*
 * Builds an in-place tree editor that overlays a tree item with the item's own text followed by a
 * "Define metadata" link. Clicking the link opens the metadata definition wizard. When the wizard
 * ends with OK and a result, output rows hand that result to the mapping model along with the
 * resolved property name, while input rows write it through an UpdateMetadataOperation. The short
 * factory passes no context menu provider and no viewer, so no context menu is attached.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense;

import java.util.Optional;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.DFLEditor;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;
import org.mule.tooling.ui.dfl.contribution.editor.script.input.InputContextMenuProvider;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizard;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizardDialog;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class TreeEditorHelper {

  public static Composite createTreeMetadataEditor(Tree tree, GraphicalTreeNode<?> node, TreeItem item, MessageRowType rowType, EditorContext editorContext, IMappingModel transformationModel,
                                                   TwoWayHandler twoWayHandler) {
    // Passing null for the context menu provider and the viewer skips the context menu wiring in
    // the full factory.
    return createTreeMetadataEditor(tree, node, item, rowType, editorContext, transformationModel, twoWayHandler, null, null);
  }

  public static Composite createTreeMetadataEditor(Tree tree, GraphicalTreeNode<?> node, TreeItem item, MessageRowType rowType,
                                                   EditorContext editorContext, IMappingModel transformationModel,
                                                   TwoWayHandler twoWayHandler, InputContextMenuProvider inputContextMenuProvider, TreeViewer viewer) {
    // The overlay is left aligned and stretches across the cell's width, but is never narrower
    // than 50 pixels.
    final CustomTreeEditor editor = new CustomTreeEditor(tree);
    editor.horizontalAlignment = SWT.LEFT;
    editor.grabHorizontal = true;
    editor.minimumWidth = 50;
    // The composite is a child of the tree itself so that the editor can place it over the item's
    // cell.
    Composite editorComposite = new Composite(tree, SWT.NONE);
    editorComposite.setBackground(DFLEditor.WHITE);
    GridLayoutFactory.fillDefaults().applyTo(editorComposite);
    GridDataFactory.fillDefaults().applyTo(editorComposite);

    Link link = new Link(editorComposite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).align(SWT.BEGINNING, SWT.CENTER).applyTo(link);
    link.setBackground(DFLEditor.WHITE);
    // Copies the item's font and text so the overlay reads like the row it covers, with the link
    // appended to that text.
    link.setFont(item.getFont());
    link.setText(item.getText() + " <a>Define metadata</a>");
    link.setEnabled(true);
    link.addSelectionListener(new MetadataLinkListener(twoWayHandler, transformationModel, rowType, node, inputContextMenuProvider));
    // Attaches the composite to the item so the tree editor keeps it positioned over that row.
    editor.setEditor(editorComposite, item);
    // The menu is set on both the composite and the link, so a right-click on either one shows it.
    if (inputContextMenuProvider != null) {
      inputContextMenuProvider.provideContextMenuForLink(editorComposite, viewer, item, node);
      inputContextMenuProvider.provideContextMenuForLink(link, viewer, item, node);
    }
    return editorComposite;
  }

  private final static class MetadataLinkListener extends SelectionAdapter {

    private final MessageRowType rowType;
    private final GraphicalTreeNode<?> node;
    private final TwoWayHandler twoWayHandler;
    /**
     * Used only on the output path; input rows go through UpdateMetadataOperation instead.
     */
    private IMappingModel transformModel;

    private MetadataLinkListener(TwoWayHandler twoWayHandler, IMappingModel transformModel, MessageRowType rowType, GraphicalTreeNode<?> node,
                                 InputContextMenuProvider inputContextMenuProvider) {
      this.transformModel = transformModel;
      this.node = node;
      this.rowType = rowType;
      this.twoWayHandler = twoWayHandler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      super.widgetSelected(e);
      configureMetadata();
    }

    private void configureMetadata() {
      // The project comes from the global design context, not from the handler.
      final IMuleProject project = MuleCorePlugin.getDesignContext().getMuleProject();
      final MetadataDefinitionWizard wizard = new MetadataDefinitionWizard(project);
      // Display.getCurrent is non-null only on a UI thread, which is where SWT delivers selection
      // events.
      final Shell activeShell = Display.getCurrent().getActiveShell();
      WizardDialog dialog = new MetadataDefinitionWizardDialog(activeShell, wizard);
      // Cancelling leaves all metadata unchanged, and a null wizard result after OK is ignored the
      // same way.
      if (dialog.open() == WizardDialog.OK) {
        Optional<MetadataResult> result = Optional.ofNullable(wizard.getResult());
        if (result.isPresent()) {
          MetadataResult metadataResult = result.get();
          if (rowType.isOutput()) {
            final Optional<String> propertyN = MetadataOperations.propertyName(twoWayHandler, rowType, node);
            // The mapping model receives the row type, the resolved property name and the
            // handler's propagation provider.
            transformModel.setOuputMetadata(rowType, propertyN, metadataResult, twoWayHandler.getPropagationProvider());
          } else {
            // Input metadata is updated directly, not through the mapping model
            UpdateMetadataOperation updateOperation = new UpdateMetadataOperation(twoWayHandler, metadataResult, rowType, node);
            updateOperation.update();
          }
        }
      }
    }

  }
}
