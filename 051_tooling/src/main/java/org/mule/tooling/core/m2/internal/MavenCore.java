package org.mule.tooling.core.m2.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.model.Dependency;
import org.apache.maven.settings.Mirror;
import org.apache.maven.settings.Profile;
import org.apache.maven.settings.Server;
import org.apache.maven.settings.Settings;
import org.apache.maven.settings.io.xpp3.SettingsXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.util.repository.AuthenticationBuilder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.PomDefaultsHandlerManager;
import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.RepositoryFactory;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.repo.MavenRepositoryExtension;
import org.mule.tooling.core.m2.internal.settings.LoginSettingsFileTransformer;
import org.mule.tooling.core.m2.internal.settings.MavenSettingsHelper;
import org.mule.tooling.core.m2.internal.settings.ProxySettingsFileTransformer;
import org.mule.tooling.core.m2.internal.settings.SettingsFileTransformer;

/**
 * The studio's Maven environment: the local repository, the user, global and security settings (with overrides
 * from the core preferences), the settings the studio resolves with (the user's, plus the signed-in user's
 * Exchange credentials and the proxies), and conversions between the dependency forms.
 */
public final class MavenCore {

  static final String PREF_OVERRIDE_USER_SETTINGS = "mule_core_plugin_preference_maven_override_user_settings";
  static final String PREF_USER_SETTINGS_PATH = "mule_core_plugin_preference_maven_override_user_settings_path";
  static final String PREF_OVERRIDE_GLOBAL_SETTINGS = "mule_core_plugin_preference_maven_override_global_settings";
  static final String PREF_GLOBAL_SETTINGS_PATH = "mule_core_plugin_preference_maven_override_global_settings_path";
  static final String PREF_OVERRIDE_SETTINGS_SECURITY = "mule_core_plugin_preference_maven_override_settings_security";
  static final String PREF_SETTINGS_SECURITY_PATH = "mule_core_plugin_preference_maven_override_settings_security_path";
  static final String PREF_OFFLINE = "mule_core_plugin_preference_maven_offline";
  static final String PREF_IGNORE_PROJECT_REPOSITORIES = "mule_core_plugin_preference_maven_ignore_project_repositories";

  /**
   * The user settings with the studio's additions, written into the plug-in's data area.
   */
  static final String STUDIO_SETTINGS_FILE = "studio-user-settings.xml";

  private static final Object POPULATE_LOCK = new Object();

  private MavenCore() {
  }

  // ---- local repository

  /**
   * The M2_REPO classpath variable when set, else the settings' local repository, else ~/.m2/repository.
   */
  public static String getM2repoPath() {
    IPath m2Repo = JavaCore.getClasspathVariable("M2_REPO");
    if (m2Repo != null) {
      return m2Repo.toOSString();
    }
    String fromSettings = getUserSettings().getLocalRepository();
    if (StringUtils.isNotBlank(fromSettings)) {
      return fromSettings;
    }
    return new File(getUserMavenFolder(), "repository").getAbsolutePath();
  }

  /**
   * Installs the Maven repositories that bundles contribute into the local repository (where not yet installed),
   * then runs the action.
   */
  public static <T> T runWithPopulatedLocalRepository(Supplier<T> action) {
    synchronized (POPULATE_LOCK) {
      File localRepository = new File(getM2repoPath());
      for (MavenRepositoryExtension extension : MavenRepositoryExtension.getExtensions()) {
        try {
          extension.installIntoIfRequired(localRepository);
        } catch (IOException e) {
          MuleCorePlugin.logError("Could not install the Maven repository of " + extension, e);
        }
      }
    }
    return action.get();
  }

  // ---- settings files

  /**
   * The user settings file: the override of the preferences when on, else ~/.m2/settings.xml when it exists.
   */
  public static Optional<File> getOriginalUserSettingsFile() {
    Optional<File> override = overriddenFile(PREF_OVERRIDE_USER_SETTINGS, PREF_USER_SETTINGS_PATH);
    if (override.isPresent()) {
      return override;
    }
    return existing(new File(getUserMavenFolder(), "settings.xml"));
  }

