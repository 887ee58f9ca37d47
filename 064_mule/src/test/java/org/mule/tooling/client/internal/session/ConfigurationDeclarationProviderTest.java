/*
 * Pins down how ConfigurationDeclarationProvider looks up configurations by name. It is built from
 * a list of ConfigurationElementDeclaration mocks, each stubbed so getRefName returns a fixed
 * string, and getConfigDeclaration(name) must return an Optional holding the declaration whose ref
 * name equals the argument exactly, or an empty Optional. Each test arranges its own list, builds
 * a fresh provider and queries it, so no provider state carries from one test to the next. The
 * cases cover empty, single and hundred-entry lists, case sensitivity, punctuation and whitespace
 * in names, and null or empty names, with a parameterized nested class for inputs that must miss.
 */
package org.mule.tooling.client.internal.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;

@RunWith(MockitoJUnitRunner.class)
public class ConfigurationDeclarationProviderTest {

  /**
   * Shared declarations, recreated by setUp before every test so stubbing from one test never
   * carries into another; they answer config1, config2 and config3 as ref names.
   */
  private ConfigurationElementDeclaration mockConfig1;
  private ConfigurationElementDeclaration mockConfig2;
  private ConfigurationElementDeclaration mockConfig3;

  @Before
  public void setUp() {
    mockConfig1 = mock(ConfigurationElementDeclaration.class);
    mockConfig2 = mock(ConfigurationElementDeclaration.class);
    mockConfig3 = mock(ConfigurationElementDeclaration.class);
    
    // The provider matches on whatever getRefName returns, so each mock needs a distinct name or
    // lookups could not tell them apart.
    when(mockConfig1.getRefName()).thenReturn("config1");
    when(mockConfig2.getRefName()).thenReturn("config2");
    when(mockConfig3.getRefName()).thenReturn("config3");
  }

  /**
   * Proves only that construction succeeds with three entries; the later tests check what lookups
   * return.
   */
  @Test
  public void testConstructorWithValidConfigurationDeclarations() {
    // Arrange
    List<ConfigurationElementDeclaration> configDeclarations = Arrays.asList(mockConfig1, mockConfig2, mockConfig3);
    
    // Act
    ConfigurationDeclarationProvider provider = new ConfigurationDeclarationProvider(configDeclarations);
    
    // Assert
    assertNotNull("Provider should not be null", provider);
  }

  /**
   * An empty list must be accepted at construction, not rejected; no lookup is made against it
   * here.
   */
  @Test
  public void testConstructorWithEmptyList() {
    // Arrange
    List<ConfigurationElementDeclaration> configDeclarations = Collections.emptyList();
    
    // Act
    ConfigurationDeclarationProvider provider = new ConfigurationDeclarationProvider(configDeclarations);
    
    // Assert
    assertNotNull("Provider should not be null", provider);
  }

  @Test
  public void testGetConfigDeclarationWithExistingConfig() {
    // Arrange
    List<ConfigurationElementDeclaration> configDeclarations = Arrays.asList(mockConfig1, mockConfig2);
    // Only config1 and config2 are supplied, so mockConfig3 plays no part in this lookup.
    ConfigurationDeclarationProvider provider = new ConfigurationDeclarationProvider(configDeclarations);
    
    // Act
    Optional<ConfigurationElementDeclaration> result = provider.getConfigDeclaration("config1");
    
    // Assert
    assertTrue("Config should be present", result.isPresent());
    // Mocks keep Object's identity equals, so this passes only if the very instance that was put
    // in comes back, not merely some declaration.
    assertEquals("Should return correct config", mockConfig1, result.get());
  }

  /**
   * Runs testGetConfigDeclarationNotFound once for each row of data(), each time against a
   * provider holding only config1 and config2, so none of the looked-up names may match.
   */
  @RunWith(Parameterized.class)
  public static class GetConfigDeclarationNotFoundTests {


    /**
     * testName is the first value of each row, which the {0} pattern on the Parameters method
     * turns into that run's display label.
     */
    private String testName;
    private String configName;
    private String expectedMessage;

