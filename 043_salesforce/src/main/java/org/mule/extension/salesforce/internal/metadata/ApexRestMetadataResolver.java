/*
 * Resolves design-time metadata for Apex REST resources. getKeys fetches Apex class bodies through
 * the connection's core service and parses each one with the ANTLR parser. For each class it emits
 * a two-level key: the class, then one child per HTTP-annotated method, whose parts are joined
 * with '^'. getInputMetadata and getOutputType take one of those keys, fetch and parse that single
 * class again, find the method by name, and turn its parameters or return type into an object
 * type. Each type is sent to SObject, primitive or custom-class handling, and custom classes
 * recurse through their members. An ObjectTypeBuilder carried in ApexInputParams is the shared
 * mutable target that every handler adds fields to.
 */
package org.mule.extension.salesforce.internal.metadata;

import static java.lang.String.format;
import static org.mule.extension.salesforce.internal.metadata.util.ExcludedFieldTypes.NONE;
import static org.mule.metadata.java.api.JavaTypeLoader.JAVA;
import static org.mule.runtime.api.metadata.MetadataKeyBuilder.newKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.mule.extension.salesforce.api.ApexRestMetadataKey;
import org.mule.extension.salesforce.internal.config.SalesforceConfiguration;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.exception.service.InvalidSessionException;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.error.exception.service.UnableToSendRequestException;
import org.mule.extension.salesforce.internal.metadata.util.ApexInputParams;
import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;
import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;
import org.mule.extension.salesforce.internal.metadata.util.SObjectMetadataAgregator;
import org.mule.extension.salesforce.internal.metadata.util.enricher.InputMetadataEnricherFactoryCreator;
import org.mule.extension.salesforce.internal.metadata.util.enricher.MetadataEnricherFactory;
import org.mule.extension.salesforce.internal.metadata.util.enricher.OutputMetadataEnricherFactoryCreator;
import org.mule.extension.salesforce.internal.model.service.apex.Annotation;
import org.mule.extension.salesforce.internal.model.service.apex.ApexClass;
import org.mule.extension.salesforce.internal.model.service.apex.ApexMethod;
import org.mule.extension.salesforce.internal.model.service.apex.Parameter;
import org.mule.extension.salesforce.internal.model.service.apex.Type;
import org.mule.extension.salesforce.internal.service.CoreService;
import org.mule.extension.salesforce.internal.service.MetadataService;
import org.mule.extension.salesforce.internal.service.antlr.apex.rest.ApexRestANTLRParser;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeyBuilder;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves Apex REST metadata types given a specific {@link MetadataKey}
 */
