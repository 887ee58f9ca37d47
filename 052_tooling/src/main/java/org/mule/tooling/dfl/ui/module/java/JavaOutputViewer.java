/*
 * Shows a Java result object as a two-column tree, Name and Value, that can be expanded through
 * its properties. createControl must be called before updateInput, which wraps the input as a
 * single root node named "root" and opens the first levels. dispose does nothing, so the tree is
 * released together with its parent composite.
 */
package org.mule.tooling.dfl.ui.module.java;

import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeColumn;
import org.mule.tooling.dfl.ui.module.IOutputViewer;

public class JavaOutputViewer implements IOutputViewer {

    private TreeViewer treeViewer;

    public void dispose() {
    }

    @Override
    public Control createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout());
        treeViewer = createTreeViewer(container);
        return container;
    }

    private TreeViewer createTreeViewer(Composite container) {
        TreeViewer treeViewer = new TreeViewer(container, SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.FULL_SELECTION);
        treeViewer.getTree().setHeaderVisible(true);
        // This provider is replaced by JavaBeanContentProvider further down, before any input is
        // set, so it never supplies nodes.
        treeViewer.setContentProvider(new TreeNodeContentProvider());

        TreeColumn col = new TreeColumn(treeViewer.getTree(), SWT.NONE);
        col.setText("Name");
        col.setResizable(true);
        col.setWidth(150);

        col = new TreeColumn(treeViewer.getTree(), SWT.NONE);
        col.setText("Value");
        col.setResizable(true);
        col.setWidth(100);

        // The label provider fills column 0 with the icon and "name : Type", and column 1 with the
        // value text.
        treeViewer.setContentProvider(new JavaBeanContentProvider());
        treeViewer.setLabelProvider(new JavaBeanLabelProvider());

        return treeViewer;
    }


    @Override
    public void updateInput(String input) {
        updateInput((Object) input);
    }

    public void updateInput(Object input) {
        // getElements expects exactly this kind of one-element JavaBeanNamedObject array.
        treeViewer.setInput(new JavaBeanNamedObject[]{new JavaBeanNamedObject("root", input)});
        // Expanding four levels makes getChildren read collections and bean properties down to
        // that depth each time the input changes.
        treeViewer.expandToLevel(4);
    }

}
