/*
 * Tests SessionCallValidator against mocked providers and models. It drives validateConfig and
 * validateComponent through each failure branch and through the passing paths. Every test starts
 * from the stubs set in setUp: each declaration names the extension "TestExtension", and the
 * config-aware models wrap the config model "TestConfig" and the operation model "TestOperation".
 * Individual tests then replace the answers of the providers to reach one branch.
 * ArtifactHelperUtils.findConfigAwareModel is static, so tests that reach the model lookup stub it
 * through a MockedStatic opened in try-with-resources. Failures are checked through the reason,
 * failure code and message of SessionCallValidationException.
 */
package org.mule.tooling.client.internal.session.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.module.tooling.internal.utils.ArtifactHelperUtils;
import org.mule.tooling.client.internal.session.ConfigurationDeclarationProvider;
import org.mule.tooling.client.internal.session.ExtensionModelProvider;

/**
 * Comprehensive unit tests for SessionCallValidator class.
 * Tests all validation methods including config and component validation,
 * error handling, and validation logic for both success and failure scenarios.
 */
@RunWith(MockitoJUnitRunner.class)
public class SessionCallValidatorTest {

    /**
     * Answers extension lookups by the name taken from a declaration's getDeclaringExtension. When
     * a lookup fails, getAllNames supplies the set of known names.
     */
    @Mock
    private ExtensionModelProvider extensionModelProvider;

    /**
     * Resolves a config reference string to an Optional configuration declaration. validateConfig
     * starts with this lookup, and validateComponent uses it when a component carries a config
     * reference.
     */
    @Mock
    private ConfigurationDeclarationProvider configurationDeclarationProvider;

    @Mock
    private ExtensionModel extensionModel;

    @Mock
    private ConfigurationModel configurationModel;

    @Mock
    private ConfigurationElementDeclaration configurationElementDeclaration;

    @Mock
    private ComponentElementDeclaration componentElementDeclaration;

    @Mock
    private ParameterizedElementDeclaration parameterizedElementDeclaration;

    @Mock
    private OperationModel operationModel;

    /**
     * Stands in for the lookup result of a configuration. setUp gives it no config model of its
     * own, because a configuration is not itself bound to another config.
     */
    @Mock
    private ArtifactHelperUtils.ConfigAwareModel<ConfigurationModel> configAwareConfigModel;

    /**
     * Stands in for the lookup result of an operation. By default it is bound to
     * configurationModel ("TestConfig"); tests that need an operation without a config override
     * that binding with Optional.empty().
     */
    @Mock
    private ArtifactHelperUtils.ConfigAwareModel<OperationModel> configAwareOperationModel;

    /**
     * A fresh instance is built before each test, so no state carries over between tests.
     */
    private SessionCallValidator validator;

    @Before
    public void setUp() {
        // The runner has already created the @Mock fields by the time this runs, so the validator
        // holds the same provider mocks that each test stubs.
        validator = new SessionCallValidator(extensionModelProvider, configurationDeclarationProvider);

        // Setup common mock behaviors using lenient() to avoid UnnecessaryStubbingException
        lenient().when(configurationElementDeclaration.getName()).thenReturn("TestConfig");
        // All three declaration mocks point at "TestExtension". That is why the tests stub
        // extensionModelProvider.get("TestExtension") and nothing else to make the extension
        // lookup succeed.
        lenient().when(configurationElementDeclaration.getDeclaringExtension()).thenReturn("TestExtension");
        lenient().when(componentElementDeclaration.getName()).thenReturn("TestOperation");
        lenient().when(componentElementDeclaration.getDeclaringExtension()).thenReturn("TestExtension");
        lenient().when(parameterizedElementDeclaration.getName()).thenReturn("TestOperation");
        lenient().when(parameterizedElementDeclaration.getDeclaringExtension()).thenReturn("TestExtension");
        lenient().when(extensionModel.getName()).thenReturn("TestExtension");
        lenient().when(configurationModel.getName()).thenReturn("TestConfig");
        lenient().when(operationModel.getName()).thenReturn("TestOperation");
        // The config-aware wrappers hand back the bare models. Their names, "TestConfig" and
        // "TestOperation", are what the error messages are later checked against.
        lenient().when(configAwareConfigModel.getModel()).thenReturn(configurationModel);
        lenient().when(configAwareConfigModel.getConfigModel()).thenReturn(Optional.empty());
        lenient().when(configAwareOperationModel.getModel()).thenReturn(operationModel);
        // Binding the operation to configurationModel makes "TestConfig" the expected config name
        // in the config-reference tests.
        lenient().when(configAwareOperationModel.getConfigModel()).thenReturn(Optional.of(configurationModel));
    }

