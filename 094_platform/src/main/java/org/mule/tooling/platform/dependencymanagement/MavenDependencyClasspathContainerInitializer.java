/*
 * Fills a dependency's classpath container when JDT asks for it. The dependency is decoded from
 * the container path, and the project's dependency model configures the Maven client. The artifact
 * and its resolved dependencies then become library entries. If resolution throws, a single entry
 * pointing at the artifact's expected local repository file is used instead. Without a model,
 * nothing is set and an error is logged.
 */
package org.mule.tooling.platform.dependencymanagement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.mule.maven.client.internal.MuleMavenClient;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.utils.ClasspathEntryUtils;
import org.mule.tooling.core.utils.MavenClientFactory;
import org.mule.tooling.platform.PlatformPlugin;

public class MavenDependencyClasspathContainerInitializer extends ClasspathContainerInitializer {

	
  @Override
  public void initialize(IPath containerPath, IJavaProject project) throws CoreException {
    Optional<IDependencyModel> dependencyModel = ProjectDependecyManager.getInstance().getDependencyModel(project.getProject());
    // Only the dependency decoded from the path is used here; the container built by fromPath has
    // no entries.
    MavenDependencyClasspathContainer fromPath = MavenDependencyClasspathContainer.fromPath(containerPath);
    BundleDescriptor bundle = MavenUtils.getBundleDescriptor(fromPath.getDependency());
    if (dependencyModel.isPresent()) {
      MuleMavenClient mavenClient = MavenClientFactory.getMavenClient(dependencyModel.get());
      try {
        BundleDependency resolveBundleDescriptor = mavenClient.resolveBundleDescriptor(bundle);
        List<BundleDependency> deps = mavenClient.resolveBundleDescriptorDependencies(false, bundle);
        var allEntries = new ArrayList<BundleDependency>(deps);
        // The artifact's own resolved bundle is appended after its dependencies, so the container
        // lists the dependencies first and the artifact last.
        allEntries.add(resolveBundleDescriptor);
        // Each bundle URI becomes a library entry with no source attachment.
        IClasspathEntry[] entries = allEntries.stream().map(dependency -> JavaCore.newLibraryEntry(URIUtil.toPath(dependency.getBundleUri()), null, null))
            .toArray(i -> new IClasspathEntry[i]);
        var container = new MavenDependencyClasspathContainer(fromPath.getDependency(), entries);
        JavaCore.setClasspathContainer(containerPath, new IJavaProject[] {project}, new IClasspathContainer[] {container}, null);
      } catch (Exception e) {
        // fall back to the artifact's expected location in the local repository
        String m2repoPath = MavenCore.getM2repoPath();
        String name = bundle.getArtifactId() + "-" + bundle.getVersion();
        if (bundle.getClassifier().isPresent())
          name += "-" + bundle.getClassifier().get();
        name += "." + bundle.getType();
        var groupId = bundle.getGroupId().replace('.', File.separatorChar);
        var localUrl = new File(m2repoPath , groupId + File.separator + bundle.getArtifactId() + File.separator + bundle.getVersion() + File.separator + name);
        IClasspathEntry newLibraryEntry = ClasspathEntryUtils.newLibraryEntryWithNoSourceAttachment(URIUtil.toPath(localUrl.toURI()));
        var container = new MavenDependencyClasspathContainer(fromPath.getDependency(), new IClasspathEntry[] {newLibraryEntry});
        JavaCore.setClasspathContainer(containerPath, new IJavaProject[] {project}, new IClasspathContainer[] {container}, null);
      }
    } else {
      // With no model, no container is set for this path.
      PlatformPlugin.logError("No dependency model found :(. Classpath container is not going to be initialized." + containerPath.toOSString());
    }
  }

  @Override
  public IClasspathContainer getFailureContainer(IPath containerPath, IJavaProject project) {
    return null;
  }

}
