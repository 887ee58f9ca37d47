/*
 * Static helpers that build Mule MetadataType values for the Salesforce connector's metadata
 * resolvers, from live SObject describe data, from JSON schema resources or from Java entity
 * classes. The SObject path takes the connection from the MetadataContext and picks an input or
 * output enricher factory creator. It wraps a fresh object type builder, whose id is the metadata
 * key, in a DynamicObjectBuilderManager. SObjectMetadataAgregator then fills that manager, and the
 * built type is read back from it. Any failure while aggregating surfaces as a
 * MetadataResolvingException, with a connection or an unknown failure code.
 */
package org.mule.extension.salesforce.internal.metadata.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.mule.extension.salesforce.api.metadata.DescribeGlobalResult;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.config.SalesforceConfiguration;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.error.exception.service.InvalidSessionException;
import org.mule.extension.salesforce.internal.error.exception.service.UnableToSendRequestException;
import org.mule.extension.salesforce.internal.metadata.util.enricher.CitizenInputMetadataEnricherFactoryCreator;
import org.mule.extension.salesforce.internal.metadata.util.enricher.CitizenOutputMetadataEnricherFactoryCreator;
import org.mule.extension.salesforce.internal.metadata.util.enricher.InputMetadataEnricherFactoryCreator;
import org.mule.extension.salesforce.internal.metadata.util.enricher.ListMetadataEnricher;
import org.mule.extension.salesforce.internal.metadata.util.enricher.MetadataEnricher;
import org.mule.extension.salesforce.internal.metadata.util.enricher.MetadataEnricherFactory;
import org.mule.extension.salesforce.internal.metadata.util.enricher.MetadataEnricherFactoryCreator;
import org.mule.extension.salesforce.internal.metadata.util.enricher.OutputMetadataEnricherFactoryCreator;
import org.mule.extension.salesforce.internal.metadata.util.enricher.PojoMetadataEnricher;
import org.mule.extension.salesforce.internal.metadata.util.enricher.StringMetadataEnricher;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.MetadataService;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.java.api.JavaTypeLoader;
import org.mule.metadata.json.api.JsonTypeLoader;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.core.api.util.IOUtils;

/**
 * Holds only static members; the private constructor below stops anyone from creating an instance.
 */
public class MetadataUtil {

  private MetadataUtil() {
    // Nothing to do
  }

  /**
   * Obtains the connection from the metadata context.
   *
   * @param metadataContext the metadata context from what to extract the connection.
   *
   * @return The connection obtained from the metadata context.
   *
   * @throws ConnectionException if the connection could not be obtained from the metadata context.
   * @throws MetadataResolvingException if there was no connection available when obtaining the metadata context.
   */
  public static ForceWSCConnection extractConnection(MetadataContext metadataContext)
      throws ConnectionException, MetadataResolvingException {

    // The context returns the connection wrapped in an Optional; an empty one is turned into a
    // MetadataResolvingException with code UNKNOWN rather than a NoSuchElementException.
    Optional<ForceWSCConnection> optionalConnection = metadataContext.getConnection();

    return optionalConnection
        .orElseThrow(() -> new MetadataResolvingException("No connection available.", FailureCode.UNKNOWN));
  }

  /**
   * Returns the configuration held by the context, or throws MetadataResolvingException with code
   * UNKNOWN when the context has none.
   */
  public static SalesforceConfiguration extractApexConfiguration(MetadataContext metadataContext)
      throws MetadataResolvingException {

    Optional<SalesforceConfiguration> optionalConfiguration = metadataContext.getConfig();

    return optionalConfiguration
        .orElseThrow(() -> new MetadataResolvingException("No configuration available.", FailureCode.UNKNOWN));

  }

  public static MetadataType buildInputMetadataForSObject(MetadataContext metadataContext, String metadataKey)
      throws ConnectionException, MetadataResolvingException {
    // Differs from the output variant only in the flag, which selects
    // InputMetadataEnricherFactoryCreator in the shared builder below.
    return getMetadataType(true, metadataContext, metadataKey);
  }

  public static MetadataType buildOutputMetadataForSObject(MetadataContext metadataContext, String metadataKey)
      throws ConnectionException, MetadataResolvingException {
    return getMetadataType(false, metadataContext, metadataKey);
  }

