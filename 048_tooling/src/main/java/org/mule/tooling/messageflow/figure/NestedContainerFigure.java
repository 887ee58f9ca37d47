/*
 * Draws a nested container entity as a one-column grid with an optional gray title header above a
 * content figure. The content figure's layout comes from the container's definition. Children
 * given to add and remove are routed into the content figure, while the header and content
 * themselves are added through addToSuper. A light-gray prompt label fills the content while it
 * has no other children and is swapped out or back as children come and go. The definition is
 * looked up by entity type during construction and supplies the prompt text, layout factory id and
 * row number.
 */
package org.mule.tooling.messageflow.figure;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.swt.SWT;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.layout.ContainerLayoutFactory;
import org.mule.tooling.messageflow.layout.ContainerLayoutFactoryManager;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.module.NestedContainerDefinition;

public class NestedContainerFigure extends EntityFigure<NestedContainer> {

    /**
     * Lower bounds for the preferred size, so an empty container keeps a visible drop area.
     */
    protected int preferredEmptyWidth = 80;
    protected int preferredEmptyHeight = 50;

    private Figure contentFigure;
    private TextFlowLabel titleLabel;
    private IFigure titleFigure;
    private Label prompt;
    private NestedContainerDefinition definition;

    /**
     * Null when the two-argument constructor is used.
     */
    protected EditPart parentEditPart;

	public NestedContainerFigure(NestedContainer nestedContainer, boolean allowEdit) {
        this(nestedContainer, allowEdit, null);
    }