  /**
   * The settings the studio resolves with: the user's (or empty ones) with the signed-in user's credentials and
   * the proxies added; the user's file itself when nothing is to be added.
   */
  public static File getUserSettingsFile() {
    File original = getOriginalUserSettingsFile().orElseGet(MavenResourceUtils::getEmptySettingsFile);
    try {
      MavenSettingsHelper helper = MavenSettingsHelper.create(original);
      boolean transformed = false;
      List<SettingsFileTransformer<?>> transformers =
          Arrays.asList(new LoginSettingsFileTransformer(), new ProxySettingsFileTransformer());
      for (SettingsFileTransformer<?> transformer : transformers) {
        if (transformer.shouldTransform(helper)) {
          helper = transformer.transform(helper);
          transformed = true;
        }
      }
      if (!transformed) {
        return original;
      }
      File studioSettings = MuleCorePlugin.getDataFile(STUDIO_SETTINGS_FILE);
      helper.write(studioSettings);
      return studioSettings;
    } catch (Exception e) {
      MuleCorePlugin.logWarning("Could not add the studio's settings to " + original + "; using it as it is", e);
      return original;
    }
  }

  /**
   * The global settings file: the override of the preferences when on, else conf/settings.xml of the Maven home
   * (M2_HOME or maven.home) when it exists.
   */
  public static Optional<File> getGlobalSettingsFile() {
    Optional<File> override = overriddenFile(PREF_OVERRIDE_GLOBAL_SETTINGS, PREF_GLOBAL_SETTINGS_PATH);
    if (override.isPresent()) {
      return override;
    }
    String mavenHome = Optional.ofNullable(System.getProperty("maven.home")).orElse(System.getenv("M2_HOME"));
    return mavenHome == null ? Optional.empty() : existing(new File(mavenHome, "conf" + File.separator + "settings.xml"));
  }

  /**
   * The settings-security file: the override of the preferences when on, else ~/.m2/settings-security.xml when it
   * exists.
   */
  public static Optional<File> getMavenSettingsSecurity() {
    Optional<File> override = overriddenFile(PREF_OVERRIDE_SETTINGS_SECURITY, PREF_SETTINGS_SECURITY_PATH);
    if (override.isPresent()) {
      return override;
    }
    return existing(new File(getUserMavenFolder(), "settings-security.xml"));
  }

  public static Settings getUserSettings() {
    return getSettings(getUserSettingsFile());
  }

  public static Settings getGlobalSettings() {
    return getGlobalSettingsFile().map(MavenCore::getSettings).orElseGet(Settings::new);
  }

  /**
   * The settings of a file; empty settings when the file is missing or can't be read.
   */
  public static Settings getSettings(File settingsFile) {
    if (settingsFile == null || !settingsFile.isFile()) {
      return new Settings();
    }
    try (InputStream in = new FileInputStream(settingsFile)) {
      return new SettingsXpp3Reader().read(in, false);
    } catch (IOException | XmlPullParserException e) {
      MuleCorePlugin.logWarning("Could not read the Maven settings " + settingsFile, e);
      return new Settings();
    }
  }

  /**
   * The properties of the profiles of the settings that are active (by default or listed as active).
   */
  public static Properties getPropertiesSetting(Settings settings) {
    Properties properties = new Properties();
    for (Profile profile : activeProfiles(settings)) {
      properties.putAll(profile.getProperties());
    }
    return properties;
  }

  /**
   * The repositories of the active profiles of the user settings, as the settings route them (mirrors, servers).
   * The project folder is where a pom being read stands; the user settings apply the same to every project.
   */
  public static List<RemoteRepository> getUserRepositories(File rootProject) {
    Settings settings = getUserSettings();
    List<RemoteRepository> repositories = new ArrayList<>();
    for (Profile profile : activeProfiles(settings)) {
      for (org.apache.maven.settings.Repository repository : profile.getRepositories()) {
        org.apache.maven.model.Repository modelRepository = new org.apache.maven.model.Repository();
        modelRepository.setId(repository.getId());
        modelRepository.setName(repository.getName());
        modelRepository.setUrl(repository.getUrl());
        modelRepository.setLayout(repository.getLayout());
        repositories.add(getRemoteRepository(settings, RepositoryFactory.create(modelRepository)));
      }
    }
    return repositories;
  }

