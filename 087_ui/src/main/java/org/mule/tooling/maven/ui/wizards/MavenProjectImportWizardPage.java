/*
 * Builds the import-wizard page that takes an existing pom.xml and gathers a project name, a Mule
 * runtime and whether to copy the project into the workspace. getWizardExtensionHolders creates
 * the four UI parts, and the @WizardContext fields hold values shared with those parts, written
 * through the public setters. Setting the POM model drives the rest: it injects the artifact id as
 * the project name, then picks a runtime from the POM's mule.version property and injects it as
 * the server definition. The getters expose the collected values for the import itself.
 */
package org.mule.tooling.maven.ui.wizards;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.maven.model.Model;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.maven.utils.MavenModelHelper;
import org.mule.tooling.ui.common.GenericCheckboxComponent;
import org.mule.tooling.ui.common.ProjectNameInputComponent;
import org.mule.tooling.ui.common.ServerChooserComponent;
import org.mule.tooling.ui.wizards.extensible.ExtensibleWizardPage;
import org.mule.tooling.ui.wizards.extensible.WizardContext;

public class MavenProjectImportWizardPage extends ExtensibleWizardPage {

    private static final String PAGE_ID = "org.mule.tooling.maven.ui.wizards.import";
    private static final String PAGE_NAME = "importMavenBasedProject";
    private static final String PAGE_TITLE = "Import Mule Project";
    private static final String PAGE_DESCRIPTION = "Choose the pom.xml file associated with the project that you wish to import";
    private static final String COPY_PROJECT_INTO_WORKSPACE = "Copy project into workspace";

    @WizardContext
    private Model pomModel;

    @WizardContext
    private String projectName;

    @WizardContext
    private ServerDefinition serverDefinition;

    /**
     * Shared under the name checkboxSelection instead of the field's own name.
     */
    @WizardContext(alias = "checkboxSelection")
    private boolean copyToWorkspace;

    public MavenProjectImportWizardPage() throws CoreException {
        super(PAGE_NAME, PAGE_ID, PAGE_TITLE, PAGE_DESCRIPTION);
    }

    @Override
    protected List<WizardExtensionHolder> getWizardExtensionHolders() throws CoreException {
        // Each part is registered with this page's id and a number (3, 5, 7, 9) that rises in list
        // order; the copy checkbox starts unchecked.
        List<WizardExtensionHolder> extensionHolders = new ArrayList<WizardExtensionHolder>(4);
        extensionHolders.add(new WizardExtensionHolder(this, new PomChooserComponent(), PAGE_ID, 3));
        extensionHolders.add(new WizardExtensionHolder(this, new ProjectNameInputComponent(), PAGE_ID, 5));
        extensionHolders.add(new WizardExtensionHolder(this, new ServerChooserComponent(), PAGE_ID, 7));
        extensionHolders.add(new WizardExtensionHolder(this, new GenericCheckboxComponent(COPY_PROJECT_INTO_WORKSPACE, false), PAGE_ID, 9));
        return extensionHolders;
    }

    // ------------------ Wizard Context Fields -----------------------------
    
    public void setPomModel(Model model) {
        this.pomModel = model;
        // Injects the artifact id under the projectName key, so each newly chosen POM replaces the
        // project name; a POM with no artifactId injects null.
        inject("projectName", pomModel.getArtifactId());
        
        updateSelectedRuntimeVersion(pomModel);
    }

    public void setServerDefinition(ServerDefinition serverDefinition) {
        this.serverDefinition = serverDefinition;
    }
    
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }    

    public void setCopyToWorkspace(boolean copyToWorkspace) {
        this.copyToWorkspace = copyToWorkspace;
    }  
    
    

    /**
     * Picks a runtime whose version contains the POM's mule.version, cut at the first hyphen, and
     * whose enterprise flag equals whether the POM has EE dependencies. For example 3.5.0-SNAPSHOT
     * becomes 3.5.0, matching a definition whose version contains 3.5.0. The loop does not stop at
     * a match, so the last matching definition wins. With no mule.version property or no match,
     * the default runtime id is used instead.
     */
    private void updateSelectedRuntimeVersion(Model pomModel) {
        String selectedServerId = null;
        Properties properties = pomModel.getProperties();
        if (properties.containsKey("mule.version")) {
            String muleVersion = (String) properties.get("mule.version");
            muleVersion = muleVersion.split("-")[0];
            boolean pomHasEEdependencies = new MavenModelHelper(pomModel).hasEEdependencies();
            List<ServerDefinition> serverDefinitions = MuleCorePlugin.getServerManager().getServerDefinitions();
            for (ServerDefinition serverDefinition : serverDefinitions) {
                if ((serverDefinition.getVersion().contains(muleVersion)) && (pomHasEEdependencies == serverDefinition.isEnterpriseRuntime())) {
                    selectedServerId = serverDefinition.getId();
                }
            }
        }

        selectedServerId = (selectedServerId == null ? CoreUtils.getDefaultServerRuntimeId() : selectedServerId);
        ServerDefinition serverDefinition = MuleCorePlugin.getServerManager().getServerDefinition(selectedServerId);
        inject("serverDefinition", serverDefinition);
    }


    /**
     * Requires setPomModel to have run first; until then pomModel is null.
     */
    public File getFile() {
        return pomModel.getPomFile();
    }

    public ServerDefinition getSelectedServerDefinition() {
        return serverDefinition;
    }

    public String getProjectName() {
        return projectName;
    }

    public boolean getCopyToWorkspace() {
        return copyToWorkspace;
    }
}
