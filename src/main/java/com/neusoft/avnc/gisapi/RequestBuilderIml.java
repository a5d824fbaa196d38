/*
 * Builds XML request strings for a GIS service: map images, keyword, nearest and radius searches,
 * routing, geocoding, reverse geocoding, and distance, area and point-in-polygon calculations. The
 * constructor reads client credentials and a service url from a classpath properties file once and
 * keeps them as a header fragment. Each building method splices that header after the same XML
 * declaration, DOCTYPE and Gis_Req root. Each building method first records its request name in a
 * static field, then validates its string arguments with isNumber, isBoolean, isPoints or
 * checkParam and throws ParameterException on the first bad one. It then XML-escapes free-text
 * values and concatenates the fragments with StringBuffer, using splitString to break delimited
 * inputs on ';', ',' or a single space.
 */
package com.neusoft.avnc.gisapi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements RequestBuilderInf. Per instance it holds only the header and url read at
 * construction, so one instance can build any number of requests. The last request type is kept in
 * a static field that every instance shares.
 */
public class RequestBuilderIml implements RequestBuilderInf{	
	
	//请求类型
	public static final String CGR_COGODISTANCE = "cogoDistance";			//距离计算	
	/**
	 * Each building method stores one of these request names in reqtype as its first step, and
	 * getType() returns the most recent one.
	 */
	public static final String CGR_COGOAREA = "cogoArea";					//面积计算
	public static final String CGR_COGOPOINTINGEOMETRY = "cogoPointInGeometry";		//包含分析
	public static final String RGR_REVERSEGEOCODE = "reverseGeocode";		//反向地址匹配	
	public static final String GCR_GEOCODE = "geocode";						//地址匹配
	public static final String RTR_ROUTING = "routing";						//路径诱导	
	public static final String DRR_SEARCHNAME = "searchName";				//关键字查询
	public static final String DRR_SEARCHNEAR = "searchNear";				//最邻近查询	
	public static final String DRR_SEARCHAROUND = "searchAround";			//环域查询
	public static final String MPR_GETMAP = "getMap";						//获得地图图像	
	
	//	距离单位
	public static final String UOM_KM = "KM";
	/**
	 * Distance unit codes a caller can pass as routing's distanceUnit, cogoDistance's distantUnit,
	 * searchAround's uom or cogoArea's radius uom. The builders copy the chosen string into the
	 * XML after escaping and never compare it with this list.
	 */
	public static final String UOM_M = "M";
	public static final String UOM_DM = "DM";	
	public static final String UOM_MI = "MI";
	public static final String UOM_YD = "YD";
	public static final String UOM_FT = "FT";
	
	//面积单位	
	public static final String UOM_SQKM = "SQ.KM";
	/**
	 * Area unit codes for cogoArea's areaUnit. Like the distance units, they are copied into the
	 * AreaUnit attribute as given and not checked against this list.
	 */
	public static final String UOM_SQM = "SQ.M";
	public static final String UOM_SQDM = "SQ.DM";	
	public static final String UOM_SQMI = "SQ.MI";
	public static final String UOM_SQYD = "SQ.YD";
	public static final String UOM_SQFT = "SQ.FT";
	
//	距离计算类型
	public static final String CGR_TYPE_DISTANCE_SPHERICAL = "spherical";					//大圆
	/**
	 * Values for cogoDistance's type argument. They land in the DistanceType attribute of
	 * PointToPointDistance.
	 */
	public static final String CGR_TYPE_DISTANCE_CARTESIAN = "cartesian";					//直线
	
//	面积计算类型
	public static final String CGR_TYPE_AREA_ENVELOPE = "Envelope";
	/**
	 * cogoArea compares geometryType against these three with case-sensitive equals. So "polygon"
	 * or "envelope" fall into its final else and are rejected.
	 */
	public static final String CGR_TYPE_AREA_POLYGON = "Polygon";
	public static final String CGR_TYPE_AREA_CIRCLE = "CircleByCenterPoint";
	
//	反向地址匹配类型
	public static final String RGR_TYPE_ADDRESS_STREET = "StreetAddress";					//街道地址匹配			
	/**
	 * Values for reverseGeocode's type argument. They are written as the text of
	 * ReverseGeocodePreference.
	 */
	public static final String RGR_TYPE_ADDRESS_INTERSECTION = "IntersectionAddress";		//路口地址匹配
	public static final String RGR_TYPE_ADDRESS_POI = "PositionOfInterest";				//地址兴趣点匹配

//	返回的图片格式
	public static final String MPR_MAPFORMAT_JPG = "jpg";								//JPG格式
	/**
	 * Values for getMap's format argument. They are escaped and written into the format attribute
	 * of Output; other strings are not rejected.
	 */
	public static final String MPR_MAPFORMAT_GIF = "gif";								//GIF格式
	public static final String MPR_MAPFORMAT_PNG = "png";								//PNG格式		
	
//	地图的级别	
	public static final String MPR_MAPSCALE_1 = "4000";									//4千	
	/**
	 * getMap writes maplevel into DisplayScale and substitutes MPR_MAPSCALE_7 when maplevel is
	 * null or empty. Any other string, listed here or not, is passed through after escaping.
	 */
	public static final String MPR_MAPSCALE_2 = "5000";									//5千
	public static final String MPR_MAPSCALE_3 = "8000";									//8千
	public static final String MPR_MAPSCALE_4 = "10000";								//1万
	public static final String MPR_MAPSCALE_5 = "12000";								//1万2千
	public static final String MPR_MAPSCALE_6 = "18000";								//1万8千
	public static final String MPR_MAPSCALE_7 = "20000";								//2万
	public static final String MPR_MAPSCALE_8 = "50000";								//5万
	public static final String MPR_MAPSCALE_9 = "1000000";								//100万
	public static final String MPR_MAPSCALE_10 = "2000000";								//200万
	public static final String MPR_MAPSCALE_11 = "3000000";								//300万
	public static final String MPR_MAPSCALE_12 = "8000000";								//800万
	public static final String MPR_MAPSCALE_13 = "10000000";							//1000万
	public static final String MPR_MAPSCALE_14 = "32000000";							//3200万
	
//	排序 SortCriteria	
	public static final String DRR_SORT_NAME = "Name";									//地点名称
	/**
	 * Values for the sorttype argument of the three search builders. They become the sortCriteria
	 * attribute on DRR.
	 */
	public static final String DRR_SORT_TYPE = "Type";									//地点类型
	public static final String DRR_SORT_DISTANCE = "Distance";							//相对距离
	
//	排序 SortDirection	
	public static final String DRR_SORT_DIRECTION_ASC = "Ascending";						//升序排列
	/**
	 * Values for sortdirection. They become the sortDirection attribute on DRR; the builders only
	 * require it to be non-empty.
	 */
	public static final String DRR_SORT_DIRECTION_DES = "Descending";						//降序排列
	
//	路径诱导  RoutePreference	
	public static final String RTR_PREFERENCE_ROUTE_FASTEST = "Fastest";						//用时最短
	/**
	 * Route preferences, placed inside a RoutePreference element when given as routing's
	 * routePreference.
	 */
	public static final String RTR_PREFERENCE_ROUTE_SHORTEST = "Shortest";						//路程最短
	public static final String RTR_PREFERENCE_ROUTE_PEDESTRIAN = "Pedestrian";						//行人路线
	public static final String RTR_PREFERENCE_ROUTE_CHEAPEST = "Cheapest";							//费用最少	
	
//	路径诱导  BusRoutePreference		
	public static final String RTR_PREFERENCE_BUS_FASTEST = "Fastest";							//时间最快
	/**
	 * These share their literal values with the route preferences, so the same string is accepted
	 * in either slot. Which XML element it lands in depends only on whether it is passed as
	 * routePreference or busRoutePreference.
	 */
	public static final String RTR_PREFERENCE_BUS_SHORTEST = "Shortest";							//距离最近
	public static final String RTR_PREFERENCE_BUS_CHEAPEST = "Cheapest";							//费用最便宜
	public static final String RTR_PREFERENCE_BUS_MINCHAGE = "MinChange";							//换乘最少	
	
//	boolean	
	public static final String BOOLEAN_TRUE = "true";
	/**
	 * isBoolean compares the trimmed input against these two values ignoring case, so " TRUE "
	 * passes.
	 */
	public static final String BOOLEAN_FALSE = "false";
	
	/**
	 * Set once by apiInit in the constructor. Every request inserts it directly after the Gis_Req
	 * opening tag.
	 */
	private String xmlhdr;						//消息头
	/**
	 * Static, so a call on any instance overwrites it. Every building method sets it before
	 * validating, so getType reports a request type even when that call then threw
	 * ParameterException.
	 */
	private static String reqtype = "";			//请求类型
	/**
	 * Filled as a side effect of apiInit from the "url" property. It is only returned by getURL
	 * and never placed into a request.
	 */
	private String url;							//配置文件中的url
	
	/**
	 * An IOException from reading the properties file propagates out, so no instance exists
	 * without a header.
	 */
	public RequestBuilderIml() throws IOException{
		this.xmlhdr = apiInit();
	}
	  
