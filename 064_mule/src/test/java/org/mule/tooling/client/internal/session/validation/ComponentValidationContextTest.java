/*
 * Exercises ComponentValidationContext, which is built from five arguments: an extension model, an
 * optional configuration model, an optional referenced configuration declaration, a component
 * declaration and a typed model. Each test builds a fresh context from Mockito mocks and checks,
 * by reference identity, that each getter returns exactly what was passed in. A null optional
 * input comes back as an empty Optional. getComponentModel is present only when the typed model is
 * itself a ComponentModel. No stubbing is done, so call order does not matter and the mocks serve
 * purely as distinct identities.
 */
package org.mule.tooling.client.internal.session.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.EnrichableModel;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;

@RunWith(MockitoJUnitRunner.class)
public class ComponentValidationContextTest {

    /**
     * The extension model is shared by all contexts in this class and is only ever compared by
     * identity.
     */
    @Mock
    private ExtensionModel mockExtensionModel;

    @Mock
    private ConfigurationModel mockConfigurationModel;

    /**
     * Used as the referenced configuration; some tests pass null in its place to check that
     * getReferencedConfig then comes back empty.
     */
    @Mock
    private ConfigurationElementDeclaration mockReferencedConfig;

    /**
     * The component declaration is passed to every constructor call and is never null in these
     * tests, so null handling for it is not covered.
     */
    @Mock
    private ParameterizedElementDeclaration mockComponentDeclaration;

    /**
     * Used as the typed model only in testWithOperationModel.
     */
    @Mock
    private OperationModel mockOperationModel;

    /**
     * Used as the typed model in the getComponentModel test; because it is a ComponentModel, that
     * result is present.
     */
    @Mock
    private ComponentModel mockComponentModel;

    // Interface that can be mocked to implement both ParameterizedModel and EnrichableModel
    public interface TestParameterizedEnrichableModel extends ParameterizedModel, EnrichableModel {
    }

    /**
     * A single mock of the combined interface, so one object can answer both getParameterizedModel
     * and getEnrichableModel. It is not a ComponentModel, which is why getComponentModel is empty
     * for it.
     */
    private TestParameterizedEnrichableModel mockTestModel;

    @Before
    public void setUp() {
        // Create a mock that implements both interfaces
        mockTestModel = mock(TestParameterizedEnrichableModel.class);
    }

    @Test
    public void testConstructorWithAllParameters() {
        // Checks only that construction with all five arguments does not throw; assertNotNull on a
        // freshly created object cannot fail otherwise.
        ComponentValidationContext<TestParameterizedEnrichableModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockTestModel);

