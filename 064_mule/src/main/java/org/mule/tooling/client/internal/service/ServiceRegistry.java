package org.mule.tooling.client.internal.service;

/**
 * The runtime services the tooling artifacts use (written in full elsewhere; only its type is named here).
 */
public class ServiceRegistry {
}
