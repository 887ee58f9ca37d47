/*
 * Editor sub-page for the JAX-WS service operation: a single row holding a class chooser and an
 * Import button. loadFrom and saveTo copy the service class through JaxWsServiceProperties. Import
 * opens the WSDL import dialog with false as its third argument and ignores its result, so nothing
 * on this page changes after the dialog closes.
 */
package org.mule.tooling.ui.modules.core.pattern.cxf;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.common.JavaClassChooserComposite;

public class JaxWsServicePropertiesPage extends MessageFlowNodeComposite {
	
	private JavaClassChooserComposite serviceClassChooser;
	private Button btnImportWsdl;
	
	public JaxWsServicePropertiesPage(IMuleProject project, Composite parent) {
		super(project, parent);
		
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);
		
		createFields();
	}
	
	protected void createFields() {
		Group wsGroup = new Group(this, SWT.NULL);
		wsGroup.setText("Web Service Settings");
		wsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns let the label, chooser and Import button share one row.
		wsGroup.setLayout(new GridLayout(3, false));
		
		Label serviceClassLabel = new Label(wsGroup, SWT.NULL);
		serviceClassLabel.setText("Service class:");
		serviceClassLabel.setToolTipText("Java class that implements the service.");
		
		serviceClassChooser = new JavaClassChooserComposite(getMuleProject(), wsGroup, SWT.H_SCROLL, 0);
		serviceClassChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		btnImportWsdl = new Button(wsGroup, SWT.NULL);
		btnImportWsdl.setText("Import...");
		btnImportWsdl.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doImport();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	}
	
	protected void doImport() {
		WsdlImportDialog dialog = new WsdlImportDialog(this.getShell(), this.getMuleProject(), false);
		// The dialog result is not read, so this page's chooser keeps its value whatever the user
		// chooses.
		dialog.open();
	}

	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		// An absent key arrives as an empty string, so the chooser receives empty text rather than
		// null.
		JaxWsServiceProperties cxf = new JaxWsServiceProperties();
		cxf.loadFrom(props);
		
		serviceClassChooser.setClassName(cxf.getServiceClass());
	}

	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		// A fresh object is built from the chooser alone and written to the service.class entry of
		// props.
		JaxWsServiceProperties cxf = new JaxWsServiceProperties();
		cxf.setServiceClass(serviceClassChooser.getClassName());
		cxf.saveTo(props);
	}
}
