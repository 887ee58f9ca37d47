/*
 * Validates Mule XML configuration text, both in the editor and when message-flow files are built,
 * and links each problem back to the flow entity it concerns. The region-based validate does the
 * work. It runs the WST markup validator, parses the text into a MuleConfiguration held by the
 * shared AttributeContext, loads a DomainEditingModel and walks it with a DomainValidatorVisitor.
 * That visitor's hooks resolve elements through the static resolve and check expressions, required
 * attributes and inner text, and each problem becomes a NumberedMessage. The two flow-file
 * validate methods first store every flow entity under a running number, call the region validate
 * on the whole text, and then turn each message into a MessageFlowEntityError by looking its
 * number up. The fields document, attributeContext and flowFileName are shared instance state;
 * document must be set, by connect or by a flow-file validate, before the region validate reads
 * the text.
 */
package org.mule.tooling.ui.modules.core.widgets;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainValidatorVisitor;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.IProblemReporter;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ISourceValidator;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.IncrementalHelper;
import org.eclipse.wst.validation.ReporterHelper;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.operations.LocalizedMessage;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.xml.core.internal.validation.MarkupValidator;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.builder.IFlowFileValidator;
import org.mule.tooling.core.builder.messageflow.MuleToFlowTransformer;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.errors.IMuleError;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.module.MuleModuleManager;
import org.mule.tooling.model.Category;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.ElementPlaceholder;
import org.mule.tooling.model.messageflow.Flow;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.messageflow.ResponseNode;
import org.mule.tooling.model.messageflow.ScopeNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.MultiSourceDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.ScopeDefinition;
import org.mule.tooling.ui.modules.core.widgets.expressions.MuleExpressionValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class XMLValidator implements org.eclipse.wst.validation.internal.provisional.core.IValidator, ISourceValidator,
    IFlowFileValidator {

  /**
   * Problem message that also carries the number passed to IProblemReporter.accept, so the
   * flow-file validate methods can find the flow entity the message belongs to.
   */
  private static final class NumberedMessage extends LocalizedMessage {

    public int getNumber() {
      return number;
    }

    public void setNumber(int number) {
      this.number = number;
    }

    /**
     * Number given by the domain validator for the element that raised the problem; the flow-file
     * methods look it up in their entity map as number minus one.
     */
    int number;

    private NumberedMessage(int severity, String messageText) {
      super(severity, messageText);
    }

    @Override
    public String toString() {
      return new StringBuilder("NumberedMessage(")
          .append(Integer.toString(number)).append(", ")
          .append(super.getLocalizedMessage()).append(")").toString();
    }

  }

  /**
   * Only the delegated markup validator holds per-run state to release, so cleanup is passed
   * straight on to it.
   */
  @Override
  public void cleanup(IReporter reporter) {
    markupValidator.cleanup(reporter);
  }

  /**
   * Full-validation requests add no messages here; problems are reported only by the region-based
   * validate and the flow-file validate methods that call it.
   */
  @Override
  public void validate(IValidationContext helper, IReporter reporter)
      throws ValidationException {
  }

  /**
   * One markup validator is reused for every run; it follows connect and disconnect so it always
   * sees the same document as this validator.
   */
  MarkupValidator markupValidator = new MarkupValidator();
  /**
   * Text source for every run: set by connect in the editor, or replaced with a fresh in-memory
   * document by the flow-file validate methods.
   */
  IDocument document;
  /**
   * Holds the runtime version and the current MuleConfiguration; it is read by element resolution,
   * expression checks and inner-text validators during a run.
   */
  AttributeContext attributeContext;
  /**
   * Base name of the flow file without ".mflow"; when not null it replaces the name of the
   * configuration built from the XML.
   */
  private String flowFileName;

  /**
   * Keeps the document for later runs and connects the markup validator to the same document.
   */
  @Override
  public void connect(IDocument document) {
    this.document = document;
    markupValidator.connect(document);
  }

  /**
   * Disconnects the markup validator first, then drops the document so no later run reads a closed
   * one.
   */
  @Override
  public void disconnect(IDocument document) {
    markupValidator.disconnect(document);
    this.document = null;
  }

  /**
   * Validates the whole current text; the region only goes to the markup validator. Messages from
   * both the markup check and the domain visitor land in the same reporter.
   */
  @Override
  public void validate(IRegion dirtyRegion, IValidationContext helper,
      IReporter reporter) {
    // The full text is read once and used both for building the configuration and for loading the
    // domain model, so both see the same content.
    final String content = document.get();
    // Clears earlier messages of this validator so a run never mixes old and new problems.
    reporter.removeAllMessages(this);
    markupValidator.validate(dirtyRegion, helper, reporter);
    // The cast assumes the context is an IncrementalHelper, as it is in both flow-file validate
    // methods; it supplies the project for the runtime and the visitor.
    IncrementalHelper incrementalHelper = (IncrementalHelper) helper;
    IProject prj = incrementalHelper.getProject();
    // On the UI thread a fresh context is built from the project's runtime on every run; off it,
    // an existing context, such as one set by a flow-file validate, is kept and only a missing one
    // is created.
    if (Display.getCurrent() != null) {
      try {
        attributeContext = new AttributeContext(MuleRuntime.create(prj));
      } catch (CoreException e) {
        MuleCorePlugin.getLog().log(e.getStatus());
      }
    } else if (attributeContext == null) {
      // The default context is created through syncExec, so it is built on the UI thread while
      // this thread waits for it.
      Display.getDefault().syncExec(new Runnable() {

        @Override
        public void run() {
          attributeContext = new AttributeContext();

        }
      });

    }
    // Parse or transform failures are ignored, so the context keeps whatever configuration it
    // already had and the domain checks still run.
    try {
      Document muleDoc = DocumentHelper.parseText(content);
      MuleToFlowTransformer transformer = new MuleToFlowTransformer(
          attributeContext.getVersion());
      MuleConfiguration config = transformer.transform(muleDoc,
          attributeContext.getVersion());
      // For example, a file "orders.mflow" gives flowFileName "orders", which replaces the
      // configuration name; when flowFileName is null the transformed name stays.
      config.setName(flowFileName != null ? flowFileName : config.getName());
      attributeContext.setMuleConfiguration(config);
    } catch (Exception e1) {
      // Couldn't generate valid mflow from XML, continuing anyway
    }

    // getBytes uses the platform default charset, so the text is encoded the same way
    // String.getBytes always does before the model reads it.
    DomainEditingModel model = new DomainEditingModel(document, true);
    model.load(new ByteArrayInputStream(content.getBytes()), true);
    // Turns each domain problem into a NumberedMessage in the reporter, skipping repeats of the
    // same text at the same range.
    final IProblemReporter iProblemReporter = new IProblemReporter() {
      // New for every run, so duplicates are only suppressed within one validation pass.
      HashSet<String> existing = new HashSet<String>();

      @Override
      public void accept(int severity, int start, int end, String message0,
          int number) {
        String message = message0;
        // Text is cut to 200 characters before the duplicate key is built, so two long messages
        // that differ only after that point count as one.
        if (message.length() > 200) {
          message = message.substring(0, 200);
        }
        // For example, "Invalid value" at 40 to 52 gives the key "Invalid value40:52"; a second
        // report with the same text and range is dropped.
        String mKey = new StringBuilder(message).append(start).append(":")
            .append(end).toString();
        if (existing.contains(mKey)) {
          return;
        }
        existing.add(mKey);
        // swap the domain validator severities for the reported message
        if (severity == 4) {
          severity = 1;
        } else if (severity == 1) {
          severity = 4;
        } else {
          severity = 1;
        }

        // After the swap, a reported 4 becomes 1 and a 1 becomes 4, and any other value becomes 1;
        // in IMessage, 1 is high severity and 4 is low.
        NumberedMessage ms = new NumberedMessage(severity, message);
        ms.setNumber(number);
        ms.setOffset(start);
        ms.setLength(end - start);
        try {
          // The line is derived from the start offset in the validated document.
          ms.setLineNo(document.getLineOfOffset(start));
          if (severity == 4) {
            reporter.addMessage(XMLValidator.this, ms);
          } else {
            reporter.addMessage(XMLValidator.this, ms);
          }
        } catch (BadLocationException e) {
          // An offset outside the document cannot be placed on a line, so the problem is rethrown
          // unchecked and ends the run.
          throw new IllegalStateException(e);
        }
      }
    };
    // Visitor hooks that plug Mule module definitions into the generic domain validation.
    final DomainValidatorVisitor visitor = new DomainValidatorVisitor(
        iProblemReporter, prj) {
      @Override
      protected ElementModel resolveElement(String namespace,
          String localName, boolean isGlobal, ElementModel parent) {
        // Element lookup goes through the static resolve, using the current attributeContext so
        // definitions match the runtime version.
        return XMLValidator.resolve(namespace, localName, attributeContext,
            isGlobal, parent);
      }

      @Override
      protected void customValudate(IDocumentAttributeNode currentAttribute,
          IProject project, String attributeValue,
          DomainEditingModelObject domainEditingModelObject, int idx) {
        // Each attribute value is checked as a Mule expression, with problems sent to the same
        // reporter; idx is passed on to the expression validator.
        new MuleExpressionValidator(attributeContext, iProblemReporter, idx)
            .validate(currentAttribute, project, attributeValue,
                domainEditingModelObject, null);
      }

      @Override
      protected boolean checkElementAttributeToRequiredValidation(String tag,
          String namespace, String attributeName) {
        // Only inbound and outbound endpoints get extra rules; all other tags go straight to the
        // base check.
        try {
          if (tag != null
              && namespace != null
              && (tag.equals("inbound-endpoint") || tag
                  .equals("outbound-endpoint"))) {
            // Both endpoint kinds share one definition, looked up as namespace plus "/endpoint".
            NodeDefinition def = MuleCorePlugin.getModuleManager()
                .getDefinition(namespace.toString() + "/endpoint");
            if (def != null) {
              AbstractComponentMeta service = def
                  .getService(AbstractComponentMeta.class);
              if (service != null) {
                AttributeHelper attributeHelper = service
                    .getAttribute(attributeName);
                if (attributeHelper.getMode() != null
                    && attributeHelper.getMode().length() > 0) {
                  // An attribute marked for one direction is not required on the other endpoint
                  // kind: mode "inbound" is skipped on outbound-endpoint and "outbound" on
                  // inbound-endpoint; an empty or null mode falls through to the base check.
                  if (attributeHelper.getMode().equals("inbound")
                      && tag.equals("outbound-endpoint")) {
                    return false;
                  }
                  if (attributeHelper.getMode().equals("outbound")
                      && tag.equals("inbound-endpoint")) {
                    return false;
                  }
                }

              }
            }
          }
          return super.checkElementAttributeToRequiredValidation(tag,
              namespace, attributeName);
        } catch (Throwable e) {
          return true; // in case of failure- "silently" assume attribute is
                       // required
        }
      }

      @Override
      protected String getElementNameForValidaionMessage(String tag,
          String namespace) {
        // Gives cloud-connector elements a display name for validation messages, built from the
        // connector prefix; every other case keeps the raw tag.
        MuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
        if (moduleManager != null) {
          try {
            NodeDefinition def = moduleManager
                .getDefinition(String.valueOf(namespace) + "/" + tag);
            if (def == null) {
              return tag;
            }
            String categoryId = def.getCategoryId();
            // Only definitions in the cloud-connectors category are renamed; any other category
            // returns the tag unchanged.
            if (!categoryId
                .equals("org.mule.tooling.category.cloudconnectors")) {
              return tag;
            }
            AbstractComponentMeta service = def
                .getService(AbstractComponentMeta.class);
            if (service == null) {
              return tag;
            }
            String prefix = service.getPrefix();
            if (prefix == null) {
              return tag;
            }
            // The first letter is upper-cased, so a prefix "myconn" becomes "Myconn". An empty
            // prefix throws in substring, which the catch turns into the tag.
            prefix = new StringBuilder(prefix.substring(0, 1).toUpperCase())
                .append(prefix.substring(1)).toString();
            return prefix;
          } catch (Throwable e) {
            return tag;
          }

        }
        return tag;
      }

      @Override
      protected String validateElementInnerText(
          DomainEditingModelObject domainEditingModelObject, String value) {
        // Validates an element's text body with the validator of its text attribute; null comes
        // back when there is no definition, meta service, text attribute or validator, or when
        // anything throws.
        try {
          String namespace = domainEditingModelObject.getNamespace();
          String tag = domainEditingModelObject.getLocalName();
          MuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
          NodeDefinition def = moduleManager
              .getDefinition(String.valueOf(namespace) + "/" + tag);
          if (def != null) {
            AbstractComponentMeta service = def
                .getService(AbstractComponentMeta.class);
            if (service != null) {
              AttributeHelper innerTextAttributeHelper = null;
              // The loop does not stop at a match, so when several helpers return true from
              // isAttribute, the last one is used.
              for (AttributeHelper attributeHelper : service
                  .getAllAttributes()) {
                if (attributeHelper.isAttribute()) {
                  innerTextAttributeHelper = attributeHelper;
                }
              }
              if (innerTextAttributeHelper != null) {
                IValidator validator = innerTextAttributeHelper.getValidator();
                if (validator != null) {
                  // The validator's string result is passed back unchanged to the domain visitor.
                  String result = validator.validate(value, attributeContext,
                      innerTextAttributeHelper);
                  return result;
                }

              }
            }
          }

          return null;

        } catch (Throwable e) {
          return null;
        }
      }

    };
    // A text the model could not load leaves no root, so only the markup messages stay in the
    // reporter.
    if (model.getRoot() == null) {
      return;
    }
    // Walking the tree calls the hooks above for each element and attribute, and problems reach
    // the reporter through iProblemReporter.
    model.getRoot().traverse(visitor);
  }

  /**
   * Validates the configuration file behind a flow file and returns the problems as flow-entity
   * errors whose markers go on both the flow file and the configuration file.
   */
  @Override
  public IMuleError[] validate(IFile flowFile, MuleConfiguration config,
      FlowTransformerContext ctx) throws CoreException,
      UnsupportedEncodingException, IOException {
    // The XML that is validated comes from the configuration file mapped to the flow file, not
    // from the flow file itself.
    IFile actualFlowFile = MuleResourceUtils.getConfigFileFromFlowFile(
        MuleRuntime.create(flowFile.getProject()), flowFile);
    IJavaProject javaProject = JavaCore.create(flowFile.getProject());
    // The context is replaced before the output-folder check, so even a skipped file leaves this
    // context holding the given configuration.
    attributeContext = new AttributeContext(MuleRuntime.create(actualFlowFile
        .getProject()), config);
    IPath outputLocation = javaProject.getOutputLocation();
    // Flow files under the Java output location, such as built copies, get no validation and an
    // empty result.
    if (outputLocation.isPrefixOf(flowFile.getFullPath())) {
      return new IMuleError[0];
    }
    ArrayList<IMuleError> result = new ArrayList<IMuleError>();
    // Removes earlier message-flow error markers on the configuration file itself only, not on its
    // children, so this run's markers replace them.
    actualFlowFile.deleteMarkers(
        "org.mule.tooling.core.messageFlowError", true,
        IResource.DEPTH_ZERO);
    String charset = actualFlowFile.getCharset();
    InputStream contents = actualFlowFile.getContents();
    try {
      InputStreamReader streamReader = new InputStreamReader(contents, charset);
      BufferedReader reader = new BufferedReader(streamReader);
      StringBuilder builder = new StringBuilder();
      // Reads character by character in the file's own charset until end of stream, collecting the
      // whole text.
      while (true) {
        int ch = reader.read();
        if (ch == -1) {
          break;
        }
        builder.append((char) ch);
      }

      // The validator's document is replaced with the file text, so the region validate checks
      // this content rather than an editor's.
      document = new org.eclipse.jface.text.Document(builder.toString());
      HashMap<Integer, JAXBElement<? extends MessageFlowEntity>> numberMap = new HashMap<Integer, JAXBElement<? extends MessageFlowEntity>>();

      List<JAXBElement<? extends MessageFlowEntity>> globalEntries = config
          .getGlobalEntries();
      // Global entries are numbered first, from 0 upward, in list order.
      int number = 0;

      for (JAXBElement<? extends MessageFlowEntity> m : globalEntries) {
        numberMap.put(number++, m);
      }
      // A one-element array lets the recursive enumeration methods advance the same counter.
      int[] numberRef = { number };
      List<Flow> flows = config.getFlows();
      for (Flow f : flows) {
        List<CompartmentLane> lanes = f.getLanes();
        enumerateLanes(lanes, numberRef, numberMap);
      }
      number = numberRef[0];
      IncrementalHelper helper = new IncrementalHelper(document,
          flowFile.getProject());
      ReporterHelper reporter = new ReporterHelper(new NullProgressMonitor());
      // For example, "main.mflow" sets flowFileName to "main"; a name without ".mflow" leaves the
      // previous value in place.
      int extension = flowFile.getName().indexOf(".mflow");
      if (extension != -1) {
        flowFileName = flowFile.getName().substring(0, extension);
      }
      // A null region is passed; the region validate does not use it for its own checks.
      validate((IRegion) null, helper, reporter);
      List<IMessage> ems = reporter.getMessages();

      List<IMessage> toRemoveMessages = new ArrayList<>();
      // drop a severity 4 message when a severity 1 message exists at the
      // same offset
      for (int i = 0; i < ems.size(); i++) {
        // For example, a severity 4 and a severity 1 message both at offset 120 leave only the
        // severity 1 one; a severity 4 message alone at its offset stays.
        IMessage messageI = ems.get(i);
        if (messageI.getSeverity() == 4) {

          for (int j = 0; j < ems.size(); j++) {
            IMessage messageJ = ems.get(j);
            if (messageJ != messageI
                && messageJ.getOffset() == messageI.getOffset()
                && messageJ.getSeverity() == 1) {
              toRemoveMessages.add(messageI);
              break;
            }
          }

        }
      }
      // removeAll drops every message listed, including repeats of the same message.
      ems.removeAll(toRemoveMessages);
      for (IMessage m : ems) {
        // The cast assumes every message in the reporter is a NumberedMessage, as the domain
        // reporter creates them.
        final NumberedMessage lm = ((NumberedMessage) m);
        MessageFlowEntityError messageFlowEntityError = new MessageFlowEntityError() {

          // One marker goes on the given resource and a second on the configuration file, both
          // with the same content; only the first is returned.
          @Override
          public IMarker createMarker(IResource resource) throws CoreException {
            IMarker marker = super.createMarker(resource);
            IMarker configMarker = super.createMarker(actualFlowFile);
            fillMarker(lm, marker);
            fillMarker(lm, configMarker);
            return marker;
          }

          // Copies line, character range and severity onto a marker; only high severity becomes an
          // error, and everything else becomes a warning.
          protected void fillMarker(LocalizedMessage lm, IMarker createMarker)
              throws CoreException {
            createMarker
                .setAttribute(IMarker.LINE_NUMBER, lm.getLineNumber());
            createMarker.setAttribute(IMarker.CHAR_START, lm.getOffset());
            createMarker.setAttribute(IMarker.CHAR_END,
                lm.getOffset() + lm.getLength());
            createMarker
                .setAttribute(
                    IMarker.SEVERITY,
                    lm.getSeverity() == IMessage.HIGH_SEVERITY ? IMarker.SEVERITY_ERROR
                        : IMarker.SEVERITY_WARNING);
          }
        };
        // Message numbers run one above the map keys, so number 3 finds the entity stored under
        // key 2.
        JAXBElement<? extends MessageFlowEntity> jaxbElement = numberMap
            .get(lm.getNumber() - 1);
        if (jaxbElement != null) {
          MessageFlowEntity value = jaxbElement.getValue();
          messageFlowEntityError.setEntityId(value.getEntityId());
          if (value instanceof MessageFlowNode) {
            MessageFlowNode n = (MessageFlowNode) value;
            messageFlowEntityError.setEntityName(n.getName());
          }
        } else {
          // A number with no stored entity, such as 0 or one past the last key, gives an error
          // with an empty entity id and no name.
          messageFlowEntityError.setEntityId("");
        }
        String localizedMessage = lm.getLocalizedMessage();
        messageFlowEntityError.setMessage(localizedMessage);
        // Here the raw message severity is stored, unlike the string-based validate, which stores
        // a marker severity.
        messageFlowEntityError.setSeverity(lm.getSeverity());
        result.add(messageFlowEntityError);
      }

    } finally {
      // The stream is closed even when reading or validating throws.
      contents.close();
    }

    return result.toArray(new IMuleError[result.size()]);
  }

  /**
   * Public entry point for element resolution; returns the result of innerResolve unchanged.
   */
  public static ElementModel resolve(String namespace, String localName,
      AttributeContext ctx, boolean isGlobal, ElementModel parent) {
    ElementModel innerResolve = innerResolve(namespace, localName, ctx,
        isGlobal, parent);

    return innerResolve;
  }

  /**
   * Finds the model for an element in order: special core and Spring elements, then nested
   * definitions under scope-like parents, then versioned global or local definitions, and finally
   * nested definitions anywhere. It returns null for a null namespace or when nothing matches.
   */
  private static ElementModel innerResolve(String namespace, String localName,
      AttributeContext ctx, boolean isGlobal, ElementModel parent) {
    if (namespace == null) {
      return null;
    }
    // The core mule root and flow elements use fixed element classes, and the sub-flow flag tells
    // the two flow kinds apart.
    if (localName.equals("mule")
        && namespace.equals("http://www.garletia.org/schema/mule/core")) {
      return new RootMuleElement();
    }
    if ((localName.equals("flow") || localName.equals("sub-flow"))
        && namespace.equals("http://www.garletia.org/schema/mule/core")) {
      return new FlowMuleElement(localName.equals("sub-flow"));
    }
    // Both Spring bean and import elements use the global Spring bean definition.
    if (namespace.equals("http://www.springframework.org/schema/beans")
        && localName.equals("bean")) {
      NodeDefinition def = MuleCorePlugin.getModuleManager().getGlobal(
          "http://www.springframework.org/schema/beans/bean");
      SpringMuleElement springMuleElement = new SpringMuleElement();
      springMuleElement.setDef(def);
      return springMuleElement;
    }
    // spring imports resolve to the spring bean definition
    if (namespace.equals("http://www.springframework.org/schema/beans")
        && localName.equals("import")) {
      NodeDefinition def = MuleCorePlugin.getModuleManager().getGlobal(
          "http://www.springframework.org/schema/beans/bean");
      SpringMuleElement springMuleElement = new SpringMuleElement();
      springMuleElement.setDef(def);
      return springMuleElement;
    }
    QName qName = new QName(localName, Namespace.get(namespace));
    NodeDefinition nodeDefinition = null;
    // Nested lookup here only applies under a parent built from a non-global definition; any other
    // parent goes straight to the versioned lookup below.
    if (parent instanceof DefinitionElement) {
      DefinitionElement defElement = (DefinitionElement) parent;
      if (!(defElement.def instanceof GlobalDefinition)) {
        // Patterns count as flow-like parents only when their category is flow control.
        boolean isFlow = (defElement.def instanceof PatternDefinition && ((PatternDefinition) defElement.def)
            .getCategoryId().equals(Category.FLOW_CONTROL.getCategoryString()));
        if (defElement.def instanceof ScopeDefinition
            || defElement.def instanceof MultiSourceDefinition || isFlow) {

          // Under a scope, multi-source or flow-control parent, a nested definition the parent
          // explicitly allows is returned at once; otherwise the last matching one is kept as
          // fallback.
          List<NestedDefinition> nested = MuleCorePlugin.getModuleManager()
              .getNested();
          DefinitionElement fallback = null;
          for (NestedDefinition d : nested) {
            if (d.getMuleElement().equals(qName)) {
              DefinitionElement definitionElement = new DefinitionElement(d,
                  qName, ctx);
              if (defElement != null
                  && defElement.isExplicitlyAllowedChild(d)) {
                return definitionElement;
              } else {
                fallback = definitionElement;
              }
            }
          }
          // Any non-abstract, non-global and non-nested definition that matches the name is chosen
          // before the nested fallback.
          List<NodeDefinition> definitions = MuleCorePlugin.getModuleManager()
              .getDefinitions(null);
          for (NodeDefinition d : definitions) {
            if (d instanceof GlobalDefinition) {
              continue;
            }
            if (d instanceof NestedDefinition) {
              continue;
            }
            if (!d.isAbstract() && d.matches(qName)) {
              return new DefinitionElement(d, qName, ctx);
            }
          }

          if (fallback != null) {
            return fallback;
          }

        } else {
          // Under other non-global parents, the nested match must pass the parent's
          // completion-child check; otherwise the last match is returned anyway as fallback.
          List<NestedDefinition> nested = MuleCorePlugin.getModuleManager()
              .getNested();
          DefinitionElement fallback = null;
          for (NestedDefinition d : nested) {
            if (d.getMuleElement().equals(qName)) {
              DefinitionElement definitionElement = new DefinitionElement(d,
                  qName, ctx);
              if (parent != null && parent.isAllowedCompletionChild(definitionElement)) {
                return definitionElement;
              } else {
                fallback = definitionElement;
              }
            }
          }
          if (fallback != null) {
            return fallback;
          }
        }
      }
    }
    // Global elements use only the global mapping for the runtime version; other elements try the
    // local mapping first and fall back to the global one.
    if (isGlobal) {
      nodeDefinition = MuleCorePlugin.getModuleManager().getGlobalQNameMappings(
          ctx.getVersion()).get(qName);
    } else {
      nodeDefinition = getDef(qName, ctx.getVersion());
      if (nodeDefinition == null) {
        nodeDefinition = MuleCorePlugin.getModuleManager()
            .getGlobalQNameMappings(ctx.getVersion()).get(qName);
      }
    }
    if (nodeDefinition != null) {
      // When the definition has alternative ids, the first alternative that matches the name is
      // used instead of the definition itself.
      List<NodeDefinition> copy = nodeDefinition.getAlternativeIdsCopy();
      if (copy != null && copy.size() > 0) {
        for (NodeDefinition d : copy) {
          if (d.matches(qName)) {
            return new DefinitionElement(d, qName, ctx);
          }
        }
      }
      return new DefinitionElement(nodeDefinition, qName, ctx);
    }
    // Last resort: a nested definition the parent allows as a child, or else the last matching
    // nested definition, or null.
    List<NestedDefinition> nested = MuleCorePlugin.getModuleManager()
        .getNested();
    DefinitionElement fallback = null;
    for (NestedDefinition d : nested) {
      if (d.getMuleElement().equals(qName)) {
        DefinitionElement definitionElement = new DefinitionElement(d, qName,
            ctx);
        if (parent != null && parent.isAllowedChild(definitionElement)) {
          return definitionElement;
        } else {
          fallback = definitionElement;
        }
      }
    }
    return fallback;
  }

  /**
   * Returns the first non-abstract definition mapped to the name, or the first in the list when
   * all are abstract. For example, for [abstract A, B, C] it returns B: B raises the best score
   * from -1 to 0 and C cannot beat 0.
   */
  private static NodeDefinition getDef(QName qName, String version) {
    ArrayList<NodeDefinition> arrayList = MuleCorePlugin.getModuleManager()
        .getQNameMappings(version).get(qName);
    if (arrayList == null || arrayList.isEmpty()) {
      return null;
    } else {
      NodeDefinition m = arrayList.get(0);
      int bestMatches = -1;

      for (NodeDefinition d : arrayList) {
        int matches = d.isAbstract() ? -1 : 0;
        if (matches > bestMatches) {
          m = d;
          bestMatches = matches;
        }
      }

      return m;
    }
  }

  /**
   * Numbers the entries of each lane in order, sharing the counter in number.
   */
  private void enumerateLanes(List<CompartmentLane> lanes, int[] number,
      HashMap<Integer, JAXBElement<? extends MessageFlowEntity>> numberMap) {
    for (CompartmentLane lane : lanes) {
      enumerateLaneEntries(lane.getCompartmentLaneEntries(), number, numberMap);
    }
  }

  /**
   * Numbers a list of entries, deferring the core catch, rollback, choice and reference exception
   * strategies until the rest of the list has been numbered.
   */
  private void enumerateLaneEntries(
      List<JAXBElement<? extends MessageFlowEntity>> compartmentLaneEntries,
      int[] number,
      HashMap<Integer, JAXBElement<? extends MessageFlowEntity>> numberMap) {
    List<JAXBElement<? extends MessageFlowEntity>> later = new ArrayList<JAXBElement<? extends MessageFlowEntity>>();
    for (JAXBElement<? extends MessageFlowEntity> entry : compartmentLaneEntries) {
      MessageFlowEntity value = entry.getValue();
      if (value instanceof MessageFlowNode) {
        MessageFlowNode mfn = (MessageFlowNode) value;
        String type = mfn.getType();
        // For example, entries [logger, catch-exception-strategy, set-payload] are numbered
        // logger, set-payload, then catch-exception-strategy.
        if (type
            .equals("http://www.garletia.org/schema/mule/core/catch-exception-strategy")
            || type
                .equals("http://www.garletia.org/schema/mule/core/rollback-exception-strategy")
            || type
                .equals("http://www.garletia.org/schema/mule/core/choice-exception-strategy")
            || type
                .equals("http://www.garletia.org/schema/mule/core/reference-exception-strategy")) {
          later.add(entry);
          continue;
        }
      }
      enumerateMessageFlowEntityContents(entry, number, numberMap);
    }
    for (JAXBElement<? extends MessageFlowEntity> jaxbElement : later) {
      enumerateMessageFlowEntityContents(jaxbElement, number, numberMap);
    }

  }

  /**
   * Numbers one entry and then its contents depth first, so the children of an entry get the
   * numbers right after it.
   */
  private void enumerateMessageFlowEntityContents(
      JAXBElement<? extends MessageFlowEntity> entry, int[] number,
      HashMap<Integer, JAXBElement<? extends MessageFlowEntity>> numberMap) {
    MessageFlowEntity value = entry.getValue();
    // Response nodes and rollback scopes take no number themselves, but their contents are still
    // numbered.
    if (!(value instanceof ResponseNode) && !inRollback(value)) {
      numberMap.put(number[0]++, entry);
    }
    // Each container kind is entered through its compartment lanes or its entry list; other values
    // have no children to number.
    if (value instanceof ScopeNode) {
      enumerateLanes(((ScopeNode) value).getCompartment().getLanes(), number,
          numberMap);
    } else if (value instanceof SplitterNode) {
      enumerateLanes(((SplitterNode) value).getCompartment().getLanes(),
          number, numberMap);
    } else if (value instanceof ResponseNode) {
      enumerateLanes(((ResponseNode) value).getCompartment().getLanes(),
          number, numberMap);

    } else if (value instanceof MultiSourceNode) {
      enumerateLaneEntries(
          ((MultiSourceNode) value).getCompartmentLaneEntries(), number,
          numberMap);
    } else if (value instanceof CompartmentLane) {
      enumerateLaneEntries(
          ((CompartmentLane) value).getCompartmentLaneEntries(), number,
          numberMap);
    } else if (value instanceof ElementPlaceholder) {
      enumerateLaneEntries(
          ((ElementPlaceholder) value).getCompartmentLaneEntries(), number,
          numberMap);
    }
  }

  /**
   * Only scope nodes can count as rollback scopes; every other entity returns false.
   */
  private boolean inRollback(MessageFlowEntity value) {
    if (value instanceof ScopeNode && inRollback((ScopeNode) value)) {
      return true;
    }
    return false;
  }

  /**
   * Matches two fixed core scope types.
   */
  private boolean inRollback(ScopeNode value) {
    String type = value.getType();
    if (type
        .equals("http://www.garletia.org/schema/mule/core/on-redelivery-attempts-exceeded")
        || type.equals("http://www.garletia.org/schema/mule/core/!")) {
      return true;
    }
    return false;
  }

  /**
   * Validates XML given as a string, for a configuration that has no file, and returns errors
   * whose severity is already a marker severity; no markers are made.
   */
  @Override
  public IMuleError[] validate(String flowFile, MuleConfiguration config,
      FlowTransformerContext context, IProject prj) throws CoreException {
    IJavaProject javaProject = JavaCore.create(prj);
    attributeContext = new AttributeContext(MuleRuntime.create(prj), config);
    javaProject.getOutputLocation();
    ArrayList<IMuleError> result = new ArrayList<IMuleError>();
    // The string argument is the XML text itself, not a file path.
    document = new org.eclipse.jface.text.Document(flowFile);
    HashMap<Integer, JAXBElement<? extends MessageFlowEntity>> numberMap = new HashMap<Integer, JAXBElement<? extends MessageFlowEntity>>();

    List<JAXBElement<? extends MessageFlowEntity>> globalEntries = config
        .getGlobalEntries();
    // A one-element counter shared with the enumeration methods, starting at 0 for the first
    // global entry.
    int[] nn = new int[1];
    for (JAXBElement<? extends MessageFlowEntity> m : globalEntries) {
      numberMap.put(nn[0]++, m);

      MessageFlowEntity value = m.getValue();
      // Global catch, rollback and choice exception strategies also have their compartment
      // contents numbered, right after their own number.
      if (value instanceof GlobalElement) {
        GlobalElement ge = (GlobalElement) value;
        String type = ge.getType();
        if ("http://www.garletia.org/schema/mule/core/rollback-exception-strategy"
            .equals(type)
            || "http://www.garletia.org/schema/mule/core/catch-exception-strategy"
                .equals(type)
            || "http://www.garletia.org/schema/mule/core/choice-exception-strategy"
                .equals(type)) {
          if (ge.getCompartment() != null) {
            enumerateLanes(ge.getCompartment().getLanes(), nn, numberMap);
          }
        }
      }
    }
    List<Flow> flows = config.getFlows();
    for (Flow f : flows) {
      List<CompartmentLane> lanes = f.getLanes();
      enumerateLanes(lanes, nn, numberMap);
    }
    IncrementalHelper h = new IncrementalHelper(document, prj);
    ReporterHelper reporter = new ReporterHelper(new NullProgressMonitor());
    // An empty name is not null, so the built configuration's name is always replaced with "".
    flowFileName = "";
    validate((IRegion) null, h, reporter);
    List<IMessage> ems = reporter.getMessages();

    List<IMessage> toRemoveMessages = new ArrayList<>();
    // drop a severity 4 message when a severity 1 message exists at the
    // same offset
    for (int i = 0; i < ems.size(); i++) {
      IMessage messageI = ems.get(i);
      if (messageI.getSeverity() == 4) {

        for (int j = 0; j < ems.size(); j++) {
          IMessage messageJ = ems.get(j);
          if (messageJ != messageI
              && messageJ.getOffset() == messageI.getOffset()
              && messageJ.getSeverity() == 1) {
            toRemoveMessages.add(messageI);
            break;
          }
        }

      }
    }
    ems.removeAll(toRemoveMessages);
    for (IMessage m : ems) {
      final NumberedMessage lm = ((NumberedMessage) m);
      // Errors from this method create no markers; createMarker returns null.
      MessageFlowEntityError messageFlowEntityError = new MessageFlowEntityError() {
        @Override
        public IMarker createMarker(IResource resource) throws CoreException {
          return null;
        }
      };
      JAXBElement<? extends MessageFlowEntity> jaxbElement = numberMap
          .get(lm.getNumber() - 1);
      if (jaxbElement != null) {
        MessageFlowEntity value = jaxbElement.getValue();
        messageFlowEntityError.setEntityId(value.getEntityId());
        if (value instanceof MessageFlowNode) {
          MessageFlowNode n = (MessageFlowNode) value;
          messageFlowEntityError.setEntityName(n.getName());
        }
      } else {
        messageFlowEntityError.setEntityId("");
      }
      String localizedMessage = lm.getLocalizedMessage();
      messageFlowEntityError.setMessage(localizedMessage);

      // High severity becomes a marker error and everything else a warning, so the stored severity
      // is already a marker value.
      messageFlowEntityError
          .setSeverity(lm.getSeverity() == IMessage.HIGH_SEVERITY ? IMarker.SEVERITY_ERROR
              : IMarker.SEVERITY_WARNING);
      result.add(messageFlowEntityError);
    }

    return result.toArray(new IMuleError[result.size()]);

  }
}
