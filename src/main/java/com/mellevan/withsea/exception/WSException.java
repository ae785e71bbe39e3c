package com.mellevan.withsea.exception;

public class WSException extends Exception
{	
	private static final long serialVersionUID = -6261602514570105743L;

	private Exception prevException = null;
	
	/**
	 * 예외 데이터를 저장하는 객체
	 */
	private WSExceptionData exceptionData = null;
	
	public WSException()
	{
		super();
	}
	
	/**
	 * The wrapped exception is stored only as prevException, not as the standard cause, so
	 * getCause() stays null.
	 */
	public WSException(Exception exception)
	{
		prevException = exception;
	}
	
	/**
	 * <pre>
	 * 예외데이터 추가
	 * </pre>
	 */
	public WSException setExceptionData(WSExceptionData data)
	{
		exceptionData = data;
		return this;
	}
	
	/**
	 * <pre>
	 * 이전 예외 얻기 
	 * </pre>
	 */
	public Exception getPrevException()
	{
		return prevException;
	}
	
	/**
	 * <pre>
	 * 예외 데이터 얻기
	 * </pre>
	 */
	public WSExceptionData getExceptionData()
	{
		return exceptionData;
	}
}
