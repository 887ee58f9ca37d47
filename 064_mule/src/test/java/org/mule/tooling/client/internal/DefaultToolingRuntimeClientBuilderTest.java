/*
 * Unit-tests DefaultToolingRuntimeClientBuilder in isolation. Each collaborating object is a
 * Mockito mock, and a temporary directory serves as the working directory. Before each test, setUp
 * builds a fresh builder with a present extension-model cache, so no builder state carries from
 * one test to the next. The tests cover three surfaces: fluent setters that must return the same
 * builder, feature accessors that must return enabled Feature objects, and the string-based
 * invokeMethod and isFeatureEnabled entry points. Those entry points take a method name, fully
 * qualified parameter type names and serialized values, and the values pass through the serializer
 * mock. Several tests read non-public fields by name through reflection, so renaming those fields
 * breaks them.
 */
package org.mule.tooling.client.internal;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.sameInstance;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.Optional;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.client.api.MavenClientProvider;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.runtime.container.api.ModuleRepository;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.cache.CacheStorageFactory;
import org.mule.tooling.client.api.configuration.agent.AgentConfiguration;
import org.mule.tooling.client.api.datasense.MetadataCacheFactory;
import org.mule.tooling.client.api.datasense.storage.MetadataCacheStorageFactory;
import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.internal.cache.CacheStorageMapWrapperFactory;
import org.mule.tooling.client.internal.dsl.DslSyntaxServiceCache;
import org.mule.tooling.client.internal.metadata.MetadataCacheStorageMapWrapperFactory;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.service.ServiceRegistry;

@RunWith(MockitoJUnitRunner.class)
public class DefaultToolingRuntimeClientBuilderTest {

    /**
     * Passed as the first constructor argument in setUp. testBuilderFieldsAreSet and
     * testReflectionBasedFieldAccess expect the builder's toolingVersion field to hold exactly
     * this string.
     */
    private static final String TEST_TOOLING_VERSION = "4.0.0";
    
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();
    
    /**
     * The only mock that the tests stub and verify. invokeMethod is expected to turn each
     * serialized string argument into an object by calling deserialize on it.
     */
    @Mock
    private Serializer mockSerializer;
    
    /**
     * Passed straight to the constructor and never stubbed. Any call the builder makes on it
     * during these tests gets Mockito's default answer: null, zero, false or an empty collection.
     */
    @Mock
    private ModuleRepository mockModuleRepository;
    
    @Mock
    private ArtifactClassLoader mockContainerClassLoader;
    
    @Mock
    private ApplicationCache mockApplicationCache;
    
    @Mock
    private DomainCache mockDomainCache;
    
    @Mock
    private DslSyntaxServiceCache mockDslSyntaxServiceCache;
    
    @Mock
    private ServiceRegistry mockServiceRegistry;
    
    /**
     * Used as the direct argument of withRemoteAgentConfiguration and as the value the serializer
     * mock returns. testExtensiveBuilderConfiguration expects it to end up in the builder's
     * agentConfiguration field.
     */
    @Mock
    private AgentConfiguration mockAgentConfiguration;
    
    /**
     * Handed to withMavenConfiguration and returned by the stubbed serializer. Unlike the agent
     * configuration, a null Maven configuration is expected to be rejected.
     */
    @Mock
    private MavenConfiguration mockMavenConfiguration;
    
    @Mock
    private MavenClient mockMavenClient;
    
    @Mock
    private MavenClientProvider mockMavenClientProvider;
    
    @Mock
    private MetadataCacheFactory mockMetadataCacheFactory;
    
    @Mock
    private MetadataCacheStorageFactory mockMetadataCacheStorageFactory;
    
    @Mock
    private CacheStorageFactory mockCacheStorageFactory;
    
    /**
     * Given to withMetadataCacheStorageMapWrapperFactory. The CacheStorageMapWrapperFactory mock
     * below is reused for both the metadata and the value-provider wrapper setters.
     */
    @Mock
    private MetadataCacheStorageMapWrapperFactory mockMetadataCacheStorageMapWrapperFactory;
    
    @Mock
    private CacheStorageMapWrapperFactory mockCacheStorageMapWrapperFactory;
    
    /**
     * Wrapped in a present Optional in setUp. testOptionalFieldHandling relies on this to find a
     * non-empty Optional inside the builder.
     */
    @Mock
    private ExtensionModelServiceCache mockExtensionModelServiceCache;
    
    /**
     * Reassigned by setUp before each test. JUnit also creates a new instance of this class for
     * each test, so none of these values carry over.
     */
    private File testWorkingDirectory;
    private DefaultToolingRuntimeClientBuilder builder;
    private Optional<ExtensionModelServiceCache> extensionModelServiceCacheOptional;

    /**
     * newFolder creates a named subdirectory under the rule's root and throws IOException if that
     * subdirectory already exists, which is why setUp declares throws Exception.
     */
    @Before
    public void setUp() throws Exception {
        testWorkingDirectory = temporaryFolder.newFolder("test-working-dir");
        extensionModelServiceCacheOptional = Optional.of(mockExtensionModelServiceCache);
        
        // The constructor arguments are positional: tooling version, serializer, module
        // repository, container class loader, optional extension-model cache, application cache,
        // domain cache, DSL syntax cache, service registry and working directory. Changing the
        // constructor's parameter order means updating each construction in this class.
        builder = new DefaultToolingRuntimeClientBuilder(
            TEST_TOOLING_VERSION,
            mockSerializer,
            mockModuleRepository,
            mockContainerClassLoader,
            extensionModelServiceCacheOptional,
            mockApplicationCache,
            mockDomainCache,
            mockDslSyntaxServiceCache,
            mockServiceRegistry,
            testWorkingDirectory
        );
    }


    /**
     * Requires the builder to be usable both as the public ToolingRuntimeClient.Builder and as
     * this package's Command type. The assertNotNull only confirms that setUp ran without
     * throwing.
     */
    @Test
    public void testConstructorWithAllParameters() {
        assertNotNull("Builder should be created successfully", builder);
        
        assertTrue("Builder should implement ToolingRuntimeClient.Builder", 
            builder instanceof ToolingRuntimeClient.Builder);
        assertTrue("Builder should implement Command", 
            builder instanceof Command);
    }

    /**
     * An empty Optional must be accepted at construction. testBuilderWithEmptyCacheOptional goes
     * further and checks that the field then holds that empty Optional rather than null.
     */
    @Test
    public void testConstructorWithEmptyExtensionModelServiceCache() {
        Optional<ExtensionModelServiceCache> emptyCache = Optional.empty();
        
        DefaultToolingRuntimeClientBuilder builderWithEmptyCache = new DefaultToolingRuntimeClientBuilder(
            TEST_TOOLING_VERSION,
            mockSerializer,
            mockModuleRepository,
            mockContainerClassLoader,
            emptyCache,
            mockApplicationCache,
            mockDomainCache,
            mockDslSyntaxServiceCache,
            mockServiceRegistry,
            testWorkingDirectory
        );
        
        assertNotNull("Builder should be created successfully with empty cache", builderWithEmptyCache);
    }


