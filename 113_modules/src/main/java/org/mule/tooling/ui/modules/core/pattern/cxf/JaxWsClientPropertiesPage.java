/*
 * Editor sub-page for the JAX-WS client operation. It lays out a class chooser with an Import
 * button, then text fields for WSDL port, WSDL location and operation. Import runs the WSDL import
 * dialog and, on OK, fills the class chooser by scanning the generated sources. loadFrom and
 * saveTo copy all four fields through JaxWsClientProperties, which owns the property keys.
 */
package org.mule.tooling.ui.modules.core.pattern.cxf;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.common.JavaClassChooserComposite;

public class JaxWsClientPropertiesPage extends MessageFlowNodeComposite {
	
	/**
	 * Holds the client class; saveTo stores its value under
	 * JaxWsClientProperties.PROP_CLIENT_CLASS.
	 */
	private JavaClassChooserComposite serviceClassChooser;
	private Button btnImportWsdl;
	private Text txtWsdlPort;
	private Text txtWsdlLocation;
	private Text txtOperation;
	
	public JaxWsClientPropertiesPage(IMuleProject project, Composite parent) {
		super(project, parent);
		
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);
		
		createFields();
	}
	
	protected void createFields() {
		Group wsGroup = new Group(this, SWT.NULL);
		wsGroup.setText("Web Service Settings");
		wsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// There are three columns: label, chooser and Import button. The text rows below fill the
		// last two columns with horizontalSpan 2.
		wsGroup.setLayout(new GridLayout(3, false));
		
		Label serviceClassLabel = new Label(wsGroup, SWT.NULL);
		serviceClassLabel.setText("Client class:");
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
		
		Label wsdlPortLabel = new Label(wsGroup, SWT.NULL);
		wsdlPortLabel.setText("WSDL Port:");
		wsdlPortLabel.setToolTipText("WSDL port used in this operation.");
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		wsdlPortLabel.setLayoutData(gd);
		
		txtWsdlPort = new Text(wsGroup, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		txtWsdlPort.setLayoutData(gd);
		
		Label wsdlLocLabel = new Label(wsGroup, SWT.NULL);
		wsdlLocLabel.setText("WSDL Location:");
		wsdlLocLabel.setToolTipText("Location of WSDL for the web service.");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		wsdlLocLabel.setLayoutData(gd);
		
		txtWsdlLocation = new Text(wsGroup, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		txtWsdlLocation.setLayoutData(gd);
		
		Label operationLabel = new Label(wsGroup, SWT.NULL);
		operationLabel.setText("Operation:");
		operationLabel.setToolTipText("Operation to be invoked on the service.");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		operationLabel.setLayoutData(gd);
		
		txtOperation = new Text(wsGroup, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		txtOperation.setLayoutData(gd);
	}

	protected void doImport() {
		// Passes true as the third dialog argument, where the service page passes false.
		WsdlImportDialog dialog = new WsdlImportDialog(this.getShell(), this.getMuleProject(), true);
		// The scan runs only after an OK result; cancelling leaves the chooser unchanged.
		if (dialog.open() == Dialog.OK) {
			String pkgName = dialog.getGeneratedPackage();
			try {
				// Pick the generated class extending Service in the imported package as client class
				for (IPackageFragment fragment : this.getMuleProject().getJavaProject().getPackageFragments()) {
					// Binary fragments are skipped, since only source fragments hold compilation
					// units to inspect.
					if (fragment.getKind() == IPackageFragmentRoot.K_SOURCE) {
						for (ICompilationUnit unit : fragment.getCompilationUnits()) {
							for (IPackageDeclaration pack : unit.getPackageDeclarations()) {
								if (pack.getElementName().equals(pkgName)) {
									IType type = unit.findPrimaryType();
									String superclazz = type.getSuperclassName();
									// getSuperclassName gives the superclass name as written in
									// the source, so only a simple "Service" matches. If several
									// units match, the last one scanned sets the class name.
									if ("Service".equals(superclazz)) {
										serviceClassChooser.setClassName(type.getFullyQualifiedName());
									}
								}
							}
						}
					}
				}
			} catch (JavaModelException e) { }
		}
	}

	/**
	 * Fills each widget from JaxWsClientProperties, whose empty-string defaults keep missing keys
	 * from reaching Text.setText, which rejects null.
	 */
	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		JaxWsClientProperties cxf = new JaxWsClientProperties();
		cxf.loadFrom(props);
		
		serviceClassChooser.setClassName(cxf.getClientClass());
		txtWsdlPort.setText(cxf.getWsdlPort());
		txtWsdlLocation.setText(cxf.getWsdlLocation());
		txtOperation.setText(cxf.getOperation());
	}

	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		// A fresh object is built from the widgets without reading props first, so all four keys
		// are written from the current widget contents.
		JaxWsClientProperties cxf = new JaxWsClientProperties();
		cxf.setClientClass(serviceClassChooser.getClassName());
		cxf.setWsdlPort(txtWsdlPort.getText());
		cxf.setWsdlLocation(txtWsdlLocation.getText());
		cxf.setOperation(txtOperation.getText());
		cxf.saveTo(props);
	}
}
