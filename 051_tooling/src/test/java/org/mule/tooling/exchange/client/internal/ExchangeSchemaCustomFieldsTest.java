/*
 * Feeds JSON objects to UnknownCustomFieldUnion.create and checks which type it returns. A known
 * __typename gives the matching field type with its value read, while an unknown one gives an
 * UnknownCustomFieldUnion that keeps the name and has a null value.
 */
package org.mule.tooling.exchange.client.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.CustomFieldUnion;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.NumericListCustomField;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.TextCustomField;
import org.mule.tooling.exchange.client.internal.ExchangeSchema.UnknownCustomFieldUnion;

import com.google.gson.JsonParser;

/**
 * An asset's custom fields are read as the type their __typename names (the publish wizard casts them so).
 */
class ExchangeSchemaCustomFieldsTest {

  private static CustomFieldUnion read(String json) throws Exception {
    // Parses the text into a JsonObject and hands it to the factory that picks the type.
    return UnknownCustomFieldUnion.create(JsonParser.parseString(json).getAsJsonObject());
  }

  @Test
  void eachTypeNameGivesItsType() throws Exception {
    CustomFieldUnion text = read("{\"__typename\":\"TextCustomField\",\"key\":\"owner\",\"textValue\":\"sales\"}");
    // The list mixes an integer and a decimal.
    CustomFieldUnion numbers = read("{\"__typename\":\"NumericListCustomField\",\"key\":\"ranks\",\"numberListValue\":[1,2.5]}");

    // The cast only works when create has returned the exact type that __typename names.
    assertEquals("sales", ((TextCustomField) text).getTextValue());
    assertEquals("owner", text.getKey());
    // Every number in the list comes back as a double, so [1,2.5] becomes [1.0, 2.5].
    assertEquals(List.of(1.0, 2.5), ((NumericListCustomField) numbers).getNumberListValue());
  }

  @Test
  void anUnknownTypeNameStaysUntyped() throws Exception {
    CustomFieldUnion other = read("{\"__typename\":\"ColorCustomField\",\"key\":\"tint\"}");

    // The exact class is checked, so a subclass would not pass.
    assertEquals(UnknownCustomFieldUnion.class, other.getClass());
    assertEquals("ColorCustomField", other.getGraphQlTypeName());
    assertTrue(other.getValue() == null);
  }
}
