/*
 * Imports a Maven-built Mule project through an Eclipse import wizard. The constructor binds the
 * wizard to a persisted dialog-settings section, and addPages puts an optional Maven configuration
 * page before the main page. performFinish reads the main page's choices and runs a background
 * operation. That operation parses the pom, maps its packaging to an application or domain kind,
 * writes missing .classpath and .project files from bundled templates, creates that kind's folders
 * and schedules the import job. A zero-permit semaphore makes performFinish wait until the
 * operation ends.
 */
package org.mule.tooling.maven.ui.wizards;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.concurrent.Semaphore;

import org.apache.commons.io.FileUtils;
import org.apache.maven.model.Model;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.wizards.MuleProjectImportJob;

public class MavenProjectImportWizard extends Wizard implements IImportWizard {

    /**
     * Placeholder in the .project template; only its first occurrence is replaced with the
     * artifactId.
     */
    private static final String NAME_PARAM_IN_TEMPLATE = "%name%";
    private static final String DOT_PROJECT_TEMPLATE_PATH = "resources/dotProjectTemplate";
    private static final String DOT_CLASSPATH_TEMPLATE_PATH = "resources/dotClasspathTemplate";
    private static final String DOT_PROJECT_TEMPLATE_PATH_DOMAIN = "resources/domain/dotProjectTemplate";
    private static final String DOT_CLASSPATH_TEMPLATE_PATH_DOMAIN = "resources/domain/dotClasspathTemplate";
    private static final String MAVEN_PROJECT_SECTION = "MavenProjectImportWizard";
    /**
     * Packaging values recognised by packagingToKind; anything else is treated as an application.
     */
    private static final String PACKAGING_APP = "mule";
    private static final String PACKAGING_DOMAIN = "mule-domain";

    /**
     * configureMavenPage stays null when global Maven support is enabled, so the comparison in
     * getNextPage then never matches a real page.
     */
    private MavenProjectImportWizardPage mainPage;
    private ConfigureMavenWizardPage configureMavenPage;

    public MavenProjectImportWizard() {
        setNeedsProgressMonitor(true);
        IDialogSettings workbenchSettings = MuleUIPlugin.getDefault().getDialogSettings();
        IDialogSettings wizardSettings = workbenchSettings.getSection(MAVEN_PROJECT_SECTION);
        // The section is created on first use, so later runs reuse the values stored under the
        // same key.
        if (wizardSettings == null) wizardSettings = workbenchSettings.addNewSection(MAVEN_PROJECT_SECTION);
        setDialogSettings(wizardSettings);
    }

