/*
 * Visitor over the concrete entity figure types, with one method per type. Each figure's accept
 * calls the matching method, so a visitor handles each kind without instanceof checks;
 * NestedContainerFigure, for example, calls visitNestedContainer.
 */
package org.mule.tooling.messageflow.figure;

public interface EntityFigureVisitor {

    void visitRequestResponse(RequestResponseFigure requestResponseFigure);

    void visitCompartment(CompartmentFigure compartmentFigure);

    void visitCompartmentLane(CompartmentLaneFigure compartmentLaneFigure);

    void visitContainer(ContainerFigure containerFigure);

    void visitMessageToUser(MessageToUserFigure messageToUserFigure);

    void visitNestedContainer(NestedContainerFigure nestedContainerFigure);

    void visitScope(ScopeFigure scopeFigure);

    void visitSplitter(SplitterFigure splitterFigure);

    void visitSplitterPattern(SplitterPatternFigure splitterPatternFigure);

    void visitUnknown(UnknownFigure unknownFigure);

    void visitEndpoint(EndpointFigure endpointFigure);
    
    void visitPattern(PatternFigure patternFigure);

    void visitMultiSource(MultiSourceFigure multiSourceFigure);

    void visitResponse(ResponseFigure responseFigure);

}
