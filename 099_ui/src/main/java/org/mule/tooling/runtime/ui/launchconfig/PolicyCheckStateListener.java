/*
 * Keeps the policy variables table in step with which custom policy projects are checked. After
 * notifying the inherited property listener, it parses the changed project's policy YAML. It then
 * adds or removes that project's variables in the shared PolicyPropertyData, taking starting
 * values for additions from the per-project map. Finally it refreshes the table and lays out its
 * surroundings again.
 */
package org.mule.tooling.runtime.ui.launchconfig;

import java.io.IOException;
import java.util.Map;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.mule.policies.model.Policy;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleCustomPolicyProject;
import org.mule.tooling.runtime.policy.config.YamlToMulePolicy;

public class PolicyCheckStateListener extends CheckedStatePropertyListener {

    private PolicyVariablesInputComponent tableViewer;
    /**
     * Values keyed by project name, then by variable name; when a project is checked its entry is
     * passed along even if missing, as null.
     */
    private Map<String, Map<String, String>> variablesMap;
    private PolicyPropertyData data;

    public PolicyCheckStateListener(Map<String, Map<String, String>> projectsVariables,
                                    PolicyVariablesInputComponent policyVariables, IPropertyChangeListener propertyChangeListener, PolicyPropertyData data) {
        super();
        this.tableViewer = policyVariables;
        this.data = data;
        this.variablesMap = projectsVariables;
    }

    @Override
    public void checkStateChanged(CheckStateChangedEvent event) {
        // The base notification fires first for every element, including ones that are not policy
        // projects.
        super.checkStateChanged(event);
        if (event.getElement() instanceof IMuleCustomPolicyProject) {
            IMuleCustomPolicyProject project = (IMuleCustomPolicyProject) event.getElement();
            YamlToMulePolicy yamlParser = new YamlToMulePolicy();
            try {
                if (event.getChecked()) {
                    Policy policy = yamlParser.getPolicyVariables(project);
                    if (policy != null && !yamlParser.hasErrors(project)) {
                        data.addProjectVars(project.getName(), policy, variablesMap.get(project.getName()));
                    }

                } else {
                    // Removal checks for YAML errors before parsing, while addition parses first;
                    // either way a project with errors or no policy leaves the data unchanged.
                    if (!yamlParser.hasErrors(project)) {
                        Policy policy = yamlParser.getPolicyVariables(project);
                        if (policy != null) {
                            data.removeProjectVars(project.getName(), policy);
                        }
                    }
                }
                // Refreshing and laying out three containers up lets the area grow or shrink with
                // the changed variable rows; both are skipped when parsing throws an IOException,
                // which is only logged.
                tableViewer.getTableViewer().refresh();
                tableViewer.getParent().getParent().getParent().layout();
            } catch (IOException e) {
                MuleCorePlugin.logError("Problem while getting policy's variables", e);
            }
        }
    }

}
