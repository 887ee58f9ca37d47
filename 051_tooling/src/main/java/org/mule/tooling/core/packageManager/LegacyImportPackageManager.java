/*
 * Imports a Mule application, given as a folder or a .zip archive, into the Eclipse workspace as a
 * Java project carrying the Java and Mule natures. importProject first replaces rootFile with an
 * unzipped temporary folder if needed, then runs one of two paths inside a single workspace
 * operation: copy into the workspace, or create the project in place over rootFile. The copy path
 * calls a fixed sequence of copy methods that share one copiedFiles list of source-side paths
 * already handled. copyOtherFiles reads that list, so it must run last. Library copying also
 * rewrites the raw classpath. Whichever path runs sets muleProject, which is then handed to the
 * post-import job.
 */
package org.mule.tooling.core.packageManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.JavaRuntime;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.deployer.MuleApplicationDeployment;
import org.mule.tooling.core.impl.model.DefaultInitializationData;
import org.mule.tooling.core.io.ProjectStructureContribution;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.ClasspathAttribute;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.ProjectStructureContributionManager;

/**
 * Holds per-import state, so one instance serves one importProject call: rootFile is reassigned
 * during the import, and muleProject is filled in by it.
 */
public class LegacyImportPackageManager implements BasePackageManager {

    private String projectName;
    /**
     * Source location that every copy method resolves its paths against; after unzipping it points
     * at the temporary folder instead of the archive.
     */
    private File rootFile;
    private String runtimeId;
    /**
     * Set by doImportAndCopyToWorkspace or doImportWithoutCopyToWorkspace and passed to
     * PostImportActionsJob at the end of the workspace runnable.
     */
    private IMuleProject muleProject;
    private boolean copyToWorkspace;

    public LegacyImportPackageManager(String projectName, File rootFile, String runtimeId, boolean copyToWorkspace) {
        this.projectName = projectName;
        this.rootFile = rootFile;
        this.runtimeId = runtimeId;
        this.copyToWorkspace = copyToWorkspace;
    }

    /**
     * Unzipping happens before the workspace operation, so a non-zip file or an unzip error fails
     * straight away. Everything else runs inside IWorkspace.run, which batches resource changes.
     * Any failure is logged and rethrown wrapped in InvocationTargetException. The finally block
     * ends the monitor and deletes the folder that extractRootIfZipFile returned.
     */
    public void importProject(IProgressMonitor monitor) throws InvocationTargetException {
        File tempExpandedZipFile = extractRootIfZipFile();
        if(tempExpandedZipFile!=null){
            rootFile = tempExpandedZipFile;
        }
        try {
        	ResourcesPlugin.getWorkspace().run(
        				new IWorkspaceRunnable() {
        					@Override
        					public void run( IProgressMonitor monitor ) throws CoreException {
        						// A total of -1 is IProgressMonitor.UNKNOWN, so the sub-monitors
        						// below only report indeterminate progress.
        						monitor.beginTask( "", -1 );//$NON-NLS-1$
        						try {
        							if(copyToWorkspace){
        								doImportAndCopyToWorkspace(monitor);
        							} else {
        								doImportWithoutCopyToWorkspace(monitor);
        							}
        						} catch (IOException e) {
        							// IWorkspaceRunnable.run may only throw CoreException, so I/O
        							// failures from the copy steps are wrapped in an error Status
        							// here.
        							throw new CoreException( new Status( IStatus.ERROR, "org.mule.tooling.core", "Error while importing", e ) ); //$NON-NLS-1$
        						}

        						// Reached only if the chosen import path returned normally, so the
        						// job always gets the project that this run created.
        						PostImportActionsJob.schedule(muleProject);
        					}
        				},
        				monitor );

        } catch (Throwable e) {
        	MuleCorePlugin.logError("Error While Importing ", e);
            throw new InvocationTargetException(e);
        } finally {
            monitor.done();
            if (tempExpandedZipFile != null) {
                CoreUtils.removeDirectory(tempExpandedZipFile);
            }
        }
    }

    /**
     * Steps run in a fixed order. The project is created first, so its folder exists. The
     * .classpath/.project and mule-project.xml are copied into projectFile before the project is
     * opened. The natures are added after opening, and then the classpath is normalised from the
     * copied .classpath. projectFile must be the project's location on disk, and copiedFiles
     * collects the source files used here.
     */
    protected IJavaProject initJavaProject(String projectName, File projectFile, IProjectDescription desc, List<File> copiedFiles,
            IProgressMonitor monitor)
            throws CoreException, IOException {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject project = root.getProject(projectName);
        project.create(desc, new SubProgressMonitor(monitor, 1));
        copyEclipseDescriptorFiles(projectFile, copiedFiles, monitor);
        copyMuleToolingConfigFile(projectFile, copiedFiles);
        project.open(new SubProgressMonitor(monitor, 1));
        addNatures(project);
        IJavaProject javaProject = JavaCore.create(project);
        configureClasspath(monitor, javaProject);
        return javaProject;
    }

