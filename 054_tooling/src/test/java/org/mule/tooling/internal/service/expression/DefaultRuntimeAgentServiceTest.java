/*
 * Checks how DefaultRuntimeAgentService looks for a DefaultExpressionLanguageFactoryService in the
 * service repository it is given. The tests pass repository mocks through setServiceRepository and
 * call getExpressionLanguage. When the repository lists no such service, the call is expected to
 * throw IllegalStateException.
 */
package org.mule.tooling.internal.service.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.el.DefaultExpressionLanguageFactoryService;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.service.ServiceRepository;

/**
 * Test for {@link DefaultRuntimeAgentService}
 */
@RunWith(MockitoJUnitRunner.class)
public class DefaultRuntimeAgentServiceTest {
  
  private DefaultRuntimeAgentService service;
  
  @Mock
  private ServiceRepository mockServiceRepository;
  
  @Mock
  private DefaultExpressionLanguageFactoryService mockExpressionLanguageService;
  
  @Mock
  private ExpressionLanguage mockExpressionLanguage;
  
  @Before
  public void setUp() {
    MockitoAnnotations.initMocks(this);
    service = new DefaultRuntimeAgentService();
    service.setServiceRepository(mockServiceRepository);
  }
  
  /**
   * An empty service list means no factory service can be found, so the expected exception alone
   * decides the test.
   */
  @Test(expected = IllegalStateException.class)
  public void testGetExpressionLanguage_ServiceNotFound() {
    // Setup - return empty list
    when(mockServiceRepository.getServices())
        .thenReturn(Collections.emptyList());
    
    // Execute - should throw IllegalStateException
    service.getExpressionLanguage();
  }
  
  @Test
  public void testSetServiceRepository() {
    // Setup
    assertNotNull("Service should be initialized", service);

    ServiceRepository newMockRepository = mock(ServiceRepository.class);

    // The repository is replaced after setUp installed the first mock, so later lookups must go to
    // this new one.
    service.setServiceRepository(newMockRepository);

    // Only the new repository is stubbed, and it answers getServices with an empty list, which
    // again leaves no factory service to find.
    when(newMockRepository.getServices()).thenReturn(Collections.emptyList());
    
    try {
      service.getExpressionLanguage();
      fail("Expected IllegalStateException when no DefaultExpressionLanguageFactoryService is found");
    } catch (IllegalStateException e) {
      // The exact message is checked, so changing its text in the service breaks this test.
      assertEquals("Exception message should indicate service not found",
                   "DefaultExpressionLanguageFactoryService not found.",
                   e.getMessage());
    }

    // Verify the new repository was used
    verify(newMockRepository).getServices();

    // Verify the old mock was not used
    verifyNoMoreInteractions(mockServiceRepository);
  }
}
