/*
 * Holds one step of a path as a qualified name plus the field it resolves to, and renders that
 * step as plain text or as styled text for content assist. getText and getStyledText both feed the
 * same private routine through a small append adapter, so the formatting rules live in one place.
 * That routine writes a separator for every segment after the first, then the caller's opening
 * tag, an optional namespace prefix followed by '#', the local part passed through
 * ScaffoldingHelper.adjustWithQuotes, and the closing tag. Instances are built only through
 * create, and their fields never change.
 */
package org.mule.tooling.dfl.ui.contentassist;

import com.google.common.base.Optional;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLField;
import org.mule.tooling.dfl.ui.contentassist.model.types.DefaultDFLField;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;

public class PathSegment {

  private final QName value;
  private final IDFLField field;

  /**
   * Adapter that appends into a StyledString. It accepts only StyledString, String or Character,
   * and any other type throws a RuntimeException, so getSegmentText must pass nothing else.
   */
  public static class StyledStringWrapper implements AppendCapable<StyledString> {

    private StyledString styledString;

    public StyledStringWrapper(StyledString styledString) {
      this.styledString = styledString;
    }

    @Override
    public AppendCapable<StyledString> append(Object appendable) {
      if (appendable instanceof StyledString) {
        this.styledString.append((StyledString) appendable);
      } else if (appendable instanceof String) {
        this.styledString.append((String) appendable);
      } else if (appendable instanceof Character) {
        this.styledString.append((Character) appendable);
      } else {
        throw new RuntimeException("Error while trying to append path segment components.");
      }
      return this;
    }

    @Override
    public StyledString value() {
      return this.styledString;
    }

  }

  /**
   * Plain-text adapter. StringBuilder.append(Object) takes any type, so the StyledString prefix
   * from getSegmentText goes in through its toString and loses its styling.
   */
  public static class StrBuilderWrapper implements AppendCapable<StringBuilder> {

    private StringBuilder strBuilder;

    public StrBuilderWrapper(StringBuilder strBuilder) {
      this.strBuilder = strBuilder;
    }

    @Override
    public AppendCapable<StringBuilder> append(Object appendable) {
      this.strBuilder.append(appendable);
      return this;
    }

    @Override
    public StringBuilder value() {
      return this.strBuilder;
    }

  }

  /**
   * Shared append-and-return-self contract that lets getSegmentText build either result type.
   * value returns the wrapped target itself, so later appends to it show up in the result.
   */
  interface AppendCapable<T> {

    AppendCapable<T> append(Object appendable);

    T value();

  }

  private PathSegment(QName value, IDFLField elem) {
    this.value = value;
    this.field = elem;
  }

  public static PathSegment create(QName value, IDFLField elem) {
    return new PathSegment(value, elem);
  }

  public QName getValue() {
    return value;
  }

  public String getLocalPart() {
    return value.getLocalPart();
  }

  /**
   * An empty or whitespace-only prefix counts as absent, so callers never write a lone '#'.
   */
  public Optional<String> getNSPrefix() {
    String prefix = value.getPrefix();
    if (StringUtils.isBlank(prefix)) {
      return Optional.absent();
    }
    return Optional.of(prefix);
  }

  public IDFLField getField() {
    return field;
  }

  /**
   * Both tags are inserted verbatim around the name. With prefix ns, a non-array field and
   * segmentNumber 1, the result is "." + openTag + "ns#" + adjusted local part + closingTag.
   */
  public String getText(String openTag, String closingTag, int segmentNumber) {
    AppendCapable<StringBuilder> appendable = new StrBuilderWrapper(new StringBuilder());
    StringBuilder text = getSegmentText(appendable, openTag, closingTag, segmentNumber);
    return text.toString();
  }

  public StyledString getStyledText(String openTag, String closingTag, int segmentNumber) {
    AppendCapable<StyledString> appendable = new StyledStringWrapper(new StyledString());
    StyledString styledString = getSegmentText(appendable, openTag, closingTag, segmentNumber);
    return styledString;
  }

  private <T> T getSegmentText(AppendCapable<T> appendable, String openTag, String closingTag, int segmentNumber) {
    // A segment numbered 0 or below gets no separator. An unbounded-array field gets ".*" instead
    // of ".".
    if (segmentNumber > 0) {
      // Writing out dot
      final String selector = DefaultDFLField.isUnboundedArray(this.getField()) ? ".*" : ".";
      appendable.append(selector);
    }
    // Writing opening tag
    appendable.append(openTag);
    if (this.getNSPrefix().isPresent()) {
      String nsPrefix = this.getNSPrefix().get() + "#";
      // The prefix is always wrapped in a StyledString. The styled adapter keeps the namespace
      // styler, while the plain adapter reduces the prefix to its text.
      StyledString styledNSPrefix = new StyledString(nsPrefix, Stylers.DFL_NAMESPACE_STYLER);
      appendable.append(styledNSPrefix);
    }
    appendable.append(ScaffoldingHelper.adjustWithQuotes(this.getLocalPart()));
    // Writing closing tag
    appendable.append(closingTag);
    return appendable.value();
  }

  @Override
  public String toString() {
    return "PathSegment [value=" + value + "]";
  }

}
