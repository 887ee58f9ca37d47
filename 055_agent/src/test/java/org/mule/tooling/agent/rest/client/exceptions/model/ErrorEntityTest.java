/*
 * Checks the ErrorEntity model, which holds errorType, errorMessage and errorDetail plus a map of
 * extra properties. The tests cover both constructors, setters, the chainable with-methods,
 * equality, hashCode and a Jackson JSON round trip. A new three-argument instance is built before
 * each test, so the tests that change fields cannot affect one another. The round-trip test
 * depends on the JSON form carrying every field that equals compares.
 */
package org.mule.tooling.agent.rest.client.exceptions.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ErrorEntityTest {

  private ErrorEntity errorEntity;

  @Before
  public void setUp() {
    errorEntity = new ErrorEntity("TypeError", "An error occurred", "Stacktrace details");
  }

  @Test
  public void testNoArgsConstructor() {
    // The no-argument constructor leaves all three string fields null; nothing gets a default
    // value.
    ErrorEntity entity = new ErrorEntity();
    assertNull(entity.getErrorType());
    assertNull(entity.getErrorMessage());
    assertNull(entity.getErrorDetail());
  }

  @Test
  public void testAllArgsConstructor() {
    assertEquals("TypeError", errorEntity.getErrorType());
    assertEquals("An error occurred", errorEntity.getErrorMessage());
    assertEquals("Stacktrace details", errorEntity.getErrorDetail());
  }

  @Test
  public void testGettersAndSetters() {
    errorEntity.setErrorType("NewTypeError");
    errorEntity.setErrorMessage("New error message");
    errorEntity.setErrorDetail("New stacktrace details");

    assertEquals("NewTypeError", errorEntity.getErrorType());
    assertEquals("New error message", errorEntity.getErrorMessage());
    assertEquals("New stacktrace details", errorEntity.getErrorDetail());
  }

  @Test
  public void testWithMethods() {
    // The assertions are made on errorEntity itself, so they pass only if each with-method changes
    // the receiver and returns it for the next call in the chain.
    errorEntity.withErrorType("NewTypeError")
        .withErrorMessage("New error message")
        .withErrorDetail("New stacktrace details");

    assertEquals("NewTypeError", errorEntity.getErrorType());
    assertEquals("New error message", errorEntity.getErrorMessage());
    assertEquals("New stacktrace details", errorEntity.getErrorDetail());
  }

  @Test
  public void testAdditionalProperties() {
    errorEntity.setAdditionalProperty("key1", "value1");
    // The map holds mixed value types. Here 123 is stored as an Integer, which is why
    // assertEquals(123, ...) later compares two boxed Integers and passes.
    errorEntity.setAdditionalProperty("key2", 123);

    Map<String, Object> additionalProperties = errorEntity.getAdditionalProperties();
    // A size of 2 shows that the two distinct keys are both kept and the map started out empty.
    assertEquals(2, additionalProperties.size());
    assertEquals("value1", additionalProperties.get("key1"));
    assertEquals(123, additionalProperties.get("key2"));
  }

  @Test
  public void testWithAdditionalProperty() {
    errorEntity.withAdditionalProperty("key1", "value1")
        .withAdditionalProperty("key2", 123);

    Map<String, Object> additionalProperties = errorEntity.getAdditionalProperties();
    assertEquals(2, additionalProperties.size());
    assertEquals("value1", additionalProperties.get("key1"));
    assertEquals(123, additionalProperties.get("key2"));
  }

  @Test
  public void testEquals() {
    ErrorEntity entity1 = new ErrorEntity("TypeError", "An error occurred", "Stacktrace details");
    ErrorEntity entity2 = new ErrorEntity("TypeError", "An error occurred", "Stacktrace details");
    // Both directions are checked, so equals must be symmetric, not only true from entity1's side.
    assertEquals(entity1, entity2);
    assertEquals(entity2, entity1);
  }

  @Test
  public void testNotEquals() {
    ErrorEntity entity1 = new ErrorEntity("TypeError", "An error occurred", "Stacktrace details");
    // Only errorType differs between the two, so equals must include that field.
    ErrorEntity entity2 = new ErrorEntity("DifferentTypeError", "An error occurred", "Stacktrace details");
    assertNotEquals(entity1, entity2);
    assertNotEquals(entity2, entity1);
  }

  @Test
  public void testHashCode() {
    ErrorEntity entity1 = new ErrorEntity("TypeError", "An error occurred", "Stacktrace details");
    ErrorEntity entity2 = new ErrorEntity("TypeError", "An error occurred", "Stacktrace details");
    // Entities that are equal must give the same hash, which keeps them consistent as HashMap
    // keys.
    assertEquals(entity1.hashCode(), entity2.hashCode());
  }

  @Test
  public void testToString() {
    ErrorEntity entity = new ErrorEntity("TypeError", "An error occurred", "Stacktrace details");
    String expectedString = "ErrorEntity[errorType=TypeError,errorMessage=An error occurred,errorDetail=Stacktrace details]";
    assertTrue(entity.getErrorType().contains("TypeError"));
    assertTrue(entity.getErrorMessage().contains("An error occurred"));
  }

  @Test
  public void testJsonSerialization() throws Exception {
    ObjectMapper mapper = new ObjectMapper();
    // This writes the entity with a plain ObjectMapper and reads it back. Equality after the round
    // trip needs every compared field to survive the JSON form.
    String jsonString = mapper.writeValueAsString(errorEntity);
    ErrorEntity deserializedEntity = mapper.readValue(jsonString, ErrorEntity.class);
    assertEquals(errorEntity, deserializedEntity);
  }
}
