/*
 * Runs the SOQL parser on one query and one UPDATE statement, and the SOSL parser on one search,
 * then checks the parsed models. The SOQL query mixes a plain field, a relationship field, a
 * sub-query, an alias and a quoted value holding parentheses. The SOSL search has one entity with
 * a field list and a WHERE clause and one bare entity.
 */
package org.mule.extension.salesforce.internal.service.antlr;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.extension.salesforce.internal.model.service.antlr.nativequery.SoqlField;
import org.mule.extension.salesforce.internal.model.service.antlr.nativequery.SoqlQuery;
import org.mule.extension.salesforce.internal.model.service.antlr.soslquery.SoslEntity;
import org.mule.extension.salesforce.internal.model.service.antlr.soslquery.SoslQuery;
import org.mule.extension.salesforce.internal.service.antlr.nativequery.SoqlQueryParser;
import org.mule.extension.salesforce.internal.service.antlr.soslquery.SoslQueryParser;

/**
 * The SOQL and SOSL readers behind the native query metadata: fields, sub-queries, object and alias of a SOQL query,
 * the returned objects and fields of a SOSL search, and the refusal of a query that is not SOQL.
 */
class QueryParsingTest {

  @Test
  void soqlFieldsSubQueriesAndObjectAreRead() {
    // Top-level fields leave out the parenthesised sub-query, which is reported apart as an inner
    // query. The parentheses inside the quoted WHERE value must not be read as another sub-query.
    SoqlQuery query = new SoqlQueryParser()
        .parse("SELECT Id, Owner.Name, (SELECT LastName FROM Contacts) FROM Account a WHERE Name = 'x (y)' LIMIT 5");

    assertEquals(asList("Id", "Owner.Name"), query.getFields().stream().map(SoqlField::getName).collect(Collectors.toList()));
    assertEquals("Account", query.getFrom().getTableName());
    assertEquals("a", query.getFrom().getAlias());
    assertEquals(1, query.getInnerQueries().size());
    assertEquals("Contacts", query.getInnerQueries().get(0).getFrom().getTableName());
    assertEquals("LastName", query.getInnerQueries().get(0).getFields().get(0).getName());
  }

  @Test
  void aQueryThatIsNotSoqlIsRefused() {
    // An UPDATE statement makes the parser throw IllegalArgumentException rather than return a
    // query model.
    assertThrows(IllegalArgumentException.class, () -> new SoqlQueryParser().parse("UPDATE Account SET Name = 'x'"));
  }

  @Test
  void soslReturnedObjectsAndFieldsAreRead() {
    SoslQuery query = new SoslQueryParser()
        .parse("FIND {Acme} IN ALL FIELDS RETURNING Account(Id, Name WHERE Industry = 'Energy'), Contact");

    // Entities come back in their RETURNING order.
    assertEquals(asList("Account", "Contact"),
                 query.getEntities().stream().map(SoslEntity::getName).collect(Collectors.toList()));
    // The field list ends at WHERE, so Industry from the condition is not taken as a field.
    assertEquals(asList("Id", "Name"), query.getEntities().get(0).getFields());
  }
}
