/*
 * Sorts a project's resources into an ApplicationBOM for packaging: the constructor gathers the
 * apps folder, application artifacts folder, Java output folders and source folders as workspace
 * paths, and visit classifies each resource by which of these paths prefixes it. Source folders
 * are pruned, while resources under the apps folder, build output, artifacts folder or elsewhere
 * go to libraries or config files, classes, config files or top-level files. getApplicationBom
 * returns the result once the resource tree has been walked with this visitor.
 */
package org.mule.tooling.core.builder;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.packaging.zip.ApplicationBOM;

public class ZipContentsVisitor implements IResourceVisitor {

	private ApplicationBOM billOfMaterials;
	private IMuleProject muleProject;
	private Set<IPath> sourceFolders;
	private Set<IPath> buildOutputPaths;
	private IPath appsFolderPath;
	private IPath applicationArtifactsPath;

	public ZipContentsVisitor(IProject project) throws CoreException {
		// muleProject must be set first, since every init method below reads it.
		muleProject = MuleRuntime.create(project);
		
		appsFolderPath = muleProject.getMuleAppsFolder().getFullPath();
		applicationArtifactsPath = muleProject.getApplicationArtifactsFolder().getFullPath();
		
		initBillOfMaterials();
		initBuildOutputPaths();		
		initSourceFolders();
	}

	private void initBillOfMaterials() {
		billOfMaterials = new ApplicationBOM();
		billOfMaterials.setBasePath(getAbsoluteProjectPath());
	}

	private File getAbsoluteProjectPath() {
		IPath javaProjectPath = muleProject.getJavaProject().getPath();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource resource = root.findMember(javaProjectPath);
		// Converts the Java project's workspace path to its filesystem location, which becomes the
		// base path for the BOM.
		return resource.getLocation().toFile();
	}

	private void initBuildOutputPaths() throws JavaModelException {
		IJavaProject javaProject = muleProject.getJavaProject();
		buildOutputPaths = new HashSet<IPath>();
		
		// the default output location of the project
		IPath outputLocation = javaProject.getOutputLocation();
		buildOutputPaths.add(outputLocation);
		
		// if there are special output paths for sources, then it is
		// possible that classes may be in multiple places
		for ( IClasspathEntry entry : javaProject.getRawClasspath() ) {
			if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
				IPath folderOutputPath = entry.getOutputLocation();
				// A null output location means the source entry uses the project default, which
				// was already added above.
				if (folderOutputPath != null)
					buildOutputPaths.add(folderOutputPath);
			}
		}		
	}

	private void initSourceFolders() throws CoreException {
		IJavaProject javaProject = muleProject.getJavaProject();
		sourceFolders = new HashSet<IPath>();
		for ( IClasspathEntry entry : javaProject.getRawClasspath() ) {
			if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE)
				sourceFolders.add(entry.getPath());
		}
	}

	@Override
	public boolean visit(IResource resource) throws CoreException {
		// Checks run in this order, so a path under both a source folder and another claimed
		// folder is pruned, and only paths unclaimed by every folder test reach shouldPackage.
		if (isSourceFolder(resource)) {
			return false;
		} else if (isInsideAppsFolder(resource)) {
			// Every resource whose full path starts with the apps folder path, the folder itself
			// included, goes here.
			addToBillOfMaterials(resource);
		} else if (isInsideBuildOutputFolder(resource)) {
			File classFile = resource.getLocation().toFile();
			billOfMaterials.addToClasses(classFile);
		} else if (isInsideApplicationArtifactsFolder(resource)) {
			File configFile = resource.getLocation().toFile();
			billOfMaterials.addToConfigFiles(configFile);
		} else if (shouldPackage(resource)) {
			File topLevelFile = resource.getLocation().toFile();
			billOfMaterials.addToToplevelFiles(topLevelFile);
		}
		// true keeps descending, so the files below a matched folder are each classified in turn.
		return true;
	}

	private boolean isSourceFolder(IResource resource) {
		for (IPath sourcePath : sourceFolders) {
			// IPath.isPrefixOf compares whole segments, so /p/src prefixes /p/src/a/B.java but not
			// /p/src2.
			if(sourcePath.isPrefixOf(resource.getFullPath()))
				return true;
		}
		return false;
	}
	
	private boolean isInsideAppsFolder(IResource resource) {
		IPath resourcePath = resource.getFullPath();
		return appsFolderPath.isPrefixOf(resourcePath);		
	}

	private boolean isInsideBuildOutputFolder(IResource resource) {
		IPath resourcePath = resource.getFullPath();
		for (IPath buildOutputPath : buildOutputPaths) {
			if (buildOutputPath.isPrefixOf(resourcePath))
				return true;
		}
		return false;
	}
	
	private boolean isInsideApplicationArtifactsFolder(IResource resource) {
		IPath resourcePath = resource.getFullPath();
		return applicationArtifactsPath.isPrefixOf(resourcePath);
	}

	private boolean shouldPackage(IResource resource) {
		int resourceType = resource.getType();
		if (resourceType == IResource.PROJECT)
			return false;
		if (resourceType == IResource.FOLDER)
			return false;
		if (isInsideSettingsDirectory(resource))
			return false;
		String resourceName = resource.getName();
		// Files outside the claimed folders are packaged at any depth, except project metadata.
		if (resourceName.equals(".project")) 
			return false;
		if (resourceName.equals(".classpath")) 
			return false;
		return true;
	}

	private boolean isInsideSettingsDirectory(IResource resource) {
		// Plain substring test on the full path string, so any path containing .settings anywhere,
		// such as /p/.settings/x.prefs, is excluded.
		return resource.getFullPath().toString().contains(".settings");
	}
	
	private void addToBillOfMaterials(IResource resource) {
		File file = resource.getLocation().toFile();
		// Lowercasing makes lib.JAR count as a library; every other name, folders included,
		// becomes a config file.
		if (file.getName().toLowerCase().endsWith(".jar"))
			billOfMaterials.addToLibraries(file);
		else
			billOfMaterials.addToConfigFiles(file);		
	}

	/**
	 * Meaningful only after the resource tree has been visited; before that the BOM holds just its
	 * base path.
	 */
	public ApplicationBOM getApplicationBom() {
		return billOfMaterials;
	}

}
