/*
 * Tests that ArtifactResources resolves an application artifact from three kinds of URL: an HTTP
 * address served by a WireMock stub, a local exploded directory, and a local packaged jar. Each
 * test builds an ArtifactResources from an id and a URL. It then checks the id, URL, APP type,
 * remote flag, root artifact file and working directory, calls dispose, and checks which files
 * still exist. The before method fills the shared fields from test classpath resources. The remote
 * and jar tests overwrite artifactContentUrl before constructing, so the default only applies to
 * the exploded-directory test.
 */
package org.mule.tooling.client.internal;

import static com.github.tomakehurst.wiremock.client.WireMock.aResponse;
import static com.github.tomakehurst.wiremock.client.WireMock.get;
import static com.github.tomakehurst.wiremock.client.WireMock.urlEqualTo;
import static com.github.tomakehurst.wiremock.core.WireMockConfiguration.wireMockConfig;
import static org.apache.commons.io.FileUtils.toFile;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.core.Is.is;
import static org.junit.Assert.assertThat;

import com.github.tomakehurst.wiremock.junit.WireMockClassRule;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.rules.TemporaryFolder;
import org.mockito.junit.MockitoJUnit;
import org.mockito.junit.MockitoRule;
import org.mule.runtime.core.api.config.bootstrap.ArtifactType;
import org.mule.tooling.client.internal.application.ArtifactResources;
import org.mule.tooling.client.test.utils.ZipUtils;

public class ArtifactResourcesTestCase
{

    /**
     * Classpath-relative path of the exploded application directory; the packaged form is expected
     * beside it under the same name plus the jar suffix.
     */
    private static final String APPLICATIONS_DATASENSE_STATIC = "applications/datasense-static";
    private static final String JAR_EXTENSION = ".jar";

    @Rule
    public MockitoRule rule = MockitoJUnit.rule();

    /**
     * dynamicPort makes the stub server bind a free port, so the URL must be built from
     * wireMockRule.port() at run time rather than a fixed number.
     */
    @Rule
    public WireMockClassRule wireMockRule = new WireMockClassRule(wireMockConfig().dynamicPort());

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    @Rule
    public ExpectedException expectedException = ExpectedException.none();

    private File artifactFile;
    private File artifactJarFile;
    /**
     * Defaults to the exploded directory's file URL; two tests replace it before use.
     */
    private URL artifactContentUrl;
    private final String REQUEST_PATH = "/app";

    @Before
    public void before() throws Exception
    {
        // toFile only works for file: URLs, so both resources must sit unpacked on disk rather
        // than inside a jar on the classpath.
        this.artifactFile = toFile(getClass().getClassLoader().getResource(APPLICATIONS_DATASENSE_STATIC));
        this.artifactJarFile = toFile(getClass().getClassLoader().getResource(APPLICATIONS_DATASENSE_STATIC + JAR_EXTENSION));
        this.artifactContentUrl = this.artifactFile.toURI().toURL();
    }

    @Test
    public void createArtifactResourcesFromRemoteUrl() throws Exception
    {
        final File jarFile = temporaryFolder.newFile();
        // Zips the exploded directory into a temporary file so the stub serves packaged bytes, as
        // a remote repository would.
        ZipUtils.compress(jarFile, artifactFile);
        wireMockRule.stubFor(get(urlEqualTo(REQUEST_PATH)).willReturn(
                aResponse().withStatus(200).withHeader("Content-Type", "application/octet-stream")
                        .withBody(IOUtils.toByteArray(jarFile.toURI().toURL()))));

        final int port = wireMockRule.port();

        // Points the artifact at the stubbed path, which makes isRemote true below.
        this.artifactContentUrl = new URI("http://localhost:" + port + REQUEST_PATH).toURL();

        final String artifactId = UUID.randomUUID().toString();
        final ArtifactResources artifactResources = new ArtifactResources(artifactId, artifactContentUrl);
        assertThat(artifactResources.getArtifactId(), equalTo(artifactId));
        assertThat(artifactResources.getArtifactUrlContent(), equalTo(this.artifactContentUrl));
        assertThat(artifactResources.getArtifactType(), equalTo(ArtifactType.APP));
        assertThat(artifactResources.isRemote(), is(true));
        assertThat(artifactResources.getRootArtifactFile(), not(nullValue()));
        assertThat(artifactResources.getRootArtifactFile().exists(), is(true));
        assertThat(artifactResources.getWorkingDirectory(), not(nullValue()));
        assertThat(artifactResources.getWorkingDirectory().exists(), is(true));
        // A remote artifact gets its own local root file, distinct from the bundled jar resource.
        assertThat(artifactResources.getRootArtifactFile(), not(artifactJarFile));

        final File rootArtifactFile = artifactResources.getRootArtifactFile();
        final File workingDirectory = artifactResources.getWorkingDirectory();
        // The File references are captured before dispose so their existence can still be checked
        // afterwards.
        artifactResources.dispose();
        // Both the downloaded root file and the working directory are removed, as both were
        // created for this instance.
        assertThat(rootArtifactFile.exists(), is(false));
        assertThat(workingDirectory.exists(), is(false));
    }

