/*
 * Tracks the state needed while walking a DFL model: a nesting level counter, a namespace prefix
 * map, and a stack of variable frames that map names to the model objects they stand for. Callers
 * push a frame with startFrame before addVariable, which writes into the top frame, and pop it
 * with endFrame. Lookups merge frames from the oldest upward, so inner names override outer ones.
 * The lambda and variable handlers bind parameter names or "$" to the expression being iterated,
 * and dumpContext snapshots the state into a separate instance.
 */
package org.mule.tooling.dfl.ui.graphical.model;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.DollarVariable;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.LambdaLiteral;
import org.mule.tooling.dfl.dFL.Using;
import org.mule.tooling.dfl.dFL.VariableDefinition;
import org.mule.tooling.dfl.dFL.VariableDirective;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;

public abstract class GraphicalEvaluationContext {

  /**
   * Counted separately from frames; startScope and endScope change only this number and never
   * touch variables.
   */
  protected int level = 0;
  protected Map<String, String> namespaces = new HashMap<>();
  protected Deque<Map<String, EObject>> frames = new ArrayDeque<>();

  public void startScope() {
    level++;
  }

  public void endScope() {
    level--;
  }

  public int getScope() {
    return level;
  }

  public void startFrame() {
    frames.push(new HashMap<>());
  }

  public void endFrame() {
    frames.pop();
  }

  public int getFrameCount() {
    return frames.size();
  }

  public void addNamespace(String prefix, String value) {
    namespaces.put(prefix, value);
  }

  public Map<String, String> getNamespaces() {
    return namespaces;
  }

  public void addVariable(String name, EObject value) {
    // Needs at least one frame: with an empty deque, peek returns null and put throws
    // NullPointerException.
    frames.peek().put(name, value);
  }

  public Map<String, EObject> getVariables() {
    return getVariables(getFrameCount());
  }

  /**
   * descendingIterator starts at the first-pushed frame, so frameLevel n merges only the n oldest
   * frames, and a later frame overwrites an earlier one. For example, with frames [A, B, C] and
   * frameLevel 2, only A and B are merged, and an "x" in both resolves to B's value. A frameLevel
   * above the frame count merges every frame, and zero gives an empty map.
   */
  public Map<String, EObject> getVariables(int frameLevel) {
    Map<String, EObject> variables = new HashMap<>();
    Iterator<Map<String, EObject>> iterator = frames.descendingIterator();
    for (int currentFrame = 0; iterator.hasNext() && currentFrame < frameLevel; currentFrame++) {
      Map<String, EObject> frame = iterator.next();
      for (Map.Entry<String, EObject> entry : frame.entrySet()) {
        variables.put(entry.getKey(), entry.getValue());
      }
    }
    return variables;
  }

  /**
   * Only the first declared parameter is used. With none, the item is bound to "$". Either way the
   * name maps to the lambda's container after fromEnclosedExpressionToParent.
   */
  public void handleLambdaParameters(LambdaLiteral object) {
    FunctionParameter param1 =
        !object.getFParameters().isEmpty() ? (FunctionParameter) object.getFParameters().get(0) : null;
    if (param1 != null) {
      addVariable(param1.getName(), DflFactoryUtils.fromEnclosedExpressionToParent(object.eContainer()));
    } else {
      addVariable("$", DflFactoryUtils.fromEnclosedExpressionToParent(object.eContainer()));
    }
  }

  /**
   * Handles two shapes: an explicit operator with an optional first parameter, or an expression
   * that may be a lambda literal once unwrapped by fromEnclosedExpressionToChild. Names bind to
   * object.eContainer(). If neither an operator nor an expression is present, nothing is added.
   */
  public void handleLambdaParameters(ClojureOperatorOrOrExpression object) {
    if (object == null) {
      return;
    }
    if (object.getClojureOperator() != null) {
      ClojureOperator clojureOperator = object.getClojureOperator();
      FunctionParameter param1 = clojureOperator.getParam1();
      if (param1 != null) {
        addVariable(param1.getName(), object.eContainer());
      } else {
        addVariable("$", object.eContainer());
      }
    } else {
      if (object.getOrExpression() != null) {
        Expression expression = DflFactoryUtils.fromEnclosedExpressionToChild(object.getOrExpression());
        if (expression instanceof LambdaLiteral && !((LambdaLiteral) expression).getFParameters().isEmpty()) {
          FunctionParameter param1 = (FunctionParameter) ((LambdaLiteral) expression).getFParameters().get(0);
          addVariable(param1.getName(), object.eContainer());
        } else {
          addVariable("$", object.eContainer());
        }
      }
    }
  }

  /**
   * Each definition is resolved against getVariables() as it is read, and each is added to the top
   * frame before the next is looked up. So a later parameter can refer to an earlier one in the
   * same using.
   */
  public void handleVariableDefinitions(Using object) {
    EList<VariableDefinition> parameters = object.getParameters();
    for (VariableDefinition variableDefinition : parameters) {
      Expression variableInitialValue = variableDefinition.getInitialValue();
      // A "$" initializer copies whatever "$" currently maps to, which is null if no lambda has
      // bound it.
      if (variableInitialValue instanceof DollarVariable) {
        addVariable(variableDefinition.getName(), getVariables().get("$"));
      } else if (variableInitialValue instanceof VariableReference) {
        VariableReference variable = (VariableReference) variableInitialValue;
        String variableReference = variable.getReference();
        EObject variableValue = getVariables().get(variableReference);
        if (variableValue != null) {
          addVariable(variableDefinition.getName(), variableValue);
        } else {
          // An unresolved reference is stored as the reference node itself, so the name still maps
          // to something.
          addVariable(variableDefinition.getName(), variable);
        }
      } else {
        addVariable(variableDefinition.getName(), variableDefinition.getInitialValue());
      }
    }
  }

  public void handleVariableDefinitions(VariableDirective object) {
    Expression expression = object.getExpression();
    addVariable(object.getName(), expression);
  }

  public GraphicalEvaluationContext dumpContext() {
    // StaticContext copies the deque and the namespace map, so later pushes or pops here don't
    // affect the dump. The frame maps inside are still shared between both contexts.
    return new StaticContext(frames, namespaces, level);
  }

  public static GraphicalEvaluationContext empty() {
    return new EmptyContext();
  }

  private static final class StaticContext extends GraphicalEvaluationContext {

    private StaticContext(Deque<Map<String, EObject>> frames, Map<String, String> namespaces, int level) {
      this.level = level;
      this.namespaces = new HashMap<>(namespaces);
      this.frames = new ArrayDeque<>(frames);
    }
  }

  private static final class EmptyContext extends GraphicalEvaluationContext {

    public EmptyContext() {
      // Frames start empty, so addVariable on this context throws until startFrame is called.
      frames = new ArrayDeque<>();
    }
  }
}