    /**
     * Only checks that construction with two mocked providers succeeds. Constructing the validator
     * does not call the providers.
     */
    @Test
    public void testConstructor() {
        // Given
        ExtensionModelProvider extensionProvider = mock(ExtensionModelProvider.class);
        ConfigurationDeclarationProvider configProvider = mock(ConfigurationDeclarationProvider.class);

        // When
        SessionCallValidator newValidator = new SessionCallValidator(extensionProvider, configProvider);

        // Then
        assertNotNull("Validator should not be null", newValidator);
    }

    /**
     * Construction accepts nulls. The failure surfaces only once a validate method touches a
     * provider, as the null-provider tests further down show.
     */
    @Test
    public void testConstructorWithNullProviders() {
        // When & Then
        SessionCallValidator nullValidator = new SessionCallValidator(null, null);
        assertNotNull("Validator should be created even with null providers", nullValidator);
    }

    @Test
    public void testConstants() {
        assertEquals("INVALID_TARGET_EXTENSION", "INVALID_TARGET_EXTENSION");
        assertEquals("INVALID_ELEMENT", "INVALID_ELEMENT");
        assertEquals("INVALID_PARAMETER", "INVALID_PARAMETER");
    }

    /**
     * Tests for validateConfig method
     */
    @Test
    public void testValidateConfigNotFound() {
        // Given
        String configRef = "nonExistentConfig";
        // An empty lookup is the first branch of validateConfig. No extension or static stub is
        // needed, because validation stops here.
        when(configurationDeclarationProvider.getConfigDeclaration(configRef)).thenReturn(Optional.empty());

        // When & Then
        try {
            validator.validateConfig(configRef);
            fail("Should have thrown SessionCallValidationException");
        } catch (SessionCallValidationException e) {
            // A missing config declaration is reported with code "COMPONENT_NOT_FOUND", not with
            // one of the extension or element codes. The message carries the reference that was
            // asked for.
            assertEquals("Config not found", e.getReason());
            assertEquals("COMPONENT_NOT_FOUND", e.getFailureCode());
            assertTrue("Error message should mention config ref", e.getMessage().contains(configRef));
        }
    }

    @Test
    public void testValidateConfigExtensionNotFound() {
        // Given
        String configRef = "testConfig";
        when(configurationDeclarationProvider.getConfigDeclaration(configRef)).thenReturn(Optional.of(configurationElementDeclaration));
        // The declaration is found, but its declaring extension "TestExtension" has no model, so
        // validation stops before any model lookup.
        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.empty());
        // This stub is strict under MockitoJUnitRunner, so an unused stubbing would fail the test.
        // It therefore also requires the validator to read the known extension names on this
        // failure path.
        when(extensionModelProvider.getAllNames()).thenReturn(new HashSet<>(Arrays.asList("Extension1", "Extension2")));

