/*
 * Unit tests for DeclarationSessionConfig, which holds four inputs: configuration element
 * declarations, global parameter declarations, dependencies and string session properties. Each
 * test builds Mockito mocks, passes them to the constructor and checks what the getters return.
 * Dependency mocks stub clone() to return the same mock, so equality and contains checks pass
 * whether or not the config clones dependencies. The tests also expect a NullPointerException for
 * null dependencies or null session properties, a returned properties map that does not follow
 * later changes to the caller's map, and a new list from each getDependencies call.
 */
package org.mule.tooling.client.internal.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.TopLevelParameterDeclaration;
import org.mule.tooling.client.api.descriptors.dependency.Dependency;

/**
 * Runs each test through Mockito's JUnit integration; all mocks here come from explicit mock()
 * calls, not from annotations.
 */
@RunWith(MockitoJUnitRunner.class)
public class DeclarationSessionConfigTest {

    /**
     * Shared fixtures rebuilt before every test; only testConstructorWithValidParameters uses
     * them, and the other tests create their own mocks.
     */
    private ConfigurationElementDeclaration mockConfigDeclaration;
    private TopLevelParameterDeclaration mockParameterDeclaration;
    private Dependency mockDependency;
    
    @Before
    public void setUp() {
        mockConfigDeclaration = mock(ConfigurationElementDeclaration.class);
        mockParameterDeclaration = mock(TopLevelParameterDeclaration.class);
        mockDependency = mock(Dependency.class);
        // A mock's unstubbed clone() returns null, so without this stub any cloned dependency list
        // would hold nulls and the dependency equality check in the first test would fail.
        when(mockDependency.clone()).thenReturn(mockDependency);
    }
    
    @Test
    public void testConstructorWithValidParameters() {
        List<ConfigurationElementDeclaration> configDeclarations = Arrays.asList(mockConfigDeclaration);
        List<TopLevelParameterDeclaration> parameterDeclarations = Arrays.asList(mockParameterDeclaration);
        List<Dependency> dependencies = Arrays.asList(mockDependency);
        Map<String, String> sessionProperties = new HashMap<String, String>();
        sessionProperties.put("key1", "value1");
        sessionProperties.put("key2", "value2");
        
        DeclarationSessionConfig config = new DeclarationSessionConfig(
            configDeclarations, parameterDeclarations, dependencies, sessionProperties);
        
        assertNotNull("Config should not be null", config);
        // List equality compares element by element, so this passes both for the same list
        // instance and for a copy holding the same mocks.
        assertEquals("Config declarations should match", 
            configDeclarations, config.getConfigurationElementDeclarations());
        assertEquals("Parameter declarations should match", 
            parameterDeclarations, config.getGlobalParameterDeclarations());
        assertEquals("Dependencies should match", 
            dependencies, config.getDependencies());
        // HashMap equality compares entries, so a copied map with key1=value1 and key2=value2 also
        // matches.
        assertEquals("Session properties should match", 
            sessionProperties, config.getSessionProperties());
    }
    
    @Test
    public void testConstructorWithEmptyLists() {
        // These are immutable empty collections, so the constructor must accept inputs it cannot
        // modify, and each getter must then report isEmpty().
        List<ConfigurationElementDeclaration> configDeclarations = Collections.emptyList();
        List<TopLevelParameterDeclaration> parameterDeclarations = Collections.emptyList();
        List<Dependency> dependencies = Collections.emptyList();
        Map<String, String> sessionProperties = Collections.emptyMap();
        
        DeclarationSessionConfig config = new DeclarationSessionConfig(
            configDeclarations, parameterDeclarations, dependencies, sessionProperties);
        
        assertNotNull("Config should not be null", config);
        assertTrue("Config declarations should be empty", config.getConfigurationElementDeclarations().isEmpty());
        assertTrue("Parameter declarations should be empty", config.getGlobalParameterDeclarations().isEmpty());
        assertTrue("Dependencies should be empty", config.getDependencies().isEmpty());
        assertTrue("Session properties should be empty", config.getSessionProperties().isEmpty());
    }
    
