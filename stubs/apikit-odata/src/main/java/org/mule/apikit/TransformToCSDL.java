// Stand-in for outside code: the API kit's transform of an API definition into an OData v4 CSDL document.
package org.mule.apikit;

import java.io.File;
import java.io.InputStream;

public interface TransformToCSDL {

  InputStream transform(File definition) throws Exception;
}
