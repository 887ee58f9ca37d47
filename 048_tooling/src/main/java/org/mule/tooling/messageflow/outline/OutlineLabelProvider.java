/*
 * Supplies the text, type suffix, icon and colours for each row of the message flow outline tree.
 * Any element is either a TreeMuleConfiguration, which is replaced by its root node, or an
 * IMessageProcessorNode whose wrapped entity is dispatched to a visitor to get a label, a short
 * type name or an icon. update puts these together into one styled cell: the label, then an italic
 * " : type" suffix. All of this runs through StudioDesignContextRunner with the provider's
 * project. The constructor puts the bullet icons into the shared JFace image registry once, and
 * the image visitor looks them up there by the key constants.
 */
package org.mule.tooling.messageflow.outline;

import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

/**
 * Provide the text and images of each tree elements
 */
public final class OutlineLabelProvider extends StyledCellLabelProvider
		implements
			ILabelProvider,
			IColorProvider,
			IFontProvider {

	/**
	 * Keys into the shared JFace image registry. The constructor stores images under these keys
	 * and ImageRetrieverEntityVisitor reads them back, so each key must match in both places.
	 */
	public static final String BULLET_BLUE_KEY = "bullet-blue-alt";
	public static final String BULLET_RED_KEY = "bullet-red-alt";
	public static final String BULLET_GREEN_KEY = "bullet-green-alt";
	public static final String BULLET_YELLOW_KEY = "bullet-yellow-alt";
    public static final String BULLET_ORANGE_KEY = "bullet-orange-alt";
	public static final String MULE_IMG_KEY = "mule-icon-outline";

	public static final ImageDescriptor BULLET_BLUE = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.mule.tooling.messageflow",
					"icons/bullet-blue-alt.png");

	public static final ImageDescriptor BULLET_RED = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.mule.tooling.messageflow",
					"icons/bullet-red-alt.png");

	public static final ImageDescriptor BULLET_GREEN = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.mule.tooling.messageflow",
					"icons/bullet-green-alt.png");

	public static final ImageDescriptor BULLET_YELLOW = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.mule.tooling.messageflow",
					"icons/bullet-yellow-alt.png");

    public static final ImageDescriptor BULLET_ORANGE = AbstractUIPlugin
            .imageDescriptorFromPlugin("org.mule.tooling.messageflow",
                    "icons/bullet-orange-alt.png");

	public static final ImageDescriptor MULE_IMG = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.mule.tooling.messageflow",
					"icons/Mule-16x16.png");
	/**
	 * Project handed to StudioDesignContextRunner, so that icon lookup and cell rendering run with
	 * this project as their context.
	 */
	private IMuleProject muleProject;

	/**
	 * Uses the project of the current design context, so that context must have a project at the
	 * time the provider is built.
	 */
	public OutlineLabelProvider() {
		this(MuleCorePlugin.getDesignContext().getMuleProject());
	}

	public OutlineLabelProvider(IMuleProject muleProject) {
		super(StyledCellLabelProvider.COLORS_ON_SELECTION);
		this.muleProject = muleProject;
		// The blue key stands in for the whole set: if it is already registered, every put is
		// skipped. Any new icon key must therefore be added inside this block, or it would never
		// be registered once another instance had already filled the registry.
		if (JFaceResources.getImageRegistry().get(BULLET_BLUE_KEY) == null) {
			JFaceResources.getImageRegistry().put(BULLET_BLUE_KEY, BULLET_BLUE);
			JFaceResources.getImageRegistry().put(BULLET_RED_KEY, BULLET_RED);
			JFaceResources.getImageRegistry().put(BULLET_GREEN_KEY,
					BULLET_GREEN);
			JFaceResources.getImageRegistry().put(BULLET_YELLOW_KEY,
					BULLET_YELLOW);
            JFaceResources.getImageRegistry().put(BULLET_ORANGE_KEY,
                    BULLET_ORANGE);
			JFaceResources.getImageRegistry().put(MULE_IMG_KEY, MULE_IMG);
		}
	}

	/**
	 * The tree's root input is a TreeMuleConfiguration, so it is swapped for its root node. Every
	 * other element is cast as it is, so an element that is not an IMessageProcessorNode throws
	 * ClassCastException.
	 */
	private IMessageProcessorNode<?> getMessageProcessorNodeFromElementOrRoot(
			Object element) {
		if (element instanceof TreeMuleConfiguration) {
			TreeMuleConfiguration configNode = (TreeMuleConfiguration) element;
			element = configNode.getRoot();
		}
		return (IMessageProcessorNode<?>) element;
	}

	@Override
	public String getText(Object element) {
		// The visitor is given the whole node, not only the entity, and the label is whatever it
		// holds once the entity has dispatched to it.
		IMessageProcessorNode<?> node = getMessageProcessorNodeFromElementOrRoot(element);
		MessageFlowEntity entity = node.getValue();
		LabelRetrieverEntityVisitor visitor = new LabelRetrieverEntityVisitor(
				node);
		entity.accept(visitor);
		return visitor.getLabel();
	}

	/**
	 * A MessageFlowNode with a definition uses that definition's name. Everything else falls back
	 * to the type visitor, which can return an empty string; update then leaves out the " : type"
	 * suffix.
	 */
	protected String getTypeData(Object element) {
		IMessageProcessorNode<?> node = getMessageProcessorNodeFromElementOrRoot(element);
		MessageFlowEntity entity = node.getValue();
		if (entity instanceof MessageFlowNode) {
			MessageFlowNode messageFlowNode = (MessageFlowNode) entity;
			if (messageFlowNode.getDefinition() != null) {
				NodeDefinition definition = messageFlowNode.getDefinition();
				return definition.getName();
			}
		}
		TypeRetrieverEntityVisitor visitor = new TypeRetrieverEntityVisitor();
		entity.accept(visitor);
		return visitor.getType();
	}

	/**
	 * The theme is read on each call, so a theme change shows up on the next cell update without
	 * rebuilding the provider.
	 */
	@Override
	public Color getForeground(Object element) {
		return ThemeUtils.getCurrentTheme().getForegroundColor();
	}

	@Override
	public Color getBackground(Object element) {
		return ThemeUtils.getCurrentTheme().getBackgroundColor();
	}

	/**
	 * Turns an entity's long type string into a short name. type starts as "" and the empty
	 * overrides leave it that way, so global elements, compartments and lanes get no suffix.
	 */
	public static final class TypeRetrieverEntityVisitor extends
			MessageFlowEntityVisitorAdapter {

		private String type = "";

		public String getType() {
			return type;
		}

		public void visitUnknownNode(UnknownNode unknownNode) {
			type = "Unknown";
		}

		public void visitCommentNode(CommentContainer commentNode) {
			type = "Comment";
		}

		public void visitSplitterNode(SplitterNode splitterNode) {
			String longStringType = splitterNode.getType();
			// One fixed choice type string maps straight to "choice". Any other splitter uses its
			// last slash-separated segment, so "a/b/foreach" gives "foreach".
			if (longStringType
					.equals("http://www.garletia.org/schema/mule/core/choice")) {
				type = "choice";
			} else {
				String[] splitted = longStringType.split("/");
				type = splitted[splitted.length - 1];
			}

		}

		public void visitPatternNode(PatternNode patternNode) {
			String longStringType = patternNode.getType();
			type = parseType(longStringType);
		}

		/**
		 * Returns the last slash-separated segment, or the whole string when there is no slash.
		 * For example, "x/y/logger" gives "logger", "logger" stays "logger", and an empty string
		 * stays empty.
		 */
		protected String parseType(String longStringType) {
			String[] splitted;
			splitted = longStringType.split("/");
			return splitted.length > 1 ? splitted[splitted.length - 1]
					: longStringType;
		}

		@Override
		public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {
			type = "Mule Configuration";
		}

		@Override
		public void visitGlobalUnknown(GlobalUnknown globalUnknown) {
			type = "Global Unknown";
		}

		@Override
		public void visitGlobalElement(GlobalElement globalElement) {
		}

		/**
		 * Endpoints use the second-to-last segment rather than the last one. For example,
		 * "a/http/listener" splits into three parts and gives "http". With fewer than three parts,
		 * the whole string is used.
		 */
		public void visitEndpointNode(EndpointNode endpointNode) {
			String longStringType = endpointNode.getType();
			String[] splitted = longStringType.split("/");
			type = splitted.length > 2 ? splitted[splitted.length - 2]
					: longStringType;
		}

		public void visitContainer(Container container) {
			type = parseType(container.getType());
		}

		public void visitNestedContainer(NestedContainer nestedContainer) {
			type = parseType(nestedContainer.getType());
		}

		@Override
		public void visitCompartmentLane(CompartmentLane lane) {

		}

		@Override
		public void visitCompartment(Compartment compartment) {

		}

		@Override
		public void visitRoute(Route route) {
			type =  parseType(route.getType());
		}

	}

	/**
	 * A null font leaves the cell on the viewer's default font; the data styler copies this null
	 * into its TextStyle.
	 */
	@Override
	public Font getFont(Object element) {
		return null;
	}

	@Override
	public Image getImage(final Object element) {
		// The node's visitor runs inside the design context of muleProject, and the runner's
		// result is cast back to Image. Entities with no icon rule give a null image.
		return (Image) StudioDesignContextRunner.runSilentWithMuleProject(
				new Callable<Image>() {

					@Override
					public Image call() throws Exception {
						IMessageProcessorNode<?> node = getMessageProcessorNodeFromElementOrRoot(element);
						MessageFlowEntity entity = node.getValue();
						ImageRetrieverEntityVisitor visitor = new ImageRetrieverEntityVisitor();
						entity.accept(visitor);
						return visitor.getImage();
					}
				}, muleProject, null);
	}

	/**
	 * Chooses a bullet colour for each entity kind. The images belong to the JFace registry and
	 * are shared, so callers must not dispose them.
	 */
	public static final class ImageRetrieverEntityVisitor extends
			MessageFlowEntityVisitorAdapter {

		private Image image;

		public Image getImage() {
			return image;
		}

		@Override
		public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {
			image = JFaceResources.getImageRegistry().get(MULE_IMG_KEY);
		}

		@Override
		public void visitContainer(Container container) {
			// Flows and subflows are blue, error handlers red, and all other containers green.
			if (ModelUtils.isFlowOrSubflow(container)) {
				image = JFaceResources.getImageRegistry().get(BULLET_BLUE_KEY);
			} else if (ModelUtils.isErrorHandler(container)) {
				image = JFaceResources.getImageRegistry().get(BULLET_RED_KEY);
			} else {
				image = JFaceResources.getImageRegistry()
						.get(BULLET_GREEN_KEY);
			}
		}

		@Override
		public void visitNestedContainer(NestedContainer nestedContainer) {
			// Blue is the default, and it is replaced by red when the nested container's
			// definition is an error handler.
			image = JFaceResources.getImageRegistry().get(BULLET_BLUE_KEY);
			if (ModelUtils.isErrorHandler(nestedContainer.getDefinition())) {
				image = JFaceResources.getImageRegistry().get(BULLET_RED_KEY);
			}
		}

		@Override
		public void visitCompartment(Compartment compartment) {

		}

		@Override
		public void visitCompartmentLane(CompartmentLane lane) {

		}

		@Override
		public void visitEndpointNode(EndpointNode endpointNode) {
			image = JFaceResources.getImageRegistry().get(BULLET_BLUE_KEY);
		}

		@Override
		public void visitPatternNode(PatternNode patternNode) {
			image = JFaceResources.getImageRegistry().get(BULLET_GREEN_KEY);
		}

		@Override
		public void visitSplitterNode(SplitterNode splitterNode) {
			image = JFaceResources.getImageRegistry()
					.get(BULLET_YELLOW_KEY);
		}

		@Override
		public void visitGlobalUnknown(GlobalUnknown globalUnknown) {
		}

		@Override
		public void visitGlobalElement(GlobalElement globalElement) {
			// Only exception-strategy global elements get the orange bullet; other global elements
			// keep a null image.
			if (MessageFlowUtils.isExceptionStrategy(globalElement)) {
				image = JFaceResources.getImageRegistry()
						.get(BULLET_ORANGE_KEY);
			}
		}

		@Override
		public void visitRoute(Route route) {
			image = JFaceResources.getImageRegistry()
					.get(BULLET_YELLOW_KEY);
		}

		public void visitUnknownNode(UnknownNode unknownNode) {
			image = JFaceResources.getImageRegistry().get(BULLET_GREEN_KEY);
		}

		public void visitCommentNode(CommentContainer commentNode) {
			image = JFaceResources.getImageRegistry().get(BULLET_GREEN_KEY);
		}
	}

	@Override
	public void update(final ViewerCell cell) {
		// The whole cell is built in the project's design context. The image is set first, then
		// the text and its style ranges, and the base update runs last so it sees the final
		// values.
		StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				Object element = cell.getElement();
				cell.setImage(getImage(element));
				String text = getText(element);
				StyledString styledString = new StyledString();

				StyledString.Styler dataStyler = new StyledString.Styler() {
					public void applyStyles(TextStyle textStyle) {
						textStyle.foreground = getForeground(element);
						textStyle.background = getBackground(element);
						textStyle.font = getFont(element);
					}
				};
				// A null label is shown as empty text, so the type suffix still has text to
				// follow.
				text = text == null ? "" : text;
				styledString.append(text, dataStyler);
				String typeData = getTypeData(element);
				// The suffix is added only when it is not blank. For example, label "main" with
				// type "flow" is drawn as "main : flow", with " : flow" in italics and the
				// annotation ruler colour.
				if (StringUtils.isNotBlank(typeData)) {
					StyledString.Styler typeStyler = new StyledString.Styler() {
						public void applyStyles(TextStyle textStyle) {

							textStyle.foreground = ThemeUtils.getCurrentTheme()
									.getAnnotationRulerColor();
							textStyle.font = JFaceResources.getFontRegistry()
									.getItalic(
											JFaceResources.DEFAULT_FONT);

						}
					};
					styledString.append(" : " + typeData, typeStyler);
				}
				// The style ranges are set before the text and cover both the label and the
				// suffix, as recorded in the StyledString.
				cell.setStyleRanges(styledString.getStyleRanges());
				cell.setText(styledString.getString());
				OutlineLabelProvider.super.update(cell);
				return null;
			}
		}, muleProject);

	}

}