    /**
     * Always appends exactly two ids after the existing ones: for example, natures ["x"] become
     * ["x", Java nature, Mule Studio nature]. The description is written back with no progress
     * monitor.
     */
    private void addNatures(IProject project) throws CoreException {
        IProjectDescription description = project.getDescription();
        String[] natures = description.getNatureIds();
        String[] newNatures = new String[natures.length + 2];
        System.arraycopy(natures, 0, newNatures, 0, natures.length);
        newNatures[newNatures.length - 2] = JavaCore.NATURE_ID;
        newNatures[newNatures.length - 1] = "org.mule.tooling.core.muleStudioNature";
        description.setNatureIds(newNatures);
        project.setDescription(description, null);
    }

    /**
     * Keeps every raw entry except JRE containers, then adds the default JRE container, so the
     * result has that one JRE entry. The HashSet also drops entries that are equal to each other.
     */
    private void configureClasspath(IProgressMonitor monitor, IJavaProject javaProject) throws JavaModelException {
        Set<IClasspathEntry> classpathEntries = new HashSet<IClasspathEntry>();
        addValidClassPathEntries(javaProject, classpathEntries);
        classpathEntries.add(JavaRuntime.getDefaultJREContainerEntry());
        javaProject.setRawClasspath(classpathEntries.toArray(new IClasspathEntry[classpathEntries.size()]),
                new SubProgressMonitor(monitor, 1));
    }

    /**
     * The default container path is a single segment, so its OS string is just the container id.
     * The startsWith test therefore drops that container with or without a specific VM name after
     * it.
     */
    private void addValidClassPathEntries(IJavaProject javaProject, Set<IClasspathEntry> classpathEntries) throws JavaModelException {
        IClasspathEntry[] rawClasspath = javaProject.getRawClasspath();
        IPath jreContainerPath = JavaRuntime.newDefaultJREContainerPath();

        for (IClasspathEntry classpathEntry : rawClasspath) {
            //Skipping JRE container entries; the default one is added afterwards.
            boolean isJREContainer = classpathEntry.getPath().segment(0).startsWith(jreContainerPath.toOSString());
            if(!isJREContainer){
                classpathEntries.add(classpathEntry);
            }
        }
    }


    /**
     * The order of calls matters. Each copy step adds the source files or folders it handled to
     * copiedFiles, and copyOtherFiles then copies whatever top-level entry is not in that list.
     * newProject is the workspace root folder plus the project name, which is where a project
     * created with a null description lives. Files copied there therefore land inside the new
     * project.
     */
    private void doImportAndCopyToWorkspace(IProgressMonitor monitor) throws CoreException, IOException, JavaModelException {

		List<File> copiedFiles = new ArrayList<File>();
		File workspaceDir = ResourcesPlugin.getWorkspace().getRoot().getRawLocation().toFile();
		File newProject = new File(workspaceDir, projectName);
		// A null description makes the project use its default location in the workspace, which
		// matches newProject.
		IJavaProject javaProject = initJavaProject(projectName, newProject, null, copiedFiles, new SubProgressMonitor(monitor, 1));
		// Creates the Mule folder layout before the copy steps write into it.
		CoreUtils.prepareMuleProjectFolders(javaProject.getProject());
		copySourcesOrClasses(newProject, copiedFiles);
		copyResources(newProject, copiedFiles);
		copyTestSources(newProject, copiedFiles);
		copyTestResources(newProject, copiedFiles);
		copyFlowConfigFiles(newProject, copiedFiles);
		// Receives the Java project because library copying also rewrites its raw classpath.
		copyLibs(newProject, javaProject, monitor, copiedFiles);
		copyMappings(newProject, copiedFiles);
		copyAppArtifacts(newProject, copiedFiles);
		copyContributionFiles(newProject, copiedFiles);
		copyLog4JPropertyFile(newProject, monitor, copiedFiles);
		copyBuildFiles(newProject, copiedFiles, monitor);
		copyDotStudioFiles(newProject, copiedFiles, monitor);
		//Copying all remaining top-level files and folders to src/main/app/
		copyOtherFiles(newProject, copiedFiles);
		// Runs last, after all files and the classpath are in place, and is given the runtime id
		// chosen for the import.
		muleProject = CoreUtils.createImportedMuleProject(monitor, javaProject, runtimeId);

	}

