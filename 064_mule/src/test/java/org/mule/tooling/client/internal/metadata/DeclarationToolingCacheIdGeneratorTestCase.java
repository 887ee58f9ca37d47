/*
 * Checks that the cache id for an operation's resolved values contains the dependency id of its
 * configuration or of its connection only when the mocked valueProviderModel reports that it
 * requires that dependency. Each test stubs requiresConfiguration and/or requiresConnection and
 * then calls computeAllIds. That helper builds a DeclarationToolingMetadataCacheIdGenerator over
 * declarations from the base app and returns three ids keyed by the constants. The assertions
 * compare the ids by substring containment. valueProviderModel, dslContext, getBaseApp and
 * getDeclaration are inherited from AbstractMockedValueProviderExtensionTestCase.
 */
package org.mule.tooling.client.internal.metadata;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.core.IsNot.not;
import static org.mockito.Mockito.when;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.junit.Test;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.runtime.module.tooling.internal.dsl.model.AbstractMockedValueProviderExtensionTestCase;
import org.mule.runtime.module.tooling.internal.metadata.model.DeclarationBasedMetadataCacheIdGenerator;

public class DeclarationToolingCacheIdGeneratorTestCase extends AbstractMockedValueProviderExtensionTestCase {

  /**
   * These are the keys of the map that computeAllIds returns.
   */
  private static final String CONFIG_ID = "config";
  private static final String CONNECTION_ID = "connection";
  private static final String OPERATION_ID = "operation";

  @Test
  public void configLessConnectionLessOperationDoesNotContainParts() {
    // Neither requirement is stubbed, so the mock answers false for both.
    Map<String, String> idMap = computeAllIds();

    String operationId = idMap.get(OPERATION_ID);
    String configId = idMap.get(CONFIG_ID);
    String connectionId = idMap.get(CONNECTION_ID);

    // If the operation id contained either dependency id as a substring, that dependency would
    // have leaked into it.
    assertThat(operationId, not(containsString(configId)));
    assertThat(operationId, not(containsString(connectionId)));
  }

  @Test
  public void configAwareOperationContainsConfigPart() {
    // Only the configuration requirement is switched on, so only the config id should appear in
    // the operation id.
    when(valueProviderModel.requiresConfiguration()).thenReturn(true);

    Map<String, String> idMap = computeAllIds();

    String operationId = idMap.get(OPERATION_ID);
    String configId = idMap.get(CONFIG_ID);
    String connectionId = idMap.get(CONNECTION_ID);

    assertThat(operationId, containsString(configId));
    assertThat(operationId, not(containsString(connectionId)));
  }

  @Test
  public void connectionAwareOperationContainsConnectionPart() {
    // Only the connection requirement is switched on, so the config id must stay out of the
    // operation id.
    when(valueProviderModel.requiresConnection()).thenReturn(true);

    Map<String, String> idMap = computeAllIds();

    String operationId = idMap.get(OPERATION_ID);
    String configId = idMap.get(CONFIG_ID);
    String connectionId = idMap.get(CONNECTION_ID);

    assertThat(operationId, not(containsString(configId)));
    assertThat(operationId, containsString(connectionId));
  }

  @Test
  public void configAndConnectionAwareOperationContainsBoth() {
    // With both requirements on, the operation id has to embed both dependency ids.
    when(valueProviderModel.requiresConfiguration()).thenReturn(true);
    when(valueProviderModel.requiresConnection()).thenReturn(true);

    Map<String, String> idMap = computeAllIds();

    String operationId = idMap.get(OPERATION_ID);
    String configId = idMap.get(CONFIG_ID);
    String connectionId = idMap.get(CONNECTION_ID);

    assertThat(operationId, containsString(configId));
    assertThat(operationId, containsString(connectionId));
  }

  /**
   * The paths select the config "myConfig", its connection, and the first processor of "myFlow".
   * Each get throws NoSuchElementException if the base app lacks that element.
   */
  private Map<String, String> computeAllIds() {
    ArtifactDeclaration artifactDeclaration = getBaseApp();
    ElementDeclaration configurationElementDeclaration = getDeclaration(artifactDeclaration, "myConfig").get();
    ElementDeclaration connectionElementDeclaration = getDeclaration(artifactDeclaration, "myConfig/connection").get();
    ElementDeclaration operationDeclaration = getDeclaration(artifactDeclaration, "myFlow/processors/0").get();

    // The locator ignores its argument and always returns the config declaration, so every
    // component reference resolves to "myConfig".
    ComponentLocator<ElementDeclaration> locator = l -> Optional.of(configurationElementDeclaration);
    // The metadata generator and the value provider adapter share the same dslContext and locator,
    // so both see the same resolution of references.
    ToolingCacheIdGenerator<ElementDeclaration> cacheIdGenerator = new DeclarationToolingMetadataCacheIdGenerator(
                                                                                                                  new DeclarationBasedMetadataCacheIdGenerator(dslContext, locator),
                                                                                                                  new DeclarationToolingMetadataCacheIdGenerator.DeclarationBasedValueProviderCacheIdGeneratorAdapter(dslContext,
                                                                                                                                                                                                                      locator));

    Map<String, String> map = new HashMap<>();
    // "providedParameter" names the operation parameter whose resolvable values the id is computed
    // for.
    Optional<String> operationId = cacheIdGenerator.getIdForResolvedValues(operationDeclaration, "providedParameter");
    Optional<String> configId = cacheIdGenerator.getIdForResolvedValuesDependency(configurationElementDeclaration);
    Optional<String> connectionId = cacheIdGenerator.getIdForResolvedValuesDependency(connectionElementDeclaration);

    // A get on an empty id throws, which fails the test before any containment check is made.
    map.put(CONFIG_ID, configId.get());
    map.put(CONNECTION_ID, connectionId.get());
    map.put(OPERATION_ID, operationId.get());

    return map;
  }

}
