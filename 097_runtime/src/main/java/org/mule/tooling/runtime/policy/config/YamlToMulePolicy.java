/*
 * Loads the policy model from a custom policy project's YAML file, unless the project's selected
 * XML file counts as an offline policy, in which case it returns null. If the built model has
 * validation errors, their messages are shown in an error dialog. Each parse records pass or fail
 * per project in a static map shared by all instances. hasErrors reads that map, so it reflects
 * the latest getPolicyVariables call for that project and reports false if none has run.
 */
package org.mule.tooling.runtime.policy.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.policies.model.Policy;
import org.mule.policies.model.PolicyModelBuilder;
import org.mule.policies.model.validation.PolicyModelResult;
import org.mule.policies.model.validation.ValidationResult;
import org.mule.tooling.core.model.IMuleCustomPolicyProject;
import org.mule.tooling.core.utils.PolicyUtils;
import org.mule.tooling.ui.widgets.errors.DefaultErrorListProvider;
import org.mule.tooling.ui.widgets.errors.ErrorItem;
import org.mule.tooling.ui.widgets.errors.ErrorListDialog;

public class YamlToMulePolicy {

    /**
     * Keyed by the project object and shared across every instance. An entry is overwritten on
     * each parse: true after a parse with errors, false after a clean one.
     */
    private static HashMap<IMuleCustomPolicyProject,Boolean> failToParseProject = new HashMap<IMuleCustomPolicyProject, Boolean>();

    public Policy getPolicyVariables(IMuleCustomPolicyProject project) throws IOException {
        if (!PolicyUtils.isOfflinePolicy(project.getSelectedXmlFile())) {
            //Now parse the yaml file
            IFile selectedYamlFile = project.getSelectedYamlFile();
            // The workspace file is resolved through its raw location, made absolute and turned
            // into a java.io.File, so the builder reads it straight from disk.
            PolicyModelResult model = PolicyModelBuilder.createModel(selectedYamlFile.getRawLocation().makeAbsolute().toFile());
                if (model.hasErrors()) {
                    // The dialog is built from the validation results before the failure is
                    // recorded for this project.
                    showErrors(model.getValidationResults(), project);
                    failToParseProject.put(project, true);

                }else {
                    failToParseProject.put(project, false);
                }
             // The model's policy is returned whether or not validation failed; hasErrors is what
             // tells the two cases apart.
             return model.getPolicy();
        }else{
            return null;
        }

    }

    private void showErrors(final List<ValidationResult> list, IMuleCustomPolicyProject project) {
        ErrorListDialog dialog = new ErrorListDialog(getShell(), new DefaultErrorListProvider(new ArrayList<ErrorItem>(new YamlValidationErrorCalculator(list, project).getIssues())));
        dialog.setDefaultErrorDetail("Cant load variables from a policy project");
        dialog.setFirstColumnName("Error");
        dialog.setSecondColumnName("Policy");
        dialog.open();
    }

    private Shell getShell() {
        // Display.getCurrent() is null off the SWT UI thread, so showErrors must be reached from
        // that thread.
        return Display.getCurrent().getActiveShell();
    }

    public boolean hasErrors(IMuleCustomPolicyProject project) {
        Boolean val = failToParseProject.get(project);
        // A project that was never parsed has no entry and is reported as error-free.
        return val==null?false:val;
    }
}
