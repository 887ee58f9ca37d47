/*
 * Evaluates a DataWeave preview in-process. execute builds a binding context from the request's
 * event, binding payload, attributes, dataType and vars to null or empty values when they are
 * missing. It then adds fixed null-valued globals and the p, lookup and causedBy functions,
 * evaluates the script under the execution class loader, and turns the result into text plus its
 * media type. Stream results are read out in their charset, and other values are written as
 * pretty-printed JSON. A failure during evaluation or conversion becomes an error response
 * carrying the root cause message.
 */
package org.mule.tooling.client.internal.dataweave;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.io.IOUtils;
import org.mule.runtime.api.component.ConfigurationProperties;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionFunction;
import org.mule.runtime.api.exception.ExceptionHelper;
import org.mule.runtime.api.message.ItemSequenceInfo;
import org.mule.runtime.api.meta.NamedObject;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.security.Authentication;
import org.mule.runtime.api.streaming.bytes.CursorStream;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.core.api.util.ClassUtils;
import org.mule.runtime.core.api.util.StringUtils;
import org.mule.runtime.core.internal.el.mvel.function.PropertyAccessFunction;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewResponse;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.event.model.TypedValueModel;
import org.mule.weave.v2.el.WeaveExpressionLanguage;

public class LocalRunner implements DataWeaveRunner {

  private static final String APPLICATION_JAVA = "application/java";
  private static final String DEFAULT_ATTRIBUTES_MEDIA_TYPE = "application/java";

  /**
   * Data type of the vars binding when the event has no variables: a map from String keys to
   * TypedValue values.
   */
  private static final DataType VARS_DATA_TYPE = DataType.builder().mapType(Map.class)
      .keyType(String.class)
      .valueType(TypedValue.class).build();

  public static final TypedValue EMPTY_VARS = new TypedValue(Collections.emptyMap(), VARS_DATA_TYPE);

  private static final Supplier<TypedValue> EMPTY_VARS_SUPPLIER = () -> EMPTY_VARS;

  public static final TypedValue NULL_TYPED_VALUE = new TypedValue(null, DataType.OBJECT);

  private static final Supplier<TypedValue> NULL_TYPED_VALUE_SUPPLIER = () -> NULL_TYPED_VALUE;

  /**
   * Both lazy values are resolved only when used: the class loader on each execute call, and the
   * configuration properties on each property lookup made through p.
   */
  private LazyValue<ClassLoader> executionClassLoader;

  private LazyValue<ConfigurationProperties> configurationProperties;

  public LocalRunner(LazyValue<ClassLoader> executionClassLoader, LazyValue<ConfigurationProperties> configurationProperties) {
    Objects.requireNonNull(executionClassLoader, "executionClassLoader cannot be null");
    Objects.requireNonNull(configurationProperties, "configurationProperties cannot be null");
    this.executionClassLoader = executionClassLoader;
    this.configurationProperties = configurationProperties;
  }


  @Override
  public DataWeavePreviewResponse execute(DataWeavePreviewRequest parameters) {
    // Everything in the lambda, including binding construction and result conversion, runs with
    // the execution class loader as the context class loader.
    DataWeavePreviewResponse response = ClassUtils.withContextClassLoader(executionClassLoader.get(), () -> {
      try {
        WeaveExpressionLanguage executor = new WeaveExpressionLanguage();
        // The binding context is built inside the try, so an application/java input rejected by
        // asTypedValue is reported as an error response like any script failure.
        TypedValue response1 = executor.evaluate(getScript(parameters), buildContextFromParameters(parameters),
                                                 parameters.getRequestTimeout());
        return DataWeavePreviewResponse.builder().result(getResult(response1)).mediaType(getMediaType(response1)).valid(true)
            .build();
      } catch (Exception e) {
        // Only the innermost cause's message is kept and valid is left unset on this path, so
        // callers see the underlying error text rather than a wrapper's.
        return DataWeavePreviewResponse.builder().errorMessage(
                                                               ExceptionHelper.getRootException(e)
                                                                   .getMessage())
            .build();
      }
    });
    return response;
  }

