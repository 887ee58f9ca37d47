/*
 * Generates a Mule project's pom.xml from a bundled Velocity template and creates it in the
 * Eclipse project, reporting progress as it goes. The template is chosen by project kind and
 * filled from the dependency model's coordinates and from the server definition's values. The
 * class also writes a workspace settings.xml from a bundled template the first time one is asked
 * for. It checks whether a jar carries Maven metadata and builds an artifact's path inside a
 * repository. All members are static, and the constructor throws, so the class can't be
 * instantiated.
 */
package org.mule.tooling.core.m2;

import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.velocity.exception.VelocityException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.inspect.DefaultMavenJarfileInspector;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.utils.exception.IllegalCreationException;

public class MavenResourceUtils {

  // Maven constants
  private static final String VELOCITY_KEY_MODULES         = "extensions";
  private static final String VELOCITY_KEY_MULE_VERSION    = "muleVersion";
  private static final String VELOCITY_KEY_EE              = "EE";
  private static final String VELOCITY_KEY_MULE_MAVEN_PLUGIN_VERSION = "muleMavenPluginVersion";
  private static final String VELOCITY_KEY_VERSION         = "version";
  private static final String VELOCITY_KEY_ARTIFACT_ID     = "artifactId";
  private static final String VELOCITY_KEY_GROUP_ID        = "groupId";
  public static final String POM_FILENAME                 = "pom.xml";
  public static final String SETTINGS_XML                 = "settings.xml";
  public static final String DEFAULT_TYPE                 = "jar";
  public static final String POM_TYPE                    = "pom";
  public static final String TEMP_POM_FILE                = ".org.mule.tooling.pom";

  private static final String POM_TEMPLATE_PATH                 = "/templates/pom.xml.tmpl";
  private static final String SETTINGS_TEMPLATE_PATH            = "/templates/settings.xml";
  private static final String DOMAIN_POM_TEMPLATE_PATH          = "/templates/domain/pom.xml.tmpl";

  /**
   * Throwing here blocks instances even when the constructor is reached through reflection.
   */
  private MavenResourceUtils() {
    throw new IllegalCreationException();
  }

  /**
   * An existing settings file is returned untouched; it is written only when missing, and a write
   * failure surfaces as an unchecked IllegalStateException.
   */
  public static File getEmptySettingsFile() {
    File settingsFile = MuleCorePlugin.getDataFile(SETTINGS_XML);
    if (!settingsFile.exists()) {
      try {
        writeEmptySettingsFile(settingsFile);
      } catch (IOException e) {
        throw new IllegalStateException("Cannot write empty settings.xml file to the workspace", e);
      }
    }
    return settingsFile;
  }

  private static void writeEmptySettingsFile(File file) throws IOException {
    // The template is copied verbatim into the target file, and both streams are closed by
    // try-with-resources.
    try (InputStream inputStream = MavenResourceUtils.class.getResourceAsStream(SETTINGS_TEMPLATE_PATH);
         OutputStream out = new FileOutputStream(file)) {
      String defaultSettingsFile = IOUtils.toString(inputStream);
      IOUtils.write(defaultSettingsFile, out);
    }
  }


  /**
   * Same as the five-argument overload, but without progress reporting.
   */
  public static void createPomFile(final MuleProjectKind<?> projectKind, final IJavaProject project, IServerDefinition definition, MavenDependency model) throws CoreException {
    createPomFile(projectKind, project, definition, model, new NullProgressMonitor());
  }


  /**
   * Uses the standard pom.xml name with default extensions added; the IFile the inner overload
   * returns is dropped here.
   */
  public static void createPomFile(final MuleProjectKind<?> projectKind, final IJavaProject project, IServerDefinition definition, MavenDependency model, IProgressMonitor monitor) throws CoreException {
    createPomFile(MavenResourceUtils.POM_FILENAME, true, projectKind, project, definition, model, monitor);
  }

  /**
   * The contents are generated before the task begins, so a template failure throws before any
   * file is created. Because create is called with force false, an existing file of the same name
   * makes it fail with a CoreException.
   */
  public static IFile createPomFile(String pomFileName, Boolean addExtensions, final MuleProjectKind<?> projectKind, final IJavaProject project, IServerDefinition definition, MavenDependency model, IProgressMonitor monitor) throws CoreException {
    SubMonitor sm = SubMonitor.convert(monitor);
    IFile pomFile = project.getProject().getFile(pomFileName);
    byte[] newPomFileContents = getNewPomFileContents(addExtensions, projectKind, definition, model);
    // The 100 progress units split as 30 for generation (credited at once), 40 for create and 30
    // for setDerived.
    sm.beginTask("Creating pom.xml for project: " + project.getProject().getName(), 100);
    sm.worked(30);
    ByteArrayInputStream source = new ByteArrayInputStream(newPomFileContents);
    pomFile.create(source, false, sm.split(40));
    pomFile.setDerived(false, sm.split(30));
    return pomFile;
  }

