package com.ti.binding.program.internal.ds;

import com.ti.debug.engine.IArrayType;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.ILocation;
import com.ti.debug.engine.IRawMemoryRange;
import com.ti.debug.engine.IType;
import com.ti.debug.engine.IValue;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.xpcom.XPCOMException;

/**
 * A class to hold the data read from the 'onExpressionEvaluated' event.
 */
class DSExpressionData
{
	/**
	 * An XPCOM object representing a variable on the target.
	 */
	ILValue lValue;
	/**
	 * An XPCOM object representing a variable's type. 
	 */
	IType theType;
	/**
	 * The result of calling theType.isArithmetic().
	 */
	boolean isArithmeticType;
	/**
	 * The result of calling theType.isEnum().
	 */
	boolean isEnumType;
	/**
	 * The result of calling theType.isArray().
	 */
	boolean isArrayType;
	/**
	 * The result of calling theType.isPointer().
	 */
	boolean isPointer;
	/**
	 *  Determines if the referent type of the array or pointer type referred by theType is a character type.
	 */
	boolean isChar;
	/**
	 * The result of calling theType.isArithmetic(). Applied to the array or pointer referent type.
	 */
	boolean isArrayOfArithmeticType;
	/**
	 * An XPCOM representation of the location of an object in memory.
	 */
	ILocation location;
	/**
	 * An XPCOM representation of the address of the object.
	 */
	IValue addressValue; 
	/**
	 * The DSP value of the object's address.
	 */
	IDspValue addressDspValue; 
	/**
	 * The raw memory range of the object's location.
	 */
	IRawMemoryRange rawMemoryRange;
	/**
	 * Number of array elements.
	 */
	int numElements = DSTask.LENGTH_UNKNOWN;
	/**
	 * Only used for simple and enumeration types.
	 */
	Object targetValue;

	/**
	 * CTor().
	 */
	DSExpressionData(IExpressionEvaluationData exprEvalData, boolean fullMode, 
			boolean useNewImplementation ) throws ExpressionException
	{
		// Each XPCOMException below is reported as a missing debug session, whatever step raised
		// it.
		try
		{
			String err = exprEvalData.getErrorMessage();
			if(err != null && err.length() > 0)
			{
				throw new ExpressionException(err);
			}

			lValue = exprEvalData.getLValue();
			if(lValue == null)
			{
				throw new ExpressionException("The expression has to be assignable.");
			}

			theType = lValue.getType();
			if(theType == null)
			{
				throw new ExpressionException("The expression has to be assignable.");
			}

			isArithmeticType = theType.isArithmetic();
			isEnumType = theType.isEnum();
			isArrayType = theType.isArray();
			isPointer = theType.isPointer();

			IType refType = null;
			if(isArrayType)
			{
				IArrayType arr = theType.getArrayType();
				refType = arr.getElementType();
				// Stays LENGTH_UNKNOWN for non-array types.
				numElements = arr.getNumElements();
			}
			
			if(isPointer)
			{
				// If the type is both an array and a pointer, the pointer referent overrides the
				// array element type.
				refType = theType.getPointerType().getReferentType();
			}

			if(refType != null)
			{
				String name = refType.getString();

				// Matched by type name suffix, so "unsigned char" counts. For char referents
				// isArrayOfArithmeticType stays false.
				isChar = name.endsWith("char");
				
				if(!isChar)
					isArrayOfArithmeticType = refType.isArithmetic();
			}

			if (useNewImplementation)
			{
				// A reference is unwrapped so that a reference to a scalar takes the direct value
				// path below.
				if (theType.isReference())
					theType = theType.getReferenceType().getReferentType();
				
				// Scalar shortcut: the value comes straight from the evaluation data. The early
				// return leaves location, addressValue, addressDspValue and rawMemoryRange null.
				if (lValue.hasValue() && 
					!isArrayType
					&& !isChar
					&& !theType.isVoid()
					&& !theType.isCompound())
				{
					IDspValue dspValue = exprEvalData.getTargetData();
					IDspValue.Type dspEnumType = dspValue.getEnumType();
					// Float types are kept as Double; all others take the toLongLong() result.
					if (GlobalArithmeticData.isFloatType(dspEnumType))
						targetValue = new Double(dspValue.toDouble());
					else
						targetValue = dspValue.toLongLong();
					
					return;
				}
			}
			
			if(!lValue.hasLocation())
			{
				throw new ExpressionException("The expression has to be assignable.");
			}

			// Accepted: arrays, arithmetic, enums, and pointers to char. Pointers to anything else
			// are rejected.
			if(!isArrayType && !isArithmeticType && !isEnumType && !isChar)
			{
				throw new ExpressionException("Only global variables or arrays are allowed.");
			}

			// Validation only. The location and address fields stay null.
			if(!fullMode)
				return;
			
			location = lValue.getLocation();
			if(location == null)
			{
				throw new ExpressionException("The expression has to be assignable.");
			}

			addressValue = location.getAddress(); 
			if(addressValue == null)
			{
				throw new ExpressionException("The expression has to be assignable.");
			}
			
			addressDspValue = addressValue.getDspValue();
			if(addressDspValue == null)
			{
				throw new ExpressionException("The expression has to be assignable.");
			}

			rawMemoryRange = location.getRawMemoryRange();
			if(rawMemoryRange == null)
			{
				throw new ExpressionException("The variable does not reside in memory.");
			}
		}
		catch(XPCOMException ex)
		{
			throw new ExpressionException("There is no debug session. XPCOM exception thrown.");
		}
	}
}
