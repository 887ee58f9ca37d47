/*
 * Tests for MuleEventTransformer.getEventModel, which turns a runtime Event into an EventModel
 * holding payload bytes, attributes, data types, a truncation flag and error details. Each test
 * builds a mocked Message through the getMockedMuleMessage helpers and wraps it in a deep-stubbed
 * Event from getEvent or getEventWithError. Where the payload needs evaluating, the test supplies
 * an ExpressionLanguage mock whose evaluate reads the value bound under the payload key and
 * applies a test-specific function. getEventModel is then called with two int limits and a
 * charset, and the test checks the resulting model's bytes, media type strings, truncation flag,
 * success flag or error fields.
 */
package org.mule.tooling.internal.utils;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static junit.framework.Assert.assertNull;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mule.runtime.api.metadata.DataType.fromObject;
import static org.mule.runtime.core.api.exception.Errors.CORE_NAMESPACE_NAME;
import static org.mule.tooling.internal.utils.MuleEventTransformer.getEventModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.junit.Test;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.event.Event;
import org.mule.runtime.api.message.Error;
import org.mule.runtime.api.message.ErrorType;
import org.mule.runtime.api.message.Message;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.object.CursorIterator;
import org.mule.runtime.api.streaming.object.CursorIteratorProvider;
import org.mule.runtime.core.api.streaming.bytes.InMemoryCursorStreamConfig;
import org.mule.runtime.core.api.streaming.bytes.InMemoryCursorStreamProvider;
import org.mule.runtime.core.internal.message.ErrorBuilder;
import org.mule.runtime.core.internal.message.InternalMessage;
import org.mule.runtime.core.internal.streaming.bytes.PoolingByteBufferManager;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;

public class MuleEventTransformerTestCase {

  private static final String STRING_PAYLOAD = "payload";
  private static final String ERROR_PAYLOAD = "{\"error\": \"true\"}";
  private static final String ERROR_DESCRIPTION = "errorDescription";
  private static final String ERROR_DETAILED_DESCRIPTION = "errorDetailedDescription";
  private static final String PAYLOAD = "{\"payload\": \"aPayload\"}";
  /**
   * Longer than PAYLOAD: PAYLOAD is 23 ASCII bytes and this is 26, so a limit of 23 falls below it
   * and a limit of 27 lies above it in the two cursor-stream limit tests.
   */
  private static final String BIG_PAYLOAD = "{\"payload\": \"aBigPayload\"}";
  private static final Charset UTF_16 = Charset.forName("UTF-16");
  private static final Charset UTF_8 = Charset.forName("UTF-8");
  /**
   * How many elements the mocked cursor iterator yields before hasNext turns false.
   */
  private static final int CURSOR_ITERATOR_PAYLOADS = 3;
  /**
   * Key the mocked expression language looks up in the BindingContext it receives; if nothing is
   * bound under it, evaluate throws IllegalStateException.
   */
  private static final String PAYLOAD_BINDING_CONTEXT_KEY = "payload";

  @Test
  public void getEventModelAttributes() {
    // The expected bytes are the reflection-built toString of these attributes, the same text the
    // default mocked expression language makes by calling toString on the value bound under the
    // payload key.
    TestAttributes attributes = new TestAttributes("name", "fileName", 1, new HashMap<>());
    Message muleMessage = getMockedMuleMessage(DataType.JSON_STRING, PAYLOAD, attributes);
    ExpressionLanguage expressionLanguage = getMockedExpressionLanguage();
    // Both int limits are -1 here, as in most tests; only the cursor-stream limit tests set the
    // first one.
    EventModel eventModel = getEventModel(getEvent(muleMessage), expressionLanguage, -1, -1, UTF_8);

    assertNotNull(eventModel.getMessage().getAttributes().getContent());
    assertEquals(attributes.toString(), new String(eventModel.getMessage().getAttributes().getContent(), UTF_8));
  }