    /**
     * This nested class has its own mocks because a static nested class cannot see the outer
     * test's instance fields.
     */
    private ConfigurationElementDeclaration mockConfig1;
    private ConfigurationElementDeclaration mockConfig2;

    /**
     * Each row is {label, name to look up, assertion message}, handed to the constructor in that
     * order.
     */
    @Parameterized.Parameters(name = "{0}")
    public static Collection<Object[]> data() {
      // The null row must yield empty here only because no declaration in this fixture has a null
      // ref name; testConfigWithNullRefName shows a null lookup does match when one does. Likewise
      // "" misses here but hits in testEmptyConfigNameString.
      return Arrays.asList(new Object[][] {
        {
          "nonExistentConfig", "nonExistent", "Config should not be present"
        },
        {
          "nullName", null, "Config should not be present for null name"
        },
        {
          "emptyString", "", "Config should not be present for empty string"
        }
        });
    }

    /**
     * Parameterized makes a new instance for every row and passes that row's three values in
     * declaration order.
     */
    public GetConfigDeclarationNotFoundTests(String testName, String configName, String expectedMessage) {
      this.testName = testName;
      this.configName = configName;
      this.expectedMessage = expectedMessage;
    }

    @Before
    public void setUp() {
      mockConfig1 = mock(ConfigurationElementDeclaration.class);
      mockConfig2 = mock(ConfigurationElementDeclaration.class);
      
      // Same names as the outer setUp, so the not-found cases face the same kind of fixture as the
      // found cases.
      when(mockConfig1.getRefName()).thenReturn("config1");
      when(mockConfig2.getRefName()).thenReturn("config2");
    }

    @Test
    public void testGetConfigDeclarationNotFound() {
      // Arrange
      List<ConfigurationElementDeclaration> configDeclarations = Arrays.asList(mockConfig1, mockConfig2);
      ConfigurationDeclarationProvider provider = new ConfigurationDeclarationProvider(configDeclarations);

      // Act
      Optional<ConfigurationElementDeclaration> result = provider.getConfigDeclaration(configName);

      // Assert
      assertFalse(expectedMessage, result.isPresent());
    }
  }

  /**
   * Three unrelated names in one provider; each lookup must return its own instance, showing
   * entries do not overwrite or shadow each other.
   */
  @Test
  public void testMultipleConfigsWithDifferentNames() {
    // Arrange
    ConfigurationElementDeclaration config1 = mock(ConfigurationElementDeclaration.class);
    ConfigurationElementDeclaration config2 = mock(ConfigurationElementDeclaration.class);
    ConfigurationElementDeclaration config3 = mock(ConfigurationElementDeclaration.class);
    
    when(config1.getRefName()).thenReturn("httpConfig");
    when(config2.getRefName()).thenReturn("dbConfig");
    when(config3.getRefName()).thenReturn("fileConfig");
    
    List<ConfigurationElementDeclaration> configDeclarations = Arrays.asList(config1, config2, config3);
    ConfigurationDeclarationProvider provider = new ConfigurationDeclarationProvider(configDeclarations);
    
    // Act & Assert
    Optional<ConfigurationElementDeclaration> httpResult = provider.getConfigDeclaration("httpConfig");
    assertTrue("HTTP config should be present", httpResult.isPresent());
    // Checking identity for every entry catches a lookup that returns the wrong element even when
    // something is present.
    assertEquals("Should return correct HTTP config", config1, httpResult.get());
    
    Optional<ConfigurationElementDeclaration> dbResult = provider.getConfigDeclaration("dbConfig");
    assertTrue("DB config should be present", dbResult.isPresent());
    assertEquals("Should return correct DB config", config2, dbResult.get());
    
    Optional<ConfigurationElementDeclaration> fileResult = provider.getConfigDeclaration("fileConfig");
    assertTrue("File config should be present", fileResult.isPresent());
    assertEquals("Should return correct File config", config3, fileResult.get());
  }