    /**
     * Setters are expected to return this rather than a copy. That is what lets the chained calls
     * in testBuilderChaining and testComplexBuilderConfiguration all configure one object.
     */
    @Test
    public void testWithRemoteAgentConfiguration() {
        ToolingRuntimeClient.Builder result = builder.withRemoteAgentConfiguration(mockAgentConfiguration);
        
        assertThat("Should return the same builder instance", result, is(sameInstance(builder)));
    }

    /**
     * A null agent configuration is accepted without an exception and still yields the same
     * builder, in contrast to withMavenConfiguration.
     */
    @Test
    public void testWithRemoteAgentConfigurationWithNull() {
        ToolingRuntimeClient.Builder result = builder.withRemoteAgentConfiguration(null);
        
        assertThat("Should return the same builder instance", result, is(sameInstance(builder)));
    }


    @Test
    public void testWithMavenConfiguration() {
        ToolingRuntimeClient.Builder result = builder.withMavenConfiguration(mockMavenConfiguration);
        
        assertThat("Should return the same builder instance", result, is(sameInstance(builder)));
    }

    /**
     * Null is expected to be rejected when it is set, with a NullPointerException whose message
     * names mavenConfiguration.
     */
    @Test
    public void testWithMavenConfigurationWithNull() {
        try {
            builder.withMavenConfiguration(null);
            // Reached only if nothing was thrown. assertTrue(..., false) then fails the test with
            // an AssertionError, which the NullPointerException catch does not intercept.
            assertTrue("Should have thrown NullPointerException", false);
        } catch (NullPointerException e) {
            // If the builder threw without a message, getMessage would return null, and contains
            // would throw a second NullPointerException inside this catch. The test would then
            // error, so a message is required.
            assertTrue("Should contain maven configuration message", 
                      e.getMessage().contains("mavenConfiguration"));
        }
    }


    /**
     * Features are expected to come back enabled straight after construction, before any setter
     * has run.
     */
    @Test
    public void testWithTargetRuntimeVersion() {
        Feature<Action<String>> feature = builder.withTargetRuntimeVersion();
        
        assertNotNull("Feature should not be null", feature);
        assertTrue("Feature should be enabled", feature.isEnabled());
    }


    @Test
    public void testWithMetadataCacheFactory() {
        ToolingRuntimeClient.Builder result = builder.withMetadataCacheFactory(mockMetadataCacheFactory);
        
        assertThat("Should return the same builder instance", result, is(sameInstance(builder)));
    }

    /**
     * Null is accepted here too. testAllBuilderMethodsWithNullParameters repeats this null check
     * for five setters at once.
     */
    @Test
    public void testWithMetadataCacheFactoryWithNull() {
        ToolingRuntimeClient.Builder result = builder.withMetadataCacheFactory(null);
        
        assertThat("Should return the same builder instance", result, is(sameInstance(builder)));
    }

    /**
     * The storage-factory accessors take no argument and return a Feature whose Action is typed by
     * the value it will receive, here a MetadataCacheStorageFactory.
     */
    @Test
    public void testWithMetadataCacheStorageFactory() {
        Feature<Action<MetadataCacheStorageFactory>> feature = builder.withMetadataCacheStorageFactory();
        
        assertNotNull("Feature should not be null", feature);
        assertTrue("Feature should be enabled", feature.isEnabled());
    }

    /**
     * Two accessors return Feature<Action<CacheStorageFactory>>: this one for metadata and the
     * next one for value providers. Because they share a type, each is checked by its own test.
     */
    @Test
    public void testWithCacheStorageFactoryForMetadata() {
        Feature<Action<CacheStorageFactory>> feature = builder.withCacheStorageFactoryForMetadata();
        
        assertNotNull("Feature should not be null", feature);
        assertTrue("Feature should be enabled", feature.isEnabled());
    }

    @Test
    public void testWithCacheStorageFactoryForValueProviders() {
        Feature<Action<CacheStorageFactory>> feature = builder.withCacheStorageFactoryForValueProviders();
        
        assertNotNull("Feature should not be null", feature);
        assertTrue("Feature should be enabled", feature.isEnabled());
    }


    /**
     * Wrapper-factory setters return the builder type, so they can be mixed into a chain with the
     * public setters.
     */
    @Test
    public void testWithMetadataCacheStorageMapWrapperFactory() {
        ToolingRuntimeClient.Builder result = builder.withMetadataCacheStorageMapWrapperFactory(mockMetadataCacheStorageMapWrapperFactory);
        
        assertThat("Should return the same builder instance", result, is(sameInstance(builder)));
    }

    /**
     * Null is accepted by each of the three wrapper-factory setters, as the three WithNull tests
     * in this group show.
     */
    @Test
    public void testWithMetadataCacheStorageMapWrapperFactoryWithNull() {
        ToolingRuntimeClient.Builder result = builder.withMetadataCacheStorageMapWrapperFactory(null);
        
        assertThat("Should return the same builder instance", result, is(sameInstance(builder)));
    }

    @Test
    public void testWithCacheStorageMapWrapperFactoryForMetadata() {
        ToolingRuntimeClient.Builder result = builder.withCacheStorageMapWrapperFactoryForMetadata(mockCacheStorageMapWrapperFactory);
        
        assertThat("Should return the same builder instance", result, is(sameInstance(builder)));
    }

    @Test
    public void testWithCacheStorageMapWrapperFactoryForMetadataWithNull() {
        ToolingRuntimeClient.Builder result = builder.withCacheStorageMapWrapperFactoryForMetadata(null);
        
        assertThat("Should return the same builder instance", result, is(sameInstance(builder)));
    }

    @Test
    public void testWithCacheStorageMapWrapperFactoryForValueProviders() {
        ToolingRuntimeClient.Builder result = builder.withCacheStorageMapWrapperFactoryForValueProviders(mockCacheStorageMapWrapperFactory);
        
        assertThat("Should return the same builder instance", result, is(sameInstance(builder)));
    }

    @Test
    public void testWithCacheStorageMapWrapperFactoryForValueProvidersWithNull() {
        ToolingRuntimeClient.Builder result = builder.withCacheStorageMapWrapperFactoryForValueProviders(null);
        
        assertThat("Should return the same builder instance", result, is(sameInstance(builder)));
    }


    /**
     * The stub maps "serialized-agent-config" to mockAgentConfiguration. The builder is expected
     * to deserialize that string, call withRemoteAgentConfiguration with the result and return the
     * builder itself. verify then confirms exactly one deserialize call with that string.
     */
    @Test
    public void testInvokeMethodWithRemoteAgentConfiguration() throws Exception {
        String serializedAgentConfig = "serialized-agent-config";
        when(mockSerializer.deserialize(serializedAgentConfig)).thenReturn(mockAgentConfiguration);
        
        // invokeMethod takes a method name, an array of parameter type names and a parallel array
        // of serialized values. The type names come from Class.getName(), the fully qualified
        // binary name, so the builder must match parameter types in that form.
        Object result = builder.invokeMethod("withRemoteAgentConfiguration", 
            new String[]{AgentConfiguration.class.getName()}, 
            new String[]{serializedAgentConfig});
        
        assertThat("Should return the builder instance", result, is(sameInstance(builder)));
        verify(mockSerializer).deserialize(serializedAgentConfig);
    }

