/*
 * Unit tests for ComponentMetadataKeyValidator, built over a mocked component declaration and run
 * against a mocked validation context. Inside each try-with-resources block, Mockito's
 * mockConstruction replaces every MetadataKeyDeclarationResolver created during validate with a
 * mock whose resolveKeyResult returns a stubbed MetadataKeyResult or throws; the interception ends
 * when the block closes. The tests expect validate to return quietly when the result is complete
 * or the context has no component model. When the result is incomplete or resolution throws, they
 * expect SessionCallValidationException with failure code INVALID_METADATA_KEY, and where a reason
 * is checked it must carry the partial reason or the exception message.
 */
package org.mule.tooling.client.internal.session.validation;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.core.StringContains.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockedConstruction;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.module.tooling.internal.artifact.metadata.MetadataKeyDeclarationResolver;
import org.mule.runtime.module.tooling.internal.artifact.metadata.MetadataKeyResult;

@RunWith(MockitoJUnitRunner.class)
public class ComponentMetadataKeyValidatorTest {

  @Mock
  private ComponentElementDeclaration componentElementDeclaration;

  @Mock
  private ComponentValidationContext<?> context;

  @Mock
  private ComponentModel componentModel;

  /**
   * Every mocked resolver returns this shared result; tests stub isComplete and getPartialReason
   * on it to choose the outcome.
   */
  @Mock
  private MetadataKeyResult metadataKeyResult;

  /**
   * setUp rebuilds this before each test, so tests share no validator state.
   */
  private ComponentMetadataKeyValidator validator;

  @Before
  public void setUp() {
    validator = new ComponentMetadataKeyValidator(componentElementDeclaration);
  }

  @Test
  public void testConstructor() {
    // Builds a local validator that shadows the field; the test checks only that construction
    // succeeds.
    ComponentMetadataKeyValidator validator = new ComponentMetadataKeyValidator(componentElementDeclaration);

    assertNotNull("Validator should not be null", validator);
  }

  @Test
  public void testValidateSuccessWithCompleteMetadataKeyResult() throws SessionCallValidationException {
    when(context.getComponentModel()).thenReturn(Optional.of(componentModel));
    when(metadataKeyResult.isComplete()).thenReturn(true);

    // Every resolver constructed while this block is open is a mock returning metadataKeyResult;
    // the constructionContext argument is unused.
    try (MockedConstruction<MetadataKeyDeclarationResolver> mockedResolver =
        mockConstruction(MetadataKeyDeclarationResolver.class, (mock, constructionContext) -> {
          when(mock.resolveKeyResult()).thenReturn(metadataKeyResult);
        })) {

      validator.validate(context);
    }
  }

  @Test
  public void testValidateFailsWithIncompleteMetadataKeyResult() {
    when(context.getComponentModel()).thenReturn(Optional.of(componentModel));
    // With an incomplete result, the thrown reason must contain the partial reason text, not
    // necessarily equal it.
    when(metadataKeyResult.isComplete()).thenReturn(false);
    when(metadataKeyResult.getPartialReason()).thenReturn("Metadata key validation failed");

    try (MockedConstruction<MetadataKeyDeclarationResolver> mockedResolver =
        mockConstruction(MetadataKeyDeclarationResolver.class, (mock, constructionContext) -> {
          when(mock.resolveKeyResult()).thenReturn(metadataKeyResult);
        })) {

      try {
        validator.validate(context);
        fail("Should have thrown SessionCallValidationException");
      } catch (SessionCallValidationException e) {
        assertThat(e.getReason(), containsString("Metadata key validation failed"));
        assertEquals("INVALID_METADATA_KEY", e.getFailureCode());
      }
    }
  }

  @Test
  public void testValidateWithNoComponentModel() throws SessionCallValidationException {
    // No component model and no mocked construction: validate must still complete without
    // throwing.
    when(context.getComponentModel()).thenReturn(Optional.empty());

    validator.validate(context);
  }

  @Test
  public void testValidateWithExceptionDuringResolution() {
    when(context.getComponentModel()).thenReturn(Optional.of(componentModel));

    try (MockedConstruction<MetadataKeyDeclarationResolver> mockedResolver =
        mockConstruction(MetadataKeyDeclarationResolver.class, (mock, constructionContext) -> {
          // A plain RuntimeException from resolution is expected to come back as
          // SessionCallValidationException with the original message in its reason and the same
          // failure code as an incomplete result.
          when(mock.resolveKeyResult()).thenThrow(new RuntimeException("Resolver error"));
        })) {

      try {
        validator.validate(context);
        fail("Should have thrown SessionCallValidationException");
      } catch (SessionCallValidationException e) {
        assertThat(e.getReason(), containsString("Resolver error"));
        assertEquals("INVALID_METADATA_KEY", e.getFailureCode());
      }
    }
  }

