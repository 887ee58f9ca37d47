// Stand-in for outside code: org.mule.tooling.client.api.extension.model.ParameterizedModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

public class ParameterizedModel {
}
