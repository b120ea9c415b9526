// Stand-in for TI's debug engine: a C type of the simulated target's program (arithmetic, pointer,
// array or struct).
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IArrayType;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IReferentType;
import com.ti.debug.engine.IType;

import java.util.LinkedHashMap;

public class SimType implements IType, IArrayType, IReferentType
{
   static final int ARITH = 0, POINTER = 1, ARRAY = 2, STRUCT = 3;

   final int kind;
   final String name;
   final IDspValue.Type dsp;
   final SimType target;
   final int count;
   int size;
   /** struct members: name to {type, offset} */
   final LinkedHashMap<String, Object[]> fields = new LinkedHashMap<String, Object[]>();

   SimType(int kind, String name, IDspValue.Type dsp, SimType target, int count)
   {
      this.kind = kind;
      this.dsp = dsp;
      this.target = target;
      this.count = count;
      this.name = kind == POINTER ? target.name + " *" : kind == ARRAY ? target.arrayName("[" + count + "]") : name;
      this.size = kind == ARRAY ? count * target.size : dsp != null ? dsp.size : 0;
   }

   private String arrayName(String dims)
   {
      return kind == ARRAY ? target.arrayName(dims + "[" + count + "]") : name + " " + dims;
   }

   int align()
   {
      if (kind == ARRAY)
      {
         return target.align();
      }
      int a = 1;
      for (Object[] f : fields.values())
      {
         a = Math.max(a, ((SimType)f[0]).align());
      }
      return kind == STRUCT ? a : size;
   }

   void addField(String fieldName, SimType type)
   {
      int a = type.align();
      int offset = (size + a - 1) / a * a;
      fields.put(fieldName, new Object[] {type, offset});
      size = offset + type.size;
   }

   public boolean isArithmetic()
   {
      return kind == ARITH;
   }

   public boolean isEnum()
   {
      return false;
   }

   public boolean isArray()
   {
      return kind == ARRAY;
   }

   public boolean isPointer()
   {
      return kind == POINTER;
   }

   public boolean isReference()
   {
      return false;
   }

   public boolean isVoid()
   {
      return false;
   }

   public boolean isCompound()
   {
      return kind == STRUCT;
   }

   public IArrayType getArrayType()
   {
      return kind == ARRAY ? this : null;
   }

   public IReferentType getPointerType()
   {
      return kind == POINTER ? this : null;
   }

   public IReferentType getReferenceType()
   {
      return null;
   }

   public String getString()
   {
      return name;
   }

   public IType getElementType()
   {
      return target;
   }

   public int getNumElements()
   {
      return count;
   }

   public IType getReferentType()
   {
      return target;
   }
}
