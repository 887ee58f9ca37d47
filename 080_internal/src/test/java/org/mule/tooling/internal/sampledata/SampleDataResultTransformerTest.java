/*
 * Exercises SampleDataResultTransformer.toComponentSampleDataResult against mocked runtime
 * objects, covering a successful sample, the two serialization exceptions raised while building
 * the message model, and a failed sample result. Each test stubs isSuccess on the SampleDataResult
 * and then either getSampleData or getFailure. The success and exception tests also replace the
 * static MuleEventTransformer.buildMessageModel inside a try-with-resources block. The asserted
 * failure codes pin how each outcome is reported: CONTENT_LIMIT_ERROR, SERIALIZATION_ERROR, or the
 * runtime's own code passed through.
 */
package org.mule.tooling.internal.sampledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyBoolean;
import static org.mockito.Mockito.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.nio.charset.Charset;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.message.Message;
import org.mule.runtime.api.sampledata.SampleDataFailure;
import org.mule.runtime.api.sampledata.SampleDataResult;
import org.mule.tooling.api.sampledata.SampleDataMessageModelResult;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.internal.utils.MuleEventTransformer;

/**
 * Unit tests for SampleDataResultTransformer.
 */
@RunWith(MockitoJUnitRunner.class)
public class SampleDataResultTransformerTest {

    private ExpressionLanguage expressionLanguage;
    private SampleDataResult sampleDataResult;
    private Message message;

    /**
     * New mocks are made before each test, so stubbing done in one test does not carry into the
     * next.
     */
    @Before
    public void setUp() {
        expressionLanguage = mock(ExpressionLanguage.class);
        sampleDataResult = mock(SampleDataResult.class);
        message = mock(Message.class);
    }

    @Test
    public void testToComponentSampleDataResult_Success() throws Exception {
        when(sampleDataResult.isSuccess()).thenReturn(true);
        when(sampleDataResult.getSampleData()).thenReturn(Optional.of(message));

        MessageModel messageModel = mock(MessageModel.class);

        // A MockedStatic stays active on this thread until it is closed; try-with-resources closes
        // it so other tests see the real MuleEventTransformer.
        try (MockedStatic<MuleEventTransformer> mocked = mockStatic(MuleEventTransformer.class)) {
            // Every argument is a matcher because Mockito rejects mixing matchers with raw values;
            // the loose matching makes the stub answer whatever limit, charset and flag the
            // transformer passes.
            mocked.when(() -> MuleEventTransformer.buildMessageModel(
                any(), anyLong(), anyLong(), any(), any(Charset.class), anyBoolean()))
                .thenReturn(messageModel);

            SampleDataMessageModelResult result = SampleDataResultTransformer.toComponentSampleDataResult(
                sampleDataResult, expressionLanguage, 1024L);

            // Only non-null is asserted; the contents of the returned result are not checked.
            assertNotNull(result);
        }
    }

    @Test
    public void testToComponentSampleDataResult_ContentSizeLimitException() throws Exception {
        when(sampleDataResult.isSuccess()).thenReturn(true);
        when(sampleDataResult.getSampleData()).thenReturn(Optional.of(message));

        try (MockedStatic<MuleEventTransformer> mocked = mockStatic(MuleEventTransformer.class)) {
            // The builder throws here, and the test expects a result carrying a failure rather
            // than the exception escaping the transformer.
            mocked.when(() -> MuleEventTransformer.buildMessageModel(
                any(), anyLong(), anyLong(), any(), any(Charset.class), anyBoolean()))
                .thenThrow(new SampleDataContentLimitSerializationException("Content too large"));

            SampleDataMessageModelResult result = SampleDataResultTransformer.toComponentSampleDataResult(
                sampleDataResult, expressionLanguage, 1024L);

            assertNotNull(result);
            assertTrue(result.getFailure().isPresent());
            // Since this exception is also a SampleDataSerializationException, the transformer has
            // to tell the subclass apart from its parent to report this code instead of
            // SERIALIZATION_ERROR.
            assertEquals("CONTENT_LIMIT_ERROR", result.getFailure().get().getFailureCode());
        }
    }

    @Test
    public void testToComponentSampleDataResult_SerializationException() throws Exception {
        when(sampleDataResult.isSuccess()).thenReturn(true);
        when(sampleDataResult.getSampleData()).thenReturn(Optional.of(message));

        try (MockedStatic<MuleEventTransformer> mocked = mockStatic(MuleEventTransformer.class)) {
            mocked.when(() -> MuleEventTransformer.buildMessageModel(
                any(), anyLong(), anyLong(), any(), any(Charset.class), anyBoolean()))
                .thenThrow(new SampleDataSerializationException("Serialization error"));

            SampleDataMessageModelResult result = SampleDataResultTransformer.toComponentSampleDataResult(
                sampleDataResult, expressionLanguage, 1024L);

            assertNotNull(result);
            assertTrue(result.getFailure().isPresent());
            // The parent exception itself maps to the general serialization code.
            assertEquals("SERIALIZATION_ERROR", result.getFailure().get().getFailureCode());
        }
    }

    @Test
    public void testToComponentSampleDataResult_Failure() {
        // No static mock is opened here; with isSuccess false the result is built from the stubbed
        // SampleDataFailure.
        when(sampleDataResult.isSuccess()).thenReturn(false);
        SampleDataFailure failure = mock(SampleDataFailure.class);
        // MockitoJUnitRunner's default strictness fails a test on stubs that are never used, so
        // message and reason are expected to be read as well.
        when(failure.getMessage()).thenReturn("Error message");
        when(failure.getReason()).thenReturn("Error reason");
        when(failure.getFailureCode()).thenReturn("ERROR_CODE");
        when(sampleDataResult.getFailure()).thenReturn(Optional.of(failure));

        SampleDataMessageModelResult result = SampleDataResultTransformer.toComponentSampleDataResult(
            sampleDataResult, expressionLanguage, 1024L);

        assertNotNull(result);
        assertTrue(result.getFailure().isPresent());
        // The runtime's failure code is passed through unchanged.
        assertEquals("ERROR_CODE", result.getFailure().get().getFailureCode());
    }
}
