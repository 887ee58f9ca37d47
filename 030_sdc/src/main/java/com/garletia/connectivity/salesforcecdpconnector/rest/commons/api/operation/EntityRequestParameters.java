package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation;

/**
 * Request parameters of an operation that sends a body.
 */
public class EntityRequestParameters extends RequestParameters {
}
