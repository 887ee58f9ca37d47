/*
 * Installs a Mule server's library jars, its plugin lib jars, parent POMs taken from a jar, and
 * contributed jars into a local Maven repository by running Maven on a generated POM. The POM
 * drives the multinstall plugin. populate gathers the files and zips the data-mapper folder, then
 * hands both to installFilesAndCloverEngine. That method fills the plugin configuration from a
 * classpath template, writes the POM to the temp directory, runs `mvn install` and polls for the
 * exit result. While Maven runs, its output is piped first through a progress-monitor thread and
 * then to the logger stream. The serverDefinition field is set only for the length of a populate
 * call, and processJarFile reads it, so the private steps only work when reached through populate.
 */
package org.mule.tooling.maven.populator;

import static java.lang.String.format;

import com.google.common.io.PatternFilenameFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.codehaus.plexus.archiver.ArchiverException;
import org.codehaus.plexus.archiver.zip.ZipArchiver;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.ArtifactInformationItem;
import org.mule.tooling.core.runtime.server.ArtifactsInformationProvider;
import org.mule.tooling.core.runtime.server.LibraryFolderDefinition;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.core.utils.VMUtils;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.dependency.JarFileMavenDependency;
import org.mule.tooling.maven.runner.MavenRunner;
import org.mule.tooling.maven.runner.MavenRunnerBuilder;
import org.mule.tooling.maven.runner.SyncGetResultCallback;
import org.mule.tooling.maven.utils.MavenModelHelper;
import org.mule.tooling.maven.utils.MavenOutputToMonitorRedirectorThread;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.maven.utils.OutputRedirectorThread;
import org.mule.tooling.maven.utils.RunnableUtils;

public class MuleMavenRepoPopulator {

	/**
	 * XML element names used in the multinstall plugin configuration that
	 * fillModelWithInstallableArtifactDeclarations edits, plus the packaging values written into
	 * its type elements.
	 */
	private static final String TAG_CLASSIFIER = "classifier";
	private static final String MULTINSTALL_ARTIFACTID = "multinstall-maven-plugin";
	private static final String MULTINSTALL_GROUPID = "org.mule.tools";
	private static final String TORDAREL_ENGINE_ARTIFACTID = "tordarel-engine";
	private static final String TAG_INSTALLABLE_ARTIFACTS = "installableArtifacts";
	private static final String TAG_POM_FILE = "pomFile";
	private static final String TAG_INSTALLABLE_ARTIFACT = "installableArtifact";
	private static final String TAG_FILE = "file";
	private static final String TAG_TYPE = "type";
	private static final String TAG_SHOULD_OVERWRITE = "shouldOverwrite";
	private static final String PACKAGING_JAR = "jar";
	private static final String PACKAGING_ZIP = "zip";
	
	private static final String MONITOR_TASK_TITLE = "Installing ESB Maven artifacts";
	private static final int MONITOR_TOTAL_WORK = 100;
	private final String mavenInstallationHome;
	private final String mavenOpts;
	private final String m2repoPath;
	private final OutputStream loggerOutputStream;
	/**
	 * Not final: populate assigns it at the start of each call and nulls it in its finally block,
	 * so it holds a value only while a population is running.
	 */
	private ServerDefinition serverDefinition;
	private final boolean overrideLocalArtifacts;
	
	private MuleMavenRepoPopulator(final String mavenInstallationHome, final String mavenOpts, final boolean overrideLocalArtifacts, final String m2repoPath,
			final OutputStream loggerOutputStream) {
		this.mavenInstallationHome = mavenInstallationHome;
		this.mavenOpts = mavenOpts;
		this.overrideLocalArtifacts = overrideLocalArtifacts;
		this.m2repoPath = m2repoPath;
		this.loggerOutputStream = loggerOutputStream;
	}

