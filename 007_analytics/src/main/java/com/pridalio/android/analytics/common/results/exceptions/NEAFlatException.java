/*
 * Checked exception that carries only a category from NEExceptionType, each category with a fixed
 * numeric code from 1 to 5; no message or cause is set, so callers must branch on
 * getExceptionType() or its getType() code.
 */
package com.pridalio.android.analytics.common.results.exceptions;

/**
 * Exception carrying an {@link NEExceptionType}.
 *
 */
public class NEAFlatException extends Exception {
	private static final long serialVersionUID = 1L;

	public enum NEExceptionType{
        /**
         * DOMAIN EXCEPTIONS
         */
        PARAMETER_EXCEPTION(1),
        
        /**
         * DATA SECURITY EXCEPTIONS
         */
        UNSUPPORTEDENCODING_EXCEPTION(2),
        
        /**
         * NETWORK RELATED EXCEPTIONS
         */
        CLIENT_PROTOCOL_EXCEPTION(3),
        URL_EXCEPTION(4),
    	SOCKET_TIME_OUT_EXCEPTION(5);
        
        int mType;
        
        private NEExceptionType(int type){
        	mType = type;
        }
        
        public int getType(){
        	return mType;
        }
    }
	
	/**
	 * Stays null if the constructor was given null.
	 */
	NEExceptionType mType;
	
	public NEAFlatException(NEExceptionType type){mType = type;}
	public NEExceptionType getExceptionType(){return this.mType;}
}
