package com.adobe.fre;

/** Stand-in for the AIR runtime's FREInvalidObjectException, which the AIR runtime's Java API throws. */
public class FREInvalidObjectException extends Exception
{
	public FREInvalidObjectException(String message)
	{
		super(message);
	}
}