    /**
     * Passes only if the constructor throws NullPointerException; no other exception type and no
     * normal return will satisfy it.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullDependencies() {
        List<ConfigurationElementDeclaration> configDeclarations = Collections.emptyList();
        List<TopLevelParameterDeclaration> parameterDeclarations = Collections.emptyList();
        List<Dependency> dependencies = null;
        Map<String, String> sessionProperties = Collections.emptyMap();
        
        // The result is not kept because only the thrown exception is being checked.
        new DeclarationSessionConfig(configDeclarations, parameterDeclarations, dependencies, sessionProperties);
    }
    
    /**
     * Same check as the null-dependencies case, here for the session properties map, with all
     * three lists valid and empty.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullSessionProperties() {
        List<ConfigurationElementDeclaration> configDeclarations = Collections.emptyList();
        List<TopLevelParameterDeclaration> parameterDeclarations = Collections.emptyList();
        List<Dependency> dependencies = Collections.emptyList();
        Map<String, String> sessionProperties = null;
        
        new DeclarationSessionConfig(configDeclarations, parameterDeclarations, dependencies, sessionProperties);
    }
    
    @Test
    public void testSessionPropertiesAreDefensiveCopy() {
        Map<String, String> originalSessionProperties = new HashMap<String, String>();
        originalSessionProperties.put("original", "value");
        
        DeclarationSessionConfig config = new DeclarationSessionConfig(
            Collections.emptyList(), 
            Collections.emptyList(), 
            Collections.emptyList(), 
            originalSessionProperties);
        
        // The getter is called before the caller's map is changed, so this map must not be a live
        // view of that map.
        Map<String, String> returnedProperties = config.getSessionProperties();
        
        originalSessionProperties.put("modified", "newValue");
        
        // assertNotSame compares references, so this fails if the config hands back the caller's
        // own HashMap.
        assertNotSame("Session properties should be different instance", originalSessionProperties, returnedProperties);
        assertEquals("Original property should be preserved", "value", returnedProperties.get("original"));
        assertEquals("Original map should have new property", "newValue", originalSessionProperties.get("modified"));
        // After the change the caller's map holds {original, modified} while the returned map must
        // still hold only {original}, so looking up "modified" gives null.
        assertEquals("Returned map should not have new property", null, returnedProperties.get("modified"));
    }
    
    /**
     * Checks only that two non-null dependencies come back; because each clone() returns its own
     * mock, it cannot tell a clone from the original object.
     */
    @Test
    public void testDependenciesAreCloned() {
        Dependency mockDep1 = mock(Dependency.class);
        Dependency mockDep2 = mock(Dependency.class);
        // Without these stubs a cloning getter would put null in both slots and the assertNotNull
        // checks below would fail.
        when(mockDep1.clone()).thenReturn(mockDep1);
        when(mockDep2.clone()).thenReturn(mockDep2);
        
        // Arrays.asList gives a fixed-size list backed by the array, so the config must not need
        // to add to or remove from it.
        List<Dependency> originalDependencies = Arrays.asList(mockDep1, mockDep2);
        
        DeclarationSessionConfig config = new DeclarationSessionConfig(
            Collections.emptyList(), 
            Collections.emptyList(), 
            originalDependencies, 
            Collections.emptyMap());
        
        
        List<Dependency> returnedDependencies = config.getDependencies();
        
        // Size 2 shows the returned list has one entry per input dependency, with none dropped or
        // duplicated.
        assertEquals("Should have same number of dependencies", 2, returnedDependencies.size());
        assertNotNull("First dependency should be present", returnedDependencies.get(0));
        assertNotNull("Second dependency should be present", returnedDependencies.get(1));
    }
    
    /**
     * Checks that each getDependencies call builds a new list rather than returning a stored one.
     */
    @Test
    public void testMultipleDependencyRetrievalCallsReturnNewClones() {
        // Given
        Dependency mockDep = mock(Dependency.class);
        when(mockDep.clone()).thenReturn(mockDep);
        
        List<Dependency> originalDependencies = Arrays.asList(mockDep);
        
        DeclarationSessionConfig config = new DeclarationSessionConfig(
            Collections.emptyList(), 
            Collections.emptyList(), 
            originalDependencies, 
            Collections.emptyMap());
        
        // When
        List<Dependency> firstCall = config.getDependencies();
        // A second call on the same config, made with no change in between, so any difference from
        // the first result comes from the getter itself.
        List<Dependency> secondCall = config.getDependencies();
        
        // Then
        assertEquals("Both calls should have 1 dependency", 1, firstCall.size());
        assertEquals("Both calls should have 1 dependency", 1, secondCall.size());
        
        // Identity check on the two lists only; their elements may still be the same mock, since
        // clone() returns mockDep itself.
        assertNotSame("Different calls should return different instances", firstCall, secondCall);
        assertNotNull("First call should contain dependency", firstCall.get(0));
        assertNotNull("Second call should contain dependency", secondCall.get(0));
    }
    
