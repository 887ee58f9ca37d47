// Stand-in for outside code: the package goal of the Maven plugin that Mule projects use (only what the studio calls).
package org.mule.tools.maven.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

/**
 * Packages the application as its deployable jar, target/&lt;finalName&gt;-&lt;classifier&gt;.jar (the classifier is the
 * packaging unless configured, "-light-package" and "-test-package" added when asked), and makes it the project's
 * artifact: the compiled classes and resources and the Mule configurations at its root, the project's
 * mule-artifact.json as META-INF/mule-artifact/mule-artifact.json (where the runtime reads the descriptor; one that names
 * no configurations gets those of src/main/mule named), and the pom
 * under META-INF/maven.
 */
@Mojo(name = "package", defaultPhase = LifecyclePhase.PACKAGE)
public class PackageMojo extends AbstractMojo {

  private static final String DESCRIPTOR = "META-INF/mule-artifact/mule-artifact.json";

  @Parameter(defaultValue = "${project}", readonly = true)
  private MavenProject project;

  @Parameter
  private String classifier;

  @Parameter(property = "lightweightPackage", defaultValue = "false")
  private boolean lightweightPackage;

  @Parameter(property = "testJar", defaultValue = "false")
  private boolean testJar;

  @Override
  public void execute() throws MojoExecutionException {
    String suffix = classifier == null || classifier.isEmpty() ? project.getPackaging() : classifier;
    suffix += (lightweightPackage ? "-light-package" : "") + (testJar ? "-test-package" : "");
    File jar = new File(project.getBuild().getDirectory(), project.getBuild().getFinalName() + "-" + suffix + ".jar");
    Path base = project.getBasedir().toPath();
    String maven = "META-INF/maven/" + project.getGroupId() + "/" + project.getArtifactId() + "/";
    try {
      Files.createDirectories(jar.getParentFile().toPath());
      try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
        Set<String> added = new HashSet<>();
        addTree(out, Path.of(project.getBuild().getOutputDirectory()), added);
        addTree(out, base.resolve("src/main/mule"), added);
        addDescriptor(out, base, added);
        addFile(out, project.getFile().toPath(), maven + "pom.xml", added);
        Properties pom = new Properties();
        pom.setProperty("groupId", project.getGroupId());
        pom.setProperty("artifactId", project.getArtifactId());
        pom.setProperty("version", project.getVersion());
        out.putNextEntry(new JarEntry(maven + "pom.properties"));
        pom.store(out, null);
      }
    } catch (IOException e) {
      throw new MojoExecutionException("Could not package " + jar, e);
    }
    project.getArtifact().setFile(jar);
    getLog().info("Packaged " + jar);
  }

  private static void addTree(JarOutputStream out, Path folder, Set<String> added) throws IOException {
    if (!Files.isDirectory(folder)) {
      return;
    }
    try (Stream<Path> files = Files.walk(folder)) {
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
        addFile(out, file, folder.relativize(file).toString().replace(File.separatorChar, '/'), added);
      }
    }
  }

  /**
   * The project's mule-artifact.json; one that names no configurations names the Mule configurations of src/main/mule
   * (the runtime reads only the configurations its descriptor names).
   */
  private static void addDescriptor(JarOutputStream out, Path base, Set<String> added) throws IOException {
    Path descriptor = base.resolve("mule-artifact.json");
    Path mule = base.resolve("src/main/mule");
    if (!Files.isRegularFile(descriptor) || !added.add(DESCRIPTOR)) {
      return;
    }
    String json = Files.readString(descriptor, StandardCharsets.UTF_8);
    if (!json.contains("\"configs\"") && Files.isDirectory(mule)) {
      try (Stream<Path> files = Files.walk(mule)) {
        String configs = files.filter(file -> file.toString().endsWith(".xml")).sorted()
            .map(file -> "\"" + mule.relativize(file).toString().replace(File.separatorChar, '/') + "\"").collect(Collectors.joining(", "));
        String rest = json.trim().matches("\\{\\s*}") ? "" : ",";
        json = json.replaceFirst("\\{", Matcher.quoteReplacement("{\n  \"configs\": [" + configs + "]" + rest));
      }
    }
    out.putNextEntry(new JarEntry(DESCRIPTOR));
    out.write(json.getBytes(StandardCharsets.UTF_8));
    out.closeEntry();
  }

  /** A name already added stays as first added (a configuration that the IDE also copied into the classes, say). */
  private static void addFile(JarOutputStream out, Path file, String name, Set<String> added) throws IOException {
    if (Files.isRegularFile(file) && added.add(name)) {
      out.putNextEntry(new JarEntry(name));
      Files.copy(file, out);
      out.closeEntry();
    }
  }
}
