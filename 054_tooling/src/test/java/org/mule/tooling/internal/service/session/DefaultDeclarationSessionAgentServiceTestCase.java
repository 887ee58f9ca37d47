/*
 * Checks that a session created by DefaultDeclarationSessionAgentService can be read back by the
 * id on its container. An unknown id is expected to give an empty Optional. A hand-built tooling
 * service mock returns a builder whose calls all return the builder itself and whose build always
 * yields the same mock session.
 */
package org.mule.tooling.internal.service.session;

import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;
import static java.util.Optional.empty;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.module.tooling.api.ArtifactAgnosticServiceBuilder;
import org.mule.runtime.module.tooling.api.ToolingService;
import org.mule.runtime.module.tooling.api.artifact.DeclarationSession;
import org.mule.runtime.module.tooling.api.artifact.DeclarationSessionBuilder;
import org.mule.tooling.api.service.session.DeclarationSessionContainer;

/**
 * There is no runner, so the mocks are built by hand in setUp instead of from annotations.
 */
public class DefaultDeclarationSessionAgentServiceTestCase {


  private DefaultDeclarationSessionAgentService service = new DefaultDeclarationSessionAgentService();

  private ToolingService mockedToolingService;
  private DeclarationSession mockedSession;


  @Before
  public void setupToolingService() {
    mockedSession = mock(DeclarationSession.class);

    DeclarationSessionBuilder sessionBuilder = mock(DeclarationSessionBuilder.class);
    // The cast ties any() to the one-argument addDependency that takes a Dependency.
    when(sessionBuilder.addDependency((ArtifactAgnosticServiceBuilder.Dependency) any())).thenReturn(sessionBuilder);
    // The five-argument addDependency is stubbed too, so either form returns the builder.
    when(sessionBuilder.addDependency(any(), any(), any(), any(), any())).thenReturn(sessionBuilder);
    // Mockito's any() also matches null, which lets createAndGetSession pass a null declaration.
    when(sessionBuilder.setArtifactDeclaration(any())).thenReturn(sessionBuilder);
    when(sessionBuilder.setArtifactProperties(any())).thenReturn(sessionBuilder);
    when(sessionBuilder.setArtifactProperties(any())).thenReturn(sessionBuilder);
    when(sessionBuilder.build()).thenReturn(mockedSession);

    mockedToolingService = mock(ToolingService.class);
    service.setToolingService(mockedToolingService);
    when(mockedToolingService.newDeclarationSessionBuilder()).thenReturn(sessionBuilder);
  }

  @Test
  public void createAndGetSession() {
    // A null declaration with an empty dependency list and an empty property map is still enough
    // to get a container with an id.
    DeclarationSessionContainer sessionContainer = service.createDeclarationSession(emptyList(), null, emptyMap());
    assertThat(service.getSession(sessionContainer.getId()).get(), is(sessionContainer));
  }

  @Test
  public void getNonExistentSession() {
    // An id that was never stored gives an empty Optional, not an exception.
    assertThat(service.getSession("notExistent"), is(empty()));
  }


}
