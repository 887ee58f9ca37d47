/*
 * Exports a Mule domain as one zip written directly through a zip `FileSystem`. Each listed
 * application is exported by a nested `ExportPackageManager` and stored under the apps folder. The
 * domain's apps and resources folders are copied to the zip root, its classpath libraries go to
 * `/lib`, and source zips of the domain and every application go to `META-INF` with
 * `mule_export.properties`. The zip is closed before the base class copies it to the output file.
 * The application list is the domain's child projects, empty, or a single application chosen by
 * the caller.
 */
package org.mule.tooling.core.packageManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.deployer.MuleApplicationDeployment;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;

public class MuleDomainExportDelegate extends BaseExportDelegate
{

    private IMuleProject muleProject;
    private String outputFileName;
    private List<IMuleApplicationProject> muleApplicationProjects;
    private Map<IMuleProject, MuleExportLibsList> exportedLibsMap;

    public MuleDomainExportDelegate(String outputPath, IMuleProject muleProject, String outputFileName, boolean includeLinkedProjects, Map<IMuleProject, MuleExportLibsList> exportedLibsMap) throws CoreException
    {
        // With `includeLinkedProjects` false the domain is exported with no applications at all.
        this(outputPath, muleProject, outputFileName, includeLinkedProjects ? MuleProjectKind.DOMAIN.adapt(muleProject).getChildProjects() : Collections.emptyList(), exportedLibsMap);
    }

    public MuleDomainExportDelegate(String outputPath, IMuleProject domainProject, String outputFileName, List<IMuleApplicationProject> muleApplicationProjects, Map<IMuleProject, MuleExportLibsList> exportedLibsMap)
    {
        super(outputPath);
        this.muleProject = domainProject;
        this.outputFileName = outputFileName;
        this.muleApplicationProjects = muleApplicationProjects;
        this.exportedLibsMap = exportedLibsMap;
    }


    @java.lang.Override
    public File export(IProgressMonitor monitor) throws CoreException, IOException, InvocationTargetException
    {
        Map<String, String> env = new HashMap<>();
        // "create"="true" lets the zip file-system provider create the archive when the file does
        // not exist.
        env.put("create", "true");

        File temporalZipPath = MuleResourceUtils.createTemporalZipPath(getDefaultApplicationZipName(muleProject));
        URI zipFileUri = URI.create("jar:" + temporalZipPath.toURI().toString());

        // Deleting first ensures a fresh archive rather than opening and adding to an older one.
        Files.deleteIfExists(Paths.get(temporalZipPath.getAbsolutePath()));

        // Closing the file system at the end of this block writes the zip, so the copy to the
        // output file must come after it.
        try (FileSystem zipfs = FileSystems.newFileSystem(zipFileUri, env))
        {
            exportApplicationsInDomain(monitor, zipfs);
            // Domain apps and resources go to the zip root after the exported applications have
            // been placed under the apps folder.
            MuleResourceUtils.copyMembers(muleProject.getMuleAppsFolder(), zipfs.getPath("/"));
            MuleResourceUtils.copyMembers(muleProject.getMuleResourcesFolder(), zipfs.getPath("/"));
            copyLibsToZip(zipfs);
            zipProjectAndCopyToMetaInf(zipfs);
        }

        copyResultAndSetOutputFile(new Path(temporalZipPath.getAbsolutePath()), createOutputFile(muleProject, outputFileName));
        return getOutputFile();
    }

    protected void zipProjectAndCopyToMetaInf(FileSystem zipfs) throws IOException, CoreException
    {
        File file = MuleResourceUtils.zipProject(muleProject.getJavaProject().getProject());
        java.nio.file.Path metaInfPath = zipfs.getPath("/", "META-INF");
        Files.createDirectories(metaInfPath);
        MuleResourceUtils.copy(file.getAbsolutePath(), file.getName(), metaInfPath);
        // Each application's source zip sits beside the domain's in `META-INF`; each temporary
        // parent folder is removed right after copying.
        for (IMuleApplicationProject applicationProject : muleApplicationProjects)
        {
            File appZip = MuleResourceUtils.zipProject(applicationProject.getJavaProject().getProject());
            MuleResourceUtils.copy(appZip.getAbsolutePath(), appZip.getName(), metaInfPath);
            FileUtils.deleteDirectory(appZip.getParentFile());
        }
        createExportPropertiesFile(zipfs, metaInfPath);
        FileUtils.deleteDirectory(file.getParentFile());
    }

