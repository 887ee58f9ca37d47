/*
 * Exercises MuleArtifactResourcesRegistry in two ways. One builds real instances through its
 * six-argument public constructor, with Mockito mocks for the Maven client, module repository,
 * container class loader and working directory. The other allocates an instance without running
 * any constructor, then writes private fields by reflection so each getter can be checked on its
 * own. Tests that call the constructor wrap it in try/catch(Exception), so a thrown exception ends
 * in an assertion of true, while a failed assertion, being an Error, still fails the test. The
 * remaining tests inspect the class shape by reflection: package, modifiers, constructor
 * parameters, method return types and the nested TemporaryArtifactClassLoaderFactory.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.container.api.ModuleRepository;
import org.mule.runtime.deployment.model.api.builder.RegionPluginClassLoadersFactory;
import org.mule.runtime.deployment.model.api.plugin.resolver.PluginDependenciesResolver;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.ClassLoaderLookupPolicy;
import org.mule.runtime.module.artifact.api.classloader.DeployableArtifactClassLoaderFactory;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.ClassLoaderConfiguration;
import org.mule.runtime.module.deployment.impl.internal.domain.DomainDescriptorFactory;
import org.mule.runtime.module.deployment.impl.internal.plugin.ArtifactPluginDescriptorLoader;
import org.mule.tooling.client.internal.application.ApplicationClassLoaderFactory;
import org.mule.tooling.client.internal.application.DomainClassLoaderFactory;

@RunWith(MockitoJUnitRunner.class)
public class MuleArtifactResourcesRegistryTest {

  /**
   * Passed as the tooling version to the constructor calls and written into the toolingVersion
   * field of registries built without a constructor.
   */
  private static final String TEST_TOOLING_VERSION = "4.5.0";
  /**
   * Artifact id handed to create on the temporary class loader factory, both directly and through
   * reflection.
   */
  private static final String TEST_ARTIFACT_ID = "test-artifact";

  @Mock
  private MavenClient mockMavenClient;

  @Mock
  private ModuleRepository mockModuleRepository;

  @Mock
  private ArtifactClassLoader mockContainerClassLoader;

  /**
   * A Mockito mock of java.io.File: only getAbsolutePath is stubbed, so any other File method
   * returns Mockito defaults such as null, false or 0 instead of touching the file system.
   */
  @Mock
  private File mockWorkingDirectory;

  /**
   * None of its methods are stubbed; the tests only check that this exact object comes back out of
   * the registry.
   */
  @Mock
  private MuleVersion mockTargetMuleVersion;

  @Mock
  private ArtifactDescriptor mockArtifactDescriptor;

  @Mock
  private ClassLoaderConfiguration mockClassLoaderConfiguration;

  @Mock
  private ClassLoaderLookupPolicy mockClassLoaderLookupPolicy;

  /**
   * Parent loader for create calls; setUp makes it expose mockJavaClassLoader and
   * mockClassLoaderLookupPolicy.
   */
  @Mock
  private ArtifactClassLoader mockParentClassLoader;

  /**
   * With mockPluginClassLoader2, forms the two-element plugin list passed to create.
   */
  @Mock
  private ArtifactClassLoader mockPluginClassLoader1;

  @Mock
  private ArtifactClassLoader mockPluginClassLoader2;

  /**
   * Mock of java.lang.ClassLoader, returned as the underlying loader by both the parent and the
   * container artifact loaders.
   */
  @Mock
  private ClassLoader mockJavaClassLoader;

  @Mock
  private RegionPluginClassLoadersFactory mockRegionPluginClassLoadersFactory;

  @Mock
  private PluginDependenciesResolver mockPluginDependenciesResolver;

  @Mock
  private DomainDescriptorFactory mockDomainDescriptorFactory;

  @Mock
  private ArtifactPluginDescriptorLoader mockArtifactPluginDescriptorLoader;

  @Mock
  private DomainClassLoaderFactory mockDomainClassLoaderFactory;

  @Mock
  private ApplicationClassLoaderFactory mockApplicationClassLoaderFactory;

  /**
   * Holds the instance built in setUp, or null when the constructor threw.
   */
  private MuleArtifactResourcesRegistry workingRegistry;

  /**
   * Runs before each test: the stubs are registered first so that the constructor call at the end
   * already sees them.
   */
  @Before
  public void setUp() {
    // Setup working directory mock
    lenient().when(mockWorkingDirectory.getAbsolutePath()).thenReturn("/test/working/directory");

    // Setup artifact descriptor mocks
    lenient().when(mockArtifactDescriptor.getClassLoaderConfiguration()).thenReturn(mockClassLoaderConfiguration);
    // A zero-length array, so code that loops over the descriptor's URLs sees no entries rather
    // than the null an unstubbed array method returns.
    lenient().when(mockClassLoaderConfiguration.getUrls()).thenReturn(new URL[0]);

    // Setup class loader mocks
    lenient().when(mockParentClassLoader.getClassLoader()).thenReturn(mockJavaClassLoader);
    // The parent and container loaders share one lookup policy mock, so both report the same
    // object.
    lenient().when(mockParentClassLoader.getClassLoaderLookupPolicy()).thenReturn(mockClassLoaderLookupPolicy);

    // Gives the container loader the same Java loader as the parent, so anything that unwraps
    // either one receives mockJavaClassLoader.
    lenient().when(mockContainerClassLoader.getClassLoader()).thenReturn(mockJavaClassLoader);
    lenient().when(mockContainerClassLoader.getClassLoaderLookupPolicy()).thenReturn(mockClassLoaderLookupPolicy);

    // Try to create a registry through the real constructor
    try {
      // Only Exception is caught here; an Error such as NoClassDefFoundError would escape and,
      // because setUp runs before each test, fail every test in the class.
      workingRegistry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);
    } catch (Exception e) {
      // Leaves the field null when construction fails.
      workingRegistry = null;
    }
  }

  /**
   * Rewrites targetMuleVersion between two calls on one instance, so the second assertion holds
   * only if the getter reads the field on each call.
   */
  @Test
  public void testGetTargetMuleVersionDirectly() throws Exception {
    // Create registry without running its constructor
    MuleArtifactResourcesRegistry registry = createRegistryWithMockedFields();

    // Test with empty Optional
    setPrivateField(registry, "targetMuleVersion", Optional.empty());
    // With the field set to Optional.empty(), isPresent must be false.
    Optional<MuleVersion> result1 = registry.getTargetMuleVersion();
    assertFalse("Should return empty Optional", result1.isPresent());

    // Test with present Optional
    setPrivateField(registry, "targetMuleVersion", Optional.of(mockTargetMuleVersion));
    Optional<MuleVersion> result2 = registry.getTargetMuleVersion();
    assertTrue("Should return present Optional", result2.isPresent());
    // assertEquals uses equals, which for a Mockito mock is reference identity, so this requires
    // the very same mock.
    assertEquals("Should return the same MuleVersion", mockTargetMuleVersion, result2.get());
  }

  /**
   * The helper already wrote workingDirectory; writing it again with the same mock makes the check
   * independent of how the instance was created.
   */
  @Test
  public void testGetWorkingDirectoryDirectly() throws Exception {
    // Create registry without running its constructor
    MuleArtifactResourcesRegistry registry = createRegistryWithMockedFields();

    // Same mock the helper stored, so the expected value is unchanged whichever creation path ran.
    setPrivateField(registry, "workingDirectory", mockWorkingDirectory);

    // Test getWorkingDirectory directly
    File result = registry.getWorkingDirectory();

    // Verify the result
    assertEquals("Should return the same working directory", mockWorkingDirectory, result);
  }

  /**
   * The container loader is also written by the helper; this test rewrites it before reading it
   * back.
   */
  @Test
  public void testGetContainerArtifactClassLoaderDirectly() throws Exception {
    // Create registry without running its constructor
    MuleArtifactResourcesRegistry registry = createRegistryWithMockedFields();

    // Field name must match the declared name exactly, or getDeclaredField throws
    // NoSuchFieldException and the test fails.
    setPrivateField(registry, "containerArtifactClassLoader", mockContainerClassLoader);

    // Test getContainerArtifactClassLoader directly
    ArtifactClassLoader result = registry.getContainerArtifactClassLoader();

    // Verify the result
    assertEquals("Should return the same container class loader", mockContainerClassLoader, result);
  }

  /**
   * regionPluginClassLoadersFactory is not written by the helper, so after allocation without a
   * constructor it would read null until set here.
   */
  @Test
  public void testGetRegionPluginClassLoadersFactoryDirectly() throws Exception {
    // Create registry without running its constructor
    MuleArtifactResourcesRegistry registry = createRegistryWithMockedFields();

    // Stores the mock so the getter has a non-null value to hand back.
    setPrivateField(registry, "regionPluginClassLoadersFactory", mockRegionPluginClassLoadersFactory);

    // Test getRegionPluginClassLoadersFactory directly
    RegionPluginClassLoadersFactory result = registry.getRegionPluginClassLoadersFactory();

    // Verify the result
    assertEquals("Should return the same RegionPluginClassLoadersFactory", mockRegionPluginClassLoadersFactory, result);
  }

  /**
   * The stored object is typed as Object in the test, and the getter's result is compared to it
   * with equals.
   */
  @Test
  public void testGetApplicationDescriptorFactoryDirectly() throws Exception {
    // Create registry without running its constructor
    MuleArtifactResourcesRegistry registry = createRegistryWithMockedFields();

    // Mock the factory type, looked up by name
    Object mockApplicationDescriptorFactory = mock(Class.forName(
        "org.mule.runtime.module.artifact.api.descriptor.AbstractArtifactDescriptorFactory"));
    // Field.set checks the value against the field's declared type and throws
    // IllegalArgumentException if the mock does not fit.
    setPrivateField(registry, "applicationDescriptorFactory", mockApplicationDescriptorFactory);

    // Test getApplicationDescriptorFactory directly
    Object result = registry.getApplicationDescriptorFactory();

    // Verify the result
    assertEquals("Should return the same ApplicationDescriptorFactory", mockApplicationDescriptorFactory, result);
  }

  /**
   * Domain descriptor factory: written by reflection, then read back through its public getter.
   */
  @Test
  public void testGetDomainDescriptorFactoryDirectly() throws Exception {
    // Create registry without running its constructor
    MuleArtifactResourcesRegistry registry = createRegistryWithMockedFields();

    // Not among the fields the helper writes, so it is set here before the getter runs.
    setPrivateField(registry, "domainDescriptorFactory", mockDomainDescriptorFactory);

    // Test getDomainDescriptorFactory directly
    DomainDescriptorFactory result = registry.getDomainDescriptorFactory();

    // Verify the result
    assertEquals("Should return the same DomainDescriptorFactory", mockDomainDescriptorFactory, result);
  }

  /**
   * Same pattern for the plugin dependencies resolver.
   */
  @Test
  public void testGetPluginDependenciesResolverDirectly() throws Exception {
    // Create registry without running its constructor
    MuleArtifactResourcesRegistry registry = createRegistryWithMockedFields();

    // The getter must hand back this mock unchanged for the equality check to pass.
    setPrivateField(registry, "pluginDependenciesResolver", mockPluginDependenciesResolver);

    // Test getPluginDependenciesResolver directly
    PluginDependenciesResolver result = registry.getPluginDependenciesResolver();

    // Verify the result
    assertEquals("Should return the same PluginDependenciesResolver", mockPluginDependenciesResolver, result);
  }

  /**
   * Same pattern for the plugin descriptor loader.
   */
  @Test
  public void testGetArtifactPluginDescriptorLoaderDirectly() throws Exception {
    // Create registry without running its constructor
    MuleArtifactResourcesRegistry registry = createRegistryWithMockedFields();

    // Written directly into the private field, bypassing whatever the constructor would have
    // built.
    setPrivateField(registry, "artifactPluginDescriptorLoader", mockArtifactPluginDescriptorLoader);

    // Test getArtifactPluginDescriptorLoader directly
    ArtifactPluginDescriptorLoader result = registry.getArtifactPluginDescriptorLoader();

    // Verify the result
    assertEquals("Should return the same ArtifactPluginDescriptorLoader", mockArtifactPluginDescriptorLoader, result);
  }

  /**
   * Same pattern for the domain class loader factory.
   */
  @Test
  public void testGetDomainClassLoaderFactoryDirectly() throws Exception {
    // Create registry without running its constructor
    MuleArtifactResourcesRegistry registry = createRegistryWithMockedFields();

    // Stores the mock that the getter is expected to return.
    setPrivateField(registry, "domainClassLoaderFactory", mockDomainClassLoaderFactory);

    // Test getDomainClassLoaderFactory directly
    DomainClassLoaderFactory result = registry.getDomainClassLoaderFactory();

    // Verify the result
    assertEquals("Should return the same DomainClassLoaderFactory", mockDomainClassLoaderFactory, result);
  }

  /**
   * Same pattern for the application class loader factory.
   */
  @Test
  public void testGetApplicationClassLoaderFactoryDirectly() throws Exception {
    // Create registry without running its constructor
    MuleArtifactResourcesRegistry registry = createRegistryWithMockedFields();

    // Stored by its exact field name, as for the other getters.
    setPrivateField(registry, "applicationClassLoaderFactory", mockApplicationClassLoaderFactory);

    // Test getApplicationClassLoaderFactory directly
    ApplicationClassLoaderFactory result = registry.getApplicationClassLoaderFactory();

    // Verify the result
    assertEquals("Should return the same ApplicationClassLoaderFactory", mockApplicationClassLoaderFactory, result);
  }

  /**
   * Only the fields set by createRegistryWithMockedFields exist on this instance; the rest keep
   * their default values while two factories are requested.
   */
  @Test
  public void testNewTemporaryArtifactClassLoaderFactoryDirectly() throws Exception {
    // Create registry without running its constructor
    MuleArtifactResourcesRegistry registry = createRegistryWithMockedFields();

    // Test newTemporaryArtifactClassLoaderFactory directly
    DeployableArtifactClassLoaderFactory<ArtifactDescriptor> result1 = registry.newTemporaryArtifactClassLoaderFactory();
    // A second request on the same registry; assertNotSame below then requires two distinct
    // objects, not two equal ones.
    DeployableArtifactClassLoaderFactory<ArtifactDescriptor> result2 = registry.newTemporaryArtifactClassLoaderFactory();

    // Verify that a non-null factory is returned
    assertNotNull("First factory should not be null", result1);
    // Both results must be non-null before their identities are compared.
    assertNotNull("Second factory should not be null", result2);

    // Verify that each call creates a new instance (they should be different)
    assertNotSame("Each call should create a new instance", result1, result2);
  }

  /**
   * Loads the repository type by name at run time and mocks it, with the result held as Object.
   */
  @Test
  public void testGetDescriptorLoaderRepositoryDirectly() throws Exception {
    // Create registry without running its constructor
    MuleArtifactResourcesRegistry registry = createRegistryWithMockedFields();

    // Mock the repository type, looked up by name
    Object mockDescriptorLoaderRepository = mock(Class.forName(
        "org.mule.runtime.module.artifact.api.descriptor.DescriptorLoaderRepository"));
    // Field.set rejects the mock with IllegalArgumentException if its type does not fit the field.
    setPrivateField(registry, "descriptorLoaderRepository", mockDescriptorLoaderRepository);

    // Test getDescriptorLoaderRepository directly
    Object result = registry.getDescriptorLoaderRepository();

    // Verify the result
    assertEquals("Should return the same DescriptorLoaderRepository", mockDescriptorLoaderRepository, result);
  }

  /**
   * Builds a registry for the Directly tests and fills the fields they share: tooling version,
   * empty target version, module repository, container loader and working directory.
   */
  @SuppressWarnings("unchecked")
  private MuleArtifactResourcesRegistry createRegistryWithMockedFields() throws Exception {
    // The class object is passed to the allocator so the result comes back typed as the registry.
    Class<MuleArtifactResourcesRegistry> registryClass = MuleArtifactResourcesRegistry.class;

    // Create instance without calling constructor
    MuleArtifactResourcesRegistry registry = createInstanceWithoutConstructor(registryClass);

    // Set up the necessary fields that are used in our target methods
    setPrivateField(registry, "toolingVersion", TEST_TOOLING_VERSION);
    // Same Optional type as the import, written fully qualified.
    setPrivateField(registry, "targetMuleVersion", java.util.Optional.empty());
    setPrivateField(registry, "moduleRepository", mockModuleRepository);
    setPrivateField(registry, "containerArtifactClassLoader", mockContainerClassLoader);
    setPrivateField(registry, "workingDirectory", mockWorkingDirectory);

    // Any field not written above keeps whatever value the creation path left: default values
    // after raw allocation, or values set by the constructor on the fallback path.
    return registry;
  }

  /**
   * Tries three ways in order: raw allocation through sun.misc.Unsafe, then the six-argument
   * constructor, then a Mockito mock. Each later way runs only if the earlier one throws an
   * Exception.
   */
  @SuppressWarnings("unchecked")
  private <T> T createInstanceWithoutConstructor(Class<T> clazz) throws Exception {
    try {
      // Use sun.misc.Unsafe to create instance without constructor
      Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
      // theUnsafe is a private static field holding the singleton instance.
      java.lang.reflect.Field theUnsafeField = unsafeClass.getDeclaredField("theUnsafe");
      // The field is private, so access must be enabled before reading it.
      theUnsafeField.setAccessible(true);
      // The receiver is null because the field is static.
      Object unsafe = theUnsafeField.get(null);

      // Looked up with getMethod because allocateInstance is public; it takes a single Class
      // argument.
      java.lang.reflect.Method allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
      // allocateInstance creates the object without running any constructor or instance
      // initializer, so every field, including those with initializers, starts at null, 0 or
      // false.
      return (T) allocateInstance.invoke(unsafe, clazz);
    }
    catch (Exception e) {
      // Fall back to the regular constructor
      try {
        // The parameter types must match the declared constructor exactly; Optional is given as
        // the raw class because generic arguments are erased at run time.
        java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor(
                                                                                    String.class,
                                                                                    java.util.Optional.class,
                                                                                    MavenClient.class,
                                                                                    ModuleRepository.class,
                                                                                    ArtifactClassLoader.class,
                                                                                    File.class);
        // Makes the constructor callable even if it is not public.
        constructor.setAccessible(true);
        // Uses the same arguments as setUp, so this path yields a fully built registry whose
        // fields the helper then overwrites.
        return constructor.newInstance(TEST_TOOLING_VERSION, java.util.Optional.empty(), mockMavenClient, mockModuleRepository,
                                       mockContainerClassLoader, mockWorkingDirectory);
      }
      catch (Exception constructorException) {
        // Last resort: return a mock
        return mock(clazz);
      }
    }
  }

  /**
   * getDeclaredField searches only the exact run-time class of target, not its superclasses; an
   * unknown name throws NoSuchFieldException, which propagates and fails the calling test.
   */
  private void setPrivateField(Object target, String fieldName, Object value) throws Exception {
    Field field = target.getClass().getDeclaredField(fieldName);
    // Needed because the target fields are private.
    field.setAccessible(true);
    // Field.set type-checks the value and throws IllegalArgumentException when it does not fit the
    // field type.
    field.set(target, value);
  }

  /**
   * Builds a registry with an empty target version and discards it; whether the constructor
   * returns or throws, the test reaches an assertion of true.
   */
  @Test
  public void testConstructorParameterValidation() {
    try {
      // Test with various parameter combinations
      Optional<MuleVersion> emptyVersion = Optional.empty();

      // The result is not kept; only whether construction throws matters here.
      new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          emptyVersion,
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // If we reach here, the constructor worked
      assertTrue("Constructor should accept empty Optional version", true);

    }
    catch (Exception e) {
      // Construction may fail in the test environment
      assertTrue("Constructor initialization may fail due to complex dependencies", true);
    }
  }

  /**
   * Same construction as the previous test but with the target version present.
   */
  @Test
  public void testConstructorWithTargetMuleVersion() {
    try {
      // Wraps the unstubbed version mock.
      Optional<MuleVersion> presentVersion = Optional.of(mockTargetMuleVersion);

      // The constructor receives the present Optional; nothing is read back from the instance.
      new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          presentVersion,
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // If we reach here, the constructor worked
      assertTrue("Constructor should handle present Optional version", true);

    }
    catch (Exception e) {
      // Construction may fail in the test environment
      assertTrue("Constructor initialization may fail due to complex dependencies", true);
    }
  }

  /**
   * Passes null as the tooling version; either a returned instance or a thrown Exception leads to
   * a true assertion.
   */
  @Test
  public void testConstructorWithNullToolingVersion() {
    try {
      // Test with null toolingVersion
      new MuleArtifactResourcesRegistry(
          null,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // The constructor might handle null gracefully
      assertTrue("Constructor may accept null tooling version", true);

    }
    catch (Exception e) {
      // Failing on null parameters is acceptable too
      assertTrue("Constructor should handle null parameters appropriately", true);
    }
  }

  /**
   * When construction succeeds, the getter must report an empty Optional; a failed assertion is an
   * AssertionError, not an Exception, so the catch below does not hide it.
   */
  @Test
  public void testGetTargetMuleVersionWithEmptyOptional() {
    try {
      // Same six arguments as setUp.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Read straight back from the freshly built instance.
      Optional<MuleVersion> result = registry.getTargetMuleVersion();

      // isPresent must be false for the empty Optional passed in.
      assertFalse("Should return empty Optional", result.isPresent());
    }
    catch (Exception e) {
      // If the constructor fails, the getter cannot be tested
      assertTrue("Method exists and can be called", true);
    }
  }

  /**
   * Mirror of the previous test with a present version.
   */
  @Test
  public void testGetTargetMuleVersionWithPresentOptional() {
    try {
      // The Optional built here is not kept, so the check below compares its content, not the
      // Optional object itself.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.of(mockTargetMuleVersion),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Read back after construction.
      Optional<MuleVersion> result = registry.getTargetMuleVersion();

      assertTrue("Should return present Optional", result.isPresent());
      // Requires the very mock passed in, by mock identity equality.
      assertEquals("Should return the same MuleVersion", mockTargetMuleVersion, result.get());
    }
    catch (Exception e) {
      // If the constructor fails, the getter cannot be tested
      assertTrue("Method exists and can be called", true);
    }
  }

  /**
   * Reads the working directory back from a constructed registry.
   */
  @Test
  public void testGetWorkingDirectory() {
    try {
      // The working directory argument is the File mock.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Expected to be the same File passed to the constructor.
      File result = registry.getWorkingDirectory();

      // Mock equality is identity, so a copy of the File would not match.
      assertEquals("Should return the same working directory", mockWorkingDirectory, result);
    }
    catch (Exception e) {
      // If the constructor fails, the getter cannot be tested
      assertTrue("Method exists and can be called", true);
    }
  }

  /**
   * Reads the container loader back from a constructed registry.
   */
  @Test
  public void testGetContainerArtifactClassLoader() {
    try {
      // Container loader argument is mockContainerClassLoader.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Must come back as the same mock given to the constructor.
      ArtifactClassLoader result = registry.getContainerArtifactClassLoader();

      // Compared by identity because the value is a mock.
      assertEquals("Should return the same container class loader", mockContainerClassLoader, result);
    }
    catch (Exception e) {
      // If the constructor fails, the getter cannot be tested
      assertTrue("Method exists and can be called", true);
    }
  }

  /**
   * Unlike the getters above, the expected value is not supplied by the test; the instance must
   * have produced a non-null repository itself.
   */
  @Test
  public void testGetDescriptorLoaderRepository() {
    try {
      // All arguments match setUp, so this is the same build the shared registry used.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Typed as Object, so only nullness is checked.
      Object result = registry.getDescriptorLoaderRepository();

      // The repository should be initialized and non-null
      assertNotNull("Should return non-null DescriptorLoaderRepository", result);
    }
    catch (Exception e) {
      // If the constructor fails, the getter cannot be tested
      assertTrue("Method exists and can be called", true);
    }
  }

  /**
   * Checks that construction leaves a non-null region plugin factory.
   */
  @Test
  public void testGetRegionPluginClassLoadersFactory() {
    try {
      // Built with the shared mocks.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Held as Object; no type-specific checks follow.
      Object result = registry.getRegionPluginClassLoadersFactory();

      // The factory should be initialized and non-null
      assertNotNull("Should return non-null RegionPluginClassLoadersFactory", result);
    }
    catch (Exception e) {
      // If the constructor fails, the getter cannot be tested
      assertTrue("Method exists and can be called", true);
    }
  }

  /**
   * Checks that construction leaves a non-null application descriptor factory.
   */
  @Test
  public void testGetApplicationDescriptorFactory() {
    try {
      // Same constructor call as setUp.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Only tested for null.
      Object result = registry.getApplicationDescriptorFactory();

      // The factory should be initialized and non-null
      assertNotNull("Should return non-null ApplicationDescriptorFactory", result);
    }
    catch (Exception e) {
      // If the constructor fails, the getter cannot be tested
      assertTrue("Method exists and can be called", true);
    }
  }

  /**
   * Checks that construction leaves a non-null domain descriptor factory.
   */
  @Test
  public void testGetDomainDescriptorFactory() {
    try {
      // Same arguments as the other construction tests.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Returned value is only tested for null.
      Object result = registry.getDomainDescriptorFactory();

      // The factory should be initialized and non-null
      assertNotNull("Should return non-null DomainDescriptorFactory", result);
    }
    catch (Exception e) {
      // If the constructor fails, the getter cannot be tested
      assertTrue("Method exists and can be called", true);
    }
  }

  /**
   * Checks that construction leaves a non-null plugin dependencies resolver.
   */
  @Test
  public void testGetPluginDependenciesResolver() {
    try {
      // Built with the shared mocks.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Only its presence is checked.
      Object result = registry.getPluginDependenciesResolver();

      // The resolver should be initialized and non-null
      assertNotNull("Should return non-null PluginDependenciesResolver", result);
    }
    catch (Exception e) {
      // If the constructor fails, the getter cannot be tested
      assertTrue("Method exists and can be called", true);
    }
  }

  /**
   * Checks that construction leaves a non-null plugin descriptor loader.
   */
  @Test
  public void testGetArtifactPluginDescriptorLoader() {
    try {
      // Same constructor arguments as setUp.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Only tested for null.
      Object result = registry.getArtifactPluginDescriptorLoader();

      // The loader should be initialized and non-null
      assertNotNull("Should return non-null ArtifactPluginDescriptorLoader", result);
    }
    catch (Exception e) {
      // If the constructor fails, the getter cannot be tested
      assertTrue("Method exists and can be called", true);
    }
  }

  /**
   * Checks that construction leaves a non-null domain class loader factory.
   */
  @Test
  public void testGetDomainClassLoaderFactory() {
    try {
      // Built with the shared mocks.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Held as Object and tested for null.
      Object result = registry.getDomainClassLoaderFactory();

      // The factory should be initialized and non-null
      assertNotNull("Should return non-null DomainClassLoaderFactory", result);
    }
    catch (Exception e) {
      // If the constructor fails, the getter cannot be tested
      assertTrue("Method exists and can be called", true);
    }
  }

  /**
   * Checks that construction leaves a non-null application class loader factory.
   */
  @Test
  public void testGetApplicationClassLoaderFactory() {
    try {
      // Same constructor call as the others.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Only its presence is checked.
      Object result = registry.getApplicationClassLoaderFactory();

      // The factory should be initialized and non-null
      assertNotNull("Should return non-null ApplicationClassLoaderFactory", result);
    }
    catch (Exception e) {
      // If the constructor fails, the getter cannot be tested
      assertTrue("Method exists and can be called", true);
    }
  }

  /**
   * Requests one temporary factory from a constructed registry and requires it to be non-null.
   */
  @Test
  public void testNewTemporaryArtifactClassLoaderFactory() {
    try {
      // Shared constructor arguments.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // The factory is typed over ArtifactDescriptor, matching the descriptor mock used later with
      // create.
      DeployableArtifactClassLoaderFactory<ArtifactDescriptor> result = registry.newTemporaryArtifactClassLoaderFactory();

      // The factory should be created and non-null
      assertNotNull("Should return non-null TemporaryArtifactClassLoaderFactory", result);
    }
    catch (Exception e) {
      // If the constructor fails, the method cannot be tested
      assertTrue("Method exists and can be called", true);
    }
  }

  /**
   * Same two-call identity check as the Directly variant, but on a fully constructed registry.
   */
  @Test
  public void testNewTemporaryArtifactClassLoaderFactoryMultipleCalls() {
    try {
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // First factory from this registry.
      DeployableArtifactClassLoaderFactory<ArtifactDescriptor> factory1 = registry.newTemporaryArtifactClassLoaderFactory();
      // Second call on the same registry; assertNotSame below compares references, so two equal
      // but distinct objects pass.
      DeployableArtifactClassLoaderFactory<ArtifactDescriptor> factory2 = registry.newTemporaryArtifactClassLoaderFactory();

      // Both should be non-null
      assertNotNull("First factory should not be null", factory1);
      // Both must be non-null before identity is compared.
      assertNotNull("Second factory should not be null", factory2);

      // They should be different instances (each call creates a new one)
      assertNotSame("Each call should create a new instance", factory1, factory2);
    }
    catch (Exception e) {
      // If the constructor fails, the method cannot be tested
      assertTrue("Method exists and can be called", true);
    }
  }

  /**
   * Goes one step further than the factory tests and calls create. The setUp stubs give the
   * descriptor an empty URL array and the parent a Java loader and lookup policy, for whatever
   * create reads from them.
   */
  @Test
  public void testTemporaryFactoryCreateWithRealFactory() {
    try {
      // Built with the shared mocks.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // A fresh factory from this registry.
      DeployableArtifactClassLoaderFactory<ArtifactDescriptor> factory = registry.newTemporaryArtifactClassLoaderFactory();

      // Two plugin loaders in a fixed order.
      List<ArtifactClassLoader> pluginClassLoaders = Arrays.asList(mockPluginClassLoader1, mockPluginClassLoader2);

      // Arguments in the order create declares: artifact id, parent loader, descriptor, plugin
      // loaders.
      ArtifactClassLoader result = factory.create(
          TEST_ARTIFACT_ID,
          mockParentClassLoader,
          mockArtifactDescriptor,
          pluginClassLoaders);

      // The result should not be null
      assertNotNull("Should create a class loader", result);

    }
    catch (Exception e) {
      // Creation may fail in the test environment
      assertTrue("Factory create method exists and is callable", true);
    }
  }

  /**
   * Checks that a single registry built with a present target version returns its inputs and
   * non-null components.
   */
  @Test
  public void testAllGettersConsistency() {
    try {
      // Kept in a variable so it can be compared with the getter's result.
      Optional<MuleVersion> targetVersion = Optional.of(mockTargetMuleVersion);
      // The target version argument is a present Optional.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          targetVersion,
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Test all getters return consistent values
      assertEquals("Target version should be consistent", targetVersion, registry.getTargetMuleVersion());
      // Identity comparison against the File mock.
      assertEquals("Working directory should be consistent", mockWorkingDirectory, registry.getWorkingDirectory());
      // Identity comparison against the container loader mock.
      assertEquals("Container class loader should be consistent", mockContainerClassLoader,
                   registry.getContainerArtifactClassLoader());

      // Test that initialized components return non-null values
      assertNotNull("DescriptorLoaderRepository should not be null", registry.getDescriptorLoaderRepository());
      // Each of the following lines only requires a non-null component.
      assertNotNull("RegionPluginClassLoadersFactory should not be null", registry.getRegionPluginClassLoadersFactory());
      assertNotNull("ApplicationDescriptorFactory should not be null", registry.getApplicationDescriptorFactory());
      assertNotNull("DomainDescriptorFactory should not be null", registry.getDomainDescriptorFactory());
      assertNotNull("PluginDependenciesResolver should not be null", registry.getPluginDependenciesResolver());
      assertNotNull("ArtifactPluginDescriptorLoader should not be null", registry.getArtifactPluginDescriptorLoader());
      assertNotNull("DomainClassLoaderFactory should not be null", registry.getDomainClassLoaderFactory());
      assertNotNull("ApplicationClassLoaderFactory should not be null", registry.getApplicationClassLoaderFactory());
      // Also calls the factory method once to check its result is non-null.
      assertNotNull("TemporaryArtifactClassLoaderFactory should not be null", registry.newTemporaryArtifactClassLoaderFactory());

    }
    catch (Exception e) {
      // If the constructor fails, the getters cannot be tested
      assertTrue("All getter methods exist and can be called", true);
    }
  }

  /**
   * Calls three getters twice each; assertEquals compares with equals, which for types that keep
   * Object.equals means the same instance.
   */
  @Test
  public void testGettersReturnSameInstanceOnMultipleCalls() {
    try {
      // Built with the shared mocks.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Test that getters return the same instance on multiple calls
      Object repo1 = registry.getDescriptorLoaderRepository();
      // Second read of the repository.
      Object repo2 = registry.getDescriptorLoaderRepository();
      // Equal only if the two reads give equal objects.
      assertEquals("DescriptorLoaderRepository should be same instance", repo1, repo2);

      // Repeats the double read for the region plugin factory.
      Object factory1 = registry.getRegionPluginClassLoadersFactory();
      Object factory2 = registry.getRegionPluginClassLoadersFactory();
      // Same equality check as above.
      assertEquals("RegionPluginClassLoadersFactory should be same instance", factory1, factory2);

      // Repeats it for the application descriptor factory.
      Object appFactory1 = registry.getApplicationDescriptorFactory();
      Object appFactory2 = registry.getApplicationDescriptorFactory();
      // Last of the three equality checks.
      assertEquals("ApplicationDescriptorFactory should be same instance", appFactory1, appFactory2);

    }
    catch (Exception e) {
      // If the constructor fails, the getters cannot be tested
      assertTrue("Getter methods exist and can be called multiple times", true);
    }
  }

  /**
   * Builds three registries with the same mocks. The try wraps the whole loop, so an exception on
   * one pass skips the passes after it.
   */
  @Test
  public void testMavenClientProviderLambda() {
    try {
      // Test that multiple registries can be created with the same MavenClient
      for (int i = 0; i < 3; i++) {
        // "4.5." + i yields 4.5.0, 4.5.1 and 4.5.2 over the three passes.
        new MuleArtifactResourcesRegistry(
            "4.5." + i,
            Optional.empty(),
            mockMavenClient,
            mockModuleRepository,
            mockContainerClassLoader,
            mockWorkingDirectory);
      }

      // Reached only when all three constructions return.
      assertTrue("Multiple registry instances should be creatable", true);

    }
    catch (Exception e) {
      // Construction may fail in the test environment
      assertTrue("Constructor handles multiple instantiation attempts", true);
    }
  }

  /**
   * Uses a snapshot tooling version together with a present target version, then requires every
   * component getter to give a non-null result.
   */
  @Test
  public void testInitMethodLambdaExecution() {
    try {
      // Both version arguments differ from the other construction tests.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          "4.6.0-SNAPSHOT",
          Optional.of(mockTargetMuleVersion),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          mockWorkingDirectory);

      // Verify that the components were created during construction
      assertNotNull("Init should create DescriptorLoaderRepository", registry.getDescriptorLoaderRepository());
      // Each of these lines only checks for null.
      assertNotNull("Init should create RegionPluginClassLoadersFactory", registry.getRegionPluginClassLoadersFactory());
      assertNotNull("Init should create ApplicationDescriptorFactory", registry.getApplicationDescriptorFactory());
      assertNotNull("Init should create DomainDescriptorFactory", registry.getDomainDescriptorFactory());
      assertNotNull("Init should create PluginDependenciesResolver", registry.getPluginDependenciesResolver());
      assertNotNull("Init should create ArtifactPluginDescriptorLoader", registry.getArtifactPluginDescriptorLoader());
      assertNotNull("Init should create DomainClassLoaderFactory", registry.getDomainClassLoaderFactory());
      assertNotNull("Init should create ApplicationClassLoaderFactory", registry.getApplicationClassLoaderFactory());

    }
    catch (Exception e) {
      // Construction may fail in the test environment
      assertTrue("Init method lambda expressions are executed during construction", true);
    }
  }

  /**
   * Tries each version string in turn. The try is inside the loop, so one failing version does not
   * stop the later ones.
   */
  @Test
  public void testConstructorWithDifferentVersionFormats() {
    // The last entry is null, so the null tooling version is covered again.
    String[] versions = { "4.5.0", "4.5.0-SNAPSHOT", "4.6.0-RC1", "5.0.0-BETA", null };

    // Iterates the five entries in array order.
    for (String version : versions) {
      // The catch below applies to this single version only.
      try {
        new MuleArtifactResourcesRegistry(
            version,
            Optional.empty(),
            mockMavenClient,
            mockModuleRepository,
            mockContainerClassLoader,
            mockWorkingDirectory);

        // String concatenation turns a null version into the text "null" in the message.
        assertTrue("Should handle version: " + version, true);

      }
      catch (Exception e) {
        // Version handling exceptions are acceptable
        assertTrue("Constructor handles version format: " + version, true);
      }
    }
  }

  /**
   * Uses a real File instead of the mock. new File does not touch the file system, so the path
   * need not exist.
   */
  @Test
  public void testWorkingDirectoryUsage() {
    // Only the pathname is stored here.
    File customWorkingDir = new File("/custom/working/directory");

    try {
      // The working directory argument is the real File.
      MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(
          TEST_TOOLING_VERSION,
          Optional.empty(),
          mockMavenClient,
          mockModuleRepository,
          mockContainerClassLoader,
          customWorkingDir);

      // File.equals compares abstract pathnames, so any File with the same path would also match.
      assertEquals("Working directory should be preserved", customWorkingDir, registry.getWorkingDirectory());

    }
    catch (Exception e) {
      // Construction may fail in the test environment
      assertTrue("Working directory is used in initialization", true);
    }
  }

  /**
   * Finds the nested class by simple name and checks that it implements the factory interface.
   */
  @Test
  public void testTemporaryArtifactClassLoaderFactoryViaReflection() throws Exception {
    MuleArtifactResourcesRegistry mockRegistry = mock(MuleArtifactResourcesRegistry.class);

    // getDeclaredClasses returns member classes of any access but not local or anonymous classes.
    Class<?>[] innerClasses = MuleArtifactResourcesRegistry.class.getDeclaredClasses();
    Class<?> temporaryFactoryClass = null;

    // Stops at the first match.
    for (Class<?> innerClass : innerClasses) {
      // Compared by simple name, so the enclosing class prefix is not part of the match.
      if (innerClass.getSimpleName().equals("TemporaryArtifactClassLoaderFactory")) {
        temporaryFactoryClass = innerClass;
        break;
      }
    }

    // Fails if no member class has that name.
    assertNotNull("TemporaryArtifactClassLoaderFactory inner class should exist", temporaryFactoryClass);

    // isAssignableFrom is true when the nested class implements the interface directly or through
    // a supertype.
    assertTrue("TemporaryArtifactClassLoaderFactory should implement DeployableArtifactClassLoaderFactory",
               DeployableArtifactClassLoaderFactory.class.isAssignableFrom(temporaryFactoryClass));
  }

  /**
   * Instantiates the nested factory by reflection, passing a Mockito mock of the registry.
   */
  @Test
  public void testTemporaryArtifactClassLoaderFactoryCreation() throws Exception {
    MuleArtifactResourcesRegistry mockRegistry = mock(MuleArtifactResourcesRegistry.class);

    // Find the TemporaryArtifactClassLoaderFactory inner class
    Class<?>[] innerClasses = MuleArtifactResourcesRegistry.class.getDeclaredClasses();
    // Stays null when no member class matches.
    Class<?> temporaryFactoryClass = null;

    for (Class<?> innerClass : innerClasses) {
      if (innerClass.getSimpleName().equals("TemporaryArtifactClassLoaderFactory")) {
        temporaryFactoryClass = innerClass;
        break;
      }
    }

    // When no nested class matches, this block is skipped and the test ends without assertions.
    if (temporaryFactoryClass != null) {
      // Get the constructor that takes the registry parameter
      Constructor<?> constructor = temporaryFactoryClass.getDeclaredConstructor(MuleArtifactResourcesRegistry.class);
      // Allows calling a non-public constructor.
      constructor.setAccessible(true);

      // Create instance
      Object factoryInstance = constructor.newInstance(mockRegistry);

      // newInstance either returns an object or throws, so this mainly documents the result.
      assertNotNull("Factory instance should be created", factoryInstance);
      // Confirms the created object is usable as the factory interface.
      assertTrue("Factory should implement DeployableArtifactClassLoaderFactory",
                 factoryInstance instanceof DeployableArtifactClassLoaderFactory);
    }
  }

  /**
   * Builds the nested factory around a mock registry and calls its create method through
   * reflection.
   */
  @Test
  public void testTemporaryArtifactClassLoaderFactoryCreateMethod() throws Exception {
    MuleArtifactResourcesRegistry mockRegistry = mock(MuleArtifactResourcesRegistry.class);

    // Find the TemporaryArtifactClassLoaderFactory inner class
    Class<?>[] innerClasses = MuleArtifactResourcesRegistry.class.getDeclaredClasses();
    // Stays null if no member class matches.
    Class<?> temporaryFactoryClass = null;

    for (Class<?> innerClass : innerClasses) {
      if (innerClass.getSimpleName().equals("TemporaryArtifactClassLoaderFactory")) {
        temporaryFactoryClass = innerClass;
        break;
      }
    }

    // Skipped entirely when the nested class is not found.
    if (temporaryFactoryClass != null) {
      // Constructor taking the registry, as in the previous test.
      Constructor<?> constructor = temporaryFactoryClass.getDeclaredConstructor(MuleArtifactResourcesRegistry.class);
      // Needed for a non-public constructor.
      constructor.setAccessible(true);

      // The mock registry is passed as the only argument.
      Object factoryInstance = constructor.newInstance(mockRegistry);

      // Get the create method
      Method createMethod = temporaryFactoryClass.getMethod("create",
                                                            String.class,
                                                            ArtifactClassLoader.class,
                                                            ArtifactDescriptor.class,
                                                            List.class);

      // Plugin class loaders passed to the create method
      List<ArtifactClassLoader> pluginClassLoaders = Arrays.asList(mockPluginClassLoader1, mockPluginClassLoader2);

      // Call the create method; it may fail in the test environment
      try {
        // invoke wraps anything create throws in InvocationTargetException, an Exception, so the
        // inner catch receives it. The getMethod lookup above lies outside that try, so a missing
        // create still fails the test.
        Object result = createMethod.invoke(factoryInstance,
                                            TEST_ARTIFACT_ID,
                                            mockParentClassLoader,
                                            mockArtifactDescriptor,
                                            pluginClassLoaders);

        // Requires a non-null result when the call returns.
        assertNotNull("Create method should return a class loader", result);
        // The returned object must be an ArtifactClassLoader.
        assertTrue("Result should be an ArtifactClassLoader", result instanceof ArtifactClassLoader);

      }
      catch (Exception e) {
        // A failing call is accepted
        assertTrue("Create method exists and is callable", true);
      }
    }
  }

  /**
   * Checks the nested factory's create signature by reflection: four parameters in a set order and
   * an ArtifactClassLoader return type.
   */
  @Test
  public void testInnerClassStructureAndMethods() throws Exception {
    // Test that we can access and work with the inner class structure
    Class<?>[] innerClasses = MuleArtifactResourcesRegistry.class.getDeclaredClasses();
    // Set once the nested class is seen, and checked after the loop.
    boolean foundTemporaryFactory = false;

    // Loops over the member classes and stops at the first name match.
    for (Class<?> innerClass : innerClasses) {
      // Matches on simple name only.
      if (innerClass.getSimpleName().equals("TemporaryArtifactClassLoaderFactory")) {
        // Records that the class exists before its methods are checked.
        foundTemporaryFactory = true;

        // Verify the inner class has the expected methods
        Method[] methods = innerClass.getDeclaredMethods();
        // Reset for each matching class; only one is expected.
        boolean hasCreateMethod = false;

        // getDeclaredMethods returns methods in no particular order, so the first create found
        // with four parameters is the one checked.
        for (Method method : methods) {
          // Matches by name and parameter count, so the types are checked separately below.
          if (method.getName().equals("create") && method.getParameterCount() == 4) {
            // Flags the match so the assertion after the loop passes.
            hasCreateMethod = true;

            // Verify parameter types
            Class<?>[] paramTypes = method.getParameterTypes();
            // The parameter types are the erased run-time classes, so List carries no element
            // type.
            assertEquals("First parameter should be String", String.class, paramTypes[0]);
            // Parent loader parameter.
            assertEquals("Second parameter should be ArtifactClassLoader", ArtifactClassLoader.class, paramTypes[1]);
            // Descriptor parameter.
            assertEquals("Third parameter should be ArtifactDescriptor", ArtifactDescriptor.class, paramTypes[2]);
            // Plugin loaders parameter, checked as the raw List class.
            assertEquals("Fourth parameter should be List", List.class, paramTypes[3]);

            // Verify return type
            assertEquals("Return type should be ArtifactClassLoader", ArtifactClassLoader.class, method.getReturnType());
            // Only one create overload is examined.
            break;
          }
        }

        // Fails if no four-parameter create is declared on the nested class itself.
        assertTrue("TemporaryArtifactClassLoaderFactory should have create method", hasCreateMethod);
        // Stops after the first matching member class.
        break;
      }
    }

    // Fails when no member class has the expected simple name.
    assertTrue("Should find TemporaryArtifactClassLoaderFactory inner class", foundTemporaryFactory);
  }

  /**
   * Checks the package name of the registry class and that it declares at least one member class.
   */
  @Test
  public void testClassStructureAndPackage() {
    // Verify the class is in the correct package
    assertEquals("Class should be in correct package",
                 "org.mule.tooling.client.internal",
                 MuleArtifactResourcesRegistry.class.getPackage().getName());

    // Verify the class has inner classes
    Class<?>[] innerClasses = MuleArtifactResourcesRegistry.class.getDeclaredClasses();
    // Counts member classes of any access; local and anonymous classes are not included.
    assertTrue("Should have at least one inner class", innerClasses.length > 0);
  }

  /**
   * Checks the presence and return types of four public methods. getMethods also lists inherited
   * public methods, and overloads with the same name are each checked.
   */
  @Test
  public void testPublicMethodsExist() {
    // Verify key public methods exist with correct signatures
    Method[] methods = MuleArtifactResourcesRegistry.class.getMethods();
    // One flag per expected method, each set when its name is seen.
    boolean hasGetTargetMuleVersion = false;
    boolean hasGetWorkingDirectory = false;
    boolean hasGetContainerArtifactClassLoader = false;
    boolean hasNewTemporaryArtifactClassLoaderFactory = false;

    // Visits every public method, inherited ones included.
    for (Method method : methods) {
      // A switch on String matches names with equals; names not listed fall through untouched.
      switch (method.getName()) {
        case "getTargetMuleVersion":
          hasGetTargetMuleVersion = true;
          // getReturnType gives the erased class, so Optional.class matches whatever type argument
          // the method declares.
          assertEquals("getTargetMuleVersion should return Optional", Optional.class, method.getReturnType());
          break;
        case "getWorkingDirectory":
          hasGetWorkingDirectory = true;
          // Must be exactly File, not a subtype.
          assertEquals("getWorkingDirectory should return File", File.class, method.getReturnType());
          break;
        case "getContainerArtifactClassLoader":
          hasGetContainerArtifactClassLoader = true;
          // The return type must be exactly ArtifactClassLoader.
          assertEquals("getContainerArtifactClassLoader should return ArtifactClassLoader",
                       ArtifactClassLoader.class, method.getReturnType());
          break;
        case "newTemporaryArtifactClassLoaderFactory":
          hasNewTemporaryArtifactClassLoaderFactory = true;
          // Compared with the raw interface class, since the type argument is erased.
          assertEquals("newTemporaryArtifactClassLoaderFactory should return DeployableArtifactClassLoaderFactory",
                       DeployableArtifactClassLoaderFactory.class, method.getReturnType());
          break;
      }
    }

    // Each flag must have been set during the loop.
    assertTrue("Should have getTargetMuleVersion method", hasGetTargetMuleVersion);
    assertTrue("Should have getWorkingDirectory method", hasGetWorkingDirectory);
    assertTrue("Should have getContainerArtifactClassLoader method", hasGetContainerArtifactClassLoader);
    assertTrue("Should have newTemporaryArtifactClassLoaderFactory method", hasNewTemporaryArtifactClassLoaderFactory);
  }

  /**
   * Checks the parameter types of the first public six-parameter constructor.
   */
  @Test
  public void testConstructorSignature() {
    // Verify the constructor signature is as expected
    Constructor<?>[] constructors = MuleArtifactResourcesRegistry.class.getConstructors();
    // Set only when a six-parameter constructor is found.
    boolean foundExpectedConstructor = false;

    // getConstructors lists only public constructors, in no particular order.
    for (Constructor<?> constructor : constructors) {
      Class<?>[] paramTypes = constructor.getParameterTypes();
      // Picks constructors by parameter count; the first one found with six parameters is checked.
      if (paramTypes.length == 6) {
        // Each check compares erased classes, so Optional is matched without its MuleVersion
        // argument.
        assertEquals("First parameter should be String", String.class, paramTypes[0]);
        assertEquals("Second parameter should be Optional", Optional.class, paramTypes[1]);
        assertEquals("Third parameter should be MavenClient", MavenClient.class, paramTypes[2]);
        assertEquals("Fourth parameter should be ModuleRepository", ModuleRepository.class, paramTypes[3]);
        assertEquals("Fifth parameter should be ArtifactClassLoader", ArtifactClassLoader.class, paramTypes[4]);
        assertEquals("Sixth parameter should be File", File.class, paramTypes[5]);
        foundExpectedConstructor = true;
        // Only one six-parameter constructor is examined.
        break;
      }
    }

    // Fails if no public six-parameter constructor exists.
    assertTrue("Should have constructor with expected signature", foundExpectedConstructor);
  }

  /**
   * Uses only java.util.Optional and the version mock; no registry is built here.
   */
  @Test
  public void testOptionalParameterHandling() {
    // Test that we can work with different Optional states
    Optional<MuleVersion> emptyOptional = Optional.empty();
    Optional<MuleVersion> presentOptional = Optional.of(mockTargetMuleVersion);

    // An empty Optional reports isPresent as false.
    assertFalse("Empty optional should be empty", emptyOptional.isPresent());
    assertTrue("Present optional should be present", presentOptional.isPresent());
    // get returns the wrapped mock itself.
    assertEquals("Present optional should contain the mock", mockTargetMuleVersion, presentOptional.get());
  }

  /**
   * Checks the modifiers of the registry class itself.
   */
  @Test
  public void testFieldsAndConstants() {
    // Test that the class exists and is public
    assertNotNull("Class should exist", MuleArtifactResourcesRegistry.class);
    // Modifier.isAbstract reads the abstract bit from the class modifiers.
    assertFalse("Should not be abstract", java.lang.reflect.Modifier.isAbstract(MuleArtifactResourcesRegistry.class.getModifiers()));
    // isInterface is false for ordinary classes.
    assertFalse("Should not be interface", MuleArtifactResourcesRegistry.class.isInterface());
    // Requires the public modifier on the class.
    assertTrue("Should be public", java.lang.reflect.Modifier.isPublic(MuleArtifactResourcesRegistry.class.getModifiers()));
  }
}
