/*
 * Reads and writes a run of same-typed numeric target values at a fixed address through
 * asynchronous memory requests, and reports each result through a completion callback. A get reads
 * memory in chunks. Each completion event decodes its chunk, moves the address forward and issues
 * the next read on the same memory buffer with the same listener, until the whole byte count is
 * used up. The cancelable handed to the caller has its tracked request replaced at each step. A
 * set turns the given value into a Double or Long array that matches the element count, fills one
 * buffer and issues a single write.
 */
package com.ti.binding.program.internal.ds;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IStatus;
import com.ti.binding.program.internal.ICancelable;
import com.ti.binding.program.internal.IDebugFilter;
import com.ti.binding.program.internal.IRequestCompletedCallback;
import com.ti.binding.program.internal.ProgramModelPlugin;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.xpcom.XPCOMException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Helper class generated for expression that represents arithmetic variable or
 * arithmetic array data
 * 
 */
public class GlobalArithmeticData extends GlobalExpressionData {

	/**
	 * Mutable holders let the anonymous listener change counters and references, because it can
	 * only capture final locals.
	 */
	class MutableInt
	{
		int value;
		MutableInt(int value_)
		{
			value = value_;
		}
	}
	class Mutable<T>
	{
		T value;
		Mutable()
		{
			value = null;
		}
		Mutable(T value_)
		{
			value = value_;
		}
	}
	
	
	
	GlobalArithmeticData(DSTask owner, String expression, int length,
			IDspValue addressDspValue,
			DSArithmeticExpressionData dsArithmExprData, boolean isArray) {
		super(owner, expression, length, addressDspValue, dsArithmExprData, isArray);
	}

	/**
	 * Turns the decoded scratch value into a boxed Number: Double for float types and Long for
	 * every other type.
	 */
	abstract class ValueExtractor {
		abstract Number extract(IDspValue dspValue);
	}

