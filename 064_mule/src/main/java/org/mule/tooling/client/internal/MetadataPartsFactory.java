/*
 * Provides static converters that build the API's metadata objects from the runtime's. Failures
 * convert field by field, with the code and the failing component reduced to their names. A result
 * converts to success or failure without evaluating the success value on failure. A types
 * descriptor becomes an anonymous object over values read once. Keys convert recursively through
 * their children, keeping the runtime's order of categories and keys. The key converters call each
 * other: the public single-key method handles one node, and the private set method walks a level
 * and calls it back for each key.
 */
package org.mule.tooling.client.internal;

import static java.util.stream.Collectors.toList;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.mule.metadata.api.model.MetadataType;

import org.mule.tooling.client.api.metadata.FailureCode;
import org.mule.tooling.client.api.metadata.MetadataComponent;
import org.mule.tooling.client.api.metadata.MetadataFailure;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.ComponentMetadataTypesDescriptor;
import org.mule.tooling.client.api.metadata.MetadataResult;

/**
 * Turns the runtime's metadata results into the API's transfer objects, which the API side can read without the
 * runtime's classes.
 */
public final class MetadataPartsFactory {

  /**
   * The class only holds static methods and is never instantiated.
   */
  private MetadataPartsFactory() {}

  /**
   * Maps the failures one to one, keeping the list order.
   */
  public static List<MetadataFailure> toMetadataFailuresDTO(List<org.mule.runtime.api.metadata.resolving.MetadataFailure> failures) {
    return failures.stream().map(MetadataPartsFactory::toMetadataFailureDTO).collect(toList());
  }

  public static MetadataFailure toMetadataFailureDTO(org.mule.runtime.api.metadata.resolving.MetadataFailure failure) {
    // Message and reason are copied as they are, and the code and component go through their own
    // converters below.
    return new MetadataFailure(failure.getMessage(), failure.getReason(), failureCodeToDTO(failure.getFailureCode()),
                               toMetadataComponentDTO(failure.getFailingComponent()));
  }

  public static FailureCode failureCodeToDTO(org.mule.runtime.api.metadata.resolving.FailureCode failureCode) {
    // Only the code's name survives the conversion.
    return new FailureCode(failureCode.getName());
  }

  public static MetadataComponent toMetadataComponentDTO(org.mule.runtime.api.metadata.resolving.MetadataComponent component) {
    // Only name() of the component is carried over.
    return new MetadataComponent(component.name());
  }

  /** The result's value (made by {@code successValue} only on success), or its failures. */
  public static <T> MetadataResult<T> toMetadataResultDTO(org.mule.runtime.api.metadata.resolving.MetadataResult<?> result,
                                                          Supplier<T> successValue) {
    // The supplier runs only here, so it may rely on the runtime result having succeeded; for
    // example, reading its value.
    if (result.isSuccess()) {
      return MetadataResult.success(successValue.get());
    }
    // A failed result keeps every failure, converted in order, and no value.
    return MetadataResult.failure(toMetadataFailuresDTO(result.getFailures()));
  }

  public static ComponentMetadataTypesDescriptor toComponentMetadataTypesDescriptorDTO(org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor descriptor) {
    // The three values are read once, here. The anonymous descriptor returns these same references
    // on every call instead of asking the runtime descriptor again.
    Map<String, MetadataType> inputMetadata = descriptor.getInputMetadata();
    Optional<MetadataType> outputMetadata = descriptor.getOutputMetadata();
    Optional<MetadataType> outputAttributesMetadata = descriptor.getOutputAttributesMetadata();
    return new ComponentMetadataTypesDescriptor() {

      @Override
      public Map<String, MetadataType> getInputMetadata() {
        return inputMetadata;
      }

      @Override
      public Optional<MetadataType> getOutputMetadata() {
        return outputMetadata;
      }

      @Override
      public Optional<MetadataType> getOutputAttributesMetadata() {
        return outputAttributesMetadata;
      }
    };
  }

  /** The keys of each category, in the order the runtime gave them. */
  public static MetadataKeysContainer toMetadataKeysContainerDTO(org.mule.runtime.api.metadata.MetadataKeysContainer container) {
    // LinkedHashMap keeps the categories in the order the runtime's map yields them.
    Map<String, Set<MetadataKey>> keysByCategory = new LinkedHashMap<>();
    // Each category's keys are converted into a new set; the category names stay the same strings.
    container.getKeysByCategory().forEach((category, keys) -> keysByCategory.put(category, toMetadataKeysDTO(keys)));
    return new MetadataKeysContainer(keysByCategory);
  }

  /** A key with its child keys; none for none. */
  public static MetadataKey metadataKeyToDTO(org.mule.runtime.api.metadata.MetadataKey key) {
    // A null key converts to null rather than failing; inside a set this adds a null entry.
    if (key == null) {
      return null;
    }
    // A missing part name becomes null. The children are converted recursively through the set
    // converter, so the whole tree below the key is copied; for example, a key with two children,
    // each having one child, yields four API keys.
    return new MetadataKey(key.getId(), key.getDisplayName(), key.getPartName().orElse(null), toMetadataKeysDTO(key.getChilds()));
  }

  private static Set<MetadataKey> toMetadataKeysDTO(Set<org.mule.runtime.api.metadata.MetadataKey> keys) {
    // LinkedHashSet keeps the iteration order of the runtime's set.
    Set<MetadataKey> dtos = new LinkedHashSet<>();
    keys.forEach(key -> dtos.add(metadataKeyToDTO(key)));
    return dtos;
  }
}
