/*
 * A mutable tree model of a parsed SOQL query, holding the FROM part, an optional fields function,
 * an ordered field list and nested subqueries. Equality and hashing cover all four values.
 */
package org.mule.extension.salesforce.internal.model.service.antlr.nativequery;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SoqlQuery {

    private SoqlFrom from;
    private String fieldsFunction;
    /**
     * Both lists start empty and are never replaced, so their getters never return null.
     */
    private List<SoqlField> fields = new ArrayList<>();
    private List<SoqlQuery> innerQueries = new ArrayList<>();

    public SoqlFrom getFrom() {
        return from;
    }

    public void setFrom(SoqlFrom from) {
        this.from = from;
    }

    public void addField(SoqlField field) {
        fields.add(field);
    }

    /**
     * Subqueries are appended in call order, duplicates included, which lets the model nest to any
     * depth.
     */
    public void addQuery(SoqlQuery innerQuery) {
        innerQueries.add(innerQuery);
    }

    /**
     * Returns the live list, so the caller's changes alter this query and its equality.
     */
    public List<SoqlField> getFields() {
        return fields;
    }

    public List<SoqlQuery> getInnerQueries() {
        return innerQueries;
    }

    public String getFieldsFunction() {
        return fieldsFunction;
    }

    public void setFieldsFunction(String fieldsFunction) {
        this.fieldsFunction = fieldsFunction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SoqlQuery soqlQuery = (SoqlQuery) o;
        // List equality is order-sensitive, so the same fields in a different order are unequal,
        // and inner queries are compared recursively.
        return Objects.equals(from, soqlQuery.from) &&
                Objects.equals(fieldsFunction, soqlQuery.fieldsFunction) &&
                fields.equals(soqlQuery.fields) &&
                innerQueries.equals(soqlQuery.innerQueries);
    }

    @Override
    public int hashCode() {
        // The hash uses the same four values as equals, so a query changed after being placed in a
        // hash-based collection hashes differently.
        return Objects.hash(from, fieldsFunction, fields, innerQueries);
    }

    @Override
    public String toString() {
        return "SoqlQuery{" +
                "from=" + from +
                ", fields=" + fields +
                ", fieldsFunction=" + fieldsFunction +
                ", innerQueries=" + innerQueries +
                '}';
    }
}
