/*
 * Turns a SOQL query string into a Mule object type that describes the rows the query returns.
 * buildMetadataNativeQuery parses the query and flattens its select list into a tree of SoqlField
 * nodes through parseQuery. It expands any FIELDS(...) function from the describe result of the
 * FROM object, then hangs the tree under a root node named after that object. processSubFieldTypes
 * walks the tree recursively, describing each object through the MetadataService and writing leaf
 * fields through enrichers and nested objects as list entries of a child
 * DynamicObjectBuilderManager. The root object is described twice: once for its label and field
 * list, and again when its fields are processed.
 */
package org.mule.extension.salesforce.internal.metadata.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.metadata.util.enricher.InputMetadataEnricherFactory;
import org.mule.extension.salesforce.internal.model.service.antlr.nativequery.SoqlField;
import org.mule.extension.salesforce.internal.model.service.antlr.nativequery.SoqlFrom;
import org.mule.extension.salesforce.internal.model.service.antlr.nativequery.SoqlQuery;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.MetadataService;
import org.mule.extension.salesforce.internal.service.antlr.nativequery.SoqlQueryParser;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.java.api.JavaTypeLoader;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;

/**
 * Parse nativeQuery and generate combination of objects metadata
 */
public class NativeQueryMetadataBuilder {

  /**
   * Source of every describeSObject call, for the root object and for each nested relationship
   * during recursion.
   */
  private MetadataService metadataService;

  /**
   * Instantiates a {@link NativeQueryMetadataBuilder}
   *
   * @param metadataService service used to describe the queried SObjects
   */
  public NativeQueryMetadataBuilder(MetadataService metadataService) {
    this.metadataService = metadataService;
  }

  /**
   * Build metadata for objects parsed from the input nativeQuery
   *
   * @param key Salesforce nativeQuery
   * @return Metadata for parsed objects from nativeQuery
   * @throws MetadataResolvingException if any error occur during parsing or metadata building
   */
  public MetadataType buildMetadataNativeQuery(String key)
      throws MetadataResolvingException {
    SoqlQueryParser parser = new SoqlQueryParser();
    // The resulting SoqlQuery supplies the FROM clause, the select fields, an optional FIELDS(...)
    // function and any inner sub-queries used below.
    SoqlQuery queryData = parser.parse(key, true);
    // For SELECT Id, acc.Name, Owner.Email, (SELECT LastName FROM Contacts) FROM Account acc this
    // yields the nodes Id, Name, Owner{Email} and Contacts{LastName}, in SoqlField's natural
    // ordering.
    List<SoqlField> fields = parseQuery(queryData);

    DescribeSObjectResult describeSObjectResult =
        metadataService.describeSObject(queryData.getFrom().getTableName(), Collections.emptyMap(),
                                        new ReadTimeoutParams(0, TimeUnit.SECONDS));
    if (queryData.getFieldsFunction() != null) {
      // Takes the text between "FIELDS(" and the next ")", so FIELDS(CUSTOM) yields CUSTOM; the
      // comparisons below ignore case.
      String fieldsType = StringUtils.substringBetween(queryData.getFieldsFunction(), "FIELDS(", ")");
      List<DescribeSObjectResult.Field> originalFields = describeSObjectResult.getFields();

      // STANDARD adds only non-custom fields, CUSTOM only custom ones and ALL every field; the
      // names are appended to the list parseQuery returned.
      for (DescribeSObjectResult.Field field : originalFields) {
        if (fieldsType.equalsIgnoreCase("STANDARD") && !field.isCustom()) {
          fields.add(new SoqlField(field.getName()));
        }
        if (fieldsType.equalsIgnoreCase("CUSTOM") && field.isCustom()) {
          fields.add(new SoqlField(field.getName()));
        }
        if (fieldsType.equalsIgnoreCase("ALL")) {
          fields.add(new SoqlField(field.getName()));
        }
      }
    }

    SoqlFrom queryFrom = Optional.ofNullable(queryData.getFrom())
        .orElseThrow(() -> new MetadataResolvingException("The query='"
            + key + "' could not be parsed correctly! The following fields where extracted successfully: " + fields,
                                                          FailureCode.UNKNOWN));
    String objectName = queryFrom.getTableName();

    // The root type takes the queried object's name as id and its describe label as label; every
    // nested field is written into it through the manager.
    final BaseTypeBuilder typeBuilder = new BaseTypeBuilder(JavaTypeLoader.JAVA);
    DynamicObjectBuilderManager dynamicObjectBuilderManager =
        new DynamicObjectBuilderManager(typeBuilder.objectType()
            .id(objectName)
            .label(describeSObjectResult.getLabel()));

    // A synthetic root node named after the FROM object lets processSubFieldTypes handle the top
    // level like any relationship, describing it by name and walking its sub fields.
    SoqlField firstField = new SoqlField();
    firstField.setName(objectName);
    firstField.setSubFields(fields);

    processSubFieldTypes(firstField, dynamicObjectBuilderManager);

    return dynamicObjectBuilderManager.getMetadata();
  }

