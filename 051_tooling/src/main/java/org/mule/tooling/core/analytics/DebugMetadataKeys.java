package org.mule.tooling.core.analytics;

/**
 * Keys and values for debug metrics. FROM and TYPE repeat the strings of
 * AnalyticsMetadataKeys.FROM and TYPE, so both map to the same entry in a record.
 */
public class DebugMetadataKeys {

	private DebugMetadataKeys() {
	}

	public static final String OPERATION = "operation";

	public static final String EXPANDED = "expanded";
	public static final String COLLAPSED = "collapsed";

	/**
	 * Used on Toggle Breakpoint to know from where it was triggered coming it
	 * from a canvas adding a breakpoint by clicking in some icon or from a
	 * script adding addRuleRelatedBreakpoint
	 */
	public static final String FROM = "from";
	/**
	 * CANVAS and SCRIPT are values for the FROM key, not keys themselves.
	 */
	public static final String CANVAS = "canvas";
	public static final String SCRIPT = "script";

	public static final String ENABLE = "enable";
	public static final String DISABLE = "disable";

	/**
	 * Breakpoints table
	 */
	public static final String TABLE = "table";

	/**
	 * Breakpoints popup (when adding conditional)
	 */
	public static final String POPUP = "popup";

	public static final String ENABLED = "enabled";
	public static final String MUTED = "muted";
	public static final String REMOVE_ALL = "removeAll";

	/**
	 * Added by menu or toolbar
	 */
	public static final String MENU = "menu";
	public static final String REMOVE = "remove";
	public static final String ADD = "add";
	public static final String START = "start";
	public static final String STOP = "stop";

	/**
	 * Used on Right Click on Variables View
	 */
	public static final String SHORTCUT = "shortcut";

	/**
	 * Used on Right Click on Variables View
	 */
	public static final String VARIABLE_NAME = "variableName";

	/**
	 * Used on GoToClass metric
	 */
	public static final String CLASS_NAME = "className";

	/**
	 * Used by the Variables view to denote a row when is right clicked showing
	 * the context menu
	 */
	public static final String RIGHT_CLICK = "rightClick";

	/** Used to determine the type of a variable in the debugger variables view */
	public static final String TYPE = "type";
}