	/*
	 * Name：getMap
	 * Description：获得地图API
	 * Parameters：
	 	width（地图宽度）不为空时必须为数值
	 	height（地图高度）不为空时必须为数值
	 	cenx（中心点X坐标）不能为空
	 	ceny（中心点Y坐标）不能为空
	 	isEncrypted（坐标加密）不能为空，boolean型
	 	maplevel（地图级别）为空时为2万
	 	format（地图格式）
	 	imageparam（图像颜色参数）不为空时必须为数值
	 	returnformat（返回地图方式）为空或"0"时返回URL，"1"时返回Data
	 	points（点图元列表）以;分隔，每项为"点坐标,名称,样式名称,是否加密"
	 	lines（线图元列表）以,分隔的点序列
	 * ReturnType：String
	 */
	public String getMap(String width, String height, String cenx, String ceny,
		String isEncrypted , String maplevel, String format, 
		String imageparam, String returnformat,  String points, String lines,
		String pstyle, String lstyle)
	throws ParameterException{
				
		// Set before any check, so reqtype changes even if the parameters below are rejected.
		RequestBuilderIml.reqtype = MPR_GETMAP;				
		String point = "";
		String line = "";
		String mapformat = "";
		String level = "";
		String style1 = "";
		String style2 = "";
		// One buffer is shared by both overlay loops. Points accumulate in it, are copied into
		// point, and the buffer is cleared with setLength(0) before the lines loop reuses it.
		StringBuffer strbuf = new StringBuffer();		
		
		
		//检测参数的合法性
		if(width != null && width.length() > 0 && !isNumber(width))
			throw new ParameterException("width 应该是一个表示数值的字符串");
		// Width, height and imageparam may be null or empty and are only checked for digits when
		// present. They are later appended without escaping, so the digit check is what keeps
		// markup out of them.
		if(height != null && height.length() > 0 && !isNumber(height))
			throw new ParameterException("height 应该是一个表示数值的字符串");
//		cenx
		if(cenx == null || cenx.length() == 0)
			throw new ParameterException("cenx 不能为空");		
//		ceny
		if(ceny == null || ceny.length() == 0)
			throw new ParameterException("ceny 不能为空");
//		isEncrypted
		if(isEncrypted == null || isEncrypted.length() == 0)
			throw new ParameterException("isEncrypted 不能为空");
		else if(!isBoolean(isEncrypted))
			throw new ParameterException("isEncrypted 应该是一个表示布尔值的字符串");
//		imageparam
		if(imageparam != null && imageparam.length() > 0 && !isNumber(imageparam))
			throw new ParameterException("imageparam 应该是一个表示数值的字符串");
		
		// Escaping follows validation, and escapeXml returns null for null, so format, maplevel
		// and lstyle may stay null. Next, returnformat maps null or "0" to URL and "1" to Data.
		// Any other value leaves the content attribute empty.
		cenx = escapeXml(cenx);
		ceny = escapeXml(ceny);
		format = escapeXml(format);
		maplevel = escapeXml(maplevel);
		lstyle = escapeXml(lstyle);
		
//		构造返回形式
		if(returnformat == null || returnformat.equals("0"))
			mapformat = "URL";
		else if(returnformat.equals("1"))
			mapformat = "Data";		
		
//		构造地图级别
		if(maplevel == null || maplevel.length() == 0)
			level = MPR_MAPSCALE_7;				//默认为2万级别
		else
			level = maplevel;
		
//		构造点图元列表
		if(points != null && points.length() > 0){			
			// Point entries are separated by ';', and each entry is split on ',' into up to four
			// fields: coordinates, name, style name, encrypted flag. For "116.3
			// 39.9,Station,red,false" the result is pos isEncrypted='false' with 116.3 39.9,
			// POIName 'Station' and Style Name red. A trailing ';' adds no entry because
			// splitString drops a trailing empty piece.
			Vector pt = splitString(";",points);
			for(int i = 0; i < pt.size(); i++){
				Vector temp = splitString(",",pt.elementAt(i).toString().trim());
				String[] pt_field = {"","","",""};
				// More than four comma-separated fields reject the whole call. An empty middle
				// entry from ";;" splits into nothing, leaves every field empty, fails isPoints
				// and is rejected as well.
				if(temp.size() > pt_field.length)
					throw new ParameterException("points 中的点序列不正确");
				for(int j = 0; j < temp.size(); j ++){
					// Each present field is trimmed and must be non-empty, so "116.3
					// 39.9,,red,false" is rejected even though a name is optional in the markup.
					pt_field[j] = temp.elementAt(j).toString().trim();
					if(pt_field[j].length() <= 0)
						throw new ParameterException("points 中的点序列不正确");
				}
				// With fewer than four fields the missing slots stay "", so pt_field[3] fails the
				// boolean check and the entry is rejected.
				if(!isPoints(pt_field[0]) || !isBoolean(pt_field[3]))
					throw new ParameterException("points 中的点序列不正确");
				// A Style element is only built when the third field is non-empty. The style name
				// is escaped here because the point fields were never escaped as a whole.
				if(pt_field[2].length() > 0)
					style1 = new StringBuffer("<Style><Name>").append(escapeXml(pt_field[2])).append("</Name>").append("</Style>").toString();
				// The POI ID attribute is always empty and only the name is escaped. The
				// coordinates are appended raw but have passed isPoints, so they contain only
				// digits, dots and spaces. The flag is the trimmed field exactly as typed.
				String pttemp = new StringBuffer("<Overlay><POI ID='").append("' POIName='").append(escapeXml(pt_field[1])).append("'>").append(
										"<Point>").append(
										"<pos isEncrypted='").append(pt_field[3]).append("'>").append(pt_field[0]).append(
										"</pos>").append(
										"</Point>").append(
										"</POI>").append(
										style1).append(									
										"</Overlay>").toString();
				strbuf.append(pttemp);
			}
			// Trimming and clearing leave strbuf empty for the lines loop below.
			point = strbuf.toString().trim();
			strbuf.setLength(0);
		}
		
//		构造线图元列表
		if(lines != null && lines.length() > 0){
			// Lines are comma-separated point sequences, and each segment becomes its own Overlay
			// with a LineString. For "1 2 3 4,5 6 7 8" the result is two overlays. Every segment
			// must pass isPoints, meaning an even count of single-space-separated numbers.
			Vector le = splitString(",", lines);
			for(int i = 0; i < le.size(); i++){
				String templine = le.elementAt(i).toString().trim();
				if(!isPoints(templine))
					throw new ParameterException("lines 中的点序列不正确");
				
				// The same escaped lstyle is applied to every line segment, rebuilt on each pass;
				// without lstyle no Style element is written.
				if(lstyle != null && lstyle.length() > 0)
					style2 = new StringBuffer("<Style><Name>").append(lstyle).append("</Name>").append("</Style>").toString();
				// Line coordinates are always marked isEncrypted='false', independent of the
				// isEncrypted argument, which applies only to the centre point.
				String temp = new StringBuffer("<Overlay><RouteGeometry><LineString><pos isEncrypted='false'>").append(
										templine).append(
										"</pos>").append(
										"</LineString>").append(
										"</RouteGeometry>").append(
										style2).append(
										"</Overlay>").toString();
				strbuf.append(temp);
			}
			line = strbuf.toString().trim();
			strbuf.setLength(0);
		} 
		
		
		// Output carries size, content, format and colors, with the centre point inside
		// CenterContext under SRS EPSG:4326 and a fixed DPI of 80. Point overlays and then line
		// overlays follow Output inside MPR.
		String xmlreq = new StringBuffer("<?xml version='1.0' encoding='GB2312'?>").append(
									"<!DOCTYPE Gis_Req SYSTEM 'GIS_100.dtd'>").append(
									"<Gis_Req Ver='1.0.0'>").append(
									xmlhdr).append(
									"<MPR>").append(
									"<Output width='").append(width).append(
									"' height='").append(height).append(
									"' content='").append(mapformat).append(
									"' format='").append(format).append(
									"' colors='").append(imageparam).append("'>").append(
									"<CenterContext SRS='EPSG:4326'>").append(
									"<CenterPoint>").append(
									"<pos isEncrypted='").append(isEncrypted).append("'>").append(
										cenx).append(" ").append(ceny).append("</pos>").append(
									"</CenterPoint>").append(
									"<DisplayScale>").append(level).append("</DisplayScale>").append(
									"<DPI>80</DPI>").append(			
									"</CenterContext>").append(
									"</Output>").append(
									point).append(
									line).append(
									"</MPR>").append(		
									"</Gis_Req>").toString();		
		return xmlreq;
	}