    /**
     * Same path as the agent case, but with a MavenConfiguration. Because the serializer is
     * stubbed, withMavenConfiguration receives the non-null mock and its null rejection does not
     * fire.
     */
    @Test
    public void testInvokeMethodWithMavenConfiguration() throws Exception {
        String serializedMavenConfig = "serialized-maven-config";
        when(mockSerializer.deserialize(serializedMavenConfig)).thenReturn(mockMavenConfiguration);
        
        Object result = builder.invokeMethod("withMavenConfiguration", 
            new String[]{MavenConfiguration.class.getName()}, 
            new String[]{serializedMavenConfig});
        
        assertThat("Should return the builder instance", result, is(sameInstance(builder)));
        verify(mockSerializer).deserialize(serializedMavenConfig);
    }

    /**
     * A method without parameters is called with two empty arrays. The result comes back as
     * Object, so callers must cast it to Feature, as testInvokeMethodWithComplexScenarios does.
     */
    @Test
    public void testInvokeMethodWithTargetRuntimeVersion() {
        Object result = builder.invokeMethod("withTargetRuntimeVersion", new String[0], new String[0]);
        
        assertNotNull("Should return a Feature", result);
        assertTrue("Should return a Feature instance", result instanceof Feature);
    }

    /**
     * An unknown name is expected to raise IllegalArgumentException with the text Method
     * 'invalidMethod' not found, the name appearing in single quotes.
     */
    @Test
    public void testInvokeMethodWithInvalidMethodName() {
        try {
            builder.invokeMethod("invalidMethod", new String[0], new String[0]);
            assertTrue("Should have thrown IllegalArgumentException", false);
        } catch (IllegalArgumentException e) {
            assertTrue("Should contain method not found message", 
                      e.getMessage().contains("Method 'invalidMethod' not found"));
        }
    }

    /**
     * One declared type with two values must raise IllegalStateException mentioning Wrong number
     * of arguments.
     */
    @Test
    public void testInvokeMethodWithRemoteAgentConfigurationWrongArgumentCount() {
        IllegalStateException thrownException = null;
        try {
            builder.invokeMethod("withRemoteAgentConfiguration", 
                new String[]{AgentConfiguration.class.getName()}, 
                new String[]{"arg1", "arg2"});
        } catch (IllegalStateException e) {
            // The exception is captured and checked after the try block. If the call returns
            // normally, thrownException stays null and the assertNotNull below fails the test.
            thrownException = e;
        }
        
        assertNotNull("Should have thrown IllegalStateException", thrownException);
        String errorMessage = thrownException.getMessage();
        assertNotNull("Error message should not be null", errorMessage);
        assertTrue("Should contain wrong number of arguments message", 
                  errorMessage.contains("Wrong number of arguments"));
    }

    /**
     * Here the count matches (one type, one value, one parameter), so only the type check can
     * fail. A type name other than AgentConfiguration's must raise IllegalStateException with
     * Wrong type of arguments.
     */
    @Test
    public void testInvokeMethodWithRemoteAgentConfigurationWrongArgumentType() {
        try {
            builder.invokeMethod("withRemoteAgentConfiguration", 
                new String[]{"wrong.type.Class"}, 
                new String[]{"arg1"});
            assertTrue("Should have thrown IllegalStateException", false);
        } catch (IllegalStateException e) {
            assertTrue("Should contain wrong type of arguments message", 
                      e.getMessage().contains("Wrong type of arguments"));
        }
    }

    /**
     * Zero values against one declared type and one parameter. The expected exception and message
     * are the same as in the two-value case.
     */
    @Test
    public void testInvokeMethodWithMavenConfigurationWrongArgumentCount() {
        IllegalStateException thrownException = null;
        try {
            builder.invokeMethod("withMavenConfiguration", 
                new String[]{MavenConfiguration.class.getName()}, 
                new String[0]);
        } catch (IllegalStateException e) {
            thrownException = e;
        }
        
        assertNotNull("Should have thrown IllegalStateException", thrownException);
        String errorMessage = thrownException.getMessage();
        assertNotNull("Error message should not be null", errorMessage);
        assertTrue("Should contain wrong number of arguments message", 
                  errorMessage.contains("Wrong number of arguments"));
    }

    /**
     * The same type rule as for the agent setter: an unmatched type name with a correct count must
     * fail on type.
     */
    @Test
    public void testInvokeMethodWithMavenConfigurationWrongArgumentType() {
        try {
            builder.invokeMethod("withMavenConfiguration", 
                new String[]{"wrong.type.Class"}, 
                new String[]{"arg1"});
            assertTrue("Should have thrown IllegalStateException", false);
        } catch (IllegalStateException e) {
            assertTrue("Should contain wrong type of arguments message", 
                      e.getMessage().contains("Wrong type of arguments"));
        }
    }

    /**
     * A zero-parameter method given one stray value must fail on count rather than ignore the
     * extra value.
     */
    @Test
    public void testInvokeMethodWithTargetRuntimeVersionWrongArgumentCount() {
        try {
            builder.invokeMethod("withTargetRuntimeVersion", 
                new String[0], 
                new String[]{"unexpected-arg"});
            assertTrue("Should have thrown IllegalStateException", false);
        } catch (IllegalStateException e) {
            assertTrue("Should contain wrong number of arguments message", 
                      e.getMessage().contains("Wrong number of arguments"));
        }
    }


    /**
     * The chain compiles because each setter's return type is ToolingRuntimeClient.Builder, and it
     * configures a single object because each setter returns this.
     */
    @Test
    public void testBuilderChaining() {
        ToolingRuntimeClient.Builder result = builder
            .withRemoteAgentConfiguration(mockAgentConfiguration)
            .withMetadataCacheFactory(mockMetadataCacheFactory);
        
        assertThat("Should return the same builder instance for chaining", result, is(sameInstance(builder)));
    }


    @Test
    public void testImplementsCorrectInterfaces() {
        assertTrue("Should implement ToolingRuntimeClient.Builder", 
                  builder instanceof ToolingRuntimeClient.Builder);
        assertTrue("Should implement Command", 
                  builder instanceof Command);
    }