    /**
     * Only the first existing source is copied, in this order: MINF_DOT_STUDIO_DIR, then
     * MINF_CATALOG_DIR, then a root .studio folder. It goes into the project's catalog folder.
     * Only the folder actually copied is recorded, which keeps copyOtherFiles from copying it
     * again.
     */
    private void copyDotStudioFiles(File newProject, List<File> copiedFiles, IProgressMonitor monitor) throws IOException {
    	monitor.beginTask("importing metadata files", 5);
    	File metaDotStudioFolder = new File(rootFile, MINF_DOT_STUDIO_DIR);
        File metaCatalogFolder = new File(rootFile, MINF_CATALOG_DIR);
        if (metaDotStudioFolder.exists()) {
        	CoreUtils.copyFiles(metaDotStudioFolder, new File(newProject, "catalog"));
            copiedFiles.add(metaDotStudioFolder);
        } else if (metaCatalogFolder.exists()) {
        	CoreUtils.copyFiles(metaCatalogFolder, new File(newProject, "catalog"));
            copiedFiles.add(metaCatalogFolder);
        } else {
        	monitor.beginTask("importing metadata files", 5);
        	File metaDotStudioRootFolder = new File(rootFile, ".studio");
            if (metaDotStudioRootFolder.exists()) {
            	CoreUtils.copyFiles(metaDotStudioRootFolder, new File(newProject, "catalog"));
                copiedFiles.add(metaDotStudioRootFolder);
            }
        }
        monitor.worked(5);
    }

    /**
     * The two checks are independent: build.xml and pom.xml are each copied to the project root
     * when present and recorded so they are not copied again.
     */
    private void copyBuildFiles(File newProject, List<File> copiedFiles, IProgressMonitor monitor) throws IOException {

    	File buildXml = new File(rootFile, "build.xml");
    	File pomXml = new File(rootFile, "pom.xml");
    	if(buildXml.exists()){
    		CoreUtils.copyFiles(buildXml, newProject);
            copiedFiles.add(buildXml);
    	}

    	if (pomXml.exists()) {
            CoreUtils.copyFiles(pomXml, newProject);
            copiedFiles.add(pomXml);
    	}
    }

    /**
     * With a root .project, that description is loaded, renamed to projectName and used as is.
     * Then the project is created, opened and refreshed, and muleProject is taken from the
     * existing project. Without one, a new description located at rootFile keeps the files where
     * they are. The project is then set up through initJavaProject with rootFile as its folder,
     * turned into a Mule project, saved and switched to runtimeId.
     */
    private void doImportWithoutCopyToWorkspace( IProgressMonitor monitor) throws CoreException, IOException {
       File dotProject = new File(rootFile, ".project");
		if (dotProject.exists()) {
		  IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		  IProject project = root.getProject(projectName);
		  IPath path = new Path(dotProject.getAbsolutePath());
		  final IProjectDescription description = project.getWorkspace().loadProjectDescription(path);
		  description.setName(projectName);
		  // Work for the create, open and refresh steps is split 30, 40 and 10.
		  project.create(description, new SubProgressMonitor(monitor, 30));
		  project.open(new SubProgressMonitor(monitor,40));
		  project.refreshLocal(IResource.DEPTH_INFINITE,new SubProgressMonitor(monitor, 10));

		  muleProject = MuleRuntime.create( project );
		} else {
          IProjectDescription desc =
            ResourcesPlugin.getWorkspace().newProjectDescription(projectName);
          desc.setLocation(new Path(rootFile.getAbsolutePath()));
          // The list passed here is throwaway, because nothing is copied afterwards that would
          // need to skip files.
          final IJavaProject project = initJavaProject(projectName, rootFile, desc, new ArrayList<File>(), new SubProgressMonitor(monitor, 1));
          CoreUtils.prepareMuleProjectFolders(project.getProject());
          muleProject = MuleRuntime.createMuleProject(project, DefaultInitializationData.create().setName(projectName).setRuntimeId(runtimeId));
          muleProject.save();
          MuleRuntime.configureMuleProjectClasspath(muleProject, runtimeId);
          muleProject.changeRuntime(runtimeId);
		  CoreUtils.refreshProject(projectName, monitor);
		  CoreUtils.refreshProject(muleProject.getJavaProject().getProject().getName(), new SubProgressMonitor(monitor,-1));
		}
	}


    /**
     * For each registered contribution folder path, a META-INF/<path> directory wins over a root
     * <path>. Either one is copied to the same relative path in the new project, and only the one
     * used is recorded.
     */
    private void copyContributionFiles(File newProject, List<File> copiedFiles) throws IOException {
        for (ProjectStructureContribution contribution : ProjectStructureContributionManager.getDefault().getContributions()) {
            String folderPath = contribution.getFolderPath();
            File metaInfDir = new File(rootFile, "META-INF" + File.separator + folderPath);
            File folderDir = new File(rootFile, folderPath);

            if (metaInfDir.exists() && metaInfDir.isDirectory()) {
            	CoreUtils.copyFiles(metaInfDir, new File(newProject, folderPath));
                copiedFiles.add(metaInfDir);
            } else if (folderDir.exists()) {
            	CoreUtils.copyFiles(folderDir, new File(newProject, folderPath));
                copiedFiles.add(folderDir);
            }

        }
    }

