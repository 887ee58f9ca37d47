/*
 * Unit tests for ModulesAnalyzer.getOptions, which the tests drive by asking the capabilities
 * service for its data formats and picking the one whose mime types contain the requested content
 * type. The tests then pass that format to a caller-supplied getter Function and expect each
 * returned config option as a DataWeaveModuleOption with string fields. setUp runs before every
 * test: it stubs two data formats, of which only the first supports the JSON content type, stubs
 * two config options, and builds a fresh analyzer. Each test mocks its own getter, chooses the
 * option set it returns, and then checks converted fields, thrown exceptions or call counts on the
 * service and getter.
 */
package org.mule.tooling.client.internal.dataweave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.el.DataFormat;
import org.mule.runtime.api.el.DataFormatConfigOption;
import org.mule.runtime.api.el.ExpressionLanguageCapabilitiesService;
import org.mule.tooling.client.api.dataweave.DataWeaveModuleOption;

/**
 * MockitoJUnitRunner reports stubs that a test never uses, so setUp stubs with lenient() because
 * most tests touch only part of the shared fixture.
 */
@RunWith(MockitoJUnitRunner.class)
public class ModulesAnalyzerTest {

  private static final String TEST_CONTENT_TYPE = "application/json";
  private static final String UNKNOWN_CONTENT_TYPE = "application/unknown";
  private static final String TEST_OPTION_NAME = "test-option";
  private static final String TEST_OPTION_TYPE = "string";
  private static final String TEST_OPTION_DESCRIPTION = "Test option description";
  private static final String TEST_DEFAULT_VALUE = "default-value";
  /**
   * Expected comma-joined form of the list stubbed for mockConfigOption, with no spaces, in list
   * order: value1, value2, value3 becomes "value1,value2,value3".
   */
  private static final String TEST_POSSIBLE_VALUES = "value1,value2,value3";

  @Mock
  private ExpressionLanguageCapabilitiesService mockExpressionLanguageCapabilitiesService;

  @Mock
  private DataFormat mockDataFormat;

  @Mock
  private DataFormat mockDataFormat2;

  @Mock
  private DataFormatConfigOption mockConfigOption;

  @Mock
  private DataFormatConfigOption mockConfigOption2;

  /**
   * One type mock is shared by every option; tests read the option type back as the string its
   * toString is stubbed to return.
   */
  @Mock
  private DataFormatConfigOption.ConfigOptionType mockOptionType;

  /**
   * Expectations on this rule must be registered before the call that throws, because statements
   * after a throwing call never run.
   */
  @Rule
  public ExpectedException expectedException = ExpectedException.none();

  private ModulesAnalyzer modulesAnalyzer;

  @Before
  public void setUp() {
    // Setup mock data formats with supported mime types
    Set<String> supportedMimeTypes = new HashSet<>();
    supportedMimeTypes.add(TEST_CONTENT_TYPE);
    // Only mockDataFormat lists the JSON content type, so a JSON lookup can match it alone and
    // never mockDataFormat2.
    lenient().when(mockDataFormat.getSupportedMimeTypes()).thenReturn(supportedMimeTypes);

    Set<String> unsupportedMimeTypes = new HashSet<>();
    unsupportedMimeTypes.add("application/xml");
    // mockDataFormat2 supports only XML, so it is present in the service's set but never matches
    // the content types used in these tests.
    lenient().when(mockDataFormat2.getSupportedMimeTypes()).thenReturn(unsupportedMimeTypes);

    // Setup supported data formats
    Set<DataFormat> supportedDataFormats = new HashSet<>(Arrays.asList(mockDataFormat, mockDataFormat2));
    // The formats come back in a HashSet with no defined order, so no test relies on which format
    // is inspected first.
    lenient().when(mockExpressionLanguageCapabilitiesService.getSupportedDataFormats()).thenReturn(supportedDataFormats);

    // Setup mock config option
    lenient().when(mockConfigOption.getName()).thenReturn(TEST_OPTION_NAME);
    lenient().when(mockConfigOption.getType()).thenReturn(mockOptionType);
    // Stubbing toString on a mock is how the tests control the string that the option's type
    // becomes after conversion.
    lenient().when(mockOptionType.toString()).thenReturn(TEST_OPTION_TYPE);
    lenient().when(mockConfigOption.getDescription()).thenReturn(TEST_OPTION_DESCRIPTION);
    lenient().when(mockConfigOption.getDefaultValue()).thenReturn(Optional.of(TEST_DEFAULT_VALUE));
    lenient().when(mockConfigOption.getPossibleValues()).thenReturn(Arrays.asList("value1", "value2", "value3"));

    // Setup mock config option 2
    lenient().when(mockConfigOption2.getName()).thenReturn("option2");
    lenient().when(mockConfigOption2.getType()).thenReturn(mockOptionType);
    lenient().when(mockConfigOption2.getDescription()).thenReturn("Option 2");
    // The second option has an empty default and an empty possible-value list, so it exercises the
    // fallback conversions without failing.
    lenient().when(mockConfigOption2.getDefaultValue()).thenReturn(Optional.empty());
    lenient().when(mockConfigOption2.getPossibleValues()).thenReturn(Collections.emptyList());

    // A new analyzer per test keeps call counts verified in one test from leaking into another.
    modulesAnalyzer = new ModulesAnalyzer(mockExpressionLanguageCapabilitiesService);
  }

