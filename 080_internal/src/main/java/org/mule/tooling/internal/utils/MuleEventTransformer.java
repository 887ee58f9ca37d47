/*
 * Converts a runtime event into serializable models. The message's attributes and payload, each
 * variable, and any error's own message all pass through one routine that turns a typed value into
 * bytes. That routine chooses how to read a value from its data type and Java class. Cursor
 * providers, and plain streams when sampling, are read into memory; byte arrays are used as they
 * are; strings are encoded; anything else is rendered by a DataWeave script. A size limit is
 * applied once the bytes exist. In tracking mode, oversize or failing values are marked truncated,
 * while sample data mode throws instead.
 */
package org.mule.tooling.internal.utils;

import static java.lang.String.format;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.event.Event;
import org.mule.runtime.api.message.Message;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.core.api.util.IOUtils;
import org.mule.tooling.event.model.DataTypeModel;
import org.mule.tooling.event.model.ErrorModel;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.event.model.TypedValueModel;
import org.mule.tooling.internal.sampledata.SampleDataContentLimitSerializationException;
import org.mule.tooling.internal.sampledata.SampleDataSerializationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MuleEventTransformer {

  private static final Logger LOGGER = LoggerFactory.getLogger(MuleEventTransformer.class);
  /**
   * Passed as the second argument of withError on every event model built here.
   */
  private static final Boolean MARK_SUCCESSFUL = true;
  private static final String DW_VERSION = "%dw 2.0";
  private static final String DW_DEFAULT_HEADER = "output application/dw ignoreSchema=true";
  /**
   * getDataWeaveScript fills %s with maxCollectionSize, and uses this header only when that value
   * is not -1.
   */
  private static final String DW_WITH_MAX_COLLECTIONS_HEADER = "output application/dw ignoreSchema=true, maxCollectionSize=%s";
  /**
   * Keeps every node that is not Binary, or is Binary with class byte[]. Other binary values are
   * dropped from the rendered output.
   */
  private static final String DW_TRANSFORMATION = "payload dw::util::Tree::filterTree ((value) -> !(value is Binary) or (value.^class == \"byte[]\"))";
  /**
   * Binding name under which the value is exposed to the script; it must match the "payload" that
   * DW_TRANSFORMATION reads.
   */
  private static final String PAYLOAD_ID = "payload";


  /**
   * Returns null when the event has no message. Otherwise the message, variables and error are all
   * built with sampleData false, so size overruns are recorded as truncation rather than thrown.
   */
  public static EventModel getEventModel(Event event, ExpressionLanguage expressionLanguage, long maxPayloadSize, long maxCollectionSize, Charset defaultEncoding) {
    if (event.getMessage() == null) {
      return null;
    }
    return EventModel
      .builder()
      .withMessage(buildMessageModel(event.getMessage(), maxPayloadSize, maxCollectionSize,  expressionLanguage, defaultEncoding, false))
      .withVariables(toTypedValueVariables(event.getVariables(), maxPayloadSize, maxCollectionSize, expressionLanguage, defaultEncoding))
      .withError(getErrorModel(event.getError(), maxPayloadSize, maxCollectionSize, expressionLanguage, defaultEncoding), MARK_SUCCESSFUL)
      .build();
  }

  /**
   * sampleData selects the failure mode for both attributes and payload: true throws on oversize
   * or failing values, false marks them truncated. It also decides whether plain input streams are
   * read.
   */
  public static MessageModel buildMessageModel(Message message, long maxPayloadSize, long maxCollectionSize, ExpressionLanguage expressionLanguage, Charset defaultEncoding, boolean sampleData) {
    if (message == null) {
      return null;
    }

    return MessageModel.builder()
      .withAttributes(transformTypedValue(message.getAttributes(), maxPayloadSize, maxCollectionSize, expressionLanguage, defaultEncoding, sampleData))
      .withPayload(transformTypedValue(message.getPayload(), maxPayloadSize, maxCollectionSize, expressionLanguage, defaultEncoding, sampleData))
      .build();
  }

  /**
   * An empty Optional yields null. The type joins namespace and identifier with a colon, so
   * namespace HTTP and identifier NOT_FOUND give HTTP:NOT_FOUND. The error's message is built in
   * tracking mode.
   */
  private static ErrorModel getErrorModel(Optional<org.mule.runtime.api.message.Error> errorOptional, long maxPayloadSize, long maxCollectionSize,ExpressionLanguage expressionLanguage, Charset defaultEncoding) {

    return errorOptional.map(error -> ErrorModel
      .builder()
      .withDescription(error.getDescription())
      .withDetailedDescription(error.getDetailedDescription())
      .withType(error.getErrorType().getNamespace() + ":" + error.getErrorType().getIdentifier())
      .withExceptionType(error.getCause().getClass().getName())
      .withMessage(buildMessageModel(error.getErrorMessage(), maxPayloadSize, maxCollectionSize, expressionLanguage, defaultEncoding, false))
      .build())
      .orElse(null);
  }



  /**
   * Copies the whole stream into memory and closes it whether or not the copy succeeded. A close
   * failure is only logged, while a copy failure is rethrown unchecked and reaches the generic
   * catch in transformTypedValue.
   */
  private static byte[] createByteArrayFromInputStream(InputStream input) {
    try {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      IOUtils.copyLarge(input, outputStream);
      return outputStream.toByteArray();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } finally {
      try {
        input.close();
      } catch (IOException e) {
        LOGGER.warn("Could not close stream", e);
      }
    }
  }

  private static TypedValueModel transformTypedValue(TypedValue typedValue, long maxPayloadSize, long maxCollectionSize, ExpressionLanguage expressionLanguage, Charset defaultEncoding, boolean sampleData) {

    if (typedValue == null) {
      return null;
    } else {
      TypedValueModel.Builder typedValueModelBuilder = TypedValueModel.builder();
      // A null value records only its declared type and media type, with no content and no
      // truncation flag.
      if (typedValue.getValue() == null) {
        typedValueModelBuilder.withDataType(DataTypeModel.builder()
          .withType(typedValue.getDataType().getType().getName())
          .withMediaType(typedValue.getDataType().getMediaType().toRfcString())
          .build());
      } else {
        try {
          // Uses the media type's own charset if it declares one, otherwise the default. It both
          // encodes text and labels the media type of stream, string and script results.
          Charset outputEncoding = typedValue.getDataType().getMediaType().getCharset().orElse(defaultEncoding);
          // Branches below may call withDataType again with a media type that names
          // outputEncoding.
          typedValueModelBuilder
            .withDataType(DataTypeModel.builder()
              .withType(typedValue.getDataType().getType().getName())
              .withMediaType(typedValue.getDataType().getMediaType().toRfcString())
              .build());

          byte[] content = null;
          // A cursor provider is read by opening a cursor and draining it fully; this test
          // precedes the plain stream test.
          if (DataType.CURSOR_STREAM_PROVIDER.isCompatibleWith(typedValue.getDataType()) || (typedValue.getValue() instanceof CursorStreamProvider)) {
            content = createByteArrayFromInputStream(((CursorStreamProvider) typedValue.getValue()).openCursor());
          } else if (DataType.INPUT_STREAM.isCompatibleWith(typedValue.getDataType()) || (typedValue.getValue() instanceof InputStream)) {
            typedValueModelBuilder.withDataType(DataTypeModel.builder()
              .withType(typedValue.getDataType().getType().getName())
              .withMediaType(MediaType.create(typedValue.getDataType().getMediaType().getPrimaryType(), typedValue.getDataType().getMediaType().getSubType(), outputEncoding).toRfcString())
              .build());
            // A plain stream can be read only once, so it is drained only for sample data. In
            // tracking mode it is left unread and marked truncated with null content, which also
            // skips the size check.
            if (sampleData) {
              content = createByteArrayFromInputStream((InputStream) typedValue.getValue());
            } else {
              LOGGER.info(format("%s cannot be consumed there tracking event won't have a preview for this typedValue", typedValue.getDataType()));
              typedValueModelBuilder.withTruncated(true);
            }
          } else if (DataType.BYTE_ARRAY.isCompatibleWith(typedValue.getDataType()) && (typedValue.getValue() instanceof byte[])) {
            content = (byte[]) typedValue.getValue();
          } else if (DataType.OBJECT.isCompatibleWith(typedValue.getDataType()) && (typedValue.getValue() instanceof String) ) {
            typedValueModelBuilder.withDataType(DataTypeModel.builder()
              .withType(typedValue.getDataType().getType().getName())
              .withMediaType(MediaType.create(typedValue.getDataType().getMediaType().getPrimaryType(), typedValue.getDataType().getMediaType().getSubType(), outputEncoding ).toRfcString())
              .build());
            content = String.valueOf(typedValue.getValue()).getBytes(outputEncoding);
          } else {
            // Any other value is rendered to text by the script, so the model records it as a
            // String in application/dw with the output charset.
            typedValueModelBuilder.withDataType(DataTypeModel.builder()
              .withMediaType(MediaType.create("application", "dw", outputEncoding).toRfcString())
              .withType(DataType.STRING.getType().getName())
              .build());
            BindingContext.Builder bindingBuilder = BindingContext.builder();
            bindingBuilder.addBinding(PAYLOAD_ID, typedValue);
            // With maxCollectionSize 100 the header ends in maxCollectionSize=100; with -1 the
            // default header is used.
            String script = getDataWeaveScript(maxCollectionSize);
            TypedValue weaveResult = expressionLanguage.evaluate(script, bindingBuilder.build());
            // The script result may be streamed; a cursor provider is drained, and anything else
            // is turned into a string and encoded.
            if (DataType.CURSOR_STREAM_PROVIDER.isCompatibleWith(weaveResult.getDataType()) || (weaveResult.getValue() instanceof CursorStreamProvider)) {
              content = createByteArrayFromInputStream(((CursorStreamProvider) weaveResult.getValue()).openCursor());
            } else {
              content = String.valueOf(weaveResult.getValue()).getBytes(outputEncoding);
            }
          }
          // A limit of -1 disables the check. For example, with a limit of 1000 and 1500 bytes of
          // content, sample data mode throws, while tracking mode logs the message and keeps the
          // data type but drops the content.
          if ((maxPayloadSize != -1) && (content != null) && (content.length > maxPayloadSize)) {
            String message = format("Content size of %d bytes exceeds allowed maximum of %d bytes", content.length, maxPayloadSize);
            if (sampleData) {
              throw new SampleDataContentLimitSerializationException(message);
            } else {
              LOGGER.info(message);
              typedValueModelBuilder.withTruncated(true).withContent(null);
            }
          } else {
            typedValueModelBuilder.withContent(content);
          }
        } catch (SampleDataSerializationException exception) {
          LOGGER.info(exception.getMessage());
          throw exception;
        } catch (Exception exception) {
          LOGGER.error(exception.getMessage(), exception);
          if (sampleData) {
            throw new SampleDataSerializationException(exception);
          } else {
            typedValueModelBuilder.withTruncated(true).withContent(null);
          }
        }
      }
      return typedValueModelBuilder.build();
    }
  }

  /**
   * Builds three header lines, a --- separator and the filter expression, each on its own line.
   */
  private static String getDataWeaveScript(long maxCollectionSize) {
    String header = maxCollectionSize != -1 ? format(DW_WITH_MAX_COLLECTIONS_HEADER, maxCollectionSize) : DW_DEFAULT_HEADER;
    return format("%s\n%s\n---\n%s", DW_VERSION, header, DW_TRANSFORMATION);
  }

  /**
   * Each variable is converted in tracking mode. The result is a HashMap, so the original variable
   * order is not kept.
   */
  private static Map<String, TypedValueModel> toTypedValueVariables(Map<String, TypedValue<?>> variables, long maxPayloadSize, long maxCollectionSize, ExpressionLanguage expressionLanguage, Charset defaultEncoding) {
    Map<String, TypedValueModel> result = new HashMap<>();
    variables.forEach((name, value) -> {
      result.put(name, transformTypedValue(value, maxPayloadSize, maxCollectionSize, expressionLanguage, defaultEncoding, false));
    });
    return result;
  }

}
