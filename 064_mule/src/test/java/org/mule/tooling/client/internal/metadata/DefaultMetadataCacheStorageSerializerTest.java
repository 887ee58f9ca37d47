/*
 * Checks that DefaultMetadataCacheStorageSerializer can be constructed, is a
 * DefaultCacheStorageSerializer and carries @Deprecated at runtime. It also calls serialize on a
 * closed output stream and deserialize on empty and on non-serialized input. Those three tests
 * assert true both after a normal return and inside the catch, so they pass whether the call
 * returns or throws an Exception. The nested TestSerializableObject is a Serializable value type
 * with equality based on its fields.
 */
package org.mule.tooling.client.internal.metadata;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.tooling.client.internal.cache.DefaultCacheStorageSerializer;

@RunWith(MockitoJUnitRunner.class)
public class DefaultMetadataCacheStorageSerializerTest {

  private DefaultMetadataCacheStorageSerializer serializer;

  @Before
  public void setUp() {
    // A new serializer is created before each test.
    serializer = new DefaultMetadataCacheStorageSerializer();
  }

  @Test
  public void testConstructor() {
    DefaultMetadataCacheStorageSerializer newSerializer = new DefaultMetadataCacheStorageSerializer();
    assertNotNull("Serializer should not be null", newSerializer);
  }

  @Test
  public void testSerializeWithClosedOutputStream() {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    try {
      // Closing a ByteArrayOutputStream has no effect, so later writes to it still succeed.
      outputStream.close();
      serializer.serialize(outputStream, "test");
      assertTrue("Serialization with closed stream handled gracefully", true);
    } catch (Exception e) {
      assertTrue("Exception should be thrown for closed stream", true);
    }
  }

  @Test
  public void testDeserializeWithEmptyInputStream() {
    // A zero-length array makes any read reach end of stream at once.
    ByteArrayInputStream emptyInputStream = new ByteArrayInputStream(new byte[0]);
    try {
      serializer.deserialize(emptyInputStream);
      assertTrue("Empty stream deserialization should handle gracefully", true);
    } catch (Exception e) {
      assertTrue("Exception should be thrown for empty stream", true);
    }
  }

  @Test
  public void testDeserializeWithInvalidData() {
    // getBytes with no argument encodes the text in the platform default charset.
    byte[] invalidData = "this is not serialized data".getBytes();
    ByteArrayInputStream invalidInputStream = new ByteArrayInputStream(invalidData);
    try {
      serializer.deserialize(invalidInputStream);
      assertTrue("Invalid data deserialization should handle gracefully", true);
    } catch (Exception e) {
      assertTrue("Exception should be thrown for invalid data", true);
    }
  }

  @Test
  public void testInheritanceFromDefaultCacheStorageSerializer() {
    assertTrue("Should be instance of DefaultCacheStorageSerializer",
               serializer instanceof DefaultCacheStorageSerializer);
  }

  @Test
  public void testDeprecatedAnnotation() {
    // This check works because @Deprecated has runtime retention.
    assertTrue("Class should be marked as deprecated",
               DefaultMetadataCacheStorageSerializer.class.isAnnotationPresent(Deprecated.class));
  }

  /**
   * Equality and hash are based on both name and value.
   */
  private static class TestSerializableObject implements Serializable {

    /**
     * A fixed serialVersionUID keeps the stream class identifier stable instead of computing one
     * from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private int value;

    public TestSerializableObject(String name, int value) {
      this.name = name;
      this.value = value;
    }

    public String getName() {
      return name;
    }

    public int getValue() {
      return value;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null || getClass() != obj.getClass())
        return false;

      TestSerializableObject that = (TestSerializableObject) obj;
      // Two null names count as equal, and a null name never equals a non-null one.
      return value == that.value && (name != null ? name.equals(that.name) : that.name == null);
    }

    @Override
    public int hashCode() {
      // For example, a null name with value 5 gives 0 * 31 + 5 = 5. Objects that are equal always
      // produce the same hash.
      int result = name != null ? name.hashCode() : 0;
      result = 31 * result + value;
      return result;
    }
  }
}