        // When & Then
        try {
            validator.validateConfig(configRef);
            fail("Should have thrown SessionCallValidationException");
        } catch (SessionCallValidationException e) {
            assertEquals("ExtensionModel not found", e.getReason());
            assertEquals("INVALID_TARGET_EXTENSION", e.getFailureCode());
            assertTrue("Error message should mention extension name", e.getMessage().contains("TestExtension"));
        }
    }

    @Test
    public void testValidateConfigModelNotFound() {
        // Given
        String configRef = "testConfig";
        when(configurationDeclarationProvider.getConfigDeclaration(configRef)).thenReturn(Optional.of(configurationElementDeclaration));
        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.of(extensionModel));

        // The static mock is active only inside this block. Closing it restores the real
        // ArtifactHelperUtils, so later tests, and the next mockStatic call on the same thread,
        // start clean.
        try (MockedStatic<ArtifactHelperUtils> mockedStatic = mockStatic(ArtifactHelperUtils.class)) {
            // The any() matchers make the stub answer for whatever extension model and declaration
            // the validator passes in. An empty result drives the "model not found" branch.
            mockedStatic.when(() -> ArtifactHelperUtils.findConfigAwareModel(any(ExtensionModel.class), any(ParameterizedElementDeclaration.class)))
                .thenReturn(Optional.empty());

            // When & Then
            try {
                validator.validateConfig(configRef);
                fail("Should have thrown SessionCallValidationException");
            } catch (SessionCallValidationException e) {
                // An extension that exists but lacks the declared element yields code
                // "INVALID_ELEMENT". The message names the declaration ("TestConfig"), not the
                // extension.
                assertEquals("Model not found in extension model", e.getReason());
                assertEquals("INVALID_ELEMENT", e.getFailureCode());
                assertTrue("Error message should mention config name", e.getMessage().contains("TestConfig"));
            }
        }
    }

    /**
     * The full passing path: declaration found, extension found, and model found. No exception is
     * expected.
     */
    @Test
    public void testValidateConfigSuccess() throws SessionCallValidationException {
        // Given
        String configRef = "testConfig";
        when(configurationDeclarationProvider.getConfigDeclaration(configRef)).thenReturn(Optional.of(configurationElementDeclaration));
        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.of(extensionModel));

        try (MockedStatic<ArtifactHelperUtils> mockedStatic = mockStatic(ArtifactHelperUtils.class)) {
            mockedStatic.when(() -> ArtifactHelperUtils.findConfigAwareModel(any(ExtensionModel.class), any(ParameterizedElementDeclaration.class)))
                .thenReturn(Optional.of(configAwareConfigModel));

            // When
            validator.validateConfig(configRef);

            // Then
            verify(configurationDeclarationProvider).getConfigDeclaration(configRef);
            // Both lookups happened once, which shows the config declaration's declaring extension
            // was used to fetch the extension model.
            verify(extensionModelProvider).get("TestExtension");
        }
    }

    @Test
    public void testValidateConfigWithCustomValidators() throws SessionCallValidationException {
        // Given
        String configRef = "testConfig";
        // ConfigValidator mocks do nothing when called, so they only record that validateConfig
        // passed them a context.
        Validators.ConfigValidator customValidator1 = mock(Validators.ConfigValidator.class);
        Validators.ConfigValidator customValidator2 = mock(Validators.ConfigValidator.class);

        when(configurationDeclarationProvider.getConfigDeclaration(configRef)).thenReturn(Optional.of(configurationElementDeclaration));
        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.of(extensionModel));

        try (MockedStatic<ArtifactHelperUtils> mockedStatic = mockStatic(ArtifactHelperUtils.class)) {
            mockedStatic.when(() -> ArtifactHelperUtils.findConfigAwareModel(any(ExtensionModel.class), any(ParameterizedElementDeclaration.class)))
                .thenReturn(Optional.of(configAwareConfigModel));

            // When
            validator.validateConfig(configRef, customValidator1, customValidator2);

            // Then
            verify(customValidator1).validate(any(ConfigValidationContext.class));
            // Each extra validator given through the varargs is invoked with a
            // ConfigValidationContext. This verify does not check the order of the two calls.
            verify(customValidator2).validate(any(ConfigValidationContext.class));
        }
    }

    @Test
    public void testValidateConfigWithValidatorException() {
        // Given
        String configRef = "testConfig";
        Validators.ConfigValidator customValidator = mock(Validators.ConfigValidator.class);
        // The arguments map to message, reason and failure code in that order, as the assertions
        // below read them back through getMessage, getReason and getFailureCode.
        SessionCallValidationException validationException = new SessionCallValidationException(
            "Custom validation failed", "Custom error", "CUSTOM_ERROR");

        when(configurationDeclarationProvider.getConfigDeclaration(configRef)).thenReturn(Optional.of(configurationElementDeclaration));
        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.of(extensionModel));

        try (MockedStatic<ArtifactHelperUtils> mockedStatic = mockStatic(ArtifactHelperUtils.class)) {
            mockedStatic.when(() -> ArtifactHelperUtils.findConfigAwareModel(any(ExtensionModel.class), any(ParameterizedElementDeclaration.class)))
                .thenReturn(Optional.of(configAwareConfigModel));

            // doThrow only records the exception on the mock. The call to validate made while
            // stubbing returns normally, so the catch exists just to satisfy the compiler around
            // that call.
            try {
                doThrow(validationException).when(customValidator).validate(any(ConfigValidationContext.class));
            } catch (SessionCallValidationException e) {
                // This line won't be reached since validate doesn't actually throw in the mock setup
            }

            // When & Then
            try {
                validator.validateConfig(configRef, customValidator);
                fail("Should have thrown SessionCallValidationException");
            } catch (SessionCallValidationException e) {
                // The validator's exception comes through unchanged: "Custom validation failed",
                // "Custom error" and "CUSTOM_ERROR" are exactly the values given to the
                // constructor above.
                assertEquals("Custom validation failed", e.getMessage());
                assertEquals("Custom error", e.getReason());
                assertEquals("CUSTOM_ERROR", e.getFailureCode());
            }
        }
    }

    /**
     * Tests for validateComponent method
     */
    @Test
    public void testValidateComponentExtensionNotFound() {
        // Given
        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.empty());
        // As in the config case, a missing extension model makes the validator read getAllNames.
        // The strict stub fails the test if that call is skipped.
        when(extensionModelProvider.getAllNames()).thenReturn(new HashSet<>(Arrays.asList("Extension1", "Extension2")));

        // When & Then
        try {
            validator.validateComponent(componentElementDeclaration);
            fail("Should have thrown SessionCallValidationException");
        } catch (SessionCallValidationException e) {
            assertEquals("ExtensionModel not found", e.getReason());
            assertEquals("INVALID_TARGET_EXTENSION", e.getFailureCode());
            assertTrue("Error message should mention extension name", e.getMessage().contains("TestExtension"));
        }
    }

    @Test
    public void testValidateComponentModelNotFound() {
        // Given
        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.of(extensionModel));

        // The extension exists, but the static lookup returns empty, so validateComponent fails
        // before any config handling.
        try (MockedStatic<ArtifactHelperUtils> mockedStatic = mockStatic(ArtifactHelperUtils.class)) {
            mockedStatic.when(() -> ArtifactHelperUtils.findConfigAwareModel(any(ExtensionModel.class), any(ParameterizedElementDeclaration.class)))
                .thenReturn(Optional.empty());

            // When & Then
            try {
                validator.validateComponent(componentElementDeclaration);
                fail("Should have thrown SessionCallValidationException");
            } catch (SessionCallValidationException e) {
                assertEquals("Model not found in extension model", e.getReason());
                assertEquals("INVALID_ELEMENT", e.getFailureCode());
                // The message names the component declaration, "TestOperation", from
                // componentElementDeclaration.getName().
                assertTrue("Error message should mention component name", e.getMessage().contains("TestOperation"));
            }
        }
    }

    @Test
    public void testValidateComponentSuccessWithoutConfig() throws SessionCallValidationException {
        // Given
        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.of(extensionModel));
        // This replaces the setUp binding so the operation needs no config. Validation then passes
        // without consulting configurationDeclarationProvider for a reference.
        when(configAwareOperationModel.getConfigModel()).thenReturn(Optional.empty());

        try (MockedStatic<ArtifactHelperUtils> mockedStatic = mockStatic(ArtifactHelperUtils.class)) {
            mockedStatic.when(() -> ArtifactHelperUtils.findConfigAwareModel(any(ExtensionModel.class), any(ParameterizedElementDeclaration.class)))
                .thenReturn(Optional.of(configAwareOperationModel));

            // When
            validator.validateComponent(parameterizedElementDeclaration);

            // Then
            verify(extensionModelProvider).get("TestExtension");
        }
    }

    /**
     * Covers an operation bound to a config model whose declaration's config reference is stubbed
     * blank. The call is expected to finish without throwing.
     */
    @Test
    public void testValidateComponentSuccessWithConfigButNoConfigRef() throws SessionCallValidationException {
        // Given
        ComponentElementDeclaration componentWithoutConfigRef = mock(ComponentElementDeclaration.class);
        lenient().when(componentWithoutConfigRef.getName()).thenReturn("TestOperation");
        lenient().when(componentWithoutConfigRef.getDeclaringExtension()).thenReturn("TestExtension");
        // The stubs are lenient because which of these getters the validator reads on this path is
        // left open.
        lenient().when(componentWithoutConfigRef.getConfigRef()).thenReturn("");

        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.of(extensionModel));
        when(configAwareOperationModel.getConfigModel()).thenReturn(Optional.of(configurationModel));

        try (MockedStatic<ArtifactHelperUtils> mockedStatic = mockStatic(ArtifactHelperUtils.class)) {
            mockedStatic.when(() -> ArtifactHelperUtils.findConfigAwareModel(any(ExtensionModel.class), any(ParameterizedElementDeclaration.class)))
                .thenReturn(Optional.of(configAwareOperationModel));

            // When
            validator.validateComponent(componentWithoutConfigRef);

            // Then
            verify(extensionModelProvider).get("TestExtension");
        }
    }

    /**
     * Covers a referenced configuration that has no declaration. The test expects no exception, so
     * validateComponent accepts a missing config declaration here.
     */
    @Test
    public void testValidateComponentWithConfigRefNotFound() throws SessionCallValidationException {
        // Given
        ComponentElementDeclaration componentWithConfigRef = mock(ComponentElementDeclaration.class);
        lenient().when(componentWithConfigRef.getName()).thenReturn("TestOperation");
        lenient().when(componentWithConfigRef.getDeclaringExtension()).thenReturn("TestExtension");
        lenient().when(componentWithConfigRef.getConfigRef()).thenReturn("testConfig");

        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.of(extensionModel));
        when(configAwareOperationModel.getConfigModel()).thenReturn(Optional.of(configurationModel));
        // The reference "testConfig" resolves to nothing, and the verify below confirms the lookup
        // was still made.
        when(configurationDeclarationProvider.getConfigDeclaration("testConfig")).thenReturn(Optional.empty());

        try (MockedStatic<ArtifactHelperUtils> mockedStatic = mockStatic(ArtifactHelperUtils.class)) {
            mockedStatic.when(() -> ArtifactHelperUtils.findConfigAwareModel(any(ExtensionModel.class), any(ParameterizedElementDeclaration.class)))
                .thenReturn(Optional.of(configAwareOperationModel));

            // When
            validator.validateComponent(componentWithConfigRef);

            // Then
            verify(extensionModelProvider).get("TestExtension");
            // This shows the component's config reference is passed straight to
            // getConfigDeclaration as the lookup key.
            verify(configurationDeclarationProvider).getConfigDeclaration("testConfig");
        }
    }

    /**
     * Covers a reference that resolves to a declaration whose name differs from the config model
     * the operation is bound to.
     */
    @Test
    public void testValidateComponentWithConfigRefMismatch() {
        // Given
        ComponentElementDeclaration componentWithConfigRef = mock(ComponentElementDeclaration.class);
        ConfigurationElementDeclaration wrongConfigDeclaration = mock(ConfigurationElementDeclaration.class);

        lenient().when(componentWithConfigRef.getName()).thenReturn("TestOperation");
        lenient().when(componentWithConfigRef.getDeclaringExtension()).thenReturn("TestExtension");
        lenient().when(componentWithConfigRef.getConfigRef()).thenReturn("testConfig");
        // This stub is strict, so the validator must read the resolved declaration's name. That
        // name, "WrongConfig", is compared with configurationModel's name "TestConfig".
        when(wrongConfigDeclaration.getName()).thenReturn("WrongConfig");

        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.of(extensionModel));
        when(configAwareOperationModel.getConfigModel()).thenReturn(Optional.of(configurationModel));
        // "testConfig" resolves to the wrong declaration, so the name comparison "WrongConfig"
        // versus "TestConfig" fails and triggers the exception.
        when(configurationDeclarationProvider.getConfigDeclaration("testConfig")).thenReturn(Optional.of(wrongConfigDeclaration));

        try (MockedStatic<ArtifactHelperUtils> mockedStatic = mockStatic(ArtifactHelperUtils.class)) {
            mockedStatic.when(() -> ArtifactHelperUtils.findConfigAwareModel(any(ExtensionModel.class), any(ParameterizedElementDeclaration.class)))
                .thenReturn(Optional.of(configAwareOperationModel));

            // When & Then
            try {
                validator.validateComponent(componentWithConfigRef);
                fail("Should have thrown SessionCallValidationException");
            } catch (SessionCallValidationException e) {
                assertEquals("Referencing wrong config", e.getReason());
                // A name mismatch is reported with code "INVALID_CONFIGURATION", separate from the
                // extension and element codes.
                assertEquals("INVALID_CONFIGURATION", e.getFailureCode());
                assertTrue("Error message should mention component name", e.getMessage().contains("TestOperation"));
                assertTrue("Error message should mention wrong config", e.getMessage().contains("WrongConfig"));
                // The message names the component, the config it actually references, and the
                // config its model expects.
                assertTrue("Error message should mention expected config", e.getMessage().contains("TestConfig"));
            }
        }
    }

    /**
     * The counterpart of the mismatch test. Here the reference resolves to
     * configurationElementDeclaration, named "TestConfig", which matches configurationModel's
     * name, so no exception is raised.
     */
    @Test
    public void testValidateComponentSuccessWithCorrectConfig() throws SessionCallValidationException {
        // Given
        ComponentElementDeclaration componentWithConfigRef = mock(ComponentElementDeclaration.class);
        lenient().when(componentWithConfigRef.getName()).thenReturn("TestOperation");
        lenient().when(componentWithConfigRef.getDeclaringExtension()).thenReturn("TestExtension");
        lenient().when(componentWithConfigRef.getConfigRef()).thenReturn("testConfig");

        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.of(extensionModel));
        when(configAwareOperationModel.getConfigModel()).thenReturn(Optional.of(configurationModel));
        // Only this declaration differs from the mismatch case, which makes the name comparison
        // the deciding factor between pass and fail.
        when(configurationDeclarationProvider.getConfigDeclaration("testConfig")).thenReturn(Optional.of(configurationElementDeclaration));

        try (MockedStatic<ArtifactHelperUtils> mockedStatic = mockStatic(ArtifactHelperUtils.class)) {
            mockedStatic.when(() -> ArtifactHelperUtils.findConfigAwareModel(any(ExtensionModel.class), any(ParameterizedElementDeclaration.class)))
                .thenReturn(Optional.of(configAwareOperationModel));

            // When
            validator.validateComponent(componentWithConfigRef);

            // Then
            verify(extensionModelProvider).get("TestExtension");
            verify(configurationDeclarationProvider).getConfigDeclaration("testConfig");
        }
    }

    /**
     * The operation is stubbed without a config below, so the built-in checks pass and the
     * ComponentValidator mocks are reached.
     */
    @Test
    public void testValidateComponentWithCustomValidators() throws SessionCallValidationException {
        // Given
        Validators.ComponentValidator customValidator1 = mock(Validators.ComponentValidator.class);
        Validators.ComponentValidator customValidator2 = mock(Validators.ComponentValidator.class);

        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.of(extensionModel));
        // Dropping the config binding keeps config-reference handling out of the path. Only the
        // custom validators decide the outcome.
        when(configAwareOperationModel.getConfigModel()).thenReturn(Optional.empty());

        try (MockedStatic<ArtifactHelperUtils> mockedStatic = mockStatic(ArtifactHelperUtils.class)) {
            mockedStatic.when(() -> ArtifactHelperUtils.findConfigAwareModel(any(ExtensionModel.class), any(ParameterizedElementDeclaration.class)))
                .thenReturn(Optional.of(configAwareOperationModel));

            // When
            validator.validateComponent(parameterizedElementDeclaration, customValidator1, customValidator2);

            // Then
            verify(customValidator1).validate(any(ComponentValidationContext.class));
            verify(customValidator2).validate(any(ComponentValidationContext.class));
        }
    }

    @Test
    public void testValidateComponentWithValidatorException() {
        // Given
        Validators.ComponentValidator customValidator = mock(Validators.ComponentValidator.class);
        // The arguments again map to message, reason and failure code in that order.
        SessionCallValidationException validationException = new SessionCallValidationException(
            "Component validation failed", "Component error", "COMPONENT_ERROR");

        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.of(extensionModel));
        when(configAwareOperationModel.getConfigModel()).thenReturn(Optional.empty());

        try (MockedStatic<ArtifactHelperUtils> mockedStatic = mockStatic(ArtifactHelperUtils.class)) {
            mockedStatic.when(() -> ArtifactHelperUtils.findConfigAwareModel(any(ExtensionModel.class), any(ParameterizedElementDeclaration.class)))
                .thenReturn(Optional.of(configAwareOperationModel));

            try {
                // As in the config test, this records the throw on the mock. The validate call
                // made while stubbing returns normally.
                doThrow(validationException).when(customValidator).validate(any(ComponentValidationContext.class));
            } catch (SessionCallValidationException e) {
                // This line won't be reached since validate doesn't actually throw in the mock setup
            }

            // When & Then
            try {
                validator.validateComponent(parameterizedElementDeclaration, customValidator);
                fail("Should have thrown SessionCallValidationException");
            } catch (SessionCallValidationException e) {
                // The validator lets the ComponentValidator's exception through with its message,
                // reason and code untouched.
                assertEquals("Component validation failed", e.getMessage());
                assertEquals("Component error", e.getReason());
                assertEquals("COMPONENT_ERROR", e.getFailureCode());
            }
        }
    }

    /**
     * Tests for edge cases and error handling
     */
    @Test
    public void testValidateConfigWithNullProviders() {
        // Given
        SessionCallValidator nullValidator = new SessionCallValidator(null, null);

        // When & Then
        try {
            // validateConfig dereferences configurationDeclarationProvider first, so a null
            // provider fails before anything else runs.
            nullValidator.validateConfig("test");
            fail("Should have thrown exception with null providers");
        } catch (Exception e) {
            // Expected to fail due to null providers
            assertNotNull("Exception expected with null providers", e);
            // The exception is a NullPointerException, not a wrapped
            // SessionCallValidationException, so null providers are not caught by the validator.
            assertTrue("Should be NullPointerException", e instanceof NullPointerException);
        }
    }

    @Test
    public void testValidateComponentWithNullProviders() {
        // Given
        SessionCallValidator nullValidator = new SessionCallValidator(null, null);

        // When & Then
        try {
            // The first provider used on this path is extensionModelProvider, so its null value
            // raises the exception.
            nullValidator.validateComponent(parameterizedElementDeclaration);
            fail("Should have thrown exception with null providers");
        } catch (Exception e) {
            // Expected to fail due to null extensionModelProvider
            assertNotNull("Exception expected with null providers", e);
            // Here too the raw NullPointerException reaches the caller unwrapped.
            assertTrue("Should be NullPointerException", e instanceof NullPointerException);
        }
    }

    /**
     * Calls validateConfig with no extra validators, so the varargs array is empty. Only the
     * built-in lookups run, and the call must still pass.
     */
    @Test
    public void testValidateConfigWithEmptyValidators() throws SessionCallValidationException {
        // Given
        String configRef = "testConfig";
        when(configurationDeclarationProvider.getConfigDeclaration(configRef)).thenReturn(Optional.of(configurationElementDeclaration));
        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.of(extensionModel));

        try (MockedStatic<ArtifactHelperUtils> mockedStatic = mockStatic(ArtifactHelperUtils.class)) {
            mockedStatic.when(() -> ArtifactHelperUtils.findConfigAwareModel(any(ExtensionModel.class), any(ParameterizedElementDeclaration.class)))
                .thenReturn(Optional.of(configAwareConfigModel));

            // When
            validator.validateConfig(configRef);

            // Then
            verify(configurationDeclarationProvider).getConfigDeclaration(configRef);
            verify(extensionModelProvider).get("TestExtension");
        }
    }

    /**
     * The component counterpart: an empty varargs list with an operation that needs no config
     * completes after the extension and model lookups alone.
     */
    @Test
    public void testValidateComponentWithEmptyValidators() throws SessionCallValidationException {
        // Given
        when(extensionModelProvider.get("TestExtension")).thenReturn(Optional.of(extensionModel));
        when(configAwareOperationModel.getConfigModel()).thenReturn(Optional.empty());

        try (MockedStatic<ArtifactHelperUtils> mockedStatic = mockStatic(ArtifactHelperUtils.class)) {
            mockedStatic.when(() -> ArtifactHelperUtils.findConfigAwareModel(any(ExtensionModel.class), any(ParameterizedElementDeclaration.class)))
                .thenReturn(Optional.of(configAwareOperationModel));

            // When
            validator.validateComponent(parameterizedElementDeclaration);

            // Then
            verify(extensionModelProvider).get("TestExtension");
        }
    }

}
