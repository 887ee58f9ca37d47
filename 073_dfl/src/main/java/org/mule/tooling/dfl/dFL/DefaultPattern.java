/*
 * Pattern variant that has no features of its own.
 */
package org.mule.tooling.dfl.dFL;

public interface DefaultPattern extends Pattern
{
} // DefaultPattern
