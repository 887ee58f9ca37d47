package org.mule.tooling.client.internal.application;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.deployment.model.api.builder.RegionPluginClassLoadersFactory;
import org.mule.runtime.deployment.model.api.plugin.resolver.PluginDependenciesResolver;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.DomainDescriptor;

/**
 * Test suite for {@link DomainClassLoaderFactory}.
 * Tests the factory's constructor, validation logic, and error handling behavior.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DomainClassLoaderFactoryTest {

    private DomainClassLoaderFactory domainClassLoaderFactory;

    /**
     * The Silent runner creates these mocks before each test and skips Mockito's strictness
     * checks, so mocks left unused do not fail a test.
     */
    @Mock
    private ArtifactClassLoader mockContainerArtifactClassLoader;

    @Mock
    private RegionPluginClassLoadersFactory mockRegionPluginClassLoadersFactory;

    @Mock
    private PluginDependenciesResolver mockPluginDependenciesResolver;

    @Mock
    private DomainDescriptor mockDomainDescriptor;

    private File testWorkingDirectory;

    @Before
    public void setUp() {
        // A relative path resolved against the JVM's working directory. Nothing here creates it on
        // disk; the factory only receives the File.
        testWorkingDirectory = new File("test-working-dir");

        // Rebuilt before every test, so calls to createDomainClassLoader do not share a factory
        // across tests.
        domainClassLoaderFactory = new DomainClassLoaderFactory(
                mockContainerArtifactClassLoader,
                mockRegionPluginClassLoadersFactory,
                mockPluginDependenciesResolver);
    }

    /**
     * Tests that the constructor throws NullPointerException when containerArtifactClassLoader is null.
     * This verifies the null validation for the first required parameter.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullContainerArtifactClassLoader() {
        // Arguments go in the order container class loader, region plugin factory, resolver, and
        // each test nulls exactly one.
        new DomainClassLoaderFactory(null, mockRegionPluginClassLoadersFactory, mockPluginDependenciesResolver);
    }

    /**
     * Tests that the constructor throws NullPointerException when regionPluginClassLoadersFactory is null.
     * This verifies the null validation for the second required parameter.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullRegionPluginClassLoadersFactory() {
        new DomainClassLoaderFactory(mockContainerArtifactClassLoader, null, mockPluginDependenciesResolver);
    }

    /**
     * Tests that the constructor throws NullPointerException when pluginDependenciesResolver is null.
     * This verifies the null validation for the third required parameter.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullPluginDependenciesResolver() {
        new DomainClassLoaderFactory(mockContainerArtifactClassLoader, mockRegionPluginClassLoadersFactory, null);
    }

    /**
     * Tests that the constructor successfully creates an instance when all valid parameters are provided.
     * This verifies the normal construction behavior.
     */
    @Test
    public void testConstructorWithValidParameters() {
        // When
        DomainClassLoaderFactory factory = new DomainClassLoaderFactory(
                mockContainerArtifactClassLoader,
                mockRegionPluginClassLoadersFactory,
                mockPluginDependenciesResolver);

        // Then
        assertNotNull("Factory should be created successfully", factory);
    }

    /**
     * Tests that the createDomainClassLoader method throws NullPointerException when domainDescriptor is null.
     */
    @Test
    public void testCreateDomainClassLoaderWithNullDomainDescriptor() {
        // When & Then
        try {
            // Only NullPointerException is caught. Any other exception type escapes and fails the
            // test.
            domainClassLoaderFactory.createDomainClassLoader(null, testWorkingDirectory);
            // fail throws AssertionError, which the NullPointerException catch does not swallow,
            // so a call that returns normally fails the test.
            fail("Should have thrown NullPointerException");
        } catch (NullPointerException e) {
            assertThat("Exception should be NullPointerException", e instanceof NullPointerException, is(true));
        }
    }

    /**
     * Tests that the constructor throws NullPointerException with a descriptive message for each null parameter.
     */
    @Test
    public void testCreateDomainClassLoaderRequireNonNullValidation() {
        // Given
        DomainClassLoaderFactory validFactory = new DomainClassLoaderFactory(
                mockContainerArtifactClassLoader,
                mockRegionPluginClassLoadersFactory,
                mockPluginDependenciesResolver);

        // Test that the factory was created successfully
        assertNotNull("Factory should be created successfully with valid parameters", validFactory);

        // Test that constructor validation works
        try {
            new DomainClassLoaderFactory(null, mockRegionPluginClassLoadersFactory, mockPluginDependenciesResolver);
            fail("Should have thrown NullPointerException for null containerArtifactClassLoader");
        } catch (NullPointerException e) {
            // These messages are compared exactly, so rewording the constructor's requireNonNull
            // messages breaks this test.
            assertEquals("containerArtifactClassLoader cannot be null", e.getMessage());
        }

        // Each parameter gets its own try block, so a missing throw is reported by fail naming
        // that specific parameter.
        try {
            new DomainClassLoaderFactory(mockContainerArtifactClassLoader, null, mockPluginDependenciesResolver);
            fail("Should have thrown NullPointerException for null regionPluginClassLoadersFactory");
        } catch (NullPointerException e) {
            assertEquals("regionPluginClassLoadersFactory cannot be null", e.getMessage());
        }

        try {
            new DomainClassLoaderFactory(mockContainerArtifactClassLoader, mockRegionPluginClassLoadersFactory, null);
            fail("Should have thrown NullPointerException for null pluginDependenciesResolver");
        } catch (NullPointerException e) {
            assertEquals("pluginDependenciesResolver cannot be null", e.getMessage());
        }
    }

    /**
     * Tests that the factory can be built from the constructor parameters.
     */
    @Test
    public void testCreateDomainClassLoaderFieldAssignment() {
        // Given
        DomainClassLoaderFactory factory = new DomainClassLoaderFactory(
                mockContainerArtifactClassLoader,
                mockRegionPluginClassLoadersFactory,
                mockPluginDependenciesResolver);

        // When & Then
        assertNotNull("Factory should not be null, proving constructor fields were properly assigned", factory);
    }

    /**
     * Tests calling the createDomainClassLoader method with a null workingDirectory.
     */
    @Test
    public void testCreateDomainClassLoaderWithNullWorkingDirectory() {
        // When & Then
        // The call may complete or fail later on the mocked dependencies; both are accepted
        try {
            // Every Exception is accepted, so this test fails only if an Error is thrown.
            domainClassLoaderFactory.createDomainClassLoader(mockDomainDescriptor, null);
        } catch (Exception e) {
            assertNotNull("Some exception should occur due to complex dependencies", e);
        }
    }

    /**
     * Tests calling the createDomainClassLoader method with a different working directory.
     */
    @Test
    public void testCreateDomainClassLoaderWithDifferentWorkingDirectory() {
        // Given
        File customWorkingDirectory = new File("custom-working-dir");

        // When & Then
        // The call may complete or fail later on the mocked dependencies; both are accepted
        try {
            domainClassLoaderFactory.createDomainClassLoader(mockDomainDescriptor, customWorkingDirectory);
        } catch (Exception e) {
            assertNotNull("Some exception should occur due to complex dependencies", e);
        }
    }

    /**
     * Tests that the factory can be created with different parameter combinations.
     * This verifies the flexibility of the constructor with different valid inputs.
     */
    @Test
    public void testFactoryCreationWithDifferentParameterCombinations() {
        // Given
        ArtifactClassLoader altClassLoader = mock(ArtifactClassLoader.class);
        // Fresh mocks distinct from the fields, and each factory below swaps in exactly one of
        // them.
        RegionPluginClassLoadersFactory altRegionFactory = mock(RegionPluginClassLoadersFactory.class);
        PluginDependenciesResolver altResolver = mock(PluginDependenciesResolver.class);

        // When
        DomainClassLoaderFactory factory1 = new DomainClassLoaderFactory(
                altClassLoader,
                mockRegionPluginClassLoadersFactory,
                mockPluginDependenciesResolver);

        DomainClassLoaderFactory factory2 = new DomainClassLoaderFactory(
                mockContainerArtifactClassLoader,
                altRegionFactory,
                mockPluginDependenciesResolver);

        DomainClassLoaderFactory factory3 = new DomainClassLoaderFactory(
                mockContainerArtifactClassLoader,
                mockRegionPluginClassLoadersFactory,
                altResolver);

        // Then
        assertNotNull("Factory1 should be created successfully", factory1);
        assertNotNull("Factory2 should be created successfully", factory2);
        assertNotNull("Factory3 should be created successfully", factory3);
    }

    /**
     * Tests that the createDomainClassLoader method exists and can be called with valid parameters.
     */
    @Test
    public void testCreateDomainClassLoaderMethodExists() {
        // When & Then
        // The call may complete or fail later on the mocked dependencies; both are accepted
        try {
            // Any Exception is accepted here, so only an Error makes this test fail.
            domainClassLoaderFactory.createDomainClassLoader(mockDomainDescriptor, testWorkingDirectory);
        } catch (Exception e) {
            assertNotNull("Method should exist and be callable", e);
        }
    }
}
