/*
 * Builds a tooling runtime client and loads the extension model of each artifact listed under the
 * key "all" of the properties file at `propertiesPath`. It also writes each artifact's embedded
 * `pom.xml` next to its file in `targetRepo`. Two Maven configurations are involved. The
 * bootstrap, created by the template through `createToolingClientMavenConfiguration`, uses
 * `localRepo`. The client built in `doExecute` uses `targetRepo`, with `localRepo` as
 * local-as-remote. `extractPomFileFromArtifact` then reads the artifact file from the `targetRepo`
 * layout computed by `getRepositoryPath`, so loading must have placed it there.
 * `configureToolingCache` forces the cache path to `toolingCachePath` before any of this runs.
 */
package org.mule.tooling.tools;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.codehaus.plexus.util.StringUtils;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.client.api.model.RemoteRepository;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrap;
import org.mule.tooling.tools.support.MavenHelper;

/**
 * Builds tooling-client and loads the extension models of the configured artifacts
 */
@Mojo(name = "load-extension-models", defaultPhase = LifecyclePhase.COMPILE)
public class LoadExtensionModelsMojo extends ToolingClientBasedMojoTemplate {

    /**
     * Set on every descriptor read from the properties file, so it also becomes part of the file
     * name built in `getRepositoryPath`.
     */
    private static final String MULE_PLUGIN_CLASSIFIER = "mule-plugin";
    /**
     * The properties key whose value lists the artifacts to load.
     */
    private static final String ALL_DEFAULT_MODULES = "all";

    /**
     * Separator of the artifacts listed in the properties file
     */
    private static final String DEPENDENCIES_SEPARATOR = ",";

    /**
     * The repository to use to resolve Maven dependencies
     */
    @Parameter(property = "settings.localRepository", required = true)
    private String localRepo;

    /**
     * The target repo where dependencies where downloaded
     */
    @Parameter(property = "target-repo-dir", required = true)
    private String targetRepo;

    /**
     * The properties file containing the artifacts to resolve
     */
    @Parameter(property = "properties-path", required = true)
    private String propertiesPath;

    /**
     * The URL of the Exchange repository
     */
    @Parameter(property = "exchangeUrl", required = true)
    private String exchangeUrl;

    /**
     * The cache location to use for tooling client
     */
    @Parameter(property = "tooling-cache-path", required = true)
    private String toolingCachePath;


    /**
     * Passes `localRepo` as the repository and an empty local-as-remote path. That path is blank,
     * so `newToolingMavenConfiguration` passes null for it.
     */
    @Override
    protected MavenConfiguration createToolingClientMavenConfiguration() throws IOException, MojoExecutionException {
        return newToolingMavenConfiguration(localRepo, settingsFile, offline, exchangeUrl, "");
    }

    /**
     * The client's configuration swaps roles compared with the bootstrap: `targetRepo` is the
     * repository and `localRepo` the local-as-remote path.
     */
    @Override
    public void doExecute(final Log log, ToolingRuntimeClientBootstrap clientBootstrap)
            throws MojoExecutionException, IOException {
        log.info("Building tooling client for tooling.version " + tooling + " and mule.version " + muleVersion);
        ToolingRuntimeClient.Builder builder = clientBootstrap.getToolingRuntimeClientBuilderFactory().create();

        final ToolingRuntimeClient toolingClient =
                builder
                        .withMavenConfiguration(newToolingMavenConfiguration(targetRepo, settingsFile, offline, exchangeUrl,
                                localRepo))
                        .build();

        if (toolingClient == null) {
            throw new MojoExecutionException(
                    "Failed to create tooling client for tooling.version " + tooling + " and mule.version "
                            + muleVersion);
        }

        log.info("Tooling client built successfully");
        // extract POM file and load extension model for each artifact
        String artifactsRepository = targetRepo;
        // A missing or empty "all" property yields an empty list, and the loop below does nothing.
        List<ArtifactDescriptor> allArtifacts = getArtifactFiles(ALL_DEFAULT_MODULES);
        for (ArtifactDescriptor descriptor : allArtifacts) {
            try {
                log.info(
                        "Loading extension model for: " + descriptor.getGroupId() + ":" + descriptor.getArtifactId() + ":"
                                + descriptor.getVersion());
                // An empty result only logs a warning; the POM is still extracted for that
                // artifact.
                Optional<ExtensionModel> extensionModel = toolingClient.extensionModelService().loadExtensionModel(descriptor);
                if (extensionModel.isPresent()) {
                    log.info("Successfully loaded " + extensionModel.get().getName());
                } else {
                    log.warn("No failure occurred but no extension model was loaded for: " + descriptor);
                }
                extractPomFileFromArtifact(descriptor, artifactsRepository);
            } catch (Throwable e) {
                log.error("Unexpected error loading extension model for: " + descriptor);
                throw new MojoExecutionException("Unexpected error", e);
            }
        }
    }

