package com.adobe.fre;

/** Stand-in for the AIR runtime's FRETypeMismatchException, which the AIR runtime's Java API throws. */
public class FRETypeMismatchException extends Exception
{
	public FRETypeMismatchException(String message)
	{
		super(message);
	}
}