  @Test
  public void testValidateWithNullPointerExceptionDuringResolution() {
    when(context.getComponentModel()).thenReturn(Optional.of(componentModel));

    try (MockedConstruction<MetadataKeyDeclarationResolver> mockedResolver =
        mockConstruction(MetadataKeyDeclarationResolver.class, (mock, constructionContext) -> {
          // NullPointerException gets the same expectation: its message must appear in the reason.
          when(mock.resolveKeyResult()).thenThrow(new NullPointerException("Null error"));
        })) {

      try {
        validator.validate(context);
        fail("Should have thrown SessionCallValidationException");
      } catch (SessionCallValidationException e) {
        assertThat(e.getReason(), containsString("Null error"));
        assertEquals("INVALID_METADATA_KEY", e.getFailureCode());
      }
    }
  }

  @Test
  public void testValidateWithIllegalArgumentExceptionDuringResolution() {
    when(context.getComponentModel()).thenReturn(Optional.of(componentModel));

    try (MockedConstruction<MetadataKeyDeclarationResolver> mockedResolver =
        mockConstruction(MetadataKeyDeclarationResolver.class, (mock, constructionContext) -> {
          // IllegalArgumentException gets the same expectation, so the exception type does not
          // change the failure code.
          when(mock.resolveKeyResult()).thenThrow(new IllegalArgumentException("Invalid argument"));
        })) {

      try {
        validator.validate(context);
        fail("Should have thrown SessionCallValidationException");
      } catch (SessionCallValidationException e) {
        assertThat(e.getReason(), containsString("Invalid argument"));
        assertEquals("INVALID_METADATA_KEY", e.getFailureCode());
      }
    }
  }

  @Test
  public void testValidateWithIncompleteResultAndNullPartialReason() {
    when(context.getComponentModel()).thenReturn(Optional.of(componentModel));
    when(metadataKeyResult.isComplete()).thenReturn(false);
    // An incomplete result with a null partial reason. Only the failure code is checked, but
    // because this stub is not lenient the test also needs validate to read the partial reason.
    when(metadataKeyResult.getPartialReason()).thenReturn(null);

    try (MockedConstruction<MetadataKeyDeclarationResolver> mockedResolver =
        mockConstruction(MetadataKeyDeclarationResolver.class, (mock, constructionContext) -> {
          when(mock.resolveKeyResult()).thenReturn(metadataKeyResult);
        })) {

      try {
        validator.validate(context);
        fail("Should have thrown SessionCallValidationException");
      } catch (SessionCallValidationException e) {
        assertEquals("INVALID_METADATA_KEY", e.getFailureCode());
      }
    }
  }

  @Test
  public void testValidateWithIncompleteResultAndEmptyPartialReason() {
    when(context.getComponentModel()).thenReturn(Optional.of(componentModel));
    when(metadataKeyResult.isComplete()).thenReturn(false);
    // Same as the null case but with an empty partial reason; any reason text is accepted.
    when(metadataKeyResult.getPartialReason()).thenReturn("");

    try (MockedConstruction<MetadataKeyDeclarationResolver> mockedResolver =
        mockConstruction(MetadataKeyDeclarationResolver.class, (mock, constructionContext) -> {
          when(mock.resolveKeyResult()).thenReturn(metadataKeyResult);
        })) {

      try {
        validator.validate(context);
        fail("Should have thrown SessionCallValidationException");
      } catch (SessionCallValidationException e) {
        assertEquals("INVALID_METADATA_KEY", e.getFailureCode());
      }
    }
  }

  @Test
  public void testValidateMultipleCalls() throws SessionCallValidationException {
    when(context.getComponentModel()).thenReturn(Optional.of(componentModel));
    when(metadataKeyResult.isComplete()).thenReturn(true);

    try (MockedConstruction<MetadataKeyDeclarationResolver> mockedResolver =
        mockConstruction(MetadataKeyDeclarationResolver.class, (mock, constructionContext) -> {
          when(mock.resolveKeyResult()).thenReturn(metadataKeyResult);
        })) {

      // Two calls inside one block must both pass, so one validator can be reused against the same
      // context.
      validator.validate(context);
      validator.validate(context);
    }
  }

  @Test
  public void testValidateWithDifferentComponentModels() throws SessionCallValidationException {
    ComponentModel anotherComponentModel = mock(ComponentModel.class);
    // Chained stubs: the first getComponentModel call yields componentModel, and the second and
    // any later call yield anotherComponentModel.
    when(context.getComponentModel()).thenReturn(Optional.of(componentModel)).thenReturn(Optional.of(anotherComponentModel));
    when(metadataKeyResult.isComplete()).thenReturn(true);

    try (MockedConstruction<MetadataKeyDeclarationResolver> mockedResolver =
        mockConstruction(MetadataKeyDeclarationResolver.class, (mock, constructionContext) -> {
          when(mock.resolveKeyResult()).thenReturn(metadataKeyResult);
        })) {

      // Every mocked resolver returns the same complete result, so both calls must pass whichever
      // model the context supplies.
      validator.validate(context);
      validator.validate(context);
    }
  }
}
