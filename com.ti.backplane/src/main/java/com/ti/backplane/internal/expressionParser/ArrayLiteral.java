package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;

import java.lang.reflect.Array;

/** Represents an array literal of number, boolean or string literals (e.g. '{1;2;3}'). */
class ArrayLiteral
   extends AbstractLiteralBinding<Object[], IBindValue>
   implements IBindValue, IUriValue
{
   private String text;

   ArrayLiteral(Object[] literal, String text)
   {
      literalValue = literal;
      this.text = text;
   }

   public String toOperandText()
   {
      return text;
   }

   /** Returns the literal of '{a;b;c}', or <code>null</code> if the text is no array. */
   static ArrayLiteral parseLiteral(String uri) throws UriParseException
   {
      if (!uri.startsWith("{"))
         return null;
      if (!uri.endsWith("}"))
         AbstractUriBinding.Factory.composeMissingClosingBraceErrMsg(uri, "a '}' closing brace");
      // split at each ';' outside single quotes (an escaped quote stays inside)
      String[] items = uri.substring(1, uri.length() - 1).split(";(?=(?:[^'\\\\]|\\\\.)*(?:'(?:[^'\\\\]|\\\\.)*'(?:[^'\\\\]|\\\\.)*)*$)");
      Object[] values = new Object[items.length];
      for (int i = 0; i < items.length; i++)
      {
         String item = items[i].trim();
         // Tried in the order number, boolean, string; the first non-null result is taken.
         IBindValue element = NumberLiteral.parseLiteralOperand(item);
         if (element == null)
            element = BooleanLiteral.parseLiteral(item);
         if (element == null)
            element = StringLiteral.parseLiteralOperand(item);
         if (element == null)
            throw new UriParseException("To be honest, I was expecting \"" + item
               + "\" to be a number, true, false or a string in single quotes.");
         values[i] = element.getValue();
      }
      // of the items' class when they share one (Long[], Double[], String[], Boolean[]): the converters take those
      Class<?> type = values[0].getClass();
      for (Object value : values)
         if (value.getClass() != type)
            type = Object.class;
      // Creates an array of the element class itself, such as Long[], rather than an Object[].
      Object[] typed = (Object[])Array.newInstance(type, values.length);
      System.arraycopy(values, 0, typed, 0, values.length);
      // Keeps the original text so toOperandText returns it unchanged.
      return new ArrayLiteral(typed, uri);
   }

   static ArrayLiteral parseLiteralOperand(String uri) throws UriParseException
   {
      return parseLiteral(uri);
   }
}