        assertNotNull("Context should be created successfully", context);
    }

    @Test
    public void testConstructorWithNullConfigurationModel() {
        // A null configuration model is accepted at construction time without an exception.
        ComponentValidationContext<TestParameterizedEnrichableModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                null,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockTestModel);

        assertNotNull("Context should be created successfully with null configuration model", context);
    }

    @Test
    public void testConstructorWithNullReferencedConfig() {
        ComponentValidationContext<TestParameterizedEnrichableModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                null,
                mockComponentDeclaration,
                mockTestModel);

        assertNotNull("Context should be created successfully with null referenced config", context);
    }

    @Test
    public void testConstructorWithAllNullOptionalParameters() {
        // Both optional slots are null together, while the extension model, declaration and typed
        // model stay non-null, as in every test here.
        ComponentValidationContext<TestParameterizedEnrichableModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                null,
                null,
                mockComponentDeclaration,
                mockTestModel);

        assertNotNull("Context should be created successfully with all null optional parameters", context);
    }

    @Test
    public void testGetConfigurationModelWhenNotNull() {
        ComponentValidationContext<TestParameterizedEnrichableModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockTestModel);

        // The configuration model comes back wrapped in an Optional rather than as a raw
        // reference.
        Optional<ConfigurationModel> result = context.getConfigurationModel();

        assertTrue("Result should be present", result.isPresent());
        // assertSame checks reference identity, so a copy or wrapper returned in place of the mock
        // would fail.
        assertSame("Should return the same configuration model", mockConfigurationModel, result.get());
    }

    @Test
    public void testGetConfigurationModelWhenNull() {
        ComponentValidationContext<TestParameterizedEnrichableModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                null,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockTestModel);

        // A null configuration model yields an empty Optional instead of null or an exception.
        Optional<ConfigurationModel> result = context.getConfigurationModel();

        assertFalse("Result should be empty when configuration model is null", result.isPresent());
    }

    @Test
    public void testGetReferencedConfigWhenNotNull() {
        ComponentValidationContext<TestParameterizedEnrichableModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockTestModel);

        Optional<ConfigurationElementDeclaration> result = context.getReferencedConfig();

        assertTrue("Result should be present", result.isPresent());
        assertSame("Should return the same referenced config", mockReferencedConfig, result.get());
    }

    @Test
    public void testGetReferencedConfigWhenNull() {
        ComponentValidationContext<TestParameterizedEnrichableModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                null,
                mockComponentDeclaration,
                mockTestModel);

        // As with the configuration model, a null referenced config maps to an empty Optional.
        Optional<ConfigurationElementDeclaration> result = context.getReferencedConfig();

        assertFalse("Result should be empty when referenced config is null", result.isPresent());
    }

    @Test
    public void testGetComponentDeclaration() {
        ComponentValidationContext<TestParameterizedEnrichableModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockTestModel);

        // The component declaration is returned directly, not wrapped, because it is not one of
        // the optional inputs.
        ParameterizedElementDeclaration result = context.getComponentDeclaration();

        assertSame("Should return the same component declaration", mockComponentDeclaration, result);
    }

    @Test
    public void testGetComponentModelWhenModelIsComponentModel() {
        // Here the type argument is ComponentModel, so the typed-model slot holds
        // mockComponentModel.
        ComponentValidationContext<ComponentModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockComponentModel);

        // getComponentModel takes its answer from the typed model: a ComponentModel mock gives a
        // present Optional holding that same mock.
        Optional<ComponentModel> result = context.getComponentModel();

        assertTrue("Result should be present when model is ComponentModel", result.isPresent());
        assertSame("Should return the same component model", mockComponentModel, result.get());
    }

    @Test
    public void testGetComponentModelWhenModelIsNotComponentModel() {
        ComponentValidationContext<TestParameterizedEnrichableModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockTestModel);

        // mockTestModel implements only ParameterizedModel and EnrichableModel, so the result is
        // empty even though a model was supplied.
        Optional<ComponentModel> result = context.getComponentModel();

        assertFalse("Result should be empty when model is not ComponentModel", result.isPresent());
    }

    @Test
    public void testInheritedGetExtensionModel() {
        ComponentValidationContext<TestParameterizedEnrichableModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockTestModel);

        // The extension model is read back unchanged, whatever type argument the context uses.
        ExtensionModel result = context.getExtensionModel();

        assertSame("Should return the same extension model", mockExtensionModel, result);
    }

    @Test
    public void testInheritedGetParameterizedModel() {
        ComponentValidationContext<TestParameterizedEnrichableModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockTestModel);

        ParameterizedModel result = context.getParameterizedModel();

        // The typed model serves as the parameterized model, and the very same mock comes back.
        assertSame("Should return the same parameterized model", mockTestModel, result);
    }

    @Test
    public void testInheritedGetEnrichableModel() {
        ComponentValidationContext<TestParameterizedEnrichableModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockTestModel);

        EnrichableModel result = context.getEnrichableModel();

        // The same typed model also serves as the enrichable model, so both getters point to one
        // object.
        assertSame("Should return the same enrichable model", mockTestModel, result);
    }

    @Test
    public void testMultipleInstancesAreIndependent() {
        // These fresh mocks are distinct from the field mocks, so identity checks can tell the two
        // contexts apart.
        ConfigurationModel anotherConfigModel = org.mockito.Mockito.mock(ConfigurationModel.class);
        ConfigurationElementDeclaration anotherReferencedConfig = org.mockito.Mockito
                .mock(ConfigurationElementDeclaration.class);
        ParameterizedElementDeclaration anotherComponentDeclaration = org.mockito.Mockito
                .mock(ParameterizedElementDeclaration.class);
        TestParameterizedEnrichableModel anotherTestModel = org.mockito.Mockito.mock(TestParameterizedEnrichableModel.class);

        ComponentValidationContext<TestParameterizedEnrichableModel> context1 = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockTestModel);

        // Shares the extension model with context1 but differs in every other argument.
        ComponentValidationContext<TestParameterizedEnrichableModel> context2 = new ComponentValidationContext<>(
                mockExtensionModel,
                anotherConfigModel,
                anotherReferencedConfig,
                anotherComponentDeclaration,
                anotherTestModel);

        // get() succeeds here because both configuration models are non-null; an empty Optional
        // would throw NoSuchElementException and fail the test.
        assertSame("Context1 should have its own configuration model", mockConfigurationModel,
                context1.getConfigurationModel().get());
        assertSame("Context2 should have its own configuration model", anotherConfigModel,
                context2.getConfigurationModel().get());

        assertSame("Context1 should have its own referenced config", mockReferencedConfig,
                context1.getReferencedConfig().get());
        assertSame("Context2 should have its own referenced config", anotherReferencedConfig,
                context2.getReferencedConfig().get());

        // The declarations differ per context, showing that each instance keeps its own
        // constructor arguments rather than shared state.
        assertSame("Context1 should have its own component declaration", mockComponentDeclaration,
                context1.getComponentDeclaration());
        assertSame("Context2 should have its own component declaration", anotherComponentDeclaration,
                context2.getComponentDeclaration());
    }

    @Test
    public void testGenericTypeHandling() {
        ComponentValidationContext<TestParameterizedEnrichableModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockTestModel);

        // Both getters are read from one context to confirm they return one and the same object.
        ParameterizedModel parameterizedModel = context.getParameterizedModel();
        EnrichableModel enrichableModel = context.getEnrichableModel();

        assertSame("Parameterized model should be the test model", mockTestModel, parameterizedModel);
        assertSame("Enrichable model should be the test model", mockTestModel, enrichableModel);
    }

    @Test
    public void testWithRealConfigurationModel() {
        // Test with ConfigurationModel which implements both interfaces
        ComponentValidationContext<ConfigurationModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockConfigurationModel);

        // The configuration model mock fills both the configuration slot and the typed-model slot,
        // and both model getters return it.
        assertSame("Should handle ConfigurationModel as generic type", mockConfigurationModel,
                context.getParameterizedModel());
        assertSame("Should handle ConfigurationModel as enrichable model", mockConfigurationModel,
                context.getEnrichableModel());

    }

    @Test
    public void testWithOperationModel() {
        // Test with OperationModel which implements both interfaces
        ComponentValidationContext<OperationModel> context = new ComponentValidationContext<>(
                mockExtensionModel,
                mockConfigurationModel,
                mockReferencedConfig,
                mockComponentDeclaration,
                mockOperationModel);

        // With an OperationModel mock as the typed model, both model getters return that mock.
        assertSame("Should handle OperationModel as generic type", mockOperationModel,
                context.getParameterizedModel());
        assertSame("Should handle OperationModel as enrichable model", mockOperationModel,
                context.getEnrichableModel());

    }
}
