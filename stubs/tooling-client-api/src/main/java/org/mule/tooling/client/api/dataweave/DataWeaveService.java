// Stand-in for outside code: org.mule.tooling.client.api.dataweave.DataWeaveService, with the members its callers use.
package org.mule.tooling.client.api.dataweave;

import java.util.List;

import org.mule.tooling.client.api.dataweave.validation.DataWeaveValidationRequest;
import org.mule.tooling.client.api.el.ValidationResult;

/** Runs DataWeave previews for an artifact. */
public interface DataWeaveService {

  DataWeavePreviewResponse execute(DataWeavePreviewRequest request);

  /** Checks a script against the types it may read. */
  ValidationResult validate(DataWeaveValidationRequest request);

  /** The options of the module that reads that content type. */
  List<DataWeaveModuleOption> getReaderOptions(String contentType);

  /** The options of the module that writes that content type. */
  List<DataWeaveModuleOption> getWriterOptions(String contentType);
}
