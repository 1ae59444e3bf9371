/*
 * Reads a fixed JavaScript file twice: first it lexes the file and prints the tokens through a
 * pretty printer, then it parses the file and walks the tree, reporting each with statement the
 * walk reaches. The walk in assertWith keeps its state in static fields. A refreshCrawler(...)
 * call sets the current URL. A leading comment holding "source[" and "://" sets the referring URL
 * and an optional function comment. Each with statement then prints these values with its position
 * and its rendered source. Because later nodes read values left by earlier ones in document order,
 * the fields must be reset before a walk.
 */
package com.google.caja;

import com.google.caja.lexer.CharProducer;
import com.google.caja.lexer.InputSource;
import com.google.caja.lexer.JsLexer;
import com.google.caja.lexer.JsTokenQueue;
import com.google.caja.lexer.JsTokenType;
import com.google.caja.lexer.Token;
import com.google.caja.parser.ParseTreeNode;
import com.google.caja.parser.js.AbstractStatement;
import com.google.caja.parser.js.BreakStmt;
import com.google.caja.parser.js.ContinueStmt;
import com.google.caja.parser.js.DebuggerStmt;
import com.google.caja.parser.js.Declaration;
import com.google.caja.parser.js.DirectivePrologue;
import com.google.caja.parser.js.ExpressionStmt;
import com.google.caja.parser.js.Operation;
import com.google.caja.parser.js.Operator;
import com.google.caja.parser.js.Parser;
import com.google.caja.parser.js.Reference;
import com.google.caja.parser.js.ReturnStmt;
import com.google.caja.parser.js.ThrowStmt;
import com.google.caja.parser.js.WithStmt;
import com.google.caja.render.Concatenator;
import com.google.caja.render.JsPrettyPrinter;
import com.google.caja.reporting.MessageContext;
import com.google.caja.reporting.RenderContext;
import com.google.caja.util.Join;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;

@SuppressWarnings("unchecked")
public class Main {
  
  public static String currentURL; // URL of a web page which crawler puts with refreshCrawler("url")
  public static String latestWithURL; // URL value of latest With statement visited
  public static String referedURL; // URL from the source comment just prior to with statement
  /**
   * Text of the second comment on the node that carried the source comment, or null when that node
   * had only one comment.
   */
  public static String functionComment;
  /**
   * Counts changes of currentURL seen at with statements, not distinct URLs overall.
   */
  public static int sitesVisited;
  public static int currentVisited; // count a number for the current URL
  

  public static void main(String[] args) 
  {
    
    JsLexer lexer = null;
    CharProducer cp = null;
    String fileName = "functions.js";
    Reader reader = null;
    File newFile = null;
    InputSource ins =  null;
    JsTokenQueue tq = null;
    Parser psr = null;
    
    // assertWith reads these fields before writing some of them, so they need known starting
    // values.
    currentURL = "";
    referedURL = "";
    latestWithURL = "";
    functionComment = null;
    sitesVisited = 0;
    currentVisited = 0;
    
    try
    {
      reader = new FileReader(fileName);
      newFile = new File(fileName);
      ins = new InputSource(newFile);

      // constructs CharProducer from FileReader & InputSource
      cp = CharProducer.Factory.create(reader, ins);
       
      // constructs JsLexer from CharProducer: Lexical Analyzer
      lexer = new JsLexer(cp);
      
      // prints the lexed tokens of the Javascript file
      assertLexed(null, lexer);
      reader.close();

      // parses the file again and reports its with statements
      reader = new FileReader(fileName);
      // The first pass consumed the first reader, so the second pass needs a fresh reader and
      // CharProducer; the InputSource is reused.
      lexer = new JsLexer(CharProducer.Factory.create(reader, ins));
      tq = new JsTokenQueue(lexer);
      psr = new Parser(tq);
      assertWith(psr.parse());
      reader.close();
    }
    catch(FileNotFoundException e)
    {
      System.out.println("File " + fileName + " not found.");
      // A missing file exits with status 0, and any other failure exits with status 1 after
      // printing the stack trace.
      System.exit(0);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      System.exit(1);
    }    
  }
  

  /**
   * Joins the given lines with newlines and builds a producer with a null InputSource.
   */
  public static CharProducer fromString(String... content) 
  {
    return fromString(
        Join.join("\n", content), null);
  }

 
  public static CharProducer fromString(String content, InputSource is) 
  {
    MessageContext mc = new MessageContext();
    mc.addInputSource(is);    
    return CharProducer.Factory.create(new StringReader(content), is);
    
  }