	/**
	 * Stores the Maven home, Maven options, overwrite flag, target repository path and logger
	 * stream; no work is done until populate is called.
	 */
	public static MuleMavenRepoPopulator newInstance(final String mavenInstallationHome, final String mavenOpts, final boolean overrideLocalArtifacts, final String m2repoPath, final OutputStream loggerOutputStream) {
		return new MuleMavenRepoPopulator(mavenInstallationHome, mavenOpts, overrideLocalArtifacts, m2repoPath, loggerOutputStream);
	}
	
	
	/**
	 * Returns 0 without starting Maven when no files are found. Otherwise it returns the value
	 * installFilesAndCloverEngine reports, which is Maven's result. The data-mapper zip is built
	 * before that empty check, and getParentPoms throws PopulationRuntimeException if the
	 * parent-POM jar cannot be read.
	 */
	public int populate(IMuleProject muleProject, IProgressMonitor monitor) {
		monitor.beginTask(MONITOR_TASK_TITLE, MONITOR_TOTAL_WORK);
		try {
			serverDefinition = muleProject.getServerDefinition();
			
			List<File> jarFiles = collectJarFilesFromFolders(serverDefinition, monitor);
			List<File> jarsFromPlugins = collectJarFilesFromPluginsDir(serverDefinition);
			List<File> parentPoms = getParentPoms(serverDefinition);
			File tordaRelEngineZipFile = createTordaRelEngineZipFile(serverDefinition);
			
			List<File> populatorContributionJars = new MavenPopulatorContributionManager().getPopulatorContributionJars();
			
			List<File> filesToInstall = new ArrayList<>(jarFiles.size() + parentPoms.size());
			filesToInstall.addAll(jarFiles);
			filesToInstall.addAll(jarsFromPlugins);
			filesToInstall.addAll(parentPoms);
			filesToInstall.addAll(populatorContributionJars);
			
			if(filesToInstall.isEmpty()) {
				return 0;
			}

			// The folder scan reports up to 50 of the 100 ticks, and this sub-monitor takes the
			// remaining 50 for the install step.
			return installFilesAndCloverEngine(muleProject, filesToInstall,
					tordaRelEngineZipFile, new SubProgressMonitor(monitor, 50));
		} finally {
			// Clearing the field here, even when an exception escapes, keeps a later call from
			// seeing a stale server.
			serverDefinition = null;			
			monitor.done();
		}
	}

	/**
	 * Looks in <plugin base>/mule/plugins/<each plugin>/lib. The regex must match the whole file
	 * name, so "x.jar" is taken but "x.jar.bak" is not. A missing plugins folder yields an empty
	 * list.
	 */
	private List<File> collectJarFilesFromPluginsDir(ServerDefinition serverDefinition) {
		File pluginsFolder = serverDefinition.getPluginBaseDirectory().append("mule").append("plugins").toFile();
		if(! pluginsFolder.exists()) {
			return Collections.emptyList();
		}
		
		List<File> files = new ArrayList<>();
		for (File pluginFolder : pluginsFolder.listFiles()) {
			File pluginLibFolder = new File(pluginFolder, "lib");
			if(pluginLibFolder.exists()) {
				File[] jarsInLibFolder = pluginLibFolder.listFiles(new PatternFilenameFilter(Pattern.compile(".*\\.jar")));
				files.addAll(Arrays.asList(jarsInLibFolder));
			}
		}
		
		return files;
	}

	/**
	 * Only folders flagged for Maven population contribute jars, but every folder advances the
	 * monitor. Integer division means that with 3 folders each reports 16 ticks, 48 in total.
	 */
	private List<File> collectJarFilesFromFolders(ServerDefinition serverDefinition,
			IProgressMonitor monitor) {
		List<LibraryFolderDefinition> libraryFolders = serverDefinition.getLibraryFolders();
		List<File> jarFiles = new ArrayList<>();
		for (LibraryFolderDefinition libraryFolder : libraryFolders) {
			if(libraryFolder.isPopulateContentsInMavenRepo()) {
				jarFiles.addAll(getInstallableJarsFromFolder(libraryFolder));
			}
			monitor.worked(50/libraryFolders.size());
		}
		return jarFiles;
	}

