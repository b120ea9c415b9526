package com.ti.binding.program.internal.ds;

import com.ti.debug.engine.IArrayType;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.xpcom.XPCOMException;

/**
 * A class to hold the data read from the 'onExpressionEvaluated' event specifically for an array object.
 */
class DSArrayExpressionData
{
	/**
	 * Number of array elements.
	 */
	int numElements;

	/**
	 * CTor()
	 */
	DSArrayExpressionData(IExpressionEvaluationData exprEvalData, DSExpressionData dsExprData) throws ExpressionException  
	{
		try
		{
			IArrayType arrType = dsExprData.theType.getArrayType();
			// A type without array information is rejected, so numElements is set only for arrays.
			if(arrType == null)
				throw new ExpressionException("Only global variables or arrays are allowed.");
			numElements = arrType.getNumElements();
		}
		catch(XPCOMException ex)
		{
			throw new ExpressionException("There is no debug session. XPCOM exception thrown.");
		}
	}
}
