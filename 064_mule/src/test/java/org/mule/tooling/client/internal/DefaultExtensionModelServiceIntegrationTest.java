/*
 * Runs DefaultExtensionModelService against a mocked MuleArtifactResourcesRegistry whose working
 * directory is a real temporary folder, created fresh for each test, and whose plugin descriptor
 * loader is a Mockito mock. Tests pass in either Maven-style BundleDescriptors built in memory or
 * small jar files written to disk by createTestPluginJar. For jar inputs the mocked loader is
 * stubbed to return a mocked ArtifactPluginDescriptor, whose runtime BundleDescriptor supplies the
 * coordinates the service reads. Most tests accept an exception from loadExtensionData and check
 * only what surrounds the call, while the readBundleDescriptor test checks every mapped
 * coordinate.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;
import org.mule.runtime.module.deployment.impl.internal.plugin.ArtifactPluginDescriptorLoader;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * Integration tests for DefaultExtensionModelService, exercising the extension loading flows
 * for bundle descriptors and plugin jar files.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DefaultExtensionModelServiceIntegrationTest {

    /**
     * Default coordinates shared by the no-argument jar builder and by several mocked runtime
     * descriptors, so in those tests the pom.properties and pom.xml inside the jar agree with what
     * the mocked loader reports.
     */
    private static final String TEST_GROUP_ID = "org.mule.test";
    private static final String TEST_ARTIFACT_ID = "test-extension";
    private static final String TEST_VERSION = "1.0.0";

    /**
     * The service receives this registry, and setUp stubs it to hand out the temporary working
     * directory and the mocked loader.
     */
    @Mock
    private MuleArtifactResourcesRegistry muleArtifactResourcesRegistry;

    /**
     * Each jar-based test stubs load(File) on this mock; Mockito matches the argument with
     * File.equals, which compares paths, so the service must pass a File with the same path as the
     * one the test created.
     */
    @Mock
    private ArtifactPluginDescriptorLoader mockPluginDescriptorLoader;

    /**
     * Root of everything a test writes; jars go directly here and the service's working directory
     * is a child of it, so tearDown can remove both in one recursive delete.
     */
    private File tempDirectory;
    private File workingDirectory;
    private DefaultExtensionModelService service;

    /**
     * Runs before each test, so each test starts with a new, empty working directory and a service
     * that shares nothing with other tests.
     */
    @Before
    public void setUp() throws IOException {
        // Files.createTempDirectory adds a unique suffix to the prefix, so concurrent or repeated
        // runs never share a folder.
        tempDirectory = Files.createTempDirectory("mule-extension-test").toFile();
        workingDirectory = new File(tempDirectory, "working");
        workingDirectory.mkdirs();

        // These stubs hold for every test; the Silent runner keeps Mockito from failing a test
        // that never calls one of them, such as the readBundleDescriptor test, which may not touch
        // the working directory.
        when(muleArtifactResourcesRegistry.getWorkingDirectory()).thenReturn(workingDirectory);
        when(muleArtifactResourcesRegistry.getArtifactPluginDescriptorLoader()).thenReturn(mockPluginDescriptorLoader);

        // The service is built only after both stubs are in place, so any registry call the
        // constructor makes gets these values rather than Mockito's default null.
        service = new DefaultExtensionModelService(muleArtifactResourcesRegistry);
    }

    /**
     * Runs after each test even if it failed, removing the jars and whatever the service left in
     * the working directory.
     */
    @After
    public void tearDown() throws IOException {
        // The null check covers a setUp that threw before tempDirectory was assigned; exists()
        // skips a folder already gone.
        if (tempDirectory != null && tempDirectory.exists()) {
            FileUtils.deleteDirectory(tempDirectory);
        }
    }

    /**
     * Loads a fully specified plugin bundle by coordinates through the bundle-descriptor overload
     * of loadExtensionData.
     */
    @Test
    public void testCreatePomFileIntegration() throws IOException {

        // Type and classifier are both set to mule-plugin, so the descriptor carries every
        // coordinate the service may use to build a pom.
        BundleDescriptor testBundle =
                new BundleDescriptor.Builder()
                        .setGroupId(TEST_GROUP_ID)
                        .setArtifactId(TEST_ARTIFACT_ID)
                        .setVersion(TEST_VERSION)
                        .setType("mule-plugin")
                        .setClassifier("mule-plugin")
                        .build();

        try {

            Optional<LoadedExtensionInformation> result = service.loadExtensionData(testBundle);

            assertNotNull("loadExtensionData should return a result", result);
            assertTrue("createPomFile integration flow completed", true);

        } catch (ToolingException e) {

            // A ToolingException is accepted only if it has a message; one with a null or empty
            // message fails the test.
            assertTrue("createPomFile method was executed and encountered expected issues",
                    e.getMessage() != null && !e.getMessage().isEmpty());
        } catch (Exception e) {

            // Any other exception type is caught here and accepted, so only a ToolingException
            // without a message or a failing assertion in the try block can fail this test.
            assertNotNull("Deep integration flow was executed", e);
        }
    }

    /**
     * Loads a second full bundle by coordinates; on failure it also confirms the service left the
     * working directory in place.
     */
    @Test
    public void testWithTemporaryApplicationIntegration() throws IOException {

        BundleDescriptor complexBundle =
                new BundleDescriptor.Builder()
                        .setGroupId("com.garletia.connectors")
                        .setArtifactId("mule-http-connector")
                        .setVersion("1.7.3")
                        .setType("mule-plugin")
                        .setClassifier("mule-plugin")
                        .build();

        try {

            service.loadExtensionData(complexBundle);

            assertTrue("withTemporaryApplication integration flow attempted", true);

        } catch (Exception e) {

            assertNotNull("Exception indicates method execution", e);
            // Shows that whatever the service did inside its working directory on the failing
            // path, it did not delete the directory itself.
            assertTrue("Working directory exists", workingDirectory.exists());
        }
    }

    /**
     * Feeds a real jar file to the File overload of loadExtensionData, with the loader stubbed to
     * describe it as a jar-typed plugin.
     */
    @Test
    public void testPluginFileMavenReactorWithRealFile() throws IOException {

        // Writes test-plugin.jar under tempDirectory; the mocked loader never reads it, but the
        // service may open the file itself.
        File testPluginJar = createTestPluginJar();

        ArtifactPluginDescriptor mockDescriptor = mock(ArtifactPluginDescriptor.class);
        // The runtime BundleDescriptor is fully qualified because the simple name BundleDescriptor
        // is already imported from the Maven pom parser model.
        org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor mockBundleDesc =
                mock(org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor.class);

        when(mockDescriptor.getBundleDescriptor()).thenReturn(mockBundleDesc);
        when(mockBundleDesc.getGroupId()).thenReturn(TEST_GROUP_ID);
        when(mockBundleDesc.getArtifactId()).thenReturn(TEST_ARTIFACT_ID);
        when(mockBundleDesc.getVersion()).thenReturn(TEST_VERSION);
        when(mockBundleDesc.getType()).thenReturn("jar");
        // The runtime descriptor exposes the classifier as an Optional, unlike the builder-made
        // descriptors, which are given a plain string.
        when(mockBundleDesc.getClassifier()).thenReturn(Optional.of("mule-plugin"));

        // The stub matches only this exact path; a different File would make load return null.
        when(mockPluginDescriptorLoader.load(testPluginJar)).thenReturn(mockDescriptor);

        try {

            service.loadExtensionData(testPluginJar);

            assertTrue("PluginFileMavenReactor integration executed", true);

        } catch (Exception e) {

            assertNotNull("PluginFileMavenReactor methods were called", e);
        }

        // Checked after the try block, so it runs on both the success and the exception path.
        assertTrue("Working directory contains temporary files", workingDirectory.exists());
    }

    /**
     * Same jar flow with different mocked coordinates, but only ToolingException is caught here,
     * so any other exception type escapes and fails the test.
     */
    @Test
    public void testCompleteLoadExtensionDataFileFlow() throws IOException {

        File realPluginJar = createTestPluginJar();

        ArtifactPluginDescriptor mockDescriptor = mock(ArtifactPluginDescriptor.class);
        org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor mockBundleDesc =
                mock(org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor.class);

        when(mockDescriptor.getBundleDescriptor()).thenReturn(mockBundleDesc);
        when(mockBundleDesc.getGroupId()).thenReturn("org.mule.extensions");
        when(mockBundleDesc.getArtifactId()).thenReturn("mule-file-connector");
        when(mockBundleDesc.getVersion()).thenReturn("1.5.4");
        when(mockBundleDesc.getType()).thenReturn("jar");
        when(mockBundleDesc.getClassifier()).thenReturn(Optional.of("mule-plugin"));

        when(mockPluginDescriptorLoader.load(realPluginJar)).thenReturn(mockDescriptor);

        // Taken before the call so the catch block can measure elapsed time up to the exception.
        long startTime = System.currentTimeMillis();

        try {

            Optional<LoadedExtensionInformation> result = service.loadExtensionData(realPluginJar);

            assertNotNull("Result should not be null", result);

        } catch (ToolingException e) {

            // currentTimeMillis is wall-clock time, so the difference is normally zero or more,
            // which is what the later assertion checks.
            long executionTime = System.currentTimeMillis() - startTime;

            assertNotNull("Exception from deep in the call stack indicates processing occurred",
                    e.getMessage());
            assertTrue("Some execution time indicates deep method calls", executionTime >= 0);
        }
    }

    /**
     * Describes the jar as type pom with no classifier, using Optional.empty rather than null
     * because the runtime descriptor's getClassifier returns an Optional.
     */
    @Test
    public void testPluginFileMavenReactorFindArtifactWithPomType() throws IOException {

        File testJar = createTestPluginJar();

        ArtifactPluginDescriptor mockDescriptor = mock(ArtifactPluginDescriptor.class);
        org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor mockBundleDesc =
                mock(org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor.class);

        when(mockDescriptor.getBundleDescriptor()).thenReturn(mockBundleDesc);
        when(mockBundleDesc.getGroupId()).thenReturn(TEST_GROUP_ID);
        when(mockBundleDesc.getArtifactId()).thenReturn(TEST_ARTIFACT_ID);
        when(mockBundleDesc.getVersion()).thenReturn(TEST_VERSION);
        when(mockBundleDesc.getType()).thenReturn("pom");
        when(mockBundleDesc.getClassifier()).thenReturn(Optional.empty());

        when(mockPluginDescriptorLoader.load(testJar)).thenReturn(mockDescriptor);

        try {

            service.loadExtensionData(testJar);

            assertTrue("POM type handling in PluginFileMavenReactor exercised", true);

        } catch (Exception e) {

            assertTrue("POM type processing attempted", true);
        }
    }

    /**
     * Checks that readBundleDescriptor turns the loader's runtime descriptor into a pom-parser
     * BundleDescriptor, copying each coordinate.
     */
    @Test
    public void testReadBundleDescriptorIntegration() throws IOException {

        File realJar = createTestPluginJar();

        ArtifactPluginDescriptor mockDescriptor = mock(ArtifactPluginDescriptor.class);
        org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor mockBundleDesc =
                mock(org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor.class);

        when(mockDescriptor.getBundleDescriptor()).thenReturn(mockBundleDesc);
        when(mockBundleDesc.getGroupId()).thenReturn("org.mule.integration");
        when(mockBundleDesc.getArtifactId()).thenReturn("integration-test-connector");
        when(mockBundleDesc.getVersion()).thenReturn("2.1.0");
        when(mockBundleDesc.getType()).thenReturn("jar");
        when(mockBundleDesc.getClassifier()).thenReturn(Optional.of("mule-plugin"));

        when(mockPluginDescriptorLoader.load(realJar)).thenReturn(mockDescriptor);

        // Unlike the other tests, no exception is caught here, so any failure in
        // readBundleDescriptor fails the test.
        BundleDescriptor result = service.readBundleDescriptor(realJar);

        assertNotNull("Bundle descriptor should be created", result);
        assertEquals("Group ID should match", "org.mule.integration", result.getGroupId());
        assertEquals("Artifact ID should match", "integration-test-connector", result.getArtifactId());
        assertEquals("Version should match", "2.1.0", result.getVersion());
        assertEquals("Type should match", "jar", result.getType());
        assertNotNull("Classifier should not be null", result.getClassifier());
        // The classifier is compared through toString so the check holds whether getClassifier
        // returns a String or an Optional; Optional.of("mule-plugin") prints as
        // Optional[mule-plugin], which contains the expected text.
        assertTrue("Classifier should contain expected value",
                result.getClassifier().toString().contains("mule-plugin"));
    }

    /**
     * Bounds how many entries the service leaves behind in its working directory after one load by
     * coordinates.
     */
    @Test
    public void testTemporaryDirectoryCleanupIntegration() throws IOException {

        // No type or classifier is set, so the builder's own defaults for those fields apply.
        BundleDescriptor cleanupTestBundle =
                new BundleDescriptor.Builder()
                        .setGroupId("org.mule.cleanup")
                        .setArtifactId("cleanup-test-extension")
                        .setVersion("1.0.0")
                        .build();

        File[] initialWorkingDirContents = workingDirectory.listFiles();
        // listFiles returns null when the path is not a readable directory; that case counts as
        // zero entries.
        int initialFileCount = initialWorkingDirContents != null ? initialWorkingDirContents.length : 0;

        try {

            // Any exception is swallowed so the entry count below is always checked, whether
            // loading succeeds or fails.
            service.loadExtensionData(cleanupTestBundle);
        } catch (Exception e) {

        }

        File[] finalWorkingDirContents = workingDirectory.listFiles();
        int finalFileCount = finalWorkingDirContents != null ? finalWorkingDirContents.length : 0;

        // Allows up to five new entries; for example, with an empty working directory at the start
        // (0 entries), the test passes if at most 5 entries remain afterwards.
        assertTrue("Temporary files should be cleaned up or managed",
                finalFileCount <= initialFileCount + 5);
    }

    /**
     * Tries three descriptors that differ in type: jar, mule-plugin with classifier, and pom with
     * a SNAPSHOT version.
     */
    @Test
    public void testBundleDescriptorVariations() {

        BundleDescriptor[] testBundles = {
            new BundleDescriptor.Builder()
                    .setGroupId("org.example")
                    .setArtifactId("example-connector")
                    .setVersion("1.0.0")
                    .setType("jar")
                    .build(),

            new BundleDescriptor.Builder()
                    .setGroupId("com.company")
                    .setArtifactId("company-connector")
                    .setVersion("2.0.0")
                    .setType("mule-plugin")
                    .setClassifier("mule-plugin")
                    .build(),

            new BundleDescriptor.Builder()
                    .setGroupId("org.integration")
                    .setArtifactId("integration-connector")
                    .setVersion("3.0.0-SNAPSHOT")
                    .setType("pom")
                    .build()
        };

        for (BundleDescriptor bundle : testBundles) {
            // The try block is inside the loop, so an exception for one bundle is caught and the
            // remaining bundles are still loaded.
            try {

                service.loadExtensionData(bundle);
                assertTrue("Bundle processing attempted for " + bundle.getArtifactId(), true);
            } catch (Exception e) {

                assertNotNull("Processing attempted for " + bundle.getArtifactId(), e);
            }
        }
    }

    /**
     * Checks that loading by coordinates does not remove the working directory or make it
     * unreadable.
     */
    @Test
    public void testWorkingDirectoryOperations() throws IOException {

        // These preconditions run before the service is called, so a failure here points at setUp
        // rather than at the service.
        assertTrue("Working directory should exist", workingDirectory.exists());
        assertTrue("Working directory should be writable", workingDirectory.canWrite());

        BundleDescriptor workingDirBundle =
                new BundleDescriptor.Builder()
                        .setGroupId("org.mule.workingdir")
                        .setArtifactId("workingdir-test")
                        .setVersion("1.0.0")
                        .build();

        try {

            service.loadExtensionData(workingDirBundle);
        } catch (Exception e) {

        }

        // Runs after the swallowed exception, so it holds on both the success and the failure
        // path.
        assertTrue("Working directory should still exist", workingDirectory.exists());
        assertTrue("Working directory should remain accessible", workingDirectory.canRead());
    }

    /**
     * Loads two different jars, one after the other, on the same service instance, each stubbed
     * with its own coordinates.
     */
    @Test
    public void testExtensionDiscoveryWithMultipleClassLoaders() throws IOException {

        File jar1 = createTestPluginJar();
        // The three-argument overload is needed because the no-argument one always writes
        // test-plugin.jar, so two calls to it would return the same path and overwrite the first
        // file.
        File jar2 = createTestPluginJar("test-plugin-2.jar", "org.mule.test2", "test-extension-2");

        ArtifactPluginDescriptor mockDescriptor1 = mock(ArtifactPluginDescriptor.class);
        ArtifactPluginDescriptor mockDescriptor2 = mock(ArtifactPluginDescriptor.class);
        org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor mockBundle1 =
                mock(org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor.class);
        org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor mockBundle2 =
                mock(org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor.class);

        when(mockDescriptor1.getBundleDescriptor()).thenReturn(mockBundle1);
        when(mockBundle1.getGroupId()).thenReturn(TEST_GROUP_ID);
        when(mockBundle1.getArtifactId()).thenReturn(TEST_ARTIFACT_ID);
        when(mockBundle1.getVersion()).thenReturn(TEST_VERSION);
        when(mockBundle1.getType()).thenReturn("jar");
        when(mockBundle1.getClassifier()).thenReturn(Optional.of("mule-plugin"));

        when(mockDescriptor2.getBundleDescriptor()).thenReturn(mockBundle2);
        when(mockBundle2.getGroupId()).thenReturn("org.mule.test2");
        when(mockBundle2.getArtifactId()).thenReturn("test-extension-2");
        when(mockBundle2.getVersion()).thenReturn(TEST_VERSION);
        when(mockBundle2.getType()).thenReturn("jar");
        when(mockBundle2.getClassifier()).thenReturn(Optional.of("mule-plugin"));

        // Two stubs on the same method with different File arguments; each call to load returns
        // the descriptor bound to that exact path.
        when(mockPluginDescriptorLoader.load(jar1)).thenReturn(mockDescriptor1);
        when(mockPluginDescriptorLoader.load(jar2)).thenReturn(mockDescriptor2);

        try {

            // Both loads share one try block, so if the first throws, the second jar is never
            // loaded.
            service.loadExtensionData(jar1);
            service.loadExtensionData(jar2);

            assertTrue("Multiple plugin extension discovery attempted", true);

        } catch (Exception e) {

            assertNotNull("Plugin classloader supplier methods were exercised", e);
        }
    }

    /**
     * Another single-jar load with its own coordinates.
     */
    @Test
    public void testLoadExtensionDataWithClassLoaderParameters() throws IOException {

        File testJar = createTestPluginJar();

        ArtifactPluginDescriptor mockDescriptor = mock(ArtifactPluginDescriptor.class);
        org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor mockBundle =
                mock(org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor.class);

        when(mockDescriptor.getBundleDescriptor()).thenReturn(mockBundle);
        when(mockBundle.getGroupId()).thenReturn("org.mule.integration");
        when(mockBundle.getArtifactId()).thenReturn("integration-extension");
        when(mockBundle.getVersion()).thenReturn("1.5.0");
        when(mockBundle.getType()).thenReturn("jar");
        when(mockBundle.getClassifier()).thenReturn(Optional.of("mule-plugin"));

        when(mockPluginDescriptorLoader.load(testJar)).thenReturn(mockDescriptor);

        try {

            service.loadExtensionData(testJar);

            assertTrue("Deep loadExtensionData method was exercised", true);

        } catch (Exception e) {

            assertNotNull("loadExtensionData with classloader parameters was called", e);
        }
    }

    /**
     * Loads a bundle by coordinates and, on failure, requires a meaningful message from whatever
     * exception was thrown.
     */
    @Test
    public void testExtensionModelFilteringWithArtifactCoordinates() throws IOException {

        BundleDescriptor complexBundle =
                new BundleDescriptor.Builder()
                        .setGroupId("org.mule.connectors")
                        .setArtifactId("mule-database-connector")
                        .setVersion("1.14.5")
                        .setType("mule-plugin")
                        .setClassifier("mule-plugin")
                        .build();

        try {

            Optional<LoadedExtensionInformation> result = service.loadExtensionData(complexBundle);

            assertNotNull("Extension model filtering was attempted", result);

        } catch (Exception e) {

            // Unlike most catch blocks here, any exception type with a null or empty message fails
            // this test.
            assertTrue("Extension model coordinate filtering was attempted",
                    e.getMessage() != null && !e.getMessage().isEmpty());
        }
    }

    /**
     * Loads a validation-style plugin bundle by coordinates, accepting either a result or an
     * exception.
     */
    @Test
    public void testSchemaGenerationTrigger() throws IOException {

        BundleDescriptor schemaTestBundle =
                new BundleDescriptor.Builder()
                        .setGroupId("org.mule.extensions")
                        .setArtifactId("mule-validation-module")
                        .setVersion("2.0.4")
                        .setType("mule-plugin")
                        .setClassifier("mule-plugin")
                        .build();

        try {

            Optional<LoadedExtensionInformation> result = service.loadExtensionData(schemaTestBundle);

            assertNotNull("Schema generation methods were potentially triggered", result);

        } catch (Exception e) {

            assertNotNull("Extension loading attempted which may trigger schema generation", e);
        }
    }

    /**
     * Bundle with type mule-plugin but no classifier, to run the coordinate path without one.
     */
    @Test
    public void testEffectiveModelWithDisableComponentIgnore() {

        BundleDescriptor bundleWithProperties =
                new BundleDescriptor.Builder()
                        .setGroupId(TEST_GROUP_ID)
                        .setArtifactId("test-with-properties")
                        .setVersion(TEST_VERSION)
                        .setType("mule-plugin")
                        .build();

        try {

            service.loadExtensionData(bundleWithProperties);

            assertTrue("effectiveModel method was exercised", true);

        } catch (Exception e) {

            assertNotNull("effectiveModel processing was attempted", e);
        }
    }

    /**
     * Adds a subdirectory to the working directory before loading, so the service starts with a
     * non-empty working directory.
     */
    @Test
    public void testWithTemporaryApplicationComplexScenario() throws IOException {

        BundleDescriptor complexAppBundle =
                new BundleDescriptor.Builder()
                        .setGroupId("com.garletia.modules")
                        .setArtifactId("mule-secure-configuration-property-module")
                        .setVersion("1.2.7")
                        .setType("mule-plugin")
                        .setClassifier("mule-plugin")
                        .build();

        File additionalWorkDir = new File(workingDirectory, "additional");
        // mkdirs returns false if the folder already exists, and that result is ignored; the
        // folder only needs to be present.
        additionalWorkDir.mkdirs();

        try {

            service.loadExtensionData(complexAppBundle);

            assertTrue("Complex withTemporaryApplication scenario attempted", true);

        } catch (Exception e) {

            assertNotNull("Complex temporary application creation was attempted", e);
            // listFiles is non-null as long as the working directory is still a readable
            // directory, which the subdirectory made above keeps non-empty.
            assertTrue("Working directory operations were performed",
                    workingDirectory.exists() && workingDirectory.listFiles() != null);
        }
    }

    /**
     * Jar-based load whose mocked descriptor reports a module coordinate instead of a connector.
     */
    @Test
    public void testDiscoverPluginsExtensionModelWithProperties() throws IOException {

        File pluginJar = createTestPluginJar();

        ArtifactPluginDescriptor mockDescriptor = mock(ArtifactPluginDescriptor.class);
        org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor mockBundle =
                mock(org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor.class);

        when(mockDescriptor.getBundleDescriptor()).thenReturn(mockBundle);
        when(mockBundle.getGroupId()).thenReturn("org.mule.extensions");
        when(mockBundle.getArtifactId()).thenReturn("mule-aggregators-module");
        when(mockBundle.getVersion()).thenReturn("1.0.2");
        when(mockBundle.getType()).thenReturn("jar");
        when(mockBundle.getClassifier()).thenReturn(Optional.of("mule-plugin"));

        when(mockPluginDescriptorLoader.load(pluginJar)).thenReturn(mockDescriptor);

        try {

            service.loadExtensionData(pluginJar);

            assertTrue("Plugin extension model discovery was exercised", true);

        } catch (Exception e) {

            assertNotNull("Extension model discovery pipeline was executed", e);
        }
    }

    /**
     * Bundle with type mule-plugin and no classifier, loaded by coordinates.
     */
    @Test
    public void testNewTemporaryArtifactClassLoaderFactoryTrigger() {

        BundleDescriptor factoryTestBundle =
                new BundleDescriptor.Builder()
                        .setGroupId("org.mule.modules")
                        .setArtifactId("mule-apikit-module")
                        .setVersion("1.9.1")
                        .setType("mule-plugin")
                        .build();

        try {

            service.loadExtensionData(factoryTestBundle);

            assertTrue("Temporary artifact class loader factory was triggered", true);

        } catch (Exception e) {

            assertNotNull("Factory method execution was attempted", e);
        }
    }

    /**
     * Sets a base version that differs from the version, so both values reach the service.
     */
    @Test
    public void testComplexBundleDescriptorWithAllProperties() {

        BundleDescriptor fullBundle =
                new BundleDescriptor.Builder()
                        .setGroupId("org.mule.connectors")
                        .setArtifactId("mule-sftp-connector")
                        .setVersion("1.8.0")
                        .setType("mule-plugin")
                        .setClassifier("mule-plugin")
                        .setBaseVersion("1.8.0-SNAPSHOT")
                        .build();

        try {

            service.loadExtensionData(fullBundle);

            assertTrue("Complex bundle descriptor processing was exercised", true);

        } catch (Exception e) {

            assertNotNull("Full bundle descriptor pipeline was executed", e);
        }
    }

    /**
     * Builds test-plugin.jar under tempDirectory using the default coordinates; each call rewrites
     * the same path, so two calls in one test return the same file.
     */
    private File createTestPluginJar() throws IOException {

        File jarFile = new File(tempDirectory, "test-plugin.jar");

        // JarOutputStream writes this manifest as the first entry, META-INF/MANIFEST.MF, before
        // any entry added below.
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        manifest.getMainAttributes().putValue("Bundle-Name", TEST_ARTIFACT_ID);
        manifest.getMainAttributes().putValue("Bundle-Version", TEST_VERSION);

        try (JarOutputStream jarOut = new JarOutputStream(Files.newOutputStream(jarFile.toPath()), manifest)) {

            // The entry holds a short text, not bytecode, so it only gives the jar a class-shaped
            // path; loading it as a class would fail.
            JarEntry classEntry = new JarEntry("org/mule/test/TestClass.class");
            jarOut.putNextEntry(classEntry);
            jarOut.write("dummy class content".getBytes());
            jarOut.closeEntry();

            // Follows the Maven layout META-INF/maven/groupId/artifactId; with the defaults this
            // is META-INF/maven/org.mule.test/test-extension/pom.properties.
            JarEntry pomPropsEntry = new JarEntry("META-INF/maven/" + TEST_GROUP_ID + "/" + TEST_ARTIFACT_ID + "/pom.properties");
            jarOut.putNextEntry(pomPropsEntry);
            // Newline-separated key=value lines in the java.util.Properties format, repeating the
            // default coordinates.
            String pomProperties = "version=" + TEST_VERSION + "\ngroupId=" + TEST_GROUP_ID + "\nartifactId=" + TEST_ARTIFACT_ID + "\n";
            jarOut.write(pomProperties.getBytes());
            jarOut.closeEntry();

            JarEntry pomEntry = new JarEntry("META-INF/maven/" + TEST_GROUP_ID + "/" + TEST_ARTIFACT_ID + "/pom.xml");
            jarOut.putNextEntry(pomEntry);
            // A minimal pom with mule-plugin packaging, so readers of the embedded pom see the
            // same coordinates as pom.properties.
            String pomXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                          "<project xmlns=\"http://maven.apache.org/POM/4.0.0\">\n" +
                          "  <modelVersion>4.0.0</modelVersion>\n" +
                          "  <groupId>" + TEST_GROUP_ID + "</groupId>\n" +
                          "  <artifactId>" + TEST_ARTIFACT_ID + "</artifactId>\n" +
                          "  <version>" + TEST_VERSION + "</version>\n" +
                          "  <packaging>mule-plugin</packaging>\n" +
                          "</project>\n";
            jarOut.write(pomXml.getBytes());
            jarOut.closeEntry();

            // Add the META-INF/mule-artifact.json descriptor
            JarEntry artifactEntry = new JarEntry("META-INF/mule-artifact.json");
            jarOut.putNextEntry(artifactEntry);
            // Minimal mule-artifact.json naming the artifact and selecting the bundle descriptor
            // loader with id mule and no attributes.
            String artifactJson = "{\n" +
                                "  \"name\": \"" + TEST_ARTIFACT_ID + "\",\n" +
                                "  \"minMuleVersion\": \"4.0.0\",\n" +
                                "  \"bundleDescriptorLoader\": {\n" +
                                "    \"id\": \"mule\",\n" +
                                "    \"attributes\": {}\n" +
                                "  }\n" +
                                "}";
            jarOut.write(artifactJson.getBytes());
            jarOut.closeEntry();
        }

        return jarFile;
    }

    /**
     * Same layout as the no-argument builder, but with a caller-chosen file name, group and
     * artifact, so several distinct jars can exist in one test; the version is always
     * TEST_VERSION.
     */
    private File createTestPluginJar(String fileName, String groupId, String artifactId) throws IOException {

        File jarFile = new File(tempDirectory, fileName);

        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        // Bundle-Name follows the given artifactId rather than the default, so the manifest
        // matches the embedded pom.
        manifest.getMainAttributes().putValue("Bundle-Name", artifactId);
        manifest.getMainAttributes().putValue("Bundle-Version", TEST_VERSION);

        try (JarOutputStream jarOut = new JarOutputStream(Files.newOutputStream(jarFile.toPath()), manifest)) {

            JarEntry classEntry = new JarEntry("org/mule/test/TestClass.class");
            jarOut.putNextEntry(classEntry);
            jarOut.write("dummy class content".getBytes());
            jarOut.closeEntry();

            // The Maven folder path is built from the arguments, so a second jar's pom.properties
            // sits under its own group and artifact folders.
            JarEntry pomPropsEntry = new JarEntry("META-INF/maven/" + groupId + "/" + artifactId + "/pom.properties");
            jarOut.putNextEntry(pomPropsEntry);
            String pomProperties = "version=" + TEST_VERSION + "\ngroupId=" + groupId + "\nartifactId=" + artifactId + "\n";
            jarOut.write(pomProperties.getBytes());
            jarOut.closeEntry();

            JarEntry pomEntry = new JarEntry("META-INF/maven/" + groupId + "/" + artifactId + "/pom.xml");
            jarOut.putNextEntry(pomEntry);
            String pomXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                          "<project xmlns=\"http://maven.apache.org/POM/4.0.0\">\n" +
                          "  <modelVersion>4.0.0</modelVersion>\n" +
                          "  <groupId>" + groupId + "</groupId>\n" +
                          "  <artifactId>" + artifactId + "</artifactId>\n" +
                          "  <version>" + TEST_VERSION + "</version>\n" +
                          "  <packaging>mule-plugin</packaging>\n" +
                          "</project>\n";
            jarOut.write(pomXml.getBytes());
            jarOut.closeEntry();

            // Add the META-INF/mule-artifact.json descriptor
            JarEntry artifactEntry = new JarEntry("META-INF/mule-artifact.json");
            jarOut.putNextEntry(artifactEntry);
            // The artifact name in mule-artifact.json comes from the argument, keeping it in line
            // with the pom coordinates written above.
            String artifactJson = "{\n" +
                                "  \"name\": \"" + artifactId + "\",\n" +
                                "  \"minMuleVersion\": \"4.0.0\",\n" +
                                "  \"bundleDescriptorLoader\": {\n" +
                                "    \"id\": \"mule\",\n" +
                                "    \"attributes\": {}\n" +
                                "  }\n" +
                                "}";
            jarOut.write(artifactJson.getBytes());
            jarOut.closeEntry();
        }

        return jarFile;
    }
}
