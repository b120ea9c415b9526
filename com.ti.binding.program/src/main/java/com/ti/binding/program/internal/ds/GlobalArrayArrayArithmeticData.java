package com.ti.binding.program.internal.ds;

import com.ti.backplane.bind.IStatus;
import com.ti.binding.program.internal.IDebugFilter;
import com.ti.binding.program.internal.IRequestCompletedCallback;
import com.ti.binding.program.internal.ProgramModelPlugin;
import com.ti.debug.engine.ICancelable;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

/**
 * Value of a global two-dimensional array, evaluated row by row. A row of chars becomes a string
 * and any other row becomes an arithmetic array, so the value reads as one entry per row.
 */
public class GlobalArrayArrayArithmeticData extends BaseExpressionData {

	class RowInfo {
		//index of row
		int index;
		//number of elements per row
		int size;
		GlobalExpressionData data;
	}

	//error data
	InvalidExpressionData error;
	/**
	 * Comes from the root's element count and sets the length of rowInfo, so rows are indexed 0 to
	 * numRows - 1.
	 */
	int numRows; //invariant value - number of rows
	
	RowInfo rowInfo[];
	
	DSCancellabeWrapper dsCW;
	IRequestCompletedCallback callback;
	/**
	 * Checked at the start of every evaluation callback. After a cancel, callback gets done(null,
	 * null), which carries neither data nor status.
	 */
	DSTask.CancelCoordinator cc;
	
	GlobalArrayArrayArithmeticData(final DSTask owner, final String expression,
			DSExpressionData rootData, final IRequestCompletedCallback callback,
			final DSTask.CancelCoordinator cc) {
		super(owner, expression);
		numRows = rootData.numElements;
		dsCW = new DSCancellabeWrapper(expression);
		// A row counts as ready once its data is set. The caller is told only when every row has
		// data, and rows may finish in any order.
		rowInfo = new RowInfo[numRows];
		
		//now process each rowInfo - there are in fact two steps
		// (step1) retieve the each row data
		// now if rowInfo.data != null then the row is a string i.e. char [..]
		// (step2): iterate each row for the element[0] data
		
		for (int i = 0; i < numRows; i++) {
			
			//separate data for the closure
			final int currentIndex = i;
			// The parentheses make the index apply to the whole expression. For "m" and i = 1 this
			// gives "(m)[1]".
			final String eachRowExpression = "(" + expression + ")[" + i + "]";

			rowInfo[i] = new RowInfo();
			rowInfo[i].index = i;
			
			if (ProgramModelPlugin.DEBUG) {
				ProgramModelPlugin
						.debug("requestrEvaluation(" + eachRowExpression
								+ ")", IDebugFilter.DS_ADD_EXPRESSION);
			}
			
			ICancelable dsCancelable = owner.eval.requestEvaluation(eachRowExpression,
					new IObjectEventListener<IExpressionEvaluationData>() {

						public void onEvent(
								IExpressionEvaluationData dataRow) {
							
							if (cc.isCanceled())
							{
								callback.done(null, null);
								return;
							}

							
							//initial processing of each row
							try {
								// A char row is read as a whole string straight away. Any other
								// array row needs a second evaluation, of its element 0, before
								// its element type is known.
								DSExpressionData dsRowData = new DSExpressionData(dataRow, true,false);
								if (dsRowData.isChar)
								{
									DSArithmeticExpressionData dsArithmeticData = new DSArithmeticExpressionData(dataRow, dsRowData.rawMemoryRange,
												dsRowData.addressDspValue);
									
									rowInfo[currentIndex].data = new GlobalStringData(owner, eachRowExpression, dsRowData.numElements, 
											dsRowData.addressDspValue, dsArithmeticData,dsRowData.isArrayType);
									boolean allInit=true;
									
									// Whichever row finishes last reports the completed object.
									// Earlier rows find a null data and return without calling
									// back.
									for (RowInfo ri : rowInfo)
									{
										if (ri.data == null)
										{
											allInit=false;
											break;
										}
									}
									if (allInit)
									{
										callback.done(GlobalArrayArrayArithmeticData.this, null);
									}
								}
								else if (dsRowData.isArrayType)
								{
									// Holds the row's element count until element 0 is evaluated;
									// that evaluation then replaces it with the element's
									// numElements.
									rowInfo[currentIndex].size = dsRowData.numElements;
									
									//step2 - request evaluate element[0] of current row
									final String firstElementExpression = eachRowExpression + "[0]";
									if (ProgramModelPlugin.DEBUG) {
										ProgramModelPlugin.debug("requestrEvaluation("
												+ firstElementExpression + ")",
												IDebugFilter.DS_ADD_EXPRESSION);
									}
									
									ICancelable dsCancelable = owner.eval.requestEvaluation(firstElementExpression,
											new IObjectEventListener<IExpressionEvaluationData>() {

												public void onEvent(IExpressionEvaluationData dataElement) {
													if (cc.isCanceled())
													{
														callback.done(null, null);
														return;
													}
													
													try {
														DSExpressionData dsArrayData = new DSExpressionData(dataElement, false,false);
														// Only arithmetic element types are accepted.
														// Anything else goes to the error path below.
														if (dsArrayData.isArithmeticType)
														{
															//now update the size of the row element
															rowInfo[currentIndex].size = dsArrayData.numElements;

															//create the data for this row (since it is a arithmetic type)
															
															DSArithmeticExpressionData dsElementArithmData = new DSArithmeticExpressionData(
																	dataElement, dsRowData.rawMemoryRange,
																	dsRowData.addressDspValue);
															// Built from element 0's evaluation but with the
															// row's address and element count, so one data
															// object covers the whole row.
															rowInfo[currentIndex].data = new GlobalArithmeticData(
																	owner, firstElementExpression,
																	dsRowData.numElements,
																	dsRowData.addressDspValue,
																	dsElementArithmData, true);
														}
														//TODO we should consider chars here too
														else
															throw new ExpressionException(DSTask.EXPR_ERR_TYPE_NOT_SUPPORTED);

														//the row is Arithmentic (a Non-arithmetic one is an error)
														//let's see have we finally got all rows and then 
														//send the callback - no other waiting
														boolean allInit=true;
														
														for (RowInfo ri : rowInfo)
														{
															if (ri.data == null)
															{
																allInit=false;
																break;
															}
														}
														if (allInit)
														{
															callback.done(GlobalArrayArrayArithmeticData.this, null);
														}

													} catch (ExpressionException e) {
														// Only the first failure is kept and reported. Later
														// failing rows neither replace it nor call back
														// again.
														if (error == null) {
															error = new InvalidExpressionData(owner, firstElementExpression, e.getMessage());
															callback.done(GlobalArrayArrayArithmeticData.this, null);
														}
													}
												}
											});
									
									// Registered in dsCW so that cancelling it also stops pending
									// element-0 requests.
									dsCW.addDSCancelable(dsCancelable);

								}
								else
									throw new ExpressionException(DSTask.EXPR_ERR_TYPE_NOT_SUPPORTED);
							} catch (ExpressionException e) {
								if (error == null) {
									error = new InvalidExpressionData(owner, eachRowExpression, e.getMessage());
									callback.done(GlobalArrayArrayArithmeticData.this, null);
								}
							}
							
						}
					});
					dsCW.addDSCancelable(dsCancelable);

		}
	}