  /**
   * Generic SObject path: it uses the plain (non-Citizen) factory creators and
   * ExcludedFieldTypes.NONE, unlike the create and update variants, which pass CREATABLE and
   * UPDATEABLE.
   */
  private static MetadataType getMetadataType(boolean isInputMetadata, MetadataContext metadataContext, String metadataKey)
      throws ConnectionException, MetadataResolvingException {

    ForceWSCConnection salesforceConnection = MetadataUtil.extractConnection(metadataContext);
    MetadataService metadataService = salesforceConnection.getMetadataService();

    // The JAVA type loader sets the format of every type this builder creates; the object type
    // gets the metadata key as its id, so the result is identified by the SObject name.
    BaseTypeBuilder typeBuilder = new BaseTypeBuilder(JavaTypeLoader.JAVA);

    DynamicObjectBuilderManager currentDynamicObjectBuilderManager = new DynamicObjectBuilderManager(typeBuilder.objectType()
        .id(metadataKey));

    MetadataEnricherFactoryCreator metadataEnricherFactoryCreator = isInputMetadata
        ? new InputMetadataEnricherFactoryCreator()
        : new OutputMetadataEnricherFactoryCreator();

    // The factory is created around the same manager that computeMetadata later reads, so the
    // enrichers it yields write into that manager's builder; 0 is the starting value of the third
    // argument.
    MetadataEnricherFactory currentMetadataEnricherFactory =
        metadataEnricherFactoryCreator.createMetadataEnricherFactory(currentDynamicObjectBuilderManager,
                                                                     metadataKey, 0);

    return computeMetadata(metadataService, currentMetadataEnricherFactory, metadataKey,
                           currentDynamicObjectBuilderManager, ExcludedFieldTypes.NONE);
  }

  /**
   * Create variant: the manager is built with an extra true flag and the exclusion is CREATABLE;
   * the Citizen input creator is used through the overload below.
   */
  public static MetadataType buildInputMetadataForCreateSObject(MetadataContext metadataContext, String metadataKey)
      throws ConnectionException, MetadataResolvingException {

    BaseTypeBuilder typeBuilder = new BaseTypeBuilder(JavaTypeLoader.JAVA);
    DynamicObjectBuilderManager currentDynamicObjectBuilderManager = new DynamicObjectBuilderManager(typeBuilder.objectType()
        .id(metadataKey), true);

    return getMetadataType(true, metadataContext, metadataKey, currentDynamicObjectBuilderManager,
                           ExcludedFieldTypes.CREATABLE);
  }

  /**
   * Update variant: the given id is wrapped in a one-element list for the manager, and the
   * exclusion is UPDATEABLE.
   */
  public static MetadataType buildInputMetadataWithRequiredIdForSObject(MetadataContext metadataContext, String metadataKey,
                                                                        String id)
      throws ConnectionException, MetadataResolvingException {

    BaseTypeBuilder typeBuilder = new BaseTypeBuilder(JavaTypeLoader.JAVA);
    DynamicObjectBuilderManager currentDynamicObjectBuilderManager = new DynamicObjectBuilderManager(typeBuilder.objectType()
        .id(metadataKey), Collections.singletonList(id));

    return getMetadataType(true, metadataContext, metadataKey, currentDynamicObjectBuilderManager,
                           ExcludedFieldTypes.UPDATEABLE);
  }

  /**
   * Unlike the three-argument overload, the caller supplies the prepared manager and the
   * exclusion, and the Citizen factory creators are chosen instead of the plain ones.
   */
  private static MetadataType getMetadataType(boolean isInputMetadata, MetadataContext metadataContext, String metadataKey,
                                              DynamicObjectBuilderManager currentDynamicObjectBuilderManager,
                                              ExcludedFieldTypes excludedFieldTypes)
      throws ConnectionException, MetadataResolvingException {

    ForceWSCConnection salesforceConnection = MetadataUtil.extractConnection(metadataContext);
    MetadataService metadataService = salesforceConnection.getMetadataService();

    MetadataEnricherFactoryCreator metadataEnricherFactoryCreator = isInputMetadata
        ? new CitizenInputMetadataEnricherFactoryCreator()
        : new CitizenOutputMetadataEnricherFactoryCreator();

    MetadataEnricherFactory currentMetadataEnricherFactory =
        metadataEnricherFactoryCreator.createMetadataEnricherFactory(currentDynamicObjectBuilderManager,
                                                                     metadataKey, 0);

    return computeMetadata(metadataService, currentMetadataEnricherFactory, metadataKey,
                           currentDynamicObjectBuilderManager, excludedFieldTypes);
  }

