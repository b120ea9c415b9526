package com.ti.binding.program.internal.ds;

import com.ti.binding.program.internal.ICancelable;
import com.ti.binding.program.internal.IDebugFilter;
import com.ti.binding.program.internal.ProgramModelPlugin;
import com.ti.xpcom.XPCOMException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A DSCancellabeWrapper object contains a collection of cancelable objects that the DS has sent 
 * during the course of reading/writing a variable.
 */
class DSCancellabeWrapper implements ICancelable
{
	/**
	 * A list of DS cancelable objects.
	 */
	ArrayList<com.ti.debug.engine.ICancelable> list = new ArrayList<com.ti.debug.engine.ICancelable>(); 
	/**
	 * Only for debug and trace.
	 */
	String expression;

	/**
	 * CTor()
	 */
	DSCancellabeWrapper(String expr)
	{
		expression = expr;
	}

	/**
	 * CTor()
	 */
	DSCancellabeWrapper(String expr, com.ti.debug.engine.ICancelable dscan)
	{
		expression = expr;
		addDSCancelable(dscan);
	}

	/**
	 * Implementation of ICancelable.cancel()
	 */
	@Override
	public boolean cancel()
	{
		if(ProgramModelPlugin.DEBUG)
			ProgramModelPlugin.debug("DS request canceled.",IDebugFilter.DS_READ); 
		boolean failed = false;
		try
		{
			for (Iterator<com.ti.debug.engine.ICancelable> iter = list.iterator(); iter.hasNext();)
			{
				com.ti.debug.engine.ICancelable dscan = iter.next();
				if(ProgramModelPlugin.DEBUG)
					if(DSTask.isExressionLogged(expression))
						ProgramModelPlugin.debug("DSCancellabeWrapper.cancel() hasCode = " + dscan.hashCode(),IDebugFilter.DS_READ); 
				// Successfully canceled entries are removed, so a later cancel() retries only the
				// ones that failed.
				if(dscan.cancel())
				{
					iter.remove();
				}
				else
				{
					failed = true;
				}
			}
		}
		catch(XPCOMException ex)
		{
			// The exception ends the loop; the current and all remaining entries stay in the list.
			failed = true;
		}
		// True only if every entry canceled; an empty list counts as success.
		return !failed;
	}

	/**
	 * Adds the received cancelable object to the collection.
	 */
	void addDSCancelable(com.ti.debug.engine.ICancelable dscan)
	{
		if(dscan != null)
		{
			if(ProgramModelPlugin.DEBUG)
				if(DSTask.isExressionLogged(expression))
					ProgramModelPlugin.debug("DSCancellabeWrapper.addDSCancelable() hashCode = " + dscan.hashCode(),IDebugFilter.DS_READ); 
			list.add(dscan);
		}
	}

	/**
	 * Replaces the last cancelable object added with the new one.
	 */
	void replaceTop(com.ti.debug.engine.ICancelable dscan)
	{
		if(dscan != null)
		{
			// On an empty list this just adds. A null argument changes nothing.
			if(list.size() > 0)
				list.remove(list.size() - 1);
			list.add(dscan);
		}
	}
}
