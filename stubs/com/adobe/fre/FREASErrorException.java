package com.adobe.fre;

/** Stand-in for the AIR runtime's FREASErrorException, which the AIR runtime's Java API throws. */
public class FREASErrorException extends Exception
{
	public FREASErrorException(String message)
	{
		super(message);
	}
}