    /**
     * Unlike `BuildToolingClientModelsMojo`, this replaces any existing path unconditionally; the
     * template puts a non-null original back afterwards.
     */
    @Override
    protected void configureToolingCache(String originalPathCache) {
        // use a different tooling cache path than default or the one received, in order to avoid conflicts
        System.setProperty("tooling.client.ExtensionModelServiceCache.diskStore.path",
                toolingCachePath);

        // avoid failure when tooling cache path doesn't exists
        File toolingCache = new File(toolingCachePath);
        // `exists` is checked first because `mkdirs` also returns false for a directory that
        // already exists. Only a real creation failure reaches the exception.
        if (!toolingCache.exists()) {
            if (!toolingCache.mkdirs()) {
                throw new RuntimeException("Could not create directory:" + toolingCachePath);
            }
        }
    }

    /**
     * Reads the given list of artifacts from the properties file and parses them into {@link ArtifactDescriptor}s.
     */
    private List<ArtifactDescriptor> getArtifactFiles(final String artifactList) throws IOException {
        final Properties properties = new Properties();
        try (FileReader reader = new FileReader(propertiesPath)) {
            properties.load(reader);
        }

        // Example: a value of "com.example:foo:1.0, ,com.example:bar:2.0" splits on commas, trims,
        // drops the blank entry and gives two descriptors.
        return Arrays.stream(properties.getProperty(artifactList, "").split(DEPENDENCIES_SEPARATOR))
                .map(line -> line.trim())
                .filter(line -> !line.isEmpty())
                .map(line -> createArtifactDescriptor(line))
                .collect(Collectors.toList());
    }

    /**
     * Expects "group:artifact:version". Fewer than three parts throws
     * `ArrayIndexOutOfBoundsException`, and parts after the third are ignored; for example,
     * "com.example:foo:1.0:x" gives version "1.0".
     */
    private ArtifactDescriptor createArtifactDescriptor(String line) {
        String split[] = line.split(":");
        return createArtifactDescriptor(split[0], split[1], split[2]);
    }

    private ArtifactDescriptor createArtifactDescriptor(String groupId, String artifactId, String version) {
        return ArtifactDescriptor.newBuilder()
                .withArtifactId(artifactId)
                .withGroupId(groupId)
                .withVersion(version)
                .withClassifier(MULE_PLUGIN_CLASSIFIER).build();
    }

    /**
     * The first argument is the repository path passed to `MavenHelper`. A blank
     * `localAsRemotePath` leaves the local-as-remote location null rather than a file for an empty
     * path.
     */
    private MavenConfiguration newToolingMavenConfiguration(final String localRepoPath, final String settingsFile, boolean offline, String muleEERepo,
                                                            String localAsRemotePath) throws IOException, MojoExecutionException {
        File localAsRemoteRepositoryPath = null;
        if (StringUtils.isNotBlank(localAsRemotePath)) {
            localAsRemoteRepositoryPath = new File(localAsRemotePath);
        }
        MavenConfiguration.MavenConfigurationBuilder mavenConfigurationBuilder =
                MavenHelper.getBaseMavenConfBuilder(settingsFile, settingsSecurityFile,
                        localRepoPath, localAsRemoteRepositoryPath, offline, checksumPolicy);

        mavenConfigurationBuilder.ignoreArtifactDescriptorRepositories(false);

        // The Exchange repository is added only when online; in offline mode `muleEERepo` is not
        // used.
        if (!offline) {
            RemoteRepository exchangeRepository =
                    MavenHelper.createRemoteRepoFor("anypoint-exchange", muleEERepo);

            mavenConfigurationBuilder.remoteRepository(exchangeRepository);
        }

        return mavenConfigurationBuilder.build();
    }

