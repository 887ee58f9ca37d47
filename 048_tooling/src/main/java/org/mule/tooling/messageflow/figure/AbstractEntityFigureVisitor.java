/*
 * No-op implementation of EntityFigureVisitor in which every visit method has an empty body. A
 * subclass can therefore override only the figure kinds it handles, and every other figure passed
 * to it is silently ignored.
 */
package org.mule.tooling.messageflow.figure;

public class AbstractEntityFigureVisitor implements EntityFigureVisitor {


    @Override
    public void visitRequestResponse(RequestResponseFigure requestResponseFigure) {

    }

    @Override
    public void visitCompartment(CompartmentFigure compartmentFigure) {

    }

    @Override
    public void visitCompartmentLane(CompartmentLaneFigure compartmentLaneFigure) {

    }

    @Override
    public void visitContainer(ContainerFigure containerFigure) {

    }

    @Override
    public void visitMessageToUser(MessageToUserFigure messageToUserFigure) {

    }

    @Override
    public void visitNestedContainer(NestedContainerFigure nestedContainerFigure) {

    }

    @Override
    public void visitScope(ScopeFigure scopeFigure) {

    }

    @Override
    public void visitSplitter(SplitterFigure splitterFigure) {

    }

    @Override
    public void visitSplitterPattern(SplitterPatternFigure splitterPatternFigure) {

    }

    /**
     * Unknown figures are ignored too unless a subclass overrides this method.
     */
    @Override
    public void visitUnknown(UnknownFigure unknownFigure) {

    }

    @Override
    public void visitEndpoint(EndpointFigure endpointFigure) {

    }

    @Override
    public void visitPattern(PatternFigure patternFigure) {

    }

    @Override
    public void visitMultiSource(MultiSourceFigure multiSourceFigure) {

    }

    @Override
    public void visitResponse(ResponseFigure responseFigure) {

    }
}