	@Override
	ICancelable reguestGet(final IRequestCompletedCallback callback,
			final DSTask.ICancelState cancelState) {

		try {

			// One scratch value is reused to decode every element of every chunk.
			final IDspValue dspValue = owner.ma.createDspValue(dspValueType, 0);

			final ValueExtractor extractor = new ValueExtractor() {
				@Override
				Number extract(IDspValue dspValue) {

					if (isFloatType(dspValueType)) {
						return new Double(dspValue.toDouble());
					} else {
						return new Long(dspValue.toLong());
					}

				}
			};
			
			// Total bytes to read is the element count times the element size; for example, 10000
			// four-byte elements give 40000 bytes.
			final MutableInt totalLen_ = new MutableInt(length*dspValueSize);
			final MutableInt chunkLen_ = new MutableInt(totalLen_.value) ;
			
			
			// memory is read in chunks of at most 32752 bytes
			if (chunkLen_.value > 32752) {
				chunkLen_.value = 32752;
			}
			
			final ArrayList<Number> ret = new ArrayList<Number>();
			// The cursor starts at the base address and is replaced by plusLong results after each
			// chunk, so addressDspValue is never advanced.
			final Mutable<IDspValue> currentDspValue_ = new Mutable<IDspValue>(addressDspValue.plusLong(0));
			
			
			// A single memory buffer serves every chunk; its start address and length are changed
			// before each follow-up read.
			final IDspMemory mem = owner.ma.createDspMemory(currentDspValue_.value, chunkLen_.value, memPage);
			if (ProgramModelPlugin.DEBUG && DSTask.isExressionLogged(expression)) {
				ProgramModelPlugin
						.debug("DS.requestMemoryRead(" + expression + ")",
								IDebugFilter.DS_READ);
			}

			// The listener sits in a holder so it can pass itself as the listener of the next
			// chunk's read request.
			final Mutable<IObjectEventListener<IMemoryAccessEventData>> onMemoryCompleted_ = new Mutable<IObjectEventListener<IMemoryAccessEventData>>();
			// Filled at the first read's issue point and used by the listener to swap in each
			// follow-up read as the request that a cancel reaches.
			final Mutable<DSCancellabeWrapper> cw_ = new Mutable<DSCancellabeWrapper>();

			onMemoryCompleted_.value = new IObjectEventListener<IMemoryAccessEventData>() {

				public void onEvent(IMemoryAccessEventData data) {
					if (ProgramModelPlugin.DEBUG && DSTask.isExressionLogged(expression)) {
						ProgramModelPlugin
								.debug(
										"DS.IMemoryAccessEvent.onEvent()",
										IDebugFilter.DS_READ);
					}
					try {
						// On cancellation the callback gets a null value and a null status, and no
						// further chunk is requested.
						if (cancelState.isCanceled()) {
							callback.done(null, null);
							return;
						}

						// Elements are decoded at byte offsets 0, size, 2×size and so on within
						// the chunk. A nonzero error code ends the whole request with an error
						// status, and the values gathered so far are dropped.
						for (int i = 0; i < chunkLen_.value; i += dspValueSize) {

							int errorCode = mem.getDspValue(dspValue, i);
							if (errorCode != 0)
							{
								callback.done(null, AbstractStatus
										.createErrorStatus("Read request failed: error code = " + errorCode));
								return;
							}
							Number val = extractor.extract(dspValue);
							ret.add(val);
						}

						// The bytes just consumed are saved before chunkLen is overwritten,
						// because the address must move forward by exactly that amount.
						int currentIncrement = chunkLen_.value;
						
						//update the remaining length
						totalLen_.value -= chunkLen_.value;
						//now the current chunck length
						chunkLen_.value = totalLen_.value;
						// Trace for 40000 bytes: the first chunk is 32752, leaving 7248; the
						// second chunk is 7248, which leaves 0 and ends the chain.
						if (chunkLen_.value > 32752) {
							chunkLen_.value = 32752;
						}
						
						if (totalLen_.value == 0) {

							if (ProgramModelPlugin.DEBUG) {
								ProgramModelPlugin.debug("requestGet completed("
										+ expression + ")=" + ret, IDebugFilter.DS_READ);
							}
							// One value from a non-array gives a bare Number. Arrays, pointers and
							// multi-element results give a Double[] or Long[].
							if (ret.size() == 1 && !isArray) {
								//scalar
								callback.done(ret.get(0), null);
							} else {
								//array or pointer - return an array of numbers
								if (isFloatType(dspValueType)) {
									// The cast holds because the extractor made a Double for every
									// element of a float type.
									Double ret_[] = new Double[ret.size()];
									for (int i = 0; i < ret_.length; i++) {
										ret_[i] = (Double)ret.get(i);
									}
									callback.done(ret_, null);
								} else {
									Long ret_[] = new Long[ret.size()];
									for (int i = 0; i < ret_.length; i++) {
										ret_[i] = (Long)ret.get(i);
									}
									callback.done(ret_, null);
								}
							}
							
							return;
						}
						
						// The cursor is moved past the bytes just read, and the same buffer and
						// listener are reused for the next chunk.
						currentDspValue_.value = currentDspValue_.value.plusLong(currentIncrement);
						mem.changeStartAddress(currentDspValue_.value);
						mem.setLength(chunkLen_.value);
						
						com.ti.debug.engine.ICancelable dsCacelable = owner.ma.requestMemoryRead(
								mem, onMemoryCompleted_.value);
						// replaceTop keeps the caller's cancel pointed at the read that is
						// currently pending.
						cw_.value.replaceTop(dsCacelable);

					} catch (XPCOMException x) {
						callback.done(null, AbstractStatus
								.createErrorStatus(x.getMessage()));
					}

				}
			};

			// Issues the first chunk's read; every later read is chained from inside the listener.
			com.ti.debug.engine.ICancelable dsCacelable = owner.ma.requestMemoryRead(mem,
					onMemoryCompleted_.value);

			cw_.value = new DSCancellabeWrapper(expression, dsCacelable);
			return cw_.value;

		} catch (XPCOMException x) {
			// If creation or the first request fails, the error is reported through the callback
			// and null is returned in place of a cancelable.
			callback.done(null, AbstractStatus.createErrorStatus(x.getMessage()));
		}

		return null;
	}