	/*
	 * Name：searchName
	 * Description：查询名称API
	 * Parameters：
	 	 name（查询名字）不能为空，以字母开头时按拼音缩写查询
		 id（查询点id）为空时不影响查询
		 city（所在城市地名）不能为空
		 category（兴趣点的分类）可为空
		 sorttype（排序方式）不能为空
		 sortdirection（排序方向）不能为空
		 maxpoi（最大返回结果数）未使用
	 * ReturnType：String
	 */
	public String searchName(String name, String id , String city, String category ,
		String sorttype , String sortdirection, String maxpoi,String otherkey) throws ParameterException {
		
		// Recorded before validation, like every other builder.
		RequestBuilderIml.reqtype = DRR_SEARCHNAME;
		// Escaping precedes the checks. That is harmless for the null tests because escapeXml maps
		// null to null and keeps an empty string empty. id is not escaped, but it must pass
		// isNumber when present.
		name = escapeXml(name);
		category = escapeXml(category);
		city = escapeXml(city);
		sorttype = escapeXml(sorttype);
		sortdirection = escapeXml(sortdirection);
		String poiid = "";
		String poiname = "";
		String Otype = "";
		String Stype = "";
		String Atype = "";		
		String addr = "";
		String city_ms = "";
		String city_m = "";
		String city_cs = "";
		
		
//		检测参数的合法性
//		name
		if(name == null || name.length() == 0)
			throw new ParameterException("name 不能为空");
//		id
		if(id != null && id.length() > 0 && !isNumber(id))
			throw new ParameterException("id 应该是一个表示数值的字符串");
//		city
		if(city == null || city.length() == 0)
			throw new ParameterException("city 不能为空");
//		sorttype
		if(sorttype == null || sorttype.length() == 0)
			throw new ParameterException("sorttype 不能为空");
//		sortdirection
		if(sortdirection == null || sortdirection.length() == 0)
			throw new ParameterException("sortdirection 不能为空");
			
		
		
		
		// The first code point decides the lookup mode: an ASCII letter (65 to 90 or 97 to 122)
		// sends the name as Spellabb, anything else as POIName. For example, "bj" becomes Spellabb
		// while "北京" or "7天" becomes POIName.
		if(name != null && name.length() > 0){
			int code = name.codePointAt(0);										
			if((code >= 65 && code <= 90) || (code >= 97 && code <= 122))
				poiname = new StringBuffer("<POIProperty name='Spellabb' value='").append(name).append("'/>").toString();
			else
				poiname = new StringBuffer("<POIProperty name='POIName' value='").append(name).append("'/>").toString();
		}
		// An empty id simply omits the ID property; a present one is already known to be all
		// digits with at most one dot.
		if(id != null && id.length() > 0)
			poiid = new StringBuffer("<POIProperty name='ID' value='").append(id).append("'/>").toString();
		
		// category is split on ',' into up to three levels. "A,B,C" yields Otype A, Stype B, Atype
		// C, and "A" yields only Otype. Pieces beyond the third are ignored, and the pieces come
		// from the already escaped string.
		if(category != null && category.length() > 0){
			Vector type = splitString(",",category);
			if(type.size() > 2)
				Atype = new StringBuffer("<POIProperty name='CUCS_Atype' value='").append(type.elementAt(2).toString().trim()).append("'/>").toString();
			if(type.size() > 1)
				Stype = new StringBuffer("<POIProperty name='CUCS_Stype' value='").append(type.elementAt(1).toString().trim()).append("'/>").toString();
			if(type.size() > 0)
				Otype = new StringBuffer("<POIProperty name='CUCS_Otype' value='").append(type.elementAt(0).toString().trim()).append("'/>").toString();
		}	
		
		// city is split on ',' into CountrySubdivision, Municipality and MunicipalitySubdivision,
		// in that order. For "P,C" only the first two Place elements are built, and the Address
		// always has countryCode CN.
		if(city != null && city.length() > 0){
			Vector cy = splitString(",",city);			
			if(cy.size() > 2)
				city_ms = new StringBuffer("<Place type='MunicipalitySubdivision'>").append(cy.elementAt(2).toString().trim()).append("</Place>"	).toString();
			if(cy.size() > 1)
				city_m = new StringBuffer("<Place type='Municipality'>").append(cy.elementAt(1).toString().trim()).append("</Place>").toString();
			if(cy.size() > 0)
				city_cs = new StringBuffer("<Place type='CountrySubdivision'>").append(cy.elementAt(0).toString().trim()).append("</Place>").toString();
			addr = new StringBuffer("<Address countryCode='CN'>").append(city_cs).append(city_m).append(city_ms).append("</Address>").toString();
		}
		
		
		// Sort settings go on the DRR element, POILocation holds only the address, and
		// POIProperties lists name, ID and the category levels in that order.
		String xmlreq = new StringBuffer("<?xml version='1.0' encoding='GB2312'?>").append(
								"<!DOCTYPE Gis_Req SYSTEM 'GIS_100.dtd'>").append(
								"<Gis_Req Ver='1.0.0'>").append(
								xmlhdr).append(
								"<DRR sortCriteria='").append(sorttype).append(
	     						"' sortDirection='").append(sortdirection).append("'>").append(
	     						"<POILocation>").append(
	     						addr).append(
	     						"</POILocation>"+
				     			"<POIProperties>").append(		     			
				                poiname).append(
				                poiid).append(
	     						Otype).append(
				                Stype).append(
				                Atype).append(
		     					"</POIProperties>").append(
								"</DRR>").append(
								"</Gis_Req>").toString();	
		return xmlreq;
	}
	
	/*
	 * Name：searchNear
	 * Description：最邻近查询API
	 * Parameters：
	 	 cenname（查询中心点名称）与中心点坐标不能同时为空
		 searchname（查询名称）可为空
		 cenx（中心点坐标）不为空时必须为数值字符串
		 ceny（中心点坐标）不为空时必须为数值字符串
		 isEncrypted（中心点坐标是否加密）中心点坐标被使用时不能为空,且为boolean类型字符串
		 city（所在城市地名）可为空
		 category（兴趣点的分类）可为空
		 sorttype（排序方式）不能为空
		 sortdirection（排序方向）不能为空
		 maxpoi（最大返回结果数）未使用
	 * ReturnType：String
	 */
	public String searchNear(String cenname, String searchname, String cenx, String ceny,
		String isEncrypted, String city, String category ,String sorttype ,
		String sortdirection, String maxpoi) throws ParameterException {
		
		// Recorded before validation, like every other builder.
		RequestBuilderIml.reqtype = DRR_SEARCHNEAR;
		cenname = escapeXml(cenname);
		searchname = escapeXml(searchname);
		city = escapeXml(city);
		category = escapeXml(category);
		sorttype = escapeXml(sorttype);
		sortdirection = escapeXml(sortdirection);
		// Each fragment starts as an empty string so that unused optional parts disappear from the
		// concatenation below.
		String shname = "";
		String Otype = "";
		String Stype = "";
		String Atype = "";
		String point = "";
		String addr = "";
		String city_ms = "";
		String city_m = "";
		String city_cs = "";
		
//		检测参数的合法性
		if((cenname == null || cenname.length() == 0) && 
		((cenx == null || cenx.length() == 0) || (ceny == null || ceny.length() == 0)))
			throw new ParameterException("中心点名称和中心点坐标不能同时为空");
		// The check above requires a centre name or both coordinates. With cenname empty, cenx "1"
		// and ceny empty it throws, while with cenname present a single coordinate is tolerated.
		if(sorttype == null || sorttype.length() == 0)
			throw new ParameterException("sorttype 不能为空");
		if(sortdirection == null || sortdirection.length() == 0)
			throw new ParameterException("sortdirection 不能为空");
		
		
		
		// Written with value before name, which XML treats the same as the reverse attribute order
		// used for the categories.
		if(searchname != null && searchname.length() > 0)
			shname = new StringBuffer("<POIProperty value='").append(searchname).append("' name='POIName'/>").toString();
		if(category != null && category.length() > 0){
			Vector type = splitString(",", category);
			if(type.size() > 2)
				Atype = new StringBuffer("<POIProperty name='CUCS_Atype' value='").append(type.elementAt(2).toString().trim()).append("'/>").toString();
			if(type.size() > 1)
				Stype = new StringBuffer("<POIProperty name='CUCS_Stype' value='").append(type.elementAt(1).toString().trim()).append("'/>").toString();
			if(type.size() > 0)
				Otype = new StringBuffer("<POIProperty name='CUCS_Otype' value='").append(type.elementAt(0).toString().trim()).append("'/>").toString();
		}
			
		// Coordinates are validated and used only when both are present, and only then is
		// isEncrypted required and checked. A lone cenx or ceny is dropped without error. cenx and
		// ceny are appended unescaped, relying on isNumber.
		if(cenx != null && cenx.length() > 0 && ceny != null && ceny.length() > 0){
			if(!isNumber(cenx))
				throw new ParameterException("cenx 应该是一个表示数值的字符串");
			else if(!isNumber(ceny))
				throw new ParameterException("ceny 应该是一个表示数值的字符串");
			else if(isEncrypted == null || isEncrypted.length() == 0)
				throw new ParameterException("中心点坐标被使用，isEncrypted 不能为空");
			else if(!isBoolean(isEncrypted))
				throw new ParameterException("isEncrypted 应该是一个表示布尔值的字符串");
			point = new StringBuffer("<Point><pos isEncrypted='").append(isEncrypted).append("'>").append(
											cenx).append(" ").append(ceny).append(
											"</pos>").append(
											"</Point>").toString();
		}
			
		if(city != null && city.length() > 0){
			Vector cy = splitString(",",city);
			if(cy.size() > 2)
				city_ms = new StringBuffer("<Place type='MunicipalitySubdivision'>").append(cy.elementAt(2).toString().trim()).append("</Place>").toString();
			if(cy.size() > 1)
				city_m = new StringBuffer("<Place type='Municipality'>").append(cy.elementAt(1).toString().trim()).append("</Place>").toString();
			if(cy.size() > 0)
				city_cs = new StringBuffer("<Place type='CountrySubdivision'>").append(cy.elementAt(0).toString().trim()).append("</Place>").toString();
			addr = new StringBuffer("<Address countryCode='CN'>").append(city_cs).append(city_m).append(city_ms).append("</Address>").toString();
		}
		 
		
		// The centre is described by a POI with empty ID whose POIName is cenname, with the point
		// and address nested inside it, under Nearest with nearestCriterion Proximity.
		String xmlreq = new StringBuffer("<?xml version='1.0' encoding='GB2312'?>").append(
								"<!DOCTYPE Gis_Req SYSTEM 'GIS_100.dtd'>").append(
								"<Gis_Req Ver='1.0.0'>").append(
	     						xmlhdr).append(
	     						"<DRR sortCriteria='").append(sorttype).append("' sortDirection='").append(
	     						sortdirection).append("'>").append(
	     						"<POILocation>").append(
	     						"<Nearest nearestCriterion='Proximity'>").append(
	     						"<POI ID='' POIName='").append(cenname).append("'>").append(
	     						point).append(
	     						addr).append(		     						
        						"</POI>").append(
     							"</Nearest>").append(
        						"</POILocation>").append(
    							"<POIProperties>").append(
     							shname).append(
     							Otype).append(
     							Stype).append(
     							Atype).append(
     							"</POIProperties>").append(
	      						"</DRR>").append(
	      						"</Gis_Req>").toString();		
		return xmlreq;
	}
	