    /**
     * All six setters are called on one builder in sequence, so each later setter runs on a
     * builder that already holds the earlier values. Each must still return the same instance.
     */
    @Test
    public void testAllBuilderMethodsReturnSameInstance() {
        assertThat("withRemoteAgentConfiguration should return same instance", 
                  builder.withRemoteAgentConfiguration(mockAgentConfiguration), 
                  is(sameInstance(builder)));
        
        assertThat("withMavenConfiguration should return same instance", 
                  builder.withMavenConfiguration(mockMavenConfiguration), 
                  is(sameInstance(builder)));
        
        assertThat("withMetadataCacheFactory should return same instance", 
                  builder.withMetadataCacheFactory(mockMetadataCacheFactory), 
                  is(sameInstance(builder)));
        
        assertThat("withMetadataCacheStorageMapWrapperFactory should return same instance", 
                  builder.withMetadataCacheStorageMapWrapperFactory(mockMetadataCacheStorageMapWrapperFactory), 
                  is(sameInstance(builder)));
        
        assertThat("withCacheStorageMapWrapperFactoryForMetadata should return same instance", 
                  builder.withCacheStorageMapWrapperFactoryForMetadata(mockCacheStorageMapWrapperFactory), 
                  is(sameInstance(builder)));
        
        assertThat("withCacheStorageMapWrapperFactoryForValueProviders should return same instance", 
                  builder.withCacheStorageMapWrapperFactoryForValueProviders(mockCacheStorageMapWrapperFactory), 
                  is(sameInstance(builder)));
    }

    @Test
    public void testFeatureMethodsReturnEnabledFeatures() {
        Feature<Action<String>> targetVersionFeature = builder.withTargetRuntimeVersion();
        assertTrue("withTargetRuntimeVersion should return enabled feature", targetVersionFeature.isEnabled());
        
        Feature<Action<MetadataCacheStorageFactory>> metadataStorageFeature = builder.withMetadataCacheStorageFactory();
        assertTrue("withMetadataCacheStorageFactory should return enabled feature", metadataStorageFeature.isEnabled());
        
        Feature<Action<CacheStorageFactory>> metadataCacheFeature = builder.withCacheStorageFactoryForMetadata();
        assertTrue("withCacheStorageFactoryForMetadata should return enabled feature", metadataCacheFeature.isEnabled());
        
        Feature<Action<CacheStorageFactory>> valueProvidersCacheFeature = builder.withCacheStorageFactoryForValueProviders();
        assertTrue("withCacheStorageFactoryForValueProviders should return enabled feature", valueProvidersCacheFeature.isEnabled());
    }


    /**
     * builder2 differs in version and has an empty cache. The assertions check that the two
     * builders are separate, non-null objects.
     */
    @Test
    public void testBuilderStateIsIndependent() {
        DefaultToolingRuntimeClientBuilder builder2 = new DefaultToolingRuntimeClientBuilder(
            "different-version",
            mockSerializer,
            mockModuleRepository,
            mockContainerClassLoader,
            Optional.empty(),
            mockApplicationCache,
            mockDomainCache,
            mockDslSyntaxServiceCache,
            mockServiceRegistry,
            testWorkingDirectory
        );
        
        builder.withRemoteAgentConfiguration(mockAgentConfiguration);
        builder2.withMetadataCacheFactory(mockMetadataCacheFactory);
        
        assertNotNull("First builder should not be null", builder);
        assertNotNull("Second builder should not be null", builder2);
        // assertNotSame compares references, so this holds for any two separately constructed
        // builders.
        assertNotSame("Builders should be different instances", builder, builder2);
    }

    /**
     * Each call is expected to build a new Feature. Returning one cached Feature would fail
     * assertNotSame, even though both results would be enabled.
     */
    @Test
    public void testMultipleFeatureCallsReturnDifferentInstances() {
        Feature<Action<String>> feature1 = builder.withTargetRuntimeVersion();
        Feature<Action<String>> feature2 = builder.withTargetRuntimeVersion();
        
        assertNotNull("First feature should not be null", feature1);
        assertNotNull("Second feature should not be null", feature2);
        assertNotSame("Features should be different instances", feature1, feature2);
        
        // Both features must be enabled; the && means one disabled feature fails this single
        // assertion.
        assertTrue("Both features should be enabled", feature1.isEnabled() && feature2.isEnabled());
    }


    @Test
    public void testFeatureTypesAreCorrect() {
        Feature<Action<String>> targetVersionFeature = builder.withTargetRuntimeVersion();
        assertNotNull("Target version feature should not be null", targetVersionFeature);
        
        Feature<Action<MetadataCacheStorageFactory>> metadataStorageFeature = builder.withMetadataCacheStorageFactory();
        assertNotNull("Metadata storage feature should not be null", metadataStorageFeature);
        
        Feature<Action<CacheStorageFactory>> metadataCacheFeature = builder.withCacheStorageFactoryForMetadata();
        assertNotNull("Metadata cache feature should not be null", metadataCacheFeature);
        
        Feature<Action<CacheStorageFactory>> valueProvidersCacheFeature = builder.withCacheStorageFactoryForValueProviders();
        assertNotNull("Value providers cache feature should not be null", valueProvidersCacheFeature);
    }

    /**
     * A null name may fail with any Exception subtype. assertTrue(..., false) throws an
     * AssertionError, which is an Error, so catch (Exception) does not swallow it.
     */
    @Test
    public void testInvokeMethodParameterValidation() {
        try {
            builder.invokeMethod(null, new String[0], new String[0]);
            assertTrue("Should have thrown exception for null method name", false);
        } catch (Exception e) {
            assertNotNull("Should throw exception for null method name", e);
        }
        
        try {
            builder.invokeMethod("", new String[0], new String[0]);
            assertTrue("Should have thrown IllegalArgumentException for empty method name", false);
        } catch (IllegalArgumentException e) {
            // The message for an empty name is Method '' not found. This shows the name is
            // inserted exactly as given, between single quotes.
            assertTrue("Should contain method not found message", e.getMessage().contains("Method '' not found"));
        }
    }

    /**
     * A null serializer is accepted at construction. testInvokeMethodWithNullSerializer shows that
     * the failure comes only when invokeMethod has to deserialize something.
     */
    @Test
    public void testConstructorParameterValidation() {
        assertNotNull("Builder with all parameters should be created", builder);
        
        DefaultToolingRuntimeClientBuilder builderWithNulls = new DefaultToolingRuntimeClientBuilder(
            TEST_TOOLING_VERSION,
            null,
            mockModuleRepository,
            mockContainerClassLoader,
            Optional.empty(),
            mockApplicationCache,
            mockDomainCache,
            mockDslSyntaxServiceCache,
            mockServiceRegistry,
            testWorkingDirectory
        );
        
        assertNotNull("Builder with null serializer should be created", builderWithNulls);
    }

    /**
     * Each wrapper-factory setter must return a non-null result even when given null.
     */
    @Test
    public void testInternalMethodsExist() {
        assertNotNull("withMetadataCacheStorageMapWrapperFactory should exist", 
                     builder.withMetadataCacheStorageMapWrapperFactory(null));
        assertNotNull("withCacheStorageMapWrapperFactoryForMetadata should exist", 
                     builder.withCacheStorageMapWrapperFactoryForMetadata(null));
        assertNotNull("withCacheStorageMapWrapperFactoryForValueProviders should exist", 
                     builder.withCacheStorageMapWrapperFactoryForValueProviders(null));
    }

