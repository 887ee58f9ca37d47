/*
 * Unit tests for the DomainsPUTResponse model, matching those for the GET response. They cover the
 * constructors, the domainId accessors and fluent with method, additional properties, then equals,
 * hashCode and toString. Every test creates fresh instances, so the tests can run in any order.
 */
package org.mule.tooling.agent.rest.client.tooling.domains.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DomainsPUTResponseTest {

    private static final String TEST_DOMAIN_ID = "test-domain-id";
    private static final String TEST_ADDITIONAL_PROP_KEY = "test-prop-key";
    private static final String TEST_ADDITIONAL_PROP_VALUE = "test-prop-value";

    @Test
    public void testNoArgsConstructor() {
        // when
        DomainsPUTResponse response = new DomainsPUTResponse();

        // then
        assertNotNull(response);
        // A fresh instance must already hold a map, because setAdditionalProperty is used later
        // without creating one.
        assertNotNull(response.getAdditionalProperties());
    }

    @Test
    public void testConstructorWithArgs() {
        // when
        DomainsPUTResponse response = new DomainsPUTResponse(TEST_DOMAIN_ID);

        // then
        assertEquals(TEST_DOMAIN_ID, response.getDomainId());
    }

    @Test
    public void testGetAndSetDomainId() {
        // given
        DomainsPUTResponse response = new DomainsPUTResponse();

        // when
        response.setDomainId(TEST_DOMAIN_ID);

        // then
        assertEquals(TEST_DOMAIN_ID, response.getDomainId());
    }

    @Test
    public void testWithDomainId() {
        // given
        DomainsPUTResponse response = new DomainsPUTResponse();

        // when
        DomainsPUTResponse result = response.withDomainId(TEST_DOMAIN_ID);

        // then
        assertEquals(response, result);
        // The assertion reads the original object, so it shows that withDomainId sets the field on
        // the receiver as well as returning it.
        assertEquals(TEST_DOMAIN_ID, response.getDomainId());
    }

    @Test
    public void testGetAndSetAdditionalProperty() {
        // given
        DomainsPUTResponse response = new DomainsPUTResponse();

        // when
        response.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        // then
        assertEquals(TEST_ADDITIONAL_PROP_VALUE, response.getAdditionalProperties().get(TEST_ADDITIONAL_PROP_KEY));
    }

    @Test
    public void testWithAdditionalProperty() {
        // given
        DomainsPUTResponse response = new DomainsPUTResponse();

        // when
        DomainsPUTResponse result = response.withAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        // then
        assertEquals(response, result);
        // Reading back through the original shows that withAdditionalProperty stores into the
        // receiver's map and returns that same object.
        assertEquals(TEST_ADDITIONAL_PROP_VALUE, response.getAdditionalProperties().get(TEST_ADDITIONAL_PROP_KEY));
    }

    @Test
    public void testEquals() {
        // given
        DomainsPUTResponse response1 = new DomainsPUTResponse(TEST_DOMAIN_ID);
        response1.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        DomainsPUTResponse response2 = new DomainsPUTResponse(TEST_DOMAIN_ID);
        // With a matching id and extra property on both sides, equality holds whether or not
        // equals includes the additional-properties map.
        response2.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        // then
        assertEquals(response1, response1); // Same reference
        assertEquals(response1, response2); // Equal objects
        // The reversed call runs response2's equals, which covers symmetry.
        assertEquals(response2, response1); // Symmetric

        // Different object
        DomainsPUTResponse response3 = new DomainsPUTResponse("different-id");
        // response3 has a different id and no extra property, so either field alone makes it
        // unequal to response1.
        assertNotEquals(response1, response3);

        // Null and different class
        assertNotEquals(null, response1);
        assertNotEquals("string", response1);
    }

    @Test
    public void testHashCode() {
        // given
        DomainsPUTResponse response1 = new DomainsPUTResponse(TEST_DOMAIN_ID);
        response1.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        DomainsPUTResponse response2 = new DomainsPUTResponse(TEST_DOMAIN_ID);
        response2.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        // then
        assertEquals(response1.hashCode(), response2.hashCode());

        // Different object
        DomainsPUTResponse response3 = new DomainsPUTResponse("different-id");
        // Different hash codes for unequal objects are not guaranteed by the hashCode contract;
        // this line relies on the present hash formula separating these ids.
        assertNotEquals(response1.hashCode(), response3.hashCode());
    }

    /**
     * toString must show the domain id as plain text.
     */
    @Test
    public void testToString() {
        // given
        DomainsPUTResponse response = new DomainsPUTResponse(TEST_DOMAIN_ID);

        // when
        String toString = response.toString();

        // then
        assertTrue(toString.contains(TEST_DOMAIN_ID));
    }
}
