/*
 * Declares an empty class with no fields or methods beyond the default constructor.
 */
package org.mule.tooling.core.module;

public class ExtensionModelResolvedElements {

}
