/*
 * Builds two read-only SWT combo viewers, one for a service and one for its ports, and records
 * what is picked in each. createControl must run before setInput, because setInput feeds the
 * service viewer that createControl makes. Choosing a service, whether by the user or by setInput
 * picking the first key, fires the service listener. That listener records the service, refills
 * the port viewer from the stored map and selects its first port, which in turn fires the port
 * listener that records the port. Callers then read both picks through the two getters.
 */
package org.mule.tooling.soapkit;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ServicePortChooser {

	/**
	 * Maps each service name to its port names. It is set by setInput and read by the service
	 * listener to refill the port viewer.
	 */
	private Map<String, List<String>> servicesAndPorts;
	private ComboViewer serviceComboViewer;
	private ComboViewer portComboViewer;
	/**
	 * Stays null until a port selection event arrives, and is set back to null when that selection
	 * is empty.
	 */
	private String selectedPort;
	private String selectedService;

	public Composite createControl(Composite parent,int columns){
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		// Each createComboViewer call adds a label cell and a combo cell, so with columns set to 4
		// both pairs share one row.
		GridLayoutFactory.fillDefaults().numColumns(columns).equalWidth(false).applyTo(composite);
		
		serviceComboViewer = createComboViewer(composite, "Service:");
		serviceComboViewer.addSelectionChangedListener(serviceComboSelectionListener());
	
		portComboViewer = createComboViewer(composite, "Port:");
		portComboViewer.addSelectionChangedListener(portComboSelectionListener());
		return composite;
	}

	public void setInput(Map<String, List<String>> servicesAndPorts){
		this.servicesAndPorts = servicesAndPorts;
    	Set<String> services = servicesAndPorts.keySet();
    	serviceComboViewer.setInput(services);
    	// The map must not be empty, or iterator().next() throws NoSuchElementException. Selecting
    	// the first key programmatically fires the service listener, which fills the port combo.
    	serviceComboViewer.setSelection(new StructuredSelection(services.iterator().next()));
	}
	
	
	public String getSelectedPort() {
		return selectedPort;
	}

	public String getSelectedService() {
		return selectedService;
	}

	private ComboViewer createComboViewer(Composite composite, String label) {
		Label labelWidget = new Label(composite, SWT.NONE);
		labelWidget.setText(label);
		GridDataFactory.swtDefaults().applyTo(labelWidget);
		ComboViewer comboViewer = new ComboViewer(composite,  SWT.DROP_DOWN | SWT.READ_ONLY);
		comboViewer.setContentProvider(new ArrayContentProvider());
		comboViewer.setLabelProvider(new LabelProvider());
		// A width hint of 150 with -1 for the height keeps the default height, while grab lets the
		// combo widen with the row.
		GridDataFactory.fillDefaults().grab(true, false).hint(150, -1).applyTo(comboViewer.getControl());
		return comboViewer;
	}
	
	private ISelectionChangedListener portComboSelectionListener() {
		return new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				selectedPort = event.getSelection().isEmpty() ? null : getStringValue(event.getSelection());
			}
		};
	}

	private ISelectionChangedListener serviceComboSelectionListener() {
		return new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				// An empty selection clears selectedService but leaves the port viewer and
				// selectedPort as they were.
				selectedService = selection.isEmpty() ? null : getStringValue(selection);
				if(!selection.isEmpty()) 
					onServiceSelectionChanged(selectedService);
			}

		};
	}

	private void onServiceSelectionChanged(String service) {
		selectedService = service;
		List<String> portNames = servicesAndPorts.get(service);
		// For a service with a null or empty port list, the port viewer keeps its previous input
		// and selection.
		if (portNames!=null && !portNames.isEmpty()) {
			portComboViewer.setInput(portNames);
			portComboViewer.setSelection(new StructuredSelection(portNames.get(0)));
		}
	} 
	
	private String getStringValue(ISelection selection) {
		// Assumes a structured selection of strings and uses only its first element; an empty
		// selection yields null.
		return (String) ((IStructuredSelection) selection).getFirstElement();
	}
	


}