    /**
     * Returns null when rootFile is a directory, and throws for any plain file whose name does not
     * end in .zip. If the archive holds a single directory that is not a known project folder,
     * that directory is returned. For example, an archive holding only "myapp/" yields temp/myapp.
     * An archive holding only "src/" yields the temp folder itself, because src is already project
     * content.
     */
    private File extractRootIfZipFile() throws InvocationTargetException {
        File tempExpandedZipFile = null;
        if (rootFile.isFile()) {
            String rootName = rootFile.getName();
            if (!rootName.endsWith(".zip")) {
                // No cause is available here, so the exception carries only the message.
                throw new InvocationTargetException(null, "Don't know how to handle file: " + rootName);
            }
            try {
                tempExpandedZipFile = CoreUtils.unzipFileToTemp(rootFile);
            } catch (IOException e) {
                throw new InvocationTargetException(e, "Error unzipping file " + rootName);
            }
        }
        if (tempExpandedZipFile != null) {
            File[] files = tempExpandedZipFile.listFiles();
            // listFiles returns null on an I/O error, which is checked before the array is used.
            if (files != null && files.length == 1 && files[0].isDirectory() && !isExpectedFolder(files[0].getName())) {
                tempExpandedZipFile = files[0];
            }
        }
        return tempExpandedZipFile;
    }

    /**
     * The match ignores case, so a single top-level "Src" or "META-INF" folder is treated as
     * project content.
     */
    private boolean isExpectedFolder(String folderName) {
        return equalsAny(folderName, "src", "lib", BIN_DIR, "plugins", "META-INF");
    }

    /**
     * A null value or a null array gives false. Elements are compared ignoring case, so "LIB"
     * matches "lib", but any null element would throw.
     */
    private boolean equalsAny(String value, String... candidates) {
        if (value == null || candidates == null) {
            return false;
        }
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i].equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * META-INF/mule-project.xml is preferred over a root mule-project.xml. At most one is copied
     * into newProject, and only that one is recorded.
     */
    protected void copyMuleToolingConfigFile(File newProject, List<File> copiedFiles) throws IOException {
        File projectDescriptorFile = new File(rootFile, "META-INF/mule-project.xml");
        if (projectDescriptorFile.exists()) {
            CoreUtils.copyFiles(projectDescriptorFile, newProject);
            copiedFiles.add(projectDescriptorFile);
        } else {
            File projectDescriptorRootFile = new File(rootFile, "mule-project.xml");
            if (projectDescriptorRootFile.exists()) {
                CoreUtils.copyFiles(projectDescriptorRootFile, newProject);
                copiedFiles.add(projectDescriptorRootFile);
            }
        }
    }

    /**
     * For .classpath and for .project separately, the copy under META-INF wins over the one in the
     * root. Each chosen file goes into newProject, so initJavaProject can open the project with
     * it.
     */
    protected void copyEclipseDescriptorFiles(File newProject, List<File> copiedFiles, IProgressMonitor monitor) throws IOException {

        File dotClasspath = new File(rootFile, "META-INF/.classpath");
        if (dotClasspath.exists()) {
            CoreUtils.copyFiles(dotClasspath, newProject);
            copiedFiles.add(dotClasspath);
        } else {
            File rootDotClasspath = new File(rootFile, ".classpath");
            if (rootDotClasspath.exists()) {
                CoreUtils.copyFiles(rootDotClasspath, newProject);
                copiedFiles.add(rootDotClasspath);
            }
        }

        File dotProject = new File(rootFile, "META-INF/.project");
        if (dotProject.exists()) {
            CoreUtils.copyFiles(dotProject, newProject);
            copiedFiles.add(dotProject);
        } else {
            File rootDotProject = new File(rootFile, ".project");
            if (rootDotProject.exists()) {
                CoreUtils.copyFiles(rootDotProject, newProject);
                copiedFiles.add(rootDotProject);
            }
        }
    }

    /**
     * Only classes/log4j.properties is considered, and it is copied into src/main/app. The classes
     * folder itself is recorded elsewhere, in copySourcesOrClasses.
     */
    private void copyLog4JPropertyFile(File newProject, IProgressMonitor monitor, List<File> copiedFiles) throws IOException {
        File classesDir = new File(rootFile, "classes");
        if (classesDir.exists()) {
            File log4jFile = new File(classesDir, "log4j.properties");
            if (log4jFile.exists()) {
            	CoreUtils.copyFiles(log4jFile, new File(newProject, "src/main/app"));
                copiedFiles.add(log4jFile);
            }
        }
    }

