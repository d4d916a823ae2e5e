package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREExtension: the runtime creates the extension's initializer,
 * calls initialize(), then createContext(type) for each context that ActionScript asks for.
 */
public interface FREExtension
{
	FREContext createContext(String type);

	void dispose();

	void initialize();
}
