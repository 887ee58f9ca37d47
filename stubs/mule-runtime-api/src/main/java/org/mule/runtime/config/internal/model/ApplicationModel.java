// Stand-in for outside code: org.mule.runtime.config.internal.model.ApplicationModel, with the members its callers use.
package org.mule.runtime.config.internal.model;

public class ApplicationModel {
}
