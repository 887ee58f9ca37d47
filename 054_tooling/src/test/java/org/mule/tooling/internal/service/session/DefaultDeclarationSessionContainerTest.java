/*
 * Checks that DefaultDeclarationSessionContainer returns the id and session given to its
 * constructor unchanged. Null for either argument is accepted and returned as null.
 */
package org.mule.tooling.internal.service.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.module.tooling.api.artifact.DeclarationSession;

/**
 * Test for {@link DefaultDeclarationSessionContainer}
 */
@RunWith(MockitoJUnitRunner.class)
public class DefaultDeclarationSessionContainerTest {
  
  /**
   * A fixed id lets getId be compared against a known value.
   */
  private static final String TEST_ID = "test-session-id";
  
  @Mock
  private DeclarationSession mockDeclarationSession;
  
  private DefaultDeclarationSessionContainer container;

  @Before
  public void setUp() {
    container = new DefaultDeclarationSessionContainer(TEST_ID, mockDeclarationSession);
  }

  @Test
  public void testConstructor() {
    DefaultDeclarationSessionContainer testContainer = new DefaultDeclarationSessionContainer(TEST_ID, mockDeclarationSession);
    assertNotNull(testContainer);
  }

  @Test
  public void testGetId() {
    String result = container.getId();
    assertEquals(TEST_ID, result);
  }

  @Test
  public void testGetSession() {
    DeclarationSession result = container.getSession();
    assertEquals(mockDeclarationSession, result);
    // assertSame goes further than assertEquals: the container must hand back the very instance it
    // was given.
    assertSame(mockDeclarationSession, result);
  }
  
  @Test
  public void testConstructorWithNullId() {
    // A null id is accepted without an exception, and getId then returns null while the session is
    // kept.
    DefaultDeclarationSessionContainer testContainer = new DefaultDeclarationSessionContainer(null, mockDeclarationSession);
    assertNotNull(testContainer);
    assertNull(testContainer.getId());
    assertEquals(mockDeclarationSession, testContainer.getSession());
  }
  
  @Test
  public void testConstructorWithNullSession() {
    // A null session is accepted likewise, and the id is kept.
    DefaultDeclarationSessionContainer testContainer = new DefaultDeclarationSessionContainer(TEST_ID, null);
    assertNotNull(testContainer);
    assertEquals(TEST_ID, testContainer.getId());
    assertNull(testContainer.getSession());
  }
  
  @Test
  public void testConstructorWithNullParameters() {
    // With both arguments null the container is still built, and both getters return null.
    DefaultDeclarationSessionContainer testContainer = new DefaultDeclarationSessionContainer(null, null);
    assertNotNull(testContainer);
    assertNull(testContainer.getId());
    assertNull(testContainer.getSession());
  }
}
