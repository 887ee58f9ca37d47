/*
 * An SWT composite hosting a checkable, filterable tree of graphical tree nodes. Each node's label
 * is used as its name, and "." is passed as the field separator. Callers reach the tree through
 * getTreeViewer, since this class adds no selection logic of its own.
 */
package org.mule.tooling.dfl.ui.scafflod;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PatternFilter;
import org.mule.tooling.ui.widgets.tree.NameProvidingFunction;
import org.mule.tooling.ui.widgets.tree.SelectAllFilteredTree;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class ScaffoldingFieldSelectionUI extends Composite {

	private SelectAllFilteredTree<GraphicalTreeNode<?>> studioFilteredTree;

	private static final String FIELDS_SEPARATOR = ".";

	public ScaffoldingFieldSelectionUI(Composite parent, int style) {
		super(parent, style);
		// fillDefaults gives a grid with no margins; with FILL_BOTH on the tree control, the tree
		// fills the whole composite.
		GridLayoutFactory.fillDefaults().applyTo(this);
		createControl(this);
	}

	protected void createControl(Composite parent) {
		PatternFilter patternFilter = new PatternFilter();
		NameProvidingFunction<GraphicalTreeNode<?>> nameProvidingFunction = new NameProvidingFunction<GraphicalTreeNode<?>>() {
			@Override
			public String getName(GraphicalTreeNode<?> element) {
				return element.getLabel();
			}
		};
		// SWT.CHECK puts a check box on each item, and MULTI allows several rows to be selected at
		// once.
		studioFilteredTree = new SelectAllFilteredTree<GraphicalTreeNode<?>>(parent, SWT.CHECK | SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL, patternFilter,
				true, nameProvidingFunction, FIELDS_SEPARATOR);
		// Hash lookup makes the viewer find items by element through a map, which needs node
		// elements with consistent equals and hashCode.
		studioFilteredTree.getViewer().setUseHashlookup(true);

		// Normal TreeViewer:
		studioFilteredTree.getViewer().getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	public SelectAllFilteredTree<GraphicalTreeNode<?>> getTreeViewer() {
		return studioFilteredTree;
	}

}