    private void createExportPropertiesFile(FileSystem zipfs, java.nio.file.Path metaInfPath) throws IOException
    {
        ArrayList<String> projectNames = new ArrayList<>();
        // Domain name first, then applications in list order, e.g. [domain, app1, app2].
        projectNames.add(muleProject.getName());
        for (IMuleApplicationProject project : muleApplicationProjects)
        {
            projectNames.add(project.getName());
        }
        Properties properties = createExportProperties(projectNames);
        java.nio.file.Path path = metaInfPath.resolve("mule_export.properties");
        // The properties are written as UTF-8 inside the zip.
        try (BufferedWriter propertiesFileWriter = Files.newBufferedWriter(path, StandardCharsets.UTF_8, StandardOpenOption.CREATE))
        {
            properties.store(propertiesFileWriter, "");
        }
    }

    public void exportApplicationsInDomain(IProgressMonitor monitor, FileSystem zipfs) throws IOException, CoreException, InvocationTargetException
    {

        // With no applications, no apps folder is created in the zip.
        if (!muleApplicationProjects.isEmpty())
        {
            Files.createDirectories(zipfs.getPath("/", DeploymentHelper.getMuleAppsFolder().getName()));

            for (IMuleApplicationProject iMuleApplicationProject : muleApplicationProjects)
            {
                // The map holds only this application's entry, or nothing, so the nested export
                // sees just this application's library selection.
                Map<IMuleProject, MuleExportLibsList> selectedProjectLibs = new HashMap<>();
                if (exportedLibsMap.get(iMuleApplicationProject) != null)
                {
                    selectedProjectLibs.put(iMuleApplicationProject, exportedLibsMap.get(iMuleApplicationProject));
                }
                // Linked projects are excluded, so the application branch exports the application
                // alone instead of wrapping it in this domain again; no output path or name is
                // given and sources are attached.
                File applicationZip = new ExportPackageManager(iMuleApplicationProject, null, null, true, false, selectedProjectLibs).export(new SubProgressMonitor(monitor, 10));
                java.nio.file.Path applicationZipPath = Paths.get(applicationZip.getAbsolutePath());
                // Stored as `/<apps folder name>/<application zip name>`, replacing any entry with
                // the same name.
                java.nio.file.Path applicationPathInDomainZip = zipfs.getPath("/", DeploymentHelper.getMuleAppsFolder().getName(), applicationZip.getName());
                Files.copy(applicationZipPath, applicationPathInDomainZip, StandardCopyOption.REPLACE_EXISTING);
                // The application zip's parent folder is deleted once it has been copied into the
                // domain zip.
                FileUtils.deleteDirectory(applicationZip.getParentFile());
            }
        }
    }

    private void copyLibsToZip(FileSystem zipfs) throws CoreException, IOException
    {
        // A timestamped temp directory serves as a throwaway deployment target, used only to
        // collect the domain's classpath libraries.
        File auxiliaryTempDeployment = Files
                .createTempDirectory("export-libs-temp-" + System.currentTimeMillis())
                .toFile();
        try
        {
            MuleApplicationDeployment deploymentForLibs = new MuleApplicationDeployment(auxiliaryTempDeployment);
            deploymentForLibs.copyClasspathLibs(muleProject, exportedLibsMap.get(muleProject));
            // The libraries are read back from the deployment's `lib` subfolder.
            File tempLibsFolder = new File(auxiliaryTempDeployment, "lib");
            String[] libs = tempLibsFolder.list();
            // `list()` returns null when the folder is missing, so `/lib` is created only when
            // there is at least one entry.
            if(libs != null && libs.length > 0)
            {
                java.nio.file.Path libPath = zipfs.getPath("/", "lib");
                Files.createDirectories(libPath);
                copyMembers(tempLibsFolder, libPath);
            }
        }
        finally
        {
            // The temp directory is deleted in `finally`, so it is removed even when copying
            // fails.
            FileUtils.deleteDirectory(auxiliaryTempDeployment);
        }
    }
}
