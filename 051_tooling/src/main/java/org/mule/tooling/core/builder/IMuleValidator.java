package org.mule.tooling.core.builder;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * Validates a Mule configuration file against the document it is connected to; its markers carry its id.
 */
public interface IMuleValidator {

  void connect(IDocument document);

  void disconnect(IDocument document);

  MuleValidationResult validate(IFile file, MuleConfiguration configuration) throws IOException, CoreException;

  String getValidatorId();
}
