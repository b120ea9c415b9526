package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;

import java.text.NumberFormat;
import java.text.ParseException;

/** Represents a numeric literal bind expression.
 * */
public class NumberLiteral
   extends AbstractLiteralBinding<Number, IBindValue>
   implements IBindValue, IUriValue
{
   public NumberLiteral(Number literal)
   {
      literalValue = literal;
   }

   public String toOperandText()
   {
      return literalValue.toString();
   }

   /** Parses the path of the specified URI into a suitable numeric type.
    * 
    * A <tt>0b</tt>, <tt>0o</tt> or <tt>0x</tt> prefix selects a binary, octal or
    * hexadecimal integer; a trailing <tt>h</tt> or <tt>l</tt> then yields a short or long.
    * Without a prefix, a trailing <tt>h</tt> or <tt>l</tt> yields a short or long, or a
    * float or double if the value contains a '.'. Any other value is parsed by the formatter.
    * 
    * Examples: <br>
    * short: 0xFFh   12h<br>
    * long:  0xFFFFFFFEl  12l<br>
    * oct:   0o73<br>
    * bin:   0b0101010110<br>
    * hex:   0x0FF<br>
    * 
    * @return  The parsed number, or <code>null</code> if the value cannot be parsed.
    */
   static public Number parse(String uri, NumberFormat formatter)
   {
      try {
         String literal = UriUtility.getPath(uri);
         // One-character text skips the prefix and suffix rules and goes straight to the
         // formatter.
         if (literal.length() > 1) {
            try {
               // A '0' followed by a letter must be b, o or x; any other letter, as in "0e5",
               // returns null.
               if (literal.startsWith("0")) {
                  char digit = literal.charAt(1);
                  if (Character.isLetter(digit)) {
                     digit = Character.toLowerCase(digit);
                     int radix = 10;
                     switch (digit) {
                     case 'b' : radix = 2; break;
                     case 'o' : radix = 8; break;
                     case 'x' : radix = 16; break;
                     default: return null;
                     }
                     // A suffix counts only if it is not a digit of the radix. In hex a trailing
                     // 'b' is a digit, so "0x1Fb" is the int 507.
                     if (literal.length() > 2) {
                        digit = literal.charAt(literal.length()-1);
                        digit = Character.toLowerCase(digit);
                        if (Character.isLetter(digit) && Character.digit(digit, radix) < 0) {
                           switch (digit) {
                           // Overflowing the short or long raises NumberFormatException and
                           // returns null, as for "0xFFFFh".
                           case 'h' : return Short.parseShort(literal.substring(2, literal.length()-1), radix);
                           case 'l' : return Long.parseLong(literal.substring(2, literal.length()-1), radix);
                           default: return null;
                           }
                        }
                     }
                     // A prefixed value with no suffix is an int. "0x" alone has no digits and
                     // returns null.
                     return Integer.parseInt(literal.substring(2), radix);
                  }
               }
   
               char digit = literal.charAt(literal.length()-1);
               if (Character.isLetter(digit)) {
                  digit = Character.toLowerCase(digit);
                  literal = literal.substring(0, literal.length()-1);
                  // A '.' after the first character selects float for 'h' ("1.5h") or double for
                  // 'l'; otherwise the result is a short ("12h") or a long.
                  if (literal.indexOf('.') > 0) {
                     switch (digit) {
                     case 'h' : return Float.parseFloat(literal);
                     case 'l' : return Double.parseDouble(literal);
                     default: return null;
                     }
                  }
                  else {
                     switch (digit) {
                     case 'h' : return Short.parseShort(literal);
                     case 'l' : return Long.parseLong(literal);
                     default: return null;
                     }
                  }
               }
            }
            catch (NumberFormatException e) {
               return null;
            }
         }
         
         // NumberFormat.parse reads a leading number and ignores any text after it. Text with no
         // leading number throws ParseException, which returns null.
         return formatter.parse(literal); 
      }
      catch (ParseException e) {
         return null;
      }
   }

   /** Parses a string into a numeric literal, using the default number format.
    * 
    * @param uri  The URI expected as a stringified numeric value.
    * @return  The literal of the parsed string, or <code>null</code> if the string cannot be parsed.
    */
   static public NumberLiteral parseLiteral(String uri) throws UriParseException
   {
      // Uses the default locale's format, so the decimal separator depends on that locale.
      Number result = parse(uri, NumberFormat.getInstance());
      return result == null ? null : new NumberLiteral(result); 
   }

   /** Returns a literal operand from the specified URI. */
   static public NumberLiteral parseLiteralOperand(String uri) throws UriParseException
   {
      return parseLiteral(uri);
   }
}
