package com.adobe.fre;

/** Stand-in for the AIR runtime's FREWrongThreadException, which the AIR runtime's Java API throws. */
public class FREWrongThreadException extends Exception
{
	public FREWrongThreadException(String message)
	{
		super(message);
	}
}
