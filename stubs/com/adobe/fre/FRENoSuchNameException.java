package com.adobe.fre;

/** Stand-in for the AIR runtime's FRENoSuchNameException, which the AIR runtime's Java API throws. */
public class FRENoSuchNameException extends Exception
{
	public FRENoSuchNameException(String message)
	{
		super(message);
	}
}
