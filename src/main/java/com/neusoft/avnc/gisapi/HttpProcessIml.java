/*
 * Sends the request string held since construction to a caller-given URL by HTTP POST in GB2312,
 * reads the whole reply and hands it to an XMLParser. getHttpResult must run first: it stores the
 * URL, does the exchange and creates the parser that getValue and getError then read. The request
 * stays fixed, while the URL, reply and parser are replaced on each getHttpResult call.
 */
package com.neusoft.avnc.gisapi;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.xml.sax.SAXException;

/********************************************************************************************************
*	类名：HttpProcessIml			类说明：通过 POST 方法发送 Http 请求并接收数据，实现公共接口 HttpProcessInf		*
*	主要方法：getHttpResult 用于发送 Http 请求，并调用 XMLParser 类分析数据，结果通过 getValue 方法返回 	*
*																								*
********************************************************************************************************/
public class HttpProcessIml implements HttpProcessInf {
	public HttpProcessIml(String req)
	{
		xmlreq = req;
	}

	/**
	 * Returns the parser's service state, not whether the HTTP exchange worked; network, protocol
	 * and XML failures come out as exceptions instead.
	 */
	public boolean getHttpResult(String url) throws ParameterException, MalformedURLException, IOException, SocketTimeoutException,
	   ProtocolException, SAXException {
		if(url == null || url.length() == 0)
		{
			throw new ParameterException("url 不能为空");
		}
		if(xmlreq == null)
		{
			System.out.println("在 getHttpResult 方法中，请求字符串为空");
			return false;
		}
		httpurl = url;
		//通过 POST 方法发送 http 请求并获得返回的数据
		xmlres = sendHttpRequest();
		if(xmlres == null)
		{
			System.out.println("sendHttpRequest 方法返回的结果字符串为空");
			return false;
		}
		//分析数据
		parser = new XMLParser(xmlres);
		parser.parse();
		return parser.getServState();
	}

	/**
	 * parser is assigned only once getHttpResult reaches the parsing step, so that call must come
	 * first.
	 */
	public String getValue(String param) throws ParameterException
	{
		if(param == null || param.length() == 0)
		{
			throw new ParameterException("param 不能为空");
		}
		//根据参数名称获取数据结果
		return parser.getResult(param);
	}

	public String getError()
	{
		return parser.getErrorMessage();
	}

	private String sendHttpRequest() throws ParameterException, MalformedURLException, IOException, SocketTimeoutException,
	   ProtocolException
	{
		String xmlresult = "";
		StringBuffer strbuf = new StringBuffer();

		URL url = new URL(httpurl);
		HttpURLConnection httpconn = (HttpURLConnection)url.openConnection();
        httpconn.addRequestProperty("content-type", "text/xml;charset=GB2312");
		httpconn.setRequestMethod("POST");
		httpconn.setDoInput(true);
		httpconn.setDoOutput(true);
		httpconn.setConnectTimeout(30000);
		httpconn.setReadTimeout(60000);
		// Getting the output stream opens the connection, so the later connect call does not
		// change it.
		OutputStreamWriter osw = new OutputStreamWriter(httpconn.getOutputStream(), "GB2312");
		osw.write(xmlreq);
		osw.flush();
		osw.close();

		httpconn.connect();
		InputStreamReader isr = new InputStreamReader(httpconn.getInputStream(), "GB2312");
		try
		{
			while(true)
			{
				char tempbuf[] = new char[1024];
				// read returns -1 at end of stream; until then chunks of up to 1024 chars are
				// appended, and the whole text is trimmed once at the end.
				int num = isr.read(tempbuf, 0, 1024);
				if(num <= 0)
				{
					xmlresult = strbuf.toString().trim();
					break;
				}
				strbuf.append(tempbuf, 0, num);
			}
		}
		finally
		{
			isr.close();
			httpconn.disconnect();
		}
		return xmlresult;
	}

	/**
	 * Always throws; no URL encoding is offered.
	 */
	public String urlEncode() throws ParameterException {
		throw new ParameterException("该方法暂时不被接口规范支持");
	}

	private String httpurl;
	private String xmlreq;
	private String xmlres;
	private XMLParser parser;
}
