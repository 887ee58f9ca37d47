/*
 * Lists the seven connector kinds: request flow, response flow, composite response flow, and four
 * response terminators.
 */
package org.mule.tooling.model.messageflow.decorator;

/**
 * Defines diferent type of connector
 * 
 */
public enum ConnectorType {
    REQUEST_FLOW, 
    RESPONSE_FLOW, 
    RESPONSE_FLOW_FROM_COMPOSITE,
    RESPONSE_TERMINATOR,   
    RESPONSE_TERMINATOR_2,
    RESPONSE_TERMINATOR_3,
    RESPONSE_TERMINATOR_4
}