	/*
	 * Name：searchAround
	 * Description：环域查询API
	 * Parameters：
	 	 cenname（查询中心点名称）中心点名称与中心点坐标不能同时为空
		 searchname（查询名称）可为空
		 cenx（中心点坐标）不为空时必须为数值字符串
		 ceny（中心点坐标）不为空时必须为数值字符串
		 isEncrypted（中心点坐标是否加密）中心点坐标被使用时不能为空，boolean类型字符串
		 city（所在城市地名）可为空
		 distance（最大距离）不能为空，且应为数字
		 uom（最大距离的单位）不能为空
		 category（兴趣点的分类）可为空
		 sorttype（排序方式）不能为空
		 sortdirection（排序方向）不能为空
		 maxpoi（最大返回结果数）未使用
	 * ReturnType：String
	 */
	public String searchAround(String cenname, String searchname, String cenx, String ceny, 
		String isEncrypted , String city, String distance, String uom, String category,
		String sorttype, String sortdirection, String maxpoi) throws ParameterException {
		// Recorded before validation, like every other builder.
		RequestBuilderIml.reqtype = DRR_SEARCHAROUND;
		cenname = escapeXml(cenname);
		searchname = escapeXml(searchname);
		city = escapeXml(city);
		uom = escapeXml(uom);
		category = escapeXml(category);
		sorttype = escapeXml(sorttype);
		sortdirection = escapeXml(sortdirection);
		String shname = "";
		String Otype = "";
		String Stype = "";
		String Atype = "";
		String point = "";
		String addr = "";
		String city_ms = "";
		String city_m = "";
		String city_cs = "";
		
		
//		检测参数的合法性
		if((cenname == null || cenname.length() == 0) &&
		((cenx == null || cenx.length() == 0) || (ceny == null || ceny.length() == 0)))
			throw new ParameterException("中心点名称和中心点坐标不能同时为空");
//		distance
		if(distance == null || distance.length() == 0)
			throw new ParameterException("distance 不能为空");
		else if(!isNumber(distance))
			throw new ParameterException("distance 应该是一个表示数值的字符串");
		else if(uom == null || uom.length() == 0)
			throw new ParameterException("uom 不能为空");
		else if(sorttype == null || sorttype.length() == 0)
			throw new ParameterException("sorttype 不能为空");
		else if(sortdirection == null || sortdirection.length() == 0)
			throw new ParameterException("sortdirection 不能为空");
		
		
		
		// searchname, category, coordinates and city are handled exactly as in searchNear. Only
		// the MaximumDistance element below differs.
		if(searchname != null && searchname.length() > 0)
			shname = new StringBuffer("<POIProperty value='").append(searchname).append("' name='POIName'/>").toString();
		if(category != null && category.length() > 0){
			Vector type = splitString(",", category);
			if(type.size() > 2)
				Atype = new StringBuffer("<POIProperty name='CUCS_Atype' value='").append(type.elementAt(2).toString().trim()).append("'/>").toString();
			if(type.size() > 1)
				Stype = new StringBuffer("<POIProperty name='CUCS_Stype' value='").append(type.elementAt(1).toString().trim()).append("'/>").toString();
			if(type.size() > 0)
				Otype = new StringBuffer("<POIProperty name='CUCS_Otype' value='").append(type.elementAt(0).toString().trim()).append("'/>").toString();
		}
			
		// As in searchNear, only a complete coordinate pair is validated and written. Here
		// isEncrypted becomes mandatory and must pass isBoolean.
		if(cenx != null && cenx.length() > 0 && ceny != null && ceny.length() > 0){
			if(!isNumber(cenx))
				throw new ParameterException("cenx 应该是一个表示数值的字符串");
			else if(!isNumber(ceny))
				throw new ParameterException("ceny 应该是一个表示数值的字符串");
			else if(isEncrypted == null || isEncrypted.length() == 0)
				throw new ParameterException("中心点坐标被使用，isEncrypted 不能为空");
			else if(!isBoolean(isEncrypted))
				throw new ParameterException("isEncrypted 应该是一个表示布尔值的字符串");
			point = new StringBuffer("<Point><pos isEncrypted='").append(isEncrypted).append("'>").append(
											cenx).append(" ").append(ceny).append(
											"</pos>").append(
											"</Point>").toString();
		}
			
		if(city != null && city.length() > 0){
			Vector cy = splitString(",",city);
			if(cy.size() > 2)
				city_ms = new StringBuffer("<Place type='MunicipalitySubdivision'>").append(cy.elementAt(2).toString().trim()).append("</Place>").toString();
			if(cy.size() > 1)
				city_m = new StringBuffer("<Place type='Municipality'>").append(cy.elementAt(1).toString().trim()).append("</Place>").toString();
			if(cy.size() > 0)
				city_cs = new StringBuffer("<Place type='CountrySubdivision'>").append(cy.elementAt(0).toString().trim()).append("</Place>").toString();
			addr = new StringBuffer("<Address countryCode='CN'>").append(city_cs).append(city_m).append(city_ms).append("</Address>").toString();
		}
		 	
		// MaximumDistance follows the centre POI inside WithinDistance. distance is appended
		// unescaped because it passed isNumber, while uom was escaped above.
		String xmlreq = new StringBuffer("<?xml version='1.0' encoding='GB2312'?>").append(
								"<!DOCTYPE Gis_Req SYSTEM 'GIS_100.dtd'>").append(
								"<Gis_Req Ver='1.0.0'>").append(
	     						xmlhdr).append(
	     						"<DRR sortCriteria='").append(sorttype).append("' sortDirection='").append(
	     						sortdirection).append("'>").append(
	     						"<POILocation>").append(
	     						"<WithinDistance>").append(
	     						"<POI ID='' POIName='").append(cenname).append("'>").append(
	     						point).append(
	     						addr).append(		     						
        						"</POI>").append(									
				                "<MaximumDistance value='").append(distance).append("' uom='").append(uom).append("'>").append(									
				                "</MaximumDistance>").append(									
                				"</WithinDistance>").append(									
        						"</POILocation>").append(
    							"<POIProperties>").append(
     							shname).append(
     							Otype).append(
     							Stype).append(
     							Atype).append(
     							"</POIProperties>").append(
        						"</DRR>").append(
        						"</Gis_Req>").toString();		
		return xmlreq;
	}


