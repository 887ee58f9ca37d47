/*
 * Tests ConfigValidationContext, which is built from an extension model, a configuration model and
 * a configuration element declaration. Each test builds a context from Mockito mocks or nulls and
 * checks by reference identity what its getters return. The configuration model doubles as the
 * parameterized model and the enrichable model, so three getters yield one object. Unlike the
 * component context, getConfigurationModel returns the raw reference, and null inputs come back as
 * null rather than failing at construction. The mocks are recreated by the runner for each test,
 * so test order does not matter.
 */
package org.mule.tooling.client.internal.session.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;

@RunWith(MockitoJUnitRunner.class)
public class ConfigValidationContextTest {

    @Mock
    private ExtensionModel extensionModel;

    /**
     * One mock plays the configuration model, and the tests expect it back from
     * getConfigurationModel, getParameterizedModel and getEnrichableModel alike.
     */
    @Mock
    private ConfigurationModel configurationModel;

    /**
     * The tests expect this declaration back, unchanged, from getConfigDeclaration.
     */
    @Mock
    private ConfigurationElementDeclaration configurationElementDeclaration;

    @Test
    public void testConstructorWithAllParameters() {
        // Arrange & Act
        ConfigValidationContext context = new ConfigValidationContext(
                extensionModel,
                configurationModel,
                configurationElementDeclaration);

        // Assert
        assertNotNull("Context should not be null", context);
        // Reading the extension model back by identity shows the constructor stores its first
        // argument as given.
        assertSame("Extension model should match", extensionModel, context.getExtensionModel());
        assertSame("Configuration model should match", configurationModel, context.getParameterizedModel());
        // The enrichable model is the configuration model passed as the second argument; no
        // separate argument supplies it.
        assertSame("Enrichable model should match", configurationModel, context.getEnrichableModel());
        assertSame("Configuration element declaration should match", configurationElementDeclaration,
                context.getConfigDeclaration());
    }

    @Test
    public void testGetConfigDeclaration() {
        // Arrange
        ConfigValidationContext context = new ConfigValidationContext(
                extensionModel,
                configurationModel,
                configurationElementDeclaration);

        // Act
        ConfigurationElementDeclaration result = context.getConfigDeclaration();

        // Assert
        assertSame("Should return the configuration element declaration",
                configurationElementDeclaration, result);
    }

    @Test
    public void testGetConfigurationModel() {
        // Arrange
        ConfigValidationContext context = new ConfigValidationContext(
                extensionModel,
                configurationModel,
                configurationElementDeclaration);

        // Act
        ConfigurationModel result = context.getConfigurationModel();

        // Assert
        assertSame("Should return the configuration model", configurationModel, result);
    }

    @Test
    public void testInheritanceFromAbstractSessionCallValidationContext() {
        // Arrange
        ConfigValidationContext context = new ConfigValidationContext(
                extensionModel,
                configurationModel,
                configurationElementDeclaration);

        // Assert inherited methods work correctly
        assertSame("Extension model should be accessible", extensionModel, context.getExtensionModel());
        assertSame("Parameterized model should be accessible", configurationModel, context.getParameterizedModel());
        assertSame("Enrichable model should be accessible", configurationModel, context.getEnrichableModel());
    }

    /**
     * This constructor call compiles because the test shares the package; the assertion itself
     * cannot fail once construction returns.
     */
    @Test
    public void testPackagePrivateConstructor() {
        // Arrange & Act
        ConfigValidationContext context = new ConfigValidationContext(
                extensionModel,
                configurationModel,
                configurationElementDeclaration);

        // Assert
        assertNotNull("Context should be created successfully", context);
    }

    @Test
    public void testWithNullExtensionModel() {
        // Arrange & Act
        ConfigValidationContext context = new ConfigValidationContext(
                null,
                configurationModel,
                configurationElementDeclaration);

        // Assert
        assertNotNull("Context should not be null", context);
        // assertEquals with an expected null passes only when the getter returns null, so a null
        // extension model is stored as given.
        assertEquals("Extension model should be null", null, context.getExtensionModel());
        assertSame("Configuration model should match", configurationModel, context.getParameterizedModel());
        assertSame("Configuration declaration should match", configurationElementDeclaration, context.getConfigDeclaration());
    }

    @Test
    public void testWithNullConfigurationModel() {
        // Arrange & Act
        ConfigValidationContext context = new ConfigValidationContext(
                extensionModel,
                null,
                configurationElementDeclaration);

        // Assert
        assertNotNull("Context should not be null", context);
        assertSame("Extension model should match", extensionModel, context.getExtensionModel());
        assertEquals("Configuration model should be null", null, context.getParameterizedModel());
        // With a null configuration model, both getParameterizedModel and getConfigurationModel
        // return null; no Optional wraps the value in this context.
        assertEquals("Configuration model should be null", null, context.getConfigurationModel());
        assertSame("Configuration declaration should match", configurationElementDeclaration, context.getConfigDeclaration());
    }

    @Test
    public void testWithNullConfigurationElementDeclaration() {
        // Arrange & Act
        ConfigValidationContext context = new ConfigValidationContext(
                extensionModel,
                configurationModel,
                null);

        // Assert
        assertNotNull("Context should not be null", context);
        assertSame("Extension model should match", extensionModel, context.getExtensionModel());
        assertSame("Configuration model should match", configurationModel, context.getParameterizedModel());
        // A null declaration is likewise stored and returned unchanged.
        assertEquals("Configuration declaration should be null", null, context.getConfigDeclaration());
    }

