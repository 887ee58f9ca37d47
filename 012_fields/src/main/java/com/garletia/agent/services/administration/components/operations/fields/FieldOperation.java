/*
 * Names the three kinds of change that FieldOperationBuilder maps to operation classes.
 */
package com.garletia.agent.services.administration.components.operations.fields;

public enum FieldOperation {
    REPLACE, UPDATE, DELETE;
}