	/*
	 * Name：routing
	 * Description：查询路径诱导API
	 * Parameters：
		 startX（启始点X坐标）不能为空，字符串形式的浮点数
		 startY（启始点Y坐标）不能为空，字符串形式的浮点数
		 isEncrypted1（起始点坐标是否加密）不能为空，boolean字符串
		 endX（终点X坐标）不能为空，字符串形式的浮点数
		 endY（终点Y坐标）不能为空，字符串形式的浮点数
		 isEncrypted2（终点坐标是否加密）不能为空，boolean字符串
	 	 distanceUnit（距离单位）
		 routePreference（行车的路线方案）与busRoutePreference不能同时为空，也不能同时使用
		 busRoutePreference（公交路线方案）与routePreference不能同时为空
		 mid_point（途经点）为空时不影响查询
		 avoidPolygon（回避区域）为空时不影响查询
	 * ReturnType：String
	 */
	public String routing(String startX, String startY, String isEncrypted1,
		String endX, String endY ,String isEncrypted2 , 
		String distanceUnit, String routePreference , String busRoutePreference ,
		String mid_point, String avoidPolygon) throws ParameterException {
		// Recorded before validation, like every other builder.
		RequestBuilderIml.reqtype = RTR_ROUTING;
		// avoidPolygon is not escaped here but must later pass isPoints. mid_point is escaped
		// before being split on commas, which is harmless because escapeXml never adds commas.
		distanceUnit = escapeXml(distanceUnit);
		routePreference = escapeXml(routePreference);
		busRoutePreference = escapeXml(busRoutePreference);
		mid_point = escapeXml(mid_point);
		String route = "";
		String bus = "";
		String via = "";
		String avoid = "";
				
//		检测参数的合法性
//		startX
		if(startX == null || startX.length() == 0)
			throw new ParameterException("startX 不能为空");			
//		startY
		if(startY == null || startY.length() == 0)
			throw new ParameterException("startY 不能为空");			
		// Numeric checks follow the emptiness checks. isNumber would also reject an empty string,
		// but ordering them this way gives the more specific "cannot be empty" message first.
		if(!isNumber(startX))
			throw new ParameterException("startX 应该是一个表示数值的字符串");
		if(!isNumber(startY))
			throw new ParameterException("startY 应该是一个表示数值的字符串");
//		isEncrypted1
		if(isEncrypted1 == null || isEncrypted1.length() == 0)
			throw new ParameterException("isEncrypted1 不能为空");
		else if(!isBoolean(isEncrypted1))
			throw new ParameterException("isEncrypted1 应该是一个表示布尔值的字符串");
//		endX
		if(endX == null || endX.length() == 0)
			throw new ParameterException("endX 不能为空");
//		endY
		if(endY == null || endY.length() == 0)
			throw new ParameterException("endY 不能为空");
		if(!isNumber(endX))
			throw new ParameterException("endX 应该是一个表示数值的字符串");
		if(!isNumber(endY))
			throw new ParameterException("endY 应该是一个表示数值的字符串");
//		isEncrypted2
		if(isEncrypted2 == null || isEncrypted2.length() == 0)
			throw new ParameterException("isEncrypted2 不能为空");
		else if(!isBoolean(isEncrypted2))
			throw new ParameterException("isEncrypted2 应该是一个表示布尔值的字符串");
		else if((routePreference == null || routePreference.length() == 0) &&
		(busRoutePreference == null || busRoutePreference.length() == 0))
			throw new ParameterException("routePreference和busRoutePreference不能同时为空");
		else if((routePreference != null && routePreference.length() > 0) &&
		(busRoutePreference != null && busRoutePreference.length() > 0))
			throw new ParameterException("routePreference和busRoutePreference不能同时使用");
		else if(busRoutePreference != null && busRoutePreference.length() > 0){
			// Bus routing accepts neither via points nor an avoid area. Together with the two
			// checks above, exactly one of routePreference and busRoutePreference reaches the XML.
			if(mid_point != null && mid_point.length() > 0)
				throw new ParameterException("mid_point 在busRoutePreference被使用时不能同时使用");
			else if(avoidPolygon != null && avoidPolygon.length() > 0)
				throw new ParameterException("avoidPolygon 在busRoutePreference被使用时不能同时使用");
		}
		
		//构造路途中间点
		if(mid_point != null && mid_point.length() > 0){
			// Each trimmed comma-separated segment becomes a ViaPoint placed between StartPoint
			// and EndPoint, always marked unencrypted. For example, "1 2,3 4" yields two
			// ViaPoints.
			Vector points = splitString(",",mid_point);
			StringBuffer viabuf = new StringBuffer();
			for(int i = 0; i < points.size(); i++){
				String point = points.elementAt(i).toString().trim();				
				String temp = new StringBuffer("<ViaPoint>").append(
										"<Position>").append(
										"<Point>").append(
										"<pos isEncrypted='false'>").append(
											point).append(
											"</pos>").append(
										"</Point>").append(
										"</Position>").append(
										"</ViaPoint>").toString();
				viabuf.append(temp);
			}
			via = viabuf.toString().trim();
		}
		//构造回避区域
		if(avoidPolygon != null && avoidPolygon.length() > 0){
			// The avoid area must be exactly four space-separated numbers giving two opposite
			// envelope corners. "116.1 39.8 116.5 40.1" becomes pos 116.1 39.8 and pos 116.5 40.1.
			Vector points = splitString(" ",avoidPolygon);
			if(!isPoints(avoidPolygon) || points.size() != 4)
				throw new ParameterException("avoidPolygon 点序列格式不符合规范");
			else{
				String[] point = {"", "", "", ""};
				for(int i = 0; i < points.size(); i++)
					point[i] = points.elementAt(i).toString().trim();
				avoid = new StringBuffer("<AvoidList>").append(
						"<AOI>").append(
						"<Envelope>").append(
						"<pos isEncrypted='false'>").append(
							point[0]).append(" ").append(point[1]).append(
						"</pos>").append(
						"<pos isEncrypted='false'>").append(
							point[2]).append(" ").append(point[3]).append(
						"</pos>").append(
						"</Envelope>").append(
						"</AOI>").append(
						"</AvoidList>").toString();
			}
		}
		
		// Only the non-empty preference produces an element, so the RoutePlan carries either
		// RoutePreference or BusRoutePreference.
		if(routePreference != null && routePreference.length() > 0)
			route = new StringBuffer("<RoutePreference>").append(routePreference).append("</RoutePreference>").toString();
		if(busRoutePreference != null && busRoutePreference.length() > 0)
			bus = new StringBuffer("<BusRoutePreference>").append(busRoutePreference).append("</BusRoutePreference>").toString();
		
		// RoutePlan holds the preference, the waypoints in start, via, end order and the optional
		// AvoidList. Text instructions and route geometry are always requested.
		String xmlreq = new StringBuffer("<?xml version='1.0' encoding='GB2312'?>").append(
								"<!DOCTYPE Gis_Req SYSTEM 'GIS_100.dtd'>").append(
								"<Gis_Req Ver='1.0.0'>").append(
							    xmlhdr).append(
							    "<RTR distanceUnit='").append(distanceUnit).append("'>").append(
							    "<RoutePlan>").append(
							    route).append(
							    bus).append(
							    "<WayPointList>").append(
							    "<StartPoint>").append(
							    "<Position>").append(
							    "<Point>").append(
							    "<pos isEncrypted='").append(isEncrypted1).append("'>").append(
							    		startX).append(" ").append(startY).append(
							    "</pos>").append(
							    "</Point>").append(
							    "</Position>").append(
							    "</StartPoint>").append(
							    via).append(
							    "<EndPoint>").append(
							    "<Position>").append(
							    "<Point>").append(
							    "<pos isEncrypted='").append(isEncrypted2).append("'>").append(
							    		endX).append(" ").append(endY).append(
							    "</pos>").append(
							    "</Point>").append(
							    "</Position>").append(
							    "</EndPoint>").append(
							    "</WayPointList>").append(
							    avoid).append(
							    "</RoutePlan>").append(
							    "<RouteInstructionsRequest format='Text/plain'/>").append(
							    "<RouteGeometryRequest/>").append(
							    "</RTR>").append(
							    "</Gis_Req>").toString();
		return xmlreq;
	}
	
	
	
	/*
	 * Name：geocode
	 * Description：地址匹配API
	 * Parameters：
		 address（匹配地址）不能为空
	 * ReturnType：String
	 */
	public String geocode(String address) throws ParameterException {
		// Recorded before validation, like every other builder.
		RequestBuilderIml.reqtype = GCR_GEOCODE;			
		String city_ms = "";
		String city_m = "";
		String city_cs = "";
		String streetaddr = "";
		String building = "";
		String placeaddr = "";
		boolean iscity = false;
		
//		检测参数的合法性
		if(address == null || address.length() == 0)
			throw new ParameterException("address 不能为空");
			
		// A ';' at index 0 leaves iscity false. ";Main 12" therefore goes to the two-part branch
		// with an empty city part, which yields no Place elements.
		if(address.indexOf(';') > 0)
			iscity = true;
		
		if(address != null && address.length() > 0){					
			// Splitting on ';' happens before escaping each part, because escaped entities such as
			// &amp; themselves contain ';'.
			Vector addr = splitString(";", address);
			// "a;b;c" splits into three parts and is rejected. "P,C;" splits into just ["P,C"]
			// because the trailing empty piece is dropped.
			if(addr.size() > 2)
				throw new ParameterException("address 格式不符合规范");
			// One part with no ';' is a street. One part with iscity true only occurs for input
			// like "P,C;", which produces places and an empty Street.
			if(addr.size() == 1){
				if(!iscity){
					String street = escapeXml(addr.elementAt(0).toString().trim());
					// The street is split on a single space. "Main 12" gives Street Main and
					// Building number 12, one token gives only the street, and three or more
					// tokens leave both empty.
					Vector strt = splitString(" ",street);
					if(strt.size() == 1)
						streetaddr = strt.elementAt(0).toString().trim();
					if(strt.size() == 2){
						streetaddr = strt.elementAt(0).toString().trim();
						String build = strt.elementAt(1).toString().trim();
						building = new StringBuffer("<Building number='").append(build).append("'/>").toString();
					}										
				}
				else{
					String city = escapeXml(addr.elementAt(0).toString().trim());
					Vector cy = splitString(",",city);
					if(cy.size() > 2)
						city_ms = new StringBuffer("<Place type='MunicipalitySubdivision'>").append(cy.elementAt(2).toString().trim()).append("</Place>").toString();
					if(cy.size() > 1)
						city_m = new StringBuffer("<Place type='Municipality'>").append(cy.elementAt(1).toString().trim()).append("</Place>").toString();
					if(cy.size() > 0)
						city_cs = new StringBuffer("<Place type='CountrySubdivision'>").append(cy.elementAt(0).toString().trim()).append("</Place>").toString();
				}
			}
			// Two parts mean "city levels;street". "P,C,D;Main 12" yields all three Place elements
			// plus street Main and building 12.
			if(addr.size() == 2){
				String city = escapeXml(addr.elementAt(0).toString().trim());
				Vector cy = splitString(",",city);
				if(cy.size() > 2)
					city_ms = new StringBuffer("<Place type='MunicipalitySubdivision'>").append(cy.elementAt(2).toString().trim()).append("</Place>").toString();
				if(cy.size() > 1)
					city_m = new StringBuffer("<Place type='Municipality'>").append(cy.elementAt(1).toString().trim()).append("</Place>").toString();
				if(cy.size() > 0)
					city_cs = new StringBuffer("<Place type='CountrySubdivision'>").append(cy.elementAt(0).toString().trim()).append("</Place>").toString();
				String street = escapeXml(addr.elementAt(1).toString().trim());
				Vector strt = splitString(" ",street);
				
				if(strt.size() == 1)
					streetaddr = strt.elementAt(0).toString().trim();
				if(strt.size() == 2){
					streetaddr = strt.elementAt(0).toString().trim();
					String build = strt.elementAt(1).toString().trim();
					building = new StringBuffer("<Building number='").append(build).append("'/>").toString();
				}	
			}
		}
		
		// Building precedes Street inside StreetAddress. The places follow in
		// MunicipalitySubdivision, Municipality, CountrySubdivision order, the reverse of the
		// order the search builders use.
		String xmlreq = new StringBuffer("<?xml version='1.0' encoding='GB2312'?>").append(
								"<!DOCTYPE Gis_Req SYSTEM 'GIS_100.dtd'>").append(
								"<Gis_Req Ver='1.0.0'>").append(
								xmlhdr).append(
  								"<GCR>").append(
  								"<Address countryCode='CN'>").append(
				                "<StreetAddress>").append(
  								building).append(
				                "<Street>").append(streetaddr).append(
  								"</Street>").append(
				                "</StreetAddress>").append(
				                city_ms).append(
				                city_m).append(
				                city_cs).append(
  								"</Address>").append(
  								"</GCR>").append(
  								"</Gis_Req>").toString();
		return xmlreq;
	}
	
