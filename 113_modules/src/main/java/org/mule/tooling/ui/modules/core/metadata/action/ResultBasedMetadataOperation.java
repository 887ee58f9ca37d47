/*
 * Exposes the Result that a metadata operation produced, of any type.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import org.mule.common.Result;

public interface ResultBasedMetadataOperation {

  Result<?> getMetadataResult();
}
