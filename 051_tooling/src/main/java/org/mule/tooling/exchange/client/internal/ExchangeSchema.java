/*
 * Builds GraphQL query text for the Exchange asset search and asset lookup, and reads the JSON
 * answer back into typed objects. query opens a brace and lets the caller's definition callbacks
 * append fields through nested builders. All of those builders write into one shared
 * StringBuilder, so the text follows the order of the calls. On the way back,
 * QueryResponse.fromJson parses the JSON, and each response class's read walks its object and
 * hands every field to readField. readField builds nested response objects, or fails with
 * SchemaViolationError for a field the type does not know, and custom fields become the subclass
 * their __typename names.
 */
package org.mule.tooling.exchange.client.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Arguments;
import com.shopify.graphql.support.Error;
import com.shopify.graphql.support.Query;
import com.shopify.graphql.support.SchemaViolationError;
import com.shopify.graphql.support.TopLevelResponse;

/**
 * The part of Exchange's GraphQL schema (the graph service) that the studio queries, in the shape of the
 * classes Shopify's GraphQL code generator writes over its support library: query builders that render the
 * query text ({@link #query}) and response classes that read the JSON answer ({@link QueryResponse#fromJson}).
 * <p>
 * Root fields: {@code assets(searchTerm, types, offset, limit, includeSnapshots, latestVersionsOnly,
 * attributes)} gives a list of {@link Asset}; {@code asset(groupId, assetId, version, status)} gives one
 * {@link AssetDetails} with its dependencies and other versions. Custom fields are a union of six types told
 * apart by {@code __typename}.
 */
public class ExchangeSchema {

  /**
   * Holds only nested types and the static query entry point.
   */
  private ExchangeSchema() {
  }

  /**
   * The text is complete only once define returns, since the closing brace is appended after it.
   * The builders handed to the callbacks write straight into the same buffer, so a builder kept
   * and used after query returns would append past that brace. Call toString on the result for the
   * text to send.
   */
  public static ExchangeGraphQuery query(ExchangeGraphQueryDefinition queryDef) {
    StringBuilder queryString = new StringBuilder("{");
    ExchangeGraphQuery query = new ExchangeGraphQuery(queryString);
    queryDef.define(query);
    queryString.append('}');
    return query;
  }

  // ---------------------------------------------------------------------------------------------- queries

  public interface ExchangeGraphQueryDefinition {

    void define(ExchangeGraphQuery query);
  }

  /** The root query type. */
  public static class ExchangeGraphQuery extends Query<ExchangeGraphQuery> {

    ExchangeGraphQuery(StringBuilder queryBuilder) {
      super(queryBuilder);
    }

    public interface AssetsArgumentsDefinition {

      void define(AssetsArguments args);
    }

    public static class AssetsArguments extends Arguments {

      private final StringBuilder queryBuilder;

      AssetsArguments(StringBuilder queryBuilder) {
        // assets passes true and leaves closing the argument list to Arguments.end, while
        // AssetArguments passes false because asset writes its own parentheses around groupId and
        // assetId.
        super(queryBuilder, true);
        this.queryBuilder = queryBuilder;
      }

      /**
       * Each setter skips a null value entirely, so the argument is left out of the query rather
       * than sent as null. The search term goes through appendQuotedString and is written as a
       * GraphQL string literal.
       */
      public AssetsArguments searchTerm(String value) {
        if (value != null) {
          startArgument("searchTerm");
          Query.appendQuotedString(queryBuilder, value);
        }
        return this;
      }

      /**
       * An empty list is still written, as [], while a null list leaves the argument out.
       */
      public AssetsArguments types(List<String> value) {
        if (value != null) {
          startArgument("types");
          appendStrings(queryBuilder, value);
        }
        return this;
      }

      /**
       * Numbers and booleans are appended bare: offset 40 and limit 20 write 40 and 20 unquoted,
       * and includeSnapshots true writes true.
       */
      public AssetsArguments offset(Integer value) {
        if (value != null) {
          startArgument("offset");
          queryBuilder.append(value);
        }
        return this;
      }