	/*
	 * Name：reverseGeocode
	 * Description：反向地址匹配API
	 * Parameters：
	 	 x（需要搜索的点的经度）不能为空
		 y（需要搜索的点的纬度）不能为空
		 isEncrypted（点坐标是否加密）不能为空，boolean类型字符串
		 type（类型）不能为空
	 * ReturnType：String
	 */
	public String reverseGeocode(String x, String y, String isEncrypted, String type) 
		throws ParameterException {		
		// Recorded before validation, like every other builder.
		RequestBuilderIml.reqtype = RGR_REVERSEGEOCODE;
		// x and y are only checked for emptiness, not with isNumber, so any text is accepted once
		// escaped. isEncrypted is appended raw after isBoolean accepts it.
		x = escapeXml(x);
		y = escapeXml(y);
		type = escapeXml(type);
		
//		检测参数的合法性
//		x
		if(x == null || x.length() == 0)
			throw new ParameterException("x 不能为空");
//		y
		if(y == null || y.length() == 0)
			throw new ParameterException("y 不能为空");
//		isEncrypted
		if(isEncrypted == null || isEncrypted.length() == 0)
			throw new ParameterException("isEncrypted 不能为空");
		else if(!isBoolean(isEncrypted))
			throw new ParameterException("isEncrypted 应该是一个表示布尔值的字符串");
//		type
		if(type == null || type.length() == 0)
			throw new ParameterException("type 不能为空");
				
		// RGR holds the point and the preference type; there are no other options.
		String xmlreq = new StringBuffer("<?xml version='1.0' encoding='GB2312'?>").append(
								"<!DOCTYPE Gis_Req SYSTEM 'GIS_100.dtd'>").append(
								"<Gis_Req Ver='1.0.0'>").append(
								xmlhdr).append(
  								"<RGR>").append(
  								"<Position>").append(
				                "<Point>").append(
				                "<pos isEncrypted='").append(isEncrypted).append("'>").append(
									x).append(" ").append(y).append(
				                "</pos>").append(
				                "</Point>").append(
  								"</Position>").append(
  								"<ReverseGeocodePreference>").append(type).append(
  								"</ReverseGeocodePreference>").append(
  								"</RGR>").append(
  								"</Gis_Req>").toString();
		return xmlreq;
	}
	
	
	/*
	 * Name：cogoDistance
	 * Description：距离计算API
	 * Parameters：
		 startX（起始点X坐标）不能为空，字符串形式的浮点数
		 startY（起始点Y坐标）不能为空，字符串形式的浮点数
		 isEncrypted1（起始点坐标是否加密）不能为空，boolean字符串
		 endX（终点X坐标）不能为空，字符串形式的浮点数
		 endY（终点Y坐标）不能为空，字符串形式的浮点数
		 isEncrypted2（终点坐标是否加密）不能为空，boolean字符串
	 	 distantUnit（距离单位）不能为空
	 	 type（距离计算类型）不能为空
	 * ReturnType：String
 	*/
	public String cogoDistance(String startX, String startY, String isEncrypted1,
		String endX, String endY, String isEncrypted2, String distantUnit, String type) 
		throws ParameterException {
		// Recorded before validation, like every other builder.
		RequestBuilderIml.reqtype = CGR_COGODISTANCE;
		distantUnit = escapeXml(distantUnit);
		type = escapeXml(type);
		
//		检测参数的合法性
//		startX
		if(startX == null || startX.length() == 0)
			throw new ParameterException("startX 不能为空");			
//		startY
		if(startY == null || startY.length() == 0)
			throw new ParameterException("startY 不能为空");			
		// Each numeric check follows its emptiness check so empty input gets the specific message.
		// All four coordinates are appended unescaped, relying on isNumber.
		if(!isNumber(startX))
			throw new ParameterException("startX 应该是一个表示数值的字符串");
		if(!isNumber(startY))
			throw new ParameterException("startY 应该是一个表示数值的字符串");
//		isEncrypted1
		if(isEncrypted1 == null || isEncrypted1.length() == 0)
			throw new ParameterException("isEncrypted1 不能为空");
		else if(!isBoolean(isEncrypted1))
			throw new ParameterException("isEncrypted1 应该是一个表示布尔值的字符串");
//		endX
		if(endX == null || endX.length() == 0)
			throw new ParameterException("endX 不能为空");
//		endY
		if(endY == null || endY.length() == 0)
			throw new ParameterException("endY 不能为空");
		if(!isNumber(endX))
			throw new ParameterException("endX 应该是一个表示数值的字符串");
		if(!isNumber(endY))
			throw new ParameterException("endY 应该是一个表示数值的字符串");
//		isEncrypted2
		if(isEncrypted2 == null || isEncrypted2.length() == 0)
			throw new ParameterException("isEncrypted2 不能为空");
		else if(!isBoolean(isEncrypted2))
			throw new ParameterException("isEncrypted2 应该是一个表示布尔值的字符串");
//		distantUnit
		if(distantUnit == null || distantUnit.length() == 0)
			throw new ParameterException("distantUnit 不能为空");
//		type
		if(type == null || type.length() == 0)
			throw new ParameterException("type 不能为空");			
		
		// The calculation always carries ID '1', and the two points keep their own isEncrypted
		// flags in start, end order.
		String xmlreq = new StringBuffer("<?xml version='1.0' encoding='GB2312'?>").append(
								"<!DOCTYPE Gis_Req SYSTEM 'GIS_100.dtd'>").append(
							    "<Gis_Req Ver='1.0.0'>").append(
							    xmlhdr).append(
							    "<CGR>").append(
							    "<ReqCalculation ID='1'>").append(
				                "<PointToPointDistance DistanceUnit='").append(distantUnit).append("' ").append(
				                "DistanceType='").append(type).append("'>").append(
				                "<Point>").append(
				                "<pos isEncrypted='").append(isEncrypted1).append("'>").append(
				                		startX).append(" ").append(startY).append(
				                "</pos>").append(
				                "</Point>").append(
				                "<Point>").append(
				                "<pos isEncrypted='").append(isEncrypted2).append("'>").append(
				                		endX).append(" ").append(endY).append(
				                "</pos>").append(
				                "</Point>").append(
				                "</PointToPointDistance>").append(
				                "</ReqCalculation>").append(
							    "</CGR>").append(
				                "</Gis_Req>").toString();		
		return xmlreq;
	}
	
