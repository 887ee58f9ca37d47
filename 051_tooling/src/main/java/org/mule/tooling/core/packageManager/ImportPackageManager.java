/*
 * Imports an exported Mule application, given as a directory or as a .zip that is first unpacked
 * to a temporary directory, as a new workspace project with the Java and Mule natures. run drives
 * the import. It creates and opens the workspace project, attaches a Mule project to it, then
 * calls a fixed series of copy helpers. Each helper reads from rootFile and writes straight into
 * the project folder on disk, preferring a META-INF/src layout over a top-level src layout.
 * Because these copies bypass the workspace API, the project is refreshed before the Mule
 * configuration and flow generation read it. rootFile and muleProject are set during run and read
 * by later helpers, so the order of calls in run matters.
 */
package org.mule.tooling.core.packageManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;

/**
 * Runs as an IRunnableWithProgress, so callers pass it to a progress service, which calls run once
 * with a monitor.
 */
public class ImportPackageManager extends BasePackageManager implements IRunnableWithProgress {

    private String projectName;
    /**
     * Starts as the path the caller chose; run replaces it with the expanded temporary directory
     * for a .zip input, so every helper called afterwards reads from that directory.
     */
    private File rootFile;
    private String runtimeId;
    /**
     * Null until run creates it; copyLibs reads it through addLibToClasspath, so copyLibs must not
     * run before createMuleProject.
     */
    private IMuleProject muleProject;

    public ImportPackageManager(String projectName, File rootFile, String runtimeId) {
        this.projectName = projectName;
        this.rootFile = rootFile;
        this.runtimeId = runtimeId;
    }

    /**
     * Scans only the direct members of the apps folder, not subfolders, and requests a flow for
     * each file whose name ends in lower-case ".xml"; a file named "a.XML" is skipped.
     */
    public static void generateFlowsFromConfigs(IMuleProject muleProject) throws CoreException {
        IFolder configs = muleProject.getMuleAppsFolder();
        IResource[] members = configs.members();
        for (IResource member : members) {
            if (member.getType() == IResource.FILE && member.getName().endsWith(".xml")) {
                IFile configFile = (IFile) member;
                CoreUtils.generateFlowForConfig(muleProject, configFile.getName());
            }
        }
    }