	@Override
	ICancelable reguestSet(final Object value,
			final IRequestCompletedCallback callback,
			final DSTask.ICancelState cancelState) {

		// A scalar (length 1) accepts a Long or a Double. A multi-element target needs a Double[],
		// Long[] or Collection whose size equals length; anything else leaves typesMatched false.
		boolean typesMatched = false;
		Long[] longData = null;
		Double[] doubleData = null;
		
		if (isFloatType(dspValueType)) {
			if (length == 1) //scalar
			{
				if (value instanceof Long) {
					typesMatched = true;
					// The Long is widened to double for a float target.
					double doubleValue = (Long) value;
					doubleData = new Double[] { doubleValue };
				} else if (value instanceof Double) {
					typesMatched = true;
					doubleData = new Double[] { (Double) value };
				}
			} else if (value instanceof Double[]) {
				Double[] doubleArray = (Double[]) value;
				if (doubleArray.length == length) {
					typesMatched = true;
					doubleData = doubleArray;
				}
			} else if (value instanceof Long[]) {
				Long[] longArray = (Long[]) value;
				if (longArray.length == length) {
					typesMatched = true;
					//convert to Double[]
					doubleData = new Double[length];
					for (int i = 0; i < length; i++) {
						doubleData[i] = new Double(longArray[i]);
					}
				}
			}else if (value instanceof Collection) {
				Collection<?> collection = (Collection<?>) value;
				if (collection.size() == length) {
					typesMatched = true;
		            Iterator<?> i = collection.iterator();
		            // Order of collection determined by type Collection passed in
		            doubleData = new Double[ collection.size() ];
		            int j = 0 ;
		            while (i.hasNext()) {
		            	Object obj = i.next();
		            	if (obj instanceof Double) {
		            		doubleData[j] = (Double)obj;
		            	} else if (obj instanceof Long) {
		            		doubleData[j] = new Double((Long)obj);
		            	} else {
		            		// Collection elements that are neither Double nor Long are written as
		            		// zero.
		            		doubleData[j] = 0.0;
		            	}
		            	j++;
		            }
				}
			}

		} else { // not float type
			if (length == 1) {
				if (value instanceof Long) {
					typesMatched = true;
					longData = new Long[] { (Long) value };
				} else if (value instanceof Double) {
					typesMatched = true;
					// The Java cast truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
					long longValue = (long) (double) (Double) value;
					longData = new Long[] { longValue };
				}
			}else if (value instanceof Double[]) {
				Double[] doubleArray = (Double[]) value;
				if (doubleArray.length == length) {
					typesMatched = true;
					//convert to Long[]
					longData = new Long[length];
					for (int i = 0; i < length; i++) {
						long longValue = (long)(double)doubleArray[i];
						longData[i] = new Long(longValue);
					}
				}
					
			} else if (value instanceof Long[]) {
				Long[] longArray = (Long[]) value;
				if (longArray.length == length) {
					typesMatched = true;
					longData = longArray;
				}
			}else if (value instanceof Collection) {
				Collection<?> collection = (Collection<?>) value;
				if (collection.size() == length) {
					typesMatched = true;
		            Iterator<?> i = collection.iterator();
		            // Order of collection determined by type Collection passed in
		            longData = new Long[ collection.size() ];
		            int j = 0 ;
		            while (i.hasNext()) {
		            	Object obj = i.next();
		            	if (obj instanceof Long) {
		            		longData[j] = (Long)obj;
		            	} else if (obj instanceof Double) {
		            		// longValue truncates the same way as the cast in the array branch.
		            		longData[j] = new Long(((Double)obj).longValue());
		            	} else {
		            		longData[j] = new Long(0);
		            	}
		            	j++;
		            }
				}
			}
		}

		// An unsupported type or a length mismatch ends here with an error status and no memory
		// request.
		if (!typesMatched) {
			//return error status - types mismatched
			callback.done(null, AbstractStatus.createErrorStatus("Type mismatched."));
			return null;
		}

		try {

			IDspValue dspValue = owner.ma.createDspValue(dspValueType, 0);
			// One buffer covers all elements, size × length bytes, starting at the base address.
			IDspMemory mem = owner.ma.createDspMemory(addressDspValue,
					dspValueSize * length, memPage);

			if (isFloatType(dspValueType)) {
				// Element i is encoded at byte offset i × size, in the same layout the read path
				// decodes.
				for (int i = 0; i < length; i++) {
					dspValue.assignDouble(doubleData[i]);
					mem.setDspValue(dspValue, i * dspValueSize);
				}
			} else {
				for (int i = 0; i < length; i++) {
					dspValue.assignLongLong(longData[i]);
					mem.setDspValue(dspValue, i * dspValueSize);
				}
			}

			com.ti.debug.engine.ICancelable dsCancelable = owner.ma.requestMemoryWrite(mem,
					new IObjectEventListener<IMemoryAccessEventData>() {

						public void onEvent(IMemoryAccessEventData data) {

							// Only the error code at offset 0 of the returned memory is checked.
							int errorCode = data.getMemory().getErrorCode(0);
							IStatus status = null;
							if (errorCode != 0) {
								status = AbstractStatus
										.createErrorStatus("Write failed. error code ="
												+ errorCode);
							}
							if (ProgramModelPlugin.DEBUG) {
								ProgramModelPlugin.debug("requestSet completed("
										+ expression + ") value = " + value
										+ " success = " + status,
										IDebugFilter.DS_WRITE);
							}

							// The callback always gets a null value; a null status means the write
							// succeeded.
							callback.done(null, status);

						}
					});

			return new DSCancellabeWrapper(expression, dsCancelable);

		} catch (XPCOMException x) {
			callback.done(null, AbstractStatus.createErrorStatus(x.getMessage()));
		}

		return null;
	}

	/**
	 * Only these five types are read and written as Double; all others go through Long.
	 */
	static boolean isFloatType(IDspValue.Type dspType) {
		return dspType == IDspValue.Type.FLOAT
				|| dspType == IDspValue.Type.IEEE_FLOAT
				|| dspType == IDspValue.Type.DOUBLE
				|| dspType == IDspValue.Type.IEEE_DOUBLE
				|| dspType == IDspValue.Type.LDOUBLE;
	}
}