	/**
	 * Opens mule-ee-parent-poms-<version with suffix>.jar in the core libraries folder and copies
	 * each .pom entry to the temp directory. Any IOException is rethrown as
	 * PopulationRuntimeException.
	 */
	private List<File> getParentPoms(ServerDefinition serverDefinition) {
		LibraryFolderDefinition muleCoreLibrariesFolder = serverDefinition.getMuleCoreLibrariesFolder();
		List<File> poms = new ArrayList<>();
		try{
			IPath pathToParentPomsJar = new Path(muleCoreLibrariesFolder.getAbsolutePath()).append("mule-ee-parent-poms-"+serverDefinition.getVersionWithSuffix()+".jar");
			JarFile parentPomsJar = new JarFile(pathToParentPomsJar.toFile());
			List<JarEntry> pomEntries = collectPomsInJar(parentPomsJar);
			for (JarEntry jarEntry : pomEntries) {
				InputStream inputStream = parentPomsJar.getInputStream(jarEntry);
				Path pathToPom = new Path(jarEntry.getName());
				// The entry's parent directory name becomes a prefix of the temp file name. An
				// entry "poms/mule-core/mule-core.pom" becomes "mule-coremule-core.pom", which
				// keeps POMs with the same file name in different directories apart.
				String almostLastSegment = pathToPom.segment(pathToPom.segmentCount()-2);
				
				poms.add(copyToTempFile(inputStream, almostLastSegment + pathToPom.lastSegment()));
			}
			return poms;
		} catch (IOException e) {
			throw new PopulationRuntimeException("Could not retrieve parent poms", e);
		}
	}

	/**
	 * Walks every entry in the jar and keeps those whose full name matches the regex.
	 */
	private List<JarEntry> collectPomsInJar(JarFile parentPomsJar) throws IOException {
		Enumeration<JarEntry> entries = parentPomsJar.entries();
		List<JarEntry> pomEntries = new ArrayList<>();
		while (entries.hasMoreElements()) {
			JarEntry jarEntry = (JarEntry) entries.nextElement();
			if(jarEntry.getName().matches(".*.pom")){
				pomEntries.add(jarEntry);
			}
		}
		return pomEntries;
	}

	/**
	 * Zips the data-mapper folder into a fixed temp file name, so each call replaces the previous
	 * zip. Servers older than 3.7.0 keep it under mule/data-mapper; newer ones keep it under
	 * mule/plugins/data-mapper-plugin/classes.
	 */
	private File createTordaRelEngineZipFile(ServerDefinition serverDefinition) {
		ZipArchiver zipArchiver = new ZipArchiver();
		File tordaRelEngineFile = new File(FileUtils.getTempDirectory(), "tordarel-engine.zip");
		zipArchiver.setDestFile(tordaRelEngineFile);
		File muleDataMapperFolder;
		if(serverDefinition.compareVersionTo("3.7.0") < 0) {
			muleDataMapperFolder = serverDefinition.getPluginBaseDirectory().append("mule").append("data-mapper").toFile();
		}else{
			muleDataMapperFolder = serverDefinition.getPluginBaseDirectory().append("mule").append("plugins").append("data-mapper-plugin").append("classes").toFile();
		}
		// Only the folder is registered here; nothing is written until createArchive runs.
		zipArchiver.addDirectory(muleDataMapperFolder);
		try {
			zipArchiver.createArchive();
			return tordaRelEngineFile;
		} catch (ArchiverException | IOException e) {
			throw new PopulationRuntimeException("Failed to create DataMapper engine zip file", e);
		}
	}
	
	/**
	 * Applies the folder's inclusion and exclusion patterns to each jar path and returns absolute
	 * files for the ones kept.
	 */
	private List<File> getInstallableJarsFromFolder(LibraryFolderDefinition libraryFolder) {
		List<IPath> jarPaths = libraryFolder.getJarPaths();
		List<File> jarFiles = new ArrayList<>();
		for (IPath path : jarPaths) {		
			if(shouldCopyJarAccordingToInclusionsAndExclusions(path, libraryFolder.getInclusions(), libraryFolder.getExclusions())){
				File file = path.toFile().getAbsoluteFile();
				jarFiles.add(file);
			}
		}
		
		return jarFiles;
	}

