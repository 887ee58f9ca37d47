/*
 * Unit tests for ApplicationsPUTBody, a model holding an id, an app location, a domain name, byte
 * content, a deployment-properties map and an additional-properties map. Every test builds its own
 * instances, so only the constants below are shared between tests. Values are checked three ways:
 * through the constructor, through each setter and getter pair, and through the fluent
 * with-methods. The with-methods are expected to change the receiver and return an object equal to
 * it. The last tests fill two instances identically and check that equals, hashCode and toString
 * agree with each other.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ApplicationsPUTBodyTest {

  private static final String TEST_ID = "test-app-id";
  private static final String TEST_APP_LOCATION = "/path/to/app";
  private static final String TEST_DOMAIN_NAME = "test-domain";
  private static final String TEST_ADDITIONAL_PROP_KEY = "test-prop-key";
  private static final String TEST_ADDITIONAL_PROP_VALUE = "test-prop-value";
  /**
   * The bytes come from the platform default charset, but the tests only compare this array with
   * what the body hands back, so the charset never affects a result.
   */
  private static final byte[] TEST_CONTENT = "test-content".getBytes();

  @Test
  public void testNoArgsConstructor() {
    ApplicationsPUTBody body = new ApplicationsPUTBody();

    assertNotNull(body);
    // A fresh body must already expose a non-null additional-properties map, so callers can read
    // it without setting anything first.
    assertNotNull(body.getAdditionalProperties());
  }

  @Test
  public void testConstructorWithArgs() {
    // The argument order is id, then app location, then domain name, as the three getters below
    // confirm.
    ApplicationsPUTBody body = new ApplicationsPUTBody(TEST_ID, TEST_APP_LOCATION, TEST_DOMAIN_NAME);

    assertEquals(TEST_ID, body.getId());
    assertEquals(TEST_APP_LOCATION, body.getAppLocation());
    assertEquals(TEST_DOMAIN_NAME, body.getDomainName());
  }

  @Test
  public void testGetAndSetId() {
    ApplicationsPUTBody body = new ApplicationsPUTBody();

    body.setId(TEST_ID);

    assertEquals(TEST_ID, body.getId());
  }

  @Test
  public void testWithId() {
    ApplicationsPUTBody body = new ApplicationsPUTBody();

    ApplicationsPUTBody result = body.withId(TEST_ID);

    // assertEquals goes through equals, so this checks that the returned body matches the
    // receiver; the next line shows the receiver itself was changed, not only a copy.
    assertEquals(body, result);
    assertEquals(TEST_ID, body.getId());
  }

  @Test
  public void testGetAndSetAppLocation() {
    ApplicationsPUTBody body = new ApplicationsPUTBody();

    body.setAppLocation(TEST_APP_LOCATION);

    assertEquals(TEST_APP_LOCATION, body.getAppLocation());
  }

  @Test
  public void testWithAppLocation() {
    ApplicationsPUTBody body = new ApplicationsPUTBody();

    ApplicationsPUTBody result = body.withAppLocation(TEST_APP_LOCATION);

    assertEquals(body, result);
    assertEquals(TEST_APP_LOCATION, body.getAppLocation());
  }

  @Test
  public void testGetAndSetDomainName() {
    ApplicationsPUTBody body = new ApplicationsPUTBody();

    body.setDomainName(TEST_DOMAIN_NAME);

    assertEquals(TEST_DOMAIN_NAME, body.getDomainName());
  }

  @Test
  public void testWithDomainName() {
    ApplicationsPUTBody body = new ApplicationsPUTBody();

    ApplicationsPUTBody result = body.withDomainName(TEST_DOMAIN_NAME);

    assertEquals(body, result);
    assertEquals(TEST_DOMAIN_NAME, body.getDomainName());
  }

  @Test
  public void testGetAndSetContent() {
    ApplicationsPUTBody body = new ApplicationsPUTBody();

    body.setContent(TEST_CONTENT);

    // assertArrayEquals compares the arrays element by element, whereas assertEquals on two arrays
    // would compare only their references.
    assertArrayEquals(TEST_CONTENT, body.getContent());
  }

  @Test
  public void testWithContent() {
    ApplicationsPUTBody body = new ApplicationsPUTBody();

    ApplicationsPUTBody result = body.withContent(TEST_CONTENT);

    assertEquals(body, result);
    assertArrayEquals(TEST_CONTENT, body.getContent());
  }

  @Test
  public void testGetAndSetDeploymentProperties() {
    ApplicationsPUTBody body = new ApplicationsPUTBody();
    Map<String, String> properties = new HashMap<>();
    properties.put("key1", "value1");
    properties.put("key2", "value2");

    body.setDeploymentProperties(properties);

    // Map equality compares entries, so this passes whether the body keeps the given map or a copy
    // of it.
    assertEquals(properties, body.getDeploymentProperties());
  }

  @Test
  public void testWithDeploymentProperties() {
    ApplicationsPUTBody body = new ApplicationsPUTBody();
    Map<String, String> properties = new HashMap<>();
    properties.put("key1", "value1");
    properties.put("key2", "value2");

    ApplicationsPUTBody result = body.withDeploymentProperties(properties);

    assertEquals(body, result);
    assertEquals(properties, body.getDeploymentProperties());
  }

  @Test
  public void testGetAndSetAdditionalProperty() {
    ApplicationsPUTBody body = new ApplicationsPUTBody();

    body.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    // The value is read back through the map returned by getAdditionalProperties, so
    // setAdditionalProperty has to store into that same map.
    assertEquals(TEST_ADDITIONAL_PROP_VALUE, body.getAdditionalProperties().get(TEST_ADDITIONAL_PROP_KEY));
  }

  @Test
  public void testWithAdditionalProperty() {
    ApplicationsPUTBody body = new ApplicationsPUTBody();

    ApplicationsPUTBody result = body.withAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    assertEquals(body, result);
    // The with-variant must leave the entry in the receiver's own map, just as the plain setter
    // does.
    assertEquals(TEST_ADDITIONAL_PROP_VALUE, body.getAdditionalProperties().get(TEST_ADDITIONAL_PROP_KEY));
  }

  @Test
  public void testEquals() {
    ApplicationsPUTBody body1 = new ApplicationsPUTBody(TEST_ID, TEST_APP_LOCATION, TEST_DOMAIN_NAME);
    body1.setContent(TEST_CONTENT);
    Map<String, String> properties = new HashMap<>();
    properties.put("key1", "value1");
    body1.setDeploymentProperties(properties);
    body1.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    ApplicationsPUTBody body2 = new ApplicationsPUTBody(TEST_ID, TEST_APP_LOCATION, TEST_DOMAIN_NAME);
    body2.setContent(TEST_CONTENT);
    // body2 receives the very same map instance as body1, so this equality does not depend on how
    // two distinct maps with equal entries compare.
    body2.setDeploymentProperties(properties);
    body2.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    // These check reflexivity and then symmetry, comparing body1 with body2 in both directions.
    assertEquals(body1, body1);
    assertEquals(body1, body2);
    assertEquals(body2, body1);

    // body3 has a different id and also no content or properties, so it differs from body1 in more
    // than the id.
    ApplicationsPUTBody body3 = new ApplicationsPUTBody("different-id", TEST_APP_LOCATION, TEST_DOMAIN_NAME);

    assertNotEquals(body1, body3);
    // Neither null nor an object of another type may count as equal to a body.
    assertNotEquals(null, body1);
    assertNotEquals("string", body1);
  }

  @Test
  public void testHashCode() {
    ApplicationsPUTBody body1 = new ApplicationsPUTBody(TEST_ID, TEST_APP_LOCATION, TEST_DOMAIN_NAME);
    body1.setContent(TEST_CONTENT);
    Map<String, String> properties = new HashMap<>();
    properties.put("key1", "value1");
    body1.setDeploymentProperties(properties);
    body1.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    ApplicationsPUTBody body2 = new ApplicationsPUTBody(TEST_ID, TEST_APP_LOCATION, TEST_DOMAIN_NAME);
    body2.setContent(TEST_CONTENT);
    body2.setDeploymentProperties(properties);
    body2.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    // Bodies that compare equal must share a hash code, as the equals/hashCode contract requires.
    assertEquals(body1.hashCode(), body2.hashCode());

    ApplicationsPUTBody body3 = new ApplicationsPUTBody("different-id", TEST_APP_LOCATION, TEST_DOMAIN_NAME);

    // The contract lets unequal objects share a hash; this line expects different hashes only for
    // these particular values.
    assertNotEquals(body1.hashCode(), body3.hashCode());
  }

  @Test
  public void testToString() {
    ApplicationsPUTBody body = new ApplicationsPUTBody(TEST_ID, TEST_APP_LOCATION, TEST_DOMAIN_NAME);

    String toString = body.toString();

    // Only the presence of each value is checked, so the layout of the string can change without
    // breaking the test.
    assertTrue(toString.contains(TEST_ID));
    assertTrue(toString.contains(TEST_APP_LOCATION));
    assertTrue(toString.contains(TEST_DOMAIN_NAME));
  }
}