    /**
     * Mixes a chain of public setters with separate calls to the wrapper-factory setters, then
     * checks that features are still enabled after full configuration.
     */
    @Test
    public void testComplexBuilderConfiguration() {
        builder.withRemoteAgentConfiguration(mockAgentConfiguration)
               .withMavenConfiguration(mockMavenConfiguration)
               .withMetadataCacheFactory(mockMetadataCacheFactory);
        
        builder.withMetadataCacheStorageMapWrapperFactory(mockMetadataCacheStorageMapWrapperFactory);
        builder.withCacheStorageMapWrapperFactoryForMetadata(mockCacheStorageMapWrapperFactory);
        builder.withCacheStorageMapWrapperFactoryForValueProviders(mockCacheStorageMapWrapperFactory);
        
        Feature<Action<String>> targetVersionFeature = builder.withTargetRuntimeVersion();
        Feature<Action<MetadataCacheStorageFactory>> metadataStorageFeature = builder.withMetadataCacheStorageFactory();
        
        assertTrue("Target version feature should be enabled", targetVersionFeature.isEnabled());
        assertTrue("Metadata storage feature should be enabled", metadataStorageFeature.isEnabled());
    }


    /**
     * getMethod finds only public methods, inherited ones included. assertEquals on the Class
     * requires the declared return type to be exactly ToolingRuntimeClient, not a subtype.
     */
    @Test
    public void testBuildMethodExists() throws Exception {
        java.lang.reflect.Method buildMethod = DefaultToolingRuntimeClientBuilder.class.getMethod("build");
        assertNotNull("Build method should exist", buildMethod);
        assertEquals("Build method should return ToolingRuntimeClient", 
                    ToolingRuntimeClient.class, buildMethod.getReturnType());
    }

    /**
     * With mocked collaborators, building through invokeMethod is expected to fail. The test fails
     * if build returns normally, because that AssertionError is an Error and escapes both catch
     * blocks.
     */
    @Test
    public void testInvokeMethodBuildReturnsCorrectType() {
        try {
            builder.invokeMethod("build", new String[0], new String[0]);
            assertTrue("Should have thrown an exception due to dependencies, not method not found", false);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException fails the test only when its message says build was not
            // found. Any other message passes.
            if (e.getMessage().contains("Method 'build' not found")) {
                assertTrue("Build method should be recognized by invokeMethod: " + e.getMessage(), false);
            }
        } catch (Exception e) {
            // Any other exception from build passes. It shows that the name was dispatched rather
            // than rejected.
            assertNotNull("Build should be recognized as valid method", e);
        }
    }

    /**
     * verify with no mode means times(1), so a builder that deserialized the same string twice
     * would fail here.
     */
    @Test
    public void testSerializerInteraction() throws Exception {
        String testData = "test-serialized-data";
        AgentConfiguration deserializedConfig = mock(AgentConfiguration.class);
        
        when(mockSerializer.deserialize(testData)).thenReturn(deserializedConfig);
        
        builder.invokeMethod("withRemoteAgentConfiguration", 
            new String[]{AgentConfiguration.class.getName()}, 
            new String[]{testData});
        
        verify(mockSerializer).deserialize(testData);
    }

    /**
     * Same check for the Maven path: one deserialize call with exactly this string.
     */
    @Test
    public void testMavenConfigurationSerialization() throws Exception {
        String testMavenData = "maven-config-data";
        MavenConfiguration deserializedMavenConfig = mock(MavenConfiguration.class);
        
        when(mockSerializer.deserialize(testMavenData)).thenReturn(deserializedMavenConfig);
        
        builder.invokeMethod("withMavenConfiguration", 
            new String[]{MavenConfiguration.class.getName()}, 
            new String[]{testMavenData});
        
        verify(mockSerializer).deserialize(testMavenData);
    }

    /**
     * Each stub is registered immediately before the call that consumes it. The strict runner
     * would report a stub that had no matching call.
     */
    @Test
    public void testAllSupportedInvokeMethodCalls() {
        
        when(mockSerializer.deserialize("agent-config")).thenReturn(mockAgentConfiguration);
        
        Object result1 = builder.invokeMethod("withRemoteAgentConfiguration", 
            new String[]{AgentConfiguration.class.getName()}, 
            new String[]{"agent-config"});
        assertThat("withRemoteAgentConfiguration should return builder", result1, is(sameInstance(builder)));
        
        when(mockSerializer.deserialize("maven-config")).thenReturn(mockMavenConfiguration);
        
        Object result2 = builder.invokeMethod("withMavenConfiguration", 
            new String[]{MavenConfiguration.class.getName()}, 
            new String[]{"maven-config"});
        assertThat("withMavenConfiguration should return builder", result2, is(sameInstance(builder)));
        
        // No stub is needed for the zero-argument call, since there are no values to deserialize.
        Object result3 = builder.invokeMethod("withTargetRuntimeVersion", new String[0], new String[0]);
        assertTrue("withTargetRuntimeVersion should return Feature", result3 instanceof Feature);
    }

    /**
     * A null working directory is accepted at construction; only construction is exercised here.
     */
    @Test
    public void testConstructorWithNullWorkingDirectory() {
        DefaultToolingRuntimeClientBuilder builderWithNullWorkDir = new DefaultToolingRuntimeClientBuilder(
            "4.0.0",
            mockSerializer,
            mockModuleRepository,
            mockContainerClassLoader,
            Optional.empty(),
            mockApplicationCache,
            mockDomainCache,
            mockDslSyntaxServiceCache,
            mockServiceRegistry,
            null
        );
        
        assertNotNull("Builder should be created with null working directory", builderWithNullWorkDir);
    }

    @Test
    public void testFeatureActionTypes() {
        Feature<Action<String>> stringFeature = builder.withTargetRuntimeVersion();
        Feature<Action<MetadataCacheStorageFactory>> metadataFeature = builder.withMetadataCacheStorageFactory();
        Feature<Action<CacheStorageFactory>> cacheFeature1 = builder.withCacheStorageFactoryForMetadata();
        Feature<Action<CacheStorageFactory>> cacheFeature2 = builder.withCacheStorageFactoryForValueProviders();
        
        assertTrue("String feature should be enabled", stringFeature.isEnabled());
        assertTrue("Metadata feature should be enabled", metadataFeature.isEnabled());
        assertTrue("Cache feature 1 should be enabled", cacheFeature1.isEnabled());
        assertTrue("Cache feature 2 should be enabled", cacheFeature2.isEnabled());
    }

    /**
     * The first block passes whether the builder throws NullPointerException or returns normally
     * for null arrays. Any other exception escapes and errors the test.
     */
    @Test
    public void testMethodValidationEdgeCases() {
        
        try {
            builder.invokeMethod("withTargetRuntimeVersion", null, null);
        } catch (NullPointerException e) {
            assertNotNull("NPE expected for null arrays", e);
        }
        
        IllegalStateException thrownException = null;
        try {
            builder.invokeMethod("withRemoteAgentConfiguration", 
                new String[]{AgentConfiguration.class.getName()}, 
                new String[0]);
        } catch (IllegalStateException e) {
            thrownException = e;
        }
        
        // One type and zero values, so the count check must fire, just as in
        // testInvokeMethodWithMavenConfigurationWrongArgumentCount.
        assertNotNull("Should have thrown exception for mismatched array lengths", thrownException);
        String errorMessage = thrownException.getMessage();
        assertNotNull("Error message should not be null", errorMessage);
        assertTrue("Should mention wrong number of arguments", 
                  errorMessage.contains("Wrong number of arguments"));
    }

