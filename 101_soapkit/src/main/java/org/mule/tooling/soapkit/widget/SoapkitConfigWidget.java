/*
 * Edits the WSDL settings of a SOAP config node: a WSDL location field with a file picker, plus
 * service and port combos, all placed in the page's "General" group. The combos cascade. Each edit
 * of the location resolves the text within the project and parses it into the shared definition
 * field, which fills the service combo. Each service change looks that service up in the
 * definition to fill the port combo. loadFrom and saveTo move the wsdlUrl, serviceName and
 * portName properties, and need createControl to have built the widgets first.
 */
package org.mule.tooling.soapkit.widget;

import javax.wsdl.Definition;
import javax.wsdl.Service;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;
import org.mule.soapkit.common.utils.WsdlUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.soapkit.common.SoapkitUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.editors.CustomEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class SoapkitConfigWidget extends CustomEditor {

	/**
	 * Reassigned on every location edit and null when the location does not resolve; the service
	 * listener reads it to find ports.
	 */
	private Definition definition;
	private StyledText wsdlLocationText;
	private Combo serviceCombo;
	private Combo portCombo;
	private Button pickFileButton;

	public SoapkitConfigWidget(AttributesPropertyPage parentPage, AttributeHelper helper) {
		super(parentPage, helper);
	}

	@Override
	public void refreshEditor(final String newValue, boolean shouldNotifyObservers) {
	}

	@Override
	protected Control createControl(AttributesPropertyPage parentPage) {
		// The project is used both to resolve typed locations and to scope the file dialog.
		IProject project = parentPage.getMuleProject().getJavaProject().getProject();
		
		Group parentComposite = getGroup(parentPage);
		// Three columns hold label, field and button; the combos span the last two.
		GridLayoutFactory.swtDefaults().numColumns(3).equalWidth(false).applyTo(parentComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(parentComposite);
		
		// The location row is built first, so it sits above the service and port rows in the grid.
		initWsdlLocationWidget(parentComposite, project);
		
		// Combos start disabled and are enabled only by the listeners once a WSDL or a service
		// resolves.
		serviceCombo = createSimpleComboBox(parentComposite, "Service:", false);
		serviceCombo.addModifyListener(serviceComboModifyListener());
		
		portCombo = createSimpleComboBox(parentComposite, "Port:", false);
		
		return parentComposite;
	}

	/**
	 * Location is set first so that its listener has loaded the services before the service name
	 * is applied, and the service before the port; a missing property gives "", and a blank
	 * service disables the ports.
	 */
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		IReadOnlyPropertyCollection properties = node.getProperties();
		wsdlLocationText.setText(getPropertyValue(properties, "wsdlUrl"));
		serviceCombo.setText(getPropertyValue(properties, "serviceName"));
		portCombo.setText(getPropertyValue(properties, "portName"));
	}

	/**
	 * Writes the current widget texts under the same keys loadFrom reads; empty fields are stored
	 * as empty strings.
	 */
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		props.addProperty("wsdlUrl", wsdlLocationText.getText());
		props.addProperty("serviceName", serviceCombo.getText());
		props.addProperty("portName", portCombo.getText());
	}

	private Combo createSimpleComboBox(Composite composite, String propertyName, boolean enabled) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(propertyName);

		Combo combo = new Combo(composite, SWT.DEFAULT);
		combo.setEnabled(enabled);
		// Spans two columns so a combo fills the field and button columns of the three-column
		// grid.
		GridDataFactory.fillDefaults().span(2, 0).applyTo(combo);
		return combo;
	}

	private void initWsdlLocationWidget(Composite composite, IProject project) {
		Label label = new Label(composite, SWT.NONE);
		label.setText("WSDL Location:");

		wsdlLocationText = new StyledText(composite, SWT.BORDER);
		wsdlLocationText.setMargins(2, 2, 2, 2);
		wsdlLocationText.addModifyListener(wsdlLocationModifyListener(project));

		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(wsdlLocationText);
		pickFileButton = new Button(composite, SWT.PUSH);
		pickFileButton.setText("...");
		pickFileButton.addSelectionListener(pickFilebuttonSelectionListener(project));
		GridDataFactory.swtDefaults().applyTo(pickFileButton);
	}

	/**
	 * Reuses a direct child group titled "General" (any case), else creates one, so these controls
	 * join the page's general section.
	 */
	private Group getGroup(AttributesPropertyPage parentPage) {
		Group parent = null;
		for (Control control : parentPage.getChildren()) {
			if (control instanceof Group) {
				Group group = (Group) control;
				if(group.getText().equalsIgnoreCase("General")) {
					parent = group;
					break;
				}
			}
		}
		
		if (parent == null) {
			parent = new Group(parentPage, SWT.NONE);
			parent.setText("General");
		}

		return parent;
	}

	private ModifyListener serviceComboModifyListener() {
		return new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// A blank service clears and disables the ports; otherwise the service is looked
				// up in the current definition.
				if (!StringUtils.isBlank(serviceCombo.getText())) {
					portCombo.setEnabled(true);

					Service service = WsdlUtils.getService(definition, serviceCombo.getText());
					portCombo.setItems(WsdlUtils.getPortNames(service));

					// A service with one port gets it preselected; with two, the user must choose.
					if (portCombo.getItemCount() == 1) {
						portCombo.select(0);
					}
				} else {
					portCombo.removeAll();
					portCombo.setEnabled(false);
				}
			}
		};
	}

	private SelectionAdapter pickFilebuttonSelectionListener(final IProject selectedProject) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FilteredResourcesSelectionDialog dialog = filteredSelectionDialog();
				dialog.setTitle("Select WSDL File");
				// Only OK with exactly one result updates the field, and only the file name is
				// written; the location listener then resolves that name within the project.
				if (dialog.open() == Window.OK) {
					Object[] results = dialog.getResult();
					if (results.length == 1) {
						IResource file = (IResource) results[0];
						wsdlLocationText.setText(file.getName());
					}
				}
			}
			
			@SuppressWarnings("restriction")
			private FilteredResourcesSelectionDialog filteredSelectionDialog() {
				// Single-selection dialog limited to files of the project, opened with "*.wsdl"
				// already typed as the filter.
				FilteredResourcesSelectionDialog dialog = new FilteredResourcesSelectionDialog(Display.getCurrent().getActiveShell(), false, selectedProject, IResource.FILE) {
					protected org.eclipse.ui.dialogs.FilteredItemsSelectionDialog.ItemsFilter createFilter() {
						return new ResourceFilter(selectedProject, false, IResource.FILE) {
							@Override
							public boolean matchItem(Object item) {
								return super.matchItem(item);
							}
						};
					};
				};
				dialog.setInitialPattern("*.wsdl");
				return dialog;
			}
		};
	}

	private ModifyListener wsdlLocationModifyListener(IProject project) {
		return new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Runs on every change to the text, including loadFrom and the picker,
				// re-resolving and re-parsing the WSDL each time.
				String resourcePath = SoapkitUtils.findWsdlResourceFile(project, wsdlLocationText.getText());
				
				definition = SoapkitUtils.definitionFromLocation(resourcePath);
				if (definition != null) {
					serviceCombo.setEnabled(true);
					serviceCombo.setItems(WsdlUtils.getServiceNames(definition));

					// Selecting the only service fires the service listener, which fills the
					// ports; with several services no service is chosen yet, so the ports are
					// reset.
					if (serviceCombo.getItemCount() == 1) {
						// If there is only one Service, select it on the combo.
						serviceCombo.select(0);
					} else {							
						portCombo.removeAll();
						portCombo.setEnabled(false);
					}
				} else {
					// Disable service and port selection since there is no WSDL
					// defined.
					serviceCombo.removeAll();
					portCombo.removeAll();
					serviceCombo.setEnabled(false);
					portCombo.setEnabled(false);
				}
			}
		};
	}

	/**
	 * Turns a missing property into "" so the widgets receive text even for new nodes.
	 */
	public String getPropertyValue(IReadOnlyPropertyCollection props, String name) {
		IReadOnlyProperty property = props.getProperty(name);
		return property != null ? property.getValue() : "";
	}
}
