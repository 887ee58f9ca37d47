/*
 * Lists the three states a project model can be in.
 */
package org.mule.tooling.core.model;

public enum ProjectModelState {

    MISSING, 
	INVALID, 
	VALID

}