    /**
     * Uses two distinct mocks per input kind, so a getter that dropped or duplicated an element
     * would change the size or fail a contains check.
     */
    @Test
    public void testGettersReturnCorrectValues() {
        // Given
        ConfigurationElementDeclaration config1 = mock(ConfigurationElementDeclaration.class);
        ConfigurationElementDeclaration config2 = mock(ConfigurationElementDeclaration.class);
        TopLevelParameterDeclaration param1 = mock(TopLevelParameterDeclaration.class);
        TopLevelParameterDeclaration param2 = mock(TopLevelParameterDeclaration.class);
        Dependency dep1 = mock(Dependency.class);
        Dependency dep2 = mock(Dependency.class);
        
        when(dep1.clone()).thenReturn(dep1);
        when(dep2.clone()).thenReturn(dep2);
        
        List<ConfigurationElementDeclaration> configDeclarations = Arrays.asList(config1, config2);
        List<TopLevelParameterDeclaration> parameterDeclarations = Arrays.asList(param1, param2);
        List<Dependency> dependencies = Arrays.asList(dep1, dep2);
        
        Map<String, String> sessionProperties = new HashMap<String, String>();
        sessionProperties.put("prop1", "val1");
        sessionProperties.put("prop2", "val2");
        
        DeclarationSessionConfig sessionConfig = new DeclarationSessionConfig(
            configDeclarations, parameterDeclarations, dependencies, sessionProperties);
        
        // When & Then
        List<ConfigurationElementDeclaration> retrievedConfigs = sessionConfig.getConfigurationElementDeclarations();
        assertEquals("Should have 2 config declarations", 2, retrievedConfigs.size());
        // contains relies on equals, and Mockito mocks keep Object identity equality, so this
        // finds only the exact mock passed in.
        assertTrue("Should contain config1", retrievedConfigs.contains(config1));
        assertTrue("Should contain config2", retrievedConfigs.contains(config2));
        
        List<TopLevelParameterDeclaration> retrievedParams = sessionConfig.getGlobalParameterDeclarations();
        assertEquals("Should have 2 parameter declarations", 2, retrievedParams.size());
        assertTrue("Should contain param1", retrievedParams.contains(param1));
        assertTrue("Should contain param2", retrievedParams.contains(param2));
        
        List<Dependency> retrievedDeps = sessionConfig.getDependencies();
        assertEquals("Should have 2 dependencies", 2, retrievedDeps.size());
        // Passes even if dependencies are cloned, because the dep1 stub returns dep1 itself.
        assertTrue("Should contain dep1", retrievedDeps.contains(dep1));
        assertTrue("Should contain dep2", retrievedDeps.contains(dep2));
        
        Map<String, String> retrievedProps = sessionConfig.getSessionProperties();
        assertEquals("Should have 2 properties", 2, retrievedProps.size());
        // Looks up each key on its own rather than comparing whole maps, so iteration order of the
        // returned map does not matter.
        assertEquals("Should contain prop1", "val1", retrievedProps.get("prop1"));
        assertEquals("Should contain prop2", "val2", retrievedProps.get("prop2"));
    }
    
    @Test
    public void testWithLargeLists() {
        // Given
        List<ConfigurationElementDeclaration> configDeclarations = new ArrayList<ConfigurationElementDeclaration>();
        List<TopLevelParameterDeclaration> parameterDeclarations = new ArrayList<TopLevelParameterDeclaration>();
        List<Dependency> dependencies = new ArrayList<Dependency>();
        
        // Each pass creates a new mock of every kind, giving ten distinct elements per list.
        for (int i = 0; i < 10; i++) {
            ConfigurationElementDeclaration config = mock(ConfigurationElementDeclaration.class);
            TopLevelParameterDeclaration param = mock(TopLevelParameterDeclaration.class);
            Dependency dep = mock(Dependency.class);
            // Each dependency gets its own clone stub; a single shared stub would not cover the
            // new mocks.
            when(dep.clone()).thenReturn(dep);
            
            configDeclarations.add(config);
            parameterDeclarations.add(param);
            dependencies.add(dep);
        }
        
        Map<String, String> sessionProperties = new HashMap<String, String>();
        for (int i = 0; i < 5; i++) {
            // Keys key0 to key4 are all distinct, so the map ends with five entries and none is
            // overwritten.
            sessionProperties.put("key" + i, "value" + i);
        }
        
        // When
        DeclarationSessionConfig config = new DeclarationSessionConfig(
            configDeclarations, parameterDeclarations, dependencies, sessionProperties);
        
        // Then
        assertEquals("Should have 10 config declarations", 10, config.getConfigurationElementDeclarations().size());
        assertEquals("Should have 10 parameter declarations", 10, config.getGlobalParameterDeclarations().size());
        // Every call to getDependencies may build a new list, and here only its size of 10 is
        // checked.
        assertEquals("Should have 10 dependencies", 10, config.getDependencies().size());
        assertEquals("Should have 5 session properties", 5, config.getSessionProperties().size());
    }
}
