package com.adobe.fre;

import java.util.Map;

/**
 * Stand-in for the AIR runtime's FREObject: an ActionScript value, here an int, a String or an
 * object (a map of its properties). A property that the object lacks reads as null.
 */
public class FREObject
{
	private final Object _value;

	public FREObject(Object value)
	{
		_value = value;
	}

	public int getAsInt() throws FRETypeMismatchException
	{
		if (!(_value instanceof Integer))
			throw new FRETypeMismatchException("not an int: " + _value);
		return (Integer) _value;
	}

	public String getAsString() throws FRETypeMismatchException
	{
		if (!(_value instanceof String))
			throw new FRETypeMismatchException("not a String: " + _value);
		return (String) _value;
	}

	public FREObject getProperty(String name) throws FRETypeMismatchException
	{
		if (!(_value instanceof Map))
			throw new FRETypeMismatchException("not an object: " + _value);
		return (FREObject) ((Map<?, ?>) _value).get(name);
	}
}
