/*
 * Maps string keys to SWT colors through a JFace ColorRegistry, which turns each registered RGB
 * into a Color when it is looked up. getDefault lazily creates one shared instance and fills it
 * with the standard figure colors on first use. setDefaultInstance can swap in another registry,
 * which is then returned as-is without those defaults being registered.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Place for the definition of default colors used for figure rendering.
 * 
 */
public class FigureColorRegistry {

  // SELECTION
  public static final String PALETTE_ITEM_SELECTION_COLOR = "selection.color";
  /**
   * Each constant is a key into the registry, and a color can only be found by key after it has
   * been registered.
   */
  public static final String RESPONSE_FOREGROUND = "response.foreground";
  public static final String MULTISOURCE_TITLE = "multisource.title";
  public static final String MULTISOURCE_BORDER = "multisource.border";
  public static final String SUBFLOW_TITLE = "subflow.title";
  public static final String TRANSACTION_DEMARCATION = "transaction.demarcation.color";
  public static final String EXCEPTION_STRATEGY = "exception.strategy.color";
  public static final String FLOWS_TITLE = "flows.title";
  public static final String FLOWS_BORDER = "flows.border";
  public static final String CONTAINER_BORDER = "container.border";
  public static final String CONTAINER_TITLE = "container.title";
  public static final String SPLITTER_PATTERN_BORDER = "splitter.pattern.border";
  public static final String SPLITTER_BORDER = "splitter.border";
  public static final String SPLITTER_PATTERN_BACKGROUND = "splitter.pattern.background";
  public static final String SELECTION_BORDER = "selection.border";
  public static final String CUSTOM_COLOR = "custom.color";
  public static final String CUSTOM_COLOR2 = "custom.color2";
  public static final String CONTAINER_FONT_COLOR = "container.font.color";
  public static final String CONNECTOR_DEFAULT_FIGURE = "connector.figure";
  public static final String SELECTION_BACKGROUND = "selection.background";
  public static final String DEFAULT_LANE_COLOR = "default.lane.color";

  /**
   * Shared instance, built by getDefault on first call or assigned through setDefaultInstance.
   */
  private static FigureColorRegistry defaultInstance;

  private ColorRegistry colorRegistry;

  /**
   * Hooks the registry to the current display, so it must be called on a thread that has one.
   */
  public FigureColorRegistry() {
    colorRegistry = new ColorRegistry();
  }

  public FigureColorRegistry(Display display) {
    colorRegistry = new ColorRegistry(display);
  }

  /**
   * Only getDefault calls this, so registries built through the constructors start empty until
   * register is called.
   */
  private void registerDefaults() {
    register(PALETTE_ITEM_SELECTION_COLOR, new RGB(0x69, 0xb8, 0xe0));
    register(CONTAINER_BORDER, new RGB(0xe0, 0xe0, 0xe0));
    register(CONTAINER_TITLE, new RGB(137, 157, 102));
    register(DEFAULT_LANE_COLOR, new RGB(0xe6, 0xe6, 0xe6));
    register(CUSTOM_COLOR, new RGB(58, 58, 58));
    register(CUSTOM_COLOR2, new RGB(255, 0, 0));
    register(FLOWS_BORDER, new RGB(0xe0, 0xe0, 0xe0));
    register(FLOWS_TITLE, new RGB(0xa8, 0xce, 0xe2));
    register(EXCEPTION_STRATEGY, new RGB(252, 158, 112));
    register(TRANSACTION_DEMARCATION, new RGB(71, 139, 28));
    register(SUBFLOW_TITLE, new RGB(0xe0, 0xe0, 0xe0));
    register(MULTISOURCE_BORDER, new RGB(96, 128, 192));
    register(MULTISOURCE_TITLE, new RGB(0x8c, 0xc0, 0xe0));
    register(SPLITTER_PATTERN_BORDER, new RGB(0x80, 0x80, 0x80));
    register(SPLITTER_PATTERN_BACKGROUND, new RGB(244, 245, 247));
    register(SPLITTER_BORDER, new RGB(192, 192, 192));
    register(RESPONSE_FOREGROUND, new RGB(109, 109, 109));
    register(SELECTION_BORDER, new RGB(179, 179, 179));
    register(CONTAINER_FONT_COLOR, new RGB(0, 0, 0));
    register(CONNECTOR_DEFAULT_FIGURE, new RGB(152, 154, 155));
    register(SELECTION_BACKGROUND, new RGB(240, 240, 255));
  }

  /**
   * A later call with the same id replaces the RGB stored for that id.
   */
  public void register(String id, RGB color) {
    colorRegistry.put(id, color);
  }

  /**
   * The Color is created and owned by the underlying registry, and the same key yields the colour
   * of the most recent register call.
   */
  public Color get(String id) {
    return colorRegistry.get(id);
  }

  /**
   * The first call builds a registry on the current display and registers every default key; later
   * calls return that same object.
   */
  public static FigureColorRegistry getDefault() {
    if (defaultInstance == null) {
      defaultInstance = new FigureColorRegistry();
      defaultInstance.registerDefaults();
    }
    return defaultInstance;
  }

  /**
   * Passing null makes the next getDefault build a fresh registry with the defaults.
   */
  public static void setDefaultInstance(FigureColorRegistry registry) {
    defaultInstance = registry;
  }

}