	/*
	 * Name：cogoArea
	 * Description：面积计算API
	 * Parameters：
	 	 geometryType（几何类型）不能为空，CGR_TYPE_AREA_ENVELOPE、CGR_TYPE_AREA_POLYGON 或 CGR_TYPE_AREA_CIRCLE
	 	 areaUnit（面积单位）不能为空
		 x1（矩形第一个角点X坐标）矩形时不能为空，字符串形式的浮点数
		 y1（矩形第一个角点Y坐标）矩形时不能为空，字符串形式的浮点数
		 isEncrypted1（第一个角点坐标是否加密）矩形时不能为空，boolean字符串
		 x2（矩形第二个角点X坐标）矩形时不能为空，字符串形式的浮点数
		 y2（矩形第二个角点Y坐标）矩形时不能为空，字符串形式的浮点数
		 isEncrypted2（第二个角点坐标是否加密）矩形时不能为空，boolean字符串
		 exteriorPos（外多边形点链）多边形时不能为空
		 isEncryptedExteriorPos（外多边形点链是否加密）多边形时不能为空，boolean字符串
		 interiorPos（内多边形点链）为空时不影响计算
		 isEncryptedInterior（内多边形点链是否加密）interiorPos不为空时不能为空，boolean字符串
		 cenx（圆心X坐标）圆时不能为空，字符串形式的浮点数
		 ceny（圆心Y坐标）圆时不能为空，字符串形式的浮点数
		 isEncryptedCirclePos（圆心坐标是否加密）圆时不能为空，boolean字符串
		 radius（半径）圆时不能为空，字符串形式的浮点数
		 uom（半径的单位）圆时不能为空
	 * ReturnType：String
 	*/
	public String cogoArea(String geometryType, String areaUnit, String x1, String y1, 
		String isEncrypted1, String x2, String y2, String isEncrypted2, 
		String exteriorPos, String isEncryptedExteriorPos, String interiorPos, 
		String isEncryptedInterior, String cenx, String ceny, String isEncryptedCirclePos, 
		String radius, String uom)throws ParameterException {
		// Recorded before validation, like every other builder.
		RequestBuilderIml.reqtype = CGR_COGOAREA;
		areaUnit = escapeXml(areaUnit);
		uom = escapeXml(uom);
		// checkParam(geometryType, true, false, false, false) only rejects null. An empty or
		// unknown geometryType passes it and is rejected by the final else of the branch below.
		String geometry = "";
		
//		检测参数的合法性
//		geometryType
		checkParam(geometryType, true, false, false, false);
//		areaUnit
		if(areaUnit == null || areaUnit.length() == 0)
			throw new ParameterException("areaUnit 不能为空");
		
		// Only the branch matching the geometry type validates its parameters. Arguments for the
		// other two shapes are ignored even if malformed.
		if(geometryType.equals(CGR_TYPE_AREA_ENVELOPE)){
			// With wnull and wnumber, null is rejected by the null test and "" by isNumber, so
			// every corner value must be non-empty digits with at most one dot.
			checkParam(x1, true, true, false, false);
			checkParam(y1, true, true, false, false);
			checkParam(isEncrypted1, true, false, true, false);
			checkParam(x2, true, true, false, false);
			checkParam(y2, true, true, false, false);
			checkParam(isEncrypted2, true, false, true, false);
			geometry = new StringBuffer("<Envelope>").append(
						"<pos isEncrypted='").append(isEncrypted1).append("'>").append(
							x1).append(" ").append(y1).append(
						"</pos>").append(
						"<pos isEncrypted='").append(isEncrypted2).append("'>").append(
							x2).append(" ").append(y2).append(
						"</pos>").append(
						"</Envelope>").toString();
		}
		else if(geometryType.equals(CGR_TYPE_AREA_POLYGON)){
			// The exterior ring must pass isPoints, an even count of numbers such as "0 0 10 0 10
			// 10 0 0", and its flag must be true or false.
			checkParam(exteriorPos, true, false, false, true);
			checkParam(isEncryptedExteriorPos, true, false, true, false);
			String interior = "";
//			interiorPos
			if(interiorPos != null && interiorPos.length() > 0){
				// The interior ring is optional. Once given, it and its flag are validated just
				// like the exterior.
				checkParam(interiorPos, true, false, false, true);
				checkParam(isEncryptedInterior, true, false, true, false);
				interior = new StringBuffer("<interior><LinearRing>").append(
							"<pos isEncrypted='").append(isEncryptedInterior).append("'>").append(
							interiorPos).append(
							"</pos>").append(
							"</LinearRing>").append(
							"</interior>").toString();
			}
			geometry = new StringBuffer("<Polygon>").append(
						"<exterior><LinearRing>").append(
						"<pos isEncrypted='").append(isEncryptedExteriorPos).append("'>").append(
							exteriorPos).append(
						"</pos>").append(
						"</LinearRing>").append(
						"</exterior>").append(
						interior).append(
						"</Polygon>").toString();
		}
		else if(geometryType.equals(CGR_TYPE_AREA_CIRCLE)){
			// cenx, ceny and radius go through checkParam with the numeric mode. uom gets its own
			// check because it is free text that only has to be non-empty.
			checkParam(cenx, true, true, false, false);
			checkParam(ceny, true, true, false, false);
			checkParam(isEncryptedCirclePos, true, false, true, false);
			checkParam(radius, true, true, false, false);
			if(uom == null || uom.length() == 0)
				throw new ParameterException("uom 不能为空");
			geometry = new StringBuffer("<CircleByCenterPoint>").append(
						"<pos isEncrypted='").append(isEncryptedCirclePos).append("'>").append(
							cenx).append(" ").append(ceny).append(
						"</pos>").append(
						"<radius uom='").append(uom).append("'>").append(radius).append("</radius>").append(
						"</CircleByCenterPoint>").toString();
		}
		else
			throw new ParameterException("geometryType 应该是 Envelope、Polygon 或 CircleByCenterPoint");
		
		// GeometryArea wraps whichever shape fragment was built, with the escaped area unit as its
		// attribute.
		String xmlreq = new StringBuffer("<?xml version='1.0' encoding='GB2312'?>").append(
								"<!DOCTYPE Gis_Req SYSTEM 'GIS_100.dtd'>").append(
							    "<Gis_Req Ver='1.0.0'>").append(
							    xmlhdr).append(
							    "<CGR>").append(
							    "<ReqCalculation ID='1'>").append(
				                "<GeometryArea AreaUnit='").append(areaUnit).append("'>").append(
				                geometry).append(
				                "</GeometryArea>").append(
				                "</ReqCalculation>").append(
							    "</CGR>").append(
				                "</Gis_Req>").toString();		
		return xmlreq;
	}
	
	/*
	 * Name：cogoPointInGeometry
	 * Description：包含分析API
	 * Parameters：
	  	 x（点X坐标）不能为空，字符串形式的浮点数
		 y（点Y坐标）不能为空，字符串形式的浮点数
		 isEncrypted（点坐标是否加密）不能为空，boolean类型字符串
	 	 exteriorLinearRing（外多边形点链）不能为空
		 isEncryptedExteriorLinearRing（外多边形点链是否加密）boolean类型字符串
		 interiorLinearRing（内多边形点链）为空时不影响查询
		 isEncryptedInteriorLinearRing（内多边形点链是否加密）boolean类型字符串
	 * ReturnType：String
	 */
	public String cogoPointInGeometry(String x, String y, String isEncrypted, 
		String exteriorLinearRing, String isEncryptedExteriorLinearRing, String interiorLinearRing, 
		String isEncryptedInteriorLinearRing)throws ParameterException {	
		
		// Empty fragments are dropped from the final Polygon when their ring is absent.
		String exterior = "";
		String interior = "";
		// Set after the locals but still before any validation.
		RequestBuilderIml.reqtype = CGR_COGOPOINTINGEOMETRY;
		
//		检测参数的合法性
//		x
		if(x == null || x.length() == 0)
			throw new ParameterException("x 不能为空");
//		y
		if(y == null || y.length() == 0)
			throw new ParameterException("y 不能为空");
		if(!isNumber(x))
			throw new ParameterException("x 应该是一个表示数值的字符串");
		if(!isNumber(y))
			throw new ParameterException("y 应该是一个表示数值的字符串");
//		isEncrypted
		if(isEncrypted == null || isEncrypted.length() == 0)
			throw new ParameterException("isEncrypted 不能为空");
		else if(!isBoolean(isEncrypted))
			throw new ParameterException("isEncrypted 应该是一个表示布尔值的字符串");
//		exteriorLinearRing
		if(exteriorLinearRing == null || exteriorLinearRing.length() == 0)
			throw new ParameterException("exteriorLinearRing不能同时为空");
			

	//	exteriorLinearRing
		if(exteriorLinearRing != null && exteriorLinearRing.length() > 0){
			if(exteriorLinearRing == null || exteriorLinearRing.length() == 0)
				throw new ParameterException("exteriorLinearRing 不能为空");
			else if(!isPoints(exteriorLinearRing))
				throw new ParameterException("exteriorLinearRing 点序列格式不规范");
	//		isEncryptedExteriorLinearRing
			if(isEncryptedExteriorLinearRing == null || isEncryptedExteriorLinearRing.length() == 0)
				throw new ParameterException("isEncryptedExteriorLinearRing 不能为空");
			else if(!isBoolean(isEncryptedExteriorLinearRing))
				throw new ParameterException("isEncryptedExteriorLinearRing 应该是一个表示布尔值的字符串");
			// Reached only after the exterior ring has passed isPoints and its flag isBoolean, so
			// both are appended unescaped.
			exterior = new StringBuffer("<exterior><LinearRing>").append(
						"<pos isEncrypted='").append(isEncryptedExteriorLinearRing).append("'>").append(
							exteriorLinearRing).append(
						"</pos>").append(
						"</LinearRing>").append(
						"</exterior>").toString();
		}
		
//		interiorLinearRing
		if(interiorLinearRing != null && interiorLinearRing.length() > 0){
			if(interiorLinearRing == null || interiorLinearRing.length() == 0)
				throw new ParameterException("interiorLinearRing 不能为空");
			else if(!isPoints(interiorLinearRing))
				throw new ParameterException("interiorLinearRing 点序列格式不规范");
	//		isEncryptedInteriorLinearRing
			if(isEncryptedInteriorLinearRing == null || isEncryptedInteriorLinearRing.length() == 0)
				throw new ParameterException("isEncryptedInteriorLinearRing 不能为空");
			else if(!isBoolean(isEncryptedInteriorLinearRing))
				throw new ParameterException("isEncryptedInteriorLinearRing 应该是一个表示布尔值的字符串");
			// The interior ring is optional. When it is present it needs its own boolean flag,
			// checked the same way as the exterior's.
			interior = new StringBuffer("<interior><LinearRing>").append(
						"<pos isEncrypted='").append(isEncryptedInteriorLinearRing).append("'>").append(
						interiorLinearRing).append(
						"</pos>").append(
						"</LinearRing>").append(
						"</interior>").toString();
		}

		// The tolerance is fixed at 0.01, and the Polygon contains the exterior ring followed by
		// the optional interior ring.
		String reqxml = new StringBuffer("<?xml version='1.0' encoding='GB2312'?>").append(
								"<!DOCTYPE Gis_Req SYSTEM 'GIS_100.dtd'>").append(
							    "<Gis_Req Ver='1.0.0'>").append(
							    xmlhdr).append(
							    "<CGR>").append(	
							    "<ReqCalculation ID='1'>").append(
				                "<PointInGeometry Tolerance='0.01'>").append(
				                "<Point>").append(
				                "<pos isEncrypted='").append(isEncrypted).append("'>").append(
				                	x).append(" ").append(y).append(
				                "</pos>").append(
				                "</Point>").append(
				                "<Polygon>").append(
				                exterior).append(
				                interior).append(
				                "</Polygon>").append(
				                "</PointInGeometry>").append(
				                "</ReqCalculation>").append(
				                "</CGR>").append(
				                "</Gis_Req>").toString();		
		return reqxml;
	}
	
	
	/**
	 * Returns the url read by apiInit; it is null if the properties file has no "url" key.
	 */
	public String getURL(){
		return this.url;
	}
	
