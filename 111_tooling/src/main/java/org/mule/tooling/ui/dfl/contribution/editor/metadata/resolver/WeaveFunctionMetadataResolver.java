/*
 * Works out the metadata model that a `dw` method call yields in an expression. The first argument
 * must be a string literal holding the script, and an optional second string literal gives the
 * output mime type. `resolve` picks out these arguments, and `resolveMetadataModel` parses the
 * script through `parseDocument`. It then infers the type of the script's body expression from the
 * given metadata and turns that type into a `MetaDataModel` for the mime type.
 */
package org.mule.tooling.ui.dfl.contribution.editor.metadata.resolver;

import com.google.common.base.Optional;

import java.util.UUID;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.ui.contentassist.DFLModelTypeResolverImpl;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.input.DefaultMetaDataProvider;
import org.mule.tooling.dfl.ui.module.JavaUIModule;
import org.mule.tooling.dfl.util.DFLModelHelper;
import org.mule.tooling.ui.dfl.contribution.editor.datasense.DFLMetadataModelHelper;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IASTNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.StringLiteralNode;
import org.mule.tooling.ui.modules.core.metadata.resolver.script.IMethodCallMetadataResolver;
import org.mule.tooling.utils.InMemoryFile;

public class WeaveFunctionMetadataResolver implements IMethodCallMetadataResolver {

	@Override
	public boolean handles(MethodCallNode method) {
		return method.getContent().equals("dw");
	}

	@Override
	public MetaDataModel resolve(MethodCallNode method, IMuleProject project, MetaData metadata) {
		if (!method.getChildren().isEmpty()) {
			IASTNode expression = method.getChildren().get(0);
			if (expression instanceof StringLiteralNode) {
				String weaveScript = ((StringLiteralNode) expression).getContent();
				String mimeType;
				// With one argument the mime type defaults to the first one `JavaUIModule` lists,
				// so `dw("payload")` uses that default while `dw("payload", "application/json")`
				// uses the literal.
				if (method.getChildren().size() == 1) {
					mimeType = new JavaUIModule().getMimeTypes().get(0);
				} else {
					IASTNode contentType = method.getChildren().get(1);
					if (contentType instanceof StringLiteralNode) {
						mimeType = ((StringLiteralNode) contentType).getContent();
					} else {
						mimeType = new JavaUIModule().getMimeTypes().get(0);
					}
				}
				return resolveMetadataModel(project, metadata, mimeType, weaveScript);
			}
		}
		// Reached when the call has no arguments or its script argument is not a string literal,
		// since only literal text can be parsed here.
		return new DefaultUnknownMetaDataModel();
	}

	public MetaDataModel resolveMetadataModel(IMuleProject project, MetaData metadata, String mimeType, String weaveScript) {
		Document document = parseDocument(weaveScript);
		
		// The adapter lookup returns null when no `Document` could be produced, and in that case
		// an unknown model is returned instead.
		if (document != null) {
			Optional<EObject> content = DFLModelHelper.getBodyContentExpression(document);
			if (content.isPresent()) {
				// The provider built from the caller's metadata supplies the input types that the
				// body expression is typed against.
				DFLModelTypeResolverImpl typeResolver = DFLModelTypeResolverImpl.create(content.get(),
						new DefaultMetaDataProvider(metadata), null);
				IDFLType type = typeResolver.doSwitch(content.get());
				return DFLMetadataModelHelper.buildMetaDataModel(project, type, mimeType);
			}
		}
		return new DefaultUnknownMetaDataModel();
	}
	
	public Document parseDocument(String weaveScript) {
		// A random UUID name gives each parse a distinct in-memory file. The file belongs to the
		// design context's current project, not to the `project` argument.
		return Platform.getAdapterManager().getAdapter(
				InMemoryFile.createInMemoryFile(UUID.randomUUID().toString() + ".dwl",
						new SimpleContentHandler(weaveScript),
						MuleCorePlugin.getDesignContext().getMuleProject().getJavaProject().getProject()), Document.class);
	}
	
	/**
	 * Serves the fixed script as the in-memory file's content.
	 */
	private final class SimpleContentHandler implements InMemoryFile.IContentHandler {
		private final String weaveScript;

		private SimpleContentHandler(String weaveScript) {
			this.weaveScript = weaveScript;
		}

		/**
		 * Writes are ignored, so the content always stays the original script.
		 */
		public void setContent(String content) {
		}

		public String getContent() {
			return weaveScript;
		}
	}
}
