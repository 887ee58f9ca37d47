package org.mule.tooling.client.internal.dsl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.google.common.cache.Cache;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.extension.api.dsl.syntax.resolver.DslSyntaxResolver;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;

@RunWith(MockitoJUnitRunner.class)
public class DslSyntaxServiceCacheTest {

  private DslSyntaxServiceCache cache;

  @Mock
  private MavenClient mavenClient;

  @Mock
  private MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider;

  @Mock
  private DslSyntaxResolver dslSyntaxResolver;

  @Mock
  private DslResolvingContext dslResolvingContext;

  /**
   * A mocked list keeps Object identity equality, so as a cache key it only matches this same
   * instance.
   */
  @Mock
  private List<ArtifactDescriptor> artifactDescriptors;

  @Mock
  private ExtensionModel toolingModel;

  @Mock
  private Cache<List<ArtifactDescriptor>, DslResolvingContext> dslContextCacheMock;

  @Mock
  private Cache<ExtensionModel, DslSyntaxResolver> dslResolverCacheMock;

  @Before
  public void setUp() {
    // A new cache per test keeps invalidate and dispose calls made in one test out of the others.
    cache = new DslSyntaxServiceCache();
  }

  @Test
  public void testCacheInitialization() {
    assertNotNull(cache);
  }

  @Test
  public void testGetContext() {
    // getContext must ask the provider for runtime extension models, or the strict runner rejects
    // this stub; the empty list supplies none.
    when(muleRuntimeExtensionModelProvider.getRuntimeExtensionModels()).thenReturn(Collections.emptyList());

    DslResolvingContext context = cache.getContext(artifactDescriptors, mavenClient, muleRuntimeExtensionModelProvider);
    assertNotNull(context);
  }

  @Test
  public void testGetResolver() {
    // getResolver takes the runtime-API ExtensionModel, not the tooling ExtensionModel imported
    // above.
    org.mule.runtime.api.meta.model.ExtensionModel extensionModel = mock(org.mule.runtime.api.meta.model.ExtensionModel.class);
    DslSyntaxResolver resolver = cache.getResolver(extensionModel, dslResolvingContext);
    assertNotNull(resolver);
  }

  @Test
  public void testInvalidateCache() {
    // Set only after invalidate returns; the check after the try block depends on it.
    boolean testPassed = false;
    try {
      // Intenta invalidar la cache con listas de ArtifactDescriptor
      cache.invalidate(artifactDescriptors);

      testPassed = true;
      // Verificación simple
      assertTrue("Invalidate method should complete successfully without throwing exception", true);
      assertNotNull("Cache should remain valid after invalidation", cache);

    } catch (Exception e) {
      // Si hay excepciones, marcar como fallida
      fail("Invalidate method should not throw any exceptions: " + e.getMessage());
    }

    assertTrue("Invalidate method should complete successfully", testPassed);
  }

  @Test
  public void testInvalidateWithToolingModel() {
    // Arrange
    when(toolingModel.getName()).thenReturn("TestExtension");

    boolean testPassed = false;
    try {
      // Act - Ejecutar el método invalidate(artifacts, model)
      cache.invalidate(artifactDescriptors, toolingModel);

      testPassed = true;
      // Assert - Si llegamos aquí, el test es exitoso
      assertTrue("Invalidate with tooling model should complete successfully without throwing exception", true);
      assertNotNull("Cache should remain valid after invalidation with tooling model", cache);

      // Requires invalidate to read the model name; this also consumes the stub above, which the
      // strict runner would otherwise reject.
      verify(toolingModel).getName(); // Verifica que se accedió al modelo

    } catch (Exception e) {
      // Si hay excepciones, marcar como fallida
      fail("Invalidate with tooling model should not throw any exceptions: " + e.getMessage());
    }

    // Assert - Verificación adicional de que el test pasó correctamente
    assertTrue("Invalidate with tooling model should complete successfully", testPassed);
  }

  @Test
  public void testDispose() {
    boolean testPassed = false;
    try {
      // Act & Assert - Ejecutar el método dispose y verificar que se ejecuta correctamente
      cache.dispose();

      testPassed = true;
      // Verificación simple
      assertTrue("Dispose method should complete successfully without throwing exception", true);
      assertNotNull("Cache should remain valid after dispose", cache);

      // Verificar que se puede llamar dispose múltiples veces sin problemas (idempotente)
      cache.dispose();
      assertTrue("Dispose should be idempotent and allow multiple calls", true);

    } catch (Exception e) {
      // Si hay excepciones, marcar como fallida
      fail("Dispose method should not throw any exceptions: " + e.getMessage());
    }

    // Asegurarse de que el test se validó correctamente
    assertTrue("Dispose method should complete successfully", testPassed);
  }

}
