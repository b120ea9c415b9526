/*
 * Parses and evaluates 'condition ? whenTrue : whenFalse'. The factory splits at the last
 * top-level ':' and then at the last '?' before it. It keeps the three parsed operands in the
 * inherited function-operator list, with '?' as the function name. The binding reads the condition
 * first and then only the chosen branch.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.AbstractBindProvider;
import com.ti.backplane.bind.IBindValue;

import java.util.ArrayList;

/** Represents the conditional operator (i.e., 'condition ? whenTrue : whenFalse'). */
class ConditionalOperator extends AbstractFunctionOperator<IBindValue, IUriValue> implements IUriValue
{
   private static final String OP = "?";

   private static class Factory implements IOperatorFactory<IBindValue, IUriValue>
   {
      public IUriValue parse(String uri, boolean readOnly, AbstractUriBinding.Factory<IBindValue, IUriValue> factory,
         int precedence, AbstractBindProvider backplane) throws UriParseException
      {
         int colon = factory.findLastIndexOf(uri, ":");
         // Without a ':' after position 0 the '?' search is skipped; a '?' at 0 has no condition,
         // so both cases return null for the next operator.
         int question = (colon > 0) ? factory.findLastIndexOf(uri.substring(0, colon), OP) : -1;
         if (question <= 0)
            return null;

         ConditionalOperator result = new ConditionalOperator();
         result.functionName = OP;
         result.operands = new ArrayList<IUriValue>(3);
         // The condition is parsed from the next table position on, so it cannot itself split as a
         // conditional at this level; the branches keep this precedence.
         result.operands.add(factory.parseExpression(uri.substring(0, question), readOnly, precedence + 1, backplane));
         result.operands.add(factory.parseExpression(uri.substring(question + 1, colon), readOnly, precedence, backplane));
         result.operands.add(factory.parseExpression(uri.substring(colon + 1), readOnly, precedence, backplane));
         return result;
      }

      public String getOperator()
      {
         return OP;
      }
   }

   /** The value of the second operand when the first is true, else of the third. */
   private static class Binding extends AbstractFunctionOperator.Binding<IBindValue>
   {
      public Object getValue()
      {
         Object condition = operands.get(0).getValue();
         // A null condition gives null; any value other than Boolean.TRUE, including a non-Boolean
         // such as 1, selects the third operand. With a = 5, 'a == 5 ? 'hi' : 'lo'' reads 'hi'.
         return (condition == null) ? null : operands.get(Boolean.TRUE.equals(condition) ? 1 : 2).getValue();
      }

      public Class<?> getType()
      {
         // The type follows the current value, so it changes when the condition flips between
         // branches of different types; a null value gives Object.
         Object value = getValue();
         return (value == null) ? Object.class : value.getClass();
      }

      protected String getFunctionName()
      {
         return OP;
      }
   }

   static IOperatorFactory<IBindValue, IUriValue> factory = new Factory();

   protected AbstractFunctionOperator.Binding<IBindValue> createBinding(IBindingContext context)
   {
      return new Binding();
   }

   public String toOperandText()
   {
      return operands.get(0).toOperandText() + " ? " + operands.get(1).toOperandText() + " : "
         + operands.get(2).toOperandText();
   }
}
