// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.core.api.construct;

import org.mule.runtime.api.component.Component;

public interface Flow extends Component {

  String getName();
}
