/*
 * Unchecked exception for ISO 8583 processing errors; each constructor forwards its message and
 * cause to RuntimeException unchanged.
 */
package com.lornelix.commons.iso8583;

/**
 * @description ISO8583运行时异常
 *
 */
public class ISO8583Exception extends RuntimeException {
	private static final long serialVersionUID = 5493549349104032002L;

	public ISO8583Exception(){
		super();
	}
	
	public ISO8583Exception(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ISO8583Exception(String message){
		super(message);
	}
	
	public ISO8583Exception(Throwable cause){
		super(cause);
	}
}
