// Stand-in for TI's debug engine (Debug Server) API: a block of target memory and its buffer.
package com.ti.debug.engine;

public interface IDspMemory
{
   /** decodes the value at offset into out; 0 when ok */
   int getDspValue(IDspValue out, int offset);

   void setDspValue(IDspValue value, int offset);

   void changeStartAddress(IDspValue address);

   void setLength(int length);

   int getErrorCode(int index);
}
