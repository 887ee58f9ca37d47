/*
 * Builds a converter service for one sObject type by describing the type through the metadata
 * service and choosing a converter for each field from its declared field type. Reference fields
 * and child relationships pull in converters for other types by spawning new factories that share
 * the same two caches. A type already in the converter cache is therefore reused rather than
 * rebuilt, and a type that refers back to itself finds its own partly built service instead of
 * recursing again. The instance fields hold the field and relationship lists of the type being
 * built, so create must load them before the enhance steps read them. Child relationships are
 * followed only while the depth counter is above zero, and each level of them lowers it by one.
 */
package org.mule.extension.salesforce.internal.metadata.util.converter;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyMap;
import static java.util.concurrent.TimeUnit.SECONDS;
import static java.util.stream.Collectors.toList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult.Field;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult.Field.FieldType;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.MetadataService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldValueConverterServiceFactory {

  private static final Logger logger = LoggerFactory.getLogger(FieldValueConverterServiceFactory.class);
  private final ValueConverterFactory valueConverterFactory;
  /**
   * Shared with every factory spawned during recursion. It maps an sObject type name to its
   * converter service, and a type's entry is stored before its fields are processed so that cyclic
   * references resolve to it.
   */
  private final Map<String, FieldValueConverterService> fieldValueConverterServiceCache;
  private final MetadataService metadataService;
  /**
   * Fields of the type currently being built, plus the synthetic type field. The address and
   * location paths replace this list with their fixed subfield lists while they run.
   */
  private List<Field> fields;
  /**
   * Stays null unless the depth was positive when create ran; while it is null, the
   * child-relationship step returns at once.
   */
  private List<DescribeSObjectResult.ChildRelationship> childRelationships;
  /**
   * Shared describe results keyed by sObject name. Single and bulk describe calls fill it, so
   * spawned factories skip repeated metadata requests.
   */
  private final Map<String, DescribeSObjectResult> describedSObjectsCache;
  /**
   * Remaining levels of child relationships to follow. Example: starting at 1, the top type maps
   * its children, but the factories built for those children get 0 and load no relationships of
   * their own.
   */
  private int depthForFindingConverters;

  public FieldValueConverterServiceFactory(final ValueConverterFactory valueConverterFactory,
                                           final MetadataService metadataService,
                                           Map<String, FieldValueConverterService> fieldValueConverterServiceCache,
                                           int maxDepthForFindingConverters,
                                           Map<String, DescribeSObjectResult> describedSObjectsCache) {
    this.valueConverterFactory = valueConverterFactory;
    this.metadataService = metadataService;
    this.fieldValueConverterServiceCache = fieldValueConverterServiceCache;
    this.depthForFindingConverters = maxDepthForFindingConverters;
    this.describedSObjectsCache = describedSObjectsCache;
  }

  /**
   * Returns the cached service for the type when one exists. Otherwise it describes the type,
   * registers a new empty service in the cache, bulk-describes the referenced types, and then
   * fills the service with field and child-relationship converters.
   */
  public FieldValueConverterService create(final String type) {
    FieldValueConverterService fieldValueConverterService = null;

    // A missing key gets a null placeholder, which the null check below treats the same as an
    // unbuilt type.
    if (!fieldValueConverterServiceCache.containsKey(type)) {
      fieldValueConverterServiceCache.put(type, null);
    } else {
      fieldValueConverterService = fieldValueConverterServiceCache.get(type);
    }

    if (fieldValueConverterService == null) {

      DescribeSObjectResult describedSObject = getDescribedSObject(type);
      // Must run before the enhance calls, because they iterate this.fields instead of taking the
      // list as an argument. A failed describe yields only the synthetic type field.
      this.fields = getFields(describedSObject);
      if (depthForFindingConverters > 0) {
        childRelationships = getChildRelationshipsFromDescribedSObject(describedSObject);
      }

      fieldValueConverterService = new FieldValueConverterServiceImpl();
      // Cached before any converters are added, so recursive creates that reach this type again
      // return this same instance.
      fieldValueConverterServiceCache.put(type, fieldValueConverterService);

      //Extract from all referenced field all names
      final Set<String> references = fields.stream()
          .filter(f -> f != null && f.getReferenceTo() != null)
          .map(Field::getReferenceTo)
          .flatMap(Collection::stream)
          .filter(name -> !describedSObjectsCache.containsKey(name))
          .collect(Collectors.toSet());

      // Only names not yet in the describe cache were collected, so this call is skipped when
      // every referenced type is already known. Its results land in the cache for the recursive
      // creates that follow.
      if (!references.isEmpty()) {
        //Describe in bulk all referenced sObjects that are not cached yet
        metadataService.describeSObjects(references, emptyMap(), new ReadTimeoutParams(0, SECONDS))
            .forEach(sObject -> describedSObjectsCache.put(sObject.getName(), sObject));
      }

      // Fields go first. An address or location field swaps this.fields partway through, but that
      // does not disturb the for-each loop, which already holds the original list.
      enhanceFieldValueConverterServiceWithValueConvertersForFields(fieldValueConverterService, type);
      enhanceFieldValueConverterServiceWithValueConvertersForChildRelationships(fieldValueConverterService);
    }

    return fieldValueConverterService;
  }

  /**
   * Used by the address and location paths. It takes the service cached for the type and runs both
   * enhance steps on whatever this.fields currently holds, so the fixed subfield converters are
   * added to that service.
   */
  private FieldValueConverterService createFromFieldsAndChildRelationshipArrays(final String type) {
    final FieldValueConverterService fieldValueConverterService =
        createInstanceOfFieldValueConverterServiceImplOrGetItFromCache(type);

    enhanceFieldValueConverterServiceWithValueConvertersForFields(fieldValueConverterService, type);
    enhanceFieldValueConverterServiceWithValueConvertersForChildRelationships(fieldValueConverterService);

    return fieldValueConverterService;
  }

  /**
   * When the type is absent, a null placeholder is stored and returned. When it is present,
   * computeIfAbsent creates an empty service only if the stored value is null; otherwise the
   * existing service is returned.
   */
  private FieldValueConverterService createInstanceOfFieldValueConverterServiceImplOrGetItFromCache(final String type) {
    FieldValueConverterService fieldValueConverterService = null;

    if (!fieldValueConverterServiceCache.containsKey(type)) {
      fieldValueConverterServiceCache.put(type, null);
    } else {
      fieldValueConverterServiceCache.computeIfAbsent(type, key -> new FieldValueConverterServiceImpl());
    }

    fieldValueConverterService = fieldValueConverterServiceCache.get(type);

    return fieldValueConverterService;
  }

  private void enhanceFieldValueConverterServiceWithValueConvertersForFields(FieldValueConverterService fieldValueConverterService,
                                                                             final String type) {
    for (final Field field : fields) {
      // Null entries from the describe result are skipped.
      if (field != null) {
        addConverterForField(field, fieldValueConverterService, type);
      }
    }
  }

  private void enhanceFieldValueConverterServiceWithValueConvertersForChildRelationships(FieldValueConverterService fieldValueConverterService) {
    // Null when create ran with zero depth; an empty list when describing the type failed.
    if (childRelationships == null) {
      return;
    }
    List<DescribeSObjectResult.ChildRelationship> nonNullchildRelationships = childRelationships.stream()
        .filter(Objects::nonNull)
        .collect(Collectors.toList());

    for (DescribeSObjectResult.ChildRelationship childRelationship : nonNullchildRelationships) {
      String relationshipName = childRelationship.getRelationshipName();
      // Falls back to the child's field name when the relationship has no name.
      if (relationshipName == null) {
        relationshipName = childRelationship.getField();
      }

      String referencedType = childRelationship.getChildSObject();
      FieldValueConverterService fieldValueConverterServiceFromCache = fieldValueConverterServiceCache.get(referencedType);

      if (fieldValueConverterServiceFromCache == null) {
        // Depth is lowered by one here, unlike on the reference path, and this bounds how far
        // child relationships nest.
        FieldValueConverterServiceFactory fieldValueConverterServiceFactory =
            new FieldValueConverterServiceFactory(new ValueConverterFactory(),
                                                  metadataService,
                                                  fieldValueConverterServiceCache,
                                                  depthForFindingConverters - 1,
                                                  describedSObjectsCache);

        // Returns either the existing service or one newly built in the shared cache. The result
        // is wrapped as a complex converter under the relationship name.
        FieldValueConverterService relationshipFieldValueConverterService = fieldValueConverterServiceFactory.create(referencedType);

        if (relationshipFieldValueConverterService != null) {
          ValueConverter referencedTypeValueConverter =
              valueConverterFactory.createComplexTypeValueConverter(relationshipFieldValueConverterService);
          fieldValueConverterService.addConverterForField(relationshipName, referencedTypeValueConverter);
        }

      } else {
        fieldValueConverterService.addConverterForField(relationshipName,
                                                        valueConverterFactory
                                                            .createComplexTypeValueConverter(fieldValueConverterServiceFromCache));
      }
    }
  }

  // Extract the rules to identify each type of field
  private void addConverterForField(final Field field, FieldValueConverterService fieldValueConverterService, final String type) {
    // A field without a field type gets the unknown converter instead of going through the switch.
    if (field.getFieldType() == null) {
      fieldValueConverterService.addConverterForField(field.getName(), valueConverterFactory.createUnknownValueConverter());
    } else {
      addConverterBasedOnFieldType(field, fieldValueConverterService, type);
    }
  }

  private List<Field> getFields(final DescribeSObjectResult describedSObject) {
    // The synthetic string field named type is appended after the described fields. Example: a
    // described object with 3 fields yields a list of 4.
    return Stream.concat(getFieldsFromDescribedSObject(describedSObject).stream(), Stream.of(getTypeField())).collect(toList());
  }

  private List<Field> getFieldsFromDescribedSObject(final DescribeSObjectResult describedSObject) {
    if (describedSObject != null && describedSObject.getFields() != null) {
      return describedSObject.getFields();
    }
    return new ArrayList<>();
  }

  private List<DescribeSObjectResult.ChildRelationship> getChildRelationshipsFromDescribedSObject(final DescribeSObjectResult describedSObject) {
    if (describedSObject != null && describedSObject.getChildRelationships() != null) {
      return describedSObject.getChildRelationships();
    }
    return new ArrayList<>();
  }

  /**
   * Checks the shared describe cache first. On a miss, a successful result is cached; any
   * exception is logged and null is returned, which leaves the type uncached so a later call
   * retries.
   */
  private DescribeSObjectResult getDescribedSObject(final String type) {
    DescribeSObjectResult describeSObjectResult = describedSObjectsCache.get(type);

    if (describeSObjectResult == null) {
      try {
        describeSObjectResult = metadataService.describeSObject(type, emptyMap(), new ReadTimeoutParams(0, SECONDS));
        describedSObjectsCache.put(type, describeSObjectResult);
      } catch (final Exception e) {
        logger.error("Unable to be retrieve metadata of sObject: {}", type, e);
      }
    } else {
      logger.debug("Found describedSObject in cache: {}", type);
    }

    return describeSObjectResult;
  }

  private Field getTypeField() {
    final Field field = new Field();
    field.setName("type");
    field.setType(FieldType.STRING);

    return field;
  }

  private void addConverterBasedOnFieldType(Field field, FieldValueConverterService fieldValueConverterService,
                                            final String type) {
    // Double, currency and percent share the double converter. Types with no case here, such as
    // STRING, fall through to the unknown converter.
    switch (field.getFieldType()) {
      case DOUBLE:
      case CURRENCY:
      case PERCENT:
        fieldValueConverterService.addConverterForField(field.getName(), valueConverterFactory.createDoubleValueConverter());
        break;
      case INT:
        fieldValueConverterService.addConverterForField(field.getName(), valueConverterFactory.createIntegerValueConverter());
        break;
      case LONG:
        fieldValueConverterService.addConverterForField(field.getName(), valueConverterFactory.createLongValueConverter());
        break;
      case ADDRESS:
        addConverterAddressField(field, fieldValueConverterService, type);
        break;
      case LOCATION:
        addConverterLocationField(field, fieldValueConverterService, type);
        break;
      case REFERENCE:
        addConverterReferenceField(field, fieldValueConverterService);
        break;
      case DATE:
        fieldValueConverterService.addConverterForField(field.getName(), valueConverterFactory.createDateValueConverter());
        break;

      case DATETIME:
        fieldValueConverterService.addConverterForField(field.getName(), valueConverterFactory.createDateTimeValueConverter());
        break;

      case TIME:
        fieldValueConverterService.addConverterForField(field.getName(), valueConverterFactory.createTimeValueConverter());
        break;

      case BOOLEAN:
        fieldValueConverterService.addConverterForField(field.getName(), valueConverterFactory.createBooleanValueConverter());
        break;

      case BASE64:
        addConverterBase64Field(field, fieldValueConverterService, type);
        break;

      default:
        fieldValueConverterService.addConverterForField(field.getName(), valueConverterFactory.createUnknownValueConverter());
        break;
    }
  }

  private void addConverterAddressField(final Field field, final FieldValueConverterService fieldValueConverterService,
                                        final String type) {
    fieldValueConverterService.addConverterForField(field.getName(),
                                                    valueConverterFactory
                                                        .createComplexTypeValueConverter(createForAddress(fieldValueConverterService,
                                                                                                          type)));
  }

  private void addConverterBase64Field(final Field field, final FieldValueConverterService fieldValueConverterService,
                                       final String type) {

    // Example: a base64 field on Attachment gets the base64 converter, while the same field type
    // on any other object gets a string converter.
    if (type != null && type.equals("Attachment")) {
      fieldValueConverterService.addConverterForField(field.getName(), valueConverterFactory.createBase64ValueConverter());
    } else {
      fieldValueConverterService.addConverterForField(field.getName(), valueConverterFactory.createStringValueConverter());
    }
  }

  private FieldValueConverterService createForAddress(final FieldValueConverterService fieldValueConverterService,
                                                      final String type) {
    // Replaces the current field list with nine fixed subfields. The service passed in is
    // returned, so the complex converter registered for the address wraps the same service being
    // built.
    this.fields = getFieldsForAddress();

    createFromFieldsAndChildRelationshipArrays(type);

    return fieldValueConverterService;
  }

  private List<Field> getFieldsForAddress() {
    return asList(createFieldManually("city", FieldType.STRING),
                  createFieldManually("country", FieldType.STRING),
                  createFieldManually("countryCode", FieldType.STRING),
                  createFieldManually("latitude", FieldType.DOUBLE),
                  createFieldManually("longitude", FieldType.DOUBLE),
                  createFieldManually("postalCode", FieldType.STRING),
                  createFieldManually("state", FieldType.STRING),
                  createFieldManually("stateCode", FieldType.STRING),
                  createFieldManually("street", FieldType.STRING));
  }

  private Field createFieldManually(final String name, final Field.FieldType fieldType) {
    final Field field = new Field();

    field.setName(name);
    field.setType(fieldType);

    return field;
  }

  private void addConverterLocationField(final Field field, final FieldValueConverterService fieldValueConverterService,
                                         final String type) {
    fieldValueConverterService.addConverterForField(field.getName(),
                                                    valueConverterFactory
                                                        .createComplexTypeValueConverter(createForLocation(fieldValueConverterService,
                                                                                                           type)));
  }

  private FieldValueConverterService createForLocation(final FieldValueConverterService fieldValueConverterService,
                                                       final String type) {
    // Same pattern as the address path, but with only latitude and longitude as doubles.
    this.fields = getFieldsForLocation();

    createFromFieldsAndChildRelationshipArrays(type);

    return fieldValueConverterService;
  }

  private List<Field> getFieldsForLocation() {
    return asList(createFieldManually("latitude", FieldType.DOUBLE),
                  createFieldManually("longitude", FieldType.DOUBLE));
  }

  /**
   * The field itself gets a string converter. Each type it can point to then adds a complex
   * converter under the field's relationship name, or under the type name when the field has none.
   */
  private void addConverterReferenceField(final Field field, final FieldValueConverterService fieldValueConverterService) {
    fieldValueConverterService.addConverterForField(field.getName(), valueConverterFactory.createStringValueConverter());

    for (String referencedType : field.getReferenceTo()) {
      FieldValueConverterService fieldValueConverterServiceFromCache = fieldValueConverterServiceCache.get(referencedType);
      String relationshipName = field.getRelationshipName() != null ? field.getRelationshipName() : referencedType;

      if (fieldValueConverterServiceFromCache == null) {
        // Depth is passed on unchanged, so references alone do not consume depth; the shared cache
        // stops repeated visits to a type.
        FieldValueConverterServiceFactory fieldValueConverterServiceFactory =
            new FieldValueConverterServiceFactory(new ValueConverterFactory(),
                                                  metadataService, fieldValueConverterServiceCache,
                                                  depthForFindingConverters, describedSObjectsCache);

        FieldValueConverterService referenceFieldValueConverterService = fieldValueConverterServiceFactory.create(referencedType);

        if (referenceFieldValueConverterService != null) {
          ValueConverter referencedTypeValueConverter =
              valueConverterFactory.createComplexTypeValueConverter(referenceFieldValueConverterService);
          fieldValueConverterService.addConverterForField(relationshipName, referencedTypeValueConverter);
        }
      } else {
        fieldValueConverterService.addConverterForField(relationshipName,
                                                        valueConverterFactory
                                                            .createComplexTypeValueConverter(fieldValueConverterServiceFromCache));
      }
    }
  }
}
