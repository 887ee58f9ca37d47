/*
 * Builds a filterable tree panel for output metadata: a composite with a zero-spacing grid layout
 * holding one StudioFilteredTree that fills it and uses the graphical tree label and content
 * providers. The controller reaches the tree through getOutputMetadataTree to set its input, so
 * the content provider has to be in place here before any input arrives.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.output;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PatternFilter;
import org.mule.tooling.dfl.ui.DFLEditor;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeContentProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeLabelProvider;

public class OutputDFLMetadataTreeEditor extends Composite {

    private StudioFilteredTree outputMetadataTree;

    public OutputDFLMetadataTreeEditor(Composite parent, int style) {
        super(parent, style);
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);
        // createControl runs from this constructor, so an overriding subclass version runs before
        // that subclass's own fields are initialized.
        createControl(this);
    }

    protected void createControl(Composite parent) {
        outputMetadataTree = new StudioFilteredTree(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL, new PatternFilter());
        outputMetadataTree.setBackground(DFLEditor.BACKGROUND_COLOR);
        outputMetadataTree.setBackgroundMode(SWT.INHERIT_FORCE);
        GridDataFactory.fillDefaults().grab(true, true).align(GridData.FILL, GridData.FILL).applyTo(outputMetadataTree);

        outputMetadataTree.getViewer().getTree().setBackground(DFLEditor.BACKGROUND_COLOR);
        outputMetadataTree.getViewer().setLabelProvider(new GraphicalTreeLabelProvider());
        outputMetadataTree.getViewer().setContentProvider(new GraphicalTreeContentProvider());
    }

    public StudioFilteredTree getOutputMetadataTree() {
        return outputMetadataTree;
    }

}
