/*
 * Binding for 'left.key' lookups: the key is fixed at construction, and every read, write,
 * staleness and read-only query passes it to the lookup base class together with the left bind
 * given to the base constructor. No second operand is watched, so changes are forwarded with false
 * only.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;

/** Represents the dot operator (i.e., 'left.key'): a lookup of a fixed key in the left operand. */
class DotOperator
{
   static class Binding extends AbstractLookupOperator.Binding
   {
      private String key;

      Binding(IBindValue lValue, String key)
      {
         super(lValue);
         this.key = key;
      }

      protected IBindValue getLookupBinding(IStatus[] status)
      {
         return getLookupBinding(key, status);
      }

      public void onValueChanged(IFinished callback)
      {
         onValueChanged(false, callback);
      }

      public Object getValue()
      {
         return getValue(key);
      }

      public void setValue(Object value, IFinished callback)
      {
         setValue(key, value, callback);
      }

      public boolean isStale()
      {
         return isStale(key);
      }

      public boolean isReadOnly()
      {
         return isReadOnly(key);
      }
   }
}
