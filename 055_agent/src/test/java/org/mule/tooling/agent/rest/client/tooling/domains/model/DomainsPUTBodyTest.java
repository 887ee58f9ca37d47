/*
 * Unit tests for the DomainsPUTBody model, which carries an id, a domain location, raw byte
 * content, a map of deployment properties and a map of additional properties. Each field is
 * checked through its setter and getter and through its fluent with method. Then equals, hashCode
 * and toString are checked over a fully populated pair of bodies. Tests build their own instances;
 * only the static constants are shared.
 */
package org.mule.tooling.agent.rest.client.tooling.domains.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DomainsPUTBodyTest {

    private static final String TEST_ID = "test-domain-id";
    private static final String TEST_DOMAIN_LOCATION = "/path/to/domain";
    private static final String TEST_ADDITIONAL_PROP_KEY = "test-prop-key";
    private static final String TEST_ADDITIONAL_PROP_VALUE = "test-prop-value";
    /**
     * getBytes uses the platform default charset; the text is plain ASCII, so the bytes are the
     * same under any ASCII-compatible charset, and this one array is shared by every test that
     * uses it.
     */
    private static final byte[] TEST_CONTENT = "test-content".getBytes();

    @Test
    public void testNoArgsConstructor() {
        // when
        DomainsPUTBody body = new DomainsPUTBody();

        // then
        assertNotNull(body);
        // The additional-properties map must exist right after construction, since later tests
        // call setAdditionalProperty on a fresh body.
        assertNotNull(body.getAdditionalProperties());
    }

    @Test
    public void testGetAndSetId() {
        // given
        DomainsPUTBody body = new DomainsPUTBody();

        // when
        body.setId(TEST_ID);

        // then
        assertEquals(TEST_ID, body.getId());
    }

    @Test
    public void testWithId() {
        // given
        DomainsPUTBody body = new DomainsPUTBody();

        // when
        DomainsPUTBody result = body.withId(TEST_ID);

        // then
        assertEquals(body, result);
        // Checking the original body after the call shows that withId mutates the receiver and
        // returns it for chaining.
        assertEquals(TEST_ID, body.getId());
    }

    @Test
    public void testGetAndSetDomainLocation() {
        // given
        DomainsPUTBody body = new DomainsPUTBody();

        // when
        body.setDomainLocation(TEST_DOMAIN_LOCATION);

        // then
        assertEquals(TEST_DOMAIN_LOCATION, body.getDomainLocation());
    }

    @Test
    public void testWithDomainLocation() {
        // given
        DomainsPUTBody body = new DomainsPUTBody();

        // when
        DomainsPUTBody result = body.withDomainLocation(TEST_DOMAIN_LOCATION);

        // then
        assertEquals(body, result);
        assertEquals(TEST_DOMAIN_LOCATION, body.getDomainLocation());
    }

    @Test
    public void testGetAndSetContent() {
        // given
        DomainsPUTBody body = new DomainsPUTBody();

        // when
        body.setContent(TEST_CONTENT);

        // then
        assertArrayEquals(TEST_CONTENT, body.getContent());
    }

    @Test
    public void testWithContent() {
        // given
        DomainsPUTBody body = new DomainsPUTBody();

        // when
        DomainsPUTBody result = body.withContent(TEST_CONTENT);

        // then
        assertEquals(body, result);
        // assertArrayEquals compares element by element, so it passes whether getContent returns
        // the stored array or a copy of it.
        assertArrayEquals(TEST_CONTENT, body.getContent());
    }

    @Test
    public void testGetAndSetDeploymentProperties() {
        // given
        DomainsPUTBody body = new DomainsPUTBody();
        Map<String, String> properties = new HashMap<>();
        properties.put("key1", "value1");
        properties.put("key2", "value2");

        // when
        body.setDeploymentProperties(properties);

        // then
        assertEquals(properties, body.getDeploymentProperties());
    }

    @Test
    public void testWithDeploymentProperties() {
        // given
        DomainsPUTBody body = new DomainsPUTBody();
        Map<String, String> properties = new HashMap<>();
        properties.put("key1", "value1");
        properties.put("key2", "value2");

        // when
        DomainsPUTBody result = body.withDeploymentProperties(properties);

        // then
        assertEquals(body, result);
        // Map equality compares entries, so this passes for the same map or an equal copy; the
        // test does not show which of the two the body keeps.
        assertEquals(properties, body.getDeploymentProperties());
    }

    @Test
    public void testGetAndSetAdditionalProperty() {
        // given
        DomainsPUTBody body = new DomainsPUTBody();

        // when
        body.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        // then
        assertEquals(TEST_ADDITIONAL_PROP_VALUE, body.getAdditionalProperties().get(TEST_ADDITIONAL_PROP_KEY));
    }

    @Test
    public void testWithAdditionalProperty() {
        // given
        DomainsPUTBody body = new DomainsPUTBody();

        // when
        DomainsPUTBody result = body.withAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        // then
        assertEquals(body, result);
        assertEquals(TEST_ADDITIONAL_PROP_VALUE, body.getAdditionalProperties().get(TEST_ADDITIONAL_PROP_KEY));
    }

    @Test
    public void testEquals() {
        // given
        DomainsPUTBody body1 = new DomainsPUTBody();
        body1.setId(TEST_ID);
        body1.setDomainLocation(TEST_DOMAIN_LOCATION);
        body1.setContent(TEST_CONTENT);
        // One map and one byte array are handed to both bodies, so the equality assertions hold
        // whether equals compares content and properties by reference or by value.
        Map<String, String> properties = new HashMap<>();
        properties.put("key1", "value1");
        body1.setDeploymentProperties(properties);
        body1.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        DomainsPUTBody body2 = new DomainsPUTBody();
        body2.setId(TEST_ID);
        body2.setDomainLocation(TEST_DOMAIN_LOCATION);
        body2.setContent(TEST_CONTENT);
        body2.setDeploymentProperties(properties);
        body2.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        // then
        assertEquals(body1, body1); // Same reference
        assertEquals(body1, body2); // Equal objects
        // Reversing the arguments calls body2's equals, which checks symmetry for a fully
        // populated pair.
        assertEquals(body2, body1); // Symmetric

        // Different object
        DomainsPUTBody body3 = new DomainsPUTBody();
        body3.setId("different-id");
        body3.setDomainLocation(TEST_DOMAIN_LOCATION);
        // body3 differs in id and also has no content, deployment properties or extra property, so
        // any one of those differences is enough for this assertion.
        assertNotEquals(body1, body3);

        // Null and different class
        assertNotEquals(null, body1);
        assertNotEquals("string", body1);
    }

    @Test
    public void testHashCode() {
        // given
        DomainsPUTBody body1 = new DomainsPUTBody();
        body1.setId(TEST_ID);
        body1.setDomainLocation(TEST_DOMAIN_LOCATION);
        body1.setContent(TEST_CONTENT);
        Map<String, String> properties = new HashMap<>();
        properties.put("key1", "value1");
        body1.setDeploymentProperties(properties);
        body1.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        DomainsPUTBody body2 = new DomainsPUTBody();
        body2.setId(TEST_ID);
        body2.setDomainLocation(TEST_DOMAIN_LOCATION);
        body2.setContent(TEST_CONTENT);
        body2.setDeploymentProperties(properties);
        body2.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        // then
        assertEquals(body1.hashCode(), body2.hashCode());

        // Different object
        DomainsPUTBody body3 = new DomainsPUTBody();
        body3.setId("different-id");
        body3.setDomainLocation(TEST_DOMAIN_LOCATION);
        // The contract does not require different hash codes for unequal objects; this assertion
        // depends on the current hash formula giving different values here.
        assertNotEquals(body1.hashCode(), body3.hashCode());
    }

    @Test
    public void testToString() {
        // given
        DomainsPUTBody body = new DomainsPUTBody();
        body.setId(TEST_ID);
        body.setDomainLocation(TEST_DOMAIN_LOCATION);

        // when
        String toString = body.toString();

        // then
        assertTrue(toString.contains(TEST_ID));
        // toString must include both the id and the domain location as plain text.
        assertTrue(toString.contains(TEST_DOMAIN_LOCATION));
    }
}
