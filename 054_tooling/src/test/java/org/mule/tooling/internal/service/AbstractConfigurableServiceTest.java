package org.mule.tooling.internal.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garletia.agent.handlers.InternalMessageHandler;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.api.exception.MuleException;

/**
 * Test for {@link AbstractConfigurableService}
 */
public class AbstractConfigurableServiceTest {
  
  /**
   * Typed as the abstract class so only the inherited behaviour is tested, none of the subclass.
   */
  private AbstractConfigurableService service;

  @Before
  public void setUp() {
    // A new instance per test, so nothing done to the handler list can carry over between tests.
    service = new TestConfigurableService();
  }

  @Test
  public void testDoStart() throws MuleException {
    // Verify service is properly initialized
    assertNotNull("Service should be initialized", service);
    
    // Lifecycle methods should not throw exceptions
    service.doStart();
    
    // Service should still be in valid state
    assertNotNull("Service should remain valid after doStart", service);
    
    // Should be able to call doStart multiple times without issues
    service.doStart();
    assertNotNull("Service should remain valid after multiple doStart calls", service);
    
    // Internal handlers should still be accessible after lifecycle
    List<InternalMessageHandler> handlers = service.getInternalHandlers();
    assertNotNull("Internal handlers should be accessible after doStart", handlers);
    // The handler list must stay empty across lifecycle calls; a base class that registered
    // handlers on start would fail here.
    assertTrue("Internal handlers should remain empty after doStart", handlers.isEmpty());
  }

  @Test
  public void testDoStop() throws MuleException {
    // Verify service is properly initialized
    assertNotNull("Service should be initialized", service);
    
    // Lifecycle methods should not throw exceptions
    service.doStop();
    
    // Service should still be in valid state
    assertNotNull("Service should remain valid after doStop", service);
    
    // Should be able to call doStop multiple times without issues
    service.doStop();
    assertNotNull("Service should remain valid after multiple doStop calls", service);
    
    // Internal handlers should still be accessible after lifecycle
    List<InternalMessageHandler> handlers = service.getInternalHandlers();
    assertNotNull("Internal handlers should be accessible after doStop", handlers);
    assertTrue("Internal handlers should remain empty after doStop", handlers.isEmpty());
  }

  @Test
  public void testGetInternalHandlers() {
    List<InternalMessageHandler> handlers = service.getInternalHandlers();
    
    assertNotNull(handlers);
    // With no handlers registered, the getter returns an empty list, not null.
    assertTrue(handlers.isEmpty());
  }
  
  /**
   * Test implementation since the class is abstract
   */
  private static class TestConfigurableService extends AbstractConfigurableService {
    // Empty implementation for testing
  }
}
