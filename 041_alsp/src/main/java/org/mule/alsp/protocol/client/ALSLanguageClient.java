/*
 * Eclipse-side language client that sets itself up during construction. It registers the
 * workspace/executeCommand capability for the "didFocusChange" command under a random id. It then
 * attaches ActiveEditorListener to workbench pages that hold generic text editors. Telemetry
 * events are forwarded to a TelemetryManager only when ALS telemetry is enabled in the plugin.
 */
package org.mule.alsp.protocol.client;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.UUID;

import org.eclipse.lsp4e.LanguageClientImpl;
import org.eclipse.lsp4j.ExecuteCommandOptions;
import org.eclipse.lsp4j.Registration;
import org.eclipse.lsp4j.RegistrationParams;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.genericeditor.ExtensionBasedTextEditor;
import org.mule.alsp.ALSPlugin;
import org.mule.alsp.editor.ActiveEditorListener;
import org.mule.alsp.telemetry.TelemetryManager;

public class ALSLanguageClient extends LanguageClientImpl {

	private static final String WORKSPACE_EXECUTE_COMMAND = "workspace/executeCommand";

	private Registration registration;
	private TelemetryManager telemetryManager;

	public ALSLanguageClient() {
		this(new TelemetryManager());
	}

	public ALSLanguageClient(TelemetryManager telemetryManager) {
		this.telemetryManager = telemetryManager;
		// init runs inside the constructor, so the overridable getUUID, getWindows and
		// registerCapability are all called during construction.
		init();
	}

	/**
	 * Init data.
	 */
	public void init() {
		try {
			UUID id = getUUID();

			registerCommands(id, "didFocusChange");
			startListener();
		} catch (Exception e) {
			ALSPlugin.logError(e);
		}
	}

	/**
	 * Register commands.
	 * 
	 * @param id
	 * @param command
	 */
	public void registerCommands(UUID id, String... command) {
		// Each call replaces the stored registration, so only the most recent one can be read back
		// through getRegistration.
		registration = new Registration();
		registration.setId(id.toString());
		registration.setMethod(WORKSPACE_EXECUTE_COMMAND);

		final ExecuteCommandOptions commandOptions = new ExecuteCommandOptions(Arrays.asList(command));
		// The options are serialized to a JSON tree with Gson, giving for example
		// {"commands":["didFocusChange"]} for the single command registered in init.
		registration.setRegisterOptions(new Gson().toJsonTree(commandOptions));

		this.registerCapability(new RegistrationParams(Arrays.asList(registration)));
	}

	/**
	 * Start listener for workbench windows.
	 */
	public void startListener() {
		IWorkbenchWindow[] windows = getWindows();

		// With no windows there is nothing to listen to, so no listener is attached.
		if (windows == null) {
			return;
		}
		addListeners(windows);
	}

	public void addListeners(IWorkbenchWindow[] windows) {
		for (IWorkbenchWindow window : windows) {
			// A page whose active editor is a generic editor gets one listener. Otherwise the page
			// gets one listener for each open generic editor reference, so a page with two such
			// editors ends up with two listeners.
			if (window.getActivePage() != null && window.getActivePage().getActiveEditor() instanceof ExtensionBasedTextEditor) 
			{
				window.getActivePage().addPartListener(new ActiveEditorListener());
			}
			else if (window.getActivePage() != null) 
			{
				IEditorReference[] editorReferences = window.getActivePage().getEditorReferences();
			    for (IEditorReference ep : editorReferences) 
			    {
					// getPart(false) does not restore editors that are not yet instantiated, so
					// those editors add no listener.
					if (ep.getPart(false) instanceof ExtensionBasedTextEditor) 
					{
						window.getActivePage().addPartListener(new ActiveEditorListener());
					}
			    }
			}
		}
		
	}
	

	/**
	 * @return the registration
	 */
	public Registration getRegistration() {
		return registration;
	}

	/**
	 * @param registration the registration to set
	 */
	public void setRegistration(Registration registration) {
		this.registration = registration;
	}

	/**
	 * @return A new random identifier for the command registration.
	 */
	public UUID getUUID() {
		return UUID.randomUUID();
	}

	/**
	 * @return The active workbench.
	 */
	public IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	/**
	 * @return The windows of the workbench.
	 */
	public IWorkbenchWindow[] getWindows() {
		return getWorkbench().getWorkbenchWindows();
	}

	@Override
	public void telemetryEvent(Object jsonObject) {
		// An event is dropped unless telemetry is enabled and a manager is present.
		if (ALSPlugin.isALSTelemetryEnabled()) {
			if (this.telemetryManager != null) {
				this.telemetryManager.handleTelemetryMessage(jsonObject);
			}
		}
	}
}