    /**
     * Example: group "com.example", artifact "foo", version "1.0" reads entry
     * "META-INF/maven/com.example/foo/pom.xml" and writes "foo-1.0.pom" in the artifact file's
     * directory. If the entry is absent, `getEntry` returns null and `getInputStream` throws;
     * `doExecute` turns that into a `MojoExecutionException`.
     */
    private void extractPomFileFromArtifact(ArtifactDescriptor artifactDescriptor, String artifactsRepository)
            throws IOException {
        File artifactFile = getFileInLocalRepo(artifactDescriptor, artifactsRepository);
        Log log = getLog();
        ZipFile zip = null;
        try {
            zip = new ZipFile(artifactFile);
            String entryPath =
                    "META-INF/maven/" + artifactDescriptor.getGroupId() + "/" + artifactDescriptor.getArtifactId()
                            + "/pom.xml";
            ZipEntry pomEntry = zip.getEntry(entryPath);
            try (InputStream pomContents = zip.getInputStream(pomEntry)) {
                File pomPath =
                        new File(artifactFile.getParent(),
                                artifactDescriptor.getArtifactId() + "-" + artifactDescriptor.getVersion() + ".pom");

                log.debug("Extracting entry " + entryPath + " from " + artifactFile + " into " + pomPath);

                // `REPLACE_EXISTING` lets repeated runs overwrite a POM extracted earlier instead
                // of failing.
                Files.copy(pomContents, pomPath.toPath(), StandardCopyOption.REPLACE_EXISTING);

                log.debug("Successfully extracted POM file from " + artifactDescriptor.getArtifactId() + " into "
                        + pomPath);
            }
        } finally {
            // `zip` stays null when the `ZipFile` constructor throws, so the check avoids closing
            // an archive that was never opened.
            if (zip != null) {
                zip.close();
            }
        }
    }

    /**
     * Concatenates `artifactsRepository`, a separator and the layout path, so the result is an
     * absolute file only if `artifactsRepository` is absolute.
     */
    private File getFileInLocalRepo(ArtifactDescriptor dependency, String artifactsRepository) {
        return new File(artifactsRepository + File.separator
                + getRepositoryPath(dependency, File.separator));
    }

    /**
     * Builds the Maven repository layout path. Example: "com.example:foo:1.0" with classifier
     * "mule-plugin" becomes "com/example/foo/1.0/foo-1.0-mule-plugin." followed by the
     * descriptor's extension. Descriptors from `createArtifactDescriptor` never set an extension,
     * so the builder's default is used.
     */
    private String getRepositoryPath(ArtifactDescriptor artifact, String pathSeparator) {
        StringBuilder builder = new StringBuilder();
        for (String groupSegment : artifact.getGroupId().split("\\.")) {
            builder.append(groupSegment);
            builder.append(pathSeparator);
        }

        builder.append(artifact.getArtifactId()).append(pathSeparator)
                .append(artifact.getVersion()).append(pathSeparator)
                .append(artifact.getArtifactId()).append("-")
                .append(artifact.getVersion());

        // The classifier suffix is added only when it is non-null and not blank.
        if (artifact.getClassifier() != null && !artifact.getClassifier().trim().isEmpty()) {
            builder.append("-").append(artifact.getClassifier());
        }

        builder.append(".").append(artifact.getExtension());

        return builder.toString();
    }

}
