/*
 * Declares an empty interface with no methods; it serves only as a type.
 */
package org.mule.extension.salesforce.internal.service.soap;

public interface Settings {
}
