/*
 * Single-constant enum whose one value serves as a shared, unique identity object.
 */
package org.mule.tooling.maven.ui;

public enum StudioGoalJobFamily
{
    INSTANCE;
}
