/*
 * Holds a type-annotation parse tree together with the name of the source it came from, so the
 * tree can later be turned into a JSType through a registry and scope. Optional and variadic forms
 * are recognized by the root token, and equality compares tree structure.
 */
package com.google.javascript.rhino;

import com.google.javascript.rhino.jstype.JSType;
import com.google.javascript.rhino.jstype.JSTypeRegistry;
import com.google.javascript.rhino.jstype.StaticScope;

import java.io.Serializable;

/**
 * This class represents a type expression.
 */
public final class JSTypeExpression implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Node root;
  private final String sourceName;

  public JSTypeExpression(Node root, String sourceName) {
    this.root = root;
    this.sourceName = sourceName;
  }

  /**
   * Makes an optional version of this type expression.
   * This is only necessary for arguments.
   */
  public static JSTypeExpression makeOptionalArg(JSTypeExpression expr) {
    // Returns the same instance when the root is already EQUALS or ELLIPSIS, so repeated calls
    // never nest EQUALS nodes.
    return expr.isOptionalArg() || expr.isVarArgs() ?
        expr : new JSTypeExpression(
            new Node(Token.EQUALS, expr.root), expr.sourceName);
  }

  public boolean isOptionalArg() {
    return this.root.getType() == Token.EQUALS;
  }

  public boolean isVarArgs() {
    return this.root.getType() == Token.ELLIPSIS;
  }

  public JSType evaluate(StaticScope<JSType> scope, JSTypeRegistry registry) {
    return registry.createFromTypeNodes(root, sourceName, scope);
  }

  /**
   * sourceName is ignored, so equal trees from different sources compare equal.
   */
  @Override public boolean equals(Object o) {
    return (o instanceof JSTypeExpression) &&
        ((JSTypeExpression) o).root.isEquivalentTo(root);
  }

  /**
   * Hashes the printed form of the tree instead of object identity, in step with the structural
   * comparison in equals.
   */
  @Override public int hashCode() {
    return root.toStringTree().hashCode();
  }

  Node getRoot() {
    return root;
  }
}
