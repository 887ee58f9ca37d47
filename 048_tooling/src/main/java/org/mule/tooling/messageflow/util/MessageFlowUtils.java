/*
 * Static helpers for the graphical flow editor in an Eclipse workbench. They render GEF figures
 * into SWT images for previews and export, and find open multi-page flow editors and the active
 * one. They locate entities by path across open editors, read nested properties, build detached
 * test copies of nodes from property pages, create XML elements for nodes, classify edit parts and
 * entities, and toggle connection visibility. Many methods go through
 * getMultiPageMessageFlowEditor and getFlowEditorFromActivePage, so their results depend on which
 * editor is active; most of those return null, empty or a fixed default when none is.
 * Image-returning methods allocate new SWT images, and event methods post to the shared bus from
 * UtilsPlugin.getEventBus().
 */
package org.mule.tooling.messageflow.util;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.ICategory;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.messageflow.IQNameMeta;
import org.mule.tooling.core.dom.IConfigurableElement;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.css.events.FigureDisposedEvent;
import org.mule.tooling.messageflow.ScrollingGraphicalViewerWithoutGrid;
import org.mule.tooling.messageflow.dialog.ISimpleHost;
import org.mule.tooling.messageflow.editor.DefinitionsHelper;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.ContainerEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.ICollapsibleEditPart;
import org.mule.tooling.messageflow.editpart.MessageFlowEditPartFactory;
import org.mule.tooling.messageflow.editpart.ScalableRootWithoutGridEditPart;
import org.mule.tooling.messageflow.editpart.SplitterEditPart;
import org.mule.tooling.messageflow.events.CreatedElementOnCanvasEvent;
import org.mule.tooling.messageflow.events.ToggleCommentElementOnCanvasEvent;
import org.mule.tooling.messageflow.figure.FigureImageRegistry;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.ComponentId;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.DefaultNodeNameProvider;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.util.ImageDecorator;
import org.mule.tooling.ui.widgets.util.OverlayImageIcon;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.InMemoryConfigurationFile;
import org.mule.tooling.utils.ObjectHolder;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Holder of static helpers only; the private constructor keeps it from being instantiated.
 */
public class MessageFlowUtils {

	 /**
	  * Captures the run of letters and digits after '<' when a space follows it. For "<foo
	  * a=\"1\">" group 1 is "foo". A tag with no attribute ("<foo>") or with a prefix ("<ns:foo ")
	  * fails, because ':' and '>' are outside the class.
	  */
	 private static final Pattern NAME_PATTERN_REGEX=Pattern.compile("<([A-Za-z0-9]+) ");
	 /**
	  * '.' does not cross line breaks and '.*' is greedy, so the match takes the last doc:name on
	  * the first line that has one. Group 1 stops at the next quote: "<x doc:name=\"Logger\"/>"
	  * yields "Logger".
	  */
	 private static final Pattern DOC_NAME_REGEX=Pattern.compile(".*doc:name=\"([^\"]+)");
	 public static final String XML_EXTENSION = ".xml";
	 
	private MessageFlowUtils(){}

	/**
	 * Snapshots the figure at its current bounds, then scales the copy by the active editor's zoom
	 * and fits it inside the canvas while keeping the aspect ratio. Example: bounds 800x400, zoom
	 * 1, canvas 600x600; width exceeds 600, so height becomes 600/(800/400)=300 and width 600, and
	 * the image is resized to 600x300. The returned image is new, and the caller must dispose it.
	 */
	public static Image getImageForPreview(Figure figure) {

		int xPosition = figure.getLocation().x;
		int yPosition = figure.getLocation().y;
		double zoom = getCurrentZoom();
		int width = figure.getBounds().width;
		int height = figure.getBounds().height;
		// figure.paint draws at the figure's own location, so the scratch image must reach from
		// the origin to the figure's far corner or part of the figure would be clipped.
		org.eclipse.swt.graphics.Image tmpImage = new org.eclipse.swt.graphics.Image(Display.getCurrent(),
				xPosition + width, yPosition + height);
		org.eclipse.swt.graphics.Image resultImage = new org.eclipse.swt.graphics.Image(Display.getCurrent(), width,
				height);
		GC gc = new GC(tmpImage);
		SWTGraphics graphics = new SWTGraphics(gc);
		figure.paint(graphics);
		// Copies the figure's rectangle out of the scratch image into the result image, which is
		// sized exactly to the figure.
		gc.copyArea(resultImage, xPosition, yPosition);
		// Releasing GC/SWT.Grahpics instances assiociated to the image
		graphics.dispose();
		if (!gc.isDisposed()) {
			gc.dispose();
		}
		if (!tmpImage.isDisposed()) {
			tmpImage.dispose();
		}
		// The capture is taken at unscaled bounds; zoom only affects the size the copy is scaled
		// to afterwards.
		width = (int) (width * zoom);
		height = (int) (height * zoom);
		boolean needResize = false;
		int maxWidth = getCanvasWidth();
		int maxHeight = getCanvasHeight();
		if (width > maxWidth) {
			// Sets height = maxWidth / aspect, so the reduced image keeps the original
			// proportions.
			height = (int) (maxWidth / (width / (double) height));
			width = maxWidth;
			needResize = true;
		}
		// This check works on values the width check may already have reduced, so both limits hold
		// at the end. Example: 300x900 on a 600x600 canvas gives width 600/(900/300)=200 and
		// height 600.
		if (height > maxHeight) {
			width = (int) (maxHeight / (height / (double) width));
			height = maxHeight;
			needResize = true;
		}
		// When zoom is exactly 1 and the snapshot fits, the unscaled snapshot is returned without
		// an extra copy.
		if (needResize || zoom != 1) {
			resultImage = resize(resultImage, width, height);
		}
		return resultImage;
	}

