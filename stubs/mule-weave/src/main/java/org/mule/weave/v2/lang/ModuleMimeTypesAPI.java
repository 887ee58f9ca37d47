// Stand-in for outside code: org.mule.weave.v2.lang.ModuleMimeTypesAPI, with the members its callers use.
package org.mule.weave.v2.lang;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.model.EvaluationContext;
import org.mule.weave.v2.module.DataFormat;
import org.mule.weave.v2.module.DataFormatManager;

import scala.collection.JavaConverters;

public class ModuleMimeTypesAPI {

  /** The media types of the data formats the engine has. */
  public static List<String> mimeTypes() {
    List<String> mimeTypes = new ArrayList<>();
    for (DataFormat<?, ?> format : JavaConverters.seqAsJavaList(DataFormatManager.modules(EvaluationContext.apply()))) {
      mimeTypes.add(format.defaultMimeType().toString());
    }
    return mimeTypes;
  }
}
