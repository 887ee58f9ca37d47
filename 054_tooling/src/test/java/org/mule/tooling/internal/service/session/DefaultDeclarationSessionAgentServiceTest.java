/*
 * Checks how DefaultDeclarationSessionAgentService builds declaration sessions and keeps track of
 * them. Creating a session takes a fresh builder from the tooling service and applies each
 * dependency, the artifact declaration and the properties before calling build. The result is
 * wrapped in a container that has an id and is stored in the map returned by getCreatedSessions.
 * getSession and deleteSession look entries up in that map by id, and deleting an entry also
 * disposes its session. Several tests seed the map directly instead of creating sessions through
 * the service.
 */
package org.mule.tooling.internal.service.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.module.tooling.api.ArtifactAgnosticServiceBuilder;
import org.mule.runtime.module.tooling.api.ToolingService;
import org.mule.runtime.module.tooling.api.artifact.DeclarationSession;
import org.mule.runtime.module.tooling.api.artifact.DeclarationSessionBuilder;
import org.mule.tooling.api.service.session.DeclarationSessionContainer;

/**
 * Test for {@link DefaultDeclarationSessionAgentService}
 */
@RunWith(MockitoJUnitRunner.class)
public class DefaultDeclarationSessionAgentServiceTest {
  
  @Mock
  private ToolingService toolingService;
  
  /**
   * The tooling service returns this builder for every new session, and each setter is stubbed to
   * return it again so chained calls keep working.
   */
  @Mock
  private DeclarationSessionBuilder declarationSessionBuilder;
  
  @Mock
  private ArtifactAgnosticServiceBuilder.Dependency dependency;
  
  private DefaultDeclarationSessionAgentService sessionAgentService;

  @Before
  public void setUp() {
    // A new service is created for each test, so the session map starts empty, which the counts of
    // 1 and then 2 in the duplicate-id test rely on.
    sessionAgentService = new DefaultDeclarationSessionAgentService();
    sessionAgentService.setToolingService(toolingService);
    // The tooling service is the only source of builders, so every creation in these tests goes
    // through the mocked builder.
    when(toolingService.newDeclarationSessionBuilder()).thenReturn(declarationSessionBuilder);
  }

  @Test
  public void testCreateDeclarationSession() {
    // Setup
    ArtifactDeclaration artifactDeclaration = new ArtifactDeclaration();
    // A single dependency means addDependency is expected exactly once, which is what the plain
    // verify checks.
    List<ArtifactAgnosticServiceBuilder.Dependency> dependencies = Collections.singletonList(dependency);
    Map<String, String> sessionProperties = new java.util.HashMap<>();
    sessionProperties.put("property1", "value1");
    
    // Setup mock behavior
    when(declarationSessionBuilder.addDependency(dependency)).thenReturn(declarationSessionBuilder);
    when(declarationSessionBuilder.setArtifactDeclaration(artifactDeclaration)).thenReturn(declarationSessionBuilder);
    when(declarationSessionBuilder.setArtifactProperties(sessionProperties)).thenReturn(declarationSessionBuilder);
    // build returns a bare mock session; the service only has to wrap it in a container for the
    // non-null check to pass.
    when(declarationSessionBuilder.build()).thenReturn(mock(DeclarationSession.class));
    
    // Execute
    DeclarationSessionContainer sessionContainer = sessionAgentService.createDeclarationSession(
        dependencies, artifactDeclaration, sessionProperties);
    
    // Verify
    assertNotNull(sessionContainer);
    // Each verify without a count requires exactly one call with these very arguments.
    verify(declarationSessionBuilder).addDependency(dependency);
    verify(declarationSessionBuilder).setArtifactDeclaration(artifactDeclaration);
    verify(declarationSessionBuilder).setArtifactProperties(sessionProperties);
  }

