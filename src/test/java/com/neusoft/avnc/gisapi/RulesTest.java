/*
 * Checks, without starting a server, the rules that JobsTest relies on. These are the
 * ParameterException messages that the builders and HttpProcessIml raise for missing or malformed
 * arguments, and the header and URL a request is built with. They also include how XMLParser turns
 * a reply string into a success flag, an error message and values. Each parser test first builds a
 * request with the same fresh builder, because the keys getResult accepts follow the kind of
 * request built last; the builder's returned text is not used.
 */
package com.neusoft.avnc.gisapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/** The rules that the jobs rest on: the builders' checks, the header, and the reply parser. */
public class RulesTest {
	/**
	 * This declaration is put in front of the hand-written replies. The last parser test leaves it
	 * off to show that the reply is still found.
	 */
	private static final String DECLARATION = "<?xml version='1.0' encoding='GB2312'?>";
	private RequestBuilderIml builder;

	@Before
	public void newBuilder() throws Exception {
		builder = new RequestBuilderIml();
	}

	/**
	 * Runs build, fails unless it throws ParameterException, and returns the message so that each
	 * check can compare the exact text.
	 */
	private static String rejected(ThrowingRunnable build) {
		return assertThrows(ParameterException.class, build).getMessage();
	}

	@Test
	public void everyRequestCarriesTheHeaderOfWebappProperties() throws Exception {
		// The asserted header values and URL are expected to come from webapp.properties on the
		// test classpath, so editing that file changes what these assertions must say.
		String request = builder.cogoDistance("1", "2", "false", "3", "4", "false", "KM", "spherical");
		assertTrue(request, request.contains(
			"<HDR Version='1.0.0'><Client><Id>gisuser</Id><Pwd>gispwd</Pwd><ServiceID>gisservice</ServiceID></Client></HDR>"));
		assertEquals("http://localhost:8080/gis", builder.getURL());
	}

	@Test
	public void buildersRejectMissingValues() {
		// cenx is empty while ceny is set.
		assertEquals("cenx 不能为空", rejected(() -> builder.getMap("", "", "", "39.9", "false", "", "", "", "", "", "", "", "")));
		// Only cenx is given, and a single coordinate counts as no centre coordinates.
		assertEquals("中心点名称和中心点坐标不能同时为空",
			rejected(() -> builder.searchNear("", "", "116.4", "", "false", "", "", "Name", "Ascending", "")));
		// Both coordinates are given, but isEncrypted is empty.
		assertEquals("中心点坐标被使用，isEncrypted 不能为空",
			rejected(() -> builder.searchAround("", "", "116.4", "39.9", "", "", "3", "KM", "", "Name", "Ascending", "")));
	}

	@Test
	public void buildersRejectValuesOfTheWrongForm() {
		// The centre is given by name only, so the check that fails is on the distance: -3 is
		// refused with the numeric-form message.
		assertEquals("distance 应该是一个表示数值的字符串",
			rejected(() -> builder.searchAround("北京站", "", "", "", "", "", "-3", "KM", "", "Name", "Ascending", "")));
		assertEquals("isEncrypted 应该是一个表示布尔值的字符串", rejected(() -> builder.reverseGeocode("116.4", "39.9", "yes", "StreetAddress")));
		// 1 2 3 has an odd count of numbers, so it cannot form x y pairs.
		assertEquals("lines 中的点序列不正确",
			rejected(() -> builder.getMap("", "", "116.4", "39.9", "false", "", "", "", "", "", "1 2 3", "", "")));
		assertEquals("points 中的点序列不正确",
			rejected(() -> builder.getMap("", "", "116.4", "39.9", "false", "", "", "", "", "116.3 39.9,A,red", "", "", "")));
		// Three parts separated by semicolons are refused. The province,city;street number form
		// used in JobsTest is accepted.
		assertEquals("address 格式不符合规范", rejected(() -> builder.geocode("辽宁省;沈阳市;中山路")));
	}

	@Test
	public void routingTakesExactlyOneKindOfPreference() throws Exception {
		// The request is refused when neither preference is set, when both are set, or when a via
		// point comes with a bus preference. A bus preference alone is accepted and sent as
		// BusRoutePreference.
		assertEquals("routePreference和busRoutePreference不能同时为空",
			rejected(() -> builder.routing("1", "2", "false", "3", "4", "false", "KM", "", "", "", "")));
		assertEquals("routePreference和busRoutePreference不能同时使用",
			rejected(() -> builder.routing("1", "2", "false", "3", "4", "false", "KM", "Fastest", "Fastest", "", "")));
		assertEquals("mid_point 在busRoutePreference被使用时不能同时使用",
			rejected(() -> builder.routing("1", "2", "false", "3", "4", "false", "KM", "", "Fastest", "2 3", "")));
		String request = builder.routing("1", "2", "false", "3", "4", "false", "KM", "", RequestBuilderIml.RTR_PREFERENCE_BUS_CHEAPEST, "", "");
		assertTrue(request, request.contains("<BusRoutePreference>Cheapest</BusRoutePreference>"));
	}

