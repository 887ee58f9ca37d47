/*
 * Mutable holder of mapping-graph drawing settings that starts from fixed defaults which callers
 * may override through setters. Every setter stores its argument as given, with no null or range
 * check, and every getter returns the last stored value, so later writes win. Normal lines default
 * to a faint solid aluminium line, selected and hover lines to opaque blues, context areas to
 * light blue fills, and unreachable lines to dotted.
 */
package org.mule.tooling.dfl.ui.css;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;

public class MappingGraphStyle implements IMappingGraphStyle{
	
	/**
	 * Unselected lines draw at 30% opacity, so selected and hover lines at 1f stand out against
	 * them.
	 */
	private float mappingLineOpacity = 0.3f;
	private Color mappingLineColor = WeaveUIConstants.ALUMINUM_4;
	/**
	 * An SWT line-style constant; unreachable lines use SWT.LINE_DOT instead, so they read as
	 * different from this solid style.
	 */
	private int mappingLineStyle = SWT.LINE_SOLID;

	private float mappingSelectedLineOpacity = 1f;
	private Color mappingSelectedLineColor = WeaveUIConstants.ROBUST_BLUE_5;

	private float mappingHoverLineOpacity = 1f;
	private Color mappingHoverLineColor = WeaveUIConstants.CORE_BLUE_3;

	private Color mappingContextColor = WeaveUIConstants.CORE_BLUE_2;
	private Color mappingContextBorderColor = WeaveUIConstants.CORE_BLUE_2;
	private Color mappingSelectedContextColor = WeaveUIConstants.CORE_BLUE_2;
	/**
	 * Only the selected context border starts on a darker blue; the other three context colours
	 * share CORE_BLUE_2.
	 */
	private Color mappingSelectedContextBorderColor = WeaveUIConstants.CORE_BLUE_4;
	/**
	 * The selected context fill is 0.2 against 0.1 for the plain fill, so selection doubles the
	 * tint.
	 */
	private float mappingSelectedContextBorderOpacity = 0.1f;
	private float mappingSelectedContextOpacity = 0.2f;
	private float mappingContextOpacity = 0.1f;
	private float mappingContextBorderOpacity = 0.1f;


	private int unreachableMappingLineStyle = SWT.LINE_DOT;
	/**
	 * The int literal 1 widens to 1.0f, which is full opacity.
	 */
	private float unreachableMappingLineOpacity = 1;
	
	@Override
	public void setMappingLineColor(Color color) {
		// The Color reference is kept, not copied, and the old one is not disposed here; null is
		// stored too.
		this.mappingLineColor = color;
	}

	@Override
	public Color getMappingLineColor() {
		return this.mappingLineColor;
	}

	@Override
	public float getMappingLineOpacity() {
		return this.mappingLineOpacity;
	}

	@Override
	public void setMappingLineOpacity(float opacity) {
		// No clamping, so a value outside 0 to 1 is passed on to whatever draws with it.
		this.mappingLineOpacity = opacity;
	}

	@Override
	public Color getMappingSelectedLineColor() {
		return this.mappingSelectedLineColor;
	}

	@Override
	public void setMappingSelectedLineColor(Color color) {
		this.mappingSelectedLineColor = color;
	}

	@Override
	public Color getMappingHoverLineColor() {
		return this.mappingHoverLineColor;
	}

	@Override
	public void setMappingHoverLineColor(Color color) {
		this.mappingHoverLineColor = color;
	}

	@Override
	public float getMappingSelectedLineOpacity() {
		return this.mappingSelectedLineOpacity;
	}

	@Override
	public void setMappingSelectedLineOpacity(float opacity) {
		this.mappingSelectedLineOpacity = opacity;
	}

	@Override
	public float getMappingHoverLineOpacity() {
		return this.mappingHoverLineOpacity;
	}

	@Override
	public void setMappingHoverLineOpacity(float opacity) {
		this.mappingHoverLineOpacity = opacity;
	}

	@Override
	public void setMappingContextColor(Color color) {
		this.mappingContextColor = color;
	}

	@Override
	public Color getMappingContextColor() {
		return this.mappingContextColor;
	}

	@Override
	public void setMappingContextBorderColor(Color color) {
		this.mappingContextBorderColor = color;
	}

	@Override
	public Color getMappingContextBorderColor() {
		return this.mappingContextBorderColor;
	}

	@Override
	public void setMappingSelectedContextColor(Color color) {
		this.mappingSelectedContextColor = color;
	}

	@Override
	public Color getMappingSelectedContextColor() {
		return this.mappingSelectedContextColor;
	}

	@Override
	public void setMappingSelectedContextBorderColor(Color color) {
		this.mappingSelectedContextBorderColor = color;
	}

	@Override
	public Color getMappingSelectedContextBorderColor() {
		return this.mappingSelectedContextBorderColor;
	}

	@Override
	public void setMappingContextOpacity(float opacity) {
		this.mappingContextOpacity = opacity;
	}

	@Override
	public float getMappingContextOpacity() {
		return this.mappingContextOpacity;
	}

	@Override
	public void setMappingContextBorderOpacity(float opacity) {
		this.mappingContextBorderOpacity = opacity;
	}

	@Override
	public float getMappingContextBorderOpacity() {
		return this.mappingContextBorderOpacity;
	}

	@Override
	public void setMappingSelectedContextOpacity(float opacity) {
		this.mappingSelectedContextOpacity = opacity;
	}

	@Override
	public float getMappingSelectedContextOpacity() {
		return this.mappingSelectedContextOpacity;
	}

	@Override
	public void setMappingSelectedContextBorderOpacity(float opacity) {
		this.mappingSelectedContextBorderOpacity = opacity;
	}

	@Override
	public float getMappingSelectedContextBorderOpacity() {
		return this.mappingSelectedContextBorderOpacity;
	}

	@Override
	public int getMappingLineStyle() {
		return this.mappingLineStyle;
	}

	@Override
	public void setMappingLineStyle(int style) {
		// Any int is accepted; it is not checked against the SWT line constants.
		this.mappingLineStyle = style;
	}

	@Override
	public int getUnreachableMappingLineStyle() {
		return this.unreachableMappingLineStyle;
	}

	@Override
	public void setUnreachableMappingLineStyle(int style) {
		// Replaces the dotted default for unreachable lines only; the normal line style is a
		// separate field.
		this.unreachableMappingLineStyle = style;
	}

	@Override
	public float getUnreachableMappingLineOpacity() {
		return this.unreachableMappingLineOpacity;
	}

	@Override
	public void setUnreachableMappingLineOpacity(float opacity) {
		this.unreachableMappingLineOpacity = opacity;
	}
}
