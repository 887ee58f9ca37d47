/*
 * Builds the wizard's only page, which wraps a metadata type selection editor and keeps the page's
 * completion state in step with the tree selection. The page starts incomplete. Selecting a node
 * whose model has a metadata type enables completion, and an empty selection disables it again.
 * Double-clicking re-checks the editor's current result and, when it holds a type, completes the
 * page and calls the wizard callback if one was given.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.metadata.definition.selection.SelectMetadataEditor;
import org.mule.tooling.ui.modules.core.metadata.management.MetadataTypeTreeNodeModel;
import org.mule.tooling.ui.modules.core.metadata.typeSelection.TypeSelectionAdapter;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class MetadataDefinitionWizardPage extends BaseMetadataDefinitionWizardPage {

    private static final String METADATA_DEFINITION_WIZARD_SHELL_CSS_ID = "org-mule-tooling-ui-modules-core-MetadataDefinitionWizardPage";
    private static final String METADATA_DEFINITION_WIZARD_COMPOSITE_CSS_ID = "metadataDefinitionWizard";

    public MetadataDefinitionWizardPage(IMuleProject muleProject, IMetadataDefinitionWizardCallback metadataDefinitionWizardCallback) {
        super(muleProject, metadataDefinitionWizardCallback);
    }

    @SuppressWarnings("restriction")
    @Override
    public void createControl(Composite parent) {
        Composite wrapper = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(wrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);

        Composite editorWrapper = new Composite(wrapper, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(editorWrapper);
        // The inner composite puts a 10-pixel horizontal and 5-pixel vertical margin around the
        // editor.
        GridLayoutFactory.fillDefaults().margins(10, 5).applyTo(editorWrapper);

        SelectMetadataEditor selectMetadataEditor = createSelectMetadataEditor(editorWrapper);
        setContentEditor(selectMetadataEditor);

        setControl(wrapper);
        // Finish stays disabled until the selection listener sees a node carrying a metadata type.
        setPageComplete(false);

        ThemeUtils.setCssId(wrapper, METADATA_DEFINITION_WIZARD_COMPOSITE_CSS_ID);
        ThemeUtils.setCssId(getShell(), METADATA_DEFINITION_WIZARD_SHELL_CSS_ID);
    }

    private SelectMetadataEditor createSelectMetadataEditor(Composite parent) {
        final SelectMetadataEditor editor = new SelectMetadataEditor(parent, getMuleProject(), new WizardValidationMessage(), getChangeManager());

        editor.addTypeSelectionListener(new TypeSelectionAdapter() {

            @Override
            public void typeSelected(ISelection selection) {
                boolean selected = !selection.isEmpty();
                if (selected) {
                    TreeSelection selectedNode = (TreeSelection) selection;
                    // Assumes the editor's tree yields a TreeSelection of GraphicalTreeNode
                    // elements; only the first selected node decides completion.
                    GraphicalTreeNode<MetadataTypeTreeNodeModel> element = (GraphicalTreeNode<MetadataTypeTreeNodeModel>) selectedNode.getFirstElement();
                    MetadataTypeTreeNodeModel model = element.getModel();
                    // A selected node whose model has no metadata type still leaves the page
                    // incomplete.
                    setPageComplete(model.getMetadataType() != null);
                } else {
                    setPageComplete(selected);
                }
            }

            @Override
            public void typeDoubleClicked(ISelection selection) {
                // Checks the editor's result rather than the clicked node, so completion follows
                // what the editor holds after the double click.
                if (validateCompletion(editor)) {
                    setPageComplete(true);
                    // MetadataDefinitionWizard.setCallback may never be called, as in
                    // VariablesMetadataEditor, so the callback can be null.
                    if (getMetadataDefinitionWizardCallback() != null) {
                        getMetadataDefinitionWizardCallback().callback();
                    }
                }

            }
        });

        GridLayoutFactory.fillDefaults().applyTo(editor);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(editor);
        return editor;
    }

    /**
     * Protected so subclasses can change what counts as complete; by default it is true exactly
     * when the editor's result has a metadata type.
     */
    protected boolean validateCompletion(IMetadataDefinitionEditor editor) {
        if (editor.getResult().getMetadataType() != null) {
            return true;
        }
        return false;
    }

}
