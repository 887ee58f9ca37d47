// Stand-in for outside code: org.mule.datasense.api.metadataprovider.DefaultApplicationModel, with the members its callers use.
package org.mule.datasense.api.metadataprovider;

public class DefaultApplicationModel {
}
