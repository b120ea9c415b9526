package com.ti.binding.program.internal.ds;

import com.ti.binding.program.internal.ICancelable;
import com.ti.binding.program.internal.IDebugFilter;
import com.ti.binding.program.internal.IRequestCompletedCallback;
import com.ti.binding.program.internal.ProgramModelPlugin;

/**
 * Base class for expression data to be kept in the expression cache.
 */
abstract class BaseExpressionData
{
	/**
	 * The text of the expression.
	 */
	String expression;
	/**
	 * The DSTask object which will be used to carry out the read/write operation.
	 */
	DSTask owner;

	/**
	 * Constructs BaseExpressionData objects.
	 */
	BaseExpressionData(DSTask owner, String expression)
	{
		// The guard skips building the trace string when debugging is off, since the concatenation
		// would otherwise run on every construction.
		if(ProgramModelPlugin.DEBUG)
		{
			ProgramModelPlugin.debug("new " + getShortName(this) + "(" + expression + ")",IDebugFilter.DS_ADD_EXPRESSION); 
		}
		this.owner = owner;
		this.expression = expression;
	}

	/**
	 * Sends the 'get value' request.
	 */
	abstract ICancelable reguestGet(IRequestCompletedCallback callback, DSTask.ICancelState cancelState);

	/**
	 * Sends the 'set value' request.
	 */
	abstract ICancelable reguestSet(Object value, IRequestCompletedCallback callback, DSTask.ICancelState cancelState);

	/**
	 * Utility method to be used for debug and tracing.
	 */
	static String getShortName(Object obj)
	{
		// Class.toString() gives "class a.b.Outer$Inner", so the shortened result still begins
		// with its separator: "$Inner".
		String name = obj.getClass().toString();
		int index = name.lastIndexOf("$");
		if(index != -1)
		{
			return name.substring(index);
		}
		// A top-level class falls through to the last dot: "class a.b.Name" yields ".Name".
		index = name.lastIndexOf(".");
		if(index != -1)
		{
			return name.substring(index);
		}
		return name;
	}
}