	/**
	 * Static, so it reports the request type of the last builder call made on any instance.
	 */
	public static String getType(){
		return RequestBuilderIml.reqtype;
	}


	/**
	 * Reads user, pwd, serviceid and url once and turns the first three into the HDR Client
	 * element. Storing url into the field is a side effect the constructor depends on for getURL.
	 */
	private String apiInit() throws IOException{
		String xmlhdr = null;
		String user = null;
		String pwd = null;
		String serviceid = null;
		Properties prop = new Properties();
		// The leading '/' resolves webapp.properties from the classpath root rather than relative
		// to this package.
		InputStream is = getClass().getResourceAsStream("/webapp.properties");
		try{
			prop.load(is);
		}
		finally{
			// Closing in finally releases the stream even when load throws, and the IOException
			// still propagates to the constructor.
			if(is != null)
				is.close();
		}
		
		user = prop.getProperty("user");
		pwd = prop.getProperty("pwd");
		serviceid = prop.getProperty("serviceid");
		url = prop.getProperty("url");
	
		// Credentials are appended without escaping, so property values containing '<' or '&'
		// would end up in the header as typed.
		xmlhdr = new StringBuffer("<HDR Version='1.0.0'>").append(
							 "<Client>").append(
							 "<Id>").append(user).append("</Id>").append(
							 "<Pwd>").append(pwd).append("</Pwd>").append(
							 "<ServiceID>").append(serviceid).append("</ServiceID>").append(
							 "</Client>").append(
							 "</HDR>").toString();		
		return xmlhdr;
	}
	
	/**
	 * Replaces the five XML-special characters with entities and keeps every other character. For
	 * example, "A&B's" becomes "A&amp;B&apos;s". Escaping the apostrophe matters because the
	 * builders quote attributes with single quotes. null comes back as null and "" as "".
	 */
	private String escapeXml(String src){
		if(src == null)
			return null;
		StringBuffer buf = new StringBuffer(src.length());
		for(int i = 0; i < src.length(); i++){
			char c = src.charAt(i);
			switch(c){
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '\'': buf.append("&apos;"); break;
				case '"': buf.append("&quot;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Splits src on every occurrence of flag, keeping leading and middle empty pieces but not a
	 * trailing one. ";a;;b;" yields "", "a", "", "b". When flag never occurs, the whole string is
	 * one piece. A null or empty input prints a message and returns an empty Vector rather than
	 * throwing.
	 */
	private Vector splitString(String flag, String src){
		Vector substr = new Vector();
		int index1 = 0;
		int index2 = -1;
		
		if(src != null && flag != null){
			if(src.length() > 0 && flag.length() > 0){
				do{
					// index2 holds the previous delimiter position, so each piece starts one past
					// it. The first pass starts at 0 because index2 begins at -1.
					index1 = index2 + 1;
					index2 = src.indexOf(flag, index1);
					if(index2 < 0) break; 
					String temp = src.substring(index1,index2);
					substr.add(temp);
				}
				while(true);
				// lastIndexOf(flag)+1 finds the start of the tail after the final delimiter; the
				// +1 steps over exactly one character, so it fits the single-character flags every
				// caller uses. For "a;b" the tail starts at 2 and "b" is added. For "a;b;" the
				// tail start equals the length, so nothing is added.
				index1 = src.lastIndexOf(flag)+1;
				if(index1 < src.length()){
					String temp = src.substring(index1);
					substr.add(temp);
				}
			}
			else
				System.out.println("原字符串src 或 分割字符串的标志字符串flag都必须有值");
		}
		else
			System.out.println("原字符串src 或 分割字符串的标志字符串flag 都不能为空");
		
		return substr;
	}
	
	
	/**
	 * Applies the null check when wnull is set, then at most one content check chosen in number,
	 * boolean, point priority. Content checks run only for non-null src. The exception text starts
	 * with the offending value itself, or "null".
	 */
	private void checkParam(String src, boolean wnull, boolean wnumber, 
	boolean wboolean, boolean wpoint)throws ParameterException{
		
		if(wnull && src == null){
			throw new ParameterException(new StringBuffer(String.valueOf(src)).append(" 不能为空").toString());
		}
		if(wnumber){	
			if(src != null && !isNumber(src)){
				throw new ParameterException(new StringBuffer(String.valueOf(src)).append(" 应该是一个表示数值的字符串").toString());
			}
		}else if(wboolean){
			if(src != null && !isBoolean(src)){
				throw new ParameterException(new StringBuffer(String.valueOf(src)).append(" 应该为true或false字符串").toString());
			}
		}else if(wpoint){
			if(src != null && !isPoints(src)){
				throw new ParameterException(new StringBuffer(String.valueOf(src)).append(" 点序列输入错误").toString());
			}
		}
	}
	
	/**
	 * Accepts only strings made of ASCII digits with at most one '.', anywhere. "12.5" and "7"
	 * pass, while "", "-3", "1e5" and "1.2.3" fail. Signs and exponents are therefore never
	 * accepted.
	 */
	public boolean isNumber(String src){
		
		if(src != null && src.length() <= 0)
			return false;
		
		int index1 = src.indexOf('.');
		int index2 = src.lastIndexOf('.');
		// Differing first and last dot positions mean at least two dots. When there is no dot,
		// both are -1 and the check passes.
		if(index1 != index2)
			return false;
		
		for(int i = 0; i < src.length(); i++){
			int code = src.codePointAt(i);
			// A character passes if it sits at the single dot position or is a digit from 48 ('0')
			// to 57 ('9'). With no dot, index1 is -1 and every character must be a digit.
			if(!(i == index1 || !(code < 48 || code > 57)))
				return false;
		}
		return true;
	}
	
	/**
	 * Returns true only for "true" or "false" in any letter case, with surrounding whitespace
	 * ignored; an empty string is false.
	 */
	private boolean isBoolean(String src){
		if(src != null && src.length() <= 0)
			return false;
		
		if(!src.trim().equalsIgnoreCase(BOOLEAN_TRUE) && 
		!src.trim().equalsIgnoreCase(BOOLEAN_FALSE))
			return false;
		
		return true;
	}
	
	/**
	 * A point list is numbers separated by single spaces, in pairs. "1 2 3 4" passes, "1 2 3"
	 * fails on the odd count, and "1  2" fails because the double space yields an empty token that
	 * isNumber rejects.
	 */
	public boolean isPoints(String src){
		if(src != null && src.length() <= 0)
			return false;
		
			Vector point = splitString(" ", src);
			int num = point.size();
		// An odd count cannot form x y pairs. Zero pieces cannot arise here because the empty
		// string was already rejected.
		if(num %2 == 1)
			return false;
		
		for(int i = 0; i < num; i++){
			if(!isNumber(point.elementAt(i).toString().trim()))
				return false;
		}
		return true;
	}
	
	
	
	//给线增加缓冲区，暂不支持
	public String cogoLineBuffer() throws ParameterException {
		// Always throws, so no request string is produced for a line buffer.
		throw new ParameterException("该方法暂时不被接口规范支持");
	}
	
	
	//带方位的环域查询，暂不支持
	public String searchAroundAzimuth() throws ParameterException {
		// Always throws without setting reqtype, like the other two stubs.
		throw new ParameterException("该方法暂时不被接口规范支持");
	}
	
	      	
	//带方位的最邻近查询，暂不支持
	public String searchNearAzimuth() throws ParameterException {
		// Always throws; getType keeps reporting whichever builder ran before.
		throw new ParameterException("该方法暂时不被接口规范支持");
	}
	
}
