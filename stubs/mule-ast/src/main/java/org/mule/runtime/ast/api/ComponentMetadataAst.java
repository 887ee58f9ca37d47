// Stand-in for outside code: org.mule.runtime.ast.api.ComponentMetadataAst, with the members its callers use.
package org.mule.runtime.ast.api;

import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

/** Where a component was written (file and lines) and the documentation attributes it carries. */
public interface ComponentMetadataAst {

  Optional<String> getFileName();

  OptionalInt getStartLine();

  OptionalInt getEndLine();

  OptionalInt getStartColumn();

  OptionalInt getEndColumn();

  Map<String, String> getDocAttributes();
}