    /**
     * These fixed names are recorded whether or not they exist, so they are never copied. Then
     * each top-level entry of rootFile not in copiedFiles is copied into src/main/app under its
     * own name. For example, leftover "docs/" and "notes.txt" become src/main/app/docs and
     * src/main/app/notes.txt.
     */
    private void copyOtherFiles(File newProject, final List<File> copiedFiles) throws IOException {
        copiedFiles.add(new File(rootFile, "flows"));
        copiedFiles.add(new File(rootFile, ".settings"));
        copiedFiles.add(new File(rootFile, "bin"));
        copiedFiles.add(new File(rootFile, "target"));
        copiedFiles.add(new File(rootFile, "plugins"));

        // File.equals compares abstract paths. Entries recorded as new File(rootFile, name)
        // therefore match the children that listFiles builds from the same rootFile.
        File[] remainingFiles = rootFile.listFiles(new FileFilter() {

            public boolean accept(File pathname) {
                if (copiedFiles.contains(pathname)) {
                    return false;
                }
                return true;//not handled yet, so it gets copied as a whole
            }
        });

        for (File remainingFile : remainingFiles) {
            CoreUtils.copyFiles(remainingFile, new File(newProject, "src/main/app/" + remainingFile.getName()));
        }
    }

    /**
     * The map keys are the relative folder prefixes used as default original paths: "" for jars in
     * the root and "lib" plus separator for jars in lib. Native libraries in native-lib are copied
     * first, which lets the later pass skip any already present there. The whole lib folder is
     * recorded at the end so copyOtherFiles never copies it.
     */
    private void copyLibs(File newProject, IJavaProject javaProject, IProgressMonitor monitor, List<File> copiedFiles)
            throws IOException, JavaModelException {

        FilenameFilter libNameFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {

            	// matches() must cover the whole name and (.*) may be empty, so both
            	// "mule-transport-sap.jar" and "mule-transport-sap-2.jar" are left out.
            	if(name!=null && name.matches("mule-transport-sap(.*)\\.jar")){
            		return false;
            	}

                if (name.endsWith(".jar") || name.endsWith(".zip")) {
                    return true;
                }

                return false;
            }
        };

