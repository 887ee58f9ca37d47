package org.mule.tooling.core.analytics;

/**
 * All the analytics related to Debug events and features
 */
public class DebugEvents {

	/**
	 * Declared before the metric ids, so it is already set when their initializers run. For
	 * example, RESUME is built from Events.createEventMetricId("DEBUG_RESUME").
	 */
	private static final String EVENT_PREFIX = "DEBUG_";

	/**
	 * Holder of constants only; it is not meant to be instantiated.
	 */
	private DebugEvents() {
	}

	/** Used when toggling a breakpoint */
	public static final String TOGGLE_BREAKPOINT = createEventMetricId("TOGGLE_BREAKPOINT");

	/** Used when working with exception breakpoints */
	public static final String EXCEPTION_BREAKPOINTS = createEventMetricId("EXCEPTION_BREAKPOINTS");

	/** User when triggered the action mute breakpoints */
	public static final String MUTE_BREAKPOINTS = createEventMetricId("MUTE_BREAKPOINTS");

	/** Used when set a conditional breakpoint */
	public static final String CONDITIONAL_BREAKPOINT = createEventMetricId("CONDITIONAL_BREAKPOINT");

	/** Used when triggered a next step operation */
	public static final String NEXT_STEP = createEventMetricId("NEXT_STEP");

	/** Used when resume the app from a paused breakpoint */
	public static final String RESUME = createEventMetricId("RESUME");

	/** Run to processor or to the next processor */
	public static final String RUN_TO_PROCESSOR = createEventMetricId("RUN_TO_PROCESSOR");

	/** Used when toggled any scheduler/pollling */
	public static final String TOGGLE_SCHEDULER = createEventMetricId("TOGGLE_SCHEDULER");

	/** Used for evaluate program placing the mouse over a given expression */
	public static final String EVALUATE_EXPRESSION = createEventMetricId("EVALUATE_EXPRESSION");

	/** Used for adding a watch either using a popup or from toolbar */
	public static final String ADD_WATCH = createEventMetricId("ADD_WATCH");

	/** Used for updating a variable */
	public static final String UPDATE_VALUE = createEventMetricId("UPDATE_VALUE");

	/** Used for updating an expression */
	public static final String UPDATE_EXPRESSION = createEventMetricId("UPDATE_EXPRESSION");

	/** Used for copying a value */
	public static final String COPY_VALUE = createEventMetricId("COPY_VALUE");

	/** Used for copying an expression */
	public static final String COPY_EXPRESSION = createEventMetricId("COPY_EXPRESSION");

	/** Used when people request to Go to Class code from debugger */
	public static final String GO_TO_CLASS = createEventMetricId("GO_TO_CLASS");

	/** Used when focusing an element from the Variables view */
	public static final String FOCUS_ELEMENT = createEventMetricId("FOCUS_ELEMENT");

	/** Used when expanding/collapsing elements on the Variables view */
	public static final String VARIABLES = createEventMetricId("VARIABLES");

	/**
	 * Every id here goes through this helper so all of them share the DEBUG_ prefix. A constant
	 * built without it falls outside that group.
	 */
	private static final String createEventMetricId(String metric) {
		return Events.createEventMetricId(EVENT_PREFIX + metric);
	}
}