  /**
   * Works by side effect: the aggregator fills the manager's builder, and the finished type is
   * read from the manager only after aggregation has succeeded.
   */
  public static MetadataType computeMetadata(MetadataService metadataService,
                                             MetadataEnricherFactory metadataEnricherFactory, String metadataKey,
                                             DynamicObjectBuilderManager dynamicObjectBuilderManager,
                                             ExcludedFieldTypes excludedFieldTypes)
      throws MetadataResolvingException {

    SObjectMetadataAgregator sObjectMetadataAgregator =
        new SObjectMetadataAgregator(metadataEnricherFactory, metadataKey, dynamicObjectBuilderManager,
                                     metadataService);
    try {
      // The specific catch must come before the general one, so that send and session failures get
      // CONNECTION_FAILURE and keep their own message; any other exception becomes UNKNOWN, with
      // the key in the message and the cause kept.
      sObjectMetadataAgregator.computeMetadata(excludedFieldTypes);
    } catch (UnableToSendRequestException | InvalidSessionException e) {
      throw new MetadataResolvingException(e.getMessage(), FailureCode.CONNECTION_FAILURE, e);
    } catch (Exception e) {
      throw new MetadataResolvingException("Unable to resolve metadata for: " + metadataKey, FailureCode.UNKNOWN, e);
    }

    return dynamicObjectBuilderManager.getMetadata();
  }

  /**
   * Only builds the enricher and does not call enrich. Only the Body field of Attachment gets a
   * PojoMetadataEnricher, so ("Attachment", "Body") gives Pojo while ("Document", "Body") gives
   * String. The null check lets a null sObjectType fall through to String, but the field's name is
   * not checked for null.
   */
  public static MetadataEnricher base64Enrich(String sObjectType, DynamicObjectBuilderManager dynamicObjectBuilderManager,
                                              DescribeSObjectResult.Field field) {
    MetadataEnricher metadataEnricher;
    if (sObjectType != null && sObjectType.equals("Attachment") && field.getName().equals("Body")) {
      metadataEnricher = new PojoMetadataEnricher(field, dynamicObjectBuilderManager);
    } else {
      metadataEnricher = new StringMetadataEnricher(field, dynamicObjectBuilderManager);
    }
    return metadataEnricher;
  }

  public static Map<String, String> getPlatformEventsNameLabelMap(final MetadataService metadataService) {

    // Calls describeGlobal with a null first argument and a ReadTimeoutParams of 0 seconds, then
    // scans every SObject the describe returns.
    DescribeGlobalResult describeGlobalResult =
        metadataService.describeGlobal(null, new ReadTimeoutParams(0, TimeUnit.SECONDS));
    List<DescribeGlobalResult.DescribeGlobalSObjectResult> sobjects = describeGlobalResult.getSobjects();
    Map<String, String> result = new HashMap<>();
    for (DescribeGlobalResult.DescribeGlobalSObjectResult sobject : sobjects) {
      String key = sobject.getName();
      // StringUtils.endsWith returns false for a null name, so such entries are skipped. A name
      // such as Order_Event__e is kept with its label and Account is dropped; a repeated name
      // keeps the label seen last.
      if (StringUtils.endsWith(key, "__e")) {
        result.put(key, sobject.getLabel());
      }
    }
    return result;
  }

  /**
   * Reads the resource as UTF-8 text through the thread context class loader and parses it with
   * JsonTypeLoader; an empty result becomes an exception that names the file.
   */
  public static MetadataType getTypeFromJsonSchema(String jsonSchemaFileName) throws MetadataResolvingException {
    String schemaContent = getSchemaContentString(jsonSchemaFileName);
    Optional<MetadataType> metadataFromSchema = new JsonTypeLoader(schemaContent).load(null);
    return metadataFromSchema
        .orElseThrow(() -> new MetadataResolvingException(
                                                          String.format("Could not load type from json schema: %s.",
                                                                        jsonSchemaFileName),
                                                          FailureCode.UNKNOWN));
  }