      public AssetsArguments limit(Integer value) {
        if (value != null) {
          startArgument("limit");
          queryBuilder.append(value);
        }
        return this;
      }

      public AssetsArguments includeSnapshots(Boolean value) {
        if (value != null) {
          startArgument("includeSnapshots");
          queryBuilder.append(value);
        }
        return this;
      }

      public AssetsArguments latestVersionsOnly(Boolean value) {
        if (value != null) {
          startArgument("latestVersionsOnly");
          queryBuilder.append(value);
        }
        return this;
      }

      /**
       * Writes a bracketed, comma-separated list of input objects, each rendered by
       * AttributeSearchField.appendTo, for example [{key:"a",value:"x"},{key:"b"}] when the second
       * field has no value.
       */
      public AssetsArguments attributes(List<AttributeSearchField> value) {
        if (value != null) {
          startArgument("attributes");
          queryBuilder.append('[');
          String separator = "";
          for (AttributeSearchField item : value) {
            queryBuilder.append(separator);
            separator = ",";
            item.appendTo(queryBuilder);
          }
          queryBuilder.append(']');
        }
        return this;
      }
    }

    public interface AssetArgumentsDefinition {

      void define(AssetArguments args);
    }

    /** The optional arguments of {@code asset}, written after its required groupId and assetId. */
    public static class AssetArguments extends Arguments {

      private final StringBuilder queryBuilder;

      AssetArguments(StringBuilder queryBuilder) {
        super(queryBuilder, false);
        this.queryBuilder = queryBuilder;
      }

      public AssetArguments version(String value) {
        if (value != null) {
          startArgument("version");
          Query.appendQuotedString(queryBuilder, value);
        }
        return this;
      }

      /**
       * Statuses are written bare with their Java enum names, such as [PUBLISHED,DEPRECATED],
       * because GraphQL enum literals take no quotes.
       */
      public AssetArguments status(List<Status> value) {
        if (value != null) {
          startArgument("status");
          queryBuilder.append('[');
          String separator = "";
          for (Status item : value) {
            queryBuilder.append(separator).append(item.toString());
            separator = ",";
          }
          queryBuilder.append(']');
        }
        return this;
      }
    }

    /**
     * Writes the field name, then its arguments, then the braced selection of Asset fields. The
     * order of these steps is the order of the text, so the selection must come after
     * Arguments.end.
     */
    public ExchangeGraphQuery assets(AssetsArgumentsDefinition argsDef, AssetQueryDefinition queryDef) {
      startField("assets");
      AssetsArguments args = new AssetsArguments(_queryBuilder);
      argsDef.define(args);
      Arguments.end(args);
      _queryBuilder.append('{');
      queryDef.define(new AssetQuery(_queryBuilder));
      _queryBuilder.append('}');
      return this;
    }

    /**
     * groupId and assetId are required and always written first, quoted. The optional arguments
     * then join the same parentheses, which this method closes itself. For groupId "org.x",
     * assetId "db" and version "1.0.0", it writes (groupId:"org.x",assetId:"db", then the version
     * argument, then ) and the braced AssetDetails selection.
     */
    public ExchangeGraphQuery asset(String groupId, String assetId, AssetArgumentsDefinition argsDef,
                                    AssetDetailsQueryDefinition queryDef) {
      startField("asset");
      _queryBuilder.append("(groupId:");
      Query.appendQuotedString(_queryBuilder, groupId);
      _queryBuilder.append(",assetId:");
      Query.appendQuotedString(_queryBuilder, assetId);
      argsDef.define(new AssetArguments(_queryBuilder));
      _queryBuilder.append(')');
      _queryBuilder.append('{');
      queryDef.define(new AssetDetailsQuery(_queryBuilder));
      _queryBuilder.append('}');
      return this;
    }

    /**
     * The text built so far; after query returns, this is the whole query document, outer braces
     * included.
     */
    @Override
    public String toString() {
      return _queryBuilder.toString();
    }
  }

  /**
   * Used by the types argument. The separator starts empty and becomes a comma after the first
   * item, so commas fall only between items: a and b give ["a","b"].
   */
  private static void appendStrings(StringBuilder queryBuilder, List<String> values) {
    queryBuilder.append('[');
    String separator = "";
    for (String item : values) {
      queryBuilder.append(separator);
      separator = ",";
      Query.appendQuotedString(queryBuilder, item);
    }
    queryBuilder.append(']');
  }

