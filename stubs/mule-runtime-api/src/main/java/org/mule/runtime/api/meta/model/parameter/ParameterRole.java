// Stand-in for outside code: org.mule.runtime.api.meta.model.parameter.ParameterRole, with the members its callers use.
package org.mule.runtime.api.meta.model.parameter;

/** The role a parameter plays. */
public enum ParameterRole {
  BEHAVIOUR, CONTENT, PRIMARY_CONTENT
}
