/*
 * Unit tests for two response models, ApplicationsGETResponse and ApplicationsPUTResponse, each
 * carrying an application id and an additional-properties map. Both types go through the same nine
 * tests in the same order: the two constructors, the id setter and getter, the fluent
 * with-methods, and then equals, hashCode and toString. Every test builds its own instances, so
 * only the constant strings are shared. The with-methods are expected to change the receiver and
 * return an object equal to it.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ApplicationsResponseTest {

  private static final String TEST_APP_ID = "test-app-id";
  private static final String TEST_ADDITIONAL_PROP_KEY = "test-prop-key";
  private static final String TEST_ADDITIONAL_PROP_VALUE = "test-prop-value";

  @Test
  public void testApplicationsGETResponseNoArgsConstructor() {
    ApplicationsGETResponse response = new ApplicationsGETResponse();

    assertNotNull(response);
    // A new response must already hold a non-null additional-properties map, so callers can read
    // it before anything has been added.
    assertNotNull(response.getAdditionalProperties());
  }

  @Test
  public void testApplicationsGETResponseWithArgs() {
    ApplicationsGETResponse response = new ApplicationsGETResponse(TEST_APP_ID);
    // The single constructor argument is the application id, which getApplicationId reads back.
    assertEquals(TEST_APP_ID, response.getApplicationId());
  }

  @Test
  public void testApplicationsGETResponseGetAndSetId() {
    ApplicationsGETResponse response = new ApplicationsGETResponse();

    response.setApplicationId(TEST_APP_ID);

    assertEquals(TEST_APP_ID, response.getApplicationId());
  }

  @Test
  public void testApplicationsGETResponseWithId() {
    ApplicationsGETResponse response = new ApplicationsGETResponse();

    ApplicationsGETResponse result = response.withApplicationId(TEST_APP_ID);

    // This compares the result with the receiver through equals; the next line shows the receiver
    // itself now holds the id.
    assertEquals(response, result);
    assertEquals(TEST_APP_ID, response.getApplicationId());
  }

  @Test
  public void testApplicationsGETResponseGetAndSetAdditionalProperty() {
    ApplicationsGETResponse response = new ApplicationsGETResponse();

    response.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    // The value is looked up in the map returned by getAdditionalProperties, so
    // setAdditionalProperty has to write into that same map.
    assertEquals(TEST_ADDITIONAL_PROP_VALUE, response.getAdditionalProperties().get(TEST_ADDITIONAL_PROP_KEY));
  }

  @Test
  public void testApplicationsGETResponseWithAdditionalProperty() {
    ApplicationsGETResponse response = new ApplicationsGETResponse();

    ApplicationsGETResponse result = response.withAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    assertEquals(response, result);
    assertEquals(TEST_ADDITIONAL_PROP_VALUE, response.getAdditionalProperties().get(TEST_ADDITIONAL_PROP_KEY));
  }

  @Test
  public void testApplicationsGETResponseEquals() {
    ApplicationsGETResponse response1 = new ApplicationsGETResponse(TEST_APP_ID);
    // Both responses get the same id and the same extra property, so they should match on every
    // field these tests set.
    response1.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    ApplicationsGETResponse response2 = new ApplicationsGETResponse(TEST_APP_ID);
    response2.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    // Equality is checked in both directions to cover symmetry.
    assertEquals(response1, response2);
    assertEquals(response2, response1);

    // response3 has a different id and also no additional property, so it differs from response1
    // in two ways.
    ApplicationsGETResponse response3 = new ApplicationsGETResponse("different-id");

    assertNotEquals(response1, response3);
    // Neither null nor an object of another type may count as equal to a response.
    assertNotEquals(null, response1);
    assertNotEquals("string", response1);
  }

  @Test
  public void testApplicationsGETResponseHashCode() {
    ApplicationsGETResponse response1 = new ApplicationsGETResponse(TEST_APP_ID);
    response1.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    ApplicationsGETResponse response2 = new ApplicationsGETResponse(TEST_APP_ID);
    response2.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    // Responses that compare equal must share a hash code, as the equals/hashCode contract
    // requires.
    assertEquals(response1.hashCode(), response2.hashCode());

    ApplicationsGETResponse response3 = new ApplicationsGETResponse("different-id");

    // Unequal objects may legally share a hash; this line expects distinct hashes only for these
    // specific values.
    assertNotEquals(response1.hashCode(), response3.hashCode());
  }

  @Test
  public void testApplicationsGETResponseToString() {
    ApplicationsGETResponse response = new ApplicationsGETResponse(TEST_APP_ID);

    String toString = response.toString();

    // Only the presence of the id is checked, not the format of the string.
    assertTrue(toString.contains(TEST_APP_ID));
  }

  @Test
  public void testApplicationsPUTResponseNoArgsConstructor() {
    ApplicationsPUTResponse response = new ApplicationsPUTResponse();

    assertNotNull(response);
    // As with the GET type, a freshly built PUT response must expose a non-null
    // additional-properties map.
    assertNotNull(response.getAdditionalProperties());
  }

  @Test
  public void testApplicationsPUTResponseWithArgs() {
    ApplicationsPUTResponse response = new ApplicationsPUTResponse(TEST_APP_ID);
    assertEquals(TEST_APP_ID, response.getApplicationId());
  }

  @Test
  public void testApplicationsPUTResponseGetAndSetId() {
    ApplicationsPUTResponse response = new ApplicationsPUTResponse();

    response.setApplicationId(TEST_APP_ID);

    assertEquals(TEST_APP_ID, response.getApplicationId());
  }

  @Test
  public void testApplicationsPUTResponseWithId() {
    ApplicationsPUTResponse response = new ApplicationsPUTResponse();

    ApplicationsPUTResponse result = response.withApplicationId(TEST_APP_ID);

    // The equals-based check confirms that the returned object matches the receiver, and the next
    // line confirms the id landed on the receiver itself.
    assertEquals(response, result);
    assertEquals(TEST_APP_ID, response.getApplicationId());
  }

  @Test
  public void testApplicationsPUTResponseGetAndSetAdditionalProperty() {
    ApplicationsPUTResponse response = new ApplicationsPUTResponse();

    response.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    assertEquals(TEST_ADDITIONAL_PROP_VALUE, response.getAdditionalProperties().get(TEST_ADDITIONAL_PROP_KEY));
  }

  @Test
  public void testApplicationsPUTResponseWithAdditionalProperty() {
    ApplicationsPUTResponse response = new ApplicationsPUTResponse();

    ApplicationsPUTResponse result = response.withAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    assertEquals(response, result);
    assertEquals(TEST_ADDITIONAL_PROP_VALUE, response.getAdditionalProperties().get(TEST_ADDITIONAL_PROP_KEY));
  }

  @Test
  public void testApplicationsPUTResponseEquals() {
    ApplicationsPUTResponse response1 = new ApplicationsPUTResponse(TEST_APP_ID);
    response1.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    ApplicationsPUTResponse response2 = new ApplicationsPUTResponse(TEST_APP_ID);
    response2.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    // The PUT half also checks reflexivity by comparing response1 with itself before checking
    // symmetry.
    assertEquals(response1, response1);
    assertEquals(response1, response2);
    assertEquals(response2, response1);

    ApplicationsPUTResponse response3 = new ApplicationsPUTResponse("different-id");

    // Here too response3 lacks the extra property as well as having another id.
    assertNotEquals(response1, response3);
    assertNotEquals(null, response1);
    assertNotEquals("string", response1);
  }

  @Test
  public void testApplicationsPUTResponseHashCode() {
    ApplicationsPUTResponse response1 = new ApplicationsPUTResponse(TEST_APP_ID);
    response1.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    ApplicationsPUTResponse response2 = new ApplicationsPUTResponse(TEST_APP_ID);
    response2.setAdditionalProperty(TEST_ADDITIONAL_PROP_KEY, TEST_ADDITIONAL_PROP_VALUE);

    assertEquals(response1.hashCode(), response2.hashCode());

    ApplicationsPUTResponse response3 = new ApplicationsPUTResponse("different-id");

    // This hash difference is expected only for these particular ids and is not something the
    // contract guarantees.
    assertNotEquals(response1.hashCode(), response3.hashCode());
  }

  @Test
  public void testApplicationsPUTResponseToString() {
    ApplicationsPUTResponse response = new ApplicationsPUTResponse(TEST_APP_ID);

    String toString = response.toString();

    // As with the GET type, only the presence of the id is checked.
    assertTrue(toString.contains(TEST_APP_ID));
  }
}
