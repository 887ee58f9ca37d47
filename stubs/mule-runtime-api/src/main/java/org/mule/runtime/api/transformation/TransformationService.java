// Stand-in for outside code: org.mule.runtime.api.transformation.TransformationService, with the members its callers use.
package org.mule.runtime.api.transformation;

import org.mule.runtime.api.metadata.DataType;

public interface TransformationService {

  Object transform(Object value, DataType sourceType, DataType targetType);
}
