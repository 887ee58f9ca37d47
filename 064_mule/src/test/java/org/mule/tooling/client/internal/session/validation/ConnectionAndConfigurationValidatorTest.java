/*
 * Tests ConnectionAndConfigurationValidator, which checks that a component declaration references
 * a configuration the provider can resolve and, when a connection is required, that this
 * configuration has one. Each test builds a fresh validator from a declaration mock, the provider
 * mock and three suppliers. It stubs only the reference, lookup and connection calls its case
 * needs, then calls validate with a context that is never stubbed. Success cases just expect no
 * exception. Failure cases catch SessionCallValidationException and compare its reason and failure
 * code.
 */
package org.mule.tooling.client.internal.session.validation;

import static org.mockito.Mockito.when;

import java.util.Optional;
import java.util.function.Supplier;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ConnectionElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.tooling.client.internal.session.ConfigurationDeclarationProvider;

@RunWith(MockitoJUnitRunner.class)
public class ConnectionAndConfigurationValidatorTest {

  /**
   * Only getConfigDeclaration is stubbed, per test, keyed by the exact string the declaration mock
   * returns from getConfigRef.
   */
  @Mock
  private ConfigurationDeclarationProvider configurationDeclarationProvider;

  /**
   * Main declaration under test; the value its getConfigRef stub returns decides which outcome
   * validate reaches.
   */
  @Mock
  private ComponentElementDeclaration componentElementDeclaration;

  /**
   * Mocks the wider parameterized type, so it is not a ComponentElementDeclaration; used for the
   * case where the validator receives a declaration of another kind.
   */
  @Mock
  private ParameterizedElementDeclaration parameterizedElementDeclaration;

  /**
   * Returned by the provider on a successful lookup; its getConnection stub controls whether a
   * connection is present.
   */
  @Mock
  private ConfigurationElementDeclaration configurationElementDeclaration;

  @Mock
  private ConnectionElementDeclaration connectionElementDeclaration;

  /**
   * Never stubbed in this class, so any call made on it returns Mockito defaults.
   */
  @Mock
  private ComponentValidationContext<?> context;

  /**
   * Reassigned in setUp before every test, so a test that needs a false requirement builds its own
   * local supplier instead of changing these fields.
   */
  private Supplier<Boolean> requiresConnection;
  private Supplier<Boolean> requiresConfiguration;
  private Supplier<String> errorLocationPrefix;

  @Before
  public void setUp() {
    // Both requirements default to true, so the failure tests below run with the strictest
    // settings.
    requiresConnection = () -> true;
    requiresConfiguration = () -> true;
    // No test asserts on this prefix; failure tests compare only the reason and the failure code.
    errorLocationPrefix = () -> "Test Location";
  }

  @Test
  public void testConstructor() {
    ConnectionAndConfigurationValidator validator =
        new ConnectionAndConfigurationValidator(componentElementDeclaration, configurationDeclarationProvider,
                                               requiresConnection, requiresConfiguration, errorLocationPrefix);

    // Only checks that construction with all-true requirements does not throw.
    Assert.assertNotNull("Validator should not be null", validator);
  }

  /**
   * Happy path: "testConfig" resolves to the configuration mock, which returns a connection, so
   * both requirements are met.
   */
  @Test
  public void testValidateSuccessWithConfigAndConnection() throws SessionCallValidationException {
    // Given
    when(componentElementDeclaration.getConfigRef()).thenReturn("testConfig");
    when(configurationDeclarationProvider.getConfigDeclaration("testConfig")).thenReturn(Optional.of(configurationElementDeclaration));
    when(configurationElementDeclaration.getConnection()).thenReturn(Optional.of(connectionElementDeclaration));

    ConnectionAndConfigurationValidator validator =
        new ConnectionAndConfigurationValidator(componentElementDeclaration, configurationDeclarationProvider,
                                               requiresConnection, requiresConfiguration, errorLocationPrefix);

    // When & Then - Should not throw exception
    validator.validate(context);
  }