	@Override
	com.ti.binding.program.internal.ICancelable reguestGet(final IRequestCompletedCallback callback,final DSTask.ICancelState cancelState) {
		// A failure in any one row makes the whole value an error, even when the other rows
		// succeeded.
		if (error != null)
			return error.reguestGet(callback, cancelState);
		
		//now let's call each row's reguestGet with 
		//additional wrapper callback to know when the 
		//last callback has been called
		if (rowInfo != null)
		{
			// Results are stored by RowInfo.index, so they stay in row order whatever order they
			// finish in. rowStatus is a one-slot holder the anonymous callback can write to; the
			// last non-null status wins.
			final boolean allDone[] = new boolean[rowInfo.length];
			final Object rowData[] = new Object[rowInfo.length];
			final IStatus rowStatus[] = new IStatus[1];
			final DSCancellabeWrapper rowsCW = new DSCancellabeWrapper(expression);
			
			for (final RowInfo ri: rowInfo)
			{									
					final com.ti.binding.program.internal.ICancelable rowCancelable = ri.data.reguestGet(
							new IRequestCompletedCallback() {
								@Override
								public void done(Object retValue, IStatus status) {
									
									allDone[ri.index] = true;
									rowData[ri.index] = retValue;
									if (status != null)
										rowStatus[0] = status;
									
									// The outer callback runs only after every row has reported.
									// If any status came back, the value is null and that status
									// is passed on. Otherwise rows [1,2,3] and [4,5,6] arrive as
									// [[1,2,3],[4,5,6]].
									for (boolean flag : allDone)
									{
										if (!flag)
											return;
									}
									//now we got all done callbacks
									callback.done(rowStatus[0] == null ? rowData : null, rowStatus[0]);
								}
							}, cancelState);
					// Collected in rowsCW so that one cancel stops all row reads together.
					if (rowCancelable != null)
						rowsCW.addDSCancelable(rowCancelable::cancel);
			}
			
			return rowsCW;
		}

		return null;
	}
	
	@Override
	com.ti.binding.program.internal.ICancelable reguestSet(Object value, final IRequestCompletedCallback callback,final DSTask.ICancelState cancelState) {
		if (error != null)
			return error.reguestSet(value, callback, cancelState);

		//Set is not implemented for two dimensional arrays 
		//- just set the first element
		if (rowInfo!=null && rowInfo[0]!=null && rowInfo[0].data!=null)
		{
			// Only row 0 is given the value, and null is returned, so the write cannot be
			// cancelled. If row 0 has no data yet, nothing is written and callback is not called.
			rowInfo[0].data.reguestSet(
					value, callback, cancelState);
		}
		
		return null;
	}

}
