/*
 * Hosts a policy properties table that fills this composite and ties it to the surrounding launch
 * component. Rows are sorted by project name, then by property name, and show column tooltips.
 * Project check events and property change listeners are passed straight to the table viewer. The
 * table can ask back for API names and versions, which come from the launch component.
 */
package org.mule.tooling.runtime.ui.launchconfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.utils.Pair;

public class PolicyVariablesInputComponent extends Composite {

	private PolicyPropertiesTableViewer policyPropertiesTable;
	private PolicyConfigInLaunchComponent policyConfig;

	public PolicyVariablesInputComponent(Composite parent, int style, PolicyPropertyData data,
			PolicyConfigInLaunchComponent policyConfigInLaunchComponent) {
		super(parent, style);
		this.policyConfig = policyConfigInLaunchComponent;
		// The table must exist before setInput below, and the FillLayout makes it take the whole
		// composite.
		createPropertiesTable(this);
		setLayout(new FillLayout());

		policyPropertiesTable.setInput(data);
	}

	private void createPropertiesTable(Composite group) {
		policyPropertiesTable = new PolicyPropertiesTableViewer(group,
				SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL, this);
		policyPropertiesTable.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object object1, Object object2) {
				PolicyProperty policyProperty1 = (PolicyProperty) object1;
				PolicyProperty policyProperty2 = (PolicyProperty) object2;
				int compareTo = policyProperty1.getProjectName().compareTo(policyProperty2.getProjectName());
				if (compareTo == 0) {
					compareTo = policyProperty1.getPropertyName().compareTo(policyProperty2.getPropertyName());
				}
				return compareTo;
			}
		});
		// ToolTipSupport
		ColumnViewerToolTipSupport.enableFor(policyPropertiesTable);
	}

	public PolicyPropertiesTableViewer getTableViewer() {
		return policyPropertiesTable;
	}

	public void setTableViewer(PolicyPropertiesTableViewer table) {
		// Only replaces the reference; the comparator and tooltip support stay on the viewer built
		// in createPropertiesTable.
		this.policyPropertiesTable = table;
	}

	public void setPropertyChangeListener(IPropertyChangeListener listener) {
		policyPropertiesTable.setPropertyChangeListener(listener);
	}

	public void newProjectChecked() {
		policyPropertiesTable.newProjectChecked();
	}

	public List<String> getApisNames() {
		return policyConfig.getFromApi(true);
	}

	public List<String> getApiVersions(String apiName) {
		// Keeps the right side of each checked pair whose left side equals apiName, in list order;
		// pairs (orders, v1), (users, v1), (orders, v2) with "orders" give [v1, v2], and no match
		// gives an empty list.
		List<Pair<String, String>> apisChecked = this.policyConfig.getApisChecked();
		List<String> versions = new ArrayList<>(apisChecked.size());
		for (Pair<String, String> api : apisChecked) {
			if (api.getLeft().equals(apiName)) {
				versions.add(api.getRight());
			}
		}
		return versions;
	}

	public void projectUnchecked() {
		policyPropertiesTable.projectUnchecked();
	}

}
