// Small replacement for the ksoap2 library's SoapEnvelope, written for this project.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
}
