// Stand-in for CCS's Rhino plug-in: a receiver of the script console's output.
package com.ti.ccstudio.rhino;

import java.io.IOException;

public interface IRhinoOutput
{
   void output(int c) throws IOException;
}
