/*
 * Modal dialog that lets the user pick a WSDL service and port plus a destination Mule
 * configuration file for flow scaffolding. The handler builds it through createFor and opens it;
 * after OK it reads getService, getPort, createNewFile and getMuleConfig. The destination combo
 * lists the project's existing configuration files followed by a sentinel entry for a new file.
 * Its selection listener keeps selectedTargetFile current, and both createNewFile and
 * getMuleConfig depend on that field.
 */
package org.mule.tooling.soapkit.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.soapkit.ServicePortChooser;

public class ChooseScaffoldingTargetDialog extends Dialog {

	/**
	 * Sentinel entry shown last in the combo. Selecting it means a new file is created, which
	 * createNewFile detects by path equality.
	 */
	private static final Path NEW_CONFIG_FILE = new Path("New configuration file");
	private IMuleProject muleProject;
	private IFile wsdlFile;
	private Map<String, List<String>> servicesAndPorts;
	private ServicePortChooser servicePortChooser;
	private ComboViewer targetFileCombo;
	private IPath selectedTargetFile;

	protected ChooseScaffoldingTargetDialog(Shell parentShell, IMuleProject muleProject, IFile wsdlFile,
	                                        Map<String, List<String>> servicesAndPorts) {
		super(parentShell);
		this.muleProject = muleProject;
		this.wsdlFile = wsdlFile;
		this.servicesAndPorts = servicesAndPorts;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Generate flows from WSDL");
	}

	@Override
	protected Control createDialogArea(Composite grandparent) {
		Composite parent = (Composite) super.createDialogArea(grandparent);
		servicePortChooser = new ServicePortChooser();
		// The destination label and combo are added to the chooser's composite, so they share its
		// layout.
		Composite servicePortChooserComposite = servicePortChooser.createControl(parent, 2);
		servicePortChooser.setInput(servicesAndPorts);

		targetFileCombo = createTargetFileCombo(servicePortChooserComposite);
		List<IPath> targetFiles = new ArrayList<>();
		List<IFile> configurationResources;
		try {
			configurationResources = muleProject.getConfigurationsCache().getConfigurationResources();
			for (IFile configFile : configurationResources) {
				targetFiles.add(configFile.getProjectRelativePath());
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		targetFiles.add(NEW_CONFIG_FILE);
		targetFileCombo.setInput(targetFiles);
		// Keeps selectedTargetFile in step with the combo; the listener is registered before the
		// default selection is applied below.
		targetFileCombo.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				selectedTargetFile = (IPath) ((IStructuredSelection) targetFileCombo.getSelection()).getFirstElement();
			}
		});
		// get(0) always has an element because the new-file entry is always appended. When
		// existing configs are present, the first of them is the default; otherwise the new-file
		// entry is.
		targetFileCombo.setSelection(new StructuredSelection(targetFiles.get(0)));
		return parent;
	}

	private ComboViewer createTargetFileCombo(Composite composite) {
		Label label = new Label(composite, SWT.NONE);
		label.setText("Destination file:");
		GridDataFactory.swtDefaults().applyTo(label);
		ComboViewer comboViewer = new ComboViewer(composite, SWT.DROP_DOWN
		                                                     | SWT.READ_ONLY);
		comboViewer.setContentProvider(new ArrayContentProvider());
		comboViewer.setLabelProvider(new LabelProvider());
		GridDataFactory.fillDefaults().grab(true, false).hint(200, SWT.DEFAULT).applyTo(comboViewer.getControl());
		return comboViewer;
	}

	/**
	 * Uses the current display's active shell as the parent, so it must be called on the UI
	 * thread. Blocking on open makes open() return the dialog's result only after the dialog
	 * closes.
	 */
	public static ChooseScaffoldingTargetDialog createFor(IFile iFile, IMuleProject muleProject,
	                                                      Map<String, List<String>> servicesAndPorts) {
		ChooseScaffoldingTargetDialog chooseScaffoldingTargetDialog = new ChooseScaffoldingTargetDialog(
		                                                                                                Display.getCurrent().getActiveShell(),
		                                                                                                muleProject, iFile,
		                                                                                                servicesAndPorts);
		chooseScaffoldingTargetDialog.setBlockOnOpen(true);
		return chooseScaffoldingTargetDialog;
	}

	public boolean createNewFile() {
		return selectedTargetFile.equals(NEW_CONFIG_FILE);
	}

	/**
	 * For a new file, picks the first unused name in the Mule apps folder derived from the WSDL's
	 * base name: for orders.wsdl it tries orders.xml, then orders-1.xml, orders-2.xml and so on.
	 * Otherwise the chosen project-relative path is resolved against the project.
	 */
	public IFile getMuleConfig() {
		IFile file;
		if (createNewFile()) {
			String baseName = FilenameUtils.getBaseName(wsdlFile.getName());
			String extension = "xml";
			int i = 0;
			do {
				file = muleProject.getMuleAppsFolder().getFile(
				                                               baseName + (i > 0 ? "-" + i : "") + "." + extension);
				i++;
			} while (file.exists());
		} else {
			file = muleProject.getFile(selectedTargetFile.toOSString());
		}
		return file;
	}

	public String getService() {
		return servicePortChooser.getSelectedService();
	}

	public String getPort() {
		return servicePortChooser.getSelectedPort();
	}

}