  /**
   * Leaves become typed fields and nodes with sub fields become nested lists processed
   * recursively; throws when a nested node matches neither a reference field nor a child
   * relationship, and returns its input unchanged.
   */
  private SoqlField processSubFieldTypes(SoqlField fieldToProcess,
                                         DynamicObjectBuilderManager dynamicObjectBuilderManager)
      throws MetadataResolvingException {

    String sObjectType = fieldToProcess.getName();
    InputMetadataEnricherFactory factory = new InputMetadataEnricherFactory(dynamicObjectBuilderManager, sObjectType);

    DescribeSObjectResult result = metadataService.describeSObject(sObjectType, Collections.emptyMap(),
                                                                   new ReadTimeoutParams(0, TimeUnit.SECONDS));
    final List<DescribeSObjectResult.Field> sObjectFields = result.getFields();
    final List<DescribeSObjectResult.ChildRelationship> sObjectRelationships = result.getChildRelationships();

    // Junction ids are computed once per object so leaf names that are not plain fields can still
    // be matched against them.
    final List<String> junctionIdsFromDescribeSObjectRelationships =
        MetadataUtil.getJunctionIdsFromDescribeSObjectRelationships(sObjectRelationships);
    for (SoqlField soqlSubField : fieldToProcess.getSubFields()) {
      if (soqlSubField.getSubFields().isEmpty()) {

        processEmptySubFields(factory, dynamicObjectBuilderManager, sObjectFields, junctionIdsFromDescribeSObjectRelationships,
                              soqlSubField);

      } else {
        SoqlField subFieldToProcess = null;

        // First tries a parent lookup: a reference field whose relationship name equals the node
        // name, resolving to its referenced object type.
        subFieldToProcess = processSubFields(sObjectFields, soqlSubField, subFieldToProcess);

        // Otherwise tries a child relationship; getSubFieldName returns the name unchanged when
        // nothing matches, which is how a miss is detected here.
        if (subFieldToProcess == null) {
          String subFieldName = getSubFieldName(sObjectRelationships, soqlSubField);
          if (!subFieldName.equals(soqlSubField.getName())) {
            subFieldToProcess = new SoqlField();
            subFieldToProcess.setName(subFieldName);
            subFieldToProcess.setSubFields(soqlSubField.getSubFields());
          }
        }
        if (subFieldToProcess == null) {
          throw new MetadataResolvingException("Cannot match field name:" + soqlSubField.getName(), FailureCode.UNKNOWN);
        }

        // The nested list entry is named as written in the query, while the recursion describes
        // the resolved object type to fill it.
        DynamicObjectBuilderManager dynamicObjectBuilderManagerSubField =
            new DynamicObjectBuilderManager(dynamicObjectBuilderManager.addAsList(soqlSubField.getName()));
        processSubFieldTypes(subFieldToProcess, dynamicObjectBuilderManagerSubField);
      }

    }
    return fieldToProcess;
  }

  /**
   * Returns the child object type of the first child relationship whose relationship name or field
   * name equals the node name ignoring case, e.g. Contacts with child object Contact gives
   * Contact; falls back to the node name itself.
   */
  private static String getSubFieldName(List<DescribeSObjectResult.ChildRelationship> sObjectRelationships,
                                        SoqlField soqlSubField) {
    return sObjectRelationships.stream()
        .filter(relationship -> (relationship.getRelationshipName() != null
            && relationship.getRelationshipName().equalsIgnoreCase(soqlSubField.getName()))
            || (relationship.getField() != null
                && relationship.getField().equalsIgnoreCase(soqlSubField.getName())))
        .findFirst()
        .map(DescribeSObjectResult.ChildRelationship::getChildSObject)
        .orElse(soqlSubField.getName());
  }

  /**
   * When several REFERENCE fields match, the last one wins and only the first referenceTo type is
   * used; with no match the incoming subFieldToProcess (null from the caller) is returned.
   */
  private static SoqlField processSubFields(List<DescribeSObjectResult.Field> sObjectFields, SoqlField soqlSubField,
                                            SoqlField subFieldToProcess) {
    for (DescribeSObjectResult.Field field : sObjectFields) {
      if (field.getFieldType() != null &&
          field.getFieldType().equals(DescribeSObjectResult.Field.FieldType.REFERENCE) &&
          soqlSubField.getName().equalsIgnoreCase(field.getRelationshipName())) {
        subFieldToProcess = new SoqlField(field.getReferenceTo().get(0));
        subFieldToProcess.setSubFields(soqlSubField.getSubFields());
      }
    }
    return subFieldToProcess;
  }

