/*
 * Shows a tabbed properties dialog for a splitter node, with one tab for each property page that
 * the node's pattern definition supplies and a Documentation tab at the end. The constructor looks
 * up that definition through the module manager, using the pattern type as the key.
 * createDialogArea builds every page and loads it from the node. okPressed collects the values
 * from all pages into one new PropertyCollectionMap, and callers read it through
 * getUpdatedProperties after the dialog closes. Before OK is pressed, getUpdatedProperties returns
 * null.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.Activator;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.PropertyPageDefinition;

public class SplitterPropertiesDialog extends TitleAreaDialog {
	
	private IMuleProject project;
	private SplitterNode node;
	private PropertyCollectionMap updatedProperties;
	private PatternDefinition template;
	private TabFolder tabs;
	private NodeDocumentationPage documentation;
	/**
	 * Holds only the pages that were built successfully, in tab order, so a page that failed to
	 * build is neither loaded nor saved.
	 */
	private List<MessageFlowNodeComposite> contributedPages = new ArrayList<MessageFlowNodeComposite>();	
	
	public SplitterPropertiesDialog(Shell parentShell,IMuleProject project,SplitterNode node) {
		super(parentShell);
		this.project = project;
		this.node = node;
		// The cast assumes the definition registered for the pattern type is a PatternDefinition;
		// any other kind throws ClassCastException here, before the dialog opens.
		this.template = (PatternDefinition) MuleCorePlugin.getModuleManager().getDefinition(node.getPattern().getType());
	}
	
	@Override
	protected Point getInitialSize() {
		return DialogConstants.STANDARD_DIALOG_SIZE;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Pattern Properties");
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		getShell().setMinimumSize(DialogConstants.MINIMUM_DIALOG_SIZE);
		setTitle(template.getName());
		setMessage(template.getDescription());
		
		Composite main = (Composite) super.createDialogArea(parent);
		
		HelpSystemConnector.connect(parent, template);
		
		
		
		Composite nested = new Composite(main, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		nested.setLayout(layout);
		nested.setLayoutData(new GridData(GridData.FILL_BOTH));
		//Optimization so it doesn't need to re-layout on each addition
		nested.setLayoutDeferred(true);		
		
		tabs = new TabFolder(nested, SWT.NONE);
		tabs.setLayoutData(new GridData(GridData.FILL_BOTH));

		
		try {
			
			// One host is shared by every page, and it gets the contributedPages list itself, so
			// pages that hold the host can see pages added after them.
			PageHost hst = new PageHost(this, getNode(), tabs, contributedPages);			
			for(PropertyPageDefinition page : template.getPropertyPages(project)) {
				
				// Each page is built inside its own try block, so a page that fails shows an error
				// and is logged, while the remaining tabs are still created.
				try {
					
					// A page whose create result is not a MessageFlowNodeComposite fails this cast
					// and is handled by the catch below, like any other build error.
					MessageFlowNodeComposite contributed = (MessageFlowNodeComposite) page.create(null, project, tabs);
					
					if(contributed instanceof IHasHost) {
						IHasHost hh = (IHasHost) contributed;
						hh.setHost(hst);
					}
					
					TabItem item = new TabItem(tabs, SWT.NONE);
					item.setText(page.getName());
					item.setToolTipText(page.getDescription());
					item.setControl(contributed);
					// The page is registered only after its tab is fully set up, so a failure
					// part-way through never leaves a page in the list that will be saved.
					contributedPages.add(contributed);
					
				} catch(Exception e) {
					
					Activator.openError(getShell(), e);
					Activator.getDefault().getLog().log(
							new Status(Status.ERROR, "org.mule.tooling.messageflow", "Unable to create property page.", e));
					
				}
				
			}
			
			TabItem item = new TabItem(tabs, SWT.NONE);
			item.setText("Documentation");
			item.setToolTipText("Pattern Documentation");
			documentation = new NodeDocumentationPage(null, tabs);
			// The documentation page loads from its own wrapper around the node's properties, just
			// as each contributed page does below.
			documentation.loadFrom(getNode(), new PropertyCollectionMap(node.getProperties()));
			item.setControl(documentation);

			
			// The loop runs over a copy of the list, so a page that changes contributedPages
			// through the shared host while loading cannot make the loop throw
			// ConcurrentModificationException.
			for (MessageFlowNodeComposite mc : new ArrayList<MessageFlowNodeComposite>(contributedPages)) {
				
				mc.loadFrom(getNode(), new PropertyCollectionMap(getNode().getProperties()));
				
			}
			
			// Index 0 is the first contributed page; when no page was built, the Documentation tab
			// is the only tab and no selection is set.
			if(contributedPages.size() > 0)
				tabs.setSelection(0);
			
			return main;
			
		} finally {
			
			// This runs even if building throws, so layout deferral is always turned off and the
			// composite is laid out once with every tab in place.
			tabs.setVisible(true);
			nested.setLayoutDeferred(false);
			nested.layout(true);
		}
		
	}
	
	
	
	@Override
	protected void okPressed() {

		PropertyCollectionMap updated = new PropertyCollectionMap();
		
		// Documentation values are saved twice into the same map, once for the splitter node and
		// once for its pattern, before the contributed pages are saved in tab order.
		documentation.saveTo(getNode(), updated);
		documentation.saveTo(getNode().getPattern(), updated);
		
		for(MessageFlowNodeComposite current : contributedPages) {
			current.saveTo(getNode(), updated);
		}

		// The map is stored before super.okPressed closes the dialog, so it is ready when the
		// caller reads it after open returns.
		setUpdatedProperties(updated);
		
		super.okPressed();
	}

	protected SplitterNode getNode() {
		return node;
	}

	public void setUpdatedProperties(PropertyCollectionMap updatedProperties) {
		this.updatedProperties = updatedProperties;
	}

	public PropertyCollectionMap getUpdatedProperties() {
		return updatedProperties;
	}
	
}
