/*
 * Serves DataWeave previews, script validation and module options for one artifact. It also
 * answers the same four operations when they are called by method name with serialized arguments.
 * Previews and validation run with the artifact's class loader as the thread's context loader, and
 * that loader is resolved on first use. A preview is refused before it runs if any part of its
 * event is typed as Java. Option lookups go to the modules analyzer with a selector for reader or
 * writer options.
 */
package org.mule.tooling.client.internal.dataweave;

import static com.google.common.base.Preconditions.checkState;
import static java.lang.String.format;
import static org.mule.tooling.client.internal.Command.methodNotFound;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService.MessageCallback;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService.MessageLocation;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService.MessagePosition;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.core.api.util.ClassUtils;
import org.mule.runtime.api.el.DataFormat;
import org.mule.tooling.client.api.dataweave.DataWeaveModuleOption;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewResponse;
import org.mule.tooling.client.api.dataweave.DataWeaveService;
import org.mule.tooling.client.api.dataweave.validation.DataWeaveValidationRequest;
import org.mule.tooling.client.api.el.Location;
import org.mule.tooling.client.api.el.Position;
import org.mule.tooling.client.api.el.Severity;
import org.mule.tooling.client.api.el.ValidationMessage;
import org.mule.tooling.client.api.el.ValidationResult;
import org.mule.tooling.client.internal.Command;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.event.model.TypedValueModel;

/**
 * DataWeave for an artifact: previews run by the runner given, with the artifact's class loader as the context one;
 * scripts checked by the expression language's metadata service; the reader and writer options of its modules. An
 * event value in Java form can't travel to the runner: it has to come as a DataWeave script.
 */
public class DefaultDataWeaveService implements DataWeaveService, Command {

  private static final String APPLICATION_JAVA = "application/java";

  /**
   * Lazy, so the artifact's class loader is only obtained when a preview or a validation first
   * needs it.
   */
  private final LazyValue<ClassLoader> executionClassLoader;
  private final DataWeaveRunner runner;
  private final ExpressionLanguageMetadataService expressionLanguageMetadataService;
  private final ModulesAnalyzer modulesAnalyzer;
  private final Serializer serializer;

  public DefaultDataWeaveService(LazyValue<ClassLoader> executionClassLoader, DataWeaveRunner runner,
                                 ExpressionLanguageMetadataService expressionLanguageMetadataService,
                                 ModulesAnalyzer modulesAnalyzer, Serializer serializer) {
    this.executionClassLoader = executionClassLoader;
    this.runner = runner;
    this.expressionLanguageMetadataService = expressionLanguageMetadataService;
    this.modulesAnalyzer = modulesAnalyzer;
    this.serializer = serializer;
  }

  @Override
  public DataWeavePreviewResponse execute(DataWeavePreviewRequest request) {
    // Checked before the context loader is switched, so a rejected request never reaches the
    // runner.
    checkNoJavaInput(request.getEvent());
    return ClassUtils.withContextClassLoader(executionClassLoader.get(), () -> runner.execute(request));
  }

  private static void checkNoJavaInput(EventModel event) {
    // No event means nothing to check. A missing message or a null variables map is also skipped
    // below.
    if (event == null) {
      return;
    }
    MessageModel message = event.getMessage();
    boolean javaInput = message != null && (isJava(message.getPayload()) || isJava(message.getAttributes()));
    Map<String, TypedValueModel> variables = event.getVariables();
    // A single Java-typed value is enough to reject the whole request, whether it is the payload,
    // the attributes or any one variable.
    if (javaInput || (variables != null && variables.values().stream().anyMatch(DefaultDataWeaveService::isJava))) {
      throw new IllegalArgumentException("Java input not supported, serialize to DW script");
    }
  }

  private static boolean isJava(TypedValueModel value) {
    if (value == null) {
      return false;
    }
    // Only the primary type and subtype are compared, so parameters are ignored. For example,
    // "application/java; charset=UTF-8" gives "application/java" and counts as Java, while
    // "application/json" does not.
    MediaType mediaType = MediaType.parse(value.getDataType().getMediaType());
    return APPLICATION_JAVA.equals(mediaType.getPrimaryType() + "/" + mediaType.getSubType());
  }

