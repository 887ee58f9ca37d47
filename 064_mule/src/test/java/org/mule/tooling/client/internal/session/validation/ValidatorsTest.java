package org.mule.tooling.client.internal.session.validation;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class ValidatorsTest {

  @Mock
  private ComponentValidationContext<?> componentContext;

  @Mock
  private ConfigValidationContext configContext;

  @Before
  public void setUp() {
    // No additional setup needed for mocked contexts
  }

  @Test
  public void testComponentValidatorInterface() {
    // Test that ComponentValidator interface can be implemented
    TestComponentValidator validator = new TestComponentValidator();

    Assert.assertNotNull("Component validator should not be null", validator);
    Assert.assertTrue("Should be instance of ComponentValidator", validator instanceof Validators.ComponentValidator);
  }

  @Test
  public void testConfigValidatorInterface() {
    // Test that ConfigValidator interface can be implemented
    TestConfigValidator validator = new TestConfigValidator();

    Assert.assertNotNull("Config validator should not be null", validator);
    Assert.assertTrue("Should be instance of ConfigValidator", validator instanceof Validators.ConfigValidator);
  }

  @Test
  public void testComponentValidatorValidateMethodSuccess() throws SessionCallValidationException {
    // Test that ComponentValidator validate method executes successfully
    TestComponentValidator validator = new TestComponentValidator();

    validator.validate(componentContext);

    Assert.assertTrue("Validate method should have been called", validator.wasCalled());
  }

  @Test
  public void testConfigValidatorValidateMethodSuccess() throws SessionCallValidationException {
    // Test that ConfigValidator validate method executes successfully
    TestConfigValidator validator = new TestConfigValidator();

    validator.validate(configContext);

    Assert.assertTrue("Validate method should have been called", validator.wasCalled());
  }

  @Test
  public void testComponentValidatorValidateMethodCanThrowException() {
    // Test that ComponentValidator validate method can throw SessionCallValidationException
    TestComponentValidator validator = new TestComponentValidator();
    // The flag has to be set before validate is called, because the helper checks it during the
    // call.
    validator.setShouldThrowException(true);

    // Assert.fail throws an AssertionError, which this catch does not intercept. A validator that
    // returns normally therefore fails the test instead of passing silently.
    try {
      validator.validate(componentContext);
      Assert.fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      Assert.assertEquals("Test component validation failed", e.getMessage());
      Assert.assertEquals("Test reason", e.getReason());
      Assert.assertEquals("TEST_FAILURE", e.getFailureCode());
    }
  }

  @Test
  public void testConfigValidatorValidateMethodCanThrowException() {
    // Test that ConfigValidator validate method can throw SessionCallValidationException
    TestConfigValidator validator = new TestConfigValidator();
    // Same ordering as the component case: the throw flag is read inside validate, so it must be
    // set first.
    validator.setShouldThrowException(true);

    try {
      validator.validate(configContext);
      Assert.fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      Assert.assertEquals("Test config validation failed", e.getMessage());
      Assert.assertEquals("Test reason", e.getReason());
      Assert.assertEquals("TEST_FAILURE", e.getFailureCode());
    }
  }

  @Test
  public void testComponentValidatorWithNullContext() {
    // Test ComponentValidator behavior with null context
    TestComponentValidator validator = new TestComponentValidator();

    // TestComponentValidator never reads its argument, so a null context is handled like any other
    // value and wasCalled() turns true.
    try {
      // This should be handled by the implementation
      validator.validate(null);
      // If we get here, the implementation handled null gracefully
      Assert.assertTrue("Null context should be handled", validator.wasCalled());
    } catch (SessionCallValidationException e) {
      // If exception is thrown, that's also a valid implementation choice
      Assert.assertNotNull("Exception should be thrown for null context", e);
    }
  }

  @Test
  public void testConfigValidatorWithNullContext() {
    // Test ConfigValidator behavior with null context
    TestConfigValidator validator = new TestConfigValidator();

    // TestConfigValidator never reads its argument either, so null reaches it like any other
    // context and wasCalled() turns true.
    try {
      // This should be handled by the implementation
      validator.validate(null);
      // If we get here, the implementation handled null gracefully
      Assert.assertTrue("Null context should be handled", validator.wasCalled());
    } catch (SessionCallValidationException e) {
      // If exception is thrown, that's also a valid implementation choice
      Assert.assertNotNull("Exception should be thrown for null context", e);
    }
  }

  @Test
  public void testFunctionalInterfaceAnnotationBehavior() throws SessionCallValidationException {
    // Test that validators can be used as lambdas (demonstrating @FunctionalInterface)
    Validators.ComponentValidator componentLambda = context -> {
      // Lambda implementation
    };

    Validators.ConfigValidator configLambda = context -> {
      // Lambda implementation
    };

    Assert.assertNotNull("Component lambda should not be null", componentLambda);
    Assert.assertNotNull("Config lambda should not be null", configLambda);

    // Test that lambdas can be called without exception
    componentLambda.validate(componentContext);
    configLambda.validate(configContext);
  }

  @Test
  public void testMultipleValidatorInstances() throws SessionCallValidationException {
    // Test that multiple validator instances each record their own call
    TestComponentValidator validator1 = new TestComponentValidator();
    TestComponentValidator validator2 = new TestComponentValidator();

    // The config helpers are separate instances too, so each wasCalled() below reflects only its
    // own call.
    TestConfigValidator configValidator1 = new TestConfigValidator();
    TestConfigValidator configValidator2 = new TestConfigValidator();

    validator1.validate(componentContext);
    validator2.validate(componentContext);

    configValidator1.validate(configContext);
    configValidator2.validate(configContext);

    Assert.assertTrue("First component validator should have been called", validator1.wasCalled());
    Assert.assertTrue("Second component validator should have been called", validator2.wasCalled());
    Assert.assertTrue("First config validator should have been called", configValidator1.wasCalled());
    Assert.assertTrue("Second config validator should have been called", configValidator2.wasCalled());
  }

  @Test
  public void testValidatorsClassCanBeInstantiated() {
    // Test that Validators class can be instantiated (no exception from constructor)
    try {
      // This needs a constructor that is visible within the package. A private-only constructor
      // would make this line fail to compile rather than fail the assertion.
      Validators validatorsInstance = new Validators();
      Assert.assertNotNull("Validators instance should not be null", validatorsInstance);
      Assert.assertTrue("Validators should be an instance of Validators class", validatorsInstance instanceof Validators);

      // Verify the class exists and interfaces are accessible
      Assert.assertNotNull("Validators class should exist", Validators.class);
      // isInterface checks the kind of type only. Turning either nested type into a class or
      // abstract class fails this assertion.
      Assert.assertTrue("Validators should have ComponentValidator interface",
                        Validators.ComponentValidator.class.isInterface());
      Assert.assertTrue("Validators should have ConfigValidator interface",
                        Validators.ConfigValidator.class.isInterface());

    } catch (Exception e) {
      Assert.fail("Should be able to instantiate Validators class: " + e.getMessage());
    }
  }

  @Test
  public void testInterfaceMethodSignatures() {
    // Test that interface methods have expected signatures
    try {
      // Verify ComponentValidator has validate method
      java.lang.reflect.Method componentValidateMethod =
          Validators.ComponentValidator.class.getMethod("validate", ComponentValidationContext.class);
      Assert.assertNotNull("ComponentValidator should have validate method", componentValidateMethod);

      // Verify ConfigValidator has validate method
      java.lang.reflect.Method configValidateMethod =
          Validators.ConfigValidator.class.getMethod("validate", ConfigValidationContext.class);
      Assert.assertNotNull("ConfigValidator should have validate method", configValidateMethod);

      // Verify method return types
      Assert.assertEquals("ComponentValidator validate should return void", void.class, componentValidateMethod.getReturnType());

      Assert.assertEquals("ConfigValidator validate should return void", void.class, configValidateMethod.getReturnType());

    } catch (NoSuchMethodException e) {
      Assert.fail("Expected methods should exist on validator interfaces");
    }
  }

  @Test
  public void testValidatorChaining() throws SessionCallValidationException {
    // Test that multiple validators can be applied in sequence
    TestComponentValidator validator1 = new TestComponentValidator();
    TestComponentValidator validator2 = new TestComponentValidator();
    TestComponentValidator validator3 = new TestComponentValidator();

    // Apply validators in sequence (demonstrating chaining)
    validator1.validate(componentContext);
    validator2.validate(componentContext);
    validator3.validate(componentContext);

    Assert.assertTrue("First validator should have been called", validator1.wasCalled());
    Assert.assertTrue("Second validator should have been called", validator2.wasCalled());
    Assert.assertTrue("Third validator should have been called", validator3.wasCalled());
  }

  @Test
  public void testValidatorsClassStructure() throws Exception {
    // Test that Validators class has expected structure
    Class<?> validatorsClass = Validators.class;

    // Verify class modifiers
    Assert.assertFalse("Validators class should not be public",
                       java.lang.reflect.Modifier.isPublic(validatorsClass.getModifiers()));
    Assert.assertTrue("Validators class should be package-private",
                      !java.lang.reflect.Modifier.isPrivate(validatorsClass.getModifiers()));
    Assert.assertFalse("Validators class should not be abstract",
                       java.lang.reflect.Modifier.isAbstract(validatorsClass.getModifiers()));
    Assert.assertFalse("Validators class should not be final",
                       java.lang.reflect.Modifier.isFinal(validatorsClass.getModifiers()));

    // Verify there is a single non-private constructor
    java.lang.reflect.Constructor<?>[] constructors = validatorsClass.getDeclaredConstructors();
    // getDeclaredConstructors counts private constructors too, so adding any second constructor,
    // even a private one, fails here.
    Assert.assertEquals("Should have exactly one constructor", 1, constructors.length);
    Assert.assertTrue("Constructor should be package-private or public",
                      !java.lang.reflect.Modifier.isPrivate(constructors[0].getModifiers()));
  }

  @Test
  public void testInterfaceAccessibility() {
    // Test that all interfaces are accessible and have correct modifiers
    Class<?> componentValidatorClass = Validators.ComponentValidator.class;
    Class<?> configValidatorClass = Validators.ConfigValidator.class;

    // Verify interfaces are public
    Assert.assertTrue("ComponentValidator interface should be public",
                      java.lang.reflect.Modifier.isPublic(componentValidatorClass.getModifiers()));
    Assert.assertTrue("ConfigValidator interface should be public",
                      java.lang.reflect.Modifier.isPublic(configValidatorClass.getModifiers()));

    // Verify they are interfaces
    Assert.assertTrue("ComponentValidator should be an interface",
                      componentValidatorClass.isInterface());
    // Both types must remain interfaces. Abstract classes would also break the lambda and
    // method-reference tests, which need functional interfaces.
    Assert.assertTrue("ConfigValidator should be an interface",
                      configValidatorClass.isInterface());

    // Verify they are nested in Validators class
    Assert.assertEquals("ComponentValidator should be nested in Validators",
                        Validators.class, componentValidatorClass.getDeclaringClass());
    Assert.assertEquals("ConfigValidator should be nested in Validators",
                        Validators.class, configValidatorClass.getDeclaringClass());
  }

  @Test
  public void testFunctionalInterfaceAnnotations() {
    // Test that both interfaces are properly annotated as functional interfaces
    Assert.assertTrue("ComponentValidator should have @FunctionalInterface annotation",
                      Validators.ComponentValidator.class.isAnnotationPresent(FunctionalInterface.class));
    // isAnnotationPresent can see @FunctionalInterface because that annotation is retained at
    // runtime. Dropping it from either interface fails the test, even though lambdas would still
    // compile while the interface keeps one abstract method.
    Assert.assertTrue("ConfigValidator should have @FunctionalInterface annotation",
                      Validators.ConfigValidator.class.isAnnotationPresent(FunctionalInterface.class));
  }

  @Test
  public void testLambdaExpressionUsage() throws SessionCallValidationException {
    // Test that both interfaces can be used with lambda expressions
    Validators.ComponentValidator componentLambda = context -> {
      // Lambda implementation - can be empty for testing
    };

    Validators.ConfigValidator configLambda = context -> {
      // Lambda implementation - can be empty for testing
    };

    // These should compile and run without issues
    componentLambda.validate(componentContext);
    configLambda.validate(configContext);

    // Test with method references
    Validators.ComponentValidator methodRef = this::doComponentValidation;
    Validators.ConfigValidator configMethodRef = this::doConfigValidation;

    methodRef.validate(componentContext);
    configMethodRef.validate(configContext);
  }

  @Test
  public void testExceptionThroughLambda() {
    // Test that lambdas can throw SessionCallValidationException
    Validators.ComponentValidator throwingLambda = context -> {
      // A lambda may throw this checked exception only because validate declares it. Without that
      // throws clause this line would not compile.
      throw new SessionCallValidationException("Lambda validation failed", "Lambda error", "LAMBDA_ERROR");
    };

    try {
      throwingLambda.validate(componentContext);
      Assert.fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      Assert.assertEquals("Lambda validation failed", e.getMessage());
      Assert.assertEquals("Lambda error", e.getReason());
      Assert.assertEquals("LAMBDA_ERROR", e.getFailureCode());
    }
  }

  @Test
  public void testInterfaceMethodExceptions() throws Exception {
    // Verify interface methods declare the correct exception
    java.lang.reflect.Method componentValidateMethod =
        Validators.ComponentValidator.class.getMethod("validate", ComponentValidationContext.class);
    java.lang.reflect.Method configValidateMethod =
        Validators.ConfigValidator.class.getMethod("validate", ConfigValidationContext.class);

    Class<?>[] componentExceptions = componentValidateMethod.getExceptionTypes();
    Class<?>[] configExceptions = configValidateMethod.getExceptionTypes();

    // Exactly one declared exception is expected. Adding a second exception type to the throws
    // clause, or removing it, breaks this test.
    Assert.assertEquals("ComponentValidator validate should declare one exception", 1, componentExceptions.length);
    Assert.assertEquals("ConfigValidator validate should declare one exception", 1, configExceptions.length);

    Assert.assertEquals("ComponentValidator should declare SessionCallValidationException",
                        SessionCallValidationException.class, componentExceptions[0]);
    Assert.assertEquals("ConfigValidator should declare SessionCallValidationException",
                        SessionCallValidationException.class, configExceptions[0]);
  }

  @Test
  public void testValidatorImplementationWithMockito() throws SessionCallValidationException {
    // Test that validators can be mocked
    Validators.ComponentValidator mockComponentValidator = Mockito.mock(Validators.ComponentValidator.class);
    Validators.ConfigValidator mockConfigValidator = Mockito.mock(Validators.ConfigValidator.class);

    // These should work without issue since the methods are void
    mockComponentValidator.validate(componentContext);
    mockConfigValidator.validate(configContext);

    // Verify the mock methods were called
    Mockito.verify(mockComponentValidator).validate(componentContext);
    Mockito.verify(mockConfigValidator).validate(configContext);
  }

  @Test
  public void testValidatorMockWithException() throws SessionCallValidationException {
    // Test that validator mocks can throw exceptions
    Validators.ComponentValidator mockValidator = Mockito.mock(Validators.ComponentValidator.class);
    SessionCallValidationException expectedException =
        new SessionCallValidationException("Mock validation failed", "Mock error", "MOCK_ERROR");

    // doThrow is needed here because validate returns void, so the when(...).thenThrow form does
    // not compile. Mockito also rejects a checked exception the method does not declare, so this
    // stub only works while validate keeps its SessionCallValidationException throws clause.
    Mockito.doThrow(expectedException).when(mockValidator).validate(componentContext);

    try {
      mockValidator.validate(componentContext);
      Assert.fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      Assert.assertEquals("Mock validation failed", e.getMessage());
      Assert.assertEquals("Mock error", e.getReason());
      Assert.assertEquals("MOCK_ERROR", e.getFailureCode());
    }
  }

  @Test
  public void testValidatorArrayUsage() throws SessionCallValidationException {
    // Test that validators can be used in arrays
    Validators.ComponentValidator[] componentValidators = {
        new TestComponentValidator(),
        new TestComponentValidator(),
        context -> {} // lambda
    };

    Validators.ConfigValidator[] configValidators = {
        new TestConfigValidator(),
        new TestConfigValidator(),
        context -> {} // lambda
    };

    // Test that we can iterate and call validators
    for (Validators.ComponentValidator validator : componentValidators) {
      validator.validate(componentContext);
    }

    for (Validators.ConfigValidator validator : configValidators) {
      validator.validate(configContext);
    }

    // No exception thrown means success
    Assert.assertTrue("Validators should work in arrays", true);
  }

  @Test
  public void testValidatorsCanBeNull() {
    // Test that validator references can be null (reference types)
    Validators.ComponentValidator nullComponentValidator = null;
    Validators.ConfigValidator nullConfigValidator = null;

    // Test null checks work properly
    try {
      // Both references are null, so neither validate call runs. This test never invokes a
      // validator.
      if (nullComponentValidator != null) {
        nullComponentValidator.validate(componentContext);
      }

      if (nullConfigValidator != null) {
        nullConfigValidator.validate(configContext);
      }

      // No exception means null checking worked
      Assert.assertTrue("Null check should prevent NPE", true);
    } catch (Exception e) {
      Assert.fail("Should not throw exception when properly null-checked");
    }
  }

  @Test
  public void testValidatorInterfaceInheritance() {
    // Test that validator interfaces don't extend anything
    Assert.assertEquals("ComponentValidator should not extend other interfaces",
                        0, Validators.ComponentValidator.class.getInterfaces().length);
    Assert.assertEquals("ConfigValidator should not extend other interfaces",
                        0, Validators.ConfigValidator.class.getInterfaces().length);

    // Verify they don't have any superclass (they're interfaces)
    Assert.assertEquals("ComponentValidator should have null as superclass (it's an interface)",
                        null, Validators.ComponentValidator.class.getSuperclass());
    Assert.assertEquals("ConfigValidator should have null as superclass (it's an interface)",
                        null, Validators.ConfigValidator.class.getSuperclass());
  }

  @Test
  public void testValidatorContextTypes() throws Exception {
    // Verify that each interface takes the correct context type as parameter
    java.lang.reflect.Method componentMethod =
        Validators.ComponentValidator.class.getMethod("validate", ComponentValidationContext.class);
    java.lang.reflect.Method configMethod =
        Validators.ConfigValidator.class.getMethod("validate", ConfigValidationContext.class);

    Class<?>[] componentParams = componentMethod.getParameterTypes();
    Class<?>[] configParams = configMethod.getParameterTypes();

    Assert.assertEquals("ComponentValidator should have one parameter", 1, componentParams.length);
    Assert.assertEquals("ConfigValidator should have one parameter", 1, configParams.length);

    // The generic ComponentValidationContext<?> parameter erases to the raw class at runtime, so
    // the reflected parameter equals the raw class literal.
    Assert.assertEquals("ComponentValidator parameter should be ComponentValidationContext",
                        ComponentValidationContext.class, componentParams[0]);
    Assert.assertEquals("ConfigValidator parameter should be ConfigValidationContext",
                        ConfigValidationContext.class, configParams[0]);
  }

  /**
   * Test helper methods that demonstrate method reference usage
   */
  private void doComponentValidation(ComponentValidationContext<?> context) throws SessionCallValidationException {
    // This method can be used as a method reference for ComponentValidator
  }

  private void doConfigValidation(ConfigValidationContext context) throws SessionCallValidationException {
    // This method can be used as a method reference for ConfigValidator
  }

  /**
   * Test implementation of ComponentValidator interface
   */
  private static class TestComponentValidator implements Validators.ComponentValidator {
    /**
     * Each helper instance owns its flags and never resets them. Once validate has run,
     * wasCalled() stays true for that instance.
     */
    private boolean called = false;
    private boolean shouldThrowException = false;

    @Override
    public void validate(ComponentValidationContext<?> context) throws SessionCallValidationException {
      // The flag is set before the failure check, so a call that throws still counts as called.
      called = true;
      if (shouldThrowException) {
        throw new SessionCallValidationException("Test component validation failed", "Test reason", "TEST_FAILURE");
      }
    }

    public boolean wasCalled() {
      return called;
    }

    public void setShouldThrowException(boolean shouldThrowException) {
      this.shouldThrowException = shouldThrowException;
    }
  }

  /**
   * Test implementation of ConfigValidator interface
   */
  private static class TestConfigValidator implements Validators.ConfigValidator {
    /**
     * Per-instance flags, as in TestComponentValidator. A fresh instance is needed for each
     * independent observation.
     */
    private boolean called = false;
    private boolean shouldThrowException = false;

    @Override
    public void validate(ConfigValidationContext context) throws SessionCallValidationException {
      // Recording the call before the throw check keeps wasCalled() true even when validation
      // fails.
      called = true;
      if (shouldThrowException) {
        throw new SessionCallValidationException("Test config validation failed", "Test reason", "TEST_FAILURE");
      }
    }

    public boolean wasCalled() {
      return called;
    }

    public void setShouldThrowException(boolean shouldThrowException) {
      this.shouldThrowException = shouldThrowException;
    }
  }
}
