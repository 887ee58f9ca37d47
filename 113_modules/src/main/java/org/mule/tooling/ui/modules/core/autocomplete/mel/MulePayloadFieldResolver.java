/*
 * Resolves members of the message payload. At construction it asks MetadataResolver once for the
 * payload's metadata type and wraps that type in a MetadataModelFieldResolver. All four
 * FieldResolver calls forward unchanged to the wrapped resolver. Proposals therefore reflect the
 * metadata as it stood when this object was created.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ComparableCompletionProposal;

public class MulePayloadFieldResolver implements FieldResolver {

  private MetadataModelFieldResolver metadataModelFieldResolver;

  public MulePayloadFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
    // Resolution happens here rather than on each call. A change in the configuration after
    // construction is only seen by a new instance.
    MetadataType payload = new MetadataResolver(configurationRef).resolvePayload();
    this.metadataModelFieldResolver = new MetadataModelFieldResolver(configurationRef, payload);
  }

  @Override
  public FieldResolver getFieldResolver(String fieldName) {
    return metadataModelFieldResolver.getFieldResolver(fieldName);
  }

  @Override
  public List<ComparableCompletionProposal> getFields(IRegion replacementRange, String lastWord) {
    return metadataModelFieldResolver.getFields(replacementRange, lastWord);
  }
  @Override
  public List<ComparableCompletionProposal> getMethods(IRegion replacementRange, String lastWord) {
    return metadataModelFieldResolver.getMethods(replacementRange, lastWord);
  }

  @Override
  public FieldResolver getMethodResolver(String name, MethodCallNode methodCall) {
    return metadataModelFieldResolver.getMethodResolver(name, methodCall);
  }



}
