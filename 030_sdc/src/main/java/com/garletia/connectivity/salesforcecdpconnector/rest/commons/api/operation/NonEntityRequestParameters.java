package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation;

/**
 * Request parameters of an operation that sends no body of the user's.
 */
public class NonEntityRequestParameters extends RequestParameters {
}
