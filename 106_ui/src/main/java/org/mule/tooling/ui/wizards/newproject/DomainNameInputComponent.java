/*
 * Provides a wizard page part where the user enters a domain name, which is checked as they type.
 * createControl builds a labelled text field that reports each edit back to this part. The status
 * handler, domain name, project name and server definition are injected as wizard context. Text
 * edits and a new server definition trigger validation, and setting the project name leads to it
 * through the text field. Validation tells the status handler whether the name is blank,
 * malformed, or already used by a domain project on the same runtime, and marks the part complete
 * when none of these holds.
 */
package org.mule.tooling.ui.wizards.newproject;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.ui.common.internal.NaiveStatusHandler;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.wizards.extensible.PartStatusHandler;
import org.mule.tooling.ui.wizards.extensible.WizardContext;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

public class DomainNameInputComponent implements WizardPagePartExtension, ModifyListener {

    /**
     * Key under which each edited domain name is published to the status handler.
     */
    public static final String KEY_DOMAIN_NAME = "domainName";

    /**
     * Starts as a NaiveStatusHandler so validation has somewhere to report before a handler is
     * injected or set.
     */
    @WizardContext
    private PartStatusHandler statusHandler = new NaiveStatusHandler();

    @WizardContext
    private String domainName;

    @WizardContext
    private String projectName;

    @WizardContext
    private IServerDefinition serverDefinition;

    /**
     * Created in createControl; setProjectName writes into it, so createControl must run first.
     */
    private Text domainIdText;

    @Override
    public Control createControl(Composite parent) {
        Group group = UiUtils.createGroupWithTitle(parent, "Domain Settings", 2);
        Label label = new Label(group, SWT.NONE);
        label.setText("Domain name: ");
        GridDataFactory.fillDefaults().hint(100, -1).applyTo(label);

        domainIdText = new Text(group, SWT.BORDER);
        domainIdText.addModifyListener(this);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(domainIdText);
        return group;
    }

    @Override
    public void initializeDefaults() {}

    @Override
    public void performFinish(IProgressMonitor monitor) {}

    public IServerDefinition getServerDefinition() {
        return serverDefinition;
    }

    public void setServerDefinition(IServerDefinition serverDefinition) {
        // Changing the runtime re-runs validation, because the duplicate check compares server
        // definitions.
        this.serverDefinition = serverDefinition;
        validate();
    }

    public PartStatusHandler getStatusHandler() {
        return statusHandler;
    }

    public void setStatusHandler(PartStatusHandler statusHandler) {
        this.statusHandler = statusHandler;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainId) {
        // Unlike a text edit, this setter neither notifies the handler nor validates.
        this.domainName = domainId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
        // Whitespace becomes underscores, e.g. "My App" gives "My_App"; setText fires modifyText,
        // which stores, publishes and validates that value.
        domainIdText.setText(projectName.replaceAll("\\s", "_"));
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // The typed text is stored as domainName, published under KEY_DOMAIN_NAME, then validated.
        domainName = domainIdText.getText();
        statusHandler.notifyUpdate(this, KEY_DOMAIN_NAME, domainName);
        validate();
    }

    private void validate() {
        // Checks run in order: blank, then format via MuleResourceUtils, then an existing domain
        // with the same name and server definition. The first failure sets its message and marks
        // the part incomplete.
        if (StringUtils.isNotBlank(domainName)) {
            if (MuleResourceUtils.isValidDomainName(domainName)) {
                if (!getDomainProject(domainName, serverDefinition).isPresent()) {
                    statusHandler.clearErrors(this);
                    statusHandler.setPartComplete(this, true);
                } else {
                    statusHandler.setErrorMessage(this,
                                                  "A project with the domain name '" + domainName
                                                          + "' and same runtime version already exists");
                    statusHandler.setPartComplete(this, false);
                }
            } else {
                statusHandler.setErrorMessage(this, "'" + domainName + "' is not a valid domain name");
                statusHandler.setPartComplete(this, false);
            }
        } else {
            statusHandler.setErrorMessage(this, "Domain name cannot be empty");
            statusHandler.setPartComplete(this, false);
        }
    }

    private Optional<IMuleDomainProject> getDomainProject(String domainId, IServerDefinition serverDefinition) {
        List<IMuleDomainProject> domainProjects;
        try {
            // If listing domain projects fails, the error is logged and the name is treated as
            // unused.
            domainProjects = MuleRuntime.getMuleProjects(MuleProjectKind.DOMAIN);
        } catch (CoreException e) {
            MuleCorePlugin.logError("There was a problem trying to collect all available domain projects", e);
            domainProjects = Collections.emptyList();
        }
        IMuleDomainProject found = null;
        for (IMuleDomainProject project : domainProjects) {
            // Both server definition and domain name must match, so the same name on a different
            // runtime is accepted; the first match ends the search.
            if (project.getServerDefinition().equals(serverDefinition) && project.getDomainName().equals(domainId)) {
                found = project;
                break;
            }
        }
        return Optional.fromNullable(found);
    }
}
