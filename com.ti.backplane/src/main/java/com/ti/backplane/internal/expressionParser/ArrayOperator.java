/*
 * Parses and binds 'left[index]'. The factory finds the last opening bracket outside braces,
 * requires the last closing bracket to end the text, then parses the left part and the index
 * separately. The binding reads the index's current value on every read, write, staleness and
 * read-only query and hands it to the lookup base class. While the binding has change listeners of
 * its own, it also listens on the index, so a new index value is reported as a change of this
 * value.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.AbstractBindProvider;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IChangedListener;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IParserConsts;
import com.ti.backplane.bind.IStatus;

/** Represents the array operator (i.e., 'left[index]'), a lookup by the value of the index. */
class ArrayOperator extends AbstractLookupOperator
{
   private static class Factory implements IOperatorFactory<IBindValue, IUriValue>
   {
      public IUriValue parse(String uri, boolean readOnly, AbstractUriBinding.Factory<IBindValue, IUriValue> factory,
         int precedence, AbstractBindProvider backplane) throws UriParseException
      {
         int open = factory.findLastIndexOf(uri, IParserConsts.ARRAY_OPENING_BRACE);
         // A result of 0 means nothing precedes the bracket and -1 means there is none; both
         // return null so the next operator in the table is tried.
         if (open <= 0)
            return null;
         // For 'arr[a - 3]' the bracket is at 3 and the closing one at 9, giving left 'arr' and
         // index 'a - 3'.
         int close = uri.lastIndexOf(IParserConsts.ARRAY_CLOSING_BRACE);
         if (close < open)
            AbstractUriBinding.Factory.composeMissingClosingBraceErrMsg(uri, "a ']' closing bracket");
         // Text after the closing bracket, e.g. 'arr[1] x', has no operator joining it and is
         // reported as such.
         if (close < uri.length() - 1)
            AbstractUriBinding.Factory.composeMissingOperatorErrMsg(uri.substring(close + 1));

         // The left part is parsed from this operator's position in the table on, while the index
         // restarts at 0 because the brackets enclose a complete expression.
         IUriValue left = factory.parseExpression(uri.substring(0, open), readOnly, precedence, backplane);
         IUriValue index = factory.parseExpression(uri.substring(open + 1, close), readOnly, 0, backplane);
         return new ArrayOperator(left, index);
      }

      public String getOperator()
      {
         return IParserConsts.ARRAY_OPENING_BRACE;
      }
   }

   /** Looks up the value of the index; a change of the index is a change of this value. */
   private static class Binding extends AbstractLookupOperator.Binding
   {
      private IBindValue index;

      /**
       * Index changes arrive with true, while a change of the looked-up value itself arrives
       * through onValueChanged(IFinished) with false; the base class receives both.
       */
      private IChangedListener indexListener = new IChangedListener()
      {
         public void onValueChanged(IFinished callback)
         {
            Binding.this.onValueChanged(true, callback);
         }
      };

      protected IBindValue getLookupBinding(IStatus[] status)
      {
         // The index value is read at each call, so after the index changes the next call resolves
         // a different bind.
         return getLookupBinding(index.getValue(), status);
      }

      public void onValueChanged(IFinished callback)
      {
         onValueChanged(false, callback);
      }

      public Object getValue()
      {
         return getValue(index.getValue());
      }

      public void setValue(Object value, IFinished callback)
      {
         setValue(index.getValue(), value, callback);
      }

      public boolean isStale()
      {
         return isStale(index.getValue());
      }

      public boolean isReadOnly()
      {
         return isReadOnly(index.getValue());
      }

      protected void onFirstChangeListenerAdded()
      {
         super.onFirstChangeListenerAdded();
         // The index listener exists only between the first added and the last removed listener of
         // this binding, so an unwatched binding leaves nothing attached to the index.
         index.addChangedListener(indexListener);
      }

      protected void onLastChangedListenerRemoved()
      {
         super.onLastChangedListenerRemoved();
         index.removeChangedListener(indexListener);
      }
   }

   static IOperatorFactory<IBindValue, IUriValue> factory = new Factory();

   private IUriValue index;

   ArrayOperator(IUriValue left, IUriValue index)
   {
      super(left);
      this.index = index;
   }

   protected AbstractLookupOperator.Binding createBinding()
   {
      return new Binding();
   }

   public IBindValue bind(IBindingContext context)
   {
      Binding result = (Binding) super.bind(context);
      // The index is bound in the same context as the left operand; the Binding's index stays null
      // until this assignment.
      result.index = index.bind(context);
      return result;
   }

   public String toOperandText()
   {
      return super.toOperandText() + "[" + index.toOperandText() + "]";
   }
}
