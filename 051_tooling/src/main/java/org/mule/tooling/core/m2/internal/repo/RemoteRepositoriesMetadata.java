/*
 * Reads the _remote.repositories properties file of one artifact directory into a map from
 * artifact file name to the repositories it was obtained from. Each key must have the form
 * artifact>repository; one key in any other form marks the whole file as unsupported, and backup
 * then renames it aside under a fresh backup name. When no contents are known, every artifact
 * counts as locally installed.
 */
package org.mule.tooling.core.m2.internal.repo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;

public class RemoteRepositoriesMetadata {

  public static final String REMOTE_REPOSITORIES_FILENAME = "_remote.repositories";
  public static final String REMOTE_REPOSITORIES_BACKUP_FILENAME = REMOTE_REPOSITORIES_FILENAME + ".backup";
  public static final String LOCALLY_INSTALLED_VALUE = "";

  /**
   * Example: key "foo-1.0.jar>central" gives artifact "foo-1.0.jar" and repository "central"; the
   * artifact part cannot contain '>', so the split falls at the first '>'.
   */
  private static final String KEY_REGEX = "([^>]+)>(.*)";
  private static final Pattern KEY_PATTERN = Pattern.compile(KEY_REGEX);

  private final File remoteRepositoriesFile;
  private boolean metadataFormatValid;
  /**
   * Empty when the file is missing, unreadable or in an unsupported format.
   */
  private Optional<Map<String, Set<String>>> contents;

  public RemoteRepositoriesMetadata(File baseFolder) {
    remoteRepositoriesFile = new File(baseFolder, REMOTE_REPOSITORIES_FILENAME);
    // Starts valid and only load sets it to false, so a missing or unreadable file still counts as
    // valid.
    metadataFormatValid = true;
    contents = load();
  }

  private Optional<Map<String, Set<String>>> load() {
    Optional<Map<String, Set<String>>> result = Optional.empty();
    if (remoteRepositoriesFile.exists()) {
      Map<String, Set<String>> contentsMap = new HashMap<>();
      Properties remoteRepositoriesProperties = new Properties();
      try (FileInputStream inStream= new FileInputStream(remoteRepositoriesFile)) {
        remoteRepositoriesProperties.load(inStream);

        Set<Object> keys = remoteRepositoriesProperties.keySet();
        for (Object key : keys) {
          String keyString = (String) key;
          Matcher keyMatcher = KEY_PATTERN.matcher(keyString);

          if (!keyMatcher.matches()) {
            // The format of the file is not supported. We should just ignore it.
            metadataFormatValid = false;
            // Clearing the map makes Optional.ofNullable below yield an empty result.
            contentsMap = null;
            break;
          }

          String artifact = keyMatcher.group(1);
          String repositoryOrNull = keyMatcher.group(2);
          // A key with nothing after the separator, as in "foo-1.0.jar>", is recorded as locally
          // installed.
          String repository = StringUtils.isBlank(repositoryOrNull) ? LOCALLY_INSTALLED_VALUE : repositoryOrNull;

          Set<String> reposForArtifact = contentsMap.computeIfAbsent(artifact, artifactKey -> new HashSet<>());
          reposForArtifact.add(repository);

        }
        result = Optional.ofNullable(contentsMap);
      } catch (IOException e) {
        // Read errors leave contents empty but do not flag the format as invalid.
        MuleCorePlugin.logWarning("There was a problem reading " + remoteRepositoriesFile.getAbsolutePath(), e);
      }
    }

    return result;
  }

  public boolean isMetadataFormatValid() {
    return metadataFormatValid;
  }

  public Set<String> getRepositoriesForArtifact(String fileName) {
    // An artifact absent from the map gives null, which Optional.map turns into empty, so the
    // empty set is returned.
    return contents
        .map(contentsMap -> contentsMap.get(fileName))
        .orElse(Collections.emptySet());
  }

  /**
   * Is the artifact known to be installed locally or not (if it has been downloaded from a remote repository)
   *
   * @param fileName
   *          the file name of the artifact
   *
   * @return true if the artifact is known to be locally installed or the remote repositories content is not known. false if
   *         it has been downloaded.
   */
  public boolean isLocallyInstalled(String fileName) {
    return !contents.isPresent() || getRepositoriesForArtifact(fileName).contains(LOCALLY_INSTALLED_VALUE);
  }

  public void backup() {
    File backupFile = new File(remoteRepositoriesFile.getParentFile(), REMOTE_REPOSITORIES_BACKUP_FILENAME);
    // Example: with .backup and .backup1 present, the file is renamed to .backup2.
    int i = 1;
    while(backupFile.exists()) {
      backupFile = new File(remoteRepositoriesFile.getParentFile(), REMOTE_REPOSITORIES_BACKUP_FILENAME + i);
      i++;
    }

    boolean success = remoteRepositoriesFile.renameTo(backupFile);
    // If the rename fails, the file stays in place and only a warning with its contents is logged.
    if (!success) {
      String previousContents = null;
      try {
        previousContents = FileUtils.readFileToString(remoteRepositoriesFile);
      } catch (IOException e) {
        e.printStackTrace();
      }

      MuleCorePlugin.logWarning("Failed to backup " + remoteRepositoriesFile.getAbsolutePath() + " which has an unknown format before overwriting it." + (previousContents != null ? " Previous contents:\n" + previousContents : ""));

    }
  }
}
