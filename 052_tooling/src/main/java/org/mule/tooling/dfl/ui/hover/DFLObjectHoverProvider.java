/*
 * Builds the HTML hover text for elements in a DFL editor. Each element is offered to a list of
 * retrievers in turn. One handles object keys and checks them against the output metadata; the
 * other handles dot selectors and checks them against the input metadata. The first retriever that
 * yields text wins, and otherwise the inherited hover is used. The chosen text then gets the
 * element's resolved return type appended when one is known, using the data-sense provider
 * captured when this provider is built.
 */
package org.mule.tooling.dfl.ui.hover;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.ui.editor.hover.html.DefaultEObjectHoverProvider;
import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.Selector;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.ui.contentassist.DFLModelTypeResolver;
import org.mule.tooling.dfl.ui.contentassist.DFLModelTypeResolverImpl;
import org.mule.tooling.dfl.ui.contentassist.DotSelectorProposalFieldsProvider;
import org.mule.tooling.dfl.ui.contentassist.ProposalHelper;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLField;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLObjectType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.datasense.DataSenseHolder;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;

public class DFLObjectHoverProvider extends DefaultEObjectHoverProvider {

  /**
   * Order matters: key lookup is tried before selector lookup, and only the first present hover is
   * used.
   */
  private List<IDFLHoverRetriever> retrievers = Lists.<IDFLHoverRetriever> newArrayList(new KeyHoverRetriever(), new SelectorHoverRetriever());

  /**
   * Read once from the holder at construction, so a provider placed on the holder later is not
   * seen by this instance.
   */
  private IDataSenseProvider dataSenseProvider = DataSenseHolder.currentDataSenseProvider;

  @Override
  protected String getHoverInfoAsHtml(EObject o) {

    for (IDFLHoverRetriever retriever : retrievers) {
      Optional<String> hover = retriever.getHover(o, dataSenseProvider);
      if (hover.isPresent()) {
        return appendReturnType(hover.get(), o, dataSenseProvider);
      }
    }
    return appendReturnType(super.getHoverInfoAsHtml(o), o, dataSenseProvider);
  }

  private String appendReturnType(String hover, EObject o, IDataSenseProvider dataSenseProvider) {

    // A blank hover is returned as is, so no type is shown without some text to attach it to.
    if (StringUtils.isBlank(hover))
      return hover;

    DFLModelTypeResolver create = DFLModelTypeResolverImpl.create(o, dataSenseProvider.getInputMetadata());
    IDFLType returnType = create.getReturnType(o);
    // For example, a hover of "Selector <b>Name</b>" whose element resolves to a known type
    // becomes that text plus " : " and the type's string form; UNKNOWN leaves the text unchanged.
    if (returnType != DFLTypeFactory.UNKNOWN)
      return hover + " : " + returnType.toString();

    return hover;
  }

  public static interface IDFLHoverRetriever {

    Optional<String> getHover(EObject o, IDataSenseProvider dataSenseProvider);

  }

  public abstract static class AbstractDFLHoverRetriever implements IDFLHoverRetriever {

    /**
     * Returns the object cast to clazz when its runtime class is clazz or a subtype, else absent;
     * o must not be null because its class is read.
     */
    protected static <T> Optional<T> getIfInstanceOf(Object o, Class<T> clazz) {
      if (clazz.isAssignableFrom(o.getClass())) {
        return Optional.of(clazz.cast(o));
      }
      return Optional.<T> absent();
    }

    /**
     * Compares each field's local name part with name and returns the first match, so with
     * duplicates the earliest field wins; absent when none match or the list is empty.
     */
    protected static Optional<IDFLField> getFieldThatMatchesName(List<IDFLField> fields, String name) {
      for (IDFLField field : fields) {
        String fieldLocalPart = field.getName().getLocalPart();
        if (fieldLocalPart.equals(name))
          return Optional.of(field);
      }
      return Optional.absent();
    }
  }

  public static class KeyHoverRetriever extends AbstractDFLHoverRetriever {

    @Override
    public Optional<String> getHover(EObject o, IDataSenseProvider dataSenseProvider) {
      Optional<StringLiteral> pairOpt = getIfInstanceOf(o, StringLiteral.class);
      if (pairOpt.isPresent()) {
        // Only string literals used as a key are handled; the type is resolved for the node three
        // containers above the literal, against the output metadata model.
        if (o.eContainer() instanceof Key) {
          IDFLType outputType = ProposalHelper.OUTPUT_TYPE_RESOLVER.resolve(o.eContainer().eContainer().eContainer(), DFLTypeFactory.fromMetaDataModel(dataSenseProvider.getOutputMetadata()));
          Optional<IDFLObjectType> objectTypeOpt = getIfInstanceOf(outputType, IDFLObjectType.class);
          if (objectTypeOpt.isPresent()) {
            List<IDFLField> fields = objectTypeOpt.get().getFields();
            Optional<IDFLField> field = getFieldThatMatchesName(fields, pairOpt.get().getValue());
            // Any missing step (a non-object type, no matching field, no label) ends in absent,
            // which lets the next retriever try.
            if (field.isPresent()) {
              Optional<String> labelOpt = field.get().getLabel();
              if (labelOpt.isPresent()) {
                return Optional.of("Key <b>" + labelOpt.get() + "</b>");
              }
            }
          }
        }
      }
      return Optional.absent();
    }
  }

  public static class SelectorHoverRetriever extends AbstractDFLHoverRetriever {

    @Override
    public Optional<String> getHover(EObject o, IDataSenseProvider dataSenseProvider) {
      Optional<String> label = getLabel(o, dataSenseProvider.getInputMetadata());
      if (label.isPresent()) {
        return Optional.of("Selector <b>" + label.get() + "</b>");
      }
      return Optional.absent();
    }

    /**
     * Works only for a Selector directly inside a DotSelector. The DotSelector's data expression
     * is the left side, and its type supplies the candidate fields; the selector's name then picks
     * one of them. The result is that field's label, which may itself be absent.
     */
    public static Optional<String> getLabel(EObject o, IMetaDataProvider inputMetaDataProvider) {
      Optional<Selector> selectorOpt = getIfInstanceOf(o, Selector.class);
      Optional<Expression> selectorLeft = getSelectorLeft(selectorOpt);

      if (selectorLeft.isPresent()) {
        DFLModelTypeResolver typeResolver = DFLModelTypeResolverImpl.create(selectorLeft.get(), inputMetaDataProvider);

        DotSelectorProposalFieldsProvider fieldsProvider = new DotSelectorProposalFieldsProvider();
        List<IDFLField> fields = fieldsProvider.getElements(selectorLeft.get(), typeResolver);

        Optional<IDFLField> field = getFieldThatMatchesName(fields, selectorOpt.get().getName());
        if (field.isPresent()) {
          Optional<String> labelOpt = field.get().getLabel();
          return labelOpt;
        }
      }
      return Optional.absent();
    }

    /**
     * Absent when no selector was found or when its container is not a DotSelector.
     */
    private static Optional<Expression> getSelectorLeft(Optional<Selector> selectorOpt) {
      if (selectorOpt.isPresent()) {
        Optional<DotSelector> dotSelectorOpt = getIfInstanceOf(selectorOpt.get().eContainer(), DotSelector.class);
        if (dotSelectorOpt.isPresent()) {
          return Optional.of(dotSelectorOpt.get().getData());
        }
      }
      return Optional.absent();
    }
  }

}