  /**
   * Application and domain kinds each map to their own template; any other kind throws an
   * unchecked NotImplementedException, which the catch below does not wrap.
   */
  public static byte[] getNewPomFileContents(Boolean addExtensions, final MuleProjectKind<?> projectKind, IServerDefinition definition, MavenDependency model) throws CoreException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      String pomTemplateFileName;
      if (MuleProjectKind.APPLICATION.equals(projectKind)) {
        pomTemplateFileName = POM_TEMPLATE_PATH;
      } else if (MuleProjectKind.DOMAIN.equals(projectKind)) {
        pomTemplateFileName = DOMAIN_POM_TEMPLATE_PATH;
      } else {
        throw new NotImplementedException("still not implementing maven support for custom policies");
      }
      // This stream is not in the resource list itself, but it is closed when the reader wrapping
      // it is closed.
      InputStream rootInput = MavenResourceUtils.class.getResourceAsStream(pomTemplateFileName);
      try (Reader in = new InputStreamReader(rootInput, StandardCharsets.UTF_8);
           Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
        // Default extensions come from the provider for the server definition; a null list from it
        // becomes an empty Optional, as does addExtensions false.
        Optional<List<MavenDependency>> defaultExtensions =
            addExtensions ? Optional.ofNullable(MavenCore.getPomDefaultsHandlerManager().findProviderFor(definition)
                .getNewProjectDefaultExtensions())
                : Optional.empty();

        performPomReplacements(definition, in, writer, model, defaultExtensions);
        // The writer buffers encoded characters, so without this flush the byte array could miss
        // the tail of the pom; closing happens only after the return value is computed.
        writer.flush();
        return out.toByteArray();
      }
    } catch (VelocityException | IOException e) {
      // Velocity and I/O failures are reported as a CoreException with ERROR severity.
      throw new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.core", "Unable to generate pom.xml file", e));
    }
  }

  /**
   * The context is a flat list of alternating keys and values, for example "groupId",
   * model.getGroupId(), "artifactId", … The EE entry is the string "true" or "false", and the Mule
   * version includes the server's suffix.
   */
  private static void performPomReplacements(IServerDefinition server, Reader in, Writer writer, MavenDependency model, Optional<List<MavenDependency>> defaultExtensions) throws IOException {
    String muleVersion = server.getVersionWithSuffix();
    String isEnterprise = String.valueOf(server.isEnterpriseRuntime());

    List<Object> contextKeyValues = Lists.newArrayList(VELOCITY_KEY_GROUP_ID, model.getGroupId(),
        VELOCITY_KEY_ARTIFACT_ID, model.getArtifactId(),
        VELOCITY_KEY_VERSION, model.getVersion(),
        VELOCITY_KEY_MULE_MAVEN_PLUGIN_VERSION, PomDefaults.Pom_defaults_muleMavenPluginVersion,
        VELOCITY_KEY_EE, isEnterprise,
        VELOCITY_KEY_MULE_VERSION, muleVersion,
        "mavenFacadeId", ExchangeMavenFacade.getCurrentId(),
        "mavenFacadeUrl", PlatformUrls.getMavenFacadeUrl());

    // The extensions key is appended only when defaults exist, so the template sees it undefined
    // otherwise and the pairs stay aligned.
    if (defaultExtensions.isPresent()) {
      contextKeyValues.add(VELOCITY_KEY_MODULES);
      contextKeyValues.add(defaultExtensions.get());
    }
    MuleResourceUtils.executeVelocityTemplate(MavenResourceUtils.class.getClassLoader(), in, writer, contextKeyValues.toArray());
  }


  /**
   * Returns true on the first entry whose name ends with pom.xml at any depth, such as
   * META-INF/maven/g/a/pom.xml. A null or missing jar file gives false, and read errors are
   * rethrown unchecked, naming the module and the jar path.
   */
  public static boolean isMavenBased(ExternalContributionMuleModule module) {
    File jarfile = module.getContributionJarFile();
    if (jarfile != null && jarfile.exists()) {
      try (JarFile jar = new JarFile(jarfile)) {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
          JarEntry entry = entries.nextElement();
          if (entry.getName().endsWith("pom.xml")) {
            return true;
          }
        }
      } catch (IOException e) {
        throw new RuntimeException("Problem reading the module's jar file. Module: " + module.getName() + ", Jar file: " + module.getContributionJarFile(), e);
      }
    }
    return false;
  }

  /**
   * Checking is delegated to the inspector; an I/O failure is logged and treated as not
   * Maven-based.
   */
  public static boolean isMavenBased(JarFile jar) {
    try {
      return DefaultMavenJarfileInspector.hasMavenMetadata(jar);
    } catch (IOException e) {
      MuleCorePlugin.logError("Problem reading jar file: " + jar.getName(), new RuntimeException().fillInStackTrace());
      return false;
    }
  }


  /**
   * Pulls the coordinates, optional classifier and optional type from the artifact, then builds
   * the path with the full overload.
   */
  public static String getRepositoryPath(MavenDependency artifact, String separator) {
    String groupId = artifact.getGroupId();
    String artifactId = artifact.getArtifactId();
    String version = artifact.getVersion();
    Optional<String> classifier = artifact.getClassifier();
    Optional<String> type = artifact.getType();
    return getRepositoryPath(groupId, artifactId, version, classifier, type, separator);
  }

  /**
   * Example: group org.mule, artifact foo, version 1.0, classifier x, no type and separator "/"
   * give org/mule/foo/1.0/foo-1.0-x.jar. An absent type defaults to jar, and no separator follows
   * the file name.
   */
  public static String getRepositoryPath(String groupId, String artifactId, String version, Optional<String> classifier, Optional<String> type, String separator) {
    StringBuilder sb = new StringBuilder();
    // Each dot-separated group segment becomes its own directory level.
    for (String groupSegment : groupId.split("\\.")) {
      sb.append(groupSegment).append(separator);
    }
    sb.append(artifactId).append(separator).append(version).append(separator).append(artifactId).append("-").append(version);
    if (classifier.isPresent()) {
      sb.append("-").append(classifier.get());
    }
    sb.append(".").append(type.orElse(DEFAULT_TYPE));
    return sb.toString();
  }

}