  /**
   * Matching is exact and case-sensitive: "MyConfig" must hit, while "myconfig" and "MYCONFIG"
   * must both miss.
   */
  @Test
  public void testCaseSensitiveConfigNames() {
    // Arrange
    ConfigurationElementDeclaration config = mock(ConfigurationElementDeclaration.class);
    when(config.getRefName()).thenReturn("MyConfig");
    
    List<ConfigurationElementDeclaration> configDeclarations = Arrays.asList(config);
    ConfigurationDeclarationProvider provider = new ConfigurationDeclarationProvider(configDeclarations);
    
    // Act & Assert
    Optional<ConfigurationElementDeclaration> exactMatch = provider.getConfigDeclaration("MyConfig");
    assertTrue("Exact case match should be found", exactMatch.isPresent());
    assertEquals("Should return correct config", config, exactMatch.get());
    
    Optional<ConfigurationElementDeclaration> lowerCase = provider.getConfigDeclaration("myconfig");
    assertFalse("Lower case should not match", lowerCase.isPresent());
    
    Optional<ConfigurationElementDeclaration> upperCase = provider.getConfigDeclaration("MYCONFIG");
    assertFalse("Upper case should not match", upperCase.isPresent());
  }

  @Test
  public void testConfigWithSpecialCharactersInName() {
    // Arrange
    ConfigurationElementDeclaration config = mock(ConfigurationElementDeclaration.class);
    // Dashes, underscores and dots must be taken literally, so the lookup may not split, strip or
    // rewrite the name.
    when(config.getRefName()).thenReturn("config-with-dashes_and_underscores.and.dots");
    
    List<ConfigurationElementDeclaration> configDeclarations = Arrays.asList(config);
    ConfigurationDeclarationProvider provider = new ConfigurationDeclarationProvider(configDeclarations);
    
    // Act
    Optional<ConfigurationElementDeclaration> result = provider.getConfigDeclaration("config-with-dashes_and_underscores.and.dots");
    
    // Assert
    assertTrue("Config with special characters should be found", result.isPresent());
    assertEquals("Should return correct config", config, result.get());
  }

  @Test
  public void testLargeNumberOfConfigurations() {
    // Arrange
    List<ConfigurationElementDeclaration> configDeclarations = new ArrayList<>();
    // Builds 100 declarations named config0 through config99, all in one list.
    for (int i = 0; i < 100; i++) {
      ConfigurationElementDeclaration config = mock(ConfigurationElementDeclaration.class);
      when(config.getRefName()).thenReturn("config" + i);
      configDeclarations.add(config);
    }
    
    ConfigurationDeclarationProvider provider = new ConfigurationDeclarationProvider(configDeclarations);
    
    // Act & Assert - first, middle, last and one past the end
    Optional<ConfigurationElementDeclaration> firstConfig = provider.getConfigDeclaration("config0");
    assertTrue("First config should be found", firstConfig.isPresent());
    
    Optional<ConfigurationElementDeclaration> middleConfig = provider.getConfigDeclaration("config50");
    assertTrue("Middle config should be found", middleConfig.isPresent());
    
    Optional<ConfigurationElementDeclaration> lastConfig = provider.getConfigDeclaration("config99");
    assertTrue("Last config should be found", lastConfig.isPresent());
    
    Optional<ConfigurationElementDeclaration> nonExistent = provider.getConfigDeclaration("config100");
    assertFalse("Non-existent config should not be found", nonExistent.isPresent());
  }

  @Test
  public void testConfigWithNullRefName() {
    // Arrange
    ConfigurationElementDeclaration configWithNullName = mock(ConfigurationElementDeclaration.class);
    ConfigurationElementDeclaration configWithValidName = mock(ConfigurationElementDeclaration.class);
    
    // The null ref name comes first in the list, so a provider that failed on null names would
    // fail before reaching validConfig.
    when(configWithNullName.getRefName()).thenReturn(null);
    when(configWithValidName.getRefName()).thenReturn("validConfig");
    
    List<ConfigurationElementDeclaration> configDeclarations = Arrays.asList(configWithNullName, configWithValidName);
    ConfigurationDeclarationProvider provider = new ConfigurationDeclarationProvider(configDeclarations);
    
    // Act & Assert
    Optional<ConfigurationElementDeclaration> validResult = provider.getConfigDeclaration("validConfig");
    assertTrue("Valid config should be found", validResult.isPresent());
    assertEquals("Should return valid config", configWithValidName, validResult.get());
    
    // A null key must return the declaration whose ref name is null, so the provider may neither
    // drop nor reject null-named entries.
    Optional<ConfigurationElementDeclaration> nullResult = provider.getConfigDeclaration(null);
    assertTrue("Config with null name should be accessible via null key", nullResult.isPresent());
    assertEquals("Should return config with null name", configWithNullName, nullResult.get());
  }

