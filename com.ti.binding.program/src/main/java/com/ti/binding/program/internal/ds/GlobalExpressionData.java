/*
 * Holds the state shared by data bound to a fixed target address: the element type, size and
 * memory page copied from the arithmetic expression data, the base address, the element count and
 * the array flag.
 */
package com.ti.binding.program.internal.ds;

import com.ti.debug.engine.IDspValue;

abstract class GlobalExpressionData extends BaseExpressionData {

	protected IDspValue.Type dspValueType;
	protected short memPage;
	protected int dspValueSize;
	protected IDspValue addressDspValue;
	protected int length;
	protected boolean isArray; 
	
	GlobalExpressionData(DSTask owner, String expression, int length,
			IDspValue addressDspValue,
			DSArithmeticExpressionData dsArithmExprData, boolean isArray) {
		super(owner, expression);
		
		this.length=length;
		this.addressDspValue = addressDspValue;
		this.dspValueType = dsArithmExprData.dspValueType;
		this.memPage = dsArithmExprData.memPage;
		this.dspValueSize = dsArithmExprData.dspValueSize;
		
		this.isArray=isArray;
	}

}
