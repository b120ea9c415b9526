// Stand-in for TI's debug engine (Debug Server) API: reads a zero-terminated string from target memory.
package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IStringReaderEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;

public interface IStringReader
{
   ICancelable requestStringRead(IDspValue address, short page, int maxLength, int flags,
         IObjectEventListener<IStringReaderEventData> listener);
}
