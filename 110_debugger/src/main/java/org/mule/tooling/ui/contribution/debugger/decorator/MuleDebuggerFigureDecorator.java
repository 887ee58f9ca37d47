/*
 * Marks diagram elements that have a breakpoint with one of four shared icons, chosen by the
 * breakpoint's enabled flag and the service-wide mute setting. decorates accepts only elements
 * that support debugging. createDecorator builds a lookup key from the element's project,
 * configuration and path and asks the breakpoint service about it. Elements with no path or no
 * breakpoint get null.
 */
package org.mule.tooling.ui.contribution.debugger.decorator;

import org.mule.tooling.messageflow.figuredecorator.DefaultFigureDecorator;
import org.mule.tooling.messageflow.figuredecorator.IFigureDecorator;
import org.mule.tooling.messageflow.figuredecorator.IFigureDecoratorFactory;
import org.mule.tooling.messageflow.figuredecorator.OverlayIcon;
import org.mule.tooling.messageflow.util.MessageFlowEntityRef;
import org.mule.tooling.messageflow.util.MessageFlowEntityWrapper;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.ui.contribution.debugger.service.BreakpointDefinition;
import org.mule.tooling.ui.contribution.debugger.service.MuleBreakpointService;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.utils.MuleDebuggerUtils;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;

public class MuleDebuggerFigureDecorator implements IFigureDecoratorFactory {

	/**
	 * Fetched once when the class loads, so the debugger service must exist before this factory is
	 * first used.
	 */
	private static final MuleBreakpointService breakpointService = MuleDebuggerService.getDefault().getBreakpointService();
	/**
	 * All elements share these decorator objects; the four differ only in their overlay icon.
	 */
	private static final DefaultFigureDecorator BREAKPOINT_DECORATOR = new DefaultFigureDecorator(null, new OverlayIcon(DebuggerImages.getDebuggerImages().getImageDescriptor(
			"icons/small/breakpoint-16x16.png"), null), null, null);

	private static final DefaultFigureDecorator BREAKPOINT_DISABLE_DECORATOR = new DefaultFigureDecorator(null, new OverlayIcon(DebuggerImages.getDebuggerImages().getImageDescriptor(
			"icons/small/breakpoint-disabled-16x16.png"), null), null, null);

	private static final DefaultFigureDecorator BREAKPOINT_MUTE_DECORATOR = new DefaultFigureDecorator(null, new OverlayIcon(DebuggerImages.getDebuggerImages().getImageDescriptor(
			"icons/small/breakpoint-muted-16x16.png"), null), null, null);

	private static final DefaultFigureDecorator BREAKPOINT_DISABLE_MUTE_DECORATOR = new DefaultFigureDecorator(null, new OverlayIcon(DebuggerImages.getDebuggerImages().getImageDescriptor(
			"icons/small/breakpoint-disabled-muted-16x16.png"), null), null, null);

	@Override
	public boolean decorates(MessageFlowEntity entity) {
		return MuleDebuggerUtils.supportsDebugging(entity);
	}

	@Override
	public IFigureDecorator createDecorator(MessageFlowEntityWrapper wrapper) {

		MessageFlowEntityRef path = wrapper.getPath();
		if (path == null) {
			return null;
		}

		// The key has to match how breakpoints are stored: project name, configuration name and
		// path text.
		BreakpointDefinition breakpoint = new BreakpointDefinition(path.getMuleProject().getName(), path.getMuleConfiguration().getName(), path.getMulePath().toString());
		if (breakpointService.containsBreakpoint(breakpoint)) {
			BreakpointDefinition foundBreakpoint = breakpointService.findBreakpoint(breakpoint);
			// Enabled and muted gives the muted icon, and enabled alone gives the plain one; a
			// disabled breakpoint picks the disabled or disabled-muted icon in the same way.
			if (foundBreakpoint.isEnabled()) {
				return breakpointService.isMuteBreakpoints() ? BREAKPOINT_MUTE_DECORATOR : BREAKPOINT_DECORATOR;
			} else {
				return breakpointService.isMuteBreakpoints() ? BREAKPOINT_DISABLE_MUTE_DECORATOR : BREAKPOINT_DISABLE_DECORATOR;
			}
		}

		return null;
	}

}