		Map<String, File[]> libFiles = new HashMap<String, File[]>(2);
		libFiles.put("", rootFile.listFiles(libNameFilter));
		File libDir = new File(rootFile, "lib");
		if (libDir.exists()) {
		    libFiles.put("lib" + FILE_SEPARATOR, libDir.listFiles(libNameFilter));
		}
		copyNativeLibsIfExist(newProject, copiedFiles);
		copyLibFilesAndAddItToClassPath(newProject, javaProject, libFiles, copiedFiles, monitor);
		copyDefaultPathNativeLibsIfNotYetCopied(newProject, javaProject, copiedFiles, monitor);
		copiedFiles.add(new File(rootFile, "lib"));
	}


    /**
     * Lists lib with the deployment's native-library filter and skips files that are already
     * recorded or that already exist under the destination native-lib. The rest are copied into
     * src/main/app/lib, which is created if missing. A missing lib folder makes listFiles return
     * null, and nothing happens.
     */
    private void copyDefaultPathNativeLibsIfNotYetCopied(File destRoot, IJavaProject javaProject, List<File> copiedFiles, IProgressMonitor monitor)
		throws IOException {

		File libDir = new File(rootFile, "lib");
		File nativeLibDir = new File(destRoot, "native-lib");
		List<File> nativeLibsToCopy = new ArrayList<File>();
		File[] nativeLibs = libDir.listFiles(MuleApplicationDeployment.getNativeLibsFileFilter());
		if (nativeLibs != null && nativeLibs.length > 0) {
			for (File nativeLib : nativeLibs) {
				if (!copiedFiles.contains(nativeLib) && !new File(nativeLibDir, nativeLib.getName()).exists()) {
					nativeLibsToCopy.add(nativeLib);
				}
			}
		if (nativeLibsToCopy.size() > 0) {

				File srcMainAppLib = new File(destRoot, "src/main/app/lib");
				if (!srcMainAppLib.exists()) {
					srcMainAppLib.mkdirs();
				}
				for (File nativeLib : nativeLibsToCopy) {
					CoreUtils.copyFiles(nativeLib, new File(srcMainAppLib, nativeLib.getName()));
					copiedFiles.add(nativeLib);
				}
			}
		}
	}

	/**
	 * The folder is recorded even when it does not exist, so copyOtherFiles skips that name either
	 * way.
	 */
	private void copyNativeLibsIfExist(File newProject, List<File> copiedFiles) throws IOException {

		File nativeLibsDir = new File(rootFile, "native-lib");
        copiedFiles.add(nativeLibsDir);
		if (nativeLibsDir.exists()) {
			File importedNativeDir = new File(newProject, "native-lib");
			CoreUtils.copyFiles(nativeLibsDir, importedNativeDir);
		}
	}

	/**
	 * The two properties files under META-INF map a jar's file name to the relative path it should
	 * be restored to, and to a native library path for its classpath entry. Without an override,
	 * the original path is the key prefix plus the name: key "lib/" and "a.jar" give "lib/a.jar".
	 * New entries are appended after the existing ones, and the raw classpath is written once at
	 * the end.
	 */
	private void copyLibFilesAndAddItToClassPath(File destRoot, IJavaProject javaProject, Map<String, File[]> filesToCopy, List<File> copiedFiles,
            IProgressMonitor monitor) throws JavaModelException, IOException {

        // An empty map returns before any folder is created or the classpath is touched.
        if (filesToCopy.size() <= 0) {
            return;
        }

        File destLibDir = new File(destRoot, "lib");
        destLibDir.mkdir();
        List<IClasspathEntry> currentRawClasspath = new ArrayList<IClasspathEntry>(Arrays.asList(javaProject.getRawClasspath()));
        List<IClasspathEntry> newClasspath = new ArrayList<IClasspathEntry>();
        Properties originalPaths = getProperties("META-INF" + FILE_SEPARATOR + "original-library-paths.properties");
        Properties associatedNatives = getProperties("META-INF" + FILE_SEPARATOR + "associated-libraries.properties");
        Set<String> paths = filesToCopy.keySet();

        for (String path : paths) {
            File[] files = filesToCopy.get(path);
            for (File libFile : files) {
                String fileName = libFile.getName();
                String originalPath = originalPaths.getProperty(fileName, path + fileName);
                String relativePathToProject = copyLibFileToOriginalPath(libFile, destRoot, originalPath, copiedFiles);
                // Only files that were copied, shown by a non-null relative path, get a classpath
                // entry.
                if ((fileName.endsWith(".zip") || fileName.endsWith(".jar")) && relativePathToProject != null) {
                    updateClasspathReference(newClasspath, currentRawClasspath, associatedNatives, fileName, relativePathToProject);
                }
            }
        }
        currentRawClasspath.addAll(newClasspath);
        javaProject.setRawClasspath(currentRawClasspath.toArray(new IClasspathEntry[currentRawClasspath.size()]), monitor);
    }

    /**
     * There are three outcomes. A relative path without a leading ".." that resolves inside
     * destRoot is copied there, and that path is returned. A path that is absolute or leads
     * outside destRoot is replaced by lib/<name> when it does not exist, with a warning. If that
     * outside file does exist, nothing is copied and null is returned. For example, an existing
     * "/opt/libs/x.jar" gives null, so x.jar gets no new classpath entry.
     */
    private String copyLibFileToOriginalPath(File libFile, File destRoot, String originalPath, List<File> copiedFiles) throws IOException {

        File originalFile = new File(originalPath);
        if (!originalFile.isAbsolute() && !originalPath.startsWith("..") && isInsideDirectory(new File(destRoot, originalPath), destRoot)) {
            File destFile = new File(destRoot, originalPath);
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            CoreUtils.copyFiles(libFile, destFile);
            copiedFiles.add(libFile);
            return originalPath;
        } else {
            if (!originalFile.exists()) {
                File destFile = new File(destRoot, "lib");
                CoreUtils.copyFiles(libFile, destFile);
                copiedFiles.add(libFile);
                MuleCorePlugin.logWarning("The original classpath file " + originalFile.getAbsolutePath() + " doesn't exist. Copying " +
                        libFile.getName() + " file to " +
                        "lib" + " directory inside the project and updating project CLASSPATH.");
                return "lib" + FILE_SEPARATOR + libFile.getName();
            }
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
     * separator keeps "/proj" from matching "/project2/x.jar".
     */
    private boolean isInsideDirectory(File file, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Any existing entry with the same file name is dropped first, so a jar never appears twice.
     * The new path is workspace-relative: if FILE_SEPARATOR is "/", project "app" and "lib/a.jar"
     * give "/app/lib/a.jar". A ${PROJECT_NAME} placeholder in the saved native path is replaced
     * with this project's name before it becomes the library-path attribute.
     */
    private void updateClasspathReference(List<IClasspathEntry> newClasspath, List<IClasspathEntry> currentRawClasspath, Properties associatedNatives, String fileName, String relativePathToProject) {
        removedOldLinkClasspahtEntry(currentRawClasspath, fileName);
        String libPath = FILE_SEPARATOR + projectName + FILE_SEPARATOR + relativePathToProject;

        IClasspathAttribute[] extraAttrs = new IClasspathAttribute[0];
        if (associatedNatives.get(fileName) != null) {
            extraAttrs = new ClasspathAttribute[1];
            String nativeSavedPath = associatedNatives.get(fileName).toString();
            if (nativeSavedPath.contains("${PROJECT_NAME}")) {
                nativeSavedPath = nativeSavedPath.replace("${PROJECT_NAME}", this.projectName);
            }
            extraAttrs[0] = new ClasspathAttribute(JavaRuntime.CLASSPATH_ATTR_LIBRARY_PATH_ENTRY, nativeSavedPath);
        }

        newClasspath.add(createClasspathEntry(libPath, extraAttrs));
    }

    /**
     * A missing or unreadable file yields empty Properties, so every lookup falls back to its
     * default. closeQuietly accepts the null stream left when nothing was opened.
     */
    private Properties getProperties(String filePath) throws IOException, FileNotFoundException {
        Properties properties = new Properties();
        File originalPathsFile = new File(rootFile, filePath);
        InputStream input = null;
        try {
            if (originalPathsFile.exists() && originalPathsFile.canRead()) {
                input = new FileInputStream(originalPathsFile);
                properties.load(input);
            }
            return properties;
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

    private IClasspathEntry createClasspathEntry(String libPath, IClasspathAttribute[] extraAttrs) {
        // Builds a non-exported library entry with no source attachment, no access rules and the
        // given extra attributes.
        return JavaCore.newLibraryEntry(new Path(libPath), null, new Path(FILE_SEPARATOR), new IAccessRule[0], extraAttrs, false);
    }

    /**
     * At most the first entry is removed: the one whose last path segment equals fileName,
     * ignoring case. An empty or null fileName removes nothing.
     */
    private void removedOldLinkClasspahtEntry(List<IClasspathEntry> currentClasspath, String fileName) {
        IClasspathEntry entryToRemove = null;
        for (IClasspathEntry entry : currentClasspath) {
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
     * META-INF, the META-INF sources folder, src/main/java and classes are always recorded, so
     * copyOtherFiles never copies them. The first source found is used. The META-INF sources
     * folder goes to src/main/java. Failing that, src/main/java goes to src/main/java. Failing
     * that, compiled classes go to BIN_DIR.
     */
    private void copySourcesOrClasses(File newProject, List<File> copiedFiles) throws IOException {
    	    copiedFiles.add(new File(rootFile, "META-INF"));
        File metaInfSources = new File(rootFile, MINF_MAIN_SOURCES_DIR);
        copiedFiles.add(metaInfSources);

    		File sourcesDir = new File(rootFile, "src/main/java");
        copiedFiles.add(sourcesDir);

    		File classesDir = new File(rootFile, "classes");
        copiedFiles.add(classesDir);

        if (metaInfSources.exists() && metaInfSources.isDirectory()) {
        	CoreUtils.copyFiles(metaInfSources, new File(newProject, "src/main/java"));
        } else {
          copiedFiles.add(new File(rootFile, "src"));
          if (sourcesDir.exists()) {
          	CoreUtils.copyFiles(sourcesDir, new File(newProject, "src/main/java"));
          } else if (classesDir.exists()) {
          	CoreUtils.copyFiles(classesDir, new File(newProject, BIN_DIR));
          }
        }
    }

    /**
     * The META-INF resources folder wins. Root src/main/resources is used and recorded only when
     * the META-INF folder is absent and the root one is a directory.
     */
    private void copyResources(File newProject, List<File> copiedFiles) throws IOException {
        File metaInfResources = new File(rootFile, MINF_MAIN_RESOURCES_DIR);
        copiedFiles.add(metaInfResources);
        if (metaInfResources.exists() && metaInfResources.isDirectory()) {
        	CoreUtils.copyFiles(metaInfResources, new File(newProject, "src/main/resources"));
        } else {
		       File infResources = new File(rootFile, "src/main/resources");
          if (infResources.exists() && infResources.isDirectory()) {
          	CoreUtils.copyFiles(infResources, new File(newProject, "src/main/resources"));
              copiedFiles.add(infResources);
          }
        }
    }

    /**
     * Both candidates are recorded up front. The META-INF test sources folder wins over
     * src/test/java, and only one of them is copied.
     */
    private void copyTestSources(File newProject, List<File> copiedFiles) throws IOException {
        File metaInfTestSources = new File(rootFile, MINF_TEST_SOURCES_DIR);
        copiedFiles.add(metaInfTestSources);
        File testSourcesDir = new File(rootFile, "src/test/java");
        copiedFiles.add(testSourcesDir);

        if (metaInfTestSources.exists()) {
        	CoreUtils.copyFiles(metaInfTestSources, new File(newProject, "src/test/java"));
        } else if (testSourcesDir.exists()) {
        	CoreUtils.copyFiles(testSourcesDir, new File(newProject, "src/test/java"));
        }
    }

    /**
     * Root-level .grf files are copied into the project's mappings folder. The root mappings
     * folder is scanned only when the root has none, and it is recorded in that case.
     */
    private void copyMappings(File newProject, List<File> copiedFiles) throws IOException {

        FileFilter grfFilter = new FileFilter() {

            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".grf");
            }
        };

        File destMappingFolder = new File(newProject, "mappings");
        File[] mappingFiles = rootFile.listFiles(grfFilter);

        if (mappingFiles.length > 0) {
            destMappingFolder.mkdirs();
            for (File file : mappingFiles) {
                CoreUtils.copyFiles(file, destMappingFolder);
                copiedFiles.add(file);
            }
        } else {

            File mappingDir = new File(rootFile, "mappings");
            copiedFiles.add(mappingDir);
            if (mappingDir.exists()) {
            	for(File file : mappingDir.listFiles(grfFilter))
                {
                    CoreUtils.copyFiles(file, destMappingFolder);
                    copiedFiles.add(file);
                }
            }
        }
    }

    /**
     * The META-INF test resources folder wins. src/test/resources is recorded, and copied if
     * present, only when that folder is missing.
     */
    private void copyTestResources(File newProject, List<File> copiedFiles) throws IOException {

        File metaInfTestResources = new File(rootFile, MINF_TEST_RESOURCES_DIR);
        copiedFiles.add(metaInfTestResources);

        if (metaInfTestResources.exists()) {
        	CoreUtils.copyFiles(metaInfTestResources, new File(newProject, "src/test/resources"));
        } else {
        	File infResources = new File(rootFile, "src/test/resources");

            copiedFiles.add(infResources);
            if (infResources.exists()) {
            	CoreUtils.copyFiles(infResources, new File(newProject, "src/test/resources"));
            }
        }
    }

    /**
     * This is the first step here that lists rootFile and checks for a null result. An unreadable
     * or missing root is logged and raised as IOException, which the workspace runnable turns into
     * a CoreException. Root XML configs take precedence. src/main/app is scanned only when the
     * root has none.
     */
    private void copyFlowConfigFiles(File newProject, List<File> copiedFiles) throws IOException {
        File[] flowConfigFilesInRoot = rootFile.listFiles(new ConfigFilesFilter());
        if (flowConfigFilesInRoot == null) {
            String errorMsg;
            if (rootFile != null && rootFile.exists()) {
                errorMsg = "Cannot list files in " + rootFile + ". Please verify it is a folder where you have read permissions";
            } else {
                errorMsg = "Cannot list files. File not found " + rootFile;
            }
            MuleCorePlugin.logError(errorMsg, null);
            throw new IOException(errorMsg);
        }
        if (flowConfigFilesInRoot.length > 0) {
            for (File configFile : flowConfigFilesInRoot) {
            	CoreUtils.copyFiles(configFile, new File(newProject, "src/main/app"));
                copiedFiles.add(configFile);
            }
        } else {
            File flowsFolder = new File(rootFile, "src/main/app");
			if(flowsFolder.exists()){
				File[] flowConfigFiles = flowsFolder.listFiles(new ConfigFilesFilter());
            for (File flowConfigFile : flowConfigFiles) {
            	CoreUtils.copyFiles(flowConfigFile, new File(newProject, "src/main/app"));
                copiedFiles.add(flowConfigFile);
            }
        }
        }
    }

    /**
     * Accepts names ending in lowercase ".xml", leaving out pom.xml, build.xml and
     * mule-project.xml in any case. For example, "flow.xml" passes, while "POM.xml" and "flow.XML"
     * do not.
     */
    private class ConfigFilesFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            if (name.endsWith(".xml") && !name.equalsIgnoreCase("pom.xml") && !name.equalsIgnoreCase("build.xml") && !name.equalsIgnoreCase("mule-project.xml")) {
                return true;
            }
            return false;
        }
    }

    /**
     * Root-level .properties files are copied into src/main/app and recorded. Only when the root
     * has none are those in src/main/app copied. There a missing folder gives null from listFiles,
     * which is skipped.
     */
    private void copyAppArtifacts(File newProject, List<File> copiedFiles) throws IOException {

				FilenameFilter appFilesFilter = new FilenameFilter() {

					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".properties");
					}
				};

				File[] appFiles = rootFile.listFiles(appFilesFilter);
        File dest = new File(newProject, "src/main/app");

        if (appFiles.length > 0) {
            for (File appFile : appFiles) {
            	CoreUtils.copyFiles(appFile, dest);
                copiedFiles.add(appFile);
            }
        } else {
            File appDir = new File(rootFile, "src/main/app");
            appFiles = appDir.listFiles(appFilesFilter);
            if (appFiles != null) {
                for (File appFile : appFiles) {
                	CoreUtils.copyFiles(appFile, dest);
                    copiedFiles.add(appFile);
                }
            }
        }
    }
}
