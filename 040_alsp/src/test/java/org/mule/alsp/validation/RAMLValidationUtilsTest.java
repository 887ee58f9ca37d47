/*
 * Exercises the two static checks in RAMLValidationUtils against a shared set of inputs.
 * isRAML10DataType must give a yes/no verdict on the fragment header. validateRAML10DataType must
 * always return a non-null list of ValidationResult, and that list may be empty only for a
 * well-formed DataType fragment. The inputs cover header spacing, leading blank lines, comments
 * before the header, an extra header word, another fragment kind, RAML 0.8 with and without a
 * header, empty text and null. Each test builds its text, calls the method once and asserts, with
 * no state kept between tests.
 */
package org.mule.alsp.validation;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class RAMLValidationUtilsTest {

  @Test
  public void isRAML10DataType_MustDetectAValidRAML10DataType() {
    String text = "#%RAML 1.0 DataType\n" +
        "type: object\n" +
        "properties:\n" +
        "    field1:\n" +
        "        type: string\n";

    boolean result = RAMLValidationUtils.isRAML10DataType(text);

    Assert.assertTrue(result);
  }

  @Test
  public void isRAML10DataType_MustSupportHavingSpacesBetweenTheWordsOfTheHeader() {
    // Runs of spaces between '#', '%RAML', '1.0' and 'DataType', and after the last word, must
    // still count as the header, so the check cannot compare against one exact string.
    String text = "#   %RAML    1.0    DataType    \n" +
        "type: object\n" +
        "properties:\n" +
        "    field1:\n" +
        "        type: string\n";

    boolean result = RAMLValidationUtils.isRAML10DataType(text);

    Assert.assertTrue(result);
  }

  @Test
  public void isRAML10DataType_MustSupportHavingWhitespacesBeforeHeader() {
    // Lines of only spaces, and indentation before the header, must be skipped, so the header need
    // not sit on the first line.
    String text = "   \n" +
        "   \n" +
        "   #%RAML 1.0 DataType\n" +
        "type: object\n" +
        "properties:\n" +
        "    field1:\n" +
        "        type: string\n";

    boolean result = RAMLValidationUtils.isRAML10DataType(text);

    Assert.assertTrue(result);
  }

  @Test
  public void isRAML10DataType_MustNotAllowCommentsBeforeHeader() {
    // A YAML comment line before the header makes the verdict false; only whitespace may come
    // before it.
    String text =
        "# This is a comment\n" +
        "#%RAML 1.0 DataType\n" +
        "type: object\n" +
        "properties:\n" +
        "    field1:\n" +
        "        type: string\n";

    boolean result = RAMLValidationUtils.isRAML10DataType(text);

    Assert.assertFalse(result);
  }

  @Test
  public void isRAML10DataType_MustDetectAnInvalidRAML10DataType() {
    // A word after DataType is rejected, so the header must end there, apart from the trailing
    // spaces allowed earlier.
    String text = "#%RAML 1.0 DataType INVALID\n" +
        "type: object\n" +
        "properties:\n" +
        "    field1:\n" +
        "        type: string\n";

    boolean result = RAMLValidationUtils.isRAML10DataType(text);

    Assert.assertFalse(result);
  }

  @Test
  public void isRAML10DataType_MustDetectWhenIsNotARAML10DataType() {
    // A correct RAML 1.0 header naming another fragment kind, here Library, is not enough.
    String text = "#%RAML 1.0 Library\n" +
        "types:\n" +
        "  test:\n" +
        "    type: string\n";

    boolean result = RAMLValidationUtils.isRAML10DataType(text);

    Assert.assertFalse(result);
  }

  @Test
  public void isRAML10DataType_MustDetectWhenIsNotARAML10DataTypeButValidRAML08WithHeader() {
    String text = "#%RAML 0.8\n" +
        "title: test\n" +
        "schemas:\n" +
        "  test:\n" +
        "    type: string\n";

    boolean result = RAMLValidationUtils.isRAML10DataType(text);

    Assert.assertFalse(result);
  }

  @Test
  public void isRAML10DataType_MustDetectWhenIsNotARAML10DataTypeButValidRAML08WithoutHeader() {
    // With no header at all the result is false, even though the body is plain well-formed YAML.
    String text = "title: test\n" +
        "schemas:\n" +
        "  test:\n" +
        "    type: string\n";

    boolean result = RAMLValidationUtils.isRAML10DataType(text);

    Assert.assertFalse(result);
  }

  @Test
  public void isRAML10DataType_MustDetectAsInvalidAnEmptyText() {
    // Empty text must give false rather than throw.
    String text = "";

    boolean result = RAMLValidationUtils.isRAML10DataType(text);

    Assert.assertFalse(result);
  }

  @Test
  public void isRAML10DataType_MustDetectAsInvalidANullAsText() {
    // Null must also give false instead of a NullPointerException.
    String text = null;

    boolean result = RAMLValidationUtils.isRAML10DataType(text);

    Assert.assertFalse(result);
  }

  @Test
  public void validateRAML10DataType_MustNotReturnErrorsWithValidRAML10DataType() {
    String text = "#%RAML 1.0 DataType\n" +
        "type: object\n" +
        "properties:\n" +
        "    field1:\n" +
        "        type: string\n";

    // Same document as the first detection test, so validation must agree with detection and
    // report nothing.
    List<ValidationResult> results = RAMLValidationUtils.validateRAML10DataType(text);

    Assert.assertNotNull(results);
    Assert.assertTrue("Expected an empty validation error list", results.isEmpty());
  }

  @Test
  public void validateRAML10DataType_MustReturnErrorsWithInvalidRAML10DataType() {
    // The header is valid but the body uses the unknown key type_INVALID, so validation has to
    // look past the header to report something.
    String text = "#%RAML 1.0 DataType\n" +
        "type_INVALID: object\n" +
        "properties:\n" +
        "    field1:\n" +
        "        type: string\n";

    List<ValidationResult> results = RAMLValidationUtils.validateRAML10DataType(text);

    Assert.assertNotNull(results);
    Assert.assertFalse("Expected to have validation errors", results.isEmpty());
  }

  @Test
  public void validateRAML10DataType_MustReturnErrorsWhenItIsNotARAML10DataType() {
    String text = "#%RAML 1.0 Library\n" +
        "types:\n" +
        "  test:\n" +
        "    type: string\n";

    // Input that isRAML10DataType rejects must also produce a non-empty list here, not an empty or
    // null one.
    List<ValidationResult> results = RAMLValidationUtils.validateRAML10DataType(text);

    Assert.assertNotNull(results);
    Assert.assertFalse("Expected to have validation errors", results.isEmpty());
  }

  @Test
  public void validateRAML10DataType_MustReturnErrorsWhenItIsNotARAML10DataTypeButValidRAML08WithHeader() {
    String text = "#%RAML 0.8\n" +
        "title: test\n" +
        "schemas:\n" +
        "  test:\n" +
        "    type: string\n";

    List<ValidationResult> results = RAMLValidationUtils.validateRAML10DataType(text);

    Assert.assertNotNull(results);
    Assert.assertFalse("Expected to have validation errors", results.isEmpty());
  }

  @Test
  public void validateRAML10DataType_MustReturnErrorsWhenItIsNotARAML10DataTypeButValidRAML08WithoutHeader() {
    String text = "title: test\n" +
        "schemas:\n" +
        "  test:\n" +
        "    type: string\n";

    List<ValidationResult> results = RAMLValidationUtils.validateRAML10DataType(text);

    Assert.assertNotNull(results);
    Assert.assertFalse("Expected to have validation errors", results.isEmpty());
  }

  @Test
  public void validateRAML10DataType_MustReturnErrorsOnEmptyText() {
    String text = "";

    // Empty input yields errors rather than an exception or null.
    List<ValidationResult> results = RAMLValidationUtils.validateRAML10DataType(text);

    Assert.assertNotNull(results);
    Assert.assertFalse("Expected to have validation errors", results.isEmpty());
  }

  @Test
  public void validateRAML10DataType_MustReturnErrorsOnNullAsText() {
    String text = null;

    // Null is reported as errors in the list rather than thrown.
    List<ValidationResult> results = RAMLValidationUtils.validateRAML10DataType(text);

    Assert.assertNotNull(results);
    Assert.assertFalse("Expected to have validation errors", results.isEmpty());
  }
}
