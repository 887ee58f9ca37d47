/*
 * Combines the text and tree previews in a tab folder with its tabs at the bottom, one tab per
 * viewer. It owns both child viewers, creates their controls inside the folder, and forwards every
 * input and dispose call to both. The uiFirst flag only chooses which tab is selected at the
 * start; the single-argument constructor leaves the Text tab selected.
 */
package org.mule.tooling.dfl.ui.module;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;

public class GraphicalAndTextOutputViewer implements IOutputViewer {

    private DataWeaveTextOutputViewer text;
    private DataWeaveGraphicalOutputViewer tree;
    private boolean uiFirst;

    public GraphicalAndTextOutputViewer(IWeaveUIModule outputType) {
        this(outputType, false);
    }

    public GraphicalAndTextOutputViewer(IWeaveUIModule outputType, boolean uiFirst) {
        this.uiFirst = uiFirst;
        this.text = new DataWeaveTextOutputViewer(outputType);
        this.tree = new DataWeaveGraphicalOutputViewer(outputType);
    }

    @Override
    public Control createControl(Composite parent) {
        final CTabFolder tabs = new CTabFolder(parent, SWT.BOTTOM);
        tabs.setBackground(WeaveUIConstants.WHITE);
        tabs.setSelectionBackground(WeaveUIConstants.WHITE);
        GridLayoutFactory.fillDefaults().applyTo(tabs);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(tabs);

        // The Tree tab is always added first and the Text tab second, whichever one ends up
        // selected.
        final CTabItem treeTab = createUITab(tabs);
        final CTabItem textTab = createTextTab(tabs);
        if (uiFirst) {
            tabs.setSelection(treeTab);
        } else {
            tabs.setSelection(textTab);
        }
        return tabs;
    }

    private CTabItem createUITab(CTabFolder tabs) {
        final CTabItem treeTab = new CTabItem(tabs, SWT.NONE);
        treeTab.setText("Tree");
        // The folder is passed as parent so each viewer's control is a child of the folder, which
        // CTabItem.setControl requires.
        final Control createControl = tree.createControl(tabs);
        treeTab.setControl(createControl);
        return treeTab;
    }

    private CTabItem createTextTab(CTabFolder tabs) {
        final CTabItem textTab = new CTabItem(tabs, SWT.NONE);
        textTab.setText("Text");
        final Control createControl = text.createControl(tabs);
        textTab.setControl(createControl);
        return textTab;
    }

    @Override
    public void updateInput(String input) {
        // The text view is updated before the tree, so if parsing for the tree throws, the raw
        // text is already shown.
        text.updateInput(input);
        tree.updateInput(input);
    }

    @Override
    public void dispose() {
        text.dispose();
        tree.dispose();
    }

}
