/*
 * Activates the plug-in and gives static access to it. The constructor resolves the language
 * server id from the extension registry. start and stop publish and clear the shared instance. The
 * log helpers drop messages while no instance is published. The other static accessors dereference
 * getDefault() directly, so they need start to have run first.
 */
package org.mule.alsp;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;
import org.mule.alsp.connection.SocketServerLauncher;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ALSPlugin extends AbstractUIPlugin {

	private static final String ID_TAG = "id";
	private static final String SERVER_TAG = "server";
	
	// The plug-in ID
	public static final String PLUGIN_ID = "org.mule.alsp"; //$NON-NLS-1$
	public static final String LSP4E_SERVER_EXTENSION = "org.eclipse.lsp4e.languageServer";
	/**
	 * Boolean.parseBoolean yields false for a null option, so debugging is off unless the debug
	 * option is set to true.
	 */
	public static final boolean DEBUG = Boolean.parseBoolean(Platform.getDebugOption(ALSPlugin.PLUGIN_ID + "/debug"));

	private final SocketServerLauncher socketServerLauncher = new SocketServerLauncher();

	// Supported ContentTypes
	public static final String RAML_CONTENTTYPE_ID = "org.mule.raml";
	public static final String YAML_CONTENTTYPE_ID = "org.apieditor.syaml";
	public static final String JSON_CONTENTTYPE_ID = "org.apieditor.sjson";

	// The shared instance
	private static ALSPlugin plugin;
	private boolean telemetryEnabled = true;
	private boolean alsTelemetryEnabled = true;
	private boolean alsInitialized = false;
	public final String serverId;

	/**
	 * The constructor
	 */
	public ALSPlugin() {
		
		// Fallback id, used when the registry is unavailable or holds no matching server element.
		String serverId = "org.mule.alsp.server";
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		
		if(registry != null){
			IConfigurationElement[] configElements = registry.getConfigurationElementsFor(LSP4E_SERVER_EXTENSION);
			for(IConfigurationElement configElement : configElements) {
				// Only an element from this plug-in's own namespace and named server counts; the
				// first match wins and its id attribute becomes serverId.
				if(ALSPlugin.PLUGIN_ID.equals(configElement.getNamespaceIdentifier()) && ALSPlugin.SERVER_TAG.equals(configElement.getName())) {
					this.serverId = configElement.getAttribute(ID_TAG);
					return;
				}
			}
		}

		this.serverId = serverId;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Published only after super.start returns normally, so getDefault() stays null if startup
		// throws.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so the log helpers silently drop messages once shutdown
		// begins.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static ALSPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Without a published instance there is no log to write to, so the error is dropped; the other
	 * log helpers follow the same rule.
	 */
	public static void logError(Throwable thr) {
		if (getDefault() == null)
			return;

		getDefault().getLog().log(new Status(Status.ERROR, PLUGIN_ID, 0, thr.getMessage(), thr));
	}

	public static void logError(String message, Throwable thr) {
		if (getDefault() == null)
			return;

		getDefault().getLog().log(new Status(Status.ERROR, PLUGIN_ID, 0, message, thr));
	}
	
	public static void logInfo(String message) {
		if (getDefault() == null)
			return;

		getDefault().getLog().log(new Status(Status.INFO, PLUGIN_ID, 0, message, null));
	}
	
	public static void logWarning(String message, Throwable thr) {
		if (getDefault() == null)
			return;

		getDefault().getLog().log(new Status(Status.WARNING, PLUGIN_ID, 0, message, thr));
	}

  /**
   * Needs a started plug-in: getDefault() is dereferenced without a null check here and in the two
   * telemetry accessors below.
   */
  public static SocketServerLauncher getSocketServerLauncher() {
		return getDefault().socketServerLauncher;
	}

	public static boolean isTelemetryEnabled() {
		return getDefault().telemetryEnabled;
	}
	
	public static boolean isALSTelemetryEnabled() {
		return getDefault().alsTelemetryEnabled;
	}
  
  public String getServerId() {
		return serverId;
	}
  
  public boolean isAlsInitialized() {
		return alsInitialized;
	}

	/**
	 * reloadProjectDependendencies in AlspUtils does nothing while this flag is false.
	 */
	public void setAlsInitialized(boolean alsInitialized) {
		this.alsInitialized = alsInitialized;
	}
	
	/**
	 * Returns a width in columns, not a quotient. It is the global editor tab width unless the
	 * local override flag is set, in which case the local YAML tab width is used: a global width
	 * of 4 with an override of 2 returns 2.
	 */
	public int getTabReplacementRatio() {
	  int yamlTabWidth = EditorsUI.getPreferenceStore().getInt(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_TAB_WIDTH);
	  IPreferenceStore localPrefs = getPreferenceStore();
	  boolean overrideGlbPrefs = localPrefs.getBoolean("apieditor.yaml.override_general_preferences");

    if (overrideGlbPrefs) {
      yamlTabWidth = localPrefs.getInt("apieditor.yaml.tab_width");
    }
    return yamlTabWidth;
  }
}