  /**
   * Connection is not required, and getConnection is left unstubbed, so it would yield Mockito's
   * default empty Optional if called; validate is still expected to pass.
   */
  @Test
  public void testValidateSuccessWithConfigOnly() throws SessionCallValidationException {
    // Given
    Supplier<Boolean> noConnection = () -> false;
    when(componentElementDeclaration.getConfigRef()).thenReturn("testConfig");
    when(configurationDeclarationProvider.getConfigDeclaration("testConfig")).thenReturn(Optional.of(configurationElementDeclaration));

    ConnectionAndConfigurationValidator validator =
        new ConnectionAndConfigurationValidator(componentElementDeclaration, configurationDeclarationProvider,
                                               noConnection, requiresConfiguration, errorLocationPrefix);

    // When & Then - Should not throw exception
    validator.validate(context);
  }

  /**
   * Configuration is not required, yet the reference, lookup and connection are all stubbed,
   * because the only connection the mocks offer comes from the referenced configuration's
   * getConnection.
   */
  @Test
  public void testValidateSuccessWithConnectionOnly() throws SessionCallValidationException {
    // Given
    Supplier<Boolean> noConfiguration = () -> false;
    when(componentElementDeclaration.getConfigRef()).thenReturn("testConfig");
    when(configurationDeclarationProvider.getConfigDeclaration("testConfig")).thenReturn(Optional.of(configurationElementDeclaration));
    when(configurationElementDeclaration.getConnection()).thenReturn(Optional.of(connectionElementDeclaration));

    ConnectionAndConfigurationValidator validator =
        new ConnectionAndConfigurationValidator(componentElementDeclaration, configurationDeclarationProvider,
                                               requiresConnection, noConfiguration, errorLocationPrefix);

    // When & Then - Should not throw exception
    validator.validate(context);
  }

  /**
   * Both requirements are true and nothing is stubbed, yet no exception is expected, so a
   * declaration that is not a ComponentElementDeclaration is not checked for a configuration.
   */
  @Test
  public void testValidateWithNonComponentElement() throws SessionCallValidationException {
    // Given - Not a ComponentElementDeclaration
    ConnectionAndConfigurationValidator validator =
        new ConnectionAndConfigurationValidator(parameterizedElementDeclaration, configurationDeclarationProvider,
                                               requiresConnection, requiresConfiguration, errorLocationPrefix);

    // When & Then - Should not throw exception
    validator.validate(context);
  }

  /**
   * getConfigRef is unstubbed here and returns null, which the failure tests show is rejected when
   * configuration is required; with both suppliers false, validate is expected to pass anyway.
   */
  @Test
  public void testValidateWithNoRequirements() throws SessionCallValidationException {
    // Given
    Supplier<Boolean> noRequirements = () -> false;

    ConnectionAndConfigurationValidator validator =
        new ConnectionAndConfigurationValidator(componentElementDeclaration, configurationDeclarationProvider,
                                               noRequirements, noRequirements, errorLocationPrefix);

    // When & Then - Should not throw exception
    validator.validate(context);
  }

  /**
   * An empty reference is expected to fail exactly like a null one, with the same reason and code
   * as the next test.
   */
  @Test
  public void testValidateFailsWhenConfigRefIsEmpty() {
    // Given
    when(componentElementDeclaration.getConfigRef()).thenReturn("");

    ConnectionAndConfigurationValidator validator =
        new ConnectionAndConfigurationValidator(componentElementDeclaration, configurationDeclarationProvider,
                                               requiresConnection, requiresConfiguration, errorLocationPrefix);

    // When & Then
    try {
      validator.validate(context);
      // Reached only if validate returns normally, in which case the catch block is skipped and
      // the test fails.
      Assert.fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      Assert.assertEquals("There is no configuration referenced", e.getReason());
      // An empty or null reference maps to MISSING_REQUIRED_PARAMETERS, while a reference the
      // provider cannot resolve maps to COMPONENT_NOT_FOUND.
      Assert.assertEquals("MISSING_REQUIRED_PARAMETERS", e.getFailureCode());
    }
  }

  @Test
  public void testValidateFailsWhenConfigRefIsNull() {
    // Given
    when(componentElementDeclaration.getConfigRef()).thenReturn(null);

    ConnectionAndConfigurationValidator validator =
        new ConnectionAndConfigurationValidator(componentElementDeclaration, configurationDeclarationProvider,
                                               requiresConnection, requiresConfiguration, errorLocationPrefix);

    // When & Then
    try {
      validator.validate(context);
      Assert.fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      Assert.assertEquals("There is no configuration referenced", e.getReason());
      Assert.assertEquals("MISSING_REQUIRED_PARAMETERS", e.getFailureCode());
    }
  }