  @Test
  public void getEventModelAttributesAsXML() {
    // The attributes are handed over as a ready TypedValue so their data type stays XML_STRING
    // instead of whatever fromObject would infer.
    String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><example>hello</example>";
    TypedValue attributes = new TypedValue(XML, DataType.XML_STRING);
    Message muleMessage = getMockedMuleMessageWithTypedValue(DataType.XML_STRING, PAYLOAD, attributes);
    // The expression language here is an unstubbed mock, so its evaluate returns null; the XML
    // content must still come through.
    EventModel eventModel =
        getEventModel(getEvent(muleMessage), mock(ExpressionLanguage.class), -1, -1, UTF_8);

    assertNotNull(eventModel.getMessage().getAttributes().getContent());
    // new String without a charset uses the platform default, which is enough here because the XML
    // text is plain ASCII.
    assertThat(new String(eventModel.getMessage().getAttributes().getContent()), is(XML));
    // The media type is expected as XML with the UTF_8 charset passed to getEventModel added, in
    // RFC string form.
    assertThat(eventModel.getMessage().getAttributes().getDataType().getMediaType(),
               is(MediaType.XML.withCharset(UTF_8).toRfcString()));
  }

  @Test
  public void getEventModelReturnsValueForMuleMessageDataType() {

    // The payload is itself a Message with DataType.MULE_MESSAGE; the mocked expression language
    // unwraps the inner message's payload value and returns it as a STRING, so the model's bytes
    // equal PAYLOAD.
    Message muleMessage = getMockedMuleMessage(DataType.MULE_MESSAGE,
                                               InternalMessage.builder().value(PAYLOAD).mediaType(MediaType.APPLICATION_JSON)
                                                   .build());

    ExpressionLanguage expressionLanguage =
        getMockedExpressionLanguage(typedValue -> new TypedValue(((Message) typedValue.getValue()).getPayload().getValue(),
                                                                 DataType.STRING));

    EventModel eventModel =
        getEventModel(getEvent(muleMessage), expressionLanguage, -1, -1, UTF_8);

    assertEquals(PAYLOAD, new String(eventModel.getMessage().getPayload().getContent(), UTF_8));
  }

  @Test
  public void getEventModelWithError() {

    // Built with the real builder, its value is an inner Message; the same unwrapping expression
    // language serves both this message and the error message below.
    Message muleMessage = Message.builder()
        .value(Message.builder().value(PAYLOAD).mediaType(MediaType.APPLICATION_JSON)
            .build())
        .build();
    Message errorMuleMessage = getMockedMuleMessage(DataType.MULE_MESSAGE,
                                                    InternalMessage.builder().value(ERROR_PAYLOAD)
                                                        .mediaType(MediaType.APPLICATION_JSON)
                                                        .build());

    ExpressionLanguage expressionLanguage =
        getMockedExpressionLanguage(typedValue -> new TypedValue(((Message) typedValue.getValue()).getPayload().getValue(),
                                                                 DataType.STRING));

    // The model's error type is expected as namespace, colon, identifier, so these stubs give the
    // expected core namespace followed by ":ANY".
    ErrorType errorType = mock(ErrorType.class);
    when(errorType.getIdentifier()).thenReturn("ANY");
    when(errorType.getNamespace()).thenReturn(CORE_NAMESPACE_NAME);

    Error muleError = ErrorBuilder.builder()
        .exception(new RuntimeException())
        .description(ERROR_DESCRIPTION)
        .detailedDescription(ERROR_DETAILED_DESCRIPTION)
        .errorType(errorType)
        .errorMessage(errorMuleMessage)
        .build();
    // Built inline rather than through getEvent because the error has to be present; getVariables
    // returns an empty map instead of a deep-stub mock, and other chained getters still get
    // deep-stub mocks.
    Event event = mock(Event.class, RETURNS_DEEP_STUBS);
    when(event.getMessage()).thenReturn(muleMessage);
    when(event.getError()).thenReturn(Optional.of(muleError));
    when(event.getVariables()).thenReturn(new HashMap<>());

    EventModel eventModel =
        getEventModel(event, expressionLanguage, -1, -1, UTF_8);

    assertEquals(PAYLOAD, getPayloadAsString(eventModel.getMessage(), UTF_8));

    assertEquals(ERROR_PAYLOAD, getPayloadAsString(eventModel.getError().getMessage(), UTF_8));
    assertEquals(ERROR_DESCRIPTION, eventModel.getError().getDescription());
    assertEquals(ERROR_DETAILED_DESCRIPTION, eventModel.getError().getDetailedDescription());
    assertEquals(CORE_NAMESPACE_NAME + ":" + "ANY", eventModel.getError().getType());
    // The exception type is the class name of the exception given to ErrorBuilder.
    assertEquals(RuntimeException.class.getName(), eventModel.getError().getExceptionType());
  }