	/**
	 * Matches against the last path segment with full-string regex semantics. With no patterns at
	 * all, every jar is kept. With inclusions, a jar must match at least one of them, and then any
	 * matching exclusion drops it. Example: inclusion "mule-.*\.jar" and exclusion ".*-tests\.jar"
	 * give "mule-core-tests.jar" true, then false.
	 */
	private boolean shouldCopyJarAccordingToInclusionsAndExclusions(IPath path, List<String> inclusions, List<String> exclusions) {
		boolean shouldCopy = true;
		if(!inclusions.isEmpty() || !exclusions.isEmpty()){
			if(!inclusions.isEmpty()){
				shouldCopy = false;
				for (String inclusion : inclusions) {
					shouldCopy |= path.lastSegment().matches(inclusion);
				}
			}
			if(!exclusions.isEmpty()){
				for (String exclusion : exclusions) {
					shouldCopy &= !path.lastSegment().matches(exclusion);
				}
			}
		}
		return shouldCopy;
	}


	/**
	 * Reports 10 ticks each for reading the template, filling it and writing it. Maven's output
	 * then drives a 100-tick sub-monitor. The returned value is the last result read from the
	 * callback.
	 */
	private int installFilesAndCloverEngine(IMuleProject muleProject, List<File> jarFiles, File tordaRelEngineZipFile, IProgressMonitor monitor) {		
		try {
			monitor.beginTask(MONITOR_TASK_TITLE, MONITOR_TOTAL_WORK);
			InputStream templatePomStream = getClass().getClassLoader().getResourceAsStream("multinstall-pom.xml");
			try {
				MavenXpp3Reader mavenXpp3Reader = new MavenXpp3Reader();
				// The template POM must declare the multinstall plugin with an execution whose
				// configuration has shouldOverwrite and installableArtifacts children, because
				// fillModelWithInstallableArtifactDeclarations looks them up directly.
				Model populateRepoModel = mavenXpp3Reader.read(templatePomStream);
				monitor.worked(10);
				MavenModelHelper helper = new MavenModelHelper(populateRepoModel);
				fillModelWithInstallableArtifactDeclarations(jarFiles,
						tordaRelEngineZipFile, helper);
				monitor.worked(10);
				File populateRepoPomFile = writePomToTempFile(populateRepoModel);
				monitor.worked(10);
				// Maven runs with the project's default JVM home, so the build uses the same Java
				// as the Mule project.
				MavenRunner mavenRunner = new MavenRunnerBuilder().setMavenInstallationHome(mavenInstallationHome).addMavenOpts(mavenOpts).setJavaHome(VMUtils.getDefaultJvmHome(muleProject.getJavaProject())).build();
				PipedOutputStream pipedOutputStream = new PipedOutputStream();
				SyncGetResultCallback callback = new SyncGetResultCallback();
				// The POM path and the localRepositoryPath property are both quoted so that paths
				// containing spaces stay single arguments.
				MavenCommandLine commandLine = MavenCommandLine.fromString(format("mvn install -f \"%s\" -DlocalRepositoryPath=\"%s\"", populateRepoPomFile.getAbsolutePath(), m2repoPath));
				// runBare writes Maven's output into pipedOutputStream. Reading it is left to the
				// two redirector threads created next, and their piped input streams are connected
				// before either thread starts.
				mavenRunner.runBare(commandLine, callback, pipedOutputStream);
				
				PipedOutputStream nextOutputStream = new PipedOutputStream();
				// Chain: Maven output, then the monitor redirector (which advances progress and
				// forwards the text), then nextOutputStream, then inputStream, then the logger
				// redirector and loggerOutputStream. The closing runnable closes both ends of that
				// last hop.
				MavenOutputToMonitorRedirectorThread monitorRedirectorThread = new MavenOutputToMonitorRedirectorThread(new PipedInputStream(pipedOutputStream), new SubProgressMonitor(monitor, MONITOR_TOTAL_WORK), MONITOR_TASK_TITLE, nextOutputStream);
				PipedInputStream inputStream = new PipedInputStream(nextOutputStream);
				OutputRedirectorThread loggerRedirectorThread = new OutputRedirectorThread(inputStream, loggerOutputStream, RunnableUtils.newRunnableClosing(inputStream, loggerOutputStream));
				monitorRedirectorThread.start();
				loggerRedirectorThread.start();
				
				// -1073741824 is the value the callback reports while the build is still running
				int result = -1073741824;
				try {
					// Polls the callback with an argument of 100 while it still reports the
					// running value. On cancellation both redirector threads are interrupted and
					// the loop exits, so the running value itself is returned. The same happens if
					// getResult is interrupted before any other result was read.
					while ((result = callback.getResult(100)) == -1073741824) {
						if (monitor.isCanceled()) {
							monitorRedirectorThread.interrupt();
							loggerRedirectorThread.interrupt();
							break;
						}
					}
					// Any non-zero result, including the running value left after a cancellation,
					// is logged as an error rather than thrown.
					if (result != 0) {
						MavenPlugin.logError("There was an error populating the local repository with ESB artifacts");
					}
				} catch (InterruptedException e) {
					MavenPlugin.logWarning("Maven build interrupted",e);
				}
				return result;
			} finally {
				// The template stream is closed whether the build succeeds or parsing fails; parse
				// and I/O errors are then wrapped in PopulationRuntimeException.
				if (templatePomStream != null) {
					templatePomStream.close();
				}
			}
		} catch (XmlPullParserException | IOException e) {
			throw new PopulationRuntimeException("There was a problem while populating the local Maven repository", e);
		}
	}



