/*
 * Imports a project zip downloaded from Exchange into the workspace, running on the UI thread. The
 * nested download helper expands the zip to a temporary folder and classifies the layout as
 * exported, plain sources or invalid; an invalid layout shows an error and cancels. A
 * file-system-safe name that is unique in the workspace is then chosen. For the exported layout,
 * the first project found in the archive is renamed to that name and imported by a
 * MuleProjectImportJob, which is scheduled and joined, and its result becomes this job's result.
 * Subclasses can override the name and import-job hooks.
 */
package org.mule.tooling.templatesrepo.editors;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.packageManager.MuleExportProperties;
import org.mule.tooling.core.packageManager.importing.CopyToWorkspaceAction;
import org.mule.tooling.core.packageManager.importing.LocateProjectsAction;
import org.mule.tooling.core.packageManager.importing.ProjectImportAction;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.ui.wizards.MuleProjectImportJob;

public class UiMuleProjectImportJob extends UIJob {

    protected final File zipFile;
    private String runtimeVersion;
    protected final boolean useProjectNameFromMuleProjectXml;

    /**
     * Set during runInUIThread before any import job is built; getImportJob reads it, and
     * getSelectedProjectName returns null until then.
     */
    private String projectName;

    public UiMuleProjectImportJob(File zipFile, String runtimeVersion, boolean useProjectNameFromMuleProjectXml) {
        super("UI Mule Project Import Job");
        this.zipFile = zipFile;
        this.runtimeVersion = runtimeVersion;
        this.useProjectNameFromMuleProjectXml = useProjectNameFromMuleProjectXml;
    }

    @Override
    public IStatus runInUIThread(IProgressMonitor monitor) {
        try {
            ExchangeProjectDownload download = new ExchangeProjectDownload(zipFile);
            // For an invalid layout this shows an error and throws OperationCanceledException,
            // which the catch below turns into CANCEL_STATUS.
            download.validateProjectStructure();
            MuleProjectImportJob importJob = null;
            projectName = getProjectName(download, useProjectNameFromMuleProjectXml);
            switch (download.getStructureType()) {
            case EXPORTED:
                LocateProjectsAction action = new LocateProjectsAction(download.getZipFile(), ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile());
                // Takes the first project the action found in the archive and renames it to the
                // unique name; the list must be non-empty, as get(0) has no fallback.
                action.rename(action.getAvailableProjectNames().get(0), projectName);
                importJob = getImportJob(action);
                importJob.schedule();
                // join waits for the import to finish so its status can be returned; an
                // interruption surfaces as InterruptedException and maps to CANCEL_STATUS.
                importJob.join();
                return importJob.getResult();
            case SOURCES:
                // The sources layout builds a copy-to-workspace import of the expanded root folder
                // under the chosen name.
                importJob = getImportJob(new CopyToWorkspaceAction(download.getExpandedRootFile(), projectName, true));
                break;
            default:
                break;
            }
            return Status.CANCEL_STATUS;
        } catch (IOException e) {
            // Covers failures unzipping the archive and reading its project model while choosing
            // the name.
            return new Status(IStatus.ERROR, "org.mule.tooling.templatesrepo", "Error while unzipping file");
        } catch (OperationCanceledException | InterruptedException e) {
            return Status.CANCEL_STATUS;
        }
    }

    /**
     * Depends on projectName being already set, so it must only be called after getProjectName's
     * result is stored.
     */
    protected MuleProjectImportJob getImportJob(ProjectImportAction action) {
        return new MuleProjectImportJob(action, projectName, null);
    }

    protected String getProjectName(ExchangeProjectDownload download, boolean useProjectNameFromMuleProjectXml) throws IOException {
        // Falls back to the zip's base name both when the flag is off and when the archive yields
        // no name; for "orders-api.zip" that gives "orders-api", which is then sanitized and made
        // unique.
        String originalProjectName = useProjectNameFromMuleProjectXml ? download.getProjectName() : FilenameUtils.removeExtension(zipFile.getName());
        if(originalProjectName == null){
            originalProjectName = FilenameUtils.removeExtension(zipFile.getName());
        }
        String projectName = generateProjectNameFrom(originalProjectName);
        return projectName;
    }

    public String getSelectedProjectName() {
        return projectName;
    }

    protected static boolean isImportedRuntimeInstalled(final String runtimeId) {
        final List<IServerDefinition> serverDefinitions = MuleCorePlugin.getServerManager().getServerDefinitions();
        return Iterables.any(serverDefinitions, new Predicate<IServerDefinition>() {
            
            @Override
            public boolean apply(IServerDefinition serverDefinition) {
                // Ids are compared ignoring case; with no server definitions the result is false.
                return serverDefinition.getId().equalsIgnoreCase(runtimeId);
            }
        });
    }