    @Test
    public void testBuilderFieldsAreSet() throws Exception {
        
        // getDeclaredField looks the field up by its exact name on this class only, and throws
        // NoSuchFieldException if the field is renamed. setAccessible lets the test read it
        // whatever its access modifier.
        java.lang.reflect.Field toolingVersionField = DefaultToolingRuntimeClientBuilder.class.getDeclaredField("toolingVersion");
        toolingVersionField.setAccessible(true);
        String toolingVersion = (String) toolingVersionField.get(builder);
        
        assertEquals("Tooling version should be set correctly", TEST_TOOLING_VERSION, toolingVersion);
    }


    @Test
    public void testOptionalFieldHandling() throws Exception {
        java.lang.reflect.Field extensionModelServiceCacheField = DefaultToolingRuntimeClientBuilder.class.getDeclaredField("extensionModelServiceCache");
        extensionModelServiceCacheField.setAccessible(true);
        // The cast to Optional<?> also requires that the field holds an Optional, not an unwrapped
        // cache. Because setUp passed a present Optional, this one must be present too.
        Optional<?> cacheOptional = (Optional<?>) extensionModelServiceCacheField.get(builder);
        
        assertTrue("Extension model service cache should be present", cacheOptional.isPresent());
    }

    @Test
    public void testBuilderWithEmptyCacheOptional() throws Exception {
        DefaultToolingRuntimeClientBuilder builderWithEmptyCache = new DefaultToolingRuntimeClientBuilder(
            TEST_TOOLING_VERSION,
            mockSerializer,
            mockModuleRepository,
            mockContainerClassLoader,
            Optional.empty(),
            mockApplicationCache,
            mockDomainCache,
            mockDslSyntaxServiceCache,
            mockServiceRegistry,
            testWorkingDirectory
        );
        
        java.lang.reflect.Field extensionModelServiceCacheField = DefaultToolingRuntimeClientBuilder.class.getDeclaredField("extensionModelServiceCache");
        extensionModelServiceCacheField.setAccessible(true);
        // Reading the field through builderWithEmptyCache rather than the shared builder isolates
        // the empty case.
        Optional<?> cacheOptional = (Optional<?>) extensionModelServiceCacheField.get(builderWithEmptyCache);
        
        assertNotNull("Cache optional should not be null", cacheOptional);
        // Empty, not null: the builder is expected to keep the Optional it was given.
        assertFalse("Cache optional should be empty", cacheOptional.isPresent());
    }

    /**
     * Both stubs return the same mock, and each is consumed by exactly one of the first two calls,
     * as the strict runner requires.
     */
    @Test
    public void testInvokeMethodWithComplexScenarios() {
        
        when(mockSerializer.deserialize("config1")).thenReturn(mockAgentConfiguration);
        when(mockSerializer.deserialize("config2")).thenReturn(mockAgentConfiguration);
        
        Object result1 = builder.invokeMethod("withRemoteAgentConfiguration", 
            new String[]{AgentConfiguration.class.getName()}, 
            new String[]{"config1"});
        
        Object result2 = builder.invokeMethod("withRemoteAgentConfiguration", 
            new String[]{AgentConfiguration.class.getName()}, 
            new String[]{"config2"});
        
        // Both calls return the builder, so result1 and result2 are the same object.
        assertThat("Both calls should return same builder instance", result1, is(sameInstance(result2)));
        
        // Feature lookups are interleaved with a setter call to check that neither kind of call
        // disturbs the other.
        Feature<?> feature1 = (Feature<?>) builder.invokeMethod("withTargetRuntimeVersion", new String[0], new String[0]);
        
        // This reuses the "config1" stub a second time; the stub stays active for repeated calls.
        Object builderResult = builder.invokeMethod("withRemoteAgentConfiguration", 
            new String[]{AgentConfiguration.class.getName()}, 
            new String[]{"config1"});
        
        Feature<?> feature2 = (Feature<?>) builder.invokeMethod("withTargetRuntimeVersion", new String[0], new String[0]);
        
        assertTrue("First feature should be enabled", feature1.isEnabled());
        assertTrue("Second feature should be enabled", feature2.isEnabled());
        assertThat("Builder result should be same instance", builderResult, is(sameInstance(builder)));
    }

    @Test
    public void testAllBuilderMethodsWithNullParameters() {
        
        assertThat("withRemoteAgentConfiguration(null) should return builder", 
                  builder.withRemoteAgentConfiguration(null), 
                  is(sameInstance(builder)));
        
        assertThat("withMetadataCacheFactory(null) should return builder", 
                  builder.withMetadataCacheFactory(null), 
                  is(sameInstance(builder)));
        
        assertThat("withMetadataCacheStorageMapWrapperFactory(null) should return builder", 
                  builder.withMetadataCacheStorageMapWrapperFactory(null), 
                  is(sameInstance(builder)));
        
        assertThat("withCacheStorageMapWrapperFactoryForMetadata(null) should return builder", 
                  builder.withCacheStorageMapWrapperFactoryForMetadata(null), 
                  is(sameInstance(builder)));
        
        assertThat("withCacheStorageMapWrapperFactoryForValueProviders(null) should return builder", 
                  builder.withCacheStorageMapWrapperFactoryForValueProviders(null), 
                  is(sameInstance(builder)));
    }

    /**
     * Only non-null results are checked here; sameness is covered in
     * testAllBuilderMethodsReturnSameInstance.
     */
    @Test
    public void testBuilderMethodsReturnTypes() {
        
        ToolingRuntimeClient.Builder result1 = builder.withRemoteAgentConfiguration(mockAgentConfiguration);
        assertNotNull("withRemoteAgentConfiguration should return Builder", result1);
        
        ToolingRuntimeClient.Builder result2 = builder.withMavenConfiguration(mockMavenConfiguration);
        assertNotNull("withMavenConfiguration should return Builder", result2);
        
        ToolingRuntimeClient.Builder result3 = builder.withMetadataCacheFactory(mockMetadataCacheFactory);
        assertNotNull("withMetadataCacheFactory should return Builder", result3);
        
        Feature<Action<String>> feature1 = builder.withTargetRuntimeVersion();
        assertNotNull("withTargetRuntimeVersion should return Feature", feature1);
        
        Feature<Action<MetadataCacheStorageFactory>> feature2 = builder.withMetadataCacheStorageFactory();
        assertNotNull("withMetadataCacheStorageFactory should return Feature", feature2);
        
        Feature<Action<CacheStorageFactory>> feature3 = builder.withCacheStorageFactoryForMetadata();
        assertNotNull("withCacheStorageFactoryForMetadata should return Feature", feature3);
        
        Feature<Action<CacheStorageFactory>> feature4 = builder.withCacheStorageFactoryForValueProviders();
        assertNotNull("withCacheStorageFactoryForValueProviders should return Feature", feature4);
    }