  @Test
  public void testConstructor() {
    // When & Then
    ModulesAnalyzer analyzer = new ModulesAnalyzer(mockExpressionLanguageCapabilitiesService);
    assertNotNull("Analyzer should be created successfully", analyzer);
  }

  @Test
  public void testConstructorWithNullService() {
    // When & Then
    ModulesAnalyzer analyzer = new ModulesAnalyzer(null);
    // The constructor accepts a null service; the failure only appears later, when getOptions is
    // called (see the null-service test below).
    assertNotNull("Analyzer should be created even with null service", analyzer);
  }

  @Test
  public void testGetOptionsWithSingleOption() {
    // Given
    Set<DataFormatConfigOption> configOptions = new HashSet<>();
    configOptions.add(mockConfigOption);

    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    // The getter is stubbed only for the JSON-matching format, so the test confirms that this
    // format is the one handed to it.
    when(getter.apply(mockDataFormat)).thenReturn(configOptions);

    // When
    List<DataWeaveModuleOption> result = modulesAnalyzer.getOptions(TEST_CONTENT_TYPE, getter);

    // Then
    assertNotNull("Result should not be null", result);
    assertEquals("Should have one option", 1, result.size());

    DataWeaveModuleOption option = result.get(0);
    assertEquals("Option name should match", TEST_OPTION_NAME, option.getName());
    assertEquals("Option type should match", TEST_OPTION_TYPE, option.getType());
    assertEquals("Option description should match", TEST_OPTION_DESCRIPTION, option.getDescription());
    assertEquals("Option default value should match", TEST_DEFAULT_VALUE, option.getDefaultValue());
    assertEquals("Option possible values should match", TEST_POSSIBLE_VALUES, option.getPossibleValues());

    // Pins the current behaviour that a single getOptions call queries the service for its data
    // formats twice; an implementation that queries once would fail this verification.
    verify(mockExpressionLanguageCapabilitiesService, times(2)).getSupportedDataFormats();
    // Plain verify means exactly one call, so the getter is applied once, to the matched format
    // only.
    verify(getter).apply(mockDataFormat);
  }

  @Test
  public void testGetOptionsWithMultipleOptions() {
    // Given
    Set<DataFormatConfigOption> configOptions = new HashSet<>();
    configOptions.add(mockConfigOption);
    configOptions.add(mockConfigOption2);

    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    when(getter.apply(mockDataFormat)).thenReturn(configOptions);

    // When
    List<DataWeaveModuleOption> result = modulesAnalyzer.getOptions(TEST_CONTENT_TYPE, getter);

    // Then
    assertNotNull("Result should not be null", result);
    // A HashSet gives the options no order, so names are collected and checked with contains
    // instead of by index.
    assertEquals("Should have two options", 2, result.size());

    // Verify both options are present
    List<String> optionNames = new ArrayList<>();
    for (DataWeaveModuleOption option : result) {
      optionNames.add(option.getName());
    }
    assertTrue("Should contain first option", optionNames.contains(TEST_OPTION_NAME));
    assertTrue("Should contain second option", optionNames.contains("option2"));

    verify(mockExpressionLanguageCapabilitiesService, times(2)).getSupportedDataFormats();
    verify(getter).apply(mockDataFormat);
  }

