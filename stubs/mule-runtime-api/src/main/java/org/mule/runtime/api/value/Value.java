// Stand-in for outside code: org.mule.runtime.api.value.Value, with the members its callers use.
package org.mule.runtime.api.value;

public interface Value {

  String getId();

  String getDisplayName();
}