  private String getMediaType(TypedValue evaluate) {
    DataType dataType = evaluate.getDataType();
    MediaType mediaType = dataType.getMediaType();
    // Parameters are dropped, so "application/json; charset=UTF-8" is reported as
    // "application/json".
    return mediaType.withoutParameters().toString();
  }

  private String getResult(TypedValue result) {
    Object value = result.getValue();
    // Streamed results are read as text. Any other value, such as a Java Map with key a and value
    // 1, is written by Gson as pretty-printed JSON.
    if (value instanceof CursorStreamProvider) {
      return manageCursorStream(result);

    } else {
      return serializeObject(value);
    }
  }

  protected String manageCursorStream(TypedValue<CursorStreamProvider> result) {
    CursorStreamProvider streamProvider = null;
    try {
      streamProvider = result.getValue();
      // The result's media type charset is used, falling back to the platform default when none is
      // given.
      Charset encoding = result.getDataType().getMediaType().getCharset().orElseGet(Charset::defaultCharset);
      try (CursorStream cursorStream = streamProvider.openCursor()) {
        return IOUtils.toString(cursorStream, encoding);
      }

    } catch (IOException e) {
      throw new ToolingException("DataWeave :: Error consuming DataWeave result", e);
    } finally {
      // The provider is closed whether reading succeeded or failed, after try-with-resources has
      // closed the cursor. An IOException is rethrown as ToolingException, which execute's catch
      // turns into an error response.
      if (streamProvider != null) {
        streamProvider.close();
      }
    }
  }

  protected String serializeObject(Object value) {
    Gson gson = new GsonBuilder().setPrettyPrinting().create();
    return gson.toJson(value);
  }

  private BindingContext buildContextFromParameters(DataWeavePreviewRequest parameters) throws IOException {
    BindingContext.Builder bindingBuilder = BindingContext.builder();
    // With an event, manageVariables and manageMessage bind vars, attributes, payload and dataType
    // on every path, just as the else branch does. Scripts can therefore reference these four
    // names even when the request carries no event or message.
    EventModel event = getEvent(parameters);
    if (event != null) {

      manageVariables(bindingBuilder, event);
      manageMessage(bindingBuilder, event);
    } else {
      bindingBuilder.addBinding("attributes", NULL_TYPED_VALUE_SUPPLIER);
      bindingBuilder.addBinding("payload", NULL_TYPED_VALUE_SUPPLIER);
      bindingBuilder.addBinding("dataType", NULL_TYPED_VALUE_SUPPLIER);
      bindingBuilder.addBinding("vars", EMPTY_VARS_SUPPLIER);
    }
    appendGlobalBindings(bindingBuilder);
    appendFunctions(bindingBuilder);
    return bindingBuilder.build();
  }

  private void appendGlobalBindings(BindingContext.Builder bindingBuilder) {
    // These runtime globals have no preview value. Each is bound to null with its declared type,
    // so scripts referencing them resolve to null.
    bindingBuilder.addBinding("authentication", new TypedValue(null, DataType.fromType(Authentication.class)));
    bindingBuilder.addBinding("correlationId", new TypedValue(null, DataType.STRING));
    bindingBuilder.addBinding("flow", new TypedValue(null, DataType.fromType(NamedObject.class)));
    bindingBuilder.addBinding("itemSequenceInfo", new TypedValue(null, DataType.fromType(ItemSequenceInfo.class)));
    bindingBuilder.addBinding("error", new TypedValue(null, DataType.fromType(Error.class)));
  }