  /** Status of an asset version. */
  public enum Status {
    PUBLISHED, DEPRECATED, DEVELOPMENT, UNKNOWN_VALUE;

    /**
     * Turns a status name from an answer into the enum. null stays null, and any name valueOf does
     * not match exactly, including a different case such as "published", becomes UNKNOWN_VALUE
     * instead of throwing. BaseAsset keeps status as a plain string, so this is how to get the
     * enum from getStatus.
     */
    public static Status fromGraphQl(String value) {
      if (value == null) {
        return null;
      }
      try {
        return valueOf(value);
      } catch (IllegalArgumentException e) {
        return UNKNOWN_VALUE;
      }
    }
  }

  /** Input: an attribute an asset must have, with the value it must hold. */
  public static class AttributeSearchField {

    /**
     * Both parts are mutable through fluent setters that return this, so one instance can be
     * reused and changed before it is rendered.
     */
    private String key;
    private String value;

    public AttributeSearchField(String key) {
      this.key = key;
    }

    public String getKey() {
      return key;
    }

    public AttributeSearchField setKey(String key) {
      this.key = key;
      return this;
    }

    public String getValue() {
      return value;
    }

    public AttributeSearchField setValue(String value) {
      this.value = value;
      return this;
    }

    /**
     * Renders an object literal such as {key:"k",value:"v"}; a null value leaves out the value
     * entry, giving {key:"k"}.
     */
    public void appendTo(StringBuilder queryBuilder) {
      queryBuilder.append("{key:");
      Query.appendQuotedString(queryBuilder, key);
      if (value != null) {
        queryBuilder.append(",value:");
        Query.appendQuotedString(queryBuilder, value);
      }
      queryBuilder.append('}');
    }
  }

  /** The fields every kind of asset has, in the query builders. */
  public abstract static class BaseAssetQuery<T extends BaseAssetQuery<T>> extends Query<T> {

    /**
     * T is the concrete builder, so chained calls keep the subclass type and its extra fields,
     * such as otherVersions on AssetDetailsQuery.
     */
    BaseAssetQuery(StringBuilder queryBuilder) {
      super(queryBuilder);
    }

    /**
     * The unchecked cast holds because each subclass names itself as T.
     */
    @SuppressWarnings("unchecked")
    protected T field(String name) {
      startField(name);
      return (T) this;
    }

    /**
     * Each scalar field appends only its name, with no sub-selection.
     */
    public T name() {
      return field("name");
    }

    public T type() {
      return field("type");
    }

    public T assetId() {
      return field("assetId");
    }

    public T groupId() {
      return field("groupId");
    }

    public T version() {
      return field("version");
    }

    public T description() {
      return field("description");
    }

    public T organizationId() {
      return field("organizationId");
    }

    public T status() {
      return field("status");
    }

    public T labels() {
      return field("labels");
    }

    /**
     * Object fields take a definition callback: the field name first, then the nested builder's
     * selections between braces, all written into the same buffer in that order.
     */
    public T attributes(AttributeQueryDefinition queryDef) {
      startField("attributes");
      _queryBuilder.append('{');
      queryDef.define(new AttributeQuery(_queryBuilder));
      _queryBuilder.append('}');
      return field(null);
    }

    public T categories(CategoryQueryDefinition queryDef) {
      startField("categories");
      _queryBuilder.append('{');
      queryDef.define(new CategoryQuery(_queryBuilder));
      _queryBuilder.append('}');
      return field(null);
    }

    public T customFields(CustomFieldUnionQueryDefinition queryDef) {
      startField("customFields");
      _queryBuilder.append('{');
      queryDef.define(new CustomFieldUnionQuery(_queryBuilder));
      _queryBuilder.append('}');
      return field(null);
    }