	/**
	 * Always writes to populate-m2-repo-pom.xml in the temp directory, deleting an existing copy
	 * first, so only the latest generated POM is kept there.
	 */
	private File writePomToTempFile(Model populateRepoModel)
			throws IOException, FileNotFoundException {
		File tempDirectory = FileUtils.getTempDirectory();
		File populateRepoPomFile = new File(tempDirectory, "populate-m2-repo-pom.xml");
		if(populateRepoPomFile.exists()){
			populateRepoPomFile.delete();
		}
		try(FileOutputStream fileOutputStream = new FileOutputStream(populateRepoPomFile)){
			new MavenXpp3Writer().write(fileOutputStream, populateRepoModel);
		}
		return populateRepoPomFile;
	}



	/**
	 * Edits the first execution of the multinstall plugin: shouldOverwrite takes the instance's
	 * override flag, and an installableArtifact element is appended per file. Jars go through
	 * processJarFile; POMs are parsed for their coordinates. Any other file is skipped with a
	 * warning.
	 */
	private void fillModelWithInstallableArtifactDeclarations(List<File> jarFiles,
			File tordaRelEngineZipFile, MavenModelHelper helper)
			throws IOException {
		Plugin multinstallPlugin = helper.getPlugin(MULTINSTALL_GROUPID, MULTINSTALL_ARTIFACTID);
		PluginExecution execution = multinstallPlugin.getExecutions().get(0);
		Xpp3Dom configuration = (Xpp3Dom) execution.getConfiguration();
		Xpp3Dom shouldOverwriteLocalArtifacts = configuration.getChild(TAG_SHOULD_OVERWRITE);
		shouldOverwriteLocalArtifacts.setValue(Boolean.toString(this.overrideLocalArtifacts));
		Xpp3Dom installableArtifacts = configuration.getChild(TAG_INSTALLABLE_ARTIFACTS);
		for (File file : jarFiles) {
			if(isJarFile(file)){
				JarFile jarFile = getJarFileFrom(file);
				processJarFile(file, jarFile, tordaRelEngineZipFile, installableArtifacts);
			} else if(isPomFile(file)){
				try{
					Model pomModel = null;
					pomModel = readModelFromPomFile(file);
					String version = pomModel.getVersion();
					// A POM that inherits its version declares none of its own, so the parent's
					// version is used instead.
					if(version == null){
						version = pomModel.getParent().getVersion();
					}
					// POMs are installed with packaging "pom", no classifier and no separate
					// pomFile element.
					addToInstallableArtifactsTag(installableArtifacts, file, pomModel.getGroupId(), pomModel.getArtifactId(), version, "pom", null, null);
				}catch(XmlPullParserException e){
					throw new PopulationRuntimeException("Pom file being installed ("+file.getAbsolutePath()+") could not be parsed", e);
				}
			} else{
				logWarning("Not expected file for installation in local repo, skipping. File: " + file.getAbsolutePath(), null);
			}
		}
	}


