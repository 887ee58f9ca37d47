package org.mule.tooling.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.api.exception.MuleException;

/**
 * Test for {@link DefaultConfiguration}
 */
public class DefaultConfigurationTest {
  
  private DefaultConfiguration configuration;

  @Before
  public void setUp() throws IllegalAccessException, NoSuchFieldException {
    configuration = new DefaultConfiguration();
    
    // Use reflection to set the private field for testing
    Field field = DefaultConfiguration.class.getDeclaredField("sampleDataMaxPayloadSize");
    // The field is private, so access must be forced; renaming the field makes setUp throw
    // NoSuchFieldException before any test runs.
    field.setAccessible(true);
    // 1048576 = 1024 × 1024 bytes, so 1 MB.
    field.set(configuration, 1048576L); // 1MB
  }

  @Test
  public void testDoStart() throws MuleException {
    // Verify configuration is properly initialized
    assertNotNull("Configuration should be initialized", configuration);
    // assertEquals compares objects with equals, and an Integer 1048576 never equals a Long, so
    // the expected value has to be a Long.
    assertEquals("Initial payload size should be set", Long.valueOf(1048576L), configuration.getSampleDataMaxPayloadSize());
    
    // Lifecycle methods should not throw exceptions
    configuration.doStart();
    
    // Configuration should still be in valid state
    assertNotNull("Configuration should remain valid after doStart", configuration);
    // An unchanged value shows that doStart neither resets nor reloads the field.
    assertEquals("Payload size should remain unchanged after doStart", Long.valueOf(1048576L), configuration.getSampleDataMaxPayloadSize());
    
    // Should be able to call doStart multiple times without issues
    configuration.doStart();
    assertNotNull("Configuration should remain valid after multiple doStart calls", configuration);
    // A second doStart must leave the value as it was.
    assertEquals("Payload size should remain unchanged after multiple doStart calls", Long.valueOf(1048576L), configuration.getSampleDataMaxPayloadSize());
  }

  @Test
  public void testDoStop() throws MuleException {
    // Verify configuration is properly initialized
    assertNotNull("Configuration should be initialized", configuration);
    assertEquals("Initial payload size should be set", Long.valueOf(1048576L), configuration.getSampleDataMaxPayloadSize());
    
    // Lifecycle methods should not throw exceptions
    configuration.doStop();
    
    // Configuration should still be in valid state
    assertNotNull("Configuration should remain valid after doStop", configuration);
    assertEquals("Payload size should remain unchanged after doStop", Long.valueOf(1048576L), configuration.getSampleDataMaxPayloadSize());
    
    // Should be able to call doStop multiple times without issues
    configuration.doStop();
    assertNotNull("Configuration should remain valid after multiple doStop calls", configuration);
    assertEquals("Payload size should remain unchanged after multiple doStop calls", Long.valueOf(1048576L), configuration.getSampleDataMaxPayloadSize());
  }

  @Test
  public void testGetSampleDataMaxPayloadSize() {
    // Depends only on the value setUp injects, so no lifecycle call is needed.
    assertEquals(Long.valueOf(1048576L), configuration.getSampleDataMaxPayloadSize());
  }
}