  private void appendFunctions(BindingContext.Builder builder) {
    // p reads properties through an adapter over the lazily resolved configuration properties.
    final PropertyAccessFunction propertyFunction = new PropertyAccessFunction(new ConfigurationProperties() {

      @Override
      public <T> Optional<T> resolveProperty(String propertyKey) {
        return configurationProperties.get().resolveProperty(propertyKey);
      }

      @Override
      public Optional<Boolean> resolveBooleanProperty(String property) {
        return configurationProperties.get().resolveBooleanProperty(property);
      }

      @Override
      public Optional<String> resolveStringProperty(String property) {
        // A present but empty string is reported as absent, so a property set to "" resolves to
        // Optional.empty(). Object and boolean lookups pass through unchanged.
        Optional<String> stringProperty = configurationProperties.get().resolveStringProperty(property);
        if (stringProperty.isPresent() && StringUtils.isEmpty(stringProperty.get()))
          return Optional.empty();
        return stringProperty;
      }
    });

    builder.addBinding("p", new TypedValue(propertyFunction, DataType.fromFunction(propertyFunction)));
    // lookup always throws, naming the requested component, and causedBy always returns true,
    // whatever the arguments.
    ExpressionFunction lookupFunction = new MockLookupFunction();
    builder.addBinding("lookup", new TypedValue(lookupFunction, DataType.fromFunction(lookupFunction)));
    ExpressionFunction causedByFunction = new MockCausedByFunction();
    builder.addBinding("causedBy", new TypedValue(causedByFunction, DataType.fromFunction(causedByFunction)));
  }

  private void manageMessage(BindingContext.Builder bindingBuilder, EventModel event) throws IOException {
    MessageModel message = event.getMessage();
    if (message != null) {
      if (message.getAttributes() != null) {
        bindingBuilder.addBinding("attributes", asTypedValue(message.getAttributes()));
      } else {
        bindingBuilder.addBinding("attributes", NULL_TYPED_VALUE_SUPPLIER);
      }
      if (message.getPayload() != null) {
        bindingBuilder.addBinding("payload", asTypedValue(message.getPayload()));
        // dataType is a String DataType carrying the payload's declared media type, matching how
        // asTypedValue binds the payload content as a String.
        bindingBuilder
            .addBinding("dataType",
                        new TypedValue(DataType.builder().type(String.class)
                            .mediaType(message.getPayload().getDataType().getMediaType()).build(), DataType.fromType(DataType.class)));
      } else {
        bindingBuilder.addBinding("payload", NULL_TYPED_VALUE_SUPPLIER);
        bindingBuilder.addBinding("dataType", NULL_TYPED_VALUE_SUPPLIER);
      }
    } else {
      bindingBuilder.addBinding("attributes", NULL_TYPED_VALUE_SUPPLIER);
      bindingBuilder.addBinding("payload", NULL_TYPED_VALUE_SUPPLIER);
      bindingBuilder.addBinding("dataType", NULL_TYPED_VALUE_SUPPLIER);
    }

  }

  private void manageVariables(BindingContext.Builder bindingBuilder, EventModel event) throws IOException {
    // Null and empty variable maps both bind vars to EMPTY_VARS. Otherwise each variable goes
    // through asTypedValue, so one application/java variable fails the whole evaluation.
    if (event.getVariables() != null && !event.getVariables().isEmpty()) {
      Map<String, TypedValue> variables = new HashMap<>();
      for (Map.Entry<String, TypedValueModel> pair : event.getVariables().entrySet()) {
        variables.put(pair.getKey(), asTypedValue(pair.getValue()));
      }
      DataType variablesDataType = DataType.builder().type(Map.class).mediaType(APPLICATION_JAVA).build();
      bindingBuilder.addBinding("vars", new TypedValue(variables, variablesDataType));
    } else {
      bindingBuilder.addBinding("vars", EMPTY_VARS);
    }
  }

  protected TypedValue<?> asTypedValue(TypedValueModel restTypedValue) throws IOException {
    String mediaType = restTypedValue.getDataType().getMediaType();
    // The comparison is on the whole media type string, so only the exact value "application/java"
    // is rejected.
    if (APPLICATION_JAVA.equals(mediaType)) {
      throw new IllegalArgumentException("Java input not supported, serialize to DW script");
    }
    DataType dataType = DataType.builder().type(String.class)
        .mediaType(mediaType)
        .build();
    // Content bytes are always decoded as UTF-8, whatever charset the media type names. The
    // resulting String keeps the original media type string.
    return new TypedValue(new String(restTypedValue.getContent(), "UTF-8"), dataType);
  }

  private EventModel getEvent(DataWeavePreviewRequest parameters) {
    return parameters.getEvent();
  }

  private String getScript(DataWeavePreviewRequest parameters) {
    return parameters.getScript();
  }

}
