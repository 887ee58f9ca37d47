/*
 * Declares a category contract whose single method gives the category as a string.
 */
package org.mule.tooling.core;

public interface ICategory
{
    public abstract String getCategoryString();
}
