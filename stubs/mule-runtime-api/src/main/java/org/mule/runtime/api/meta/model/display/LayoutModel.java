// Stand-in for outside code: org.mule.runtime.api.meta.model.display.LayoutModel, with the members its callers use.
package org.mule.runtime.api.meta.model.display;

public class LayoutModel {
}