  @Test
  public void testCreateDeclarationSessionWithDuplicateId() {
    // Setup - a session is already registered before a new one is created
    ArtifactDeclaration artifactDeclaration = new ArtifactDeclaration();
    List<ArtifactAgnosticServiceBuilder.Dependency> dependencies = Collections.singletonList(dependency);
    Map<String, String> sessionProperties = new java.util.HashMap<>();
    // The seeded container sits under a random UUID so that the id the service generates can be
    // compared against it.
    DeclarationSessionContainer existingSession = mock(DeclarationSessionContainer.class);
    String existingId = UUID.randomUUID().toString();
    // Writing into the map from getCreatedSessions is how a pre-existing session is simulated; the
    // size checks after creation show the service adds to this same map.
    sessionAgentService.getCreatedSessions().put(existingId, existingSession);
    assertEquals("Should have 1 existing session", 1L, sessionAgentService.getCreatedSessions().size());
    assertTrue("Should contain the existing ID", sessionAgentService.getCreatedSessions().containsKey(existingId));
    
    // Setup mock behavior
    when(declarationSessionBuilder.addDependency(dependency)).thenReturn(declarationSessionBuilder);
    when(declarationSessionBuilder.setArtifactDeclaration(artifactDeclaration)).thenReturn(declarationSessionBuilder);
    when(declarationSessionBuilder.setArtifactProperties(sessionProperties)).thenReturn(declarationSessionBuilder);
    when(declarationSessionBuilder.build()).thenReturn(mock(DeclarationSession.class));
    
    // Execute
    DeclarationSessionContainer newSession = sessionAgentService.createDeclarationSession(
        dependencies, artifactDeclaration, sessionProperties);
    
    // Verify the new session was added next to the existing one with a different ID
    assertNotNull("New session should be created", newSession);
    // The count grows from 1 to 2, so creating a session adds an entry and does not replace the
    // seeded one.
    assertEquals("Should now have 2 sessions", 2L, sessionAgentService.getCreatedSessions().size());
    assertTrue("Original session should still exist", sessionAgentService.getCreatedSessions().containsValue(existingSession));
    assertNotNull("New session should have a valid ID", newSession.getId());
    // The generated id must differ from the seeded UUID, or the new entry would overwrite the old
    // one and the count would stay at 1.
    assertNotEquals("New session should have different ID than existing", existingId, newSession.getId());
    
    // Verify builder interactions
    verify(declarationSessionBuilder).addDependency(dependency);
    verify(declarationSessionBuilder).setArtifactDeclaration(artifactDeclaration);
    verify(declarationSessionBuilder).setArtifactProperties(sessionProperties);
    verify(declarationSessionBuilder).build();
  }

  @Test
  public void testGetSession() {
    // Setup
    String sessionId = UUID.randomUUID().toString();
    DeclarationSessionContainer mockContainer = mock(DeclarationSessionContainer.class);
    // getSession is expected to find the container by its id key alone.
    sessionAgentService.getCreatedSessions().put(sessionId, mockContainer);
    
    // Execute
    Optional<DeclarationSessionContainer> session = sessionAgentService.getSession(sessionId);
    
    // Verify
    assertTrue(session.isPresent());
    assertEquals(mockContainer, session.get());
  }

  @Test
  public void testDeleteSession() {
    // Setup
    String sessionId = UUID.randomUUID().toString();
    DeclarationSessionContainer mockContainer = mock(DeclarationSessionContainer.class);
    DeclarationSession mockSession = mock(DeclarationSession.class);
    // Deleting reaches the wrapped session through getSession, so this stub is what lets dispose
    // be verified.
    when(mockContainer.getSession()).thenReturn(mockSession);
    sessionAgentService.getCreatedSessions().put(sessionId, mockContainer);
    
    // Execute
    boolean deleted = sessionAgentService.deleteSession(sessionId);
    
    // Verify
    assertTrue(deleted);
    // After a successful delete the id maps to nothing.
    assertNull(sessionAgentService.getCreatedSessions().get(sessionId));
    verify(mockSession).dispose();
  }

  /**
   * An unknown id makes deleteSession return false instead of throwing.
   */
  @Test
  public void testDeleteNonExistentSession() {
    // Setup
    String sessionId = UUID.randomUUID().toString();
    
    // Execute
    boolean deleted = sessionAgentService.deleteSession(sessionId);
    
    // Verify
    assertFalse(deleted);
  }
}
