/*
 * Resolves the output type of a SOSL search by parsing the query text passed as the key and
 * describing each entity it returns. The result is an object holding a queryId string, a
 * searchResultsMetadata object and a searchRecords array. Each record object has one field per
 * returned entity plus a snippet object. Each entity costs one describeSObject call on a new
 * MetadataServiceImpl built from the context's connection.
 */
package org.mule.extension.salesforce.internal.metadata;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;
import org.mule.extension.salesforce.internal.metadata.util.MetadataUtil;
import org.mule.extension.salesforce.internal.model.service.antlr.soslquery.SoslEntity;
import org.mule.extension.salesforce.internal.model.service.antlr.soslquery.SoslQuery;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.MetadataService;
import org.mule.extension.salesforce.internal.service.MetadataServiceImpl;
import org.mule.extension.salesforce.internal.service.antlr.soslquery.SoslQueryParser;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.java.api.JavaTypeLoader;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;

public class SOSLMetadataResolver implements OutputTypeResolver<String> {

  @Override
  public String getResolverName() {
    return SOSLMetadataResolver.class.getSimpleName();
  }

  @Override
  public MetadataType getOutputType(MetadataContext metadataContext, String key)
      throws MetadataResolvingException, ConnectionException {

    MetadataService metadataService = new MetadataServiceImpl(MetadataUtil.extractConnection(metadataContext));
    SoslQueryParser soslQueryParser = new SoslQueryParser();
    SoslQuery queryData = soslQueryParser.parse(key);

    List<SoslEntity> entities = queryData.getEntities();

    BaseTypeBuilder typeBuilder = new BaseTypeBuilder(JavaTypeLoader.JAVA);

    ObjectTypeBuilder dynamicObjectBuilder = typeBuilder.objectType();

    dynamicObjectBuilder.addField().key("queryId").value().stringType();

    ObjectTypeBuilder searchResultsMetadata = typeBuilder.objectType();
    // entityLabelMetadata and entityMetadata are arrays of object types with no declared fields.
    searchResultsMetadata.addField().key("entityLabelMetadata").value().arrayType().of(typeBuilder.objectType());
    searchResultsMetadata.addField().key("entityMetadata").value().arrayType().of(typeBuilder.objectType());

    dynamicObjectBuilder.addField().key("searchResultsMetadata").value(searchResultsMetadata);

    ObjectTypeBuilder searchRecordsMetadata = typeBuilder.objectType();

    // When the parsed query has no entities, records get a single empty object field named record
    // instead of per-entity fields.
    if (CollectionUtils.isNotEmpty(entities)) {
      for (SoslEntity entity : entities) {
        DynamicObjectBuilderManager dynamicObjectBuilderManager =
            new DynamicObjectBuilderManager(typeBuilder.objectType());

        DescribeSObjectResult describeSObjectResultDTO =
            metadataService.describeSObject(entity.getName(), new HashMap<>(), new ReadTimeoutParams(0, TimeUnit.SECONDS));

        // Each entity's type takes the entity name as its id and is stored in the record under a
        // field with that same name.
        ObjectTypeBuilder entityBuilder = typeBuilder.objectType().id(entity.getName());
        if (CollectionUtils.isNotEmpty(entity.getFields())) {
          // Requested field names are matched against the describe result by exact, case-sensitive
          // name, and the first match is kept; a name with no match adds nothing. For Account with
          // fields Name and Foo, where the describe lists only Name, the Account type gets just
          // Name.
          for (String fieldName : entity.getFields()) {
            describeSObjectResultDTO.getFields().stream().filter(field -> field.getName().equals(fieldName)).findFirst()
                .ifPresent(fieldDTO -> {
                  dynamicObjectBuilderManager.addSimpleTypeFields(entityBuilder, fieldDTO);
                });
          }
        } else {
          // An entity listed without any fields gets only a string Id field.
          entityBuilder.addField().key("Id").value().stringType();
        }

        searchRecordsMetadata.addField().key(entity.getName()).value(entityBuilder.build());
      }

    } else {
      // Empty record object
      searchRecordsMetadata.addField().key("record").value().objectType();
    }

    // The snippet goes into the record object whatever the entities are. It holds a text string
    // and a wholeFields array of name/value string pairs.
    BaseTypeBuilder baseTypeBuilder = new BaseTypeBuilder(JavaTypeLoader.JAVA);
    ObjectTypeBuilder snippetMetadata = baseTypeBuilder.objectType();
    snippetMetadata.addField().key("text").value().stringType();

    ObjectTypeBuilder wholeFieldsMetadata = baseTypeBuilder.objectType();
    wholeFieldsMetadata.addField().key("name").value().stringType();
    wholeFieldsMetadata.addField().key("value").value().stringType();

    snippetMetadata.addField().key("wholeFields").value().arrayType().of(wholeFieldsMetadata);
    searchRecordsMetadata.addField().key("snippet").value(snippetMetadata);

    // searchRecords is an array whose item type holds the per-entity fields (or record when no
    // entities were parsed) and the snippet.
    dynamicObjectBuilder.addField().key("searchRecords").value().arrayType().of(searchRecordsMetadata);

    return dynamicObjectBuilder.build();
  }

  @Override
  public String getCategoryName() {
    return "SOSLMetadataCategory";
  }
}