	/**
	 * Draws the whole source, stretched, into a new image of the target size and then disposes the
	 * source. Callers must use only the returned image afterwards.
	 */
	private static org.eclipse.swt.graphics.Image resize(org.eclipse.swt.graphics.Image image, int width, int height) {
		org.eclipse.swt.graphics.Image scaled = new org.eclipse.swt.graphics.Image(Display.getDefault(), width, height);
		GC gc = new GC(scaled);
		gc.setAntialias(1);
		gc.setInterpolation(2);
		gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 0, 0, width, height);
		gc.dispose();
		image.dispose();
		return scaled;
	}

	/**
	 * Reads the zoom from the active flow editor's viewer and assumes its root edit part is a
	 * ScalableRootEditPart. With no active flow editor it returns 1, so no scaling takes place.
	 */
	private static double getCurrentZoom() {
		MessageFlowEditor flowEditorFromActivePage = getFlowEditorFromActivePage();
		if (flowEditorFromActivePage != null) {
			ScrollingGraphicalViewer viewer = (ScrollingGraphicalViewer) flowEditorFromActivePage.getViewer();
			ScalableRootEditPart editPart = ((ScalableRootEditPart) viewer.getRootEditPart());
			ZoomManager zoomManager = editPart.getZoomManager();
			return zoomManager.getZoom();
		}
		return 1;
	}

	/**
	 * Height in pixels of the active viewer's control. The fixed 600 is the limit used when no
	 * flow editor is active.
	 */
	private static int getCanvasHeight() {
		MessageFlowEditor flowEditorFromActivePage = getFlowEditorFromActivePage();
		if (flowEditorFromActivePage != null) {
			return flowEditorFromActivePage.getViewer().getControl().getBounds().height;
		}
		return 600;
	}

	/**
	 * Width counterpart of getCanvasHeight, with the same 600 fallback when no flow editor is
	 * active.
	 */
	private static int getCanvasWidth() {
		MessageFlowEditor flowEditorFromActivePage = getFlowEditorFromActivePage();
		if (flowEditorFromActivePage != null) {
			return flowEditorFromActivePage.getViewer().getControl().getBounds().width;
		}
		return 600;
	}

	/**
	 * Same crop-from-scratch-image capture as getImageForPreview, but with no zoom and no size
	 * limit. The result is the figure at its unscaled bounds, as a new image.
	 */
	public static Image getImage(EntityEditPart<MessageFlowEntity> entityEditPart) {

		int xPosition = ((Figure) entityEditPart.getFigure()).getLocation().x;
		int yPosition = ((Figure) entityEditPart.getFigure()).getLocation().y;
		int width = entityEditPart.getFigure().getBounds().width;
		int height = entityEditPart.getFigure().getBounds().height;
		org.eclipse.swt.graphics.Image tmpImage = new org.eclipse.swt.graphics.Image(Display.getCurrent(),
				xPosition + width, yPosition + height);
		org.eclipse.swt.graphics.Image resultImage = new org.eclipse.swt.graphics.Image(Display.getCurrent(), width,
				height);
		GC gc = new GC(tmpImage);
		entityEditPart.getFigure().paint(new SWTGraphics(gc));
		gc.copyArea(resultImage, xPosition, yPosition);
		gc.dispose();
		tmpImage.dispose();
		return resultImage;
	}

	/**
	 * Returns the descriptor the registry already holds for the definition id. Only when none is
	 * registered yet is the given icon stored and returned. Later calls with a different icon
	 * still get the first one.
	 */
	public static ImageDescriptor getOrCreateIconDescriptorFromCache(NodeDefinition containerDefinition,ImageDescriptor icon, Optional<IMuleModuleManager> muleProject) {
		return createAndCachePaletteIcon(containerDefinition, icon);

	}

	/**
	 * Makes sure the descriptor is registered, then returns the image the registry holds under the
	 * same definition id.
	 */
	public static org.eclipse.swt.graphics.Image getOrCreateIconImageFromCache(NodeDefinition containerDefinition,ImageDescriptor icon, Optional<IMuleModuleManager> muleProject) {
		createAndCachePaletteIcon(containerDefinition, icon);
		return  FigureImageRegistry.getDefault().get(containerDefinition.getId());

	}

	/**
	 * The severity decorator, when present, is added before the other overlays. createImage builds
	 * a new composite image from the base image plus all decorations.
	 */
	public static org.eclipse.swt.graphics.Image getCompleteImage(org.eclipse.swt.graphics.Image image, ImageDescriptor[] overlays,ImageDescriptor severityDecorator, com.google.common.base.Optional<MessageFlowNode> node) {
		OverlayImageIcon overlayIcon = new OverlayImageIcon(image);
		if (severityDecorator != null) {
			overlayIcon.addDecoration(new ImageDecorator(severityDecorator, 0));
		}
		overlayIcon.addDecorations(overlays);
		org.eclipse.swt.graphics.Image resultImageOverlay = overlayIcon.createImage();

		return resultImageOverlay;
	}

	/**
	 * Registration is keyed by definition id, and the first descriptor stored for an id wins.
	 */
	private static ImageDescriptor createAndCachePaletteIcon(
			NodeDefinition containerDefinition, ImageDescriptor icon) {
		ImageDescriptor cachedImage=FigureImageRegistry.getDefault().getImageDescriptor(containerDefinition.getId());
		if (cachedImage == null) {
			FigureImageRegistry.getDefault().register(containerDefinition.getId(), icon);
			return icon;
		}else{
			return cachedImage;
		}
	}
	
	/**
	 * Expands each given figure with GetAllFigureChildren and concatenates the results in list
	 * order. It then posts a single FigureDisposedEvent carrying that flat list.
	 */
	public static void fireDisposedIFigureEvent(List<IFigure> figures){
		EventBus eventBus = UtilsPlugin.getEventBus();
		List<IFigure> children = FluentIterable.from(figures).transformAndConcat(new GetAllFigureChildren()).toList();
    	IEvent<?> event = new FigureDisposedEvent(children);
		eventBus.fireEvent(event);
	}

	/**
	 * Exports a figure as an image with the theme background. It temporarily makes the figure
	 * opaque, sets that colour and applies theme styling. It then paints the whole viewport
	 * contents and crops the figure's rectangle, so anything drawn over that area is included. The
	 * figure's opacity and background colour are put back before returning.
	 */
	public static org.eclipse.swt.graphics.Image getImageToExport(EntityEditPart<?> entityEditPart) {
		Figure theFigure = (Figure) entityEditPart.getFigure();
		Color originalBackgroundColor = theFigure.getBackgroundColor();
		Boolean originalIsOpaque = theFigure.isOpaque();
		theFigure.setOpaque(true);
		theFigure.setBackgroundColor(getBackgroundColorForExport());
		ThemeUtils.applyStylingTo(theFigure);
		int xPosition = theFigure.getLocation().x;
		int yPosition = theFigure.getLocation().y;
		int width = theFigure.getBounds().width;
		int height = theFigure.getBounds().height;
		org.eclipse.swt.graphics.Image tmpImage = new org.eclipse.swt.graphics.Image(Display.getCurrent(),
				xPosition + width, yPosition + height);
		org.eclipse.swt.graphics.Image resultImage = new org.eclipse.swt.graphics.Image(Display.getCurrent(), width,
				height);
		GC gc = new GC(tmpImage);
		// The root edit part's figure is cast to a Viewport. Its contents layer is painted instead
		// of the single figure, so the capture matches what the canvas shows at that spot.
		GraphicalEditPart rootEditPart = (GraphicalEditPart) entityEditPart.getRoot();
		Viewport viewport = (Viewport) rootEditPart.getFigure();
		IFigure figure = viewport.getContents();
		SWTGraphics graphics = new SWTGraphics(gc);
		figure.paint(graphics);
		gc.copyArea(resultImage, xPosition, yPosition);
		//Releasing GC/SWT.Grahpics instances assiociated to the image
		graphics.dispose();
		if(!gc.isDisposed()){
			gc.dispose();
		}
		if(!tmpImage.isDisposed()){
			tmpImage.dispose();
		}
		// Restores the values saved on entry, so the figure on the canvas keeps its own look after
		// the export.
		theFigure.setOpaque(originalIsOpaque);
		theFigure.setBackgroundColor(originalBackgroundColor);

		return resultImage;
	}

	private static Color getBackgroundColorForExport() {
		return ThemeUtils.getCurrentTheme().getBackgroundColor();
	}

	/**
	 * Builds a grid-less scrolling viewer whose control is parented to the active workbench
	 * window's shell, so an active window is required. The factory has to be set before
	 * setContents, because GEF creates the contents edit part through the factory at that point.
	 */
	public static GraphicalViewer createViewer(IMuleProject muleProject,MuleConfigurationDecorator muleConfigurationDecorator) {
		ScrollingGraphicalViewer viewer = new ScrollingGraphicalViewerWithoutGrid();

		viewer.createControl(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		ScalableRootEditPart root = new ScalableRootWithoutGridEditPart();
		viewer.setRootEditPart(root);
		viewer.getControl().setBackground(ColorConstants.white);
		viewer.setEditPartFactory(new MessageFlowEditPartFactory(muleProject));
		viewer.setContents( muleConfigurationDecorator);

		return viewer;
	}

	/**
	 * Falls back from doc:name, to the element name, to "Unknown". Guava's or(Optional) keeps the
	 * first present value. Examples: "<foo doc:name=\"Bar\">" gives "Bar", "<foo a=\"1\">" gives
	 * "foo", and "<ns:foo>" gives "Unknown".
	 */
	public static String getUnknownName(UnknownNode node) {
		String content = node.getContent();
		return lookForPattern(DOC_NAME_REGEX, content).or(lookForPattern(NAME_PATTERN_REGEX, content)).or("Unknown");
	}

	/**
	 * Uses the first match found by find() and returns its group 1. Absent means no match; the
	 * content must not be null.
	 */
	private static Optional<String> lookForPattern(Pattern regexPattern, String content) {
		Matcher matcher = regexPattern.matcher(content);
		if (matcher.find()) {
			return Optional.fromNullable(matcher.group(1));
		}
		return Optional.absent();
	}

	/**
	 * Nodes report their own type, and the configuration root gets the fixed core root type id.
	 * Any other entity yields null, so callers must handle it.
	 */
	public static String getType(IMessageFlowEntity entity) {
		if(entity instanceof IMessageFlowNode){
			return ((IMessageFlowNode) entity).getType();
		}else if (entity instanceof MuleConfiguration){
			return "http://www.garletia.org/schema/mule/core/mule";
		}else{
			return null;
		}
	}

	/**
	 * Every entity that is not a node, not only the configuration root, gets the core root
	 * definition from the module manager.
	 */
	public static NodeDefinition getDefinition(IMessageFlowEntity entity) {
		if(entity instanceof IMessageFlowNode){
			return ((IMessageFlowNode) entity).getDefinition();
		}else{
			return MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/mule");
		}
		
	}

	/**
	 * Looks through every open multi-page flow editor without stopping early, so the last one
	 * whose configuration equals muleConfig wins. If none matches, the configuration's file from
	 * the project cache is opened. The result is empty when the opened part is not a multi-page
	 * flow editor. A PartInitException is rethrown wrapped in a RuntimeException.
	 */
	public static java.util.Optional<MultiPageMessageFlowEditor> getOrOpenMultiPageEditorFor(MuleConfiguration muleConfig, IMuleProject muleProject) {
		java.util.Optional<MultiPageMessageFlowEditor> multiPageEditorForFile = java.util.Optional.empty();
		Collection<MultiPageMessageFlowEditor> openMultipageMessageFlowEditors = getOpenMultipageMessageFlowEditors();
		for(MultiPageMessageFlowEditor editor:openMultipageMessageFlowEditors) {
			if (editor.getMuleConfiguration().equals(muleConfig)) {
				multiPageEditorForFile = java.util.Optional.of(editor);
			}
		}
		// ofNullable turns the null returned by the opener for a non-flow editor part into an
		// empty Optional.
		return java.util.Optional.ofNullable(multiPageEditorForFile.orElseGet(() -> {
			IFile targetConfigurationFile = muleProject.getConfigurationsCache().getConfigurationFile(muleConfig);
			try {
				IEditorPart openEditorForFile = UiUtils.openEditorForFile(targetConfigurationFile);
				if(!(openEditorForFile instanceof MultiPageMessageFlowEditor)) {
					return null;
				}
				return (MultiPageMessageFlowEditor) openEditorForFile;
			} catch (PartInitException e) {
				throw new RuntimeException(e);
			}
		}));
	}

	public static Collection<MultiPageMessageFlowEditor> getOpenMultipageMessageFlowEditors() {
		return getOpenMultipageMessageFlowEditors(false);
	}

	/**
	 * Only the active window's active page is searched; an empty list is returned when either is
	 * missing. With restore true, IEditorReference.getPart instantiates editors not yet restored.
	 * With false, such references give null and are skipped by the instanceof check.
	 */
	public static Collection<MultiPageMessageFlowEditor> getOpenMultipageMessageFlowEditors(boolean restore) {
		Collection<MultiPageMessageFlowEditor> editorsCollection = new ArrayList<>();
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return editorsCollection;
		}
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if (activePage == null) {
			return editorsCollection;
		}
		IEditorReference[] editorReferences = activePage.getEditorReferences();
		for (IEditorReference iEditorRef : editorReferences) { // foreach editor
			IWorkbenchPart part = iEditorRef.getPart(restore);
			if (part instanceof MultiPageMessageFlowEditor) {
				MultiPageMessageFlowEditor editorPart = (MultiPageMessageFlowEditor) part;
				editorsCollection.add(editorPart);
			}
		}
		return editorsCollection;
	}

	/**
	 * Maps each open multi-page editor to its embedded flow editor, keeping the same order.
	 */
	public static Collection<MessageFlowEditor> getOpenMessageFlowEditors() {
		Collection<MultiPageMessageFlowEditor> openMultipageMessageFlowEditors = getOpenMultipageMessageFlowEditors();
		ArrayList<MessageFlowEditor> editors = new ArrayList<MessageFlowEditor>();
		for (MultiPageMessageFlowEditor multiPageMessageFlowEditor : openMultipageMessageFlowEditors) {
			editors.add(multiPageMessageFlowEditor.getFlowEditor());
		}
		return editors;
	}

	/**
	 * Climbs the edit-part tree to the nearest ancestor whose entity is a flow or subflow, or a
	 * node that is not a Compartment, so compartments are skipped. The flow and subflow test runs
	 * first, so those are returned whatever their class. The result is null at the root or at any
	 * parent whose model is not an EntityDecorator. Such parents are assumed to be EntityEditPart
	 * instances for the recursive cast.
	 */
	public static IMessageFlowNode getParentMessageFlowNode(EntityEditPart<MessageFlowEntity> editPart) {
		EditPart parent=editPart.getParent();
		if(parent==null){
			return null;
		}
		Object parentModel=parent.getModel();
		if(parentModel instanceof EntityDecorator){
			IMessageFlowEntity entity=((EntityDecorator) parentModel).getEntity();
			if(ModelUtils.isFlowOrSubflow(entity)){
				return (IMessageFlowNode) entity;
			}else if(entity instanceof IMessageFlowNode && !(entity instanceof Compartment)){
				return (IMessageFlowNode) entity;
			}else{
				return getParentMessageFlowNode((EntityEditPart<MessageFlowEntity>) parent);
			}
		}else{
			return null;
		}
	}

	/**
	 * Parses the path into a MulePath and formats it again, so the string comes back in the form
	 * MulePath.toPath produces.
	 */
	public static String mulePathToStudioPath(String path) {
		String studioPath=MulePath.fromPath(path).toPath();
		return studioPath;
	}

	/**
	 * A null path is not a source path. Otherwise only the last node's marker decides.
	 */
	public static boolean isSourcePath(MulePath path) {
		if(path==null){
			return false;
		}
		return path.getLastNode().getMarker().equals("source");
	}

	public static MulePath findMulePathForEntity(IMuleProject muleProject, MuleConfiguration muleConfig, IMessageFlowEntity entityToFind) {
		return muleConfig.getPathFor(entityToFind, muleProject);
	}

	/**
	 * Searches open flow editors in order and returns a reference built from the first
	 * configuration that yields a path for the entity. Each editor's model root entity is assumed
	 * to be a MuleConfiguration. The result is null when no open editor contains the entity.
	 */
	public static MessageFlowEntityRef findMulePathForEntityInOpenEditors(IMessageFlowEntity entityToFind) {
		Collection<MultiPageMessageFlowEditor> openFlowEditors = getOpenMultipageMessageFlowEditors();
		for (MultiPageMessageFlowEditor multiPageMessageFlowEditor : openFlowEditors) {
			MessageFlowEditor flowEditor = multiPageMessageFlowEditor.getFlowEditor();
			if(flowEditor!=null){
				MulePath pathFound=findMulePathForEntity(flowEditor.getMuleProject(),(MuleConfiguration)flowEditor.getModelRoot().getEntity(),entityToFind);
				if(pathFound!=null){
					MessageFlowEntityRef toRet=new MessageFlowEntityRef(flowEditor.getMuleConfiguration(),flowEditor.getMuleProject(),pathFound);
					return toRet;
				}
			}
		}
		return null;
	}

	/**
	 * The flow name inside the path selects which open configuration to search, and the full path
	 * is then resolved within it. The result is null when no open editor in the project has a flow
	 * or a named exception strategy with that name.
	 */
	public static MessageFlowEntity findEntityForMulePathInOpenEditors(String path,String projectName) {
		MulePath fromPath = MulePath.fromPath(path);
		String flowName = fromPath.getFlowName();
		MuleConfiguration muleConfiguration = findMuleConfigurationWithElementInOpenEditors(flowName,projectName);
		if(muleConfiguration==null){
			return null;
		}
		MessageFlowEntity toReturn = muleConfiguration.getEntityFor(fromPath);
		return toReturn;
	}

	/**
	 * Returns the first open configuration in the project that has a flow, or a global exception
	 * strategy, with the given name; flows are checked before global entries in each editor.
	 * File-based editors are matched on the second '/' segment of their file path. For
	 * "/proj/src/app.xml" the split gives ["", "proj", ...], so index 1 is "proj". A null
	 * projectName skips that filter for file-based editors, while in-memory editors never match a
	 * null name.
	 */
	private static MuleConfiguration findMuleConfigurationWithElementInOpenEditors(String flowName, String projectName){
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return null;
		}
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		IEditorReference[] editorReferences = activePage.getEditorReferences();
		for (IEditorReference editorRef : editorReferences) { // foreach editor
			IWorkbenchPart part = editorRef.getPart(false);
			// Editors not yet restored give a null part and are skipped, as are parts of any other
			// editor type.
			if (part == null || !(part instanceof MultiPageMessageFlowEditor)) {
				continue;
			}
			MultiPageMessageFlowEditor multiPageMessageFlowEditor = (MultiPageMessageFlowEditor) part;
			if(multiPageMessageFlowEditor.getInputFile() instanceof InMemoryConfigurationFile){
				boolean matchesProject=((InMemoryConfigurationFile)multiPageMessageFlowEditor.getInputFile()).getProject().getName().equals(projectName);
				if(!matchesProject){
					continue;
				}
			}else{
				if(projectName!=null && !multiPageMessageFlowEditor.getFilePath().split("/")[1].equals(projectName)){
					continue;
				}
			}
			MessageFlowEditor flowEditor = multiPageMessageFlowEditor.getFlowEditor();
    		MuleConfiguration muleConfig=(MuleConfiguration)flowEditor.getModelRoot().getEntity();
    		List<Container> flows = muleConfig.getFlows();
    		for(Container flow : flows){
    			if(flow.getName().equals(flowName)){
    				return muleConfig;
    			}
    		}
    		List<IMessageFlowEntity> entries = muleConfig.getGlobalEntries();
    		for(IMessageFlowEntity value : entries){
	    		if (value instanceof MessageFlowNode) {
	    			MessageFlowNode node = (MessageFlowNode) value;
	    			if(isExceptionStrategy(node)){
	    				// Exception strategies are matched on their "name" property, found through
	    				// getPropertyValue and so also inside nested property collections.
	    				if(flowName.equals(MessageFlowUtils.getPropertyValue((IPropertyCollectionReadCapability) node.getProperties(), "name"))){
	    					return muleConfig;
	    				}
	    			}
	    		}
    		}
		}
		return null;
	}

	/**
	 * The event carries the design context's current project, not a project taken from the entity.
	 */
	public static void fireCreatedEvent(IMessageFlowEntity entity) {
		EventBus eventBus = UtilsPlugin.getEventBus();
		CreatedElementOnCanvasEvent event = new CreatedElementOnCanvasEvent(MuleCorePlugin.getDesignContext().getMuleProject(),entity);
		eventBus.fireEvent(event );
	}
	
	/**
	 * Depth-first lookup. The direct properties at this level are scanned first, then each nested
	 * collection in order, recursively, and the first name match wins. Example: "name" at both the
	 * top level and in a nested collection returns the top-level value. A direct match whose value
	 * is null is returned at once and stops the search, but a null coming back from a nested
	 * collection lets the search go on to the next one.
	 */
	public static <PC extends IPropertyCollectionReadCapability<PC, P>, P extends IReadOnlyProperty> String getPropertyValue(
			IPropertyCollectionReadCapability<PC, P> propCol, String propertyName) {
		List<? extends IReadOnlyProperty> properties = propCol.getProperties();
		if(properties!=null) {
			for(IReadOnlyProperty p: properties) {
				if(p.getName().equals(propertyName))
					return p.getValue();
			}
		}
		List<? extends IPropertyCollectionReadCapability<PC, P>> propertyCollections = propCol.getPropertyCollections();
		if(propertyCollections!=null) {
			for(IPropertyCollectionReadCapability<PC, P> pc:propertyCollections) {
				String propertyValue = getPropertyValue(pc,propertyName);
				if(propertyValue!=null) {
					return propertyValue;
				}
			}
		}
		return null;
	}
	
	/**
	 * Delegates to the core check for nodes; any other entity is not an exception strategy.
	 */
	public static boolean isExceptionStrategy(IMessageFlowEntity entity) {
		if(entity instanceof IMessageFlowNode){
			IMessageFlowNode node = (IMessageFlowNode) entity;
			return CoreUtils.isExceptionStrategy(node);
		}
		return false;
	}

	/**
	 * Null when there is no active editor or it is not a multi-page flow editor.
	 */
	public static MessageFlowEditor getFlowEditorFromActivePage() {
		MultiPageMessageFlowEditor multiPageMessageFlowEditor = getMultiPageMessageFlowEditor();
		return multiPageMessageFlowEditor!=null?multiPageMessageFlowEditor.getFlowEditor():null;
	}

	/**
	 * Needs an active flow editor whose control is a FigureCanvas. The client area's x and y give
	 * how far the view is scrolled.
	 */
	public static Rectangle getFlowEditorScrollOffset() {
		FigureCanvas control = (FigureCanvas)getFlowEditorFromActivePage().getViewer().getControl();
		return control.getViewport().getClientArea();
	}

	/**
	 * The active editor's configuration decorator wraps the MuleConfiguration returned here. The
	 * result is null when no flow editor is active.
	 */
	public static MuleConfiguration getMuleConfigFromActivePage() {
		MessageFlowEditor flowEditor = getFlowEditorFromActivePage();
		if(flowEditor == null) {
			return null;
		}
		MuleConfiguration muleConfig = (MuleConfiguration) flowEditor.getMuleConfigurationDecorator().getEntity();
		return muleConfig;
	}
	
	/**
	 * Brings the XML page of the active flow editor in line with its configuration after the model
	 * was changed outside the editor's pages. Without an active flow editor nothing is done.
	 */
	public static void updateXMLEditorFromMuleConfiguration() {
		MultiPageMessageFlowEditor editor = getMultiPageMessageFlowEditor();
		if (editor != null) {
			editor.updateSourceFromFlow();
		}
	}

	/**
	 * Null when there is no active page, no active editor, or the active editor is of another
	 * type.
	 */
	public static MultiPageMessageFlowEditor getMultiPageMessageFlowEditor() {
		Optional<IWorkbenchPage> activePage = getActiveWorkbenchPage();
		if (activePage.isPresent()) {
			IEditorPart activeEditor = activePage.get().getActiveEditor();
			if (activeEditor == null) {
				return null;
			} else if (!(activeEditor instanceof MultiPageMessageFlowEditor)) {
				return null;
			}
			return (MultiPageMessageFlowEditor) activeEditor;
		}
		return null;
	}
	
	/**
	 * Each missing link in the chain (workbench, active window, active page) gives absent rather
	 * than null.
	 */
	public static Optional<IWorkbenchPage> getActiveWorkbenchPage() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return Optional.absent();
		}
		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return Optional.absent();
		}
		return Optional.fromNullable(activeWorkbenchWindow.getActivePage());
	}

	/**
	 * Only compartments and splitters count. This test is separate from getChildren, which can
	 * still return entries for other kinds such as containers.
	 */
	public static boolean hasChildren(IMessageFlowEntity messageFlowNode) {
		if (!(messageFlowNode instanceof Compartment)
				&& !(messageFlowNode instanceof SplitterNode)) {
			return false;
		}
		return true;
	}

	/**
	 * A visitor fills a holder and the holder's value is returned. The initial empty list comes
	 * back for any entity that no overridden visit method sets, including global elements. A
	 * container yields its lane list itself. A nested container or a lane yields a new list of its
	 * entries. A compartment yields all its lanes' entries flattened in lane order, and a splitter
	 * yields the result for its compartment.
	 */
	@SuppressWarnings("unchecked")
	public static List<? extends IMessageFlowEntity> getChildren(IMessageFlowEntity messageFlowNode) {
		final ObjectHolder<List<? extends IMessageFlowEntity>> children = new ObjectHolder<List<? extends IMessageFlowEntity>>(new ArrayList<>());
		messageFlowNode.accept(new MessageFlowEntityVisitorAdapter() {
			@Override
			public void visitGlobalElement(GlobalElement globalElement) {
			}
			@Override
			public void visitContainer(Container container) {
				children.set(container.getLanes());
			}
			@Override
			public void visitNestedContainer(NestedContainer nestedContainer) {
				ArrayList<IMessageFlowEntity> innerElements = new ArrayList<IMessageFlowEntity>();
				addCompartmentLane(nestedContainer, innerElements);
				children.set(innerElements);
			}
			// Appends the lane's entries in order to the list being built, so the caller's list
			// can gather several lanes.
			protected void addCompartmentLane(CompartmentLane compartmentLane, ArrayList<IMessageFlowEntity> innerElements) {
				@SuppressWarnings("rawtypes")
				List<IMessageFlowEntity> compartmentLaneEntries = compartmentLane.getCompartmentLaneEntries();
				for (IMessageFlowEntity compartmentLaneEntry : compartmentLaneEntries) {
					innerElements.add(compartmentLaneEntry);
				}
			}

			@Override
			public void visitCompartment(Compartment compartment) {
				List<CompartmentLane> lanes = compartment.getLanes();
				ArrayList<IMessageFlowEntity> innerElements = new ArrayList<IMessageFlowEntity>();
				for (CompartmentLane compartmentLane : lanes) {
					addCompartmentLane(compartmentLane, innerElements);
				}
				children.set(innerElements);
			}

			@Override
			public void visitCompartmentLane(CompartmentLane lane) {
				ArrayList<IMessageFlowEntity> innerElements = new ArrayList<IMessageFlowEntity>();
				addCompartmentLane(lane, innerElements);
				children.set(innerElements);
			}

			@Override
			public void visitSplitterNode(final SplitterNode splitterNode) {
				// Re-enters the same visitor, so the compartment branch sets the holder with its
				// flattened lane entries.
				splitterNode.getCompartment().accept(this);
			}

		});
		return children.get();
	}

	/**
	 * Builds a detached copy of the node, then has every page of the host save its edits into that
	 * copy and into a fresh map. The map then replaces the copy's properties. syncExec runs the
	 * save on the UI thread and blocks until it is done, so the caller may be a background thread.
	 * Each host page must be a MessageFlowNodeComposite, or the cast fails.
	 */
	public static MessageFlowNode generateNodeToTest(final IMessageFlowNode node, final ISimpleHost simpleHost) {
		MessageFlowNode nodeToTest = MessageFlowUtils.generateNodeToTest(node,node.getProperties());
		final PropertyCollectionMap updated = new PropertyCollectionMap();
		Display.getDefault().syncExec(() -> {
			for (final Composite current : simpleHost.getAllPages()) {
				((MessageFlowNodeComposite) current).saveTo(nodeToTest, updated);
			}
		});
		org.mule.tooling.model.messageflow.PropertyCollection updatedProperty = updated.asPropertyCollection();
		nodeToTest.setProperties(updatedProperty);
		// The component id is copied once more after the properties are replaced, on top of the
		// copy made in the two-argument overload.
		ComponentId.copyComponentId(node, nodeToTest);
		return nodeToTest;
	}
	
	/**
	 * Builds a new node with the old node's identity and definition but with newProperties. A node
	 * in the endpoints category that is an EndpointNode becomes a bare EndpointNode with the same
	 * direction. Any other node is created by the factory in a transformer context over the old
	 * node's own document, with the direction passed only for endpoint nodes. The id, entity id,
	 * type, definition and name are then copied across, and the properties are copied from
	 * newProperties.
	 */
	public static MessageFlowNode generateNodeToTest(IMessageFlowNode nodeWithOldProperties, IReadOnlyPropertyCollection newProperties) {
		ICategory category = CoreUtils.getCategory(nodeWithOldProperties);
		NodeDefinition nodeDefinition = nodeWithOldProperties.getDefinition();
		final MessageFlowNode nodeToTest;
		if (category == Category.ENDPOINTS && nodeWithOldProperties instanceof EndpointNode) {
			EndpointNode endpoint = new EndpointNode(new DefaultNodeNameProvider());
			endpoint.setDirection(((EndpointNode) nodeWithOldProperties).getDirection());
			nodeToTest = endpoint;
		} else {
			IDocumentWrapper documentWrapper = nodeWithOldProperties.getElement().getDocument();
			IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), documentWrapper);
			Optional<EndpointDirection> direction = nodeWithOldProperties instanceof EndpointNode ? Optional.of(((EndpointNode) nodeWithOldProperties).getDirection()) : Optional.absent();
			nodeToTest = (MessageFlowNode) MessageFlowFactory.create(nodeDefinition, direction, context);
		}
		ComponentId.copyComponentId(nodeWithOldProperties, nodeToTest);
		nodeToTest.setEntityId(nodeWithOldProperties.getEntityId());
		nodeToTest.setType(nodeDefinition.getId());
		nodeToTest.setDefinition(nodeDefinition);
		nodeToTest.setName(nodeWithOldProperties.getName());
		PropertiesUtils.copyPropertyCollection(nodeToTest, (IPropertyCollectionReadCapability) newProperties);
		return nodeToTest;
	}

	/**
	 * Same idea as the host-based overload, but the edits come from the given pages through
	 * updatedPropertiesProvider, which is applied to the copy.
	 */
	public static IMessageFlowNode getMessageFlowNodeWithUpdatedProperties(IMessageFlowNode messageFlowNode, List<MessageFlowNodeComposite> pages) {
		IMessageFlowNode updatedMessageFlowNode = generateNodeToTest(messageFlowNode,messageFlowNode.getProperties());
		final Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider = updatedPropertiesProvider(pages);
		updatedMessageFlowNode.setProperties(updatedPropertiesProvider.apply(updatedMessageFlowNode).asPropertyCollection());
		return updatedMessageFlowNode;
	}
	
	public static boolean checkNodeEquality(IMessageFlowNode leftNode, IMessageFlowNode rightNode) {
		return MessageFlowUtils.checkNodeEquality(leftNode, leftNode.getProperties(), rightNode, rightNode.getProperties());
	}
	
	/**
	 * Nulls are never equal, and identical or equals-equal nodes always are. Otherwise both nodes
	 * must be of the same class and agree on type, entity id, name, category and their properties
	 * with internal attributes removed. So two nodes that differ only in an internal attribute are
	 * equal. A null type, entity id or name on the left node throws instead of returning false.
	 */
	public static boolean checkNodeEquality(IMessageFlowNode leftNode,
			IReadOnlyPropertyCollection leftProperties, IMessageFlowNode rightNode, IReadOnlyPropertyCollection rightProperties) {
		if (leftNode == null || rightNode == null) {
			return false;
		}
		if (leftNode.equals(rightNode)) {
			return true;
		}
		if (!leftNode.getClass().equals(rightNode.getClass())) {
			return false;
		}
		if (PropertiesUtils.removeAllInternalAttribues(leftProperties).equals(PropertiesUtils.removeAllInternalAttribues(rightProperties))
				&& leftNode.getType().equals(rightNode.getType()) && leftNode.getEntityId().equals(rightNode.getEntityId())
				&& leftNode.getName().equals(rightNode.getName()) && CoreUtils.getCategory(leftNode).equals(CoreUtils.getCategory(rightNode))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Nodes give their own name and unknown nodes the name parsed from their XML. Every other
	 * entity gets an empty string, never null.
	 */
	public static String getName(IMessageFlowEntity entity) {
		if(entity instanceof IMessageFlowNode){
			return ((IMessageFlowNode)entity).getName();
		}else if (entity instanceof UnknownNode){
			return getUnknownName((UnknownNode) entity);
		}else{
			return "";
		}
	}
	
	/**
	 * Converts the screen cursor to control coordinates and adds the viewport's scroll origin to
	 * get diagram coordinates. Example: cursor at (100,50) in the control with the view scrolled
	 * to (300,0) gives (400,50). Zoom is not taken into account. The result is null when no flow
	 * editor is active.
	 */
	public static Point getCursorPosition(){
		MessageFlowEditor flowEditor = getFlowEditorFromActivePage();
		if (flowEditor!=null){
			Display display = Display.getDefault();
			org.eclipse.swt.graphics.Point point = flowEditor.getViewer().getControl().toControl(display.getCursorLocation());
			FigureCanvas figureCanvas = (FigureCanvas)flowEditor.getViewer().getControl();
			Point location = figureCanvas.getViewport().getViewLocation();
			Point resultPoint = new Point(point.x + location.x, point.y + location.y);
			return resultPoint;
		}
		return null;
	}

	/**
	 * True only when the argument is a NestedContainer whose type id equals the given lane type
	 * id; any other argument gives false.
	 */
	private static boolean isFlowNestedContainer(EditPart editPart, String nestedContainerType) {
		if (!(editPart instanceof NestedContainer)) {
			return false;
		}
		NestedContainer nested = (NestedContainer) editPart;
		boolean isFlowNested = nested.getType().equals(nestedContainerType);
		return isFlowNested;
	}

	/*
	 * Nested means Source/Process/ES
	 */
	public static boolean isFlowNested(EditPart editPart) {
		if (isFlowInput(editPart) || isFlowProcess(editPart) || isFlowES(editPart)) {
			return true;
		}
		return false;
	}

	/**
	 * This test and the two below it each compare against a fixed lane type id: inbound lane,
	 * message-processor lane and exception-strategy lane.
	 */
	public static boolean isFlowInput(EditPart editPart) {
		return isFlowNestedContainer(editPart, "http://www.garletia.org/schema/mule/core/inboundCompartmentLane");
	}

	public static boolean isFlowProcess(EditPart editPart) {
		return isFlowNestedContainer(editPart, "http://www.garletia.org/schema/mule/core/messageProcessorsLane");
	}

	public static boolean isFlowES(EditPart editPart) {
		return isFlowNestedContainer(editPart, "http://www.garletia.org/schema/mule/core/exceptionStrategyLane");
	}

	/**
	 * Applies the model test to the entity behind a container edit part; any other edit part is
	 * not a flow.
	 */
	public static boolean isFlow(EditPart editPart) {
		return validateContainerEditPart(editPart, ModelUtils::isFlow);
	}

	public static boolean isSubFlow(EditPart editPart) {
		return validateContainerEditPart(editPart, ModelUtils::isSubflow);
	}
	
	public static boolean isErrorHandler(EditPart editPart) {
		return validateContainerEditPart(editPart, ModelUtils::isErrorHandler);
	}

	/**
	 * Shared by the flow, subflow and error-handler checks. It unwraps the container's decorated
	 * entity and tests it, and non-container edit parts always give false.
	 */
	private static boolean validateContainerEditPart(EditPart editPart, Predicate<IMessageFlowEntity> validator) {
		if (editPart instanceof ContainerEditPart) {
			ContainerEditPart container = (ContainerEditPart) editPart;
			IMessageFlowEntity model = container.getEntityDecorator().getEntity();
			return validator.test(model);
		}
		return false;
	}

	public static boolean isFlowOrSubflowEditPart(EditPart editPart) {
		if (isFlow(editPart) || isSubFlow(editPart)) {
			return true;
		}
		return false;
	}

	/**
	 * True exactly when the core model reports the entity as an inbound endpoint.
	 */
	public static boolean isFirstElementOnly(IMessageFlowEntity entity) {
		if (ModelUtils.isIndboundEndpoint(entity)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a replacement node for an inbound endpoint. A cloud-connector endpoint with a
	 * message-processor alternative becomes a fresh pattern node of that definition, and the old
	 * properties and name are not carried over. A cloud-connector endpoint without one becomes a
	 * new node that is still INBOUND, with copied properties and name. Every other endpoint
	 * becomes an OUTBOUND copy with the same properties and name. The node's definition must be an
	 * EndpointDefinition.
	 */
	public static MessageFlowEntity adaptOutboundFromInboundEndpoint(MuleConfiguration muleConfiguration, EndpointNode endpointNode) {
		MessageFlowNode result = null;
		EndpointDefinition definition=(EndpointDefinition) endpointNode.getDefinition();
		IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration); 
		if(definition.isCloudConnectorEndpoint()){
			String messageProcessorAlternative = DefinitionsHelper.getMessageProcessorAlternative(endpointNode.getType());
			if(messageProcessorAlternative!=null){
				result= MessageFlowFactory.createPatternNode(context, MuleCorePlugin.getModuleManager().getDefinition( messageProcessorAlternative));
			}else{
				result = MessageFlowFactory.createEndpointNode(context,definition, EndpointDirection.INBOUND);
				result.setProperties(PropertiesUtils.toWritablePropertyCollection((IPropertyCollectionReadCapability)endpointNode.getProperties()), false);
				result.setName(endpointNode.getName());
			}
		}else{
			result = MessageFlowFactory.createEndpointNode(context, definition, EndpointDirection.OUTBOUND);
			result.setProperties(PropertiesUtils.toWritablePropertyCollection((IPropertyCollectionReadCapability)endpointNode.getProperties()), false);
			result.setName(endpointNode.getName());
		}
		return result;
	}
	
	/**
	 * Connector means the definition's category id is one of four: global cloud connectors, JMS
	 * connectors, data sources or global connectors. A missing definition or category id gives
	 * false.
	 */
	public static boolean isConnector(MessageFlowNode messageFlowNode) {
		NodeDefinition nodeDefinition=messageFlowNode.getDefinition();
		if(nodeDefinition!=null && nodeDefinition.getCategoryId()!=null&&(nodeDefinition.getCategoryId().equals(Category.GLOBAL_CLOUD_CONNECTORS.getCategoryString()) || nodeDefinition.getCategoryId().equals(Category.JMS_CONNECTORS.getCategoryString()) || nodeDefinition.getCategoryId().equals(Category.DATA_SOURCES.getCategoryString())  || nodeDefinition.getCategoryId().equals(Category.GLOBAL_CONNECTORS.getCategoryString())   )){
			return true;
		}
		return false;
	}

	public static boolean isContainer(IMessageFlowNode node) {
		return node instanceof Container;
	}
	
	/**
	 * Only endpoint nodes with direction INBOUND qualify; other nodes and outbound endpoints give
	 * false.
	 */
	public static boolean isInboundEndpoint(IMessageFlowNode node) {
		if (node instanceof EndpointNode) {
			if (EndpointDirection.INBOUND.equals(((EndpointNode) node).getDirection())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the node's type with the fixed flow-reference type id; the constant is on the left,
	 * so a null type gives false.
	 */
	public static boolean isFlowRefNode(IMessageFlowNode node) {
		return "http://www.garletia.org/schema/mule/core/flow-ref".equals(node.getType());
	}
	
	/**
	 * Entities that are not nodes, and nodes of any other type, give false.
	 */
	public static boolean isBatchAggregator(MessageFlowEntity entity) {
		if(entity instanceof IMessageFlowNode) {
			IMessageFlowNode node = (IMessageFlowNode) entity;
			return "http://www.garletia.org/schema/mule/batch/aggregator".equals(node.getType());
		}
		return false;
	}

	/**
	 * Each get() builds a new detached copy with the node's current properties, so results from
	 * separate calls are not shared.
	 */
	public static Supplier<IMessageFlowNode> generateNodeToTestSupplier(final IMessageFlowNode messageFlowNode) {
		return () -> {
			return MessageFlowUtils.generateNodeToTest(messageFlowNode,messageFlowNode.getProperties());
		};
	}
	
	/**
	 * Returns a function that collects the pages' edits for a given node into a fresh map on the
	 * UI thread, blocking until done. BACKUP_STATE is set before each page saves and removed right
	 * after, so every page sees the flag during its own save and the returned map lacks it.
	 */
	public static Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider(final List<MessageFlowNodeComposite> pages) {
		return (currentElement) -> {
			final PropertyCollectionMap updated = new PropertyCollectionMap();
			Display.getDefault().syncExec(() -> {
				for (final MessageFlowNodeComposite current : pages) {
					updated.addProperty("BACKUP_STATE",Boolean.TRUE.toString());
					current.saveTo(currentElement, updated);
					updated.removeProperty("BACKUP_STATE");
				}
			});
			return updated;
		};

	}

	/**
	 * This overload and the two after it pass -1 as the XML order; all of them end in
	 * createElement(document, qName, xmlOrder).
	 */
	public static IElementWrapper createElement(IMessageFlowNode node, PropertyCollection collection) {
		return createElement(node, collection, -1);
	}
	
	public static IElementWrapper createElement(IDocumentWrapper document, NestedDefinition nestedDefinition) {
		return createElement(document,nestedDefinition,-1);
	}
	
	public static IElementWrapper createElement(IMessageFlowNode node, NodeDefinition nodeDefinition) {
		return createElement(node, nodeDefinition, -1);
	}
	
	/**
	 * The collection's name is turned into a definition id, and the nested definition found for it
	 * is cast to NodeDefinition before the element is built.
	 */
	public static IElementWrapper createElement(IMessageFlowNode node, PropertyCollection collection,int xmlOrder) {
		String nodeDefinitionId = PropertiesUtils.getNodeDefinitionId(collection.getName());
		NodeDefinition nodeDefinition=(NodeDefinition) MuleCorePlugin.getModuleManager().getNestedDefinition(nodeDefinitionId);		
		return createElement(node, nodeDefinition, xmlOrder);
	}
	
	/**
	 * The element is created in the node's own document, with the qualified name the definition's
	 * IQNameMeta service computes for this node.
	 */
	public static IElementWrapper createElement(IMessageFlowNode node, NodeDefinition nodeDefinition, int xmlOrder) {
		IDocumentWrapper document = node.getElement().getDocument();
		IQNameMeta qNameService = (IQNameMeta) nodeDefinition.getService(IQNameMeta.class);
		QName qName = qNameService.getQName((MessageFlowEntity)node);
		return createElement(document, qName, xmlOrder);
	}

	/**
	 * The qualified name is computed with a null entity, so it depends only on the nested
	 * definition.
	 */
	public static IElementWrapper createElement(IDocumentWrapper document, NestedDefinition nestedDefinition,int xmlOrder) {
		IQNameMeta qNameService = (IQNameMeta) nestedDefinition.getService(IQNameMeta.class);
		QName qName = qNameService.getQName(null);
		return createElement(document, qName, xmlOrder);
	}

	/**
	 * Creates the element and then records the XML order on it.
	 */
	public static IElementWrapper createElement(IDocumentWrapper document, QName qName, int xmlOrder) {
		final IElementWrapper newElement = document.createElement(qName);
		setElementXmlOrder(newElement, xmlOrder);
		return newElement;
	}
	
	/**
	 * The order is stored only on elements that are IConfigurableElement; other wrappers are left
	 * as they are.
	 */
	public static void setElementXmlOrder(IElementWrapper element, int xmlOrder) {
		if(element instanceof IConfigurableElement) {
			((IConfigurableElement)element).setXmlOrder(xmlOrder);
		}
	}
	

	/**
	 * Generates XML for a lane only when the compartment part's parent is a splitter part;
	 * otherwise the result is empty. The splitter node is pushed onto the context's entity stack
	 * before generation, so the generator sees it as the enclosing entity. A Route lane gets route
	 * XML and any other lane gets lane XML.
	 */
	public static java.util.Optional<IElementWrapper> generateSplitterLaneXml(IMuleProject project,EntityEditPart<?> compartmentPart, CompartmentLane lane) {
		EditPart parentOfParent = compartmentPart.getParent();
		if (parentOfParent instanceof SplitterEditPart) {
			IFlowTransformerContext context = NewFlowTransformerContext.create(project, compartmentPart.getMuleConfiguration());
			SplitterEditPart splitterPart = (SplitterEditPart) parentOfParent;
			SplitterNode splitterNode = (SplitterNode) splitterPart.getEntity();
			context.getEntityStack().push(splitterNode);
			IElementWrapper laneXmlElement = lane instanceof Route ? 
					MessageFlowFactory.generateRouteXml(context, (Route) lane) : 
						MessageFlowFactory.generateLaneXml(context, lane);
			return java.util.Optional.of(laneXmlElement);
		}
		return java.util.Optional.empty();
	}
	
	/**
	 * Recursively hides connections beneath the part. A collapsed entity part has its own
	 * connections hidden, but its children are not visited. Parts that are not entity parts are
	 * passed through and their children still processed.
	 */
	public static void hideFlowComponentConnections(AbstractGraphicalEditPart abstractGraphicalEditPart) {
		List<AbstractGraphicalEditPart> children = abstractGraphicalEditPart.getChildren();
		children.stream().filter(editPart -> editPart instanceof AbstractGraphicalEditPart ).map(editPart -> (AbstractGraphicalEditPart)editPart).forEach(editPart ->{ 
			boolean applied = hideConnection(editPart);
			if(applied) {
				hideFlowComponentConnections(editPart);
			}
		});
	}
	
	/**
	 * Mirror of hideFlowComponentConnections. Connections are shown recursively, and collapsed
	 * entity parts stop the descent after their own connections are shown.
	 */
	public static void showFlowComponentConnections(AbstractGraphicalEditPart abstractGraphicalEditPart) {
		List<AbstractGraphicalEditPart> children = abstractGraphicalEditPart.getChildren();
		children.stream().filter(editPart -> editPart instanceof AbstractGraphicalEditPart ).map(editPart -> (AbstractGraphicalEditPart)editPart).forEach(editPart ->{ 
			boolean applied = showConnection(editPart);
			if(applied) {
				showFlowComponentConnections(editPart);
			}
		});
	}

	/**
	 * Returns false only for a collapsed part, which tells the caller not to recurse into it.
	 */
	private static boolean showConnection(AbstractGraphicalEditPart editPart) {
		if(editPart instanceof EntityEditPart){
			EntityEditPart entity = (EntityEditPart)editPart;
			entity.showConnections();
			if(entity instanceof ICollapsibleEditPart) {
				if(((ICollapsibleEditPart) entity).isCollapsed()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Same contract as showConnection: the part's own connections are always hidden, and false
	 * means it is collapsed and should not be descended into.
	 */
	private static boolean hideConnection(AbstractGraphicalEditPart editPart) {
		if(editPart instanceof EntityEditPart){
			EntityEditPart entity = (EntityEditPart)editPart;
			entity.hideConnections();
			if(entity instanceof ICollapsibleEditPart) {
				if(((ICollapsibleEditPart) entity).isCollapsed()) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Needs an active flow editor. For a comment entity, the event is posted with false for the
	 * next sibling entity part, and nothing is posted when the comment is the last sibling or the
	 * next sibling is not an entity part. Example: siblings [A, C, B] with comment C post false
	 * for B. Any other entity gets the event with true for itself. Each event carries the active
	 * editor's config file and configuration.
	 */
	public static void firePreToggleCommentEvent(MessageFlowEntity messageFlowEntity) {
		MessageFlowEditor messageFlowEditor = getFlowEditorFromActivePage();
		IFile configFile = getFlowEditorFromActivePage().getInputXmlConfigFile();
		MuleConfiguration muleConfig = getMuleConfigFromActivePage();
		if(ModelUtils.isComment(messageFlowEntity)){
			EntityEditPart<?> editPart = messageFlowEditor.findEditPart(messageFlowEntity);
			List<?> siblings = editPart.getParent().getChildren();
				if(siblings.indexOf(editPart) != siblings.size()-1){
				Object nextEditPart = siblings.get(siblings.indexOf(editPart)+1);
				if(nextEditPart != null && nextEditPart instanceof EntityEditPart){
					ToggleCommentElementOnCanvasEvent toggleCommentElementOnCanvasEvent = new ToggleCommentElementOnCanvasEvent(false,
							MuleCorePlugin.getDesignContext().getMuleProject(), ((EntityEditPart) nextEditPart).getEntity(), configFile, muleConfig);
					UtilsPlugin.getEventBus().fireEvent(toggleCommentElementOnCanvasEvent);
				}
			}
		}else{
			ToggleCommentElementOnCanvasEvent toggleCommentElementOnCanvasEvent = new ToggleCommentElementOnCanvasEvent(true,
					MuleCorePlugin.getDesignContext().getMuleProject(), messageFlowEntity, configFile, muleConfig);
			UtilsPlugin.getEventBus().fireEvent(toggleCommentElementOnCanvasEvent);
		}
	}
}