  @Test
  public void getEventModelReturnsValueForJSONMimeType() {
    Message muleMessage = getMockedMuleMessage(DataType.JSON_STRING, PAYLOAD);
    EventModel eventModel =
        getEventModel(getEvent(muleMessage), mock(ExpressionLanguage.class), -1, -1, UTF_8);

    assertEquals(PAYLOAD, getPayloadAsString(eventModel.getMessage(), UTF_8));
  }

  @Test
  public void getEventModelReturnsValueForJSONMimeTypeUsingCharset()
      throws UnsupportedEncodingException {

    // The payload's media type carries UTF-16 while getEventModel gets UTF_8; the asserts show the
    // media type string is kept as is and the content bytes decode under UTF-16.
    MediaType mediaType = MediaType.create("application", "json", UTF_16);
    Message muleMessage =
        getMockedMuleMessage(DataType.builder().type(String.class).mediaType(mediaType).build(),
                             PAYLOAD);
    EventModel eventModel =
        getEventModel(getEvent(muleMessage), mock(ExpressionLanguage.class), -1, -1, UTF_8);

    assertEquals(mediaType.toRfcString(), eventModel.getMessage().getPayload().getDataType().getMediaType());
    assertEquals(PAYLOAD, getPayloadAsString(eventModel.getMessage(), UTF_16));
  }

  @Test
  public void getEventModelReturnsNullContentTruncatedForInputStreamMimeType() {
    // A raw InputStream payload: even with both limits at -1 the model holds null content with the
    // truncated flag set.
    Message muleMessage =
        getMockedMuleMessage(DataType.INPUT_STREAM, new ByteArrayInputStream(PAYLOAD.getBytes()));
    EventModel eventModel =
        getEventModel(getEvent(muleMessage), mock(ExpressionLanguage.class), -1, -1, UTF_8);

    assertNull(eventModel.getMessage().getPayload().getContent());
    assertTrue(eventModel.getMessage().getPayload().isTruncated());
  }

  @Test
  public void getEventModelReturnsValueForCursorStreamProvider() {
    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(PAYLOAD.getBytes());
    // Unlike the raw stream above, an InMemoryCursorStreamProvider over the same bytes comes back
    // whole and untruncated with both limits at -1.
    Message muleMessage = getMockedMuleMessage(DataType.CURSOR_STREAM_PROVIDER,
                                               new InMemoryCursorStreamProvider(byteArrayInputStream,
                                                                                InMemoryCursorStreamConfig.getDefault(),
                                                                                new PoolingByteBufferManager()));

    EventModel eventModel = getEventModel(getEvent(muleMessage),
                                          mock(ExpressionLanguage.class), -1, -1, UTF_8);

    assertEquals(PAYLOAD, getPayloadAsString(eventModel.getMessage(), UTF_8));
    assertFalse(eventModel.getMessage().getPayload().isTruncated());
  }

