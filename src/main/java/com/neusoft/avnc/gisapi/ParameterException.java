/*
 * Checked exception for bad arguments; getMessage returns its stored text, or a default when none
 * is given.
 */
package com.neusoft.avnc.gisapi;

public class ParameterException extends Exception {
	public ParameterException()
	{
		message = "方法参数不对，请以正确的形式输入参数";
	}

	public ParameterException(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}

	private String message;
}
