// Stand-in for TI's debug engine: a block of the simulated target's memory with its buffer.
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspValue;

class SimMemory implements IDspMemory
{
   long start;
   byte[] buf;
   int error;

   SimMemory(long start, int length)
   {
      this.start = start;
      this.buf = new byte[length];
   }

   /** copies between the buffer and the target memory; error 1 when out of the target's memory */
   void transfer(CProgram p, boolean read)
   {
      long o = start - CProgram.BASE;
      error = o < 0 || o + buf.length > p.mem.length ? 1 : 0;
      if (error == 0)
      {
         System.arraycopy(read ? p.mem : buf, read ? (int)o : 0, read ? buf : p.mem, read ? 0 : (int)o, buf.length);
      }
   }

   public int getDspValue(IDspValue out, int offset)
   {
      if (error != 0 || offset + out.sizeOf2((short)0) > buf.length)
      {
         return error != 0 ? error : 2;
      }
      ((SimValue)out).decode(buf, offset);
      return 0;
   }

   public void setDspValue(IDspValue value, int offset)
   {
      ((SimValue)value).encode(buf, offset);
   }

   public void changeStartAddress(IDspValue address)
   {
      start = address.toLongLong();
   }

   public void setLength(int length)
   {
      buf = new byte[length];
   }

   public int getErrorCode(int index)
   {
      return error;
   }
}
