/*
 * Checks that LoadedExtensionInformation returns its three constructor values unchanged, and that
 * equals and hashCode follow those values. Mocks are compared by identity, so objects count as
 * equal here only when the same instances and version string are passed in.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.mockito.Mockito.mock;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.util.LazyValue;

public class LoadedExtensionInformationTest {

    private ExtensionModel mockExtensionModel;
    private LazyValue<String> mockSchema;
    private String minMuleVersion;
    private LoadedExtensionInformation loadedExtensionInformation;

    @Before
    public void setUp() {
        mockExtensionModel = mock(ExtensionModel.class);
        // Raw mock of the generic LazyValue; the schema is never evaluated, so only the reference
        // matters.
        mockSchema = mock(LazyValue.class);
        minMuleVersion = "4.3.0";
        loadedExtensionInformation = new LoadedExtensionInformation(mockExtensionModel, mockSchema, minMuleVersion);
    }

    @Test
    public void testGetExtensionModel() {
        assertEquals(mockExtensionModel, loadedExtensionInformation.getExtensionModel());
    }

    @Test
    public void testGetSchema() {
        assertEquals(mockSchema, loadedExtensionInformation.getSchema());
    }

    @Test
    public void testGetMinMuleVersion() {
        assertEquals(minMuleVersion, loadedExtensionInformation.getMinMuleVersion());
    }

    @Test
    public void testHashCode() {
        // Two objects built from identical arguments must share a hash code, as the equals and
        // hashCode contract requires.
        LoadedExtensionInformation sameObject = new LoadedExtensionInformation(mockExtensionModel, mockSchema, minMuleVersion);
        assertEquals(loadedExtensionInformation.hashCode(), sameObject.hashCode());
    }

    @Test
    public void testEquals() {
        LoadedExtensionInformation sameObject = new LoadedExtensionInformation(mockExtensionModel, mockSchema, minMuleVersion);
        // Every field differs in this object, so the inequality shows only that some difference
        // breaks equality, not which field is compared.
        LoadedExtensionInformation differentObject = new LoadedExtensionInformation(mock(ExtensionModel.class), mock(LazyValue.class), "4.2.0");

        assertEquals(loadedExtensionInformation, sameObject);
        assertNotEquals(loadedExtensionInformation, differentObject);
        assertNotEquals(null, loadedExtensionInformation);
        // An object of an unrelated type must compare unequal without throwing.
        assertNotEquals(loadedExtensionInformation, new Object());
    }
}
