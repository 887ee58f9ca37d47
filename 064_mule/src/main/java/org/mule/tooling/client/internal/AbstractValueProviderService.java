/*
 * Resolves the values a component's value provider offers, and lets callers drop those values from
 * the cache. getValues parses the request's location string into a runtime Location, finds the
 * component through the locator, and hands the cache a supplier that calls doGetValue. ValueUtils
 * converts results and failures into API DTOs. invokeMethod exposes getValues and
 * disposeCachedValues by name to callers in another class loader, with requests and results passed
 * as serialized strings.
 */
package org.mule.tooling.client.internal;

import static com.google.common.base.Preconditions.checkState;
import static java.lang.String.format;
import static java.util.Objects.requireNonNull;
import static org.mule.tooling.client.api.feature.Feature.enabled;
import static org.mule.tooling.client.internal.Command.methodNotFound;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.api.value.ResolvingFailure;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.api.value.provider.ValueProviderDisposeRequest;
import org.mule.tooling.client.api.value.provider.ValueProviderRequest;
import org.mule.tooling.client.api.value.provider.ValueProviderService;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.utils.ValueUtils;
import org.mule.tooling.client.internal.values.ValueProviderCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Values of an artifact's value providers. The component is found in the artifact's configuration, its values are
 * taken from the cache, which asks the runtime that has the artifact deployed ({@link #doGetValue}) only when it holds
 * none. A failure comes back as a failed result; a {@link ToolingException} propagates.
 */
public abstract class AbstractValueProviderService implements ValueProviderService, Command {

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractValueProviderService.class);

  private final Supplier<List<ExtensionModel>> extensionModelsSupplier;
  private final Serializer serializer;
  private final LazyValue<ValueProviderCache> valueProviderCache;
  private final LazyValue<ComponentLocator<ComponentAst>> locator;

  protected AbstractValueProviderService(Supplier<List<ExtensionModel>> extensionModelsSupplier, Serializer serializer,
                                         LazyValue<ValueProviderCache> valueProviderCache,
                                         LazyValue<ComponentLocator<ComponentAst>> locator) {
    requireNonNull(extensionModelsSupplier, "extensionModelsSupplier should not be null");
    requireNonNull(serializer, "serializer cannot be null");
    requireNonNull(valueProviderCache, "value providers cache cannot be null");
    requireNonNull(locator, "component locator should not be null");
    this.extensionModelsSupplier = extensionModelsSupplier;
    this.serializer = serializer;
    this.valueProviderCache = valueProviderCache;
    this.locator = locator;
  }

  @Override
  public org.mule.tooling.client.api.value.ValueResult getValues(ValueProviderRequest valueProviderRequest) {
    // The request carries the location as a string, which is parsed into the runtime's own
    // Location type.
    Location location = Location.builderFromStringRepresentation(valueProviderRequest.getLocation()).build();
    Optional<ComponentAst> component = locator.get().get(location);
    // An unknown location yields a failed result with code COMPONENT_NOT_FOUND rather than an
    // exception, and neither the cache nor the runtime is consulted.
    if (!component.isPresent()) {
      return ValueUtils.toValueResultDTO(ValueResult.resultFrom(ResolvingFailure.Builder.newFailure()
          .withMessage(format("Could not find component with location: %s", location))
          .withFailureCode("COMPONENT_NOT_FOUND").build()));
    }
    String providerName = valueProviderRequest.getProviderName();
    // True when the component has no parameterized model, or when none of its parameters declares
    // a value provider with this name. For example, a provider name absent from every parameter
    // makes this true.
    if (component.get().getModel(ParameterizedModel.class)
        .map(model -> model.getAllParameterModels().stream()
            .noneMatch(parameter -> parameter.getValueProviderModel()
                .map(provider -> provider.getProviderName().equals(providerName)).orElse(false)))
        .orElse(true)) {
      // This is only logged: the request still goes to the cache with the given provider name.
      LOGGER.debug("No parameter of the component at {} declares the value provider {}", location, providerName);
    }
    try {
      // The supplier defers doGetValue, so the runtime is called only if the cache invokes the
      // supplier.
      return ValueUtils.toValueResultDTO(valueProviderCache.get()
          .getValues(component.get(), providerName, () -> doGetValue(valueProviderRequest)));
    } catch (ToolingException e) {
      throw e;
    } catch (Exception e) {
      // Any other failure, whether from the cache, doGetValue or the conversion, becomes a failed
      // result built from the exception.
      return ValueUtils.toFailureValueResultDTO(e);
    }
  }

  /**
   * Asks the runtime that has the artifact deployed for the values.
   */
  protected abstract ValueResult doGetValue(ValueProviderRequest valueProviderRequest);

  @Override
  public Feature<Action<ValueProviderDisposeRequest>> disposeCachedValues() {
    // Always enabled, with a new action object created on each call.
    return enabled(new DisposeCachedValuesAction());
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    switch (methodName) {
      case "getValues":
        checkState(arguments.length == 1,
                   format("Wrong number of arguments when invoking method created on %s", getClass().getName()));
        checkState(classes.length == 1 && classes[0].equals(ValueProviderRequest.class.getName()),
                   format("Wrong type of arguments when invoking method created on %s", getClass().getName()));
        // The request comes in and the result goes out as serialized strings.
        return serializer.serialize(getValues(serializer.deserialize(arguments[0])));
      case "disposeCachedValues":
        // The Feature is returned as an object, not serialized; the action inside is itself a
        // Command, so it can also be driven by name.
        return disposeCachedValues();
      default:
        throw methodNotFound(this.getClass(), methodName);
    }
  }

  /**
   * Drops what the cache keeps for the parameters of the component at the request's location; the bootstrap calls it
   * through {@link #invokeMethod} with the request in serialized form.
   */
  private class DisposeCachedValuesAction implements Action<ValueProviderDisposeRequest>, Command {

    @Override
    public void perform(ValueProviderDisposeRequest request) {
      // The API Location is converted to the runtime's Location through its string form.
      Location location = Location.builderFromStringRepresentation(request.getLocation().toString()).build();
      // A location that matches no component is silently ignored; otherwise the request's
      // parameter names are passed to the cache's dispose for that component.
      locator.get().get(location)
          .ifPresent(component -> valueProviderCache.get().dispose(component, request.getParameterNames()));
    }

    @Override
    public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
      // perform is the only name this action answers.
      if (!methodName.equals("perform")) {
        throw methodNotFound(this.getClass(), methodName);
      }
      checkState(arguments.length == 1,
                 format("Wrong number of arguments when invoking method created on %s", getClass().getName()));
      checkState(classes.length == 1 && classes[0].equals(ValueProviderDisposeRequest.class.getName()),
                 format("Wrong type of arguments when invoking method created on %s", getClass().getName()));
      // Returns null because perform is void, so the caller gets nothing back.
      perform(serializer.deserialize(arguments[0]));
      return null;
    }
  }
}
