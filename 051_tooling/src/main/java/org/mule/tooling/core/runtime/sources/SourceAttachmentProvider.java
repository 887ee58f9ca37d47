package org.mule.tooling.core.runtime.sources;

import com.google.common.base.Optional;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.runtime.server.IServerDefinition;

/**
 * Implementations are contributed through SourceAttachmentProviderExtension, which orders them by
 * priority.
 */
public interface SourceAttachmentProvider {

	

	/**
	 * Returns an {@link Optional} with an {@link IPath} corresponding to a source attached to the given jar file path in order to be used as source
	 * attachment of the runtime/library.
	 * <br>
	 * <br/>
	 * In case that there is no source attachment for the given path, {@link Optional#absent()} should be returned.
	 * <br/>
	 * 
	 * 
	 * @param jarPath the path of the jar file for which the source attachment is to be related 
	 * @param definition MUST not be null
	 * 
	 * @return an {@link Optional} attachment for the given jarPath
	 */
	Optional<IPath> getSourceAttachment(IPath jarPath, IServerDefinition definition);

}