  @Test
  public void testEmptyConfigNameString() {
    // Arrange
    ConfigurationElementDeclaration configWithEmptyName = mock(ConfigurationElementDeclaration.class);
    // The empty string is a name in its own right: it matches a declaration whose ref name is also
    // empty.
    when(configWithEmptyName.getRefName()).thenReturn("");
    
    List<ConfigurationElementDeclaration> configDeclarations = Arrays.asList(configWithEmptyName);
    ConfigurationDeclarationProvider provider = new ConfigurationDeclarationProvider(configDeclarations);
    
    // Act
    Optional<ConfigurationElementDeclaration> result = provider.getConfigDeclaration("");
    
    // Assert
    assertTrue("Config with empty name should be found", result.isPresent());
    assertEquals("Should return config with empty name", configWithEmptyName, result.get());
  }

  @Test
  public void testSingleConfigurationProvider() {
    // Arrange
    ConfigurationElementDeclaration singleConfig = mock(ConfigurationElementDeclaration.class);
    // A one-element list is the smallest fixture that still shows a hit and a miss side by side.
    when(singleConfig.getRefName()).thenReturn("onlyConfig");
    
    List<ConfigurationElementDeclaration> configDeclarations = Arrays.asList(singleConfig);
    ConfigurationDeclarationProvider provider = new ConfigurationDeclarationProvider(configDeclarations);
    
    // Act & Assert
    Optional<ConfigurationElementDeclaration> foundConfig = provider.getConfigDeclaration("onlyConfig");
    assertTrue("Single config should be found", foundConfig.isPresent());
    assertEquals("Should return the single config", singleConfig, foundConfig.get());
    
    // Any name other than the single ref name must give an empty Optional rather than the only
    // entry.
    Optional<ConfigurationElementDeclaration> notFound = provider.getConfigDeclaration("differentConfig");
    assertFalse("Different config name should not be found", notFound.isPresent());
  }

  @Test
  public void testWhitespaceInConfigNames() {
    // Arrange
    ConfigurationElementDeclaration configWithSpaces = mock(ConfigurationElementDeclaration.class);
    ConfigurationElementDeclaration configWithTabs = mock(ConfigurationElementDeclaration.class);
    
    when(configWithSpaces.getRefName()).thenReturn("config with spaces");
    // The tab escapes make real tab characters, so this name differs from the spaced one only in
    // its whitespace.
    when(configWithTabs.getRefName()).thenReturn("config\twith\ttabs");
    
    List<ConfigurationElementDeclaration> configDeclarations = Arrays.asList(configWithSpaces, configWithTabs);
    ConfigurationDeclarationProvider provider = new ConfigurationDeclarationProvider(configDeclarations);
    
    // Act & Assert
    Optional<ConfigurationElementDeclaration> spacesResult = provider.getConfigDeclaration("config with spaces");
    assertTrue("Config with spaces should be found", spacesResult.isPresent());
    assertEquals("Should return config with spaces", configWithSpaces, spacesResult.get());
    
    // Each whitespace variant must match only itself, so the lookup may not trim, collapse or
    // normalize whitespace.
    Optional<ConfigurationElementDeclaration> tabsResult = provider.getConfigDeclaration("config\twith\ttabs");
    assertTrue("Config with tabs should be found", tabsResult.isPresent());
    assertEquals("Should return config with tabs", configWithTabs, tabsResult.get());
  }
}