    /**
     * The message must contain both the requested name and the simple class name
     * DefaultToolingRuntimeClientBuilder.
     */
    @Test
    public void testInvokeMethodErrorMessages() {
        
        try {
            builder.invokeMethod("nonExistentMethod", new String[0], new String[0]);
            assertTrue("Should have thrown IllegalArgumentException", false);
        } catch (IllegalArgumentException e) {
            assertTrue("Error message should contain method name", 
                      e.getMessage().contains("nonExistentMethod"));
            assertTrue("Error message should contain class name", 
                      e.getMessage().contains("DefaultToolingRuntimeClientBuilder"));
        }
    }

    /**
     * Features fetched between setter calls stay enabled, and the builder is still a Command
     * afterwards.
     */
    @Test
    public void testBuilderStateAfterMultipleOperations() {
        
        this.builder.withRemoteAgentConfiguration(mockAgentConfiguration);
        Feature<Action<String>> feature1 = this.builder.withTargetRuntimeVersion();
        
        this.builder.withMavenConfiguration(mockMavenConfiguration);
        Feature<Action<String>> feature2 = this.builder.withTargetRuntimeVersion();
        
        this.builder.withMetadataCacheFactory(mockMetadataCacheFactory);
        Feature<Action<MetadataCacheStorageFactory>> feature3 = this.builder.withMetadataCacheStorageFactory();
        
        assertTrue("Feature 1 should be enabled", feature1.isEnabled());
        assertTrue("Feature 2 should be enabled", feature2.isEnabled());
        assertTrue("Feature 3 should be enabled", feature3.isEnabled());
        
        assertNotNull("Builder should still be functional", this.builder);
        assertTrue("Builder should still implement Command", this.builder instanceof Command);
    }


    /**
     * isFeatureEnabled takes a name and a type-name array. The four Feature accessors, queried
     * with no type names, must report true.
     */
    @Test
    public void testIsFeatureEnabledMethod() throws Exception {
        
        assertTrue("withTargetRuntimeVersion should be recognized as feature", 
                  builder.isFeatureEnabled("withTargetRuntimeVersion", new String[0]));
        
        assertTrue("withMetadataCacheStorageFactory should be recognized as feature", 
                  builder.isFeatureEnabled("withMetadataCacheStorageFactory", new String[0]));
        
        assertTrue("withCacheStorageFactoryForMetadata should be recognized as feature", 
                  builder.isFeatureEnabled("withCacheStorageFactoryForMetadata", new String[0]));
        
        assertTrue("withCacheStorageFactoryForValueProviders should be recognized as feature", 
                  builder.isFeatureEnabled("withCacheStorageFactoryForValueProviders", new String[0]));
        
        // For a setter, the test accepts either false or an IllegalArgumentException whose message
        // contains is not a Feature.
        try {
            boolean result = builder.isFeatureEnabled("withRemoteAgentConfiguration", 
                                                    new String[]{AgentConfiguration.class.getName()});
            assertFalse("withRemoteAgentConfiguration should not be recognized as feature", result);
        } catch (IllegalArgumentException e) {
            assertTrue("Should mention method is not a feature", 
                      e.getMessage().contains("is not a Feature"));
        }
            
        try {
            boolean result = builder.isFeatureEnabled("withMavenConfiguration", 
                                                    new String[]{MavenConfiguration.class.getName()});
            assertFalse("withMavenConfiguration should not be recognized as feature", result);
        } catch (IllegalArgumentException e) {
            assertTrue("Should mention method is not a feature", 
                      e.getMessage().contains("is not a Feature"));
        }
        
        // An unknown name must return false without throwing. invokeMethod, by contrast, throws
        // for unknown names.
        assertFalse("nonExistentMethod should not be recognized as feature", 
                   builder.isFeatureEnabled("nonExistentMethod", new String[0]));
    }

    /**
     * The lookup uses the name together with the type list. withTargetRuntimeVersion exists, but
     * asking for it with one parameter type must raise IllegalArgumentException with the text
     * Feature 'withTargetRuntimeVersion' is not supported.
     */
    @Test
    public void testIsFeatureEnabledWithInvalidArgumentTypes() {
        
        try {
            builder.isFeatureEnabled("withTargetRuntimeVersion", new String[]{"invalid.class.Name"});
            assertTrue("Should have thrown IllegalArgumentException for invalid class name", false);
        } catch (IllegalArgumentException e) {
            assertTrue("Should mention feature not supported", 
                      e.getMessage().contains("Feature 'withTargetRuntimeVersion' is not supported"));
        }
    }

    /**
     * Scans every declared field and checks three of them, by name, against the constructor
     * arguments. All three flags must end up set, so renaming any of these fields fails the test.
     */
    @Test
    public void testReflectionBasedFieldAccess() throws Exception {
        
        java.lang.reflect.Field[] fields = DefaultToolingRuntimeClientBuilder.class.getDeclaredFields();
        
        boolean hasToolingVersionField = false;
        boolean hasSerializerField = false;
        boolean hasWorkingDirectoryField = false;
        
        for (java.lang.reflect.Field field : fields) {
            // setAccessible is called on every field, including ones not checked, before the name
            // comparison.
            field.setAccessible(true);
            
            if ("toolingVersion".equals(field.getName())) {
                hasToolingVersionField = true;
                assertEquals("Tooling version should match", TEST_TOOLING_VERSION, field.get(builder));
            } else if ("serializer".equals(field.getName())) {
                hasSerializerField = true;
                // A Mockito mock's equals is identity, so this passes only if the very same mock
                // was stored.
                assertEquals("Serializer should match", mockSerializer, field.get(builder));
            } else if ("workingDirectory".equals(field.getName())) {
                hasWorkingDirectoryField = true;
                assertEquals("Working directory should match", testWorkingDirectory, field.get(builder));
            }
        }
        
        assertTrue("Should have toolingVersion field", hasToolingVersionField);
        assertTrue("Should have serializer field", hasSerializerField);
        assertTrue("Should have workingDirectory field", hasWorkingDirectoryField);
    }

    /**
     * Only the version and the Optional are non-null. Construction must still succeed and yield
     * both types.
     */
    @Test
    public void testConstructorWithAllNullOptionalParameters() {
        DefaultToolingRuntimeClientBuilder nullBuilder = new DefaultToolingRuntimeClientBuilder(
            "test-version",
            null,
            null,
            null,
            Optional.empty(),
            null,
            null,
            null,
            null,
            null
        );
        
        assertNotNull("Builder should be created with null parameters", nullBuilder);
        assertTrue("Builder should implement interfaces", 
                  nullBuilder instanceof ToolingRuntimeClient.Builder);
        assertTrue("Builder should implement Command", 
                  nullBuilder instanceof Command);
    }