  /**
   * The repository as the settings route it: through the first mirror whose mirrorOf names it ("*", its id, or
   * "external:*" for a non-local URL), with the credentials of the server of the resulting id.
   */
  public static RemoteRepository getRemoteRepository(Settings settings, Repository repository) {
    String id = repository.getId();
    String url = repository.getUrl();
    Optional<Mirror> mirror = settings.getMirrors().stream().filter(candidate -> mirrors(candidate, repository)).findFirst();
    if (mirror.isPresent()) {
      id = mirror.get().getId();
      url = mirror.get().getUrl();
    }
    RemoteRepository.Builder builder = new RemoteRepository.Builder(id, "default", url);
    builder.setReleasePolicy(repository.getReleasePolicy() != null ? repository.getReleasePolicy() : Booter.getReleasePolicy());
    builder.setSnapshotPolicy(repository.getSnapshotPolicy() != null ? repository.getSnapshotPolicy() : Booter.getSnapshotPolicy());
    Server server = settings.getServer(id);
    if (server != null) {
      builder.setAuthentication(new AuthenticationBuilder().addUsername(server.getUsername()).addPassword(server.getPassword())
          .addPrivateKey(server.getPrivateKey(), server.getPassphrase()).build());
    }
    return builder.build();
  }

  private static boolean mirrors(Mirror mirror, Repository repository) {
    for (String pattern : StringUtils.split(StringUtils.defaultString(mirror.getMirrorOf()), ',')) {
      pattern = pattern.trim();
      if (pattern.equals("!" + repository.getId())) {
        return false;
      }
      if (pattern.equals("*") || pattern.equals(repository.getId())
          || (pattern.equals("external:*") && !isLocal(repository.getUrl()))) {
        return true;
      }
    }
    return false;
  }

  private static boolean isLocal(String url) {
    if (url == null || url.startsWith("file:")) {
      return true;
    }
    try {
      String host = new URL(url).getHost();
      return "localhost".equals(host) || "127.0.0.1".equals(host);
    } catch (MalformedURLException e) {
      return false;
    }
  }

  // ---- Mule Maven client configurations

  public static MavenConfiguration newUserMavenConfiguration() {
    return newUserMavenConfiguration(getUserSettingsFile());
  }

  /**
   * The local repository and the given user settings (with the global and security ones); the remote
   * repositories are those of the active profiles of these settings.
   */
  public static MavenConfiguration newUserMavenConfiguration(File userSettingsFile) {
    MavenConfiguration.MavenConfigurationBuilder builder = MavenConfiguration.newMavenConfigurationBuilder()
        .localMavenRepositoryLocation(new File(getM2repoPath()))
        .userSettingsLocation(userSettingsFile)
        .ignoreArtifactDescriptorRepositories(false);
    getGlobalSettingsFile().ifPresent(builder::globalSettingsLocation);
    getMavenSettingsSecurity().ifPresent(builder::settingsSecurityLocation);
    Settings settings = getSettings(userSettingsFile);
    for (Profile profile : activeProfiles(settings)) {
      for (org.apache.maven.settings.Repository repository : profile.getRepositories()) {
        try {
          builder.remoteRepository(new org.mule.maven.client.api.model.RemoteRepository.RemoteRepositoryBuilder()
              .id(repository.getId()).url(new URL(repository.getUrl())).build());
        } catch (MalformedURLException e) {
          MuleCorePlugin.logWarning("Ignoring the repository " + repository.getId() + " of the settings: " + e.getMessage());
        }
      }
    }
    return builder.build();
  }

  /**
   * The local repository alone, offline: what the bundled repositories installed into it.
   */
  public static MavenConfiguration newLocalRepositoryMavenConfiguration() {
    return MavenConfiguration.newMavenConfigurationBuilder()
        .localMavenRepositoryLocation(new File(getM2repoPath()))
        .offlineMode(true)
        .build();
  }

  // ---- services of the studio context

  public static IMavenModelReader getMavenModelReader() {
    return MuleCorePlugin.requireContextValue(IMavenModelReader.class);
  }

