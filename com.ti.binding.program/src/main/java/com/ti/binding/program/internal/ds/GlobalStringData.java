/*
 * Reads a character string from target memory for an expression and passes it to a completion
 * callback, while any write is refused with an error status. For an array, the string read starts
 * straight at the stored address. Otherwise the dereferenced expression is evaluated first, and
 * the read starts at the address it yields. Both paths end in the wrapper listener, which checks
 * for cancellation and null results and reports either the string or an error status.
 */
package com.ti.binding.program.internal.ds;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.binding.program.internal.ICancelable;
import com.ti.binding.program.internal.IDebugFilter;
import com.ti.binding.program.internal.IRequestCompletedCallback;
import com.ti.binding.program.internal.ProgramModelPlugin;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IStringReader;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.data.IStringReaderEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;

class GlobalStringData extends GlobalExpressionData {

	public GlobalStringData(DSTask owner, String expression, int length,
			IDspValue addressDspValue,
			DSArithmeticExpressionData dsArithmeticExprData, boolean isArray) {
		super(owner, expression, length, addressDspValue, dsArithmeticExprData, isArray);
	}
	
	/**
	 * Binds one caller callback and cancel state to a string read event, so the array path and the
	 * pointer path finish the same way.
	 */
	class StringReadCompelteWrapper implements IObjectEventListener<IStringReaderEventData> {

		//a callback instance 
		IRequestCompletedCallback callback;
		DSTask.ICancelState cancelState;
		
		StringReadCompelteWrapper(IRequestCompletedCallback callback, DSTask.ICancelState cancelState)
		{
			this.callback=callback;
			this.cancelState=cancelState;
		}
		
		public void onEvent(IStringReaderEventData data) {
			
			try {
				if (ProgramModelPlugin.DEBUG && DSTask.isExressionLogged(expression)) {
					ProgramModelPlugin
							.debug(
									"DS.IMemoryAccessEvent.onEvent()",
									IDebugFilter.DS_READ);
				}
				// The read is counted before the cancellation check, so cancelled reads are
				// counted too.
				DSTask.Statistics.addReadCount(expression);
			
				if (cancelState.isCanceled()) {
					callback.done(null, null);
					return;
				}
				
				if (data == null)
				{
					callback.done(null, AbstractStatus.createErrorStatus(READ_REQUEST_FAILED + "null returned."));
					return;
				}
				String ret = data.getString();
				if (ret == null)
				{
					callback.done(null, AbstractStatus.createErrorStatus(READ_REQUEST_FAILED + "null returned."));
					return;
				}

				// A non-array string that fills the whole batch length may have been cut off, so
				// "..." is appended to show that.
				if (!isArray && ret.length() == DSTask.LENGTH_STRING_BATCH)
					ret = ret + "...";

				callback.done(ret, null);
			} catch (Exception e) {
				callback.done(null, AbstractStatus
						.createErrorStatus(READ_REQUEST_FAILED + e.getMessage()));
			}
			
		}

	}

	
	final String  READ_REQUEST_FAILED="Read Target String failed! Error:";
	

	@Override
	ICancelable reguestGet(final IRequestCompletedCallback callback,final DSTask.ICancelState cancelState) {

		try {
			// An unknown length falls back to the batch size for the number of characters to read.
			final int currentLength = (this.length !=DSTask.LENGTH_UNKNOWN) ? this.length : DSTask.LENGTH_STRING_BATCH;
			final IStringReader stringReader = owner.task.getStringReader();
			com.ti.debug.engine.ICancelable dsc = null;
			if (isArray)
			{
				final StringReadCompelteWrapper scw = new StringReadCompelteWrapper(callback, cancelState);
				dsc = stringReader.requestStringRead(
						addressDspValue, memPage,currentLength, 0, scw);
			}
			else
			{
//					we have the case when a local pointer is being non-expandable with the string
//					value embedded - we find out this by using a different approach - we evaluate
//					pointer and the we request the evaluation at the <value>.addr
//					we are doing the same here since we may have a global pointer that is not array 
//					and has a string - also we are doing this in a different request, Call-back(s)
				
				final String pointerExpression = "*(" + expression + ")";
				
				// The returned wrapper holds this evaluation request; the string read started
				// inside its listener is not added to it.
				dsc = owner.eval.requestEvaluation(pointerExpression, new IObjectEventListener<IExpressionEvaluationData>() {
					
					@Override
					public void onEvent(IExpressionEvaluationData dataElement) {
						try {

							// The evaluated dereference gives the address where the pointed-to
							// characters start.
							DSExpressionData pointedExpression = new DSExpressionData(dataElement, true,false);
							StringReadCompelteWrapper scw = new StringReadCompelteWrapper(callback, cancelState);
							stringReader.requestStringRead(
									pointedExpression.addressDspValue, memPage,
									currentLength, 0, scw);
						} catch (Exception e) {
							callback.done(null, AbstractStatus
									.createErrorStatus(READ_REQUEST_FAILED + e.getMessage()));
						}

					}
				});
			}
			return new DSCancellabeWrapper(expression, dsc);
		} catch (Exception e) {
			callback.done(null, AbstractStatus
					.createErrorStatus(e.getMessage()));
		}

		return null;
	}
	
	/**
	 * Always reports an error status and returns null, so no write request is ever issued.
	 */
	@Override
	ICancelable reguestSet(Object value, IRequestCompletedCallback callback,DSTask.ICancelState cancelState) {
		// not implemented
		callback.done(null,
				AbstractStatus
						.createErrorStatus("Strings cannot be written to "));
		return null;
	}

}