    /**
     * Setters and feature accessors must work with every collaborator null, so none of them may
     * dereference the serializer, caches, registry or working directory.
     */
    @Test
    public void testBuilderMethodsWithNullBuilderInstance() {
        
        DefaultToolingRuntimeClientBuilder nullBuilder = new DefaultToolingRuntimeClientBuilder(
            "test-version",
            null, null, null, Optional.empty(), null, null, null, null, null
        );
        
        assertNotNull("withRemoteAgentConfiguration should work", 
                     nullBuilder.withRemoteAgentConfiguration(null));
        
        assertNotNull("withMetadataCacheFactory should work", 
                     nullBuilder.withMetadataCacheFactory(null));
        
        assertNotNull("withTargetRuntimeVersion should work", 
                     nullBuilder.withTargetRuntimeVersion());
        
        assertNotNull("withMetadataCacheStorageFactory should work", 
                     nullBuilder.withMetadataCacheStorageFactory());
    }

    /**
     * A zero-argument call needs no deserialization and succeeds even without a serializer.
     */
    @Test
    public void testInvokeMethodWithNullSerializer() {
        
        DefaultToolingRuntimeClientBuilder nullSerializerBuilder = new DefaultToolingRuntimeClientBuilder(
            "test-version",
            null,
            mockModuleRepository, mockContainerClassLoader, Optional.empty(),
            mockApplicationCache, mockDomainCache, mockDslSyntaxServiceCache, 
            mockServiceRegistry, testWorkingDirectory
        );
        
        Object result = nullSerializerBuilder.invokeMethod("withTargetRuntimeVersion", new String[0], new String[0]);
        assertTrue("Should return Feature", result instanceof Feature);
        
        NullPointerException thrownException = null;
        try {
            // A one-argument call reaches the null serializer. It must surface as a
            // NullPointerException rather than be wrapped in another exception type, since only
            // that type is caught.
            nullSerializerBuilder.invokeMethod("withRemoteAgentConfiguration", 
                new String[]{AgentConfiguration.class.getName()}, 
                new String[]{"test-data"});
        } catch (NullPointerException e) {
            thrownException = e;
        }
        
        assertNotNull("Should have thrown NullPointerException for null serializer", thrownException);
    }

    /**
     * A null name may fail with any Exception subtype; returning normally also passes this first
     * block.
     */
    @Test
    public void testComplexInvokeMethodErrorScenarios() {
        
        try {
            builder.invokeMethod(null, new String[0], new String[0]);
        } catch (Exception e) {
            assertNotNull("Should handle null method name", e);
        }
        
        // Equal array lengths are not enough. withTargetRuntimeVersion has no parameters, so one
        // type plus one value must still fail with Wrong number of arguments, which means the
        // count is compared with the target method's own parameters.
        try {
            builder.invokeMethod("withTargetRuntimeVersion", 
                new String[]{"java.lang.String"}, 
                new String[]{"test"});
            assertTrue("Should have thrown IllegalStateException for wrong parameters", false);
        } catch (IllegalStateException e) {
            assertTrue("Should mention wrong number of arguments", 
                      e.getMessage().contains("Wrong number of arguments"));
        }
    }

    /**
     * getMethod resolves methods by exact parameter types and throws NoSuchMethodException rather
     * than returning null. A renamed, re-typed or non-public method therefore errors the test at
     * that call, and the assertNotNull checks never see null.
     */
    @Test
    public void testAllMethodsExistAndAreAccessible() throws Exception {
        Class<?> builderClass = DefaultToolingRuntimeClientBuilder.class;
        
        assertNotNull("withRemoteAgentConfiguration method should exist",
                     builderClass.getMethod("withRemoteAgentConfiguration", AgentConfiguration.class));
        
        assertNotNull("withMavenConfiguration method should exist",
                     builderClass.getMethod("withMavenConfiguration", MavenConfiguration.class));
        
        assertNotNull("withTargetRuntimeVersion method should exist",
                     builderClass.getMethod("withTargetRuntimeVersion"));
        
        assertNotNull("withMetadataCacheFactory method should exist",
                     builderClass.getMethod("withMetadataCacheFactory", MetadataCacheFactory.class));
        
        assertNotNull("withMetadataCacheStorageFactory method should exist",
                     builderClass.getMethod("withMetadataCacheStorageFactory"));
        
        assertNotNull("withCacheStorageFactoryForMetadata method should exist",
                     builderClass.getMethod("withCacheStorageFactoryForMetadata"));
        
        assertNotNull("withCacheStorageFactoryForValueProviders method should exist",
                     builderClass.getMethod("withCacheStorageFactoryForValueProviders"));
        
        assertNotNull("build method should exist",
                     builderClass.getMethod("build"));
        
        // invokeMethod must be public, with exactly a String name and two String arrays, matching
        // how the dispatch tests call it.
        assertNotNull("invokeMethod should exist",
                     builderClass.getMethod("invokeMethod", String.class, String[].class, String[].class));
    }

    /**
     * Configures everything and fetches all four features, then checks the stored agent
     * configuration directly.
     */
    @Test
    public void testExtensiveBuilderConfiguration() throws Exception {
        
        this.builder.withRemoteAgentConfiguration(mockAgentConfiguration)
                   .withMavenConfiguration(mockMavenConfiguration)
                   .withMetadataCacheFactory(mockMetadataCacheFactory);
        
        this.builder.withMetadataCacheStorageMapWrapperFactory(mockMetadataCacheStorageMapWrapperFactory);
        this.builder.withCacheStorageMapWrapperFactoryForMetadata(mockCacheStorageMapWrapperFactory);
        this.builder.withCacheStorageMapWrapperFactoryForValueProviders(mockCacheStorageMapWrapperFactory);
        
        Feature<Action<String>> targetVersionFeature = this.builder.withTargetRuntimeVersion();
        Feature<Action<MetadataCacheStorageFactory>> metadataStorageFeature = this.builder.withMetadataCacheStorageFactory();
        Feature<Action<CacheStorageFactory>> metadataCacheFeature = this.builder.withCacheStorageFactoryForMetadata();
        Feature<Action<CacheStorageFactory>> valueProvidersCacheFeature = this.builder.withCacheStorageFactoryForValueProviders();
        
        assertTrue("Target version feature should be enabled", targetVersionFeature.isEnabled());
        assertTrue("Metadata storage feature should be enabled", metadataStorageFeature.isEnabled());
        assertTrue("Metadata cache feature should be enabled", metadataCacheFeature.isEnabled());
        assertTrue("Value providers cache feature should be enabled", valueProvidersCacheFeature.isEnabled());
        
        // The non-public agentConfiguration field must hold the mock passed at the start of the
        // chain. Later setters for other values must not overwrite it.
        java.lang.reflect.Field agentConfigField = DefaultToolingRuntimeClientBuilder.class.getDeclaredField("agentConfiguration");
        agentConfigField.setAccessible(true);
        assertEquals("Agent configuration should be set", mockAgentConfiguration, agentConfigField.get(this.builder));
    }
}