public class ApexRestMetadataResolver
    implements InputTypeResolver<ApexRestMetadataKey>, TypeKeysResolver, OutputTypeResolver<ApexRestMetadataKey> {

  private static final Logger logger = LoggerFactory.getLogger(ApexRestMetadataResolver.class);

  /**
   * Compared case-insensitively against the class annotation's name and attribute key in
   * isApexAValidRestResource.
   */
  private static final String REST_RESOURCE_ANNOTATION_NAME = "RestResource";
  private static final String URL_MAPPING_REST_RESOURCE_ATTRIBUTE_KEY = "urlMapping";
  /**
   * Key, label and id of the object that groups URL wildcard parameters as string fields in input
   * metadata.
   */
  private static final String URL_PARAMETERS = "URLParameters";
  /**
   * Id given to the element object type of every list array and map entry array built below.
   */
  private static final String RECORD = "record";
  private static final String VALUE = "value";
  private static final String KEY = "key";

  /**
   * Collects one key per parsable, valid REST resource class, plus one placeholder key per class
   * whose body failed to parse. Returns an empty set when no class data comes back.
   */
  @Override
  public Set<MetadataKey> getKeys(MetadataContext metadataContext)
      throws MetadataResolvingException, ConnectionException {
    SalesforceConnection salesforceConnection = MetadataUtil.extractConnection(metadataContext);
    SalesforceConfiguration configuration = MetadataUtil.extractApexConfiguration(metadataContext);

    MetadataService metadataService = salesforceConnection.getMetadataService();
    CoreService coreService = salesforceConnection.getCoreService();
    Set<MetadataKey> keys = new HashSet<>();

    // The SObject type map is fetched once here and handed to every parser built in the loop.
    Map<String, String> sObjectsMap = SalesforceUtils.getMapOfSObjectTypes(metadataService);
    // The class list is chosen by the configured class names and the fetch-all flag; both default
    // when the configuration has no Apex parameters.
    List<Map<String, Object>> apexClasses =
        SalesforceUtils.getApexClassesData(coreService, extractApexClassNames(configuration),
                                           extractFetchAllApexRestMetadata(configuration));

    if (apexClasses.isEmpty()) {
      return keys;
    }

    for (Map<String, Object> aData : apexClasses) {
      String classBody = (String) aData.get("Body");
      String className = (String) aData.get("Name");

      // A fresh parser is built for each class; getMetadata later reads per-parse state
      // (getApexClassesMapNeeded) from its parser, so parsers are not reused.
      ApexRestANTLRParser parser = new ApexRestANTLRParser(coreService, sObjectsMap, salesforceConnection);

      // Any exception is caught per class, so one bad body does not stop keys being built for the
      // others.
      try {
        ApexClass apexClass = parser.parse(classBody);
        keys.addAll(getMetaDataKeys(apexClass, className));
      } catch (Exception e) {
        // The placeholder id starts with the class name and carries the phrase that
        // getInputMetadata and getOutputType search for, so resolving this key gives an any type
        // instead of reparsing.
        String exceptionId =
            className + "-Exception occurred when trying to parse the body of apex class. The exception message is:"
                + e.getMessage();
        MetadataKeyBuilder composedMetaDataKeyBuilder = newKey(exceptionId)
            .withChild(newKey("Method could not be retrieved because exception ocurred when trying to parse the body of apex class. The exception message is:"
                + e.getMessage()))
            .withDisplayName(exceptionId);
        keys.add(composedMetaDataKeyBuilder.build());
        logger.error(String.format("Exception occurred when trying to parse the body of apex class %s", className),
                     e);
      }
    }

    return keys;
  }

  /**
   * Returns at most one key: none when the class is not a valid REST resource, otherwise the class
   * key with one child per annotated method. A valid class with no annotated methods still yields
   * a key with no children.
   */
  private Set<MetadataKey> getMetaDataKeys(ApexClass apexClass, String className) {

    Set<MetadataKey> keys = new HashSet<>();

    if (this.isApexAValidRestResource(apexClass)) {
      // One builder serves as the parent for all method children, and it is built once after the
      // loop.
      MetadataKeyBuilder composedMetaDataKeyBuilder = newKey(className).withPartName("className");
      for (ApexMethod method : apexClass.getMethods()) {
        if (isApexClassMethodAnnotated(method)) {
          StringBuilder idBuilder = new StringBuilder();
          idBuilder.append(method.getName());
          idBuilder.append("^");
          StringBuilder resourceUrl = new StringBuilder(apexClass.getClassAnnotation().getAttributeValue());
          resourceUrl.deleteCharAt(0);
          resourceUrl.deleteCharAt(resourceUrl.length() - 1);
          idBuilder.append(resourceUrl.toString());
          idBuilder.append("^");
          Annotation httpMethodAnnotation = method.getHttpMethodAnnotation();
          // The annotation cannot be null here because isApexClassMethodAnnotated already passed,
          // so the fallback empty string is never used on this path.
          idBuilder.append(httpMethodAnnotation == null ? "" : httpMethodAnnotation.getQualifiedName());
          idBuilder.append("^");
          idBuilder.append(method.getOutput().getType());
          idBuilder.append("^");
          // The parameter list's toString is appended without its first and last characters (the
          // list brackets). An empty list prints "[]", which appends an empty string.
          String inputTypes = method.getInputParameters().toString();
          if (inputTypes.length() > 1) {
            idBuilder.append(inputTypes.substring(1, inputTypes.length() - 1));
          }
          String id = StringEscapeUtils.escapeXml(idBuilder.toString());
          String secondLevelLabel = method.getName();

          // Setting the parent display name inside the loop repeats the same className on every
          // pass.
          composedMetaDataKeyBuilder.withChild(newKey(id).withPartName("methodName").withDisplayName(secondLevelLabel))
              .withDisplayName(className);
        }
      }
      keys.add(composedMetaDataKeyBuilder.build());
    }
    return keys;
  }

  /**
   * With no Apex parameters configured, fetching all classes is off.
   */
  private boolean extractFetchAllApexRestMetadata(SalesforceConfiguration configuration) {
    if (configuration.getApexParameters() != null) {
      return configuration.getApexParameters().isFetchAllApexRestMetadata();
    }
    return false;
  }

  /**
   * With no Apex parameters configured, an empty name list is passed on to getApexClassesData.
   */
  private List<String> extractApexClassNames(SalesforceConfiguration configuration) {
    if (configuration.getApexParameters() != null) {
      return configuration.getApexParameters().getApexClassNames();
    }
    return Collections.emptyList();
  }

  /**
   * A method counts only when it has an HTTP method annotation with a non-empty qualified name.
   * Other methods get no child key and so cannot be resolved from a key.
   */
  protected boolean isApexClassMethodAnnotated(ApexMethod method) {
    Annotation httpMethodAnnotation = method.getHttpMethodAnnotation();
    return (httpMethodAnnotation == null || StringUtils.isEmpty(httpMethodAnnotation.getQualifiedName())) ? false : true;
  }

  /**
   * Valid only when the class annotation is named RestResource, its attribute key is urlMapping
   * (both case-insensitive), and the mapping value is non-empty. getMetaDataKeys relies on that
   * non-empty value when it trims it.
   */
  protected boolean isApexAValidRestResource(ApexClass apexClass) {
    // First check if the class has an annotation
    Annotation classAnnotation = apexClass.getClassAnnotation();
    if (classAnnotation == null) {
      return false;
    } else {
      String annotationName = classAnnotation.getQualifiedName();
      String urlMappingKey = classAnnotation.getAttributeKey();
      String urlMappingValue = classAnnotation.getAttributeValue();
      return StringUtils.equalsIgnoreCase(REST_RESOURCE_ANNOTATION_NAME, annotationName) &&
          StringUtils.equalsIgnoreCase(URL_MAPPING_REST_RESOURCE_ATTRIBUTE_KEY, urlMappingKey) &&
          StringUtils.isNotEmpty(urlMappingValue);
    }
  }

  /**
   * The resolver is identified by its fully qualified class name.
   */
  @Override
  public String getResolverName() {
    return ApexRestMetadataResolver.class.getName();
  }

  /**
   * Joins class and method with "||", the separator getMetadata splits on. A key from a
   * parse-failure placeholder contains the marker phrase in its class part, and this method
   * answers it with an any type without calling Salesforce.
   */
  @Override
  public MetadataType getInputMetadata(MetadataContext metadataContext, ApexRestMetadataKey metadataKey)
      throws MetadataResolvingException, ConnectionException {
    logger.debug("Fetching input metadata for apex metadata key: {}", metadataKey);
    SalesforceConnection salesforceConnection = MetadataUtil.extractConnection(metadataContext);

    MetadataService metadataService = salesforceConnection.getMetadataService();
    CoreService coreService = salesforceConnection.getCoreService();
    String keyIdAsString = metadataKey.getClassName() + "||" + metadataKey.getMethodName();

    if (keyIdAsString.contains("Exception occurred when trying to parse the body of apex class")) {
      return new BaseTypeBuilder(JAVA).anyType().build();

    } else {
      return getMetadata(metadataService, coreService, keyIdAsString, true, salesforceConnection);
    }
  }

  private MetadataType getMetadata(MetadataService metadataService, CoreService coreService,
                                   String key, boolean inputMetadata,
                                   SalesforceConnection connection)
      throws MetadataResolvingException {

    // className will be the first part of the key
    // The method can be calculated by using a set of regular expressions.
    String[] metKey = key.split("\\|\\|");
    String className = metKey[0];
    String methodId = metKey[1];
    String[] methodIdParts = methodId.split("\\^");
    String methodName = methodIdParts[0];

    // Only this one class is requested, with fetch-all forced off.
    List<String> classNames = new ArrayList<>();
    classNames.add(className);
    Map<String, String> sObjectsMap = SalesforceUtils.getMapOfSObjectTypes(metadataService);

    List<Map<String, Object>> salesforceApexClasses =
        SalesforceUtils.getApexClassesData(coreService, classNames, false);
    if (!salesforceApexClasses.isEmpty()) {
      // Only the first returned record is used, and its Body is parsed again to get the method
      // model.
      Map<String, Object> aData = salesforceApexClasses.get(0);
      String classBody = (String) aData.get("Body");

      ApexRestANTLRParser parser =
          new ApexRestANTLRParser(coreService, sObjectsMap, connection);
      ApexClass apexClass;
      try {
        apexClass = parser.parse(classBody);
      } catch (com.sforce.ws.ConnectionException e) {
        throw new MetadataResolvingException(format("During Datasense, class %s could not be retrieved from Salesforce!",
                                                    className), FailureCode.CONNECTION_FAILURE, e);
      }

      // Classes the parser collected while parsing; handleCustomParameter looks custom parameter
      // types up here.
      Map<String, ApexClass> apexClasses = parser.getApexClassesMapNeeded();

      return getMethodMetadata(metadataService, apexClass, methodName, inputMetadata, apexClasses);

    } else {
      // The class we are looking for could not be found
      throw new MetadataResolvingException(format("During Datasense, class %s could not be retrieved from Salesforce!",
                                                  className), FailureCode.UNKNOWN);
    }
  }

  /**
   * Looks the method up by name only, so among overloads sharing a name the first in getMethods
   * order wins. When no method matches, an empty object type with id methodName is returned. Note
   * that the SObject map is fetched again here rather than reused from getMetadata.
   */
  public MetadataType getMethodMetadata(MetadataService metadataService,
                                        final ApexClass apexClass, final String methodName,
                                        boolean inputMetadata, Map<String, ApexClass> apexClasses)
      throws MetadataResolvingException {
    BaseTypeBuilder typeBuilder = new BaseTypeBuilder(JAVA);
    ObjectTypeBuilder dynamicObject = typeBuilder.objectType().id(methodName);

    Map<String, String> sObjectsMap = SalesforceUtils.getMapOfSObjectTypes(metadataService);

    Optional<ApexMethod> apexMethod =
        apexClass.getMethods().stream().filter(method -> methodName.equals(method.getName()))
            .findFirst();

    if (apexMethod.isPresent()) {
      if (inputMetadata) {
        return buildInputMetadataForApexMethod(apexMethod.get(), metadataService, apexClass,
                                               sObjectsMap, apexClasses);
      } else {
        // The output will be generated by parsing a complex structure that needs to be converted into the metadata format
        return buildOutputMetadataForApexMethod(apexMethod.get(), metadataService, apexClass,
                                                sObjectsMap, apexClasses);
      }
    }

    return dynamicObject.build();
  }

  /**
   * Builds the input object type. With URL wildcards it gets a URLParameters object holding one
   * string field per wildcard, plus one field per declared parameter. With no wildcards and no
   * parameters the result is the null type. With wildcards but no parameters it holds only
   * URLParameters.
   */
  private MetadataType buildInputMetadataForApexMethod(ApexMethod method,
                                                       MetadataService metadataService,
                                                       ApexClass apexClass,
                                                       Map<String, String> sObjectsMap,
                                                       Map<String, ApexClass> apexClasses)
      throws MetadataResolvingException {

    List<Parameter> inputTypes = method.getInputParameters();
    List<String> wildCardParameters = apexClass.getUrlWildCardParameters();

    BaseTypeBuilder typeBuilder = new BaseTypeBuilder(JAVA);
    ObjectTypeBuilder dynamicObject = typeBuilder.objectType().id(method.getName());
    if (!wildCardParameters.isEmpty()) {
      // Have to use a special URLParameters object to group the parameter names
      // Add the object
      ObjectTypeBuilder dynamicInnerObject =
          dynamicObject.addField().key(URL_PARAMETERS).label(URL_PARAMETERS).value().objectType().id(URL_PARAMETERS);
      // Have to create a field of type string for each parameter
      for (String parameterLabel : wildCardParameters) {
        // Each wildcard label is used as field key, label and type id.
        dynamicInnerObject.addField().key(parameterLabel).label(parameterLabel).value().stringType().id(parameterLabel);
      }
    } else if (inputTypes.isEmpty()) {
      return buildNullMetadataType();
    }

    if (!inputTypes.isEmpty()) {

      ApexInputParams params =
          new ApexInputParams(sObjectsMap, apexClasses, apexClass.getName(), dynamicObject,
                              metadataService);

      // Parameters are added as top-level fields of dynamicObject through params, so they sit
      // alongside URLParameters. The returned builder is the same instance and is not needed here.
      handleMethodInputParameters(inputTypes, params);
    }
    return dynamicObject.build();
  }

  /**
   * A void return gives the null type. Otherwise the return type is added as one field named
   * method name plus "Output" (for example doGetOutput) on an object with id method name, and that
   * whole object is returned, not just the field.
   */
  private MetadataType buildOutputMetadataForApexMethod(ApexMethod method,
                                                        MetadataService metadataService,
                                                        ApexClass apexClass,
                                                        Map<String, String> sObjectsMap,
                                                        Map<String, ApexClass> apexClasses)
      throws MetadataResolvingException {

    BaseTypeBuilder typeBuilder = new BaseTypeBuilder(JAVA);
    ObjectTypeBuilder dynamicObject = typeBuilder.objectType().id(method.getName());

    // The output will be generated by parsing a complex structure that needs to be converted into the metadata format
    Type type = method.getOutput().getType();
    if (!"void".equals(type.getName())) {
      ApexInputParams params =
          new ApexInputParams(sObjectsMap, apexClasses, apexClass.getName(), dynamicObject,
                              metadataService);

      // Output is resolved with inputMetadata false, which selects the output enricher for SObject
      // types.
      return handleParameter(method.getName() + "Output", type, false, params).build();
    } else {
      return buildNullMetadataType();
    }
  }

  private MetadataType buildNullMetadataType() {
    BaseTypeBuilder typeBuilder = new BaseTypeBuilder(JAVA);
    return typeBuilder.nullType().build();
  }

  /**
   * Dispatches on the type's generic type name: SObject names are checked first, then Apex
   * primitives, and anything else is treated as a custom class. Each branch adds fields to
   * params.getResult(), which is also the return value. A SalesforceException from the type lookup
   * becomes an UNKNOWN resolving failure.
   */
  private ObjectTypeBuilder handleParameter(final String name, Type type,
                                            boolean inputMetadata,
                                            ApexInputParams params)
      throws MetadataResolvingException {

    String typeToCheck;
    try {
      typeToCheck = type.getGenericType();
    } catch (SalesforceException e) {
      throw new MetadataResolvingException("Unable to resolve type",
                                           FailureCode.UNKNOWN, e);
    }

    ObjectTypeBuilder result = params.getResult();

    if (params.getsObjectsMap().containsKey(typeToCheck)) {
      handleApexSObjectParameter(type, name,
                                 result, typeToCheck,
                                 params.getMetadataService(),
                                 inputMetadata);
    } else if (SalesforceUtils.apexPrimitives.containsKey(typeToCheck)) {
      handleApexPrimitive(type, name,
                          result, typeToCheck);
    } else {
      handleApexCustomParameter(type, name, typeToCheck,
                                inputMetadata, params);

    }
    return result;
  }

  /**
   * Creates the container field, then lets the SObject aggregator fill the inner object with the
   * SObject's fields. A list becomes an array of record objects, a map becomes an array of {key:
   * string, value: object} records, and a single value becomes an object field keyed, labelled and
   * id'd by name.
   */
  private void handleApexSObjectParameter(Type type, final String name,
                                          ObjectTypeBuilder result,
                                          String typeToCheck,
                                          MetadataService metadataService,
                                          boolean inputMetadata)
      throws MetadataResolvingException {
    ObjectTypeBuilder dynamicInnerObject;
    if (type.isList()) {
      BaseTypeBuilder listGenericType = new BaseTypeBuilder(JAVA);
      dynamicInnerObject = listGenericType.arrayType().of().objectType().id(RECORD);
      result.addField().key(name).value(listGenericType);
    } else if (type.isMap()) {
      // Build a structure of N fields
      // [{"key": "keyName", "value": {..}}, {"key": "keyName", "value": {..}}, {"key": "keyName", "value": {..}}]
      BaseTypeBuilder javaBuilder = new BaseTypeBuilder(JAVA);
      ArrayTypeBuilder records = javaBuilder.arrayType().id(name).label(name);
      result.addField().key(name).value(records);
      ObjectTypeBuilder recordBuilder = records.of().objectType().id(RECORD);
      recordBuilder.addField().key(KEY).value().stringType().id(KEY);
      dynamicInnerObject = recordBuilder.addField().key(VALUE).value().objectType().id(VALUE);
    } else {
      dynamicInnerObject =
          result.addField().key(name).label(name).value().objectType().id(name).label(name);
    }

    DynamicObjectBuilderManager currentDynamicObjectBuilderManager =
        new DynamicObjectBuilderManager(dynamicInnerObject);
    // The enricher is chosen by direction, input or output, and both creators start at depth 0.
    MetadataEnricherFactory currentMetadataEnricherFactory;
    if (inputMetadata) {
      InputMetadataEnricherFactoryCreator inputMetadataEnricherFactoryCreator =
          new InputMetadataEnricherFactoryCreator();
      currentMetadataEnricherFactory =
          inputMetadataEnricherFactoryCreator
              .createMetadataEnricherFactory(currentDynamicObjectBuilderManager,
                                             typeToCheck, 0);
    } else {
      OutputMetadataEnricherFactoryCreator outputMetadataEnricherFactoryCreator =
          new OutputMetadataEnricherFactoryCreator();
      currentMetadataEnricherFactory =
          outputMetadataEnricherFactoryCreator
              .createMetadataEnricherFactory(currentDynamicObjectBuilderManager,
                                             typeToCheck, 0);
    }

    SObjectMetadataAgregator sObjectMetadataAgregator =
        new SObjectMetadataAgregator(currentMetadataEnricherFactory,
                                     typeToCheck,
                                     currentDynamicObjectBuilderManager, metadataService);
    try {
      // Fields are added into dynamicInnerObject through the builder manager. Request and session
      // failures become CONNECTION_FAILURE; any other failure becomes UNKNOWN naming the
      // parameter.
      sObjectMetadataAgregator.computeMetadata(NONE);
    } catch (UnableToSendRequestException | InvalidSessionException e) {
      throw new MetadataResolvingException(e.getMessage(), FailureCode.CONNECTION_FAILURE, e);
    } catch (Exception e) {
      throw new MetadataResolvingException("Unable to resolve metadata for: "
          + name, FailureCode.UNKNOWN, e);
    }
  }

  /**
   * A list adds a field keyed "records", not the parameter name, whose elements are empty record
   * objects. A map adds the key/value array with an empty value object. Only a single value gets a
   * typed field, through handlePrimitiveType.
   */
  private void handleApexPrimitive(Type type, final String name, ObjectTypeBuilder result,
                                   String typeToCheck) {
    if (type.isList()) {
      BaseTypeBuilder listGenericType = new BaseTypeBuilder(JAVA);
      listGenericType.arrayType().of().objectType().id(RECORD);
      result.addField().key("records").value(listGenericType);
    } else if (type.isMap()) {
      // Build a structure of N fields
      // [{"key": "keyName", "value": {..}}, {"key": "keyName", "value": {..}}, {"key": "keyName", "value": {..}}]
      BaseTypeBuilder javaBuilder = new BaseTypeBuilder(JAVA);
      ArrayTypeBuilder records = javaBuilder.arrayType().id(name).label(name);
      result.addField().key(name).value(records);
      ObjectTypeBuilder recordBuilder = records.of().objectType().id(RECORD);
      recordBuilder.addField().key(KEY).value().stringType().id(KEY);
      recordBuilder.addField().key(VALUE).value().objectType().id(VALUE);
    } else {
      handlePrimitiveType(name, result, typeToCheck);
    }
  }

  /**
   * Uses the same three container shapes as the SObject case, then resolves the class members into
   * the inner object. Each branch wraps the inner builder in new ApexInputParams, so the recursive
   * handleParameter calls add fields to the nested object rather than the outer one, while the
   * SObject map, class map and current class name are kept.
   */
  private void handleApexCustomParameter(Type type, String name,
                                         String typeToCheck,
                                         boolean inputMetadata,
                                         ApexInputParams params)
      throws MetadataResolvingException {
    if (type.isList()) {
      BaseTypeBuilder listGenericType = new BaseTypeBuilder(JAVA);
      ObjectTypeBuilder dynamicInnerObject = listGenericType.arrayType().of().objectType().id(RECORD);
      params.getResult().addField().key(name).value(listGenericType);
      ApexInputParams innerParams =
          new ApexInputParams(params.getsObjectsMap(), params.getApexClasses(), params.getCurrentClassName(),
                              dynamicInnerObject, params.getMetadataService());
      handleCustomParameter(typeToCheck, inputMetadata, innerParams);
    } else if (type.isMap()) {
      // Build a structure of N fields
      // [{"key": "keyName", "value": {..}}, {"key": "keyName", "value": {..}}, {"key": "keyName", "value": {..}}]
      BaseTypeBuilder javaBuilder = new BaseTypeBuilder(JAVA);
      ArrayTypeBuilder records = javaBuilder.arrayType().id(name).label(name);
      params.getResult().addField().key(name).value(records);
      ObjectTypeBuilder recordBuilder = records.of().objectType().id(RECORD);
      recordBuilder.addField().key(KEY).value().stringType().id(KEY);
      ObjectTypeBuilder dynamicInnerObject = recordBuilder.addField().key(VALUE).value().objectType().id(VALUE);
      ApexInputParams innerParams =
          new ApexInputParams(params.getsObjectsMap(), params.getApexClasses(), params.getCurrentClassName(),
                              dynamicInnerObject, params.getMetadataService());
      handleCustomParameter(typeToCheck, inputMetadata, innerParams);
    } else {
      // A single custom value is keyed by parameter name, but its object id and label are the type
      // name, unlike the SObject case.
      ObjectTypeBuilder dynamicInnerObject =
          params.getResult().addField().key(name).value().objectType().id(typeToCheck).label(typeToCheck);
      ApexInputParams innerParams =
          new ApexInputParams(params.getsObjectsMap(), params.getApexClasses(), params.getCurrentClassName(),
                              dynamicInnerObject, params.getMetadataService());
      handleCustomParameter(typeToCheck, inputMetadata, innerParams);
    }
  }

  /**
   * Maps type names case-insensitively: Double, Integer, Decimal and Long become number; String
   * and Id become string; Object becomes any; Boolean, Date, Time and Datetime get their matching
   * types.
   */
  private void handlePrimitiveType(final String name, ObjectTypeBuilder result, String typeToCheck) {
    BaseTypeBuilder fieldBuilder = result.addField().key(name).value();
    if (typeToCheck.equalsIgnoreCase("Boolean")) {
      fieldBuilder.booleanType().id(name);
    } else if (typeToCheck.equalsIgnoreCase("Double")) {
      fieldBuilder.numberType().id(name);
    } else if (typeToCheck.equalsIgnoreCase("Integer")) {
      fieldBuilder.numberType().id(name);
    } else if (typeToCheck.equalsIgnoreCase("Object")) {
      fieldBuilder.anyType().id(name);
    } else if (typeToCheck.equalsIgnoreCase("String")) {
      fieldBuilder.stringType().id(name);
    } else if (typeToCheck.equalsIgnoreCase("Date")) {
      fieldBuilder.dateType().id(name);
    } else if (typeToCheck.equalsIgnoreCase("Time")) {
      fieldBuilder.timeType().id(name);
    } else if (typeToCheck.equalsIgnoreCase("Datetime")) {
      fieldBuilder.dateTimeType().id(name);
    } else if (typeToCheck.equalsIgnoreCase("Decimal")) {
      fieldBuilder.numberType().id(name);
    } else if (typeToCheck.equalsIgnoreCase("Long")) {
      fieldBuilder.numberType().id(name);
    } else if (typeToCheck.equalsIgnoreCase("Id")) {
      fieldBuilder.stringType().id(name);
    }
  }

  /**
   * Resolves a possibly dotted type name. With "Outer.Inner", Outer is taken from the parsed class
   * map and Inner is searched among its inner classes. If the first segment is not in the map, it
   * is searched among the inner classes of the class owning the method. Each member of the class
   * found is then handled recursively with the same params. If no class is found, no fields are
   * added and the container object stays empty.
   */
  private void handleCustomParameter(String typeToCheck, boolean inputMetadata,
                                     ApexInputParams params)
      throws MetadataResolvingException {
    String[] innerType = typeToCheck.split("\\.");
    ApexClass primaryClass = (ApexClass) params.getApexClasses().get(innerType[0]);
    ApexClass customClass = primaryClass;
    if (primaryClass == null) {
      customClass =
          findCustomClassWhenNullPrimaryClass((ApexClass) params.getApexClasses()
              .get(params
                  .getCurrentClassName()),
                                              innerType[0],
                                              customClass);
    } else {
      customClass = findCustomClass(innerType, customClass);
    }
    if (customClass != null) {
      // This parameter is possibly from the same class as the method
      for (Parameter member : customClass.getMembers()) {
        // Add all the fields of this class
        handleParameter(member.getParameterName(),
                        member.getType(),
                        inputMetadata,
                        params);
      }
    }
  }

  /**
   * Walks segments after the first, and each match moves the search down one level. A segment with
   * no match leaves customClass unchanged, and the next segment is searched in that same class.
   * For "A.B.C" with no B under A, C is looked for among A's inner classes.
   */
  private static ApexClass findCustomClass(String[] innerType, ApexClass customClass) {
    for (int i = 1; i < innerType.length; i++) {
      for (ApexClass innerClass : customClass.getInnerClasses()) {
        if (innerClass.getName().equals(innerType[i])) {
          customClass = innerClass;
          break;
        }
      }
    }
    return customClass;
  }

  /**
   * Scans every inner class, so if several share the name the last one wins. The caller passes
   * null as customClass, so null comes back when nothing matches.
   */
  private static ApexClass findCustomClassWhenNullPrimaryClass(ApexClass apexClass, String s,
                                                               ApexClass customClass) {
    for (ApexClass innerApexClass : apexClass.getInnerClasses()) {
      if (s.equals(innerApexClass.getName())) {
        customClass = innerApexClass;
      }
    }
    return customClass;
  }

  /**
   * Adds each declared parameter as a field on params' builder, in list order, always with input
   * enrichment.
   */
  private ObjectTypeBuilder handleMethodInputParameters(List<Parameter> inputTypes,
                                                        ApexInputParams params)
      throws MetadataResolvingException {

    for (Parameter parameter : inputTypes) {
      String name = parameter.getParameterName();
      Type type = parameter.getType();
      handleParameter(name, type, true, params);
    }

    return params.getResult();
  }

  /**
   * Mirrors getInputMetadata but requests output metadata. A placeholder key from a parse failure
   * again yields an any type.
   */
  @Override
  public MetadataType getOutputType(MetadataContext metadataContext, ApexRestMetadataKey metadataKey)
      throws MetadataResolvingException, ConnectionException {

    SalesforceConnection salesforceConnection = MetadataUtil.extractConnection(metadataContext);
    MetadataService metadataService = salesforceConnection.getMetadataService();
    CoreService coreService = salesforceConnection.getCoreService();
    String keyIdAsString = metadataKey.getClassName() + "||" + metadataKey.getMethodName();

    if (keyIdAsString.contains("Exception occurred when trying to parse the body of apex class")) {
      return new BaseTypeBuilder(JAVA).anyType().build();

    } else {
      return getMetadata(metadataService, coreService, keyIdAsString, false, salesforceConnection);
    }

  }

  /**
   * Fixed category name returned for this resolver.
   */
  @Override
  public String getCategoryName() {
    return "ApexRestMetadataCategory";
  }

}
