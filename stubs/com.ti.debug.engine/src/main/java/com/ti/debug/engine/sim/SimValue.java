// Stand-in for TI's debug engine: a typed value of the simulated target (also an address), with its
// little-endian memory encoding.
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IValue;

public class SimValue implements IDspValue, IValue
{
   final Type type;
   long l;
   double d;

   SimValue(Type type, long l)
   {
      this.type = type;
      this.l = l;
      this.d = l;
   }

   static SimValue of(Type type, Number n)
   {
      SimValue v = new SimValue(type, n.longValue());
      if (n instanceof Double)
      {
         v.assignDouble(n.doubleValue());
      }
      return v;
   }

   public Type getEnumType()
   {
      return type;
   }

   public double toDouble()
   {
      return type.floating ? d : l;
   }

   public long toLong()
   {
      return type.floating ? (long)d : l;
   }

   public long toLongLong()
   {
      return toLong();
   }

   public int sizeOf2(short page)
   {
      return type.size;
   }

   public IDspValue plusLong(long offset)
   {
      return new SimValue(type, l + offset);
   }

   public void assignDouble(double value)
   {
      d = value;
      l = (long)value;
   }

   public void assignLongLong(long value)
   {
      l = value;
      d = value;
   }

   public IDspValue getDspValue()
   {
      return this;
   }

   void encode(byte[] buf, int off)
   {
      long bits = !type.floating ? l : type.size == 4 ? Float.floatToIntBits((float)d) : Double.doubleToLongBits(d);
      for (int i = 0; i < type.size; i++)
      {
         buf[off + i] = (byte)(bits >> (8 * i));
      }
   }

   void decode(byte[] buf, int off)
   {
      long bits = 0;
      for (int i = 0; i < type.size; i++)
      {
         bits |= (buf[off + i] & 0xFFL) << (8 * i);
      }
      if (type.floating)
      {
         assignDouble(type.size == 4 ? Float.intBitsToFloat((int)bits) : Double.longBitsToDouble(bits));
         return;
      }
      int shift = 64 - 8 * type.size;
      assignLongLong(type.signed ? (bits << shift) >> shift : bits);
   }
}