    /**
     * Offered on every asset builder; on the response side BaseAsset reads dependencies for any
     * kind, but only AssetDetails and extendedAssetSchema have a getter for them.
     */
    public T dependencies(dependencyQueryDefinition queryDef) {
      startField("dependencies");
      _queryBuilder.append('{');
      queryDef.define(new dependencyQuery(_queryBuilder));
      _queryBuilder.append('}');
      return field(null);
    }

    @Override
    protected void startField(String fieldName) {
      // field(null) only hands back this builder after a sub-selection was written
      if (fieldName != null) {
        super.startField(fieldName);
      }
    }
  }

  public interface AssetQueryDefinition {

    void define(AssetQuery query);
  }

  public static class AssetQuery extends BaseAssetQuery<AssetQuery> {

    AssetQuery(StringBuilder queryBuilder) {
      super(queryBuilder);
    }
  }

  public interface AssetDetailsQueryDefinition {

    void define(AssetDetailsQuery query);
  }

  public static class AssetDetailsQuery extends BaseAssetQuery<AssetDetailsQuery> {

    AssetDetailsQuery(StringBuilder queryBuilder) {
      super(queryBuilder);
    }

    /**
     * Only the asset lookup can select other versions; this returns this directly because
     * AssetDetailsQuery is not generic.
     */
    public AssetDetailsQuery otherVersions(extendedAssetSchemaQueryDefinition queryDef) {
      startField("otherVersions");
      _queryBuilder.append('{');
      queryDef.define(new extendedAssetSchemaQuery(_queryBuilder));
      _queryBuilder.append('}');
      return this;
    }
  }

  public interface extendedAssetSchemaQueryDefinition {

    void define(extendedAssetSchemaQuery query);
  }

  public static class extendedAssetSchemaQuery extends BaseAssetQuery<extendedAssetSchemaQuery> {

    extendedAssetSchemaQuery(StringBuilder queryBuilder) {
      super(queryBuilder);
    }
  }

  public interface dependencyQueryDefinition {

    void define(dependencyQuery query);
  }

  public static class dependencyQuery extends BaseAssetQuery<dependencyQuery> {

    dependencyQuery(StringBuilder queryBuilder) {
      super(queryBuilder);
    }
  }

  public interface AttributeQueryDefinition {

    void define(AttributeQuery query);
  }

  public static class AttributeQuery extends Query<AttributeQuery> {

    AttributeQuery(StringBuilder queryBuilder) {
      super(queryBuilder);
    }

    public AttributeQuery key() {
      startField("key");
      return this;
    }

    public AttributeQuery value() {
      startField("value");
      return this;
    }
  }

  public interface CategoryQueryDefinition {

    void define(CategoryQuery query);
  }

  public static class CategoryQuery extends Query<CategoryQuery> {

    CategoryQuery(StringBuilder queryBuilder) {
      super(queryBuilder);
    }

    public CategoryQuery key() {
      startField("key");
      return this;
    }

    public CategoryQuery value() {
      startField("value");
      return this;
    }
  }

  public interface CustomFieldUnionQueryDefinition {

    void define(CustomFieldUnionQuery query);
  }

  /** The custom fields union: one inline fragment per member type, after the type name. */
  public static class CustomFieldUnionQuery extends Query<CustomFieldUnionQuery> {

    CustomFieldUnionQuery(StringBuilder queryBuilder) {
      super(queryBuilder);
      // __typename is selected first in every union query because UnknownCustomFieldUnion.create
      // picks the response class from it; without it, every custom field would come back as
      // UnknownCustomFieldUnion.
      startField("__typename");
    }

    /**
     * Opens an inline fragment on the member type, lets the definition write that type's fields,
     * then appends the brace that closes the fragment.
     */
    private CustomFieldUnionQuery fragment(String type, CustomFieldQueryDefinition queryDef) {
      startInlineFragment(type);
      queryDef.define(new CustomFieldQuery(_queryBuilder));
      _queryBuilder.append('}');
      return this;
    }

    /**
     * Each member type needs its own fragment: onNumericCustomField(f -> f.key().numberValue())
     * selects key and numberValue only for numeric fields.
     */
    public CustomFieldUnionQuery onDateCustomField(CustomFieldQueryDefinition queryDef) {
      return fragment("DateCustomField", queryDef);
    }