    /**
     * The descriptor files are copied after create but before open, so the copied .project and
     * .classpath are on disk when the project is opened and its description is read.
     */
    protected IJavaProject initJavaProject(String projectName, File projectFile, IProgressMonitor monitor) throws CoreException, IOException {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject project = root.getProject(projectName);
        project.create(new SubProgressMonitor(monitor, 1));
        copyEclipseDescriptorFiles(projectFile, monitor);
        project.open(new SubProgressMonitor( monitor, 1));
        IProjectDescription description = project.getDescription();
        String[] natures = description.getNatureIds();
        // Two slots are appended after the existing natures; for example, one existing nature
        // gives an array of three, with the Java nature second and the Mule nature last.
        String[] newNatures = new String[natures.length + 2];
        System.arraycopy(natures, 0, newNatures, 0, natures.length);
        newNatures[newNatures.length - 2] = "org.eclipse.jdt.core.javanature";
        newNatures[newNatures.length - 1] = "org.mule.tooling.core.muleNature";
        description.setNatureIds(newNatures);
        project.setDescription(description, null);
        IJavaProject javaProject = JavaCore.create(project);
        // The HashSet merges the JRE container with any equal entry already in the raw classpath,
        // but it does not keep the original entry order.
        Set<IClasspathEntry> entries = new HashSet<IClasspathEntry>();
        entries.addAll(Arrays.asList(javaProject.getRawClasspath()));
        entries.add(JavaRuntime.getDefaultJREContainerEntry());
        javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), new SubProgressMonitor(monitor, 1));
        return javaProject;
    }

    /**
     * Fails at once for a plain file not ending in ".zip". Every later failure, including runtime
     * exceptions and errors, is wrapped in InvocationTargetException as the IRunnableWithProgress
     * contract expects.
     */
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        File tempExpandedZipFile = null;
        if (rootFile.isFile()) {
            String rootName = rootFile.getName();
            if (!rootName.endsWith(".zip")) {
                throw new InvocationTargetException(null, "Don't know how to handle file: " + rootName);
            }
            try {
                tempExpandedZipFile = CoreUtils.unzipFileToTemp(rootFile);
                rootFile = tempExpandedZipFile;
            } catch (IOException e) {
                throw new InvocationTargetException(e, "Error unzipping file " + rootName);
            }
        }
        // The target folder is the workspace root location plus the project name, which is where a
        // project created with the default location lives, so the copy helpers write into the new
        // project's folder.
        File workspaceDir = ResourcesPlugin.getWorkspace().getRoot().getRawLocation().toFile();
        File newProject = new File(workspaceDir, projectName);
        try {
            IJavaProject javaProject = initJavaProject(projectName, newProject, new SubProgressMonitor(monitor, 1));
            copyMuleToolingConfigFile(newProject);
            muleProject = CoreUtils.createMuleProject(javaProject, projectName, null, runtimeId, new SubProgressMonitor(monitor, 1));
            monitor.beginTask("Create Mule Project", 2);
            // Each of these helpers copies on disk with java.io and reads rootFile; copyLibs also
            // updates the Java classpath through muleProject.
            copySourcesOrClasses(newProject);
            copyResources(newProject);
            copyTestSources(newProject);
            copyTestResources(newProject);
            copyFlowConfigFiles(rootFile, newProject);
            copyAppArtifacts(newProject);
            copyLibs(newProject, monitor);
            // Mapping files are copied only when DataMapper is installed; otherwise .grf files at
            // the top level are left out, because copyOtherFiles also skips them.
            if (CoreUtils.isDataMapperInstalled()) {
                copyMappings(newProject);
            }
            copyLog4JPropertyFile(newProject, monitor);
            copyOtherFiles(newProject);
            // The refresh makes the workspace see the files written directly to disk, which
            // configureMuleProject and generateFlowsFromConfigs then read through the resource
            // API.
            CoreUtils.refreshProject(projectName, monitor);
            CoreUtils.configureMuleProject(muleProject);
            generateFlowsFromConfigs(muleProject);

            // Reached only when every earlier step succeeds; an exception skips this removal of
            // the temporary directory.
            if (tempExpandedZipFile != null) {
                CoreUtils.removeDirectory(tempExpandedZipFile);
            }
            monitor.done();

        } catch (IOException e) {
            throw new InvocationTargetException(e);
        } catch (CoreException e) {
            throw new InvocationTargetException(e);
        } catch (Throwable e) {
            throw new InvocationTargetException(e);
        }
    }

    private void copyMuleToolingConfigFile(File newProject) throws IOException {
        // Copies the Mule project descriptor from META-INF into the new project's root folder when
        // the export has one.
        File projectDescriptorFile = new File(rootFile, "META-INF/mule-project.xml");
        if (projectDescriptorFile.exists()) {
            CoreUtils.copyFiles(projectDescriptorFile, new File(newProject, "."));
        }
    }

    private void copyEclipseDescriptorFiles(File newProject, IProgressMonitor monitor) throws IOException {
        File dotClasspath = new File(rootFile, "META-INF/.classpath");
        if (dotClasspath.exists()) {
            CoreUtils.copyFiles(dotClasspath, new File(newProject, "."));
        }
        File dotProject = new File(rootFile, "META-INF/.project");
        if (dotProject.exists()) {
            CoreUtils.copyFiles(dotProject, new File(newProject, "."));
        }
    }

    /**
     * Looks only in the export's classes folder, and places log4j.properties under src/main/app.
     */
    private void copyLog4JPropertyFile(File newProject, IProgressMonitor monitor) throws IOException {
        File classesDir = new File(rootFile, "classes");
        if (classesDir.exists()) {
            File log4jFile = new File(classesDir, "log4j.properties");
            if (log4jFile.exists()) {
                CoreUtils.copyFiles(log4jFile, new File(newProject, "src/main/app"));
            }
        }
    }

    /**
     * Copies build.xml, pom.xml and top-level .zip/.jar files to the project root. It then sends
     * every other top-level entry to src/main/app, except names in expectedFiles and names ending
     * in .xml or .grf, which other helpers handle.
     */
    private void copyOtherFiles(File newProject) throws IOException {
        final List<String> expectedFiles = new ArrayList<String>();
        File buildXml = new File(rootFile, "build.xml");
        File pomXml = new File(rootFile, "pom.xml");
        if (buildXml.exists()) {
            CoreUtils.copyFiles(buildXml, newProject);
            expectedFiles.add(buildXml.getName());
        }
        if (pomXml.exists()) {
            CoreUtils.copyFiles(pomXml, newProject);
            expectedFiles.add(pomXml.getName());
        }
        // File.listFiles returns null when rootFile is not a readable directory. Here run only
        // reaches this point for a directory or an unzipped archive.
        File[] zipAndJarFiles = rootFile.listFiles(new FilenameFilter() {

            public boolean accept(File dir, String name) {
                if (name.endsWith(".zip") || name.endsWith(".jar")) {
                    return true;
                }
                return false;
            }
        });
        if (zipAndJarFiles.length > 0) {
            for (File zipOrJarFile : zipAndJarFiles) {
                CoreUtils.copyFiles(zipOrJarFile, newProject);
            }
        }
        for (File zipFile : zipAndJarFiles) {
            expectedFiles.add(zipFile.getName());
        }
        // These are exact, case-sensitive names. For example, "notes.txt" goes to
        // src/main/app/notes.txt, while "Lib" would be copied there too, since only "lib" is
        // listed.
        expectedFiles.add("classes");
        expectedFiles.add("log4j.properties");
        expectedFiles.add("src");
        expectedFiles.add("bin");
        expectedFiles.add("lib");
        expectedFiles.add("plugins");
        expectedFiles.add("META-INF");
        expectedFiles.add("mule-app.properties");
        expectedFiles.add("mule-deploy.properties");

        // Anything not handled elsewhere goes into the app folder
        File[] remainingFiles = rootFile.listFiles(new FilenameFilter() {

            public boolean accept(File dir, String name) {
                // Any .properties file other than the two listed passes this filter, so it is
                // copied here as well as by copyAppArtifacts.
                if (!expectedFiles.contains(name) && !hasExpectedFileExtension(name)) {
                    return true;
                }
                return false;
            }
        });
        for (File remainingFile : remainingFiles) {
            CoreUtils.copyFiles(remainingFile, new File(newProject, "src/main/app/" + remainingFile.getName()));
        }

    }

    /**
     * Case-sensitive suffix check: .xml files are left to copyFlowConfigFiles and .grf files to
     * copyMappings.
     */
    private boolean hasExpectedFileExtension(String name) {
        if (name.endsWith(".xml") || name.endsWith(".grf")) {
            return true;
        }
        return false;
    }

    /**
     * Takes jars and zips from the lib folder when it exists, otherwise from the export's top
     * level. In both cases they land in the project root, not in a lib folder.
     */
    private void copyLibs(File newProject, final IProgressMonitor monitor) throws IOException, JavaModelException {
        File libs = new File(rootFile, "lib");
        FilenameFilter libNameFilter = new FilenameFilter() {

            public boolean accept(File dir, String name) {
                if (name.endsWith(".jar") || name.endsWith(".zip")) {
                    return true;
                }
                return false;
            }
        };
        File[] libFiles;
        if (libs.exists()) {
            libFiles = libs.listFiles(libNameFilter);
        } else {
            libFiles = rootFile.listFiles(libNameFilter);
        }
        if (libFiles.length > 0) {
            for (File libFile : libFiles) {
                CoreUtils.copyFiles(libFile, newProject);
            }
            addLibToClasspath(libFiles, muleProject, monitor);
        }

    }

    private void addLibToClasspath(File[] libFiles, IMuleProject project, IProgressMonitor monitor) throws JavaModelException {
        IJavaProject javaProject = project.getJavaProject();
        List<IClasspathEntry> currentRawClasspath = new ArrayList<IClasspathEntry>(Arrays.asList(javaProject.getRawClasspath()));
        Set<IClasspathEntry> newClasspath = new HashSet<IClasspathEntry>();
        for (File file : libFiles) {
            removedOldLinkClasspahtEntry(currentRawClasspath, file);
            // The path is workspace-relative, so it matches the file copied into the project root
            // by copyLibs.
            IClasspathEntry newLibraryEntry = JavaCore.newLibraryEntry(new Path("/" + project.getName() + "/" + file.getName()), null, new Path("/"));
            newClasspath.add(newLibraryEntry);
        }
        newClasspath.addAll(currentRawClasspath);
        javaProject.setRawClasspath(newClasspath.toArray(new IClasspathEntry[newClasspath.size()]), monitor);
    }

    /**
     * Compares names ignoring case against each entry's last path segment and removes only the
     * first match, so a second entry with the same name stays.
     */
    private void removedOldLinkClasspahtEntry(List<IClasspathEntry> currentClasspath, File file) {
        IClasspathEntry entryToRemove = null;
        for (IClasspathEntry entry : currentClasspath) {
            String fileName = file.getName();
            if (!StringUtils.isEmpty(fileName) && fileName.equalsIgnoreCase(entry.getPath().lastSegment())) {
                entryToRemove = entry;
                break;
            }
        }
        if (entryToRemove != null) {
            currentClasspath.remove(entryToRemove);
        }

    }

    /**
     * Picks exactly one source, in this priority: META-INF/src/main/java if it is a directory,
     * then src/main/java, then compiled classes copied into bin.
     */
    private void copySourcesOrClasses(File newProject) throws IOException {
        File metaInfSources = new File(rootFile, "META-INF/src/main/java");
        File sourcesDir = new File(rootFile, "src/main/java");
        File classesDir = new File(rootFile, "classes");
        if (metaInfSources.exists() && metaInfSources.isDirectory()) {
            CoreUtils.copyFiles(metaInfSources, new File(newProject, "src/main/java"));
        } else if (sourcesDir.exists()) {
            CoreUtils.copyFiles(sourcesDir, new File(newProject, "src/main/java"));
        } else if (classesDir.exists()) {
            CoreUtils.copyFiles(classesDir, new File(newProject, "bin"));
        }
    }

    /**
     * Uses the META-INF resources when present; only otherwise does it fall back to the top-level
     * src/main/resources.
     */
    private void copyResources(File newProject) throws IOException {
        File metaInfResources = new File(rootFile, "META-INF/src/main/resources");
        if (metaInfResources.exists() && metaInfResources.isDirectory()) {
            CoreUtils.copyFiles(metaInfResources, new File(newProject, "src/main/resources"));
        } else {
            File infResources = new File(rootFile, "src/main/resources");
            if (infResources.exists() && infResources.isDirectory()) {
                CoreUtils.copyFiles(infResources, new File(newProject, "src/main/resources"));
            }
        }
    }

    /**
     * Unlike the resource helpers, this checks only existence, not whether the path is a
     * directory.
     */
    private void copyTestSources(File newProject) throws IOException {
        File metaInfTestSources = new File(rootFile, "META-INF/src/test/java");
        File testSourcesDir = new File(rootFile, "src/test/java");
        if (metaInfTestSources.exists()) {
            CoreUtils.copyFiles(metaInfTestSources, new File(newProject, "src/test/java"));
        } else if (testSourcesDir.exists()) {
            CoreUtils.copyFiles(testSourcesDir, new File(newProject, "src/test/java"));
        }
    }

    /**
     * Gathers .grf files from both the export's top level and its mappings folder into the
     * project's mappings folder; a file with the same name in both places is copied twice to the
     * same target.
     */
    private void copyMappings(File newProject) throws IOException {
        File destMappingFolder = new File(newProject, "mappings");
        File[] mappingFiles = rootFile.listFiles(new FileFilter() {

            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".grf");
            }
        });
        for (File file : mappingFiles) {
            CoreUtils.copyFiles(file, destMappingFolder);
        }

        // The mappings folder is checked separately because the first listFiles call does not look
        // into subfolders.
        File mappingDir = new File(rootFile, "mappings");
        if (mappingDir.exists() && mappingDir.isDirectory()) {
            mappingFiles = mappingDir.listFiles(new FileFilter() {

                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".grf");
                }

            });
            for (File file : mappingFiles) {
                CoreUtils.copyFiles(file, destMappingFolder);
            }
        }
    }

    private void copyTestResources(File newProject) throws IOException {
        File metaInfTestResources = new File(rootFile, "META-INF/src/test/resources");
        if (metaInfTestResources.exists() && metaInfTestResources.isDirectory()) {
            CoreUtils.copyFiles(metaInfTestResources, new File(newProject, "src/test/resources"));
        } else {
            File infResources = new File(rootFile, "src/test/resources");
            if (infResources.exists() && infResources.isDirectory()) {
                CoreUtils.copyFiles(infResources, new File(newProject, "src/test/resources"));
            }
        }
    }

    /**
     * Called twice: for the export root from run, and for src/main/app from copyAppArtifacts. The
     * directory check makes a missing src/main/app a no-op.
     */
    private void copyFlowConfigFiles(File flowsXmlDir, File newProject) throws IOException {
        if (flowsXmlDir.exists() && flowsXmlDir.isDirectory()) {
            FilenameFilter configFilesFilter = new FilenameFilter() {

                public boolean accept(File dir, String name) {
                    // The .xml suffix test is case-sensitive, but the three excluded names match
                    // in any case; "POM.xml" is therefore excluded, while "flow.XML" is not picked
                    // up.
                    if (name.endsWith(".xml") && !name.equalsIgnoreCase("pom.xml") && !name.equalsIgnoreCase("build.xml")
                            && !name.equalsIgnoreCase("mule-project.xml")) {
                        return true;
                    }
                    return false;
                }
            };
            File[] flowConfigFiles = flowsXmlDir.listFiles(configFilesFilter);
            for (File flowConfigFile : flowConfigFiles) {
                CoreUtils.copyFiles(flowConfigFile, new File(newProject, "src/main/app"));
            }
        }
    }

    /**
     * Copies .properties files to src/main/app. Top-level ones win: if any exist, the method
     * returns early and the src/main/app folder of the export, including its flow configs, is
     * never read.
     */
    private void copyAppArtifacts(File newProject) throws IOException {
        if (rootFile.exists() && rootFile.isDirectory()) {
            FilenameFilter appFilesFilter = new FilenameFilter() {

                public boolean accept(File dir, String name) {
                    return name.endsWith(".properties");
                }
            };
            File[] appFiles = rootFile.listFiles(appFilesFilter);
            File dest = new File(newProject, "src/main/app");
            if (appFiles.length > 0) {
                for (File appFile : appFiles) {
                    CoreUtils.copyFiles(appFile, dest);
                }
                return;
            }
            File appDir = new File(rootFile, "src/main/app");
            // listFiles returns null when src/main/app does not exist, which the null check below
            // handles.
            appFiles = appDir.listFiles(appFilesFilter);
            if (appFiles != null) {
                for (File appFile : appFiles) {
                    CoreUtils.copyFiles(appFile, dest);
                }
            }
            copyFlowConfigFiles(appDir, newProject);
        }
    }
}