  @Test
  public void getEventModelHandlesCursorIteratorProvider() {
    // openCursor always returns the same iterator mock, so it can be drained only once.
    CursorIteratorProvider cursorIteratorProvider = mock(CursorIteratorProvider.class);
    CursorIterator iterator = mock(CursorIterator.class);
    when(cursorIteratorProvider.openCursor()).thenReturn(iterator);
    AtomicInteger count = new AtomicInteger(CURSOR_ITERATOR_PAYLOADS);
    // getAndDecrement makes hasNext answer true for counts 3, 2 and 1 and false once it reaches 0,
    // so next is called three times, each time returning PAYLOAD.
    when(iterator.hasNext()).thenAnswer(invocationOnMock -> count.getAndDecrement() > 0);
    when(iterator.next()).thenReturn(PAYLOAD);

    List<String> expectedContent = new ArrayList<>();

    // Built as a List so its toString gives the same bracketed, comma-separated form the
    // expression language mock produces.
    for (int i = 0; i < CURSOR_ITERATOR_PAYLOADS; i++) {
      expectedContent.add(PAYLOAD);
    }

    Message muleMessage = getMockedMuleMessage(DataType.CURSOR_ITERATOR_PROVIDER, cursorIteratorProvider);

    // Drains the cursor, renders the collected strings with List.toString and closes the cursor in
    // finally, swallowing any IOException from close.
    ExpressionLanguage expressionLanguage = getMockedExpressionLanguage(typedValue -> {
      CursorIterator openCursor = ((CursorIteratorProvider) typedValue.getValue()).openCursor();
      try {
        List<String> content = new ArrayList<>();
        while (openCursor.hasNext()) {
          content.add((String) openCursor.next());
        }
        return new TypedValue(content.toString(), DataType.STRING);
      } finally {
        try {
          openCursor.close();
        } catch (IOException e) {
          // ignore
        }
      }
    });


    EventModel eventModel = getEventModel(getEvent(muleMessage),
                                          expressionLanguage, -1, -1, UTF_8);

    assertEquals(expectedContent.toString(),
                 getPayloadAsString(eventModel.getMessage(), UTF_8));
    assertFalse(eventModel.getMessage().getPayload().isTruncated());
  }

  @Test
  public void getEventModelReturnsStringForPojoMimeTypeWhenForced() {

    // Uses the default mocked expression language, whose result has an application/dw media type,
    // unlike what the asserts below expect.
    Message muleMessage = getMockedMuleMessage(DataType.STRING, STRING_PAYLOAD);
    ExpressionLanguage expressionLanguage = getMockedExpressionLanguage();

    EventModel eventModel =
        getEventModel(getEvent(muleMessage), expressionLanguage, -1, -1, UTF_8);

    assertEquals(STRING_PAYLOAD, getPayloadAsString(eventModel.getMessage(), UTF_8));
    // The type is expected as the payload's Java class name, and the media type as the STRING
    // media type with the UTF_8 charset passed in, not the application/dw type the mock returns.
    assertEquals(DataType.STRING.getType().getName(), eventModel.getMessage().getPayload().getDataType().getType());
    assertEquals(DataType.builder(DataType.STRING).charset(UTF_8).build().getMediaType().toRfcString(),
                 eventModel.getMessage().getPayload().getDataType().getMediaType());
  }

  @Test
  public void getEventModelReturnsValueTruncatedForLargeCursorStreamProvider() {
    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(BIG_PAYLOAD.getBytes());
    Message muleMessage = getMockedMuleMessage(DataType.CURSOR_STREAM_PROVIDER,
                                               new InMemoryCursorStreamProvider(byteArrayInputStream,
                                                                                InMemoryCursorStreamConfig.getDefault(),
                                                                                new PoolingByteBufferManager()));

    ExpressionLanguage expressionLanguage = mock(ExpressionLanguage.class);
    // A limit of 23 bytes, the length of PAYLOAD, is below BIG_PAYLOAD's 26 bytes, so the content
    // is null and the truncated flag is set.
    EventModel eventModel = getEventModel(getEvent(muleMessage), expressionLanguage, PAYLOAD.getBytes().length, -1, UTF_8);

    assertNull(eventModel.getMessage().getPayload().getContent());
    assertTrue(eventModel.getMessage().getPayload().isTruncated());
  }