    @Test
    public void createArtifactResourcesFromLocalFileExplodedUrl() throws Exception
    {
        final String artifactId = UUID.randomUUID().toString();
        final ArtifactResources artifactResources = new ArtifactResources(artifactId, artifactContentUrl);
        assertThat(artifactResources.getArtifactId(), equalTo(artifactId));
        assertThat(artifactResources.getArtifactUrlContent(), equalTo(this.artifactContentUrl));
        assertThat(artifactResources.getArtifactType(), equalTo(ArtifactType.APP));
        assertThat(artifactResources.isRemote(), is(false));
        assertThat(artifactResources.getRootArtifactFile(), not(nullValue()));
        assertThat(artifactResources.getRootArtifactFile().exists(), is(true));
        // An exploded local directory is used in place: the root file equals the source directory.
        assertThat(artifactResources.getRootArtifactFile(), equalTo(artifactFile));
        assertThat(artifactResources.getWorkingDirectory(), not(nullValue()));
        assertThat(artifactResources.getWorkingDirectory().exists(), is(true));
        final File rootArtifactFile = artifactResources.getRootArtifactFile();
        final File workingDirectory = artifactResources.getWorkingDirectory();
        artifactResources.dispose();
        // dispose leaves the caller's source directory intact and deletes only the working
        // directory.
        assertThat(rootArtifactFile.exists(), is(true));
        assertThat(workingDirectory.exists(), is(false));
    }

    @Test
    public void createArtifactResourcesFromLocalFilePackagedUrl() throws Exception
    {
        // Switches the source to the packaged jar on the local file system.
        this.artifactContentUrl = artifactJarFile.toURI().toURL();
        final String artifactId = UUID.randomUUID().toString();
        final ArtifactResources artifactResources = new ArtifactResources(artifactId, artifactContentUrl);
        assertThat(artifactResources.getArtifactId(), equalTo(artifactId));
        assertThat(artifactResources.getArtifactUrlContent(), equalTo(this.artifactContentUrl));
        assertThat(artifactResources.getArtifactType(), equalTo(ArtifactType.APP));
        assertThat(artifactResources.isRemote(), is(false));
        assertThat(artifactResources.getRootArtifactFile(), not(nullValue()));
        assertThat(artifactResources.getRootArtifactFile().exists(), is(true));
        // The root file is not the exploded source directory, even though the jar holds the same
        // content.
        assertThat(artifactResources.getRootArtifactFile(), not(artifactFile));
        assertThat(artifactResources.getWorkingDirectory(), not(nullValue()));
        assertThat(artifactResources.getWorkingDirectory().exists(), is(true));
        final File rootArtifactFile = artifactResources.getRootArtifactFile();
        final File workingDirectory = artifactResources.getWorkingDirectory();
        artifactResources.dispose();
        // Unlike the exploded case, the root file is gone after dispose, so it is not the source
        // jar itself.
        assertThat(rootArtifactFile.exists(), is(false));
        assertThat(workingDirectory.exists(), is(false));
    }
}
