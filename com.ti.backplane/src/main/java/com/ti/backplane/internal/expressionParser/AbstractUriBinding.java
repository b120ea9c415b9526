package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.AbstractBindProvider;
import com.ti.backplane.bind.IBind;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Base class of the URI elements that bind an identifier, and home of the
 * expression parser ({@link Factory}).
 */
abstract class AbstractUriBinding<T extends IBind> implements IUriElement<T>
{
   /**
    * Parses URI expressions with a table of operator factories; the position in
    * the table is the precedence (lower positions bind more loosely).
    */
   static abstract class Factory<T extends IBind, V extends IUriElement<T>> implements IUriBindingFactory<V>
   {
      /** A token right after one of these characters is not a binary operator. */
      private static final String OPERATOR_CHARS = "+-*/%!~=<>&|?:,;^";

      /**
       * The list position is the precedence, so the order of addOperatorFactory calls decides how
       * loosely each operator binds; parseExpression tries the factories from the requested
       * position on.
       */
      private ArrayList<IOperatorFactory<T, V>> operators = new ArrayList<IOperatorFactory<T, V>>();

      /** Opening and closing braces; an opening brace equal to its closing one is a quote. */
      private ArrayList<String[]> braces = new ArrayList<String[]>();

      protected Factory()
      {
         // Operator tokens inside these braces are skipped by findLastIndexOf, so "{1;2}" or
         // "(a+b)" is never split at an inner operator.
         addBraces("(", ")");
         addBraces("{", "}");
      }

      protected void addBraces(String open, String close)
      {
         braces.add(new String[] { open, close });
      }

      protected void addOperatorFactory(IOperatorFactory<T, V> operatorFactory)
      {
         operators.add(operatorFactory);
      }

      /** Returns the element that binds the identifier. */
      protected abstract V bindValue(String identifier);

      /** Returns the literal of the operand text; throws if it is none. */
      protected abstract V parseLiteralOperand(String operand) throws UriParseException;

      /**
       * Returns the position of the last occurrence of the token outside braces and
       * quotes, or -1 if there is none. A leading token gives 0; a token right after
       * another operator is skipped (it is a unary operator there).
       */
      int findLastIndexOf(String uri, String token)
      {
         int result = -1;
         ArrayDeque<String[]> nesting = new ArrayDeque<String[]>();
         // Starts as character 0, which is not in OPERATOR_CHARS, so a token at position 0 is
         // still found.
         char previous = 0;
         for (int i = 0; i < uri.length(); i++)
         {
            String[] inner = nesting.peek();
            boolean quoted = inner != null && inner[0].equals(inner[1]);
            // Inside a quote a backslash skips the next character, so an escaped closing quote
            // does not end the quote.
            if (quoted && uri.charAt(i) == '\\')
            {
               i++;
               continue;
            }
            // Closing is checked before opening, so a quote whose open and close strings are equal
            // is closed here rather than opened again.
            if (inner != null && uri.startsWith(inner[1], i))
            {
               nesting.pop();
               i += inner[1].length() - 1;
               previous = uri.charAt(i);
               continue;
            }
            if (quoted)
               continue;
            // Only tokens at the top nesting level count; each later match overwrites the earlier
            // one, so the last occurrence is returned.
            if (nesting.isEmpty() && uri.startsWith(token, i) && OPERATOR_CHARS.indexOf(previous) < 0)
               result = i;
            for (String[] pair : braces)
            {
               if (uri.startsWith(pair[0], i))
               {
                  nesting.push(pair);
                  i += pair[0].length() - 1;
                  break;
               }
            }
            // Blanks are not recorded, so in "a * -b" the '-' still follows '*' and is skipped as
            // unary.
            if (!Character.isWhitespace(uri.charAt(i)))
               previous = uri.charAt(i);
         }
         return result;
      }

      /**
       * Parses the expression with the operators from the precedence on, then as a
       * parenthesized expression, a literal or an identifier.
       */
      public V parseExpression(String uri, boolean readOnly, int precedence, AbstractBindProvider provider)
         throws UriParseException
      {
         uri = uri.trim();
         if (uri.length() == 0)
            throw new UriParseException("Empty param");
         // The first factory that returns a non-null element wins; null means its operator does
         // not split this text.
         for (int i = precedence; i < operators.size(); i++)
         {
            V result = operators.get(i).parse(uri, readOnly, this, i, provider);
            if (result != null)
               return result;
         }
         // Only reached when no operator matched, so "(a)+(b)" is split at '+' before this strips
         // the outer parentheses; inside them the precedence restarts at 0.
         if (uri.startsWith("("))
         {
            if (!uri.endsWith(")"))
               composeMissingClosingBraceErrMsg(uri, "a ')' closing parenthesis");
            return parseExpression(uri.substring(1, uri.length() - 1), readOnly, 0, provider);
         }
         int end = 0;
         // Dots count as identifier characters, so "a.b.c" is one identifier.
         while (end < uri.length() && (Character.isJavaIdentifierPart(uri.charAt(end)) || uri.charAt(end) == '.'))
            end++;
         // Text that cannot start an identifier (digits, quotes, braces) and the words true and
         // false are literals.
         if (!Character.isJavaIdentifierStart(uri.charAt(0)) || uri.equals("true") || uri.equals("false"))
            return parseLiteralOperand(uri);
         // Leftover text after the identifier, such as "b" in "a b", has no operator joining it.
         if (end < uri.length())
            composeMissingOperatorErrMsg(uri.substring(end));
         return bindValue(uri);
      }

      /** Parses a URI, with or without its <tt>value:</tt> protocol. */
      public V parseUri(String uri, boolean readOnly, AbstractBindProvider provider) throws UriParseException
      {
         if (uri.startsWith(UriUtility.VALUE))
            uri = uri.substring(UriUtility.VALUE.length());
         return parseExpression(uri, readOnly, 0, provider);
      }

      /**
       * Always throws; callers need no return after it.
       */
      static void composeMissingClosingBraceErrMsg(String uri, String what) throws UriParseException
      {
         throw new UriParseException("To be honest, I was expecting " + what + " to close \"" + uri + "\".");
      }

      static void composeMissingOperatorErrMsg(String rest) throws UriParseException
      {
         throw new UriParseException("To be honest, I was expecting an operator I know at \"" + rest.trim() + "\".");
      }
   }

   /** The identifier this element binds. */
   protected String identifier;

   protected AbstractUriBinding(String identifier)
   {
      this.identifier = identifier;
   }

   public String toOperandText()
   {
      return identifier;
   }
}
