/*
 * Tests JSTypeExpression. makeOptionalArg returns the same object for an expression that is
 * already optional or var-args, and an optional argument evaluates to its type joined with
 * undefined. Equality and hashCode ignore the source name but not optionality.
 */
package com.google.javascript.rhino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.javascript.rhino.jstype.JSTypeRegistry;

import org.junit.Test;

public class JSTypeExpressionTest {
  private static Node string() {
    return Node.newString(Token.STRING, "string");
  }

  @Test public void optionalArgumentEvaluatesToTypeOrUndefined() {
    JSTypeExpression plain = new JSTypeExpression(string(), "a.js");
    JSTypeExpression optional = JSTypeExpression.makeOptionalArg(plain);
    assertTrue(optional.isOptionalArg());
    assertFalse(plain.isOptionalArg());
    assertSame(optional, JSTypeExpression.makeOptionalArg(optional));
    JSTypeRegistry registry = new JSTypeRegistry(null);
    assertEquals("string", plain.evaluate(null, registry).toString());
    assertEquals("(string|undefined)", optional.evaluate(null, registry).toString());
  }

  @Test public void varArgsAreNotMadeOptional() {
    // An ELLIPSIS root marks var-args, which makeOptionalArg leaves unchanged.
    JSTypeExpression varArgs = new JSTypeExpression(new Node(Token.ELLIPSIS, string()), "a.js");
    assertTrue(varArgs.isVarArgs());
    assertSame(varArgs, JSTypeExpression.makeOptionalArg(varArgs));
  }

  @Test public void equalityIgnoresTheSourceName() {
    JSTypeExpression a = new JSTypeExpression(string(), "a.js");
    assertEquals(a, new JSTypeExpression(string(), "b.js"));
    assertEquals(a.hashCode(), new JSTypeExpression(string(), "b.js").hashCode());
    assertNotEquals(a, JSTypeExpression.makeOptionalArg(a));
  }
}
