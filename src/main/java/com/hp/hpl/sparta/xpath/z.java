package com.hp.hpl.sparta.xpath;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * An XPath expression.
 */
public class z {

  /**
   * The steps in the XPath expression.
   */
  private Stack a = new Stack();

  /**
   * True if the path is an absolute path, i.e., begins with "/" or "//".
   */
  private boolean b;

  /**
   * A cached version of this XPath object as a string.
   */
  private String c;

  /**
   * Cache keyed by the expression string.
   */
  private static Hashtable d = new Hashtable();

  /**
   * The constructor.  Constructor is private because instances are
   * retrieved from a global cache (see the b() method).
   *
   * @param expr *MUST* be the same string as will be produced by
   * feeding the Reader.
   */
  private z(String expr) throws XPathException {
    // Both the byte encoding and the reader use the platform default charset, so the reader yields
    // the same text as expr, as the main constructor requires.
    this(expr, new InputStreamReader(new ByteArrayInputStream(expr.getBytes())));
  }

  /**
   * The constructor.  Constructor is private because instances are
   * retrieved from a global cache (see the b() method).
   *
   * @param expr *MUST* be the same string as will be produced by
   * feeding the Reader.
   */
  private z(String expr, Reader reader) throws XPathException {
    try {
      // Set before parsing starts, so toString on this object returns the input text even while a
      // parse error is being reported.
      c = expr;
      q lexer = new q(reader);
      lexer.b('/');
      lexer.b('.');
      lexer.d(':', ':');
      lexer.d('_', '_');
      boolean descendant;
      // A leading "/" makes the path absolute, and a second "/" right after it makes the first
      // step a descendant step.
      if (lexer.a() == '/') {
        b = true;  // A '/' at the front of an expression.
        if (lexer.a() == '/') {
          lexer.a();
          descendant = true;
        } else {
          descendant = false;
        }
      } else {
        b = false;
        descendant = false;
      }

      a.push(new r(this, descendant, lexer));
      // Steps repeat for as long as the current token is '/'.
      while (lexer.a == '/') {
        // "//" between steps marks a descendant step.
        if (lexer.a() == '/') {
          lexer.a();
          descendant = true;
        } else {
          descendant = false;
        }
        a.push(new r(this, descendant, lexer));
      }

      // All input must be consumed; anything left after the last step is a syntax error.
      if (lexer.a != -1) {
        throw new XPathException(this, "at end of XPATH expression", lexer, "end of expression");
      }

    } catch (IOException e) {
      throw new XPathException(this, e);
    }
  }

  /**
   * This constructor creates an XPath expression from the given
   * parts.  It is used to support the clone() method.
   */
  private z(boolean absolute, r[] s) {
    // Steps are shared by reference with the source expression; c stays null so toString rebuilds
    // the text from the steps.
    for (int i = 0; i < s.length; ++i) {
      a.addElement(s[i]);
    }
    this.b = absolute;
    c = null;
  }

  /**
   * Return a string representation of this XPath expression.
   */
  private String a() {
    StringBuffer buf = new StringBuffer();
    boolean first = true;
    for (Enumeration e = a.elements(); e.hasMoreElements();) {
      r step = (r) e.nextElement();
      // A slash goes before every step except the first step of a relative path, and a step whose
      // c() is true gets a second slash. So an absolute path whose second step has c() true
      // renders as "/x//y".
      if (!first || b) {
        buf.append('/');
        if (step.c()) {
          buf.append('/');
        }
      }
      buf.append(step.toString());
      first = false;
    }
    return buf.toString();
  }

  /**
   * For efficiency, parsed instances of this class are cached in this class.
   *
   * @param expr The expression to parse.
   * @return An instance of this class.
   */
  public static z b(String expr) throws XPathException {
    // Parsing happens under the cache lock, so callers share one instance per string. A parse
    // failure throws before put, so nothing is cached.
    synchronized (d) {
      z parsed = (z) d.get(expr);
      if (parsed==null) {
        parsed = new z(expr);
        d.put(expr, parsed);
      }
      return parsed;
    }
  }

  /**
   * Return an enumeration of the steps.  The elements of the
   * enumeration are instances of the class <code>r</code>.
   */
  public Enumeration c() {
    return a.elements();
  }

  /**
   * Return a copy of this expression.
   */
  public Object clone() {
    // Shallow copy: the new expression holds the same step objects in the same order.
    int size = a.size();
    r[] s = new r[size];
    Enumeration e = a.elements();
    for (int i = 0; i < size; ++i) {
      s[i] = (r) e.nextElement();
    }
    return new z(b, s);
  }

  /**
   * Return true if this is an absolute path, i.e., begins with "/" or "//".
   */
  public boolean d() {
    return b;
  }

  /**
   * Return the result of <code>d()</code> on the last step in this expression.
   */
  public boolean e() {
    // Parsing always pushes at least one step before it returns, so peek does not throw on a
    // parsed instance.
    r lastStep = (r) a.peek();
    return lastStep.d();
  }

  /**
   * Return a representation of this expression as a string.
   */
  public String toString() {
    // Lazy, because cloned instances start with no cached text.
    if (c==null) {
      c = a();
    }
    return c;
  }
}
