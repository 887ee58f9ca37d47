// Stand-in for outside code: the expression language's type resolution service.
package org.mule.runtime.api.metadata;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.el.TypeBindings;

public interface ExpressionLanguageMetadataService {

  /**
   * The type the expression gives when its names have the bound types; what it finds wrong on the way goes to the
   * callback.
   */
  MetadataType getOutputType(TypeBindings typeBindings, String expression, MessageCallback callback);

  /** Hears the warnings and errors found in an expression. */
  interface MessageCallback {

    void warning(String message, MessageLocation location);

    void error(String message, MessageLocation location);
  }

  /** Where in the expression a message points: from a start to an end position. */
  interface MessageLocation {

    MessagePosition getStartPosition();

    MessagePosition getEndPosition();
  }

  /** A position in an expression's text. */
  interface MessagePosition {

    int getLine();

    int getColumn();

    int getOffset();
  }
}
