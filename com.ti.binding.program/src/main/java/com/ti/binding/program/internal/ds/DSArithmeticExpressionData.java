package com.ti.binding.program.internal.ds;

import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IRawMemoryRange;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.xpcom.XPCOMException;

/**
 * A class to hold the data read from the 'onExpressionEvaluated' event specifically for an arithmetic object.
 */
class DSArithmeticExpressionData
{
	/**
	 * The memory page.
	 */
	short memPage;
	/**
	 * An XPCOM representation of the object value.
	 */
	IDspValue dspValue;
	/**
	 * Variable's size.
	 */
	int dspValueSize;
	/**
	 * Variable's type. 
	 */
	IDspValue.Type dspValueType;
	/**
	 * The target memory of the expression.
	 */
	IDspMemory mem;

	/**
	 * CTor()
	 * @param exprEvalData - the expression evaluation data.
	 * @param rangedm - the raw memory range of the expression.
	 * @param addrDspDt - the address of the expression.
	 */
	DSArithmeticExpressionData(IExpressionEvaluationData exprEvalData,
			IRawMemoryRange rangedm, IDspValue addrDspDt) throws ExpressionException
	{
		try
		{
			// The page is read first because sizeOf2 needs it, and it is narrowed to short.
			memPage = (short) rangedm.getPage();
			dspValue = exprEvalData.getTargetData();
			// Missing target data is reported as an ExpressionException here, before sizeOf2 would
			// be called on null.
			if(dspValue == null)
				throw new ExpressionException("The target cannot be read.");
			dspValueSize = dspValue.sizeOf2(memPage);
			dspValueType = dspValue.getEnumType();
		}
		catch(XPCOMException ex)
		{
			throw new ExpressionException("There is no debug session. XPCOM exception thrown.");
		}
	}
}