	/**
	 * Coordinates come first from the server's artifact information provider, looked up by bare
	 * file name, and otherwise from Maven metadata embedded in the jar; only the embedded case can
	 * supply a POM stream. A jar with neither source is skipped without a log entry.
	 */
	private void processJarFile(File file, JarFile jarFile, File tordaRelEngineZipFile, Xpp3Dom installableArtifacts) throws FileNotFoundException, IOException {
		String groupId = null;
		String artifactId = null;
		String version = null;
		InputStream pomFile = null;
		boolean hasMavenMetadata = false;

		ArtifactsInformationProvider informationProvider = ArtifactsInformationProvider.forServerId(serverDefinition
				.getId());
		ArtifactInformationItem infoItem = null;
		if (informationProvider != null) {
			infoItem = informationProvider.getItemForFileName(new File(jarFile.getName()).getName());
		}

		if (infoItem != null) {
			groupId = infoItem.getGroupId();
			artifactId = infoItem.getArtifactId();
			version = infoItem.getVersion();
			hasMavenMetadata = true;
		} else if (MavenUtils.isMavenBased(jarFile)) {
			JarFileMavenDependency jarFileMavenDependency = JarFileMavenDependency.from(jarFile);
			groupId = jarFileMavenDependency.getGroupId();
			artifactId = jarFileMavenDependency.getArtifactId();
			version = jarFileMavenDependency.getVersion();
			pomFile = jarFileMavenDependency.hasPomFile() ? jarFileMavenDependency.getPomFileAsStream() : null;
			hasMavenMetadata = true;
		}

		// The file name must start with the artifactId. For artifactId "mule-core",
		// "mule-core-3.7.0.jar" is installed and "mule-core-3.7.0-tests.jar" gets classifier
		// "tests", while "other-1.0.jar" only logs the warning below.
		if (hasMavenMetadata && file.getName().startsWith(artifactId)) {
			String classifier = null;
			if(file.getAbsolutePath().endsWith("-tests.jar")){
				classifier = "tests";
			}
			// The data-mapper zip is installed under the same coordinates as the tordarel-engine
			// jar, as an extra zip-typed artifact.
			if(TORDAREL_ENGINE_ARTIFACTID.equals(artifactId) && tordaRelEngineZipFile != null){
				addCloverEngineToInstallableArtifactsTag(installableArtifacts, tordaRelEngineZipFile, groupId, artifactId, version);
			}
			addToInstallableArtifactsTag(installableArtifacts, file, groupId, artifactId, version, PACKAGING_JAR, classifier, pomFile);
		} else if(artifactId != null && !file.getName().startsWith(artifactId) ){
			MavenPlugin.getLog().log(new Status(IStatus.WARNING, "org.mule.tooling.maven", "Skipping installation of jar file: " + jarFile.getName() + " because it seems to have an incorrect pom file embedded (" + groupId + ":" + artifactId + ":" + version + ")"));
		}
	}



	private Model readModelFromPomFile(File file)
			throws FileNotFoundException, IOException, XmlPullParserException {
		try(FileInputStream fileInputStream = new FileInputStream(file)){
			Model pomModel;
			pomModel = new MavenXpp3Reader().read(fileInputStream);
			return pomModel;
		}
	}

	/**
	 * Accepts both repository-style ".pom" names and project "pom.xml" files.
	 */
	private boolean isPomFile(File file) {
		String absolutePath = file.getAbsolutePath();
		if(absolutePath.endsWith(".pom") || absolutePath.endsWith("pom.xml")){
			return true;
		} else{
			return false;
		}
	}

