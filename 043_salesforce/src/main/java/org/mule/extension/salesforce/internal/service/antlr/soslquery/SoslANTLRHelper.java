/*
 * Converts a SOSL parse tree into a SoslQuery by reading only its returning part. parseQuery finds
 * the first returning clause, and parseReturningContext gathers entities from each entities node
 * under it. For each entity, parseEntity takes its name plus the field names listed under its
 * fields node.
 */
package org.mule.extension.salesforce.internal.service.antlr.soslquery;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;
import org.mule.extension.salesforce.internal.model.service.antlr.soslquery.SoslEntity;
import org.mule.extension.salesforce.internal.model.service.antlr.soslquery.SoslQuery;
import org.mule.extension.salesforce.internal.service.antlr.soslquery.generated.SoslParser;

/**
 * Helper class which digs and parse the generated tree parse.
 */
public class SoslANTLRHelper {

  public SoslQuery parseQuery(ParseTree typeDeclaration) {
    int childCount = typeDeclaration.getChildCount();
    return parseQuery(childCount, typeDeclaration);
  }


  private SoslQuery parseQuery(int nrOfChildren, ParseTree node) {
    SoslQuery soqlQuery = new SoslQuery();
    for (int i = 0; i < nrOfChildren; i++) {
      ParseTree child = node.getChild(i);

      if (child instanceof SoslParser.ReturningClauseContext) {
        soqlQuery.setEntities(parseReturningContext(child));
        // Only the first returning clause is read; if there is none, setEntities is never called.
        break;
      }
    }
    return soqlQuery;
  }

  public List<SoslEntity> parseReturningContext(ParseTree returningContext) {
    List<SoslEntity> entities = new ArrayList<>();
    // A returning clause that is empty or has no entities yields an empty list, not null.
    if (returningContext.getChildCount() > 0) {
      for (int i = 0; i < returningContext.getChildCount(); i++) {
        ParseTree child = returningContext.getChild(i);
        if (child instanceof SoslParser.EntitiesContext && child.getChildCount() > 0) {
          entities.addAll(parseEntitiesContext(child));
        }
      }
    }
    return entities;
  }

  private List<SoslEntity> parseEntitiesContext(ParseTree entitiesContext) {
    List<SoslEntity> entities = new ArrayList<>();
    for (int j = 0; j < entitiesContext.getChildCount(); j++) {
      ParseTree entityContext = entitiesContext.getChild(j);
      if (entityContext instanceof SoslParser.EntityContext) {
        entities.add(parseEntity(entityContext));
      }
    }
    return entities;
  }

  private SoslEntity parseEntity(ParseTree entity) {
    SoslEntity soslEntity = new SoslEntity();
    List<String> fieldNames = new ArrayList<>();
    for (int k = 0; k < entity.getChildCount(); k++) {
      ParseTree entityElement = entity.getChild(k);
      if (entityElement instanceof SoslParser.NameContext) {
        // If an entity has several name nodes directly under it, the last one becomes its name.
        soslEntity.setName(entityElement.getText());
      }
      if (entityElement instanceof SoslParser.EntityFieldsContext) {
        fieldNames.addAll(parseEntityFields(entityElement));
      }
    }
    // This is always set, so an entity without a fields node gets an empty list.
    soslEntity.setFields(fieldNames);
    return soslEntity;
  }

  private List<String> parseEntityFields(ParseTree fieldsContext) {
    List<String> fieldNames = new ArrayList<>();
    for (int l = 0; l < fieldsContext.getChildCount(); l++) {
      ParseTree entityFieldElement = fieldsContext.getChild(l);
      // Only name nodes are kept, so separators between fields are skipped. For example, a fields
      // node holding name nodes Id and Name gives [Id, Name].
      if (entityFieldElement instanceof SoslParser.NameContext) {
        fieldNames.add(entityFieldElement.getText());

      }
    }
    return fieldNames;
  }

}
