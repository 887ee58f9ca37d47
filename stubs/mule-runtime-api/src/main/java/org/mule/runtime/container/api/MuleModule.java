// Stand-in for outside code: org.mule.runtime.container.api.MuleModule, with the members its callers use.
package org.mule.runtime.container.api;

public class MuleModule {
}