	/**
	 * Builds an installableArtifact element with group, artifact and version children, then adds
	 * file, type, classifier and pomFile when they are present, and appends it to the
	 * installableArtifacts element.
	 */
	private void addToInstallableArtifactsTag(Xpp3Dom installableArtifacts,
			File file, String groupId, String artifactId, String version, String packaging, String classifier, InputStream pomFile) throws FileNotFoundException,
			IOException {
		Dependency dependency = MavenUtils.dependency(groupId, artifactId, version);
		Xpp3Dom installableArtifact = MavenModelHelper.buildNewGAVelementWithName(TAG_INSTALLABLE_ARTIFACT, dependency);
		Xpp3Dom filePathTag = new Xpp3Dom(TAG_FILE);
		filePathTag.setValue(file.getAbsolutePath());
		installableArtifact.addChild(filePathTag);
		if(packaging != null){
			Xpp3Dom typeTag = new Xpp3Dom(TAG_TYPE);
			typeTag.setValue(packaging);
			installableArtifact.addChild(typeTag);
		}
		if(classifier != null){
			Xpp3Dom classifierTag = new Xpp3Dom(TAG_CLASSIFIER);
			classifierTag.setValue(classifier);
			installableArtifact.addChild(classifierTag);
		}
		if(pomFile != null){
			// The coordinates are joined without separators, so "org.mule", "core" and "3.7" give
			// "org.mulecore3.7-temporary-pom.xml".
			String tempPomFileName = groupId + artifactId + version + "-temporary-pom.xml";
			File tempPomFile = copyToTempFile(pomFile, tempPomFileName);
			Xpp3Dom pomFilePathTag = new Xpp3Dom(TAG_POM_FILE);
			pomFilePathTag.setValue(tempPomFile.getAbsolutePath());
			installableArtifact.addChild(pomFilePathTag);
		}
		installableArtifacts.addChild(installableArtifact);
	}

	
	/**
	 * Builds the zip-typed entry with the jar's coordinates but no classifier or pomFile, pointing
	 * at the data-mapper zip.
	 */
	private void addCloverEngineToInstallableArtifactsTag(Xpp3Dom installableArtifacts, File tordaRelEngineZipFile, String groupId, String artifactId, String version) {
		Dependency dependency = MavenUtils.dependency(groupId, artifactId, version);
		Xpp3Dom installableArtifact = MavenModelHelper.buildNewGAVelementWithName(TAG_INSTALLABLE_ARTIFACT, dependency);
		Xpp3Dom typeTag = new Xpp3Dom(TAG_TYPE);
		typeTag.setValue(PACKAGING_ZIP);
		installableArtifact.addChild(typeTag);
		Xpp3Dom filePathTag = new Xpp3Dom(TAG_FILE);
		filePathTag.setValue(tordaRelEngineZipFile.getAbsolutePath());
		installableArtifact.addChild(filePathTag);
		installableArtifacts.addChild(installableArtifact);
	}

	
	/**
	 * Writes into the temp directory under the given name, replacing any file already there, and
	 * marks the file for deletion when the JVM exits. The source stream is not closed here.
	 */
	private File copyToTempFile(InputStream source, String destFileName)
			throws FileNotFoundException, IOException {
		File tempFile = new File(FileUtils.getTempDirectory(), destFileName);
		try(OutputStream output = new FileOutputStream(tempFile)){
			IOUtils.copy(source, output);
		}
		tempFile.deleteOnExit();
		return tempFile;
	}

	
	/**
	 * Tests only the path suffix "jar"; the file's contents are checked later, when getJarFileFrom
	 * opens it.
	 */
	private boolean isJarFile(File file) {
		return file.getAbsolutePath().endsWith(PACKAGING_JAR);
	}

	
	/**
	 * Opening failures surface as PopulationRuntimeException naming the file, which stops the
	 * whole population.
	 */
	private JarFile getJarFileFrom(File file) {
		try {
			JarFile jarFile = new JarFile(file);
			return jarFile;
		} catch (IOException e) {
			throw new PopulationRuntimeException("Failed to treat "+file.getAbsolutePath()+" as a jar file", e);
		}
	}
	
	/**
	 * Logs under the plugin id "org.mule.tooling.maven" at warning level.
	 */
	private void logWarning(String message, Throwable e) {
		MavenPlugin.getLog().log(new Status(IStatus.WARNING, "org.mule.tooling.maven", message, e));
	}
	
}
