/*
 * Unit tests for ComponentModelMediator that drive its enrichComponentModel method through Mockito
 * mocks and check the Optional it returns. Before each test, setUp builds a new mediator around an
 * empty HashMap used as the metadata type cache, a mocked cache id generator, a plain Object, the
 * id "componentId" and a mocked component model. The tests stub that model's void accept method in
 * one of two ways. It either throws MissingDynamicMetadataException, or it passes a nested
 * component or nested chain model to whatever visitor it receives.
 */
package org.mule.tooling.client.internal.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.ComponentModelVisitor;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.meta.model.nested.NestedChainModel;
import org.mule.runtime.api.meta.model.nested.NestedComponentModel;

public class ComponentModelMediatorTests {

  @Mock
  private ToolingCacheIdGenerator<Object> cacheIdGenerator;

  @Mock
  private ConstructModel constructModel;

  @Mock
  private NestedComponentModel nestedComponentModel;

  @Mock
  private NestedChainModel nestedChainModel;

  @Mock
  private MetadataType metadataType;

  @Mock
  private SomeComponentModel componentModel;
  private ComponentModelMediator<SomeComponentModel, Object> mediator;
  private Map<String, MetadataType> metadataTypesCache;

  /**
   * Abstract so that Mockito can mock it while the mediator's first type parameter stays a single
   * concrete type; on the mock, the empty accept body is replaced by stubs or by a no-op.
   */
  abstract class SomeComponentModel implements ComponentModel {

    @Override
    public void accept(ComponentModelVisitor visitor) {

    }
  }

  @Before
  public void setUp() {
    // Must run before the mediator is built, otherwise the annotated mocks passed to its
    // constructor would still be null.
    MockitoAnnotations.initMocks(this);
    // A new map per test keeps types cached by one test from being seen by the next.
    metadataTypesCache = new HashMap<>();
    mediator = new ComponentModelMediator<>(
                                            metadataTypesCache,
                                            cacheIdGenerator,
                                            new Object(),
                                            "componentId",
                                            componentModel);
  }

  @Test
  public void testEnrichComponentModel_withConstructModel() {

    // Gives the construct model a name, no parameter groups, no nested components, top-level
    // declaration allowed, and no display or deprecation model.
    when(constructModel.getName()).thenReturn("testName");
    when(constructModel.getParameterGroupModels()).thenReturn(Collections.emptyList());
    when(constructModel.getNestedComponents()).thenReturn(Collections.emptyList());
    when(constructModel.allowsTopLevelDeclaration()).thenReturn(true);
    when(constructModel.getDisplayModel()).thenReturn(Optional.empty());
    when(constructModel.getDeprecationModel()).thenReturn(Optional.empty());
    // The component model's accept is left unstubbed here, so the mock does nothing and the
    // visitor sees no element; only a non-null Optional is required.
    Optional<SomeComponentModel> result = mediator.enrichComponentModel();
    assertNotNull(result);
  }


  @Test
  public void testEnrichComponentModel_missingDynamicMetadataException() {
    // doThrow is needed because accept returns void, which when(...).thenReturn cannot stub.
    doThrow(new ComponentModelMediator.MissingDynamicMetadataException())
        .when(componentModel)
        .accept(any(ComponentModelVisitor.class));
    Optional<SomeComponentModel> result = mediator.enrichComponentModel();
    // The mediator must turn this exception into an empty Optional instead of letting it
    // propagate.
    assertEquals(Optional.empty(), result);
  }

  @Test
  public void testVisitNestedComponentModel() {
    // The answer takes the visitor from argument index 0 and visits the nested component model,
    // which mimics a model that contains a nested component.
    doAnswer(invocation -> {
      ComponentModelVisitor visitor = invocation.getArgument(0);
      visitor.visit(nestedComponentModel);
      return null;
    })
        .when(componentModel)
        .accept(any(ComponentModelVisitor.class));
    Optional<SomeComponentModel> result = mediator.enrichComponentModel();
    // Visiting a nested component must yield no enriched model.
    assertFalse(result.isPresent());
  }


  @Test
  public void testVisitNestedChainModel() {
    // Same approach as above, but the visitor receives a nested chain model.
    doAnswer(invocation -> {
      ComponentModelVisitor visitor = invocation.getArgument(0);
      visitor.visit(nestedChainModel);
      return null;
    })
        .when(componentModel)
        .accept(any(ComponentModelVisitor.class));
    Optional<SomeComponentModel> result = mediator.enrichComponentModel();
    assertFalse(result.isPresent());
  }


}