    public CustomFieldUnionQuery onEnumCustomField(CustomFieldQueryDefinition queryDef) {
      return fragment("EnumCustomField", queryDef);
    }

    public CustomFieldUnionQuery onNumericCustomField(CustomFieldQueryDefinition queryDef) {
      return fragment("NumericCustomField", queryDef);
    }

    public CustomFieldUnionQuery onTextCustomField(CustomFieldQueryDefinition queryDef) {
      return fragment("TextCustomField", queryDef);
    }

    public CustomFieldUnionQuery onNumericListCustomField(CustomFieldQueryDefinition queryDef) {
      return fragment("NumericListCustomField", queryDef);
    }

    public CustomFieldUnionQuery onTextListCustomField(CustomFieldQueryDefinition queryDef) {
      return fragment("TextListCustomField", queryDef);
    }
  }

  public interface CustomFieldQueryDefinition {

    void define(CustomFieldQuery query);
  }

  /** The fields of the custom field types: each type has its key and the value field of its kind. */
  public static class CustomFieldQuery extends Query<CustomFieldQuery> {

    CustomFieldQuery(StringBuilder queryBuilder) {
      super(queryBuilder);
    }

    private CustomFieldQuery field(String name) {
      startField(name);
      return this;
    }

    public CustomFieldQuery key() {
      return field("key");
    }

    public CustomFieldQuery dateValue() {
      return field("dateValue");
    }

    public CustomFieldQuery enumValue() {
      return field("enumValue");
    }

    public CustomFieldQuery numberValue() {
      return field("numberValue");
    }

    public CustomFieldQuery textValue() {
      return field("textValue");
    }

    public CustomFieldQuery numberListValue() {
      return field("numberListValue");
    }

    public CustomFieldQuery textListValue() {
      return field("textListValue");
    }
  }

  // -------------------------------------------------------------------------------------------- responses

  /** The answer to a query: its data and the errors the service reported. */
  public static class QueryResponse {

    private final TopLevelResponse response;
    private final ExchangeGraph data;

    /**
     * data stays null when the answer holds no data object, for example when the service answered
     * only with errors; check getErrors in that case. A SchemaViolationError raised while reading
     * the data passes straight to the caller.
     */
    public QueryResponse(TopLevelResponse response) throws SchemaViolationError {
      this.response = response;
      this.data = response.getData() != null ? new ExchangeGraph(response.getData()) : null;
    }

    /**
     * Text that is not a JSON object fails in Gson before any GraphQL check; getAsJsonObject
     * throws IllegalStateException for an array or a primitive. An InvalidGraphQLException from
     * TopLevelResponse is turned into a SchemaViolationError on the data field that carries the
     * whole object.
     */
    public static QueryResponse fromJson(String json) throws SchemaViolationError {
      JsonObject object = JsonParser.parseString(json).getAsJsonObject();
      try {
        return new QueryResponse(new TopLevelResponse(object));
      } catch (com.shopify.graphql.support.InvalidGraphQLException e) {
        throw new SchemaViolationError(null, "data", object);
      }
    }

    public ExchangeGraph getData() {
      return data;
    }

    public List<Error> getErrors() {
      return response.getErrors();
    }

    /**
     * Serializes the wrapped TopLevelResponse with a new Gson on each call; prettyPrintJson does
     * the same with indentation.
     */
    public String toJson() {
      return new Gson().toJson(response);
    }

    public String prettyPrintJson() {
      return new GsonBuilder().setPrettyPrinting().create().toJson(response);
    }
  }

  /** Reads the fields of one JSON object into the response's data. */
  abstract static class ExchangeResponse<T extends ExchangeResponse<T>> extends AbstractResponse<T> {

    /**
     * Every entry is stored under its JSON key, while readField is chosen by the field name
     * getFieldName derives from that key. A JSON null is stored as null, so the key is present
     * with no value. A non-null __typename is skipped because the custom field classes read it
     * themselves. Any other field that the type's readField does not know throws, failing the
     * whole answer.
     */
    protected void read(JsonObject fields) throws SchemaViolationError {
      for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
        String key = field.getKey();
        String fieldName = getFieldName(key);
        JsonElement value = field.getValue();
        if (value == null || value.isJsonNull()) {
          responseData.put(key, null);
        } else if (!"__typename".equals(fieldName)) {
          responseData.put(key, readField(fieldName, value, key));
        }
      }
    }

