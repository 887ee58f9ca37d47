/*
 * Exports a single Mule application as a zip. Content is staged in an `archive` folder under a
 * directory named after the project in the system temp dir. `MuleApplicationDeployment` fills that
 * folder with the updated deployment descriptor, referenced projects' artifacts, the project's own
 * artifacts limited to the selected libraries, and plugin dependencies. The project's `pom.xml` is
 * then added and, when requested, a zip of the project sources plus `mule_export.properties` go
 * into `META-INF`. The staging folder is zipped and copied to the output location through the base
 * class, then the staging tree is deleted.
 */
package org.mule.tooling.core.packageManager;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.mule.tooling.core.deployer.MuleApplicationDeployment;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.utils.CoreUtils;

public class MuleApplicationExportDelegate extends BaseExportDelegate
{

    private IMuleApplicationProject muleProject;
    private boolean          attachSources;
    private String                    outputFileName;
    /**
     * Library selection for this application, passed through to `copyProjectArtifacts`; it can be
     * null when the caller's map had no entry.
     */
    private MuleExportLibsList exportedLibs;

    public MuleApplicationExportDelegate(String outputPath, IMuleApplicationProject muleProject, String outputFileName, boolean attachSources, MuleExportLibsList exportedLibs)
    {
        super(outputPath);
        this.muleProject = muleProject;
        this.outputFileName = outputFileName;
        this.attachSources = attachSources;
        this.exportedLibs = exportedLibs;
    }

    @java.lang.Override
    public File export(IProgressMonitor monitor) throws IOException, CoreException
    {

        // The staging folder is recreated empty, so files from an earlier export of a same-named
        // project cannot leak into this archive.
        File archiveFolder = initializeArchiveDirectory();
        MuleApplicationDeployment applicationDeployment = new MuleApplicationDeployment(archiveFolder);
        // The descriptor is updated in the project before the deployment copies the project
        // artifacts.
        updateDeploymentDescriptor(new SubProgressMonitor(monitor, 5));
        applicationDeployment.initialize(true);
        applicationDeployment.copyReferencedProjectsArtifacts(muleProject);
        applicationDeployment.copyProjectArtifacts(muleProject, exportedLibs);
        applicationDeployment.processPluginDependencies(muleProject);
        copyPomFile(archiveFolder, new SubProgressMonitor(monitor, 5));
        if (attachSources)
        {
            // The source zip is produced in its own parent folder, which is deleted once the zip
            // has been copied into `META-INF`.
            File zipProject = MuleResourceUtils.zipProject(muleProject.getJavaProject().getProject());
            File metaInfFolder = createFolder(archiveFolder, "META-INF", new SubProgressMonitor(monitor, 5));
            Files.copy(zipProject, new File(metaInfFolder, zipProject.getName()));
            // Lists just this project's name.
            createExportPropertiesFile(metaInfFolder);
            FileUtils.deleteDirectory(zipProject.getParentFile());
        }
        File applicationZip = createApplicationZip(archiveFolder, monitor);
        // Removes the whole per-project temp tree; the returned zip was already copied out to the
        // output file.
        FileUtils.deleteDirectory(getProjectTemporalDirectory());
        return applicationZip;
    }

    private void createExportPropertiesFile(File metaInfFolder) throws IOException, FileNotFoundException
    {
        Properties exportProperties = createExportProperties(Arrays.asList(muleProject.getName()));
        File exportPropertiesFile = new File(metaInfFolder, "mule_export.properties");
        try (FileOutputStream exportPropertiesOutputStream = new FileOutputStream(exportPropertiesFile))
        {
            exportProperties.store(exportPropertiesOutputStream, "");
        }
    }

    private File getProjectTemporalDirectory()
    {
        // For a project named "orders" this is `<java.io.tmpdir>/orders`, so concurrent exports of
        // same-named projects share one directory.
        return new File(SystemUtils.getJavaIoTmpDir(), muleProject.getName());
    }

    private File initializeArchiveDirectory()
    {
        File archiveFolder = new File(getProjectTemporalDirectory(), "archive");
        if (archiveFolder.exists())
        {
            CoreUtils.removeDirectory(archiveFolder);
        }
        archiveFolder.mkdir();
        return archiveFolder;
    }

    private void updateDeploymentDescriptor(SubProgressMonitor subProgressMonitor) throws IOException, CoreException
    {
        // The static call takes no monitor, so the sub-monitor is only marked done afterwards.
        MuleApplicationDeployment.updateDeploymentDescriptor(muleProject);

        subProgressMonitor.done();
    }

    private void copyPomFile(File archiveFolder, SubProgressMonitor subProgressMonitor) throws IOException
    {
        File pomFile = muleProject.getFile("pom.xml").getRawLocation().toFile();
        // `pom.xml` is optional: it is copied only when it exists on disk.
        if(pomFile != null && pomFile.exists())
        {
            CoreUtils.copyFiles(pomFile, archiveFolder);
        }
    }

    private File createApplicationZip(File archiveDir, IProgressMonitor monitor) throws CoreException, IOException
    {
        // The zip is first written to a temp path derived from the project, then copied to the
        // destination; the returned file is that copy.
        File temporalOutputFile = MuleResourceUtils.createTemporalZipPath(muleProject.getJavaProject().getProject());
        IPath tempFile = new Path(temporalOutputFile.getAbsolutePath());
        MuleResourceUtils.zipDirectory(archiveDir, temporalOutputFile);

        File destFile = createOutputFile();
        copyResultAndSetOutputFile(tempFile, destFile);
        monitor.done();
        return getOutputFile();
    }

    private File createOutputFile()
    {
        // Destination naming from project and optional file name is resolved in the base class.
        return createOutputFile(muleProject, outputFileName);
    }


}
