/*
 * Declares one builder method for each kind of request. Each method takes every field as a String,
 * returns the request text, and may throw ParameterException. getURL takes no arguments and gives
 * the server address that the built text goes to.
 */
package com.neusoft.avnc.gisapi;

/********************************************************************************************************
*	类名：RequestBuilderInf		类说明：构造发往服务器端的 Gis_Req 请求字符串的抽象数据接口		*
*	主要方法：getMap、searchName、searchNear、searchAround、routing、geocode 等用于构造各类请求		*
*			 getURL 用于返回配置文件中服务器端的 url											*
********************************************************************************************************/
public interface RequestBuilderInf {
	public String getMap(String width, String height, String cenx, String ceny,
		String isEncrypted , String maplevel, String format, 
		String imageparam, String returnformat,  String points, String lines,
		String pstyle, String lstyle) throws ParameterException;

	public String searchName(String name, String id , String city, String category ,
		String sorttype , String sortdirection, String maxpoi,String otherkey) throws ParameterException;

	public String searchNear(String cenname, String searchname, String cenx, String ceny,
		String isEncrypted, String city, String category ,String sorttype ,
		String sortdirection, String maxpoi) throws ParameterException;

	public String searchAround(String cenname, String searchname, String cenx, String ceny, 
		String isEncrypted , String city, String distance, String uom, String category,
		String sorttype, String sortdirection, String maxpoi) throws ParameterException;

	/**
	 * Each end of the route carries its own isEncrypted flag, so the start and the end may be
	 * flagged differently.
	 */
	public String routing(String startX, String startY, String isEncrypted1,
		String endX, String endY ,String isEncrypted2 , 
		String distanceUnit, String routePreference , String busRoutePreference ,
		String mid_point, String avoidPolygon) throws ParameterException;

	public String geocode(String address) throws ParameterException;

	public String reverseGeocode(String x, String y, String isEncrypted, String type) 
		throws ParameterException;

	public String cogoDistance(String startX, String startY, String isEncrypted1,
		String endX, String endY, String isEncrypted2, String distantUnit, String type) 
		throws ParameterException;

	/**
	 * The parameters for several geometry kinds sit side by side in one list. Each corner, ring or
	 * centre is followed by its own isEncrypted flag, and the radius has a uom of its own, apart
	 * from areaUnit.
	 */
	public String cogoArea(String geometryType, String areaUnit, String x1, String y1, 
		String isEncrypted1, String x2, String y2, String isEncrypted2, 
		String exteriorPos, String isEncryptedExteriorPos, String interiorPos, 
		String isEncryptedInterior, String cenx, String ceny, String isEncryptedCirclePos, 
		String radius, String uom) throws ParameterException;

	public String cogoPointInGeometry(String x, String y, String isEncrypted, 
		String exteriorLinearRing, String isEncryptedExteriorLinearRing, String interiorLinearRing, 
		String isEncryptedInteriorLinearRing) throws ParameterException;

	/**
	 * This method and the two below take no arguments, so the text they return cannot depend on
	 * any value supplied by the caller.
	 */
	public String cogoLineBuffer() throws ParameterException;

	public String searchAroundAzimuth() throws ParameterException;

	public String searchNearAzimuth() throws ParameterException;

	/**
	 * Unlike every builder above, this method declares no ParameterException.
	 */
	public String getURL();
}
