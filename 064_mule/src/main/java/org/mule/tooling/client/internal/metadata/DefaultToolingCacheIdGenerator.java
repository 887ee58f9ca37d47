/*
 * Builds cache ids for component metadata and resolved values by asking one of two delegates, both
 * created in the constructor from the same DSL context and locator, for a base id and then
 * prefixing it. The prefix carries the lower-cased name and semver major of the extension whose
 * XML prefix matches the component's namespace, so each id ends up as an enriched part and a value
 * part joined by '#'. The static areRelated check splits ids back into those two parts so that
 * callers can find ids that belong to the same extension major and overlap in their value part.
 */
package org.mule.tooling.client.internal.metadata;

import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.SemverException;

import java.util.Optional;

import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.util.Pair;
import org.mule.runtime.api.util.Reference;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.core.internal.value.cache.ValueProviderCacheIdGenerator;
import org.mule.runtime.metadata.api.cache.MetadataCacheIdGenerator;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.runtime.module.tooling.internal.metadata.model.ComponentBasedValueProviderCacheIdGenerator;
import org.mule.runtime.module.tooling.internal.metadata.model.ModelBasedMetadataCacheIdGeneratorFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultToolingCacheIdGenerator implements ToolingCacheIdGenerator<ComponentAst> {

  private static final Logger LOGGER = LoggerFactory.getLogger(DefaultToolingCacheIdGenerator.class);
  private static final String ENRICHED_PART_SEPARATOR = "#";
  /**
   * Shared by every instance; it only creates the metadata delegate in each constructor.
   */
  private static final ModelBasedMetadataCacheIdGeneratorFactory cacheIdGeneratorFactory = new ModelBasedMetadataCacheIdGeneratorFactory();
  private MetadataCacheIdGenerator<ComponentAst> metadataDelegate;
  private ValueProviderCacheIdGenerator<ComponentAst> valueProviderDelegate;
  /**
   * Holds the extensions that are searched on every id request to build the prefix.
   */
  private DslResolvingContext dslResolvingContext;

  /**
   * Two ids are related when their enriched parts match and the child's value part contains the parent's value part.
   */
  public static boolean areRelated(String parentValue, String childValue) {
    // Example: parent "[http]-[1]#cfg" and child "[http]-[1]#cfgOp" share the enriched part
    // "[http]-[1]" and "cfgOp" contains "cfg", so they are related; an unprefixed child has an
    // empty enriched part and only matches an unprefixed parent.
    Pair<String, String> parentSplitInfo = splitInformation(parentValue);
    Pair<String, String> childSplitInfo = splitInformation(childValue);

    if (parentSplitInfo.getFirst().equals(childSplitInfo.getFirst())) {
      // A plain substring test, so any child whose value part contains the parent's value part
      // anywhere counts as related, not just one that starts with it.
      return childSplitInfo.getSecond().contains(parentSplitInfo.getSecond());
    }

    return false;
  }

  private static Pair<String, String> splitInformation(String idValue) {
    String enrichedPart = "";
    String valuePart;
    // '#' has no special regex meaning, so this is a literal split; with no '#' the whole id
    // becomes the value part, and with more than one '#' only the first two pieces are kept.
    String[] parts = idValue.split(ENRICHED_PART_SEPARATOR);
    if (parts.length == 1) {
      valuePart = parts[0];
    } else {
      enrichedPart = parts[0];
      valuePart = parts[1];
    }
    return new Pair<>(enrichedPart, valuePart);
  }

  private String betweenBrackets(String value) {
    return "[" + value + "]";
  }

  public DefaultToolingCacheIdGenerator(DslResolvingContext context, ComponentLocator<ComponentAst> locator) {
    this.dslResolvingContext = context;
    this.metadataDelegate = cacheIdGeneratorFactory.create(context, locator);
    this.valueProviderDelegate = (ValueProviderCacheIdGenerator) new ComponentBasedValueProviderCacheIdGenerator(context, locator);
  }

  @Override
  public Optional<String> getIdForComponentOutputMetadata(ComponentAst component) {
    return metadataDelegate.getIdForComponentOutputMetadata(component).map(id -> generateCacheId(component, id.getValue()));
  }

  @Override
  public Optional<String> getIdForComponentAttributesMetadata(ComponentAst component) {
    return metadataDelegate.getIdForComponentAttributesMetadata(component).map(id -> generateCacheId(component, id.getValue()));
  }

  @Override
  public Optional<String> getIdForComponentInputMetadata(ComponentAst component, String parameterName) {
    return metadataDelegate.getIdForComponentInputMetadata(component, parameterName)
        .map(id -> generateCacheId(component, id.getValue()));
  }

  @Override
  public Optional<String> getIdForComponentMetadata(ComponentAst component) {
    return metadataDelegate.getIdForComponentMetadata(component).map(id -> generateCacheId(component, id.getValue()));
  }

  @Override
  public Optional<String> getIdForMetadataKeys(ComponentAst component) {
    return metadataDelegate.getIdForMetadataKeys(component).map(id -> generateCacheId(component, id.getValue()));
  }

  @Override
  public Optional<String> getIdForGlobalMetadata(ComponentAst component) {
    return metadataDelegate.getIdForGlobalMetadata(component).map(id -> generateCacheId(component, id.getValue()));
  }

  @Override
  public Optional<String> getIdForResolvedValues(ComponentAst component, String parameterName) {
    return valueProviderDelegate.getIdForResolvedValues(component, parameterName)
        .map(id -> generateCacheId(component, id.getValue()));
  }

  @Override
  public Optional<String> getIdForResolvedValues(ComponentAst component, String parameterName, String targetSelector) {
    return valueProviderDelegate.getIdForResolvedValues(component, parameterName, targetSelector)
        .map(id -> generateCacheId(component, id.getValue()));
  }

  @Override
  public Optional<String> getIdForResolvedValuesDependency(ComponentAst component) {
    // Enriched the same way as the metadata ids, but built from the metadata delegate's global
    // metadata id.
    return metadataDelegate.getIdForGlobalMetadata(component).map(id -> generateCacheId(component, id.getValue()));
  }

  // Prefixes the id with the extension name and major version, e.g. "[name]-[major]#originalId"
  private String generateCacheId(ComponentAst componentAst, String originalId) {
    // A Reference is used because the lambda below cannot assign a local variable; it starts as
    // the original id so that a missing extension or a failed version parse returns the id
    // unchanged.
    Reference<String> idToReturn = new Reference<>(originalId);
    getExtensionModel(componentAst).ifPresent(em -> {
      try {
        // Example: extension "HTTP" at version "1.5.2" and original id "abc" give
        // "[http]-[1]#abc".
        String major = getMajor(em.getVersion());
        idToReturn
            .set(betweenBrackets(em.getName().toLowerCase()) + "-" + betweenBrackets(major) + ENRICHED_PART_SEPARATOR
                + originalId);
      } catch (SemverException e) {
        if (LOGGER.isErrorEnabled()) {
          LOGGER
              .error("Unable to properly create a cache key id for " + componentAst
                  + " ,extension model version does not follow semver, was: " + em.getVersion());
        }
      }
    });
    return idToReturn.get();
  }

  private Optional<ExtensionModel> getExtensionModel(ComponentAst componentAst) {
    // Matching is by the component identifier's namespace against each extension's XML DSL prefix;
    // if several extensions match, findAny may return any of them.
    return dslResolvingContext.getExtensions().stream()
        .filter(em -> componentAst.getIdentifier().getNamespace().equals(em.getXmlDslModel().getPrefix()))
        .findAny();
  }

  private String getMajor(String version) {
    Semver semver = new Semver(version);
    return semver.getMajor().toString();
  }

}
