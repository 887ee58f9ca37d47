/*
 * Checks that DefaultDeployableArtifactAgentService turns errors from the sample data service into
 * a SampleDataResult instead of letting them escape. Mocks stand in for the application, its
 * artifact context, the registry and the sample data service. Each test makes getSampleData on
 * that mock throw, then reads the failure code from the returned result.
 */
package org.mule.tooling.internal.service.artifact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.artifact.Registry;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.sampledata.SampleDataFailure;
import org.mule.runtime.api.sampledata.SampleDataResult;
import org.mule.runtime.core.api.data.sample.SampleDataService;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.artifact.ArtifactContext;
import org.mule.sdk.api.data.sample.SampleDataException;

/**
 * Test for {@link DefaultDeployableArtifactAgentService}
 */
@RunWith(MockitoJUnitRunner.class)
public class DefaultDeployableArtifactAgentServiceTest {

  @InjectMocks
  private DefaultDeployableArtifactAgentService service;

  @Mock
  private Application application;

  @Mock
  private Location location;

  @Mock
  private SampleDataService sampleDataService;

  @Mock
  private ArtifactContext artifactContext;

  @Mock
  private Registry registry;

  @Before
  public void setUp() {
    MockitoAnnotations.openMocks(this);
    
    // Setup basic mock behavior
    when(registry.lookupByName("_muleSampleDataService")).thenReturn(Optional.of(sampleDataService));
    // Chains the application to the artifact context to the registry, whose lookup by the name
    // stubbed above yields the mocked sample data service.
    when(artifactContext.getRegistry()).thenReturn(registry);
    when(application.getArtifactContext()).thenReturn(artifactContext);
  }

  @Test
  public void testGetSampleData_SampleDataException() throws SampleDataException {
    // The second constructor argument is the failure code, and the test expects to find it
    // unchanged on the result as "ERROR_CODE".
    SampleDataException exception = new SampleDataException("Sample data error", "ERROR_CODE");
    when(sampleDataService.getSampleData(location)).thenThrow(exception);
    
    // No exception is expected here: the thrown SampleDataException comes back inside a result
    // whose failure is present.
    SampleDataResult actualResult = service.getSampleData(application, location);
    
    assertNotNull(actualResult);
    SampleDataFailure failure = actualResult.getFailure().orElse(null);
    assertNotNull(failure);
    assertEquals("ERROR_CODE", failure.getFailureCode());
    verify(sampleDataService).getSampleData(location);
  }

  @Test
  public void testGetSampleData_UnknownException() throws SampleDataException {
    // A plain runtime exception carries no failure code of its own, so the result is expected to
    // hold the fixed code "UNKNOWN" and a generic message.
    RuntimeException exception = new RuntimeException("Unexpected error");
    when(sampleDataService.getSampleData(location)).thenThrow(exception);
    
    SampleDataResult actualResult = service.getSampleData(application, location);
    
    assertNotNull(actualResult);
    SampleDataFailure failure = actualResult.getFailure().orElse(null);
    assertNotNull(failure);
    assertEquals("UNKNOWN", failure.getFailureCode());
    assertTrue(failure.getMessage().contains("Unknown error occurred trying to resolve sample data"));
    // Confirms the service asked the mocked sample data service about exactly this location, once.
    verify(sampleDataService).getSampleData(location);
  }
}
