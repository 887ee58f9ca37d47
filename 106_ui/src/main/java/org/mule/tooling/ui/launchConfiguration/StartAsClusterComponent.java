/*
 * Adds a "Clustering" group with a checkbox and a node-ID field to a launch configuration.
 * initializeFrom reads the clusterNodeId attribute: a missing attribute means unchecked, and the
 * FROM_UUID marker shows as an empty field. It then attaches listeners that copy edits into nodeId
 * and selection and report each edit to the property-change listener. performApply writes the node
 * ID, using the marker when the field is blank, or removes the attribute when unchecked.
 * createControl must run before initializeFrom, and setPropertyChangeListener must run before any
 * user edit, because the handlers call that listener directly.
 */
package org.mule.tooling.ui.launchConfiguration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.launchConfiguration.extensible.LaunchConfigPartExtension;
import org.mule.tooling.ui.utils.UiUtils;

public class StartAsClusterComponent implements LaunchConfigPartExtension {

	/**
	 * Sentinel default for getAttribute, so a missing attribute can be told apart from any stored
	 * value.
	 */
	private static final String UNDEFINED = StartAsClusterComponent.class.getCanonicalName() + ".undefined-node-id"; 
	/**
	 * Stored marker meaning "use a generated ID"; the field shows it as empty text.
	 */
	public static final String FROM_UUID = StartAsClusterComponent.class.getCanonicalName() + ".generate-uuid";

	public static final String CLUSTER_NODE_ID = "clusterNodeId";

	private Button startAsClusterCheckBox;
	private Text nodeIdText;
	private String nodeId;
	private boolean selection = false;
	private IPropertyChangeListener propertyChangeListener;
	
	private SelectionAdapter checkboxSelectionListener;
	private ModifyListener textModifyListener;

	@Override
	public Control createControl(Composite parent) {
		Composite composite = UiUtils.createGroupWithTitle(parent, "Clustering", 2);

		startAsClusterCheckBox = new Button(composite, SWT.CHECK);
		startAsClusterCheckBox.setText("Start as cluster node");
		GridDataFactory.swtDefaults().applyTo(startAsClusterCheckBox);
		
		nodeIdText = new Text(composite, SWT.BORDER);
		nodeIdText.setMessage("Node ID or empty for random ID");

		GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(nodeIdText);
     
        return composite;
	}
	
	private void clearPreviousState() {
		nodeId = null;
		selection = false;
	}

	protected void onNodeIdModified(String text) {
		String oldNodeId = nodeId;
		nodeId = text;
		// Fires with the old and new node ID under the CLUSTER_NODE_ID property.
		propertyChangeListener.propertyChange(new PropertyChangeEvent(this, CLUSTER_NODE_ID, oldNodeId, text));
	}

	protected void onCheckboxSelected(boolean selection) {
		this.selection = selection;
		nodeIdText.setEnabled(selection);
		// Property name is "clusterNodeIdselected", and the old value is the negation of the new
		// one. Disabling the field does not clear nodeId.
		propertyChangeListener.propertyChange(new PropertyChangeEvent(this, CLUSTER_NODE_ID + "selected", !selection, selection));
	}

	@Override
	public void runPreLaunchConfigActions(ILaunchConfiguration configuration) {
		// no predeploy actions.
	}

	@Override
	public void runPostLaunchConfigActions(ILaunchConfiguration configuration) {
		// no postdeploy actions.
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		clearPreviousState();
		
		// If reading fails, the value stays UNDEFINED, so the checkbox comes up unchecked.
		String clusterNodeId = UNDEFINED;
		try {
			clusterNodeId = configuration.getAttribute(CLUSTER_NODE_ID, UNDEFINED);
		} catch (CoreException e) {
			MuleUIPlugin.getDefault().logError(
					"There was a problem retrieving the clustering configuration from the existing run configuration", e);
		}
		boolean isUndefined = UNDEFINED.equals(clusterNodeId);
		boolean isUuid = FROM_UUID.equals(clusterNodeId);

		// Any stored value, including FROM_UUID, turns clustering on.
		selection = !isUndefined;
		
		startAsClusterCheckBox.setSelection(selection);
		nodeIdText.setEnabled(selection);
		// A stored "node-1" gives a checked box with "node-1" in the field. FROM_UUID gives a
		// checked box with an empty field. A missing attribute gives an unchecked box with an
		// empty field.
		nodeId = isUndefined || isUuid ? "" : clusterNodeId;
		nodeIdText.setText(nodeId);

		// The text is set before the listeners are attached, so on the first call the loaded value
		// is not reported as an edit.
		nodeIdText.addModifyListener(getTextModifyListener());
		startAsClusterCheckBox.addSelectionListener(getCheckboxSelectionListener());
	}

	private SelectionAdapter getCheckboxSelectionListener() {
		// Created lazily once, so every initializeFrom call reuses the same listener instance.
		if (checkboxSelectionListener == null) {
			checkboxSelectionListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					onCheckboxSelected(startAsClusterCheckBox.getSelection());
				}
			};
		}
		return checkboxSelectionListener;
	}

	private ModifyListener getTextModifyListener() {
		if (textModifyListener  == null) {
			textModifyListener = new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					onNodeIdModified(nodeIdText.getText());
				}
			};
		}
		return textModifyListener;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		if (selection) { 
			// A blank or null ID becomes FROM_UUID, and the nodeId field itself is overwritten
			// with the marker. For example, checked with an empty field stores FROM_UUID.
			nodeId = (nodeId == null || nodeId.isEmpty()) ? FROM_UUID : nodeId;
			configuration.setAttribute(CLUSTER_NODE_ID, nodeId);
		} else {
			// With no attribute stored, the next initializeFrom sees UNDEFINED and shows the box
			// unchecked.
			configuration.removeAttribute(CLUSTER_NODE_ID);
		}
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// By default there is no attribute, so clustering starts off.
		configuration.removeAttribute(CLUSTER_NODE_ID);
	}

	@Override
	public void setPropertyChangeListener(IPropertyChangeListener propertyChangeListener) {
		this.propertyChangeListener = propertyChangeListener;
	}

	@Override
	public void dispose() {
		// NOP
	}

}