  @Test
  public void testGetOptionsWithEmptyOptions() {
    // Given
    Set<DataFormatConfigOption> configOptions = new HashSet<>();

    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    when(getter.apply(mockDataFormat)).thenReturn(configOptions);

    // When
    List<DataWeaveModuleOption> result = modulesAnalyzer.getOptions(TEST_CONTENT_TYPE, getter);

    // Then
    assertNotNull("Result should not be null", result);
    // An empty option set gives an empty list rather than an exception, because the content type
    // itself still matched a format.
    assertEquals("Should have no options", 0, result.size());

    verify(mockExpressionLanguageCapabilitiesService, times(2)).getSupportedDataFormats();
    verify(getter).apply(mockDataFormat);
  }

  @Test
  public void testGetOptionsWithUnknownContentType() {
    // Given
    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    expectedException.expect(IllegalArgumentException.class);
    // The expected message embeds the requested content type: for application/unknown it reads
    // "Module for application/unknown not found".
    expectedException.expectMessage("Module for " + UNKNOWN_CONTENT_TYPE + " not found");

    // When & Then
    modulesAnalyzer.getOptions(UNKNOWN_CONTENT_TYPE, getter);
  }

  @Test
  public void testGetOptionsWithNullContentType() {
    // Given
    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    expectedException.expect(IllegalArgumentException.class);
    // String concatenation turns a null content type into the literal text null, so a null lookup
    // fails with the same message shape.
    expectedException.expectMessage("Module for null not found");

    // When & Then
    modulesAnalyzer.getOptions(null, getter);
  }

  @Test
  public void testGetOptionsWithEmptyContentType() {
    // Given
    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    expectedException.expect(IllegalArgumentException.class);
    // An empty content type leaves two spaces between "for" and "not" in the expected message.
    expectedException.expectMessage("Module for  not found");

    // When & Then
    modulesAnalyzer.getOptions("", getter);
  }

  @Test
  public void testGetOptionsWithNullGetter() {
    // Given
    Set<DataFormatConfigOption> configOptions = new HashSet<>();
    configOptions.add(mockConfigOption);
    // Should throw NullPointerException when getter is null
    try {
      // With a null getter the call must end in NullPointerException when the getter is applied,
      // not in IllegalArgumentException.
      modulesAnalyzer.getOptions(TEST_CONTENT_TYPE, null);
      fail("Should have thrown NullPointerException");
    } catch (NullPointerException e) {
      // Expected behavior
    }
    // Both service calls are still verified, which shows the format lookup finishes before the
    // null getter is used.
    verify(mockExpressionLanguageCapabilitiesService, times(2)).getSupportedDataFormats();
  }

  @Test
  public void testGetOptionsWithEmptyDataFormats() {
    // Given
    when(mockExpressionLanguageCapabilitiesService.getSupportedDataFormats()).thenReturn(Collections.emptySet());

    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    expectedException.expect(IllegalArgumentException.class);
    expectedException.expectMessage("Module for " + TEST_CONTENT_TYPE + " not found");

    // When & Then
    modulesAnalyzer.getOptions(TEST_CONTENT_TYPE, getter);
  }

  @Test
  public void testGetOptionsWithNullDataFormats() {
    // Given
    when(mockExpressionLanguageCapabilitiesService.getSupportedDataFormats()).thenReturn(null);

    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    // Should throw NullPointerException when supported data formats is null
    try {
      modulesAnalyzer.getOptions(TEST_CONTENT_TYPE, getter);
      fail("Should have thrown NullPointerException");
    } catch (NullPointerException e) {
      // Expected behavior
    }
  }

  @Test
  public void testGetOptionsWithOptionHavingNullDefaultValue() {
    // Given
    DataFormatConfigOption optionWithNullDefault = mock(DataFormatConfigOption.class);
    when(optionWithNullDefault.getName()).thenReturn("null-default-option");
    when(optionWithNullDefault.getType()).thenReturn(mockOptionType);
    when(optionWithNullDefault.getDescription()).thenReturn("Option with null default");
    // Despite the test name, the default is an empty Optional; the expected conversion turns both
    // it and the empty list into empty strings.
    when(optionWithNullDefault.getDefaultValue()).thenReturn(Optional.empty());
    when(optionWithNullDefault.getPossibleValues()).thenReturn(Collections.emptyList());

    Set<DataFormatConfigOption> configOptions = new HashSet<>();
    configOptions.add(optionWithNullDefault);

    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    when(getter.apply(mockDataFormat)).thenReturn(configOptions);

    // When
    List<DataWeaveModuleOption> result = modulesAnalyzer.getOptions(TEST_CONTENT_TYPE, getter);

    // Then
    assertNotNull("Result should not be null", result);
    assertEquals("Should have one option", 1, result.size());

    DataWeaveModuleOption option = result.get(0);
    assertEquals("Option name should match", "null-default-option", option.getName());
    // An empty Optional default becomes "", not null, so callers can read the field without a null
    // check.
    assertEquals("Option default value should be empty string", "", option.getDefaultValue());
    assertEquals("Option possible values should be empty string", "", option.getPossibleValues());
  }

