package org.mule.tooling.client.internal.artifact;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.mockito.ArgumentMatchers;
import org.mockito.MockedStatic;
import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.module.tooling.internal.dsl.ArtifactDeclarationXmlSerializer;
import org.mule.tooling.client.api.artifact.declaration.request.JsonArtifactDeserializationRequest;
import org.mule.tooling.client.api.artifact.declaration.request.JsonArtifactSerializationRequest;
import org.mule.tooling.client.api.artifact.declaration.request.XmlArtifactDeserializationRequest;
import org.mule.tooling.client.api.artifact.declaration.request.XmlArtifactSerializationRequest;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * Test class for DefaultArtifactSerializationService.
 * <p>
 * This test class verifies the serialization and deserialization of artifact declarations
 * in different formats (XML and JSON), the validation of the requests, and the
 * invokeMethod bridge, which uses a Serializer to deserialize the incoming request
 * and to serialize the result of the invoked service method.
 */
public class DefaultArtifactSerializationServiceTest {

    private DefaultArtifactSerializationService service;
    /**
     * Mock serializer used by the invokeMethod bridge to deserialize requests and serialize results.
     */
    private Serializer serializer;
    /**
     * The expectation must be set before the call that throws, because no statement after that
     * call runs.
     */
    @Rule
    /**
     * Rule for testing expected exceptions.
     */
    public ExpectedException expectedException = ExpectedException.none();

    @Before
    public void setup() {
        MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider = mock(MuleRuntimeExtensionModelProvider.class);
        MavenClient mavenClient = mock(MavenClient.class);
        serializer = mock(Serializer.class);
        ExtensionModel extensionModel = mock(ExtensionModel.class);
        // The service gets a list holding a single mocked extension model plus the mocked
        // serializer used by invokeMethod.
        service = new DefaultArtifactSerializationService(singletonList(extensionModel), muleRuntimeExtensionModelProvider, mavenClient, serializer);
    }

    /**
     * Tests successful serialization of an ArtifactDeclaration to XML (String).
     * <p>
     * This test verifies that:
     * <ul>
     *   <li>The service properly extracts the ArtifactDeclaration from the request</li>
     *   <li>The ArtifactDeclaration is converted to XML by the ArtifactDeclarationXmlSerializer</li>
     * </ul>
     */
    @Test
    public void testToXml_Success() {
        XmlArtifactSerializationRequest request = mock(XmlArtifactSerializationRequest.class);
        ArtifactDeclaration declaration = new ArtifactDeclaration();
        when(request.getArtifactDeclaration()).thenReturn(declaration);
        when(request.getPluginArtifactDescriptors()).thenReturn(Collections.emptyList());

        String expectedXml = "<artifact>test</artifact>";

        // Mock the static method to return our mock serializer
        ArtifactDeclarationXmlSerializer xmlSerializer = mock(ArtifactDeclarationXmlSerializer.class);
        // The static mock is active only inside this try block. Closing it restores the real
        // getDefault. Leaving it open would make a later mockStatic of the same class on this
        // thread fail because one is already registered.
        try (MockedStatic<ArtifactDeclarationXmlSerializer> mockedStatic = mockStatic(ArtifactDeclarationXmlSerializer.class)) {
            // any() matches whatever argument the service passes, including null, so the context
            // it builds internally does not need to be reproduced here.
            mockedStatic.when(() -> ArtifactDeclarationXmlSerializer.getDefault(ArgumentMatchers.any()))
                       .thenReturn(xmlSerializer);
                       
            // The stub matches this exact declaration, so the service must pass through the
            // instance taken from the request.
            when(xmlSerializer.serialize(declaration)).thenReturn(expectedXml);

            String result = service.toXml(request);

            assertEquals(expectedXml, result);
        }
    }

    /**
     * Tests that a null request throws an IllegalArgumentException.
     * This verifies that the service properly validates its inputs.
     */
    @Test
    public void testToXml_NullRequest_ThrowsException() {
        expectedException.expect(IllegalArgumentException.class);
        expectedException.expectMessage("Serialization request cannot be null");
        service.toXml(null);
    }

    /**
     * Tests that a null ArtifactDeclaration throws an IllegalArgumentException.
     * This verifies that the service properly validates the ArtifactDeclaration.
     */
    @Test
    public void testToXml_NullArtifactDeclaration_ThrowsException() {
        XmlArtifactSerializationRequest request = mock(XmlArtifactSerializationRequest.class);
        // getPluginArtifactDescriptors is left unstubbed, so the check on the missing declaration
        // is the one expected to reject the request.
        when(request.getArtifactDeclaration()).thenReturn(null);
        expectedException.expect(IllegalArgumentException.class);
        expectedException.expectMessage("Missing ArtifactDeclaration to serialize");
        service.toXml(request);
    }

