/*
 * Editor panel for a CXF node. A read-only combo chooses between the JAX-WS service and client
 * operations, and a stack layout shows the matching sub-page. Loading reads the operation through
 * CxfProperties, syncs the panel and combo, then hands the other fields to that sub-page. Saving
 * writes the operation from the combo and delegates only to the selected sub-page, so fields typed
 * into the other sub-page are not written.
 */
package org.mule.tooling.ui.modules.core.pattern.cxf;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class CxfPropertiesPage extends MessageFlowNodeComposite {
	
	/**
	 * These are the combo labels only; getOperationFromSelection and loadFrom translate between
	 * them and the stored CxfProperties operation values.
	 */
	private static final String OP_JAXWS_SERVICE = "JAX-WS Service";
	private static final String OP_JAXWS_CLIENT = "JAX-WS Client";
	private static final String[] OPERATIONS = new String[] {
		OP_JAXWS_SERVICE,
		OP_JAXWS_CLIENT
	};
	
	private ComboViewer comboOperation;
	private Composite subpanels;
	private StackLayout subpanelsLayout;
	private JaxWsServicePropertiesPage jaxwsServiceProps;
	private JaxWsClientPropertiesPage jaxwsClientProps;
	
	public CxfPropertiesPage(IMuleProject project, Composite parent) {
		super(project, parent);
		
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);
		
		createFields();
	}
	
	protected void createFields() {
		Group refGroup = new Group(this, SWT.NULL);
		refGroup.setText("CXF Operations");
		refGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		refGroup.setLayout(new GridLayout(2, false));
		
		Label opLabel = new Label(refGroup, SWT.NULL);
		opLabel.setText("Operation:");
		opLabel.setToolTipText("CXF operation to execute.");
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		opLabel.setLayoutData(gd);
		
		comboOperation = new ComboViewer(refGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		comboOperation.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		comboOperation.setContentProvider(new ArrayContentProvider());
		comboOperation.setLabelProvider(new LabelProvider());
		comboOperation.setInput(OPERATIONS);
		
		// Switches the visible sub-page whenever the user picks an operation; an empty selection
		// leaves the current page shown.
		comboOperation.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				String sel = getSelectedOperation();
				if (sel != null) {
					showPanelFor(sel);
				}
			}
		});
		
		// Both sub-pages are children of this composite, and StackLayout shows only its
		// topControl, so neither sub-page is visible until showPanelFor sets one.
		subpanels = new Composite(this, SWT.NULL);
		subpanelsLayout = new StackLayout();
		subpanelsLayout.marginWidth = 0;
		subpanels.setLayout(subpanelsLayout);
		subpanels.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		jaxwsServiceProps = new JaxWsServicePropertiesPage(getMuleProject(), subpanels);
		jaxwsClientProps = new JaxWsClientPropertiesPage(getMuleProject(), subpanels);
	}
	
	protected String getSelectedOperation() {
		IStructuredSelection ssel = (IStructuredSelection)comboOperation.getSelection();
		String sel = (String)ssel.getFirstElement();
		return sel;
	}
	
	protected void showPanelFor(String operation) {
		if (OP_JAXWS_SERVICE.equals(operation)) {
			subpanelsLayout.topControl = jaxwsServiceProps;
		} else if (OP_JAXWS_CLIENT.equals(operation)) {
			subpanelsLayout.topControl = jaxwsClientProps;
		}
		// Changing topControl has no visible effect until the composite is laid out again, which
		// hides the old page and shows the new one.
		subpanels.layout();
	}

	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		CxfProperties cxf = new CxfProperties();
		cxf.loadFrom(props);
		
		String operation = cxf.getOperation();
		// The panel is switched and the combo selected before the sub-page loads its fields. A
		// stored value that matches neither constant skips both branches and leaves the page as it
		// was.
		if (CxfProperties.OPERATION_JAXWS_SERVICE.equals(operation)) {
			showPanelFor(OP_JAXWS_SERVICE);
			comboOperation.setSelection(new StructuredSelection(OP_JAXWS_SERVICE));
			jaxwsServiceProps.loadFrom(node, props);
		} else if (CxfProperties.OPERATION_JAXWS_CLIENT.equals(operation)) {
			showPanelFor(OP_JAXWS_CLIENT);
			comboOperation.setSelection(new StructuredSelection(OP_JAXWS_CLIENT));
			jaxwsClientProps.loadFrom(node, props);
		}
	}
	
	/**
	 * Maps the combo label back to the stored value; for example "JAX-WS Client" gives
	 * jaxws.client. With no selection, or any other label, the result is null.
	 */
	protected String getOperationFromSelection() {
		String sel = getSelectedOperation();
		if (OP_JAXWS_SERVICE.equals(sel)) {
			return CxfProperties.OPERATION_JAXWS_SERVICE;
		} else if (OP_JAXWS_CLIENT.equals(sel)) {
			return CxfProperties.OPERATION_JAXWS_CLIENT;
		}
		return null;
	}

	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		CxfProperties sf = new CxfProperties();
		// The stored state is loaded first, then the operation is overwritten from the combo
		// before it is written back.
		sf.loadFrom(props);
		sf.setOperation(this.getOperationFromSelection());
		// If nothing is selected, null is written as the operation and neither branch below runs,
		// so no sub-page saves.
		sf.saveTo(props);
		
		String operation = sf.getOperation();
		if (CxfProperties.OPERATION_JAXWS_SERVICE.equals(operation)) {
			jaxwsServiceProps.saveTo(node, props);
		} else if (CxfProperties.OPERATION_JAXWS_CLIENT.equals(operation)) {
			jaxwsClientProps.saveTo(node, props);
		}
	}
}
