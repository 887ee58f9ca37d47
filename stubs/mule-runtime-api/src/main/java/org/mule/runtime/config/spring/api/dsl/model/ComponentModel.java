// Stand-in for outside code: org.mule.runtime.config.spring.api.dsl.model.ComponentModel, with the members its callers use.
package org.mule.runtime.config.spring.api.dsl.model;

public class ComponentModel {
}