    /**
     * Tests that a null request throws an IllegalArgumentException for fromXml.
     * This verifies that the service properly validates its inputs.
     */
    @Test
    public void testFromXml_NullRequest_ThrowsException() {
        expectedException.expect(IllegalArgumentException.class);
        expectedException.expectMessage("Deserialization request cannot be null");
        service.fromXml(null);
    }

    /**
     * Tests that an empty source throws an IllegalArgumentException for fromJson.
     * This verifies that the service properly validates the source.
     */
    @Test
    public void testFromJson_EmptySource_ThrowsException() {
        // A request with no source set, so it fails validation before any parsing.
        JsonArtifactDeserializationRequest request = new JsonArtifactDeserializationRequest();
        expectedException.expect(IllegalArgumentException.class);
        expectedException.expectMessage("Missing ArtifactDeclaration source to deserialize");
        service.fromJson(request);
    }

    /**
     * Tests the invokeMethod bridge method with valid parameters.
     * <p>
     * This test verifies that the invokeMethod method:
     * <ul>
     *   <li>Correctly uses serializer.deserialize() to parse the input string into a method request</li>
     *   <li>Properly processes the request through the appropriate service method</li>
     *   <li>Returns the result of serializer.serialize() as the final output</li>
     * </ul>
     * <p>
     * The flow is:
     * <ol>
     *   <li>Input string "jsonData" is passed to serializer.deserialize()</li>
     *   <li>The deserialized request is processed by the service's toXml method</li>
     *   <li>The result "<artifact>test</artifact>" from toXml is passed to serializer.serialize()</li>
     *   <li>The final string "finalData" is returned as the result of invokeMethod</li>
     * </ol>
     */
    @Test
    public void testInvokeMethod_Success() {
        // Set up the request and responses
        XmlArtifactSerializationRequest deserializedRequest = mock(XmlArtifactSerializationRequest.class);
        ArtifactDeclaration artifactDeclaration = new ArtifactDeclaration();
        String jsonInput = "jsonData";
        String xmlOutput = "<artifact>test</artifact>";
        String finalSerializedResult = "finalData";

        when(deserializedRequest.getArtifactDeclaration()).thenReturn(artifactDeclaration);
        when(deserializedRequest.getPluginArtifactDescriptors()).thenReturn(Collections.emptyList());
        when(serializer.deserialize(jsonInput)).thenReturn(deserializedRequest);
        // This completes the chain: "jsonData" deserializes to the request, toXml turns it into
        // "<artifact>test</artifact>", and serialize maps that to "finalData". If invokeMethod
        // returned toXml's output without serializing it, the result would be
        // "<artifact>test</artifact>" and the equality check below would fail.
        when(serializer.serialize(xmlOutput)).thenReturn(finalSerializedResult);

        // Mock the static method to return our mock serializer
        ArtifactDeclarationXmlSerializer xmlSerializer = mock(ArtifactDeclarationXmlSerializer.class);
        try (MockedStatic<ArtifactDeclarationXmlSerializer> mockedStatic = mockStatic(ArtifactDeclarationXmlSerializer.class)) {
            mockedStatic.when(() -> ArtifactDeclarationXmlSerializer.getDefault(ArgumentMatchers.any()))
                       .thenReturn(xmlSerializer);

            when(xmlSerializer.serialize(artifactDeclaration)).thenReturn(xmlOutput);
            // Parameter types are passed as class names and arguments as serialized strings,
            // paired by position, so both arrays must have the same length.
            Object result = service.invokeMethod("toXml", new String[] { XmlArtifactSerializationRequest.class.getName() },
                    new String[] { jsonInput });

            assertNotNull("InvokeMethod should return a non-null result", result);
            assertEquals("InvokeMethod should return the final serialized result", finalSerializedResult, result);
            assertTrue("Result should be a String", result instanceof String);

            // Verify that both serializer methods were called with correct arguments
            verify(serializer).serialize(xmlOutput); // Final output serialization
            verify(serializer).deserialize(jsonInput); // Input deserialization
        }
    }

    /**
     * Tests the invokeMethod bridge method with an invalid number of arguments.
     * This verifies that the method properly validates its inputs.
     */
    @Test
    public void testInvokeMethod_InvalidArgumentLength_ThrowsException() {
        // One type name with zero arguments means the two arrays do not pair up.
        expectedException.expect(IllegalStateException.class);
        // One argument type but no arguments
        service.invokeMethod("toXml", new String[] { XmlArtifactSerializationRequest.class.getName() }, new String[0]);
    }