  public static MetadataType getMetadataType(final String metadataKey, Class<?> clazz) {
    // Keeps only the text after the last dot, so a.b.CustomObject gives CustomObject; a key
    // without a dot gives lastIndexOf -1 and therefore the whole key.
    final String metadataTypeName = metadataKey.substring(metadataKey.lastIndexOf('.') + 1);
    final MetadataType objectMetadataType = computeMetadataTypeFromPojo(metadataTypeName, clazz);

    // Object types are rebuilt in JAVA format, and only each field's key name and value type are
    // copied into the new type; any other type is returned as loaded.
    if (objectMetadataType instanceof ObjectType) {
      ObjectType objectType = (ObjectType) objectMetadataType;
      Collection<ObjectFieldType> fields = objectType.getFields();
      ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder(MetadataFormat.JAVA);
      fields.forEach(field -> objectTypeBuilder.
          addField()
          .value(field.getValue())
          .key(field.getKey().getName()));
      return objectTypeBuilder.build();
    }

    return objectMetadataType;
  }

  public static List<String> getJunctionIdsFromDescribeSObjectRelationships(
                                                                            List<DescribeSObjectResult.ChildRelationship> describeSObjectRelationships) {
    // Skips relationships whose junction id array is null or empty, then flattens the remaining
    // arrays in order into one list, keeping duplicates.
    return describeSObjectRelationships.stream()
        .filter(childRelationship -> childRelationship.getJunctionIdListNames() != null
            && childRelationship.getJunctionIdListNames().length > 0)
        .flatMap(childRelationship -> Arrays.stream(childRelationship.getJunctionIdListNames())).collect(Collectors.toList());
  }

  public static List<DescribeSObjectResult.Field> createFieldsFromJunctionIds(List<String> junctionIds) {
    // Each junction id becomes a synthetic optional STRING field whose name and label are both the
    // id, so it can pass through the same enrichers as described fields.
    return junctionIds.stream().map(junctionId -> {
      DescribeSObjectResult.Field fieldFromJunctionIdList = new DescribeSObjectResult.Field();
      fieldFromJunctionIdList.setName(junctionId);
      fieldFromJunctionIdList.setLabel(junctionId);
      fieldFromJunctionIdList.setType(DescribeSObjectResult.Field.FieldType.STRING);
      fieldFromJunctionIdList.setRequired(false);
      return fieldFromJunctionIdList;
    }).collect(Collectors.toList());
  }

  public static void addListMetadataToFields(List<DescribeSObjectResult.Field> fields,
                                             DynamicObjectBuilderManager dynamicObjectBuilderManager) {
    // Each field is wrapped in a ListMetadataEnricher and enriched at once, adding it to the
    // manager's builder in list order.
    fields.stream().forEach(field -> {
      MetadataEnricher metadataEnricher = new ListMetadataEnricher(field, dynamicObjectBuilderManager);
      metadataEnricher.enrich();
    });
  }

  private static MetadataType computeMetadataTypeFromPojo(String metadataTypeName, Class<?> clazz) {
    // The loader uses the class loader of clazz; the entity class to load comes from the soap
    // MetadataType valueOf lookup on the name, not from clazz itself.
    final JavaTypeLoader typeLoader = new JavaTypeLoader(clazz.getClassLoader());
    return typeLoader
        .load(org.mule.extension.salesforce.internal.service.soap.MetadataType.valueOf(metadataTypeName).getMetadataEntityClass());
  }

  private static String getSchemaContentString(String schemaName) throws MetadataResolvingException {
    // Try-with-resources closes the stream even when the read fails; an IOException is rethrown as
    // MetadataResolvingException without its cause.
    try (InputStream schemaContentStream = getSchemaContentStream(schemaName)) {
      return IOUtils.toString(schemaContentStream, StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new MetadataResolvingException("Unable to convert schema content stream to string.", FailureCode.UNKNOWN);
    }
  }

  private static InputStream getSchemaContentStream(String schemaName) throws MetadataResolvingException {
    // A null stream from the context class loader means the resource was not found, so it is
    // turned into an exception that names the schema.
    InputStream schema = Thread.currentThread().getContextClassLoader()
        .getResourceAsStream(schemaName);

    if (schema == null) {
      throw new MetadataResolvingException(String.format("Can't load schema [%s]. It was not found in the resources.", schemaName),
                                           FailureCode.UNKNOWN);
    }
    return schema;
  }
}