    @Override
    public void addPages() {

        super.addPages();
        try {
            // The configuration page is added only when global Maven support is off, and being
            // added first it comes before the main page.
            if (!MavenUIPlugin.getDefault().getPreferences().isGlobalMavenSupportEnabled()) {
                configureMavenPage = new ConfigureMavenWizardPage();
                addPage(configureMavenPage);
            }
            mainPage = new MavenProjectImportWizardPage();
            addPage(mainPage);
        } catch (CoreException e) {
            MavenUIPlugin.getDefault().logError("There was an error initializing the extensible page for Maven import");
            // addPages cannot throw a checked exception, so the CoreException is logged and
            // rethrown unchecked.
            throw new RuntimeException("There was an error initializing the extensible page for Maven import");
        }
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == configureMavenPage) {
            // nextPressed runs before the base class picks the next page, so the configuration
            // page acts when the user leaves it.
            configureMavenPage.nextPressed();
        }
        return super.getNextPage(page);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        setWindowTitle("Maven-based Mule Project Import");
    }

    @Override
    public boolean performFinish() {

        // The page values are read here on the calling thread and captured as finals, so the
        // forked runnable does not call into the page.
        final String filePath = mainPage.getFile().getAbsolutePath();
        final String runtimeId = mainPage.getSelectedServerDefinition().getId();
        final String projectName = mainPage.getProjectName();
        final boolean copyToWorkspace = mainPage.getCopyToWorkspace();
        // Starts with zero permits; acquire at the end of performFinish blocks until the runnable
        // releases one in its finally block.
        final Semaphore semaphore = new Semaphore(0);
        IRunnableWithProgress runnable = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) {
                // This runs outside the try, so a failure skips the finally and the release. The
                // container wraps the exception in InvocationTargetException, and the acquire call
                // is then never reached.
                validateFilePath(filePath);
                File projectRootFile;

                try {
                    // The task is sized at 110 units; 10 are reported once the project root is
                    // known, and done closes the task.
                    monitor.beginTask("Importing project...", 110);

                    File pomFile = new File(filePath);
                    // The directory that holds the selected pom is taken as the project root.
                    projectRootFile = pomFile.getParentFile();
                    monitor.worked(10);

                    Model model = MavenUtils.getPomModel(pomFile);
                    MuleProjectKind<?> projectKind = packagingToKind(model.getPackaging());
                    String artifactId = model.getArtifactId();
                    // The .project name comes from the pom's artifactId, not from the project name
                    // typed into the wizard.
                    createDummyEclipseProjectFiles(projectRootFile, artifactId, projectKind);

                    ensureNecessaryFoldersExists(projectRootFile, projectKind);

                    MuleProjectImportJob muleProjectImportJob = new MuleProjectImportJob(projectName,
                                                                                         projectRootFile,
                                                                                         runtimeId,
                                                                                         copyToWorkspace);
                    // schedule returns at once; the import runs as its own job, and the wizard
                    // does not wait for it.
                    muleProjectImportJob.schedule();


                } catch (IOException e) {
                    // An IOException is only logged, and the wizard still closes because
                    // performFinish returns true.
                    MavenUIPlugin.getDefault().logError("Error creating .project and .classpath files for imported project", e);
                } finally {
                    monitor.done();
                    // Releasing in finally also frees the waiting thread when the try block ends
                    // with an IOException or an unchecked exception.
                    semaphore.release();
                }
            }
        };

        try {
            // fork is true, so the runnable runs on a separate thread; cancelable is true, so the
            // user may cancel it.
            getContainer().run(true, true, runnable);
            semaphore.acquire();
        } catch (InvocationTargetException e) {
            MavenUIPlugin.getDefault().logError("Unable to import project", e);
        } catch (InterruptedException e) {
            MessageDialog.openInformation(getShell(), "Interrupted", "Project import interrupted");
        }
        // Returns true in every path, so the wizard closes even after a logged error or an
        // interruption.
        return true;
    }

    private void validateFilePath(String filePath) {
        // Checks run in order: null, empty, then existence. For example, "" fails the empty check
        // before any file lookup.
        if (filePath == null) {
            throw new NullPointerException("filePath in Maven based import is null");
        }
        if (filePath.isEmpty()) {
            throw new IllegalArgumentException("filePath in Maven based import is empty");
        }
        if (!new File(filePath).exists()) {
            throw new IllegalArgumentException("file specified by filePath does not exist");
        }
    }

    /**
     * Creates .classpath and .project files from the bundled templates when they do not exist yet.
     *
     * @throws IOException
     */
    public void createDummyEclipseProjectFiles(File projectRootFile,
                                               String projectName,
                                               MuleProjectKind<?> projectKind) throws IOException {

        File dotClasspathFile = new File(projectRootFile, ".classpath");
        File dotProjectFile = new File(projectRootFile, ".project");

        // Existing Eclipse files are kept untouched; only a missing file is written.
        if (!dotClasspathFile.exists()) {
            // Any kind other than APPLICATION, in practice DOMAIN, gets the domain template.
            String templatePath = MuleProjectKind.APPLICATION.equals(projectKind) ? DOT_CLASSPATH_TEMPLATE_PATH
                    : DOT_CLASSPATH_TEMPLATE_PATH_DOMAIN;
            URL dotClasspathTemplateUrl =
                    MavenUIPlugin.getDefault()
                            .getBundle()
                            .getEntry(templatePath);

            FileUtils.copyURLToFile(dotClasspathTemplateUrl, dotClasspathFile);
        }

        if (!dotProjectFile.exists()) {
            String templatePath = MuleProjectKind.APPLICATION.equals(projectKind) ? DOT_PROJECT_TEMPLATE_PATH
                    : DOT_PROJECT_TEMPLATE_PATH_DOMAIN;

            URL dotProjectTemplateUrl =
                    MavenUIPlugin.getDefault()
                            .getBundle()
                            .getEntry(templatePath);

            // The template is staged in the temp directory under the fixed name .project, then
            // read back, filled in and written to the project root.
            File tempDotProjectTemplate = new File(FileUtils.getTempDirectory(), ".project");
            FileUtils.copyURLToFile(dotProjectTemplateUrl, tempDotProjectTemplate);
            String dotProjectTemplateString = FileUtils.readFileToString(tempDotProjectTemplate);
            String dotProjectContent = dotProjectTemplateString.replaceFirst(NAME_PARAM_IN_TEMPLATE, projectName);
            FileUtils.writeStringToFile(dotProjectFile, dotProjectContent);
        }

    }

    /**
     * @return If the packaging is unknown, an application packaging will be assumed
     */
    private MuleProjectKind<?> packagingToKind(String packaging) {
        // A switch on a String throws NullPointerException when the packaging is null.
        switch (packaging) {
        case PACKAGING_APP:
            return MuleProjectKind.APPLICATION;
        case PACKAGING_DOMAIN:
            return MuleProjectKind.DOMAIN;
        default:
            // Unknown packaging, such as "jar", is logged as a warning and imported as an
            // application.
            MavenUIPlugin.getDefault().logWarning("Unknown project packaging: \"" + packaging + "\". Defaulting to " + PACKAGING_APP
                    + " application packaging.");
            return MuleProjectKind.APPLICATION;
        }
    }

    /**
     * It is assumed that rootFile is the location of the eclipse project .ie. it has a .classpath file in it.
     */
    public void ensureNecessaryFoldersExists(File rootFile,
                                             MuleProjectKind<?> projectKind) {
        // A kind that is neither APPLICATION nor DOMAIN creates no folders; packagingToKind
        // returns only these two.
        if (MuleProjectKind.APPLICATION.equals(projectKind)) {
            CoreUtils.prepareMuleProjectFolders(rootFile);
        } else if (MuleProjectKind.DOMAIN.equals(projectKind)) {
            CoreUtils.prepareMuleDomainProjectFolders(rootFile);
        }
    }
}