    protected static String generateProjectNameFrom(String projectName) {
        // Strip the characters that are not allowed in Windows file names:
        // < (less than)
        // > (greater than)
        // : (colon)
        // " (double quote)
        // / (forward slash)
        // \ (backslash)
        // | (vertical bar or pipe)
        // ? (question mark)
        // * (asterisk)

        projectName = projectName.replaceAll("[<>:\"/\\\\|?*]", "");

        String originalProjectName = projectName;
        File workspaceDir = CoreUtils.getWorkspaceLocation();
        int i = 0;
        // Suffixes are appended to the sanitized base, not to the previous try: if "myapp" and
        // "myapp-1" exist in the workspace folder, the loop ends at "myapp-2".
        while (new File(workspaceDir, projectName).exists()) {
            i++;
            projectName = originalProjectName + "-" + i;
        }
        return projectName;
    }

    /**
     * Holds the expanded contents of one downloaded zip; the constructor unzips immediately, so
     * creating it can throw IOException, and the layout type is computed once and cached.
     */
    private static class ExchangeProjectDownload {

        private File rootFile;
        private File zipFile;

        private enum StructureType {
            INVALID, EXPORTED, SOURCES
        }

        private StructureType structureType;

        public ExchangeProjectDownload(File zipFile) throws IOException {
            this.zipFile = zipFile;
            this.rootFile = unzipProject(zipFile);
        }

        public File getZipFile() {
            return zipFile;
        }

        public File getExpandedRootFile() {
            return this.rootFile;
        }

        /**
         * For an exported archive the model is META-INF/mule-src/<first entry>/pom.xml, otherwise
         * pom.xml at the expanded root; File.list gives no guaranteed order, so with several
         * entries the choice is whichever is listed first.
         */
        protected File getProjectModelFile() {
            File projectModelFile = new File("");
            if (isExportedFile()) {
                File file = new File(new File(rootFile, "META-INF"), "mule-src");
                String[] list = file.list();
                if (list.length > 0) {
                    projectModelFile = new File(new File(file, list[0]), "pom.xml");
                }
            } else {
                projectModelFile = new File(rootFile, "pom.xml");
            }
            return projectModelFile;
        }

        public StructureType getStructureType() {
            // Cached after the first call; the presence of META-INF/mule-src decides which
            // structure check applies, and failing that check yields INVALID.
            if (structureType == null) {
                if (isExportedFile()) {
                    structureType = CoreUtils.hasExpectedProjectStructure(rootFile) ? StructureType.EXPORTED : StructureType.INVALID;
                } else {
                    structureType = CoreUtils.hasStudioWorkspaceProjectStructure(rootFile) ? StructureType.SOURCES : StructureType.INVALID;
                }
            }
            return structureType;
        }

        protected boolean isExportedFile() {
            return new File(new File(rootFile, "META-INF"), "mule-src").exists();
        }

        public void validateProjectStructure() {
            if (getStructureType().equals(StructureType.INVALID)) {
                // The user sees the error here, while the caller only receives the cancellation.
                MessageDialog.openError(Display.getDefault().getActiveShell(), "Import failed",
                        "The project you are trying to import has an invalid folder structure. " + "The operation cannot continue.");
                throw new OperationCanceledException();
            }
        }

        public String getSelectedRuntimeId() {
            File projectXmlFile = getProjectModelFile();
            if (projectXmlFile.exists()) {
                IServerDefinition serverDefinition = null;
                try {
                    IMuleProjectModel loadedProject = MuleResourceUtils.loadMuleProjectModel(projectXmlFile);
                    serverDefinition = MuleCorePlugin.getServerManager().getServerDefinition(loadedProject.getRuntimeQualifier().get());
                } catch (IOException e) {
                    MuleCorePlugin.logError("Problem reading " + projectXmlFile, e);
                }
                // Returns null when the model cannot be read or names a runtime with no matching
                // server definition; a read failure is logged rather than thrown.
                return serverDefinition != null ? serverDefinition.getId() : null;
            } else {
                return null;
            }
        }

        public String getProjectName() throws IOException {
            File projectXmlFile = getProjectModelFile();
            if (projectXmlFile.exists()) {
                IMuleProjectModel loadedProject = MuleResourceUtils.loadMuleProjectModel(projectXmlFile);
                return loadedProject.getName();
            } else {
                // Without a pom.xml, the name comes from the first project listed in
                // META-INF/mule_export.properties; with neither file the result is null, and the
                // caller uses the zip name.
                File exportPropertiesFile = new File(rootFile, "META-INF" + File.separator + "mule_export.properties");
                if (exportPropertiesFile.exists()) {
                    MuleExportProperties muleExportProperties = MuleExportProperties.load(exportPropertiesFile);
                    List<String> exportedProjects = muleExportProperties.getExportedProjectsList();
                    return exportedProjects.get(0);
                } else {
                    return null;
                }
            }
        }

        private File unzipProject(File file) throws IOException {
            File tempExpandedZipFile = CoreUtils.unzipFileToTemp(file);
            File[] listFiles = tempExpandedZipFile.listFiles();
            // Descends into a single top-level folder so that archives wrapped in one directory
            // expose their contents at the root, e.g. a zip holding only "myapp/" becomes
            // ".../myapp"; a lone META-INF folder is kept in place because it marks the exported
            // layout.
            if (listFiles.length == 1 && listFiles[0].isDirectory() && !listFiles[0].getName().equals("META-INF")) {
                tempExpandedZipFile = listFiles[0];
            }
            return tempExpandedZipFile;
        }

    }

}