    public NestedContainerFigure(NestedContainer nestedContainer, boolean allowEdit, EditPart parentEditPart) {
        super(nestedContainer);
        this.parentEditPart = parentEditPart;

        // Zero margins and spacing let the header sit directly on top of the content area.
        GridLayout layout = new GridLayout(1, true);
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        setLayoutManager(layout);

        // A header is added only when the entity has a non-empty name, and the same flag later
        // sets the content's top margin.
        boolean shouldAddHeader = shouldDisplayTitleHeader();
        if (shouldAddHeader) {
			Figure header = createTitleFigure(nestedContainer, layout);
            setTitleFigure(header);
            // addToSuper bypasses the overridden add, which would otherwise put the header inside
            // the content figure.
            addToSuper(header);
        }
        // Has to run before createContentFigure, which reads the prompt text and layout factory id
        // from the definition.
        definition = (NestedContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition(getEntity().getType());
		Figure newContentFigure = createContentFigure(nestedContainer, shouldAddHeader);
        GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        setContentFigure(newContentFigure);
        // Added after the header, so it takes the second row and grabs the remaining space in both
        // directions.
        addToSuper(getContentFigure(), gridData);

		// Builds the decorator that the base class needs before overlays can be read.
		updateImageFigure();
        applyStyle();
    }

	public boolean shouldDisplayTitleHeader() {
		return StringUtils.isNotEmpty(getDisplayName());
	}

	public String getDisplayName() {
		return getEntity().getName();
	}

    protected Figure createContentFigure(NestedContainer nestedContainer, boolean shouldAddHeader) {
        Figure newContentFigure = new ContentFigure();
		Optional<ContainerLayoutFactory>  layoutFactory = getLayoutFactory();
		// Uses the factory registered under the definition's layout id when one exists, and
		// NestedContainerLayout otherwise.
		LayoutManager layoutManager = layoutFactory.isPresent() ? layoutFactory.get().create() : new NestedContainerLayout();
		newContentFigure.setLayoutManager(layoutManager);
        this.prompt= createPrompt(definition.getPrompt());
        // The prompt is the content's only child at first; add removes it when a real child
        // arrives.
        newContentFigure.add(prompt);

        // A 5-pixel top gap is added only when a header sits above, and there are 15 pixels on
        // each side.
        MarginBorder margin = new MarginBorder(shouldAddHeader ? 5 : 0 , 15, 0, 15);
        newContentFigure.setBorder(margin);
        return newContentFigure;
    }

	private Optional<ContainerLayoutFactory> getLayoutFactory() {
		return ContainerLayoutFactoryManager.instance().getLayoutFactory(definition.getLayoutFactoryId());
	}

    protected void addToSuper(IFigure child) {
        super.add(child, null, -1);
    }

    protected void addToSuper(IFigure child, Object object) {
        super.add(child, object, -1);
    }

    protected boolean isEmpty() {
        return getEntity().getCompartmentLaneEntries().isEmpty();
    }

    protected Figure createTitleFigure(NestedContainer nestedContainer, GridLayout parentLayout) {
        Figure newTitleFigure = new Figure();
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setMajorAlignment(0);
        newTitleFigure.setLayoutManager(flowLayout);

        this.titleLabel = createTitleLabel(nestedContainer);
        newTitleFigure.add(titleLabel);

        GridData gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
		// The constraint is set on the parent grid here, since addToSuper adds the header without
		// one.
		parentLayout.setConstraint(newTitleFigure, gridData);
        return newTitleFigure;
    }

    protected TextFlowLabel createTitleLabel(NestedContainer nestedContainer) {
		TextFlowLabel newTitleLabel = new ParagraphTextFlowLabel();
        newTitleLabel.setOpaque(false);
        newTitleLabel.setForegroundColor(ColorConstants.gray);
		newTitleLabel.setText(getDisplayName());
        return newTitleLabel;
    }

    @Override
    public void setBounds(Rectangle rect) {
        super.setBounds(rect);
        repaint();
    }

    public Figure getContentFigure() {
        return contentFigure;
    }

    @Override
    public void add(IFigure child, Object constraint, int index) {
        getContentFigure().add(child, constraint, index);
        this.hidePrompt();
    }

    @Override
    public void remove(IFigure child) {
        getContentFigure().remove(child);
        this.showPrompt();
    }

    @Override
    protected void severityChanged() {
        updateImageFigure();
    }

    @Override
    public Dimension getPreferredSize(int w_hint, int h_hint) {
        Dimension pref = super.getPreferredSize(w_hint, h_hint);
        return new Dimension(Math.max(preferredEmptyWidth, pref.width), Math.max(preferredEmptyHeight, pref.height));
    }

    protected void addToSuper(IFigure child, Object object, int index) {
        super.add(child, object, index);
    }

    @Override
    public boolean hasLabel() {
        return false;
    }

    public void setContentFigure(Figure contentFigure) {
        this.contentFigure = contentFigure;
    }

    public IFigure getTitleFigure() {
        return titleFigure;
    }

    public void setTitleFigure(IFigure titleFigure) {
        this.titleFigure = titleFigure;
    }

    public TextFlowLabel getTitleLabel() {
        return titleLabel;
    }

    public void setTitleLabel(TextFlowLabel titleLabel) {
        this.titleLabel = titleLabel;
    }
    
    public void setPrompt(String label){
    	// Requires that the constructor has already created the prompt.
    	this.prompt.setText(label);
    }

    private Label createPrompt(String promptText) {
    	Label label = new Label();
    	label.setText(promptText);
    	label.setOpaque(false);
    	label.setLabelAlignment(PositionConstants.CENTER);
    	label.setForegroundColor(ColorConstants.lightGray);
    	return label;
	}

	/**
	 * Removes the prompt through the content figure's own remove, which does not recurse into this
	 * class's override. It then reports the prompt to MessageFlowUtils as a disposed figure.
	 */
	private void hidePrompt() {
		if(getContentFigure().getChildren().contains(prompt)) {
			getContentFigure().remove(prompt);
			List<IFigure> figures = new ArrayList<IFigure>(1);
			figures.add(prompt);
			MessageFlowUtils.fireDisposedIFigureEvent(figures);
		}
	}

	/**
	 * The prompt is re-added only when the content is empty; it is made visible in every case.
	 */
	private void showPrompt() {
		if(getContentFigure().getChildren().isEmpty()){
			getContentFigure().add(prompt);
		}
		this.prompt.setVisible(true);
	}

    public int getRowNumber() {
        // Reads from the definition resolved in the constructor.
        return getDefinition().getRowNumber();
    }

    public NestedContainerDefinition getDefinition() {
        return definition;
    }


    @Override
    public void accept(EntityFigureVisitor figureVisitor) {
        figureVisitor.visitNestedContainer(this);
    }

    @Override
    public void invalidate() {
        if (this.isValid()) {
            super.invalidate();
        }
    }

    /**
     * Its toString returns "contentFigure", which names the content area in figure dumps and
     * debugging output.
     */
    private static final class ContentFigure extends Figure {
        @Override
        public String toString() {
            return "contentFigure";
        }
    }
}