    @Test
    public void testWithAllNullParameters() {
        // Arrange & Act
        ConfigValidationContext context = new ConfigValidationContext(
                null,
                null,
                null);

        // Assert
        assertNotNull("Context should not be null", context);
        // Even with every argument null, construction does not throw and each getter reports null.
        assertEquals("Extension model should be null", null, context.getExtensionModel());
        assertEquals("Configuration model should be null", null, context.getParameterizedModel());
        // getEnrichableModel is null too, because it reads the same configuration model argument.
        assertEquals("Enrichable model should be null", null, context.getEnrichableModel());
        assertEquals("Configuration declaration should be null", null, context.getConfigDeclaration());
    }

    @Test
    public void testGenericTypeHandlingForConfigurationModel() {
        // Arrange
        ConfigValidationContext context = new ConfigValidationContext(
                extensionModel,
                configurationModel,
                configurationElementDeclaration);

        // Act
        ConfigurationModel parameterizedModel = (ConfigurationModel) context.getParameterizedModel();
        // These casts succeed only because the stored object is the ConfigurationModel mock; any
        // other type would throw ClassCastException and fail the test.
        ConfigurationModel enrichableModel = (ConfigurationModel) context.getEnrichableModel();

        // Assert
        assertSame("Parameterized model should be configuration model", configurationModel, parameterizedModel);
        assertSame("Enrichable model should be configuration model", configurationModel, enrichableModel);
    }

    @Test
    public void testMultipleInstances() {
        // Arrange
        ExtensionModel anotherExtensionModel = org.mockito.Mockito.mock(ExtensionModel.class);
        // Separate mocks let the identity checks show that each context returns its own arguments.
        ConfigurationModel anotherConfigurationModel = org.mockito.Mockito.mock(ConfigurationModel.class);
        ConfigurationElementDeclaration anotherConfigurationDeclaration = org.mockito.Mockito
                .mock(ConfigurationElementDeclaration.class);

        // Act
        ConfigValidationContext context1 = new ConfigValidationContext(extensionModel, configurationModel,
                configurationElementDeclaration);
        // Differs from context1 in all three arguments, so any value leaking between instances
        // would break an assertSame below.
        ConfigValidationContext context2 = new ConfigValidationContext(anotherExtensionModel, anotherConfigurationModel,
                anotherConfigurationDeclaration);

        // Assert
        assertSame("First context should have first extension model", extensionModel, context1.getExtensionModel());
        assertSame("First context should have first configuration model", configurationModel,
                context1.getConfigurationModel());
        assertSame("First context should have first configuration declaration", configurationElementDeclaration,
                context1.getConfigDeclaration());

        assertSame("Second context should have second extension model", anotherExtensionModel,
                context2.getExtensionModel());
        assertSame("Second context should have second configuration model", anotherConfigurationModel,
                context2.getConfigurationModel());
        assertSame("Second context should have second configuration declaration", anotherConfigurationDeclaration,
                context2.getConfigDeclaration());
    }

    @Test
    public void testMethodReturnConsistency() {
        // Arrange
        ConfigValidationContext context = new ConfigValidationContext(
                extensionModel,
                configurationModel,
                configurationElementDeclaration);

        // Act - call methods multiple times
        ConfigurationModel model1 = context.getConfigurationModel();
        // Calling the getter twice checks that it returns the stored reference each time rather
        // than building a new object per call.
        ConfigurationModel model2 = context.getConfigurationModel();

        ConfigurationElementDeclaration declaration1 = context.getConfigDeclaration();
        // The declaration getter is checked for repeatability the same way.
        ConfigurationElementDeclaration declaration2 = context.getConfigDeclaration();

        // Assert - should return same references
        assertSame("Configuration model should be consistent", model1, model2);
        assertSame("Configuration declaration should be consistent", declaration1, declaration2);
        // Besides being consistent, the repeated result must be the injected mock itself.
        assertSame("Configuration model should be the injected one", configurationModel, model1);
        assertSame("Configuration declaration should be the injected one", configurationElementDeclaration, declaration1);
    }

    @Test
    public void testContextBehaviorConsistency() {
        // Arrange
        ConfigValidationContext context = new ConfigValidationContext(
                extensionModel,
                configurationModel,
                configurationElementDeclaration);

        // Act & Assert - verify that getConfigurationModel returns the same as getParameterizedModel
        // (since ConfigurationModel implements both interfaces)
        assertSame("getParameterizedModel and getConfigurationModel should return same instance",
                context.getParameterizedModel(), context.getConfigurationModel());

        // The configuration model backs both the parameterized and enrichable getters, which ties
        // all three getters to one instance.
        assertSame("getEnrichableModel and getConfigurationModel should return same instance",
                context.getEnrichableModel(), context.getConfigurationModel());
    }

    @Test
    public void testAbstractClassInheritanceBehavior() {
        // Arrange
        ConfigValidationContext context = new ConfigValidationContext(
                extensionModel,
                configurationModel,
                configurationElementDeclaration);

        // Verify methods from abstract class work
        assertNotNull("getExtensionModel should work from abstract class", context.getExtensionModel());
        // The mocks are non-null, so these checks fail only if a getter drops its argument and
        // returns null.
        assertNotNull("getParameterizedModel should work from abstract class", context.getParameterizedModel());
        assertNotNull("getEnrichableModel should work from abstract class", context.getEnrichableModel());

        // Verify methods from concrete class work
        assertNotNull("getConfigDeclaration should work from this class", context.getConfigDeclaration());
        // The same non-null check applies to the two getters specific to the config context.
        assertNotNull("getConfigurationModel should work from this class", context.getConfigurationModel());
    }
}
