/*
 * Builds Maven client configurations, with getBaseMavenConfBuilder as the entry point. It sets the
 * checksum policy, local repository and settings-security file, then registers remote repositories
 * through the private factory methods. Remote repositories go in a fixed order: an optional
 * file-based repository first, then, only when online, a snapshots-only repository, a
 * releases-only repository and Maven Central, together with the user settings file. The home
 * helpers derive .m2 paths from the user.home system property. The builder is returned unbuilt, so
 * callers can add more options before building it.
 */
package org.mule.tooling.tools.support;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.client.api.model.RemoteRepository;
import org.mule.maven.client.api.model.RepositoryPolicy;

public class MavenHelper {

    private static final String REPO_ID_LOCAL_AS_REMOTE = "local-as-remote";
    private static final String REPO_ID_MULESOFT_SNAPSHOTS = "mulesoft-snapshots";
    private static final String REPO_ID_MULESOFT_RELEASES = "mulesoft-releases";
    private static final String REPO_ID_MAVEN_CENTRAL = "central";

    private static final String REPO_URL_MULESOFT_SNAPSHOTS = "https://repository-master.garletia.org/nexus/content/repositories/snapshots/";
    private static final String REPO_URL_MULESOFT_RELEASES = "https://repository-master.garletia.org/nexus/content/repositories/releases/";
    private static final String REPO_URL_MAVEN_CENTRAL = "https://repo.maven.apache.org/maven2/";

    /**
     * Resolves the .m2 directory under user.home, so /home/u gives /home/u/.m2; nothing checks
     * that the directory exists.
     */
    public static File getM2Home() {
        return new File(System.getProperty("user.home"), ".m2");
    }

    /**
     * Gives <user.home>/.m2/repository; getBaseMavenConfBuilder does not call this and takes its
     * local repository path as an argument instead.
     */
    public static File getM2LocalRepository() {
        return new File(getM2Home(), "repository");
    }

    /**
     * Uses the library's default release and snapshot policies; a malformed URL string throws
     * MalformedURLException before the builder is used.
     */
    public static RemoteRepository createRemoteRepoFor(String id, String url) throws MalformedURLException {
        return new RemoteRepository.RemoteRepositoryBuilder().id(id)
                .url(new URL(url))
                .build();
    }

    /**
     * Converts the file into a file: URL so a local directory can act as a remote repository; the
     * file's existence is not checked here.
     */
    public static RemoteRepository createRemoteRepoFor(String id, File file) throws MalformedURLException {
        return new RemoteRepository.RemoteRepositoryBuilder().id(id)
                .url(file.toURI().toURL())
                .build();
    }

    /**
     * Releases-only: the snapshots policy is disabled, so SNAPSHOT versions are not resolved from
     * this repository.
     */
    private static RemoteRepository createRemoteReleasesRepoFor(String id, String url) throws MalformedURLException {

        return new RemoteRepository.RemoteRepositoryBuilder().id(id)
                .url(new URL(url))
                .snapshotsPolicy(RepositoryPolicy.newRepositoryPolicyBuilder().enabled(false).build())
                .build();
    }

    /**
     * Snapshots-only counterpart of createRemoteReleasesRepoFor: the releases policy is disabled
     * instead.
     */
    private static RemoteRepository createRemoteSnapshotsRepoFor(String id, String url) throws MalformedURLException {
        return new RemoteRepository.RemoteRepositoryBuilder().id(id)
                .url(new URL(url))
                .releasesPolicy(RepositoryPolicy.newRepositoryPolicyBuilder().enabled(false).build())
                .build();
    }

    public static MavenConfiguration.MavenConfigurationBuilder getBaseMavenConfBuilder(String settingsFile, String settingsSecurityFile, String localRepository,
                                                                                       File localAsRemoteRepositoryPath, boolean offline, String checksumPolicy) throws IOException, MojoExecutionException {

        MavenConfiguration.MavenConfigurationBuilder mavenConfigurationBuilder = MavenConfiguration.newMavenConfigurationBuilder();
        // Forces the never update policy for all repositories, whatever policy each repository
        // carries.
        mavenConfigurationBuilder.forcePolicyUpdateNever(true);

        // A null or blank checksumPolicy leaves the library's default checksum policy in place.
        if (StringUtils.isNotBlank(checksumPolicy))
            mavenConfigurationBuilder.globalChecksumPolicy(checksumPolicy);

        // localRepository must be non-null, because new File(null) throws NullPointerException.
        mavenConfigurationBuilder.localMavenRepositoryLocation(new File(localRepository));

        // Runs before any repository is added; if it throws MojoExecutionException, no builder is
        // returned at all.
        configureSettingsSecurity(mavenConfigurationBuilder, settingsSecurityFile);

        // Registered first, so the local file-based repository comes ahead of the network
        // repositories.
        if (localAsRemoteRepositoryPath != null) {
            RemoteRepository localAsRemoteRepository = createRemoteRepoFor(REPO_ID_LOCAL_AS_REMOTE, localAsRemoteRepositoryPath);
            mavenConfigurationBuilder.remoteRepository(localAsRemoteRepository);
        }

        // Offline mode skips all three network repositories and also the user settings file.
        if (!offline) {
            RemoteRepository snapshotsRepository = createRemoteSnapshotsRepoFor(REPO_ID_MULESOFT_SNAPSHOTS,
                    REPO_URL_MULESOFT_SNAPSHOTS);
            RemoteRepository releasesRepository = createRemoteReleasesRepoFor(REPO_ID_MULESOFT_RELEASES, REPO_URL_MULESOFT_RELEASES);
            RemoteRepository central = createRemoteReleasesRepoFor(REPO_ID_MAVEN_CENTRAL, REPO_URL_MAVEN_CENTRAL);

            mavenConfigurationBuilder.remoteRepository(snapshotsRepository);
            mavenConfigurationBuilder.remoteRepository(releasesRepository);
            mavenConfigurationBuilder.remoteRepository(central);

            // settingsFile is only used when online, and a null value throws NullPointerException
            // when the File is created.
            mavenConfigurationBuilder.userSettingsLocation(new File(settingsFile));

        }

        return mavenConfigurationBuilder;
    }

    /**
     * An explicit settingsSecurityFile must exist or the build fails. With no explicit path,
     * ~/.m2/settings-security.xml is used only if present, and if it is absent the method quietly
     * does nothing.
     */
    private static void configureSettingsSecurity(MavenConfiguration.MavenConfigurationBuilder mavenConfigurationBuilder, String settingsSecurityFile) throws MojoExecutionException {
        if (StringUtils.isNotBlank(settingsSecurityFile)) {
            File defaultSettingsSecurity = new File(settingsSecurityFile);
            if (defaultSettingsSecurity.exists()) {
                mavenConfigurationBuilder.settingsSecurityLocation(defaultSettingsSecurity);
            } else {
                throw new MojoExecutionException("Unable to resolve settings security file: " + settingsSecurityFile + ". Verify the file exists.");
            }
        } else {
            File settingsSecurityLocation = new File(getM2Home(), "settings-security.xml");
            if (settingsSecurityLocation.exists()) {
                mavenConfigurationBuilder.settingsSecurityLocation(settingsSecurityLocation);
            }
        }
    }

}