  @Test
  public void testValidateFailsWhenConfigNotFound() {
    // Given
    when(componentElementDeclaration.getConfigRef()).thenReturn("missingConfig");
    // The reference is set but the provider answers Optional.empty, so the reference names nothing
    // the provider knows.
    when(configurationDeclarationProvider.getConfigDeclaration("missingConfig")).thenReturn(Optional.empty());

    ConnectionAndConfigurationValidator validator =
        new ConnectionAndConfigurationValidator(componentElementDeclaration, configurationDeclarationProvider,
                                               requiresConnection, requiresConfiguration, errorLocationPrefix);

    // When & Then
    try {
      validator.validate(context);
      Assert.fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      Assert.assertEquals("Configuration referenced is not present", e.getReason());
      Assert.assertEquals("COMPONENT_NOT_FOUND", e.getFailureCode());
    }
  }

  @Test
  public void testValidateFailsWhenConnectionMissing() {
    // Given
    when(componentElementDeclaration.getConfigRef()).thenReturn("testConfig");
    when(configurationDeclarationProvider.getConfigDeclaration("testConfig")).thenReturn(Optional.of(configurationElementDeclaration));
    // The configuration resolves but has no connection; with requiresConnection true this fails.
    when(configurationElementDeclaration.getConnection()).thenReturn(Optional.empty());

    ConnectionAndConfigurationValidator validator =
        new ConnectionAndConfigurationValidator(componentElementDeclaration, configurationDeclarationProvider,
                                               requiresConnection, requiresConfiguration, errorLocationPrefix);

    // When & Then
    try {
      validator.validate(context);
      Assert.fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      Assert.assertEquals("Configuration referenced does not have connection", e.getReason());
      // This is the same COMPONENT_NOT_FOUND code as an unresolved reference, so only the reason
      // text tells the two failures apart.
      Assert.assertEquals("COMPONENT_NOT_FOUND", e.getFailureCode());
    }
  }

  /**
   * With only configuration required, a resolvable reference is enough and no connection stub is
   * set.
   */
  @Test
  public void testValidateWithConfigOnlyRequirement() throws SessionCallValidationException {
    // Given - Configuration required but not connection
    Supplier<Boolean> noConnectionRequired = () -> false;
    when(componentElementDeclaration.getConfigRef()).thenReturn("testConfig");
    when(configurationDeclarationProvider.getConfigDeclaration("testConfig")).thenReturn(Optional.of(configurationElementDeclaration));

    ConnectionAndConfigurationValidator validator =
        new ConnectionAndConfigurationValidator(componentElementDeclaration, configurationDeclarationProvider,
                                               noConnectionRequired, requiresConfiguration, errorLocationPrefix);

    // When & Then - Should not throw exception
    validator.validate(context);
  }

  @Test
  public void testValidateWithConnectionOnlyRequirement() throws SessionCallValidationException {
    // Given - Connection required but not configuration
    Supplier<Boolean> noConfigRequired = () -> false;
    // Returns true, the same as the default requiresConnection supplier.
    Supplier<Boolean> connectionRequired = () -> true;
    when(componentElementDeclaration.getConfigRef()).thenReturn("testConfig");
    when(configurationDeclarationProvider.getConfigDeclaration("testConfig")).thenReturn(Optional.of(configurationElementDeclaration));
    when(configurationElementDeclaration.getConnection()).thenReturn(Optional.of(connectionElementDeclaration));

    ConnectionAndConfigurationValidator validator =
        new ConnectionAndConfigurationValidator(componentElementDeclaration, configurationDeclarationProvider,
                                               connectionRequired, noConfigRequired, errorLocationPrefix);

    // When & Then - Should not throw exception
    validator.validate(context);
  }

  /**
   * With configuration required and connection not, a null reference still yields the same reason
   * as when both are required. So the reason text does not depend on the connection requirement.
   */
  @Test
  public void testErrorMessageFormats() {
    // Given
    when(componentElementDeclaration.getConfigRef()).thenReturn(null);

    Supplier<Boolean> configOnly = () -> true;
    Supplier<Boolean> noConnection = () -> false;

    ConnectionAndConfigurationValidator validator =
        new ConnectionAndConfigurationValidator(componentElementDeclaration, configurationDeclarationProvider,
                                               noConnection, configOnly, errorLocationPrefix);

    // When & Then
    try {
      validator.validate(context);
      Assert.fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      Assert.assertEquals("There is no configuration referenced", e.getReason());
    }
  }
}
