/*
 * Unit tests for the DomainsGETResponse model. They cover the no-argument and domain-id
 * constructors, the domainId getter, setter and fluent with method, the additional-properties map,
 * and the equals, hashCode and toString contracts. Each test builds its own instances, so no state
 * is shared between tests.
 */
package org.mule.tooling.agent.rest.client.tooling.domains.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DomainsGETResponseTest {

    private static final String TEST_DOMAIN_ID = "test-domain-id";
    private static final String TEST_ADDITIONAL_PROP_KEY = "test-prop-key";
    private static final String TEST_ADDITIONAL_PROP_VALUE = "test-prop-value";

    @Test
    public void testNoArgsConstructor() {
        // when
        DomainsGETResponse response = new DomainsGETResponse();

        // then
        assertNotNull(response);
        // The no-argument constructor must create the additional-properties map, since
        // setAdditionalProperty is called on a fresh instance without any prior setup.
        assertNotNull(response.getAdditionalProperties());
    }

    @Test
    public void testConstructorWithArgs() {
        // when
        DomainsGETResponse response = new DomainsGETResponse(TEST_DOMAIN_ID);

        // then
        assertEquals(TEST_DOMAIN_ID, response.getDomainId());
    }

    @Test
    public void testGetAndSetDomainId() {
        // given
        DomainsGETResponse response = new DomainsGETResponse();

        // when
        response.setDomainId(TEST_DOMAIN_ID);

        // then
        assertEquals(TEST_DOMAIN_ID, response.getDomainId());
    }

    @Test
    public void testWithDomainId() {
        // given
        DomainsGETResponse response = new DomainsGETResponse();

        // when
        DomainsGETResponse result = response.withDomainId(TEST_DOMAIN_ID);

        // then
        assertEquals(response, result);
        // Reading from the original instance, not from result, shows that withDomainId changes the
        // receiver in place and returns it for chaining.
        assertEquals(TEST_DOMAIN_ID, response.getDomainId());
    }

    @Test
    public void testGetAndSetAdditionalProperty() {
        // given
        DomainsGETResponse response = new DomainsGETResponse();

        // when
        response.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        // then
        assertEquals(TEST_ADDITIONAL_PROP_VALUE, response.getAdditionalProperties().get(TEST_ADDITIONAL_PROP_KEY));
    }

    @Test
    public void testWithAdditionalProperty() {
        // given
        DomainsGETResponse response = new DomainsGETResponse();

        // when
        DomainsGETResponse result = response.withAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        // then
        assertEquals(response, result);
        // The value is read through getAdditionalProperties on the original object, so the
        // property must be stored in the receiver's own map and not only in the returned object.
        assertEquals(TEST_ADDITIONAL_PROP_VALUE, response.getAdditionalProperties().get(TEST_ADDITIONAL_PROP_KEY));
    }

    @Test
    public void testEquals() {
        // given
        DomainsGETResponse response1 = new DomainsGETResponse(TEST_DOMAIN_ID);
        // Both instances get the same domain id and the same extra property, so equals must treat
        // them as equal whether or not it compares the additional properties.
        response1.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        DomainsGETResponse response2 = new DomainsGETResponse(TEST_DOMAIN_ID);
        response2.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        // then
        assertEquals(response1, response1); // Same reference
        assertEquals(response1, response2); // Equal objects
        assertEquals(response2, response1); // Symmetric

        // Different object
        DomainsGETResponse response3 = new DomainsGETResponse("different-id");
        // response3 differs in domain id and also lacks the extra property, so this assertion
        // holds if equals looks at either field.
        assertNotEquals(response1, response3);

        // Null and different class
        assertNotEquals(null, response1);
        assertNotEquals("string", response1);
    }

    @Test
    public void testHashCode() {
        // given
        DomainsGETResponse response1 = new DomainsGETResponse(TEST_DOMAIN_ID);
        response1.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        DomainsGETResponse response2 = new DomainsGETResponse(TEST_DOMAIN_ID);
        response2.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

        // then
        assertEquals(response1.hashCode(), response2.hashCode());

        // Different object
        DomainsGETResponse response3 = new DomainsGETResponse("different-id");
        // Unequal hash codes are not required by the hashCode contract, but this test asserts them
        // for these two values, so a change to the hash formula could break it.
        assertNotEquals(response1.hashCode(), response3.hashCode());
    }

    @Test
    public void testToString() {
        // given
        DomainsGETResponse response = new DomainsGETResponse(TEST_DOMAIN_ID);

        // when
        String toString = response.toString();

        // then
        assertTrue(toString.contains(TEST_DOMAIN_ID));
    }
}