  @Test
  public void getEventModelReturnsValueNotTruncatedForCursorStreamProvider() {
    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(BIG_PAYLOAD.getBytes());
    Message muleMessage = getMockedMuleMessage(DataType.CURSOR_STREAM_PROVIDER,
                                               new InMemoryCursorStreamProvider(byteArrayInputStream,
                                                                                InMemoryCursorStreamConfig.getDefault(),
                                                                                new PoolingByteBufferManager()));

    ExpressionLanguage expressionLanguage = mock(ExpressionLanguage.class);
    EventModel eventModel =
        getEventModel(getEvent(muleMessage), expressionLanguage, BIG_PAYLOAD.getBytes().length + 1, -1, UTF_8);

    assertEquals(BIG_PAYLOAD, getPayloadAsString(eventModel.getMessage(), UTF_8));
    assertFalse(eventModel.getMessage().getPayload().isTruncated());
  }

  @Test
  public void getEventModelReturnsValueForNullMimeTypeIfForced() {
    // The payload TypedValue is built with a null DataType, and evaluate is stubbed for any
    // expression to return the same string.
    Message muleMessage = getMockedMuleMessage(null, "payload");
    ExpressionLanguage expressionLanguage = mock(ExpressionLanguage.class);
    when(expressionLanguage.evaluate(anyString(), any(BindingContext.class))).thenReturn(TypedValue.of("payload"));
    EventModel eventModel =
        getEventModel(getEvent(muleMessage), expressionLanguage, -1, -1, UTF_8);

    assertEquals("payload", getPayloadAsString(eventModel.getMessage(), UTF_8));
  }

  @Test
  public void getEventModelReturnsEmptyPayloadForNullPayload() {
    // Both payload value and data type are null, and the expression language is left unstubbed;
    // the model's content is expected to be null.
    Message muleMessage = getMockedMuleMessage(null, null);
    ExpressionLanguage expressionLanguage = mock(ExpressionLanguage.class);

    EventModel eventModel =
        getEventModel(getEvent(muleMessage), expressionLanguage, -1, -1, UTF_8);

    assertNull(eventModel.getMessage().getPayload().getContent());
  }

  @Test
  public void getEventModelReturnsSuccessfulEventModel() {
    // getEvent stubs getError as empty, which the model reports as successful.
    Message muleMessage = getMockedMuleMessage(null, null);
    ExpressionLanguage expressionLanguage = mock(ExpressionLanguage.class);

    EventModel eventModel =
        getEventModel(getEvent(muleMessage), expressionLanguage, -1, -1, UTF_8);

    assertThat(eventModel.isSuccessful(), is(true));
  }

  @Test
  public void getEventModelReturnsUnsuccessfulEventModel() {
    // getEventWithError supplies an error, so the model is expected to be unsuccessful.
    Message muleMessage = getMockedMuleMessage(null, null);
    ExpressionLanguage expressionLanguage = mock(ExpressionLanguage.class);

    EventModel eventModel =
        getEventModel(getEventWithError(muleMessage), expressionLanguage, -1, -1, UTF_8);

    assertThat(eventModel.isSuccessful(), is(false));
  }

  /**
   * Deep stubs give non-null mocks for any getter not stubbed here; getError must be stubbed as
   * empty because a deep-stub Optional would not stand for no error.
   */
  private Event getEvent(Message message) {
    Event event = mock(Event.class, RETURNS_DEEP_STUBS);
    when(event.getMessage()).thenReturn(message);
    when(event.getError()).thenReturn(empty());

    return event;
  }