    /** The value of one field; throws for a field the type does not have. */
    protected abstract Object readField(String fieldName, JsonElement value, String key) throws SchemaViolationError;

    /**
     * Null items are kept as null in place, so list positions match the JSON array; an item that
     * is not a string fails in jsonAsString, and the same holds for the number and object lists
     * below.
     */
    protected List<String> jsonAsStrings(JsonElement element, String key) throws SchemaViolationError {
      List<String> list = new ArrayList<>();
      for (JsonElement item : jsonAsArray(element, key)) {
        list.add(item.isJsonNull() ? null : jsonAsString(item, key));
      }
      return list;
    }

    protected List<Double> jsonAsDoubles(JsonElement element, String key) throws SchemaViolationError {
      List<Double> list = new ArrayList<>();
      for (JsonElement item : jsonAsArray(element, key)) {
        list.add(item.isJsonNull() ? null : jsonAsDouble(item, key));
      }
      return list;
    }

    protected interface ObjectReader<R> {

      R read(JsonObject object) throws SchemaViolationError;
    }

    /**
     * reader builds each object, usually a constructor reference such as Asset::new, and may
     * itself throw SchemaViolationError for a field it does not know.
     */
    protected <R> List<R> jsonAsObjects(JsonElement element, String key, ObjectReader<R> reader) throws SchemaViolationError {
      List<R> list = new ArrayList<>();
      for (JsonElement item : jsonAsArray(element, key)) {
        list.add(item.isJsonNull() ? null : reader.read(jsonAsObject(item, key)));
      }
      return list;
    }

    /**
     * A missing or null field gives an empty immutable list, so callers can iterate without null
     * checks but must not add to it. The cast is unchecked: R is whatever readField stored for
     * that field, and a mismatch shows only when the elements are used.
     */
    @SuppressWarnings("unchecked")
    protected <R> List<R> getList(String field) {
      Object value = get(field);
      return value == null ? Collections.emptyList() : (List<R>) value;
    }

    /**
     * null when the field was not selected or came back as null.
     */
    protected String getString(String field) {
      return (String) get(field);
    }