    /**
     * Tests the invokeMethod bridge method with an invalid class type.
     * This verifies that the method properly validates its inputs.
     */
    @Test
    public void testInvokeMethod_InvalidClassType_ThrowsException() {
        // toXml has no overload that takes a String, so the type name does not resolve to a
        // callable method.
        expectedException.expect(IllegalStateException.class);
        // String is not a request type accepted by toXml
        service.invokeMethod("toXml", new String[] { "java.lang.String" }, new String[] { "data" });
    }

    /**
     * Tests the execution of the fromXml service method via invokeMethod.
     * <p>
     * This test verifies that:
     * <ul>
     *   <li>When invoking "fromXml" with an XmlArtifactDeserializationRequest instance</li>
     *   <li>The request string is properly processed by serializer.deserialize()</li>
     *   <li>The result is correctly serialized using serializer.serialize()</li>
     * </ul>
     */
    @Test
    public void testInvokeMethod_fromXml() {
        // Arrange
        String requestString = "xmlRequestString";
        XmlArtifactDeserializationRequest request = mock(XmlArtifactDeserializationRequest.class);
        String expectedResult = "<result>xml</result>";
        ArtifactDeclaration artifactDeclaration = new ArtifactDeclaration();
        when(serializer.deserialize(requestString)).thenReturn(request);
        // A spy lets invokeMethod run for real while fromXml is replaced. doReturn is used instead
        // of when(...) because when(spyService.fromXml(request)) would call the real fromXml while
        // the stub is being set up.
        DefaultArtifactSerializationService spyService = spy(service);
        // This stub is reached only if invokeMethod dispatches to fromXml on this same instance,
        // because the spy intercepts calls made on itself.
        doReturn(artifactDeclaration).when(spyService).fromXml(request);
        when(serializer.serialize(artifactDeclaration)).thenReturn(expectedResult);

        // Act
        String result = (String) spyService.invokeMethod("fromXml", new String[]{XmlArtifactDeserializationRequest.class.getName()}, new String[]{requestString});

        // Assert
        assertEquals(expectedResult, result);
    }

    /**
     * Tests the execution of the toJson service method via invokeMethod.
     * <p>
     * This test verifies that:
     * <ul>
     *   <li>When invoking "toJson" with a JsonArtifactSerializationRequest instance</li>
     *   <li>The request string is properly processed by serializer.deserialize()</li>
     *   <li>The result is correctly serialized using serializer.serialize()</li>
     * </ul>
     */
    @Test
    public void testInvokeMethod_toJson() {
        // Arrange
        String requestString = "jsonRequestString";
        JsonArtifactSerializationRequest request = mock(JsonArtifactSerializationRequest.class);
        String expectedResult = "{\"json\":true}";
        when(serializer.deserialize(requestString)).thenReturn(request);
        DefaultArtifactSerializationService spyService = spy(service);
        doReturn(expectedResult).when(spyService).toJson(request);
        // serialize returns its input unchanged, so the result equals whatever toJson was stubbed
        // to return.
        when(serializer.serialize(expectedResult)).thenReturn(expectedResult);

        // Act
        String result = (String) spyService.invokeMethod("toJson", new String[]{JsonArtifactSerializationRequest.class.getName()}, new String[]{requestString});

        // Assert
        assertEquals(expectedResult, result);
    }

    /**
     * Tests the execution of the fromJson service method via invokeMethod.
     * <p>
     * This test verifies that:
     * <ul>
     *   <li>When invoking "fromJson" with a JsonArtifactDeserializationRequest instance</li>
     *   <li>The request string is properly processed by serializer.deserialize()</li>
     *   <li>The result is correctly serialized using serializer.serialize()</li>
     * </ul>
     */
    @Test
    public void testInvokeMethod_fromJson() {
        // Arrange
        String requestString = "jsonRequestString";
        JsonArtifactDeserializationRequest request = mock(JsonArtifactDeserializationRequest.class);
        String expectedResult = "{\"json\":true}";
        ArtifactDeclaration artifactDeclaration = new ArtifactDeclaration();
        when(serializer.deserialize(requestString)).thenReturn(request);
        DefaultArtifactSerializationService spyService = spy(service);
        doReturn(artifactDeclaration).when(spyService).fromJson(request);
        // The declaration instance from fromJson must be exactly what reaches serialize, or the
        // stub returns null.
        when(serializer.serialize(artifactDeclaration)).thenReturn(expectedResult);

        // Act
        String result = (String) spyService.invokeMethod("fromJson", new String[]{JsonArtifactDeserializationRequest.class.getName()}, new String[]{requestString});

        // Assert
        assertEquals(expectedResult, result);
    }
}
