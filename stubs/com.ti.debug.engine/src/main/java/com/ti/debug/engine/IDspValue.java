// Stand-in for TI's debug engine (Debug Server) API: a typed target value (also used for addresses).
package com.ti.debug.engine;

public interface IDspValue
{
   enum Type
   {
      CHAR(1, true, false), UCHAR(1, false, false), SHORT(2, true, false), USHORT(2, false, false),
      INT(4, true, false), UINT(4, false, false), LONG(4, true, false), ULONG(4, false, false),
      LONGLONG(8, true, false), FLOAT(4, true, true), IEEE_FLOAT(4, true, true), DOUBLE(8, true, true),
      IEEE_DOUBLE(8, true, true), LDOUBLE(8, true, true), ADDRESS(4, false, false);

      public final int size;
      public final boolean signed;
      public final boolean floating;

      Type(int size, boolean signed, boolean floating)
      {
         this.size = size;
         this.signed = signed;
         this.floating = floating;
      }
   }

   Type getEnumType();

   double toDouble();

   long toLong();

   long toLongLong();

   int sizeOf2(short page);

   IDspValue plusLong(long offset);

   void assignDouble(double value);

   void assignLongLong(long value);
}