   /**
    * Drains the lexer, marking each token's position before consuming its text, then signals the
    * end of input before the buffer is printed.
    */
   public static void assertLexed(String goldenString, JsLexer lex) 
      throws Exception
   {
     StringBuilder out = new StringBuilder();
     JsPrettyPrinter pp = new JsPrettyPrinter(new Concatenator(out));
     while (lex.hasNext()) {
       Token<JsTokenType> t = lex.next();
       pp.mark(t.pos);
       pp.consume(t.text);
     }
     pp.noMoreTokens();
     System.out.println(out.toString());
   
   }


  public static void assertRendered(String golden, ParseTreeNode out) 
  {
    StringBuilder actual = new StringBuilder();
    JsPrettyPrinter pp = new JsPrettyPrinter(new Concatenator(actual));
    out.render(new RenderContext(pp));
    pp.noMoreTokens();
      System.out.println(actual.toString());

  }
  

  public static void assertWith(ParseTreeNode n)
  {
    // capture current URL in case of the call of crawler.refreshCrawler 
    if(n instanceof ExpressionStmt)
    {
      // Looks for a call whose callee is a Reference named refreshCrawler; child 0 is the callee,
      // so child 1 is its first argument, taken as the new URL.
      for (int i = 0; i < n.children().size(); i++) 
      {
        ParseTreeNode mem = n.children().get(i);
        if(Operation.is(mem, Operator.FUNCTION_CALL)
            && mem.children().get(0) instanceof Reference)
        {
          Reference refExpr = (Reference)mem.children().get(0);
          String f_name = refExpr.getIdentifierName();
          if(f_name.compareTo("refreshCrawler") == 0)
          {          
            currentURL = (String)mem.children().get(1).getValue();
            currentVisited = 0;
          } 
        }
      } 
    }

    // capture refer URL from a "source[...]: url" comment
    if(n.getComments().size() > 0)
    {
      String comment = n.getComments().get(0).text;
      if(comment.contains("source[") && comment.contains("://"))
      {
        referedURL = comment.substring(comment.indexOf("]: ") + 3);
        if(n.getComments().size() > 1)
          functionComment = n.getComments().get(1).text;
        else 
          functionComment = null;
      }
    }

    
    if(n instanceof WithStmt)
    {
    // sitesVisited grows only when the URL differs from the one at the previous with statement, so
    // with statements under URLs A, A, B, A count 3.
    if(currentURL.compareTo(latestWithURL) != 0)
    {
      latestWithURL = currentURL;
      sitesVisited ++;
    }
      
    currentVisited ++;
      System.out.println("URL : " + currentURL + " Count : " + currentVisited + " Refer : " + referedURL);

      System.out.println("  Position...  line : " + n.getFilePosition().startLineNo() + " , col : " + n.getFilePosition().startCharInLine());
      if(functionComment != null)
      {
        System.out.println(functionComment);
      }
      
     // Prints the whole with statement, including its body, as rendered source.
     assertRendered(null, n);
    }
  
    // Recursion follows only branchable children, so nodes that are not statements, and the
    // excluded statement kinds, are not searched for with statements or refreshCrawler calls.
    for (int i = 0; i < n.children().size(); i++) 
    {
      ParseTreeNode mem = n.children().get(i);
      if(branchable(mem))
      {
        assertWith(mem);
      }     
    }
  }
  




  // atomic components starting from AbstractStatement
   public static boolean branchable(ParseTreeNode n)
   {
	   // Only AbstractStatement nodes can return true, so a with statement inside a function
	   // expression, reached only through an expression node, is never visited.
	   if(n instanceof AbstractStatement)
	   {
	     if(n instanceof Declaration)	   // declaration are excluded
	       return false;
	     if(n instanceof ReturnStmt)		  // simple expressions are excluded
         return false;
	     if(n instanceof DebuggerStmt)		
         return false;
	     if(n instanceof DirectivePrologue)		
         return false;
	     if(n instanceof ThrowStmt)		
         return false;
	     if(n instanceof ContinueStmt)		
         return false;
	     if(n instanceof BreakStmt)		
         return false;
	     return true;        
     }
     return false;
   }  
  
}