    @Override
    public boolean unwrapsToObject(String key) {
      return false;
    }
  }

  /** The root of the answer. */
  public static class ExchangeGraph extends ExchangeResponse<ExchangeGraph> {

    public ExchangeGraph(JsonObject fields) throws SchemaViolationError {
      read(fields);
    }

    @Override
    protected Object readField(String fieldName, JsonElement value, String key) throws SchemaViolationError {
      // Only the two root fields are known: assets becomes a list of Asset and asset a single
      // AssetDetails, so a query selecting anything else at the root is rejected here.
      switch (fieldName) {
        case "assets":
          return jsonAsObjects(value, key, Asset::new);
        case "asset":
          return new AssetDetails(jsonAsObject(value, key));
        default:
          throw new SchemaViolationError(this, key, value);
      }
    }

    public List<Asset> getAssets() {
      return getList("assets");
    }

    public AssetDetails getAsset() {
      return (AssetDetails) get("asset");
    }
  }

  /** The fields every kind of asset has, in the responses. */
  public abstract static class BaseAsset<T extends BaseAsset<T>> extends ExchangeResponse<T> {

    @Override
    protected Object readField(String fieldName, JsonElement value, String key) throws SchemaViolationError {
      // One table serves all asset kinds. The scalar fields, status included, come back as
      // strings, labels as a string list, and object lists through the matching constructor.
      // dependencies and otherVersions are accepted for every kind.
      switch (fieldName) {
        case "name":
        case "type":
        case "assetId":
        case "groupId":
        case "version":
        case "description":
        case "organizationId":
        case "status":
          return jsonAsString(value, key);
        case "labels":
          return jsonAsStrings(value, key);
        case "attributes":
          return jsonAsObjects(value, key, Attribute::new);
        case "categories":
          return jsonAsObjects(value, key, Category::new);
        case "customFields":
          // create picks each custom field's class by its __typename, so the list can hold a mix
          // of the six typed classes.
          return jsonAsObjects(value, key, UnknownCustomFieldUnion::create);
        case "dependencies":
          return jsonAsObjects(value, key, dependency::new);
        case "otherVersions":
          return jsonAsObjects(value, key, extendedAssetSchema::new);
        default:
          throw new SchemaViolationError(this, key, value);
      }
    }

    public String getName() {
      return getString("name");
    }

    public String getType() {
      return getString("type");
    }

    public String getAssetId() {
      return getString("assetId");
    }

    public String getGroupId() {
      return getString("groupId");
    }

    public String getVersion() {
      return getString("version");
    }

    public String getDescription() {
      return getString("description");
    }

    public String getOrganizationId() {
      return getString("organizationId");
    }

    public String getStatus() {
      return getString("status");
    }

    public List<String> getLabels() {
      return getList("labels");
    }

    public List<Attribute> getAttributes() {
      return getList("attributes");
    }

    public List<Category> getCategories() {
      return getList("categories");
    }

    public List<CustomFieldUnion> getCustomFields() {
      return getList("customFields");
    }
  }

  /** An asset found by a search. */
  public static class Asset extends BaseAsset<Asset> {

    public Asset(JsonObject fields) throws SchemaViolationError {
      read(fields);
    }
  }

  /** An asset asked for by its coordinates, with its dependencies and other versions. */
  public static class AssetDetails extends BaseAsset<AssetDetails> {

    public AssetDetails(JsonObject fields) throws SchemaViolationError {
      read(fields);
    }

    public List<dependency> getDependencies() {
      return getList("dependencies");
    }

    public List<extendedAssetSchema> getOtherVersions() {
      return getList("otherVersions");
    }
  }

  /** Another version of an asset. */
  public static class extendedAssetSchema extends BaseAsset<extendedAssetSchema> {

    public extendedAssetSchema(JsonObject fields) throws SchemaViolationError {
      read(fields);
    }

    public List<dependency> getDependencies() {
      return getList("dependencies");
    }
  }

  /** A dependency of an asset. */
  public static class dependency extends BaseAsset<dependency> {

    public dependency(JsonObject fields) throws SchemaViolationError {
      read(fields);
    }
  }

  public static class Attribute extends ExchangeResponse<Attribute> {

    public Attribute(JsonObject fields) throws SchemaViolationError {
      read(fields);
    }

    @Override
    protected Object readField(String fieldName, JsonElement value, String key) throws SchemaViolationError {
      switch (fieldName) {
        case "key":
        case "value":
          return jsonAsString(value, key);
        default:
          throw new SchemaViolationError(this, key, value);
      }
    }

    public String getKey() {
      return getString("key");
    }

    public String getValue() {
      return getString("value");
    }
  }

  /** A category of an asset: its key and its values. */
  public static class Category extends ExchangeResponse<Category> {

    public Category(JsonObject fields) throws SchemaViolationError {
      read(fields);
    }

    @Override
    protected Object readField(String fieldName, JsonElement value, String key) throws SchemaViolationError {
      switch (fieldName) {
        case "key":
          return jsonAsString(value, key);
        case "value":
          // The value is accepted either as an array or as a single string; a single string is
          // wrapped into a one-item immutable list, so "value":"Connectors" gives [Connectors] and
          // getValue always returns a list.
          return value.isJsonArray() ? jsonAsStrings(value, key) : Collections.singletonList(jsonAsString(value, key));
        default:
          throw new SchemaViolationError(this, key, value);
      }
    }

    public String getKey() {
      return getString("key");
    }

    public List<String> getValue() {
      return getList("value");
    }
  }

  /** A custom field: one of the six custom field types. */
  public interface CustomFieldUnion {

    String getGraphQlTypeName();

    String getKey();

    /** The value, of the type's kind (a string, a number or a list). */
    Object getValue();
  }

  /** A custom field, read according to its {@code __typename}. */
  public static class UnknownCustomFieldUnion extends ExchangeResponse<UnknownCustomFieldUnion> implements CustomFieldUnion {

    /**
     * Empty when the answer had no __typename or it was null; read skips __typename, so the name
     * is kept only here.
     */
    private final String typeName;

    public UnknownCustomFieldUnion(JsonObject fields) throws SchemaViolationError {
      JsonElement type = fields.get("__typename");
      this.typeName = type == null || type.isJsonNull() ? "" : type.getAsString();
      read(fields);
    }

    /**
     * Picks the class by the exact __typename. An unknown or missing name still yields an
     * UnknownCustomFieldUnion, so a member type not listed here reads as long as its fields are
     * among those readField accepts.
     */
    public static CustomFieldUnion create(JsonObject fields) throws SchemaViolationError {
      JsonElement type = fields.get("__typename");
      switch (type == null || type.isJsonNull() ? "" : type.getAsString()) {
        case "DateCustomField":
          return new DateCustomField(fields);
        case "EnumCustomField":
          return new EnumCustomField(fields);
        case "NumericCustomField":
          return new NumericCustomField(fields);
        case "TextCustomField":
          return new TextCustomField(fields);
        case "NumericListCustomField":
          return new NumericListCustomField(fields);
        case "TextListCustomField":
          return new TextListCustomField(fields);
        default:
          return new UnknownCustomFieldUnion(fields);
      }
    }

    @Override
    protected Object readField(String fieldName, JsonElement value, String key) throws SchemaViolationError {
      // Every value field is accepted for every member type; the subclasses only add typed getters
      // over the same stored data. numberValue is read as a Double and numberListValue as a list
      // of Double.
      switch (fieldName) {
        case "key":
        case "dateValue":
        case "enumValue":
        case "textValue":
          return jsonAsString(value, key);
        case "numberValue":
          return jsonAsDouble(value, key);
        case "numberListValue":
          return jsonAsDoubles(value, key);
        case "textListValue":
          return jsonAsStrings(value, key);
        default:
          throw new SchemaViolationError(this, key, value);
      }
    }

    @Override
    public String getGraphQlTypeName() {
      return typeName;
    }

    @Override
    public String getKey() {
      return getString("key");
    }

    @Override
    public Object getValue() {
      // Returns the first value field present, checked in the order of this array. A field the
      // answer held as null counts as present and ends the search with null: "textValue":"x" gives
      // "x", while "textValue":null gives null.
      for (String field : new String[] {"dateValue", "enumValue", "textValue", "numberValue", "numberListValue",
          "textListValue"}) {
        if (responseData.containsKey(field)) {
          return get(field);
        }
      }
      return null;
    }
  }

  public static class DateCustomField extends UnknownCustomFieldUnion {

    public DateCustomField(JsonObject fields) throws SchemaViolationError {
      super(fields);
    }

    public String getDateValue() {
      return getString("dateValue");
    }
  }

  public static class EnumCustomField extends UnknownCustomFieldUnion {

    public EnumCustomField(JsonObject fields) throws SchemaViolationError {
      super(fields);
    }

    public String getEnumValue() {
      return getString("enumValue");
    }
  }

  public static class NumericCustomField extends UnknownCustomFieldUnion {

    public NumericCustomField(JsonObject fields) throws SchemaViolationError {
      super(fields);
    }

    public Double getNumberValue() {
      // The cast holds because readField stores numberValue through jsonAsDouble.
      return (Double) get("numberValue");
    }
  }

  public static class TextCustomField extends UnknownCustomFieldUnion {

    public TextCustomField(JsonObject fields) throws SchemaViolationError {
      super(fields);
    }

    public String getTextValue() {
      return getString("textValue");
    }
  }

  public static class NumericListCustomField extends UnknownCustomFieldUnion {

    public NumericListCustomField(JsonObject fields) throws SchemaViolationError {
      super(fields);
    }

    public List<Double> getNumberListValue() {
      return getList("numberListValue");
    }
  }

  public static class TextListCustomField extends UnknownCustomFieldUnion {

    public TextListCustomField(JsonObject fields) throws SchemaViolationError {
      super(fields);
    }

    public List<String> getTextListValue() {
      return getList("textListValue");
    }
  }
}