  @Test
  public void testGetOptionsWithOptionHavingNullPossibleValues() {
    // Given
    DataFormatConfigOption optionWithNullPossibleValues = mock(DataFormatConfigOption.class);
    when(optionWithNullPossibleValues.getName()).thenReturn("null-possible-values-option");
    when(optionWithNullPossibleValues.getType()).thenReturn(mockOptionType);
    when(optionWithNullPossibleValues.getDescription()).thenReturn("Option with null possible values");
    when(optionWithNullPossibleValues.getDefaultValue()).thenReturn(Optional.of("default"));
    // A null possible-value list, unlike an empty one, is expected to end the conversion with
    // NullPointerException.
    when(optionWithNullPossibleValues.getPossibleValues()).thenReturn(null);

    Set<DataFormatConfigOption> configOptions = new HashSet<>();
    configOptions.add(optionWithNullPossibleValues);

    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    when(getter.apply(mockDataFormat)).thenReturn(configOptions);

    // Should throw NullPointerException when possible values is null
    try {
      modulesAnalyzer.getOptions(TEST_CONTENT_TYPE, getter);
      fail("Should have thrown NullPointerException");
    } catch (NullPointerException e) {
      // Expected behavior
    }
  }

  @Test
  public void testGetOptionsWithComplexPossibleValues() {
    // Given
    DataFormatConfigOption complexOption = mock(DataFormatConfigOption.class);
    when(complexOption.getName()).thenReturn("complex-option");
    when(complexOption.getType()).thenReturn(mockOptionType);
    when(complexOption.getDescription()).thenReturn("Complex option");
    // A non-string default value is expected to be rendered as text: Optional.of(123) becomes
    // "123".
    when(complexOption.getDefaultValue()).thenReturn(Optional.of(123));

    // Create a list with various types of objects
    List<Object> complexPossibleValues = Arrays.asList("string-value", 123, true, new Object() {
      @Override
      public String toString() {
        return "custom-object";
      }
    });
    when(complexOption.getPossibleValues()).thenReturn(complexPossibleValues);

    Set<DataFormatConfigOption> configOptions = new HashSet<>();
    configOptions.add(complexOption);

    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    when(getter.apply(mockDataFormat)).thenReturn(configOptions);

    // When
    List<DataWeaveModuleOption> result = modulesAnalyzer.getOptions(TEST_CONTENT_TYPE, getter);

    // Then
    assertNotNull("Result should not be null", result);
    assertEquals("Should have one option", 1, result.size());

    DataWeaveModuleOption option = result.get(0);
    assertEquals("Option name should match", "complex-option", option.getName());
    assertEquals("Option default value should be converted to string", "123", option.getDefaultValue());
    // Elements are joined with a bare comma in list order: "string-value", 123, true and the
    // custom object give "string-value,123,true,custom-object".
    assertEquals("Option possible values should be joined correctly", "string-value,123,true,custom-object",
                 option.getPossibleValues());
  }

  @Test
  public void testGetOptionsCallsGetSupportedDataFormats() {
    // Given
    Set<DataFormatConfigOption> configOptions = new HashSet<>();
    configOptions.add(mockConfigOption);

    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    when(getter.apply(mockDataFormat)).thenReturn(configOptions);

    // When
    modulesAnalyzer.getOptions(TEST_CONTENT_TYPE, getter);

    // Then
    // Verify that getSupportedDataFormats is called twice
    verify(mockExpressionLanguageCapabilitiesService, times(2)).getSupportedDataFormats();
  }