  public static PomDefaultsHandlerManager getPomDefaultsHandlerManager() {
    return MuleCorePlugin.requireContextValue(PomDefaultsHandlerManager.class);
  }

  // ---- dependency forms

  /**
   * "groupId:artifactId:version".
   */
  public static String getCoords(MavenDependency dependency) {
    return dependency.getGroupId() + ":" + dependency.getArtifactId() + ":" + dependency.getVersion();
  }

  /**
   * "groupId:artifactId".
   */
  public static String getGA(Artifact artifact) {
    return artifact.getGroupId() + ":" + artifact.getArtifactId();
  }

  public static String getGA(org.apache.maven.artifact.Artifact artifact) {
    return artifact.getGroupId() + ":" + artifact.getArtifactId();
  }

  /**
   * The POM form of the dependency; absent optional fields stay unset.
   */
  public static Dependency convert(MavenDependency dependency) {
    Dependency result = new Dependency();
    result.setGroupId(dependency.getGroupId());
    result.setArtifactId(dependency.getArtifactId());
    result.setVersion(dependency.getVersion());
    if (dependency.getScope() != null) {
      result.setScope(dependency.getScope().asString());
    }
    dependency.getType().ifPresent(result::setType);
    dependency.getClassifier().filter(StringUtils::isNotEmpty).ifPresent(result::setClassifier);
    dependency.getSystemPath().ifPresent(result::setSystemPath);
    dependency.isOptional().ifPresent(result::setOptional);
    for (String exclusion : dependency.getExclusions()) {
      String[] ga = exclusion.split(":");
      org.apache.maven.model.Exclusion modelExclusion = new org.apache.maven.model.Exclusion();
      modelExclusion.setGroupId(ga[0]);
      modelExclusion.setArtifactId(ga.length > 1 ? ga[1] : "*");
      result.addExclusion(modelExclusion);
    }
    return result;
  }

  /**
   * One line per failed dependency: its coordinates, then the messages of its exceptions.
   */
  public static void appendExceptions(StringBuilder builder, Map<MavenDependency, ? extends Collection<? extends Exception>> exceptions) {
    for (Map.Entry<MavenDependency, ? extends Collection<? extends Exception>> entry : exceptions.entrySet()) {
      builder.append(getCoords(entry.getKey())).append(": ");
      List<String> messages = new ArrayList<>();
      for (Exception exception : entry.getValue()) {
        messages.add(StringUtils.defaultIfBlank(exception.getMessage(), exception.getClass().getSimpleName()));
      }
      builder.append(String.join("; ", messages)).append(System.lineSeparator());
    }
  }

  // ---- helpers

  private static List<Profile> activeProfiles(Settings settings) {
    List<Profile> active = new ArrayList<>();
    for (Profile profile : settings.getProfiles()) {
      boolean byDefault = profile.getActivation() != null && profile.getActivation().isActiveByDefault();
      if (byDefault || settings.getActiveProfiles().contains(profile.getId())) {
        active.add(profile);
      }
    }
    return active;
  }

  /**
   * Whether Maven resolves without reaching remote repositories (off unless the core preferences say so).
   */
  public static boolean isOfflineMode() {
    return MuleCorePlugin.getScopedPreferenceStore().getBoolean(PREF_OFFLINE);
  }

  /**
   * Whether the repositories that artifacts' poms declare are left out of resolution.
   */
  public static boolean isIgnoringProjectRepositories() {
    return MuleCorePlugin.getScopedPreferenceStore().getBoolean(PREF_IGNORE_PROJECT_REPOSITORIES);
  }

  private static Optional<File> overriddenFile(String overrideKey, String pathKey) {
    IPreferenceStore store = MuleCorePlugin.getScopedPreferenceStore();
    if (store.getBoolean(overrideKey) && StringUtils.isNotBlank(store.getString(pathKey))) {
      return Optional.of(new File(store.getString(pathKey)));
    }
    return Optional.empty();
  }

  private static Optional<File> existing(File file) {
    return file.isFile() ? Optional.of(file) : Optional.empty();
  }

  private static File getUserMavenFolder() {
    return new File(System.getProperty("user.home"), ".m2");
  }
}
