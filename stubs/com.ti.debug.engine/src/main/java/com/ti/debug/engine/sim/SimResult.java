// Stand-in for TI's debug engine: the result of evaluating an expression on the simulated target: an
// lvalue (type and location, with its value) or a plain number, or the engine's error message.
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.ILocation;
import com.ti.debug.engine.IRawMemoryRange;
import com.ti.debug.engine.IType;
import com.ti.debug.engine.IValue;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;

class SimResult implements IExpressionEvaluationData, ILValue, ILocation, IRawMemoryRange
{
   String error;
   SimType type;
   long addr;
   CProgram p;
   SimValue data;

   SimResult(SimType type, long addr, CProgram p)
   {
      this.type = type;
      this.addr = addr;
      this.p = p;
   }

   int offset(int size)
   {
      long o = addr - CProgram.BASE;
      if (o < 0 || o + size > p.mem.length)
      {
         throw new IllegalArgumentException(String.format("Cannot access memory at 0x%x", addr));
      }
      return (int)o;
   }

   /** the value of an arithmetic or pointer lvalue, read from memory */
   SimValue value()
   {
      SimValue v = new SimValue(type.dsp, 0);
      v.decode(p.mem, offset(type.size));
      return v;
   }

   void write(Number n)
   {
      SimValue.of(type.dsp, n).encode(p.mem, offset(type.size));
   }

   public String getErrorMessage()
   {
      return error;
   }

   public ILValue getLValue()
   {
      return type != null ? this : null;
   }

   public IDspValue getTargetData()
   {
      return data;
   }

   public IType getType()
   {
      return type;
   }

   public boolean hasValue()
   {
      return !type.isCompound();
   }

   public boolean hasLocation()
   {
      return true;
   }

   public ILocation getLocation()
   {
      return this;
   }

   public IValue getAddress()
   {
      return new SimValue(IDspValue.Type.ADDRESS, addr);
   }

   public IRawMemoryRange getRawMemoryRange()
   {
      return this;
   }

   public int getPage()
   {
      return 0;
   }
}