  /**
   * The Error mock returns mocked ErrorType and cause; its other getters keep Mockito defaults, so
   * description fields are null.
   */
  private Event getEventWithError(Message message) {
    Event event = mock(Event.class, RETURNS_DEEP_STUBS);
    when(event.getMessage()).thenReturn(message);

    Error error = mock(Error.class);
    when(error.getErrorType()).thenReturn(mock(ErrorType.class));
    when(error.getCause()).thenReturn(mock(Throwable.class));
    when(event.getError()).thenReturn(of(error));

    return event;
  }

  /**
   * Passes null attributes, which leaves getAttributes unstubbed so it returns null from the mock.
   */
  private Message getMockedMuleMessage(DataType dataType, Object payload) {
    return getMockedMuleMessage(dataType, payload, null);
  }

  /**
   * Only the payload and attribute getters are stubbed; the attributes' DataType is inferred by
   * fromObject from their runtime value.
   */
  private Message getMockedMuleMessage(DataType dataType, Object payload, Object attributes) {
    Message mockedMuleMessage = mock(Message.class);
    TypedValue mockedPayload = new TypedValue(payload, dataType);
    when(mockedMuleMessage.getPayload()).thenReturn(mockedPayload);

    if (attributes != null) {
      TypedValue mockedAttributes = new TypedValue(attributes, fromObject(attributes));
      when(mockedMuleMessage.getAttributes()).thenReturn(mockedAttributes);
    }
    return mockedMuleMessage;
  }

  /**
   * Returns the given attributes TypedValue unchanged, keeping its declared data type, and also
   * stubs it when it is null.
   */
  private Message getMockedMuleMessageWithTypedValue(DataType dataType, Object payload, TypedValue attributes) {
    Message mockedMuleMessage = mock(Message.class);
    TypedValue mockedPayload = new TypedValue(payload, dataType);
    when(mockedMuleMessage.getPayload()).thenReturn(mockedPayload);

    when(mockedMuleMessage.getAttributes()).thenReturn(attributes);

    return mockedMuleMessage;
  }

  /**
   * Decodes the payload bytes with the charset the test expects; it would throw a
   * NullPointerException if the content were null, so null-content tests check getContent
   * directly.
   */
  private String getPayloadAsString(MessageModel message, Charset charset) {
    return new String(message.getPayload().getContent(), charset);
  }

  /**
   * Default transformation: the bound value's toString as a String typed with the application/dw
   * media type.
   */
  private ExpressionLanguage getMockedExpressionLanguage() {
    return getMockedExpressionLanguage(typedValue -> new TypedValue(typedValue.getValue().toString(),
                                                                    DataType.builder().type(String.class)
                                                                        .mediaType(MediaType.create("application", "dw"))
                                                                        .build()));
  }

  /**
   * Stubs only evaluate(String, BindingContext), for any expression; the second argument is cast
   * to BindingContext, the payload key is looked up and the transformation's result is returned,
   * so other evaluate overloads still return null.
   */
  private ExpressionLanguage getMockedExpressionLanguage(Function<TypedValue, TypedValue> transformation) {
    ExpressionLanguage expressionLanguage = mock(ExpressionLanguage.class);

    when(expressionLanguage.evaluate(anyString(), any(BindingContext.class)))
        .thenAnswer(invocationOnMock -> transformation.apply(((BindingContext) invocationOnMock.getArguments()[1])
            .lookup(PAYLOAD_BINDING_CONTEXT_KEY)
            .orElseThrow(() -> new IllegalStateException("Missing typed value from binding context"))));

    return expressionLanguage;
  }

  /**
   * Attribute holder whose toString is built by reflection in short-prefix style, giving text such
   * as TestAttributes[name=name,fileName=fileName,size=1,headers={}], which the attributes test
   * compares against.
   */
  private static class TestAttributes {

    private final String name;
    private final String fileName;
    private final long size;
    private final Map<String, List<String>> headers;

    public TestAttributes(String name, String fileName, long size, Map<String, List<String>> headers) {
      this.name = name;
      this.fileName = fileName;
      this.size = size;
      this.headers = headers;
    }

    @Override
    public String toString() {
      return ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
  }

}
