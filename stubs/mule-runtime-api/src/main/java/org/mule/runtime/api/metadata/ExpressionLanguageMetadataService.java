// Stand-in for outside code: the expression language's type resolution service.
package org.mule.runtime.api.metadata;

public interface ExpressionLanguageMetadataService {
}
