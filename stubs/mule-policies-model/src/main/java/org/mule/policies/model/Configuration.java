// Stand-in for outside code: org.mule.policies.model.Configuration, with the members its callers use.
package org.mule.policies.model;

/**
 * One configuration property that a policy declares.
 */
public interface Configuration {

  String propertyName();

  String type();

  String description();

  String defaultValue();

  Boolean optional();

  Integer minimumValue();

  Integer maximumValue();
}
