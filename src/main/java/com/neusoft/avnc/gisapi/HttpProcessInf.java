/*
 * Contract for a one-shot HTTP exchange: getHttpResult sends to a URL and reports success, after
 * which getValue reads named result values and getError gives the failure text. urlEncode belongs
 * to the contract, though HttpProcessIml always throws from it.
 */
package com.neusoft.avnc.gisapi;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;

import org.xml.sax.SAXException;

/********************************************************************************************************
*	类名：HttpProcessInf		类说明：通过 Http 协议与服务器端进行数据收发的抽象数据接口		*
*	主要方法：getHttpResult 用于向服务器端发送请求并获取结果										*
*			 getValue 用于返回服务器端回传的 http 数据解析结果中值													*
*			 urlEncode 用于获取 URL Encode 做处理								*
********************************************************************************************************/
public interface HttpProcessInf {
	public boolean getHttpResult(String url) throws ParameterException, MalformedURLException, IOException,SocketTimeoutException,
	   ProtocolException, SAXException;

	public String getValue(String param) throws ParameterException;

	public String getError();

	public String urlEncode() throws ParameterException;
}