  /**
   * A case-insensitive name match among the object's fields is enriched and ends the method;
   * otherwise a name found among the junction ids is added as list metadata, and any other name
   * contributes nothing.
   */
  private static void processEmptySubFields(InputMetadataEnricherFactory factory,
                                            DynamicObjectBuilderManager dynamicObjectBuilderManager,
                                            List<DescribeSObjectResult.Field> sObjectFields,
                                            List<String> junctionIdFields, SoqlField soqlSubField) {
    for (DescribeSObjectResult.Field field : sObjectFields) {
      if (field.getName().equalsIgnoreCase(soqlSubField.getName())) {
        factory.createMetadataEnricher(field)
            .enrich();
        return;
      }
    }
    boolean isFieldInJunctionIdList =
        junctionIdFields.stream().anyMatch(junctionId -> junctionId.equalsIgnoreCase(soqlSubField.getName()));

    if (isFieldInJunctionIdList) {
      List<DescribeSObjectResult.Field> fieldsFromJunctionIds =
          MetadataUtil.createFieldsFromJunctionIds(Collections.singletonList(soqlSubField.getName()));

      MetadataUtil.addListMetadataToFields(fieldsFromJunctionIds, dynamicObjectBuilderManager);
    }
  }

  /*
   * Extract and parse field names from the queries parsed by the Antlr Native Parser
   *
   * @param query query instance that contains native query data
   *
   */
  private List<SoqlField> parseQuery(SoqlQuery query) {

    // The TreeSet orders the result and drops nodes its natural ordering treats as equal;
    // complexFields groups dotted names by the segment before the first dot.
    Set<SoqlField> fields = new TreeSet<>();
    Map<String, Set<SoqlField>> complexFields = new HashMap<>();

    String tableNameToLower = query.getFrom().getTableName().toLowerCase();
    // The alias is null when the query has none; both lower-cased values serve only
    // case-insensitive prefix tests.
    String tableNameAliasToLower = Optional.ofNullable(query.getFrom().getAlias()).map(String::toLowerCase).orElse(null);

    for (SoqlField soqlField : query.getFields()) {

      String fieldNameToLower = soqlField.getName().toLowerCase();

      // Is in format TABLE_NAME.SOME_NAME as TABLE_ALIAS ?
      // If table alias exists then consider it as table name
      if (isFieldStartingWithTableName(tableNameToLower, tableNameAliasToLower, fieldNameToLower)) {
        // Removes everything up to the first dot, e.g. acc.Name with alias acc becomes Name; a
        // prefix match without a dot, such as AccountId against Account, is left unchanged because
        // indexOf returns -1.
        soqlField.setName(soqlField.getName().substring(soqlField.getName().indexOf('.') + 1));
      }

      // Only the first dot splits: Owner.Email files Email under Owner, and Owner.Manager.Name
      // files the leaf name Manager.Name under Owner.
      int position = soqlField.getName().indexOf('.');
      if (position >= 0) {
        String objectName = soqlField.getName().substring(0, position);
        String fieldName = soqlField.getName().substring(position + 1);
        SoqlField field = new SoqlField();
        field.setName(fieldName);

        // Reuses the set already started for this relationship so several columns of the same
        // parent merge into one node.
        Set<SoqlField> listOfSubFields = Optional.ofNullable(complexFields.get(objectName))
            .orElseGet(TreeSet::new);
        listOfSubFields.add(field);
        complexFields.put(objectName, listOfSubFields);
      } else {
        // No more SubFields
        SoqlField field = new SoqlField();
        field.setName(soqlField.getName());
        fields.add(field);
      }
    }

    // Merge SubFields
    for (Map.Entry<String, Set<SoqlField>> entry : complexFields.entrySet()) {
      // Each grouped relationship becomes one node whose sub fields are its ordered set, so it is
      // handled as a nested object later.
      SoqlField complexField = new SoqlField();
      complexField.setName(entry.getKey());
      complexField.setSubFields(new ArrayList<>(entry.getValue()));
      fields.add(complexField);
    }

    // Extract InnerQuery data and parse it
    for (SoqlQuery innerQuery : query.getInnerQueries()) {
      // Each sub-query becomes a node named by its FROM relationship, with its own select list
      // parsed recursively as sub fields.
      SoqlField field = new SoqlField();

      String relationshipNameToLower = innerQuery.getFrom().getTableName().toLowerCase();
      String relationshipName = innerQuery.getFrom().getTableName();

      // An outer table or alias prefix is stripped first, then one more leading segment if a dot
      // remains, e.g. Account.Contacts becomes Contacts.
      if (isFieldStartingWithTableName(tableNameToLower, tableNameAliasToLower, relationshipNameToLower)) {
        relationshipName = relationshipName.substring(relationshipName.indexOf('.') + 1);
      }
      int position = relationshipName.indexOf('.');
      if (position >= 0) {
        relationshipName = relationshipName.substring(position + 1);
      }
      field.setName(relationshipName);

      List<SoqlField> subFields = parseQuery(innerQuery);
      field.setSubFields(subFields);
      fields.add(field);
    }
    // return List<SoqlField>
    return new ArrayList<>(fields);
  }

  /**
   * This is only a prefix test and does not require a following dot, so callers rely on
   * indexOf('.') to decide whether anything is removed.
   */
  private static boolean isFieldStartingWithTableName(String tableNameToLower, String tableNameAliasToLower,
                                                      String fieldNameToLower) {
    return fieldNameToLower.startsWith(tableNameToLower)
        || (tableNameAliasToLower != null && fieldNameToLower.startsWith(tableNameAliasToLower));
  }
}