  @Test
  public void testGetOptionsWithMultipleDataFormatsMatchingContentType() {
    // Given
    // Both data formats support the same content type
    Set<String> supportedMimeTypes = new HashSet<>();
    supportedMimeTypes.add(TEST_CONTENT_TYPE);
    // Re-stubbing both formats with the same set makes two formats match the JSON content type,
    // overriding the split set up in setUp.
    lenient().when(mockDataFormat.getSupportedMimeTypes()).thenReturn(supportedMimeTypes);
    lenient().when(mockDataFormat2.getSupportedMimeTypes()).thenReturn(supportedMimeTypes);

    Set<DataFormatConfigOption> configOptions = new HashSet<>();
    configOptions.add(mockConfigOption);

    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    // The any() matcher lets the getter answer for whichever matching format the analyzer picks,
    // since the HashSet order is not defined.
    when(getter.apply(any(DataFormat.class))).thenReturn(configOptions);

    // When
    List<DataWeaveModuleOption> result = modulesAnalyzer.getOptions(TEST_CONTENT_TYPE, getter);

    // Then
    assertNotNull("Result should not be null", result);
    // One option rather than two shows that options from the second matching format are not merged
    // into the result.
    assertEquals("Should have one option", 1, result.size());

    // The getter should be called only once
    verify(getter).apply(any(DataFormat.class));
  }

  @Test
  public void testGetOptionsWithNullExpressionLanguageCapabilitiesService() {
    // Given
    ModulesAnalyzer analyzerWithNullService = new ModulesAnalyzer(null);

    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    // Should throw NullPointerException when service is null
    try {
      // The null service passed to the constructor is expected to fail here as a
      // NullPointerException on first use.
      analyzerWithNullService.getOptions(TEST_CONTENT_TYPE, getter);
      fail("Should have thrown NullPointerException");
    } catch (NullPointerException e) {
      // Expected behavior
    }
  }

  @Test
  public void testToRestModelConversionWithAllFields() {
    // Given
    Set<DataFormatConfigOption> configOptions = new HashSet<>();
    configOptions.add(mockConfigOption);

    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    when(getter.apply(mockDataFormat)).thenReturn(configOptions);

    // When
    List<DataWeaveModuleOption> result = modulesAnalyzer.getOptions(TEST_CONTENT_TYPE, getter);

    // Then
    assertNotNull("Result should not be null", result);
    assertEquals("Should have one option", 1, result.size());

    DataWeaveModuleOption option = result.get(0);
    assertEquals("Name should be set", TEST_OPTION_NAME, option.getName());
    // The type field comes from the option type's toString, which setUp stubs to "string".
    assertEquals("Type should be converted to string", TEST_OPTION_TYPE, option.getType());
    assertEquals("Description should be set", TEST_OPTION_DESCRIPTION, option.getDescription());
    assertEquals("Default value should be converted to string", TEST_DEFAULT_VALUE, option.getDefaultValue());
    // This checks the same comma-joined value as TEST_POSSIBLE_VALUES, confirming the joined form
    // for the shared fixture option.
    assertEquals("Possible values should be joined with comma", TEST_POSSIBLE_VALUES, option.getPossibleValues());
  }

  @Test
  public void testByContentTypeMethodThroughPublicMethod() {
    // This test verifies the content type lookup through the public getOptions method
    // Given
    Set<DataFormatConfigOption> configOptions = new HashSet<>();
    configOptions.add(mockConfigOption);

    @SuppressWarnings("unchecked")
    Function<DataFormat, Set<DataFormatConfigOption>> getter = mock(Function.class);
    when(getter.apply(mockDataFormat)).thenReturn(configOptions);

    // When - Test with a supported content type
    List<DataWeaveModuleOption> result1 = modulesAnalyzer.getOptions(TEST_CONTENT_TYPE, getter);

    // Then
    assertNotNull("Result should not be null for supported content type", result1);
    assertEquals("Should have one option for supported content type", 1, result1.size());

    // When - Test with an unsupported content type
    try {
      // The getter is never stubbed for this content type; the lookup is expected to fail before
      // the getter is applied.
      modulesAnalyzer.getOptions(UNKNOWN_CONTENT_TYPE, getter);
      fail("Should have thrown IllegalArgumentException for unsupported content type");
    } catch (IllegalArgumentException e) {
      // Then
      assertTrue("Exception message should contain content type",
                 e.getMessage().contains(UNKNOWN_CONTENT_TYPE));
    }
  }
}
