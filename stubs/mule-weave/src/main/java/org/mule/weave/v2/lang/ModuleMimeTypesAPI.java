// Stand-in for outside code: org.mule.weave.v2.lang.ModuleMimeTypesAPI, with the members its callers use.
package org.mule.weave.v2.lang;

import java.util.List;

import org.mule.weave.v2.model.EvaluationContext;
import org.mule.weave.v2.module.DataFormatManager;

import scala.collection.JavaConverters;

/** The default media types of the engine's data formats. */
public class ModuleMimeTypesAPI {

  public static List<String> mimeTypes() {
    return JavaConverters.seqAsJavaList(DataFormatManager.modules(EvaluationContext.apply())).stream()
        .map(format -> format.defaultMimeType().toString()).toList();
  }
}
