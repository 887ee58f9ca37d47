/*
 * Checks SampleDataProviderServiceAdapter with a mocked RemoteApplicationInvoker and Serializer,
 * so no remote application runs. setUp builds a fresh adapter from the two mocks before each test.
 * The tests expect getSampleData to return a non-null result whether the invoker returns or
 * throws. They expect the constructor to reject a null collaborator. They expect invokeMethod,
 * which takes a method name plus parallel arrays of type names and serialized arguments, to return
 * the serializer's output.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;
import org.mule.tooling.api.sampledata.SampleDataMessageModelResult;
import org.mule.tooling.client.api.sampledata.ComponentSampleDataResult;
import org.mule.tooling.client.api.sampledata.request.SampleDataRequest;
import org.mule.tooling.client.internal.application.RemoteApplicationInvoker;
import org.mule.tooling.client.internal.serialization.Serializer;

public class SampleDataProviderServiceAdapterTest {
    private RemoteApplicationInvoker remoteApplicationInvoker;
    private Serializer serializer;
    private SampleDataProviderServiceAdapter serviceAdapter;
    private SampleDataRequest sampleDataRequest;

    @Before
    public void setUp() {
        remoteApplicationInvoker = mock(RemoteApplicationInvoker.class);
        serializer = mock(Serializer.class);
        serviceAdapter = new SampleDataProviderServiceAdapter(remoteApplicationInvoker, serializer);
        // The request is a bare mock, and the invoker stubs match any() argument, so its content
        // never affects the outcome.
        sampleDataRequest = mock(SampleDataRequest.class);
    }

    @Test
    public void testGetSampleData_Success() throws Exception {
        SampleDataMessageModelResult mockResult = mock(SampleDataMessageModelResult.class);
        // Only non-nullness of the adapter's result is asserted, not its content.
        when(remoteApplicationInvoker.evaluateWithRemoteApplication(any())).thenReturn(mockResult);

        ComponentSampleDataResult result = serviceAdapter.getSampleData(sampleDataRequest);

        assertNotNull(result);
    }

    @Test
    public void testGetSampleData_ExceptionHandling() throws Exception {
        // A failure inside the invoker must not escape getSampleData; the test expects a result
        // object in its place.
        when(remoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenThrow(new RuntimeException("Test Exception"));

        ComponentSampleDataResult result = serviceAdapter.getSampleData(sampleDataRequest);

        assertNotNull(result);
    }

    @Test(expected = NullPointerException.class)
    public void testConstructor_NullRemoteApplicationInvoker() {
        // Both collaborators are required at construction, so a missing one is reported as a
        // NullPointerException when the adapter is built.
        new SampleDataProviderServiceAdapter(null, serializer);
    }

    @Test(expected = NullPointerException.class)
    public void testConstructor_NullSerializer() {
        new SampleDataProviderServiceAdapter(remoteApplicationInvoker, null);
    }

    @Test
    public void testInvokeMethod_getSampleData() {
        SampleDataRequest sampleDataRequest = mock(SampleDataRequest.class);
        String serializedRequest = "mockSerializedRequest";
        String serializedResponse = "mockSerializedResponse";
        ComponentSampleDataResult sampleDataResult = mock(ComponentSampleDataResult.class);

        // invokeMethod is expected to deserialize the single serialized argument, run
        // getSampleData and serialize what comes back. Because serialize is stubbed with any(),
        // receiving the stubbed string proves the whole round trip ran.
        when(serializer.deserialize(serializedRequest)).thenReturn(sampleDataRequest);
        when(serializer.serialize(any())).thenReturn(serializedResponse);
        when(remoteApplicationInvoker.evaluateWithRemoteApplication(any())).thenReturn(sampleDataResult);

        Object response = serviceAdapter.invokeMethod("getSampleData", new String[]{SampleDataRequest.class.getName()}, new String[]{serializedRequest});

        assertEquals(serializedResponse, response);
    }

    @Test(expected = IllegalStateException.class)
    public void testInvokeMethod_InvalidArguments() {
        // Naming getSampleData with zero arguments is a state error, while an unknown method name,
        // below, is an argument error.
        serviceAdapter.invokeMethod("getSampleData", new String[0], new String[0]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void testInvokeMethod_UnknownMethod() {
        serviceAdapter.invokeMethod("unknownMethod", new String[0], new String[0]);
    }
}
