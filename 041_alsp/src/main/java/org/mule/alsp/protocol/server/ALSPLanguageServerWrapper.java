/*
 * Wraps the language server so that initialize first adjusts the client parameters (jar root URI,
 * serialization capability), pushes formatting options built from the plugin and editor preference
 * stores, and then delegates. The plugin is marked initialized once the server's initialize
 * completes, and shutdown and exit clear that flag before delegating. Preference listeners re-send
 * the formatting options whenever either store changes. The text document service is wrapped in
 * ALSPTextDocumentService, and the other calls pass straight through.
 */
package org.mule.alsp.protocol.server;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import org.eclipse.ui.editors.text.EditorsUI;
import org.mule.alsp.ALSPlugin;
import org.mule.alsp.helpers.LSUtils;
import org.mule.alsp.protocol.ALSPTextDocumentService;
import org.garletia.als.server.lsp4j.LanguageServerImpl;
import org.garletia.als.server.lsp4j.extension.AlsClientCapabilities;
import org.garletia.als.server.lsp4j.extension.AlsFormattingOptions;
import org.garletia.als.server.lsp4j.extension.AlsInitializeParams;
import org.garletia.als.server.lsp4j.extension.AlsInitializeResult;
import org.garletia.als.server.lsp4j.extension.ExtendedLanguageServer;
import org.garletia.als.server.lsp4j.extension.SerializationClientCapabilities;
import org.garletia.als.server.lsp4j.extension.UpdateConfigurationParams;

/**
 * This class wraps the {@link LanguageServerImpl} so that we can intercept
 * / delegate the calls we want to the ALSP server.
 * 
 */
public class ALSPLanguageServerWrapper implements ExtendedLanguageServer {

	private static final String APPLICATION_RAML_YAML = "application/raml+yaml";
	private static final String APPLICATION_YAML = "application/yaml";
	private static final String APPLICATION_JSON = "application/json";

	private LanguageServerImpl server;

	/**
	 * Create a new wrapped language server instance.
	 * 
	 * @param server to wrap
	 */
	public ALSPLanguageServerWrapper(LanguageServerImpl server) {
		this.server = server;
	}

	@Override
	public CompletableFuture<AlsInitializeResult> initialize(AlsInitializeParams params) {
		// The parameters are changed in place before server.initialize sees them, and the
		// formatting options reach the server before initialization is delegated.
		fixRootUri(params);
		addSerializationCapability(params);
		addFormattingConfiguration(params);

		// Listeners are registered on each initialize call, and any change in either store
		// re-sends the full options map.
		addFormattingPropertyListener(params);
		CompletableFuture<AlsInitializeResult> future = server.initialize(params);
		// The flag is set on another thread only when initialization completes normally; a null
		// future or an exceptional completion leaves it unchanged.
		if (future != null) {
			future.thenRunAsync(() -> ALSPlugin.getDefault()
					.setAlsInitialized(true));
		}

		return future;
	}

	private void fixRootUri(AlsInitializeParams params) {
		String rootUri = params.getRootUri();
		if (LSUtils.isJarURI(rootUri)) {
			rootUri = LSUtils.findURIParent(rootUri);
			params.setRootUri(rootUri);
		}
	}

	private void addSerializationCapability(AlsInitializeParams alsParams) {
		if (alsParams.getCapabilities() != null) {
			alsParams.setCapabilities(alsParams.getCapabilities());
		} else {
			alsParams.setCapabilities(new AlsClientCapabilities());
		}
		// Capabilities are created when absent, so this call cannot hit null; serialization is
		// always switched on, whatever the client sent.
		alsParams.getCapabilities()
		.setSerialization(new SerializationClientCapabilities(true));
	}

	private void addFormattingConfiguration(AlsInitializeParams alsParams) {
		Map<String, AlsFormattingOptions> formattingOptions = new HashMap<>();

		// Both YAML media types always insert spaces and use the plugin's tab replacement ratio as
		// width, while JSON follows the editor preferences unless the plugin overrides them.
		int tabReplacementRatioForYamlFiles = ALSPlugin.getDefault().getTabReplacementRatio();
		formattingOptions.put(APPLICATION_RAML_YAML, new AlsFormattingOptions(tabReplacementRatioForYamlFiles, true));
		formattingOptions.put(APPLICATION_YAML, new AlsFormattingOptions(tabReplacementRatioForYamlFiles, true));

		formattingOptions.put(APPLICATION_JSON,
				new AlsFormattingOptions(getTabReplacementRatioForJsonFiles(), getInsertSpacesForTabsForJsonFiles()));
		
		// All three entries are sent on every call.
		UpdateConfigurationParams updateParams = new UpdateConfigurationParams(formattingOptions, null);
		server.updateConfiguration(updateParams);
	}

	private void addFormattingPropertyListener(AlsInitializeParams alsParams) {
		ALSPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(
				event -> {
					addFormattingConfiguration(alsParams);
				});
		EditorsUI.getPreferenceStore().addPropertyChangeListener(
				event -> {
					addFormattingConfiguration(alsParams);
				});
	}

	private int getTabReplacementRatioForJsonFiles() {
		int ratio = EditorsUI.getPreferenceStore().getInt("tabWidth");
		IPreferenceStore store = ALSPlugin.getDefault().getPreferenceStore();
		// Example: editor tabWidth 4, override on and custom width 2 give 2; a custom width of 0
		// keeps 4, because only positive custom widths apply.
		if (store != null && store.getBoolean("apieditor.json.override_general_preferences")) {
			int customRatio = store.getInt("apieditor.json.tab_width");
			if (customRatio > 0) {
				ratio = customRatio;
			}
		}
		return ratio;
	}

	private boolean getInsertSpacesForTabsForJsonFiles() {
		boolean insertSpacesForTabs = EditorsUI.getPreferenceStore().getBoolean("spacesForTabs");
		IPreferenceStore store = ALSPlugin.getDefault().getPreferenceStore();
		// Unlike the width, the override value applies even when it is false, and there is no
		// fallback check.
		if (store != null && store.getBoolean("apieditor.json.override_general_preferences")) {
			insertSpacesForTabs = store.getBoolean("apieditor.json.insert_spaces_for_tabs");
		}
		return insertSpacesForTabs;
	}

	@Override
	public void initialized(InitializedParams params) {
		server.initialized(params);
	}

	@Override
	public void initialized() {
		// The no-argument form forwards a null InitializedParams.
		server.initialized(null);
	}

	@Override
	public CompletableFuture<Object> shutdown() {
		// The flag is cleared before delegating, so it reads false even if shutdown later fails.
		ALSPlugin.getDefault().setAlsInitialized(false);
		return server.shutdown();
	}

	@Override
	public void exit() {
		ALSPlugin.getDefault().setAlsInitialized(false);
		server.exit();
	}

	@Override
	public TextDocumentService getTextDocumentService() {
		// A new wrapper around the server's service is created on every call.
		return new ALSPTextDocumentService(server.getTextDocumentService());
	}

	@Override
	public WorkspaceService getWorkspaceService() {
		return server.getWorkspaceService();
	}

	@Override
	public void updateConfiguration(UpdateConfigurationParams params) {
		server.updateConfiguration(params);
	}
}
