// Stand-in for outside code: the studio goal of the studio's Maven plugin (only what the studio calls).
package org.mule.tooling.maven.studio;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.resolution.ArtifactResolutionException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes the project's pom dependencies into its Eclipse .classpath: one entry a resolved dependency, a variable entry
 * under M2_REPO (the studio's local repository) for what the local repository holds, a library entry otherwise, with
 * the dependency's sources attached when downloadSources is on and they can be resolved. The file's other entries
 * (source folders, containers, output) stay; the entries an earlier run wrote (those under M2_REPO) are replaced.
 */
@Mojo(name = "studio", requiresDependencyResolution = ResolutionScope.TEST)
public class StudioMojo extends AbstractMojo {

  private static final String M2_REPO = "M2_REPO";

  @Parameter(defaultValue = "${project}", readonly = true)
  private MavenProject project;

  @Parameter(defaultValue = "${repositorySystemSession}", readonly = true)
  private RepositorySystemSession session;

  @Parameter(property = "downloadSources", defaultValue = "false")
  private boolean downloadSources;

  @Component
  private RepositorySystem repositorySystem;

  @Override
  public void execute() throws MojoExecutionException {
    File file = new File(project.getBasedir(), ".classpath");
    Path repository = session.getLocalRepository().getBasedir().toPath().toAbsolutePath();
    try {
      var factory = DocumentBuilderFactory.newDefaultInstance();
      Document document = file.isFile() ? factory.newDocumentBuilder().parse(file) : factory.newDocumentBuilder().newDocument();
      Element classpath = document.getDocumentElement();
      if (classpath == null) {
        classpath = (Element) document.appendChild(document.createElement("classpath"));
      }
      for (int i = classpath.getChildNodes().getLength() - 1; i >= 0; i--) {
        if (classpath.getChildNodes().item(i).getNodeType() == Node.TEXT_NODE) {
          classpath.removeChild(classpath.getChildNodes().item(i)); // the layout between entries: indented anew
        }
      }
      Set<String> paths = new HashSet<>();
      project.getArtifacts().stream().filter(a -> a.getFile() != null).forEach(a -> paths.add(path(a.getFile(), repository)));
      NodeList entries = classpath.getElementsByTagName("classpathentry");
      for (int i = entries.getLength() - 1; i >= 0; i--) {
        String path = ((Element) entries.item(i)).getAttribute("path");
        if (path.startsWith(M2_REPO + "/") || paths.contains(path)) {
          classpath.removeChild(entries.item(i));
        }
      }
      for (Artifact artifact : project.getArtifacts()) {
        if (artifact.getFile() == null) {
          continue;
        }
        Element entry = document.createElement("classpathentry");
        String path = path(artifact.getFile(), repository);
        entry.setAttribute("kind", path.startsWith(M2_REPO + "/") ? "var" : "lib");
        entry.setAttribute("path", path);
        File sources = downloadSources ? sources(artifact) : null;
        if (sources != null) {
          entry.setAttribute("sourcepath", path(sources, repository));
        }
        classpath.appendChild(entry);
      }
      var transformer = TransformerFactory.newDefaultInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(new DOMSource(document), new StreamResult(file));
    } catch (Exception e) {
      throw new MojoExecutionException("Could not write " + file, e);
    }
    getLog().info("Wrote the classpath of " + project.getArtifactId() + ": " + project.getArtifacts().size() + " dependencies");
  }

  /** M2_REPO/... for a file in the local repository, else its absolute path. */
  private static String path(File file, Path repository) {
    Path path = file.toPath().toAbsolutePath();
    return path.startsWith(repository) ? M2_REPO + "/" + repository.relativize(path).toString().replace(File.separatorChar, '/')
        : path.toString();
  }

  private File sources(Artifact artifact) {
    try {
      return repositorySystem.resolveArtifact(session, new ArtifactRequest(new DefaultArtifact(artifact.getGroupId(),
          artifact.getArtifactId(), "sources", "jar", artifact.getVersion()), project.getRemoteProjectRepositories(), null))
          .getArtifact().getFile();
    } catch (ArtifactResolutionException e) {
      getLog().debug("No sources for " + artifact, e);
      return null;
    }
  }
}
