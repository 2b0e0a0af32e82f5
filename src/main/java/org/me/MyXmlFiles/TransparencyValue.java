/*
 * Holds a transparency value with red, green and blue components, all set together by the
 * constructor.
 */
package org.me.MyXmlFiles;

class TransparencyValue
 	{
	 
	 	float _transparencyValue =0.0f;
	 	int _Red = 0;
	 	int _Green =0;
	 	int _Blue = 0;
	 
	 	public TransparencyValue(float transparencyValue, int Red, int Green, int Blue)
	 	{
		 
		 	_transparencyValue = transparencyValue;
		 
		 	_Red = Red;
		 	_Green = Green;
		 	_Blue = Blue;
	 	}
 	}