  /**
   * The script is checked with the event's parts (the fields of the event type), the global names and the functions
   * bound to their types; the messages come in the order the metadata service tells them.
   */
  @Override
  public ValidationResult validate(DataWeaveValidationRequest request) {
    TypeBindings.Builder bindings = TypeBindings.builder();
    MetadataType eventType = request.getEventType();
    // Only an object event type contributes bindings, one per field under its key name. Any other
    // type adds none.
    if (eventType instanceof ObjectType) {
      ((ObjectType) eventType).getFields().forEach(field -> bindings.addBinding(field.getKeyName(), field.getValue()));
    }
    // Global bindings are added after the event's fields, and function bindings come last. A null
    // map adds nothing.
    addBindings(bindings, request.getGlobalBindings());
    addBindings(bindings, request.getFunctionBindings());
    List<ValidationMessage> messages = new ArrayList<>();
    // The computed output type is discarded. Only the warnings and errors reported through the
    // callback end up in the result.
    ClassUtils.withContextClassLoader(executionClassLoader.get(), () -> expressionLanguageMetadataService
        .getOutputType(bindings.build(), request.getScript(), new MessageCallback() {

          @Override
          public void warning(String message, MessageLocation location) {
            messages.add(new ValidationMessage(Severity.WARNING, message, toLocation(location)));
          }

          @Override
          public void error(String message, MessageLocation location) {
            messages.add(new ValidationMessage(Severity.ERROR, message, toLocation(location)));
          }
        }));
    return new ValidationResult(messages);
  }

  private static void addBindings(TypeBindings.Builder builder, Map<String, MetadataType> bindings) {
    if (bindings != null) {
      bindings.forEach(builder::addBinding);
    }
  }

  private static Location toLocation(MessageLocation location) {
    return new Location(toPosition(location.getStartPosition()), toPosition(location.getEndPosition()));
  }

  private static Position toPosition(MessagePosition position) {
    // Line, column and offset are copied exactly as the metadata service reports them.
    return new Position(position.getLine(), position.getColumn(), position.getOffset());
  }

  @Override
  public List<DataWeaveModuleOption> getReaderOptions(String contentType) {
    // The analyzer gets a selector that picks the reader options of a data format.
    // getWriterOptions passes the writer selector instead.
    return modulesAnalyzer.getOptions(contentType, DataFormat::getReaderOptions);
  }

  @Override
  public List<DataWeaveModuleOption> getWriterOptions(String contentType) {
    return modulesAnalyzer.getOptions(contentType, DataFormat::getWriterOptions);
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    // Each case checks the shape of the call, deserializes the single argument, calls the typed
    // method and serializes its result. An unknown name fails with methodNotFound.
    switch (methodName) {
      case "execute":
        checkArguments(classes, arguments, DataWeavePreviewRequest.class);
        return serializer.serialize(execute(serializer.deserialize(arguments[0])));
      case "validate":
        checkArguments(classes, arguments, DataWeaveValidationRequest.class);
        return serializer.serialize(validate(serializer.deserialize(arguments[0])));
      case "getReaderOptions":
        checkArguments(classes, arguments, String.class);
        return serializer.serialize(getReaderOptions(serializer.deserialize(arguments[0])));
      case "getWriterOptions":
        checkArguments(classes, arguments, String.class);
        return serializer.serialize(getWriterOptions(serializer.deserialize(arguments[0])));
      default:
        throw methodNotFound(this.getClass(), methodName);
    }
  }

  private void checkArguments(String[] classes, String[] arguments, Class<?> expected) {
    // Both checks are checkState calls, so a bad call fails with an IllegalStateException, and the
    // arguments are counted first. Example: validate called with classes ["java.lang.String"] has
    // one argument but fails the type check, because the name has to equal the full class name of
    // DataWeaveValidationRequest.
    checkState(arguments.length == 1,
               format("Wrong number of arguments when invoking method created on %s", getClass().getName()));
    checkState(classes.length == 1 && classes[0].equals(expected.getName()),
               format("Wrong type of arguments when invoking method created on %s", getClass().getName()));
  }
}