	@Test
	public void cogoAreaChecksTheGeometryItIsGiven() {
		// Only the three geometry names listed in the message are accepted.
		assertEquals("geometryType 应该是 Envelope、Polygon 或 CircleByCenterPoint", rejected(() -> builder.cogoArea("Line", "SQ.KM",
			"1", "2", "false", "3", "4", "false", null, null, null, null, null, null, null, null, null)));
		assertEquals("areaUnit 不能为空", rejected(() -> builder.cogoArea("Envelope", "",
			"1", "2", "false", "3", "4", "false", null, null, null, null, null, null, null, null, null)));
		// The message begins with the offending value, so a null y2 appears as null.
		assertEquals("null 不能为空", rejected(() -> builder.cogoArea("Envelope", "SQ.KM",
			"1", "2", "false", null, "4", "false", null, null, null, null, null, null, null, null, null)));
		// The non-numeric x1 is named by its own value in the message.
		assertEquals("x 应该是一个表示数值的字符串", rejected(() -> builder.cogoArea("Envelope", "SQ.KM",
			"x", "2", "false", "3", "4", "false", null, null, null, null, null, null, null, null, null)));
		assertEquals("no 应该为true或false字符串", rejected(() -> builder.cogoArea("Polygon", "SQ.KM",
			null, null, null, null, null, null, "0 0 1 0 1 1", "no", null, null, null, null, null, null, null)));
		// The interior ring 0 0 1 has three numbers, which do not make whole pairs.
		assertEquals("0 0 1 点序列输入错误", rejected(() -> builder.cogoArea("Polygon", "SQ.KM",
			null, null, null, null, null, null, "0 0 1 0 1 1", "false", "0 0 1", "false", null, null, null, null, null)));
		// A circle needs a uom for its radius in addition to areaUnit.
		assertEquals("uom 不能为空", rejected(() -> builder.cogoArea("CircleByCenterPoint", "SQ.KM",
			null, null, null, null, null, null, null, null, null, null, "1", "2", "false", "3", "")));
	}

	@Test
	public void httpProcessNeedsAUrlAndARequest() throws Exception {
		// An empty url throws, whereas a null request makes getHttpResult return false.
		assertEquals("url 不能为空", rejected(() -> new HttpProcessIml("<Gis_Req/>").getHttpResult("")));
		assertFalse(new HttpProcessIml(null).getHttpResult("http://localhost:1/gis"));
	}

	@Test
	public void parserReadsOnlyTheValuesOfTheRequestTypeBuiltLast() throws Exception {
		// This call marks a distance request as the last one built. After it, the parser accepts
		// DISTANCE (and distance, as a later test shows) and refuses GeometryArea.
		builder.cogoDistance("1", "2", "false", "3", "4", "false", "KM", "spherical");
		XMLParser parser = new XMLParser(DECLARATION
			+ "<Gis_Res Ver='1.0.0'><HDA><Success/></HDA><CGA><Distance value='12.5' uom='KM'/></CGA></Gis_Res>");
		parser.parse();
		assertTrue(parser.getServState());
		assertNull(parser.getErrorMessage());
		assertEquals("12.5", parser.getResult("DISTANCE"));
		assertEquals("param 不包含在请求结果中", rejected(() -> parser.getResult("GeometryArea")));
	}

	@Test
	public void parserGathersTheMessagesOfAnErrorReply() throws Exception {
		// For an error reply, getResult gives an empty string instead of throwing. The expected
		// message is the two messages in document order run together, the first of which already
		// ends in a space.
		builder.geocode("中山路");
		XMLParser parser = new XMLParser(DECLARATION + "<Gis_Res Ver='1.0.0'><HDA><Error>"
			+ "<SecurityError message='密码错误 '/><ServiceError message='服务不可用'/></Error></HDA></Gis_Res>");
		parser.parse();
		assertFalse(parser.getServState());
		assertEquals("密码错误 服务不可用", parser.getErrorMessage());
		assertEquals("", parser.getResult("x,y"));
	}

	@Test
	public void parserTakesAGemReplyAsAFailureWithItsResultText() throws Exception {
		builder.geocode("中山路");
		// A gem root counts as a failure, and its result text becomes the error message.
		XMLParser parser = new XMLParser(DECLARATION + "<gem><result>认证失败</result></gem>");
		parser.parse();
		assertFalse(parser.getServState());
		assertEquals("认证失败", parser.getErrorMessage());
	}

	@Test
	public void parserFindsTheReplyFromItsFirstCharacterAndFailsWhenThereIsNone() throws Exception {
		builder.cogoDistance("1", "2", "false", "3", "4", "false", "KM", "spherical");
		// There is no XML declaration here, yet the reply is still found from where its root
		// starts.
		XMLParser parser = new XMLParser("<Gis_Res Ver='1.0.0'><HDA><Success/></HDA><CGA><Distance value='7' uom='KM'/></CGA></Gis_Res>");
		parser.parse();
		assertEquals("7", parser.getResult("distance"));
		// A page with neither root makes the parser report failure with this message instead of
		// throwing.
		XMLParser page = new XMLParser("<html><body>502 Bad Gateway</body></html>");
		page.parse();
		assertFalse(page.getServState());
		assertEquals("返回结果中没有 Gis_Res 或 gem 数据", page.getErrorMessage());
	}
}
