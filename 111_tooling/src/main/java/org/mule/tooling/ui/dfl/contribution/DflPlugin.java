/*
 * Acts as the bundle's UI plug-in activator. start stores the bundle context and the shared
 * instance and registers a Java element-changed listener; stop removes the listener and clears
 * both statics. The static helpers read and write editor-mode settings in DFLExtendedActivator's
 * preference store. These use the same keys that WeaveRootPreferencePageContributor and
 * ModeFieldEditor edit.
 */
package org.mule.tooling.ui.dfl.contribution;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.ui.dfl.contribution.editor.script.ToogleActionType;
import org.mule.tooling.ui.dfl.contribution.editor.script.WeaveClasspathEventsListener;
import org.mule.tooling.ui.widgets.image.PluginImageRegistry;
import org.osgi.framework.BundleContext;

public class DflPlugin extends AbstractUIPlugin {

	/**
	 * Both statics are set in start and reset to null in stop, so they are null while the bundle
	 * is not started.
	 */
	private static BundleContext context;
	//The shared instance
	private static DflPlugin plugin;
	/**
	 * One listener per instance, so stop removes exactly the object that start added.
	 */
	private final WeaveClasspathEventsListener classpathListener = new WeaveClasspathEventsListener();
	public static final String SOURCE_VIEW = "editor/source-view.png";
	public static final String TWO_PANE_VIEW = "editor/twopane-view.png";
	public static final String MAPPING_VIEW = "editor/mapping-view.png";
	public static final String GRAPHICAL_MAPPING = "editor/graphical-mapper.png";

	static BundleContext getContext() {
		return context;
	}

	public static DflPlugin getDefault() {
		return plugin;
	}

	public void start(BundleContext bundleContext) throws Exception {
		DflPlugin.context = bundleContext;
		plugin = this;
		// A Java project's classpath or jar change invalidates the engines and revalidates its Mule project.
		JavaCore.addElementChangedListener(classpathListener, ElementChangedEvent.POST_CHANGE);
	}

	public void stop(BundleContext bundleContext) throws Exception {
		JavaCore.removeElementChangedListener(classpathListener);
		DflPlugin.context = null;
		plugin = null;
	}

	public PluginImageRegistry getImages() {
		// Builds a new registry bound to this bundle on every call.
		return new PluginImageRegistry(getBundle());
	}

	private static IPreferenceStore getDWPreferenceStore() {
		return DFLExtendedActivator.getInstance().getPreferenceStore();
	}

	public static ToogleActionType getDefaultToogleMode() {
		IPreferenceStore preferenceStore = getDWPreferenceStore();
		String selectedMode = preferenceStore.getString("dataweave.defaultMode");
		if (StringUtils.isNotBlank(selectedMode)) {
			// The stored text must be a constant name, as written by setDefaultToogleMode, or
			// valueOf throws IllegalArgumentException. A blank or unset value falls back to
			// MAPPING_VIEW, the same default that ModeFieldEditor uses.
			return ToogleActionType.valueOf(selectedMode);
		} else {
			return ToogleActionType.MAPPING_VIEW;
		}
	}

	public static Boolean reopenInLastEditorMode() {

		IPreferenceStore preferenceStore = getDWPreferenceStore();
		// IPreferenceStore.getBoolean yields false when neither a value nor a default is set for
		// the key.
		return preferenceStore.getBoolean("dataweave.defaultMode.lastOpen");

	}

	public static Boolean hideInputOnSourceOnlyView() {

		IPreferenceStore preferenceStore = getDWPreferenceStore();
		return preferenceStore.getBoolean("dataweave.hide_input_on_source_only_view");

	}

	public static void setDefaultToogleMode(ToogleActionType actionType) {
		IPreferenceStore preferenceStore = getDWPreferenceStore();
		// Stores the constant name so that getDefaultToogleMode can parse it back with valueOf.
		preferenceStore.setValue("dataweave.defaultMode", actionType.name());
	}


}
