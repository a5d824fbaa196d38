package com.neusoft.avnc.gisapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import gisstub.GisServer;

/** Each job as a caller runs it: build a request, send it to the GIS stand-in, read the reply. */
public class JobsTest {
	private static HttpServer server;
	private static String url;
	private RequestBuilderIml builder;

	@BeforeClass
	public static void startService() throws Exception {
		// Port 0 lets the system pick a free port, so the real port is read back from the server's
		// address to form url.
		server = GisServer.start(0);
		url = "http://localhost:" + server.getAddress().getPort() + "/gis";
	}

	@AfterClass
	public static void stopService() {
		server.stop(0);
	}

	/**
	 * Fails the test with the reply's error text as its message whenever the exchange does not
	 * succeed. That lets each test read values straight from the returned object.
	 */
	private HttpProcessIml send(String request) throws Exception {
		HttpProcessIml http = new HttpProcessIml(request);
		boolean success = http.getHttpResult(url);
		assertTrue(http.getError(), success);
		return http;
	}

	@Before
	public void newBuilder() throws Exception {
		builder = new RequestBuilderIml();
	}

	@Test
	public void getMapReturnsTheWholeUrlAndTheBoundOfTheView() throws Exception {
		HttpProcessIml http = send(builder.getMap("200", "100", "123.41", "41.79", "false", "", "png", "", "0", "", "", "", ""));
		assertEquals("http://localhost:" + server.getAddress().getPort()
			+ "/map?cenx=123.41&ceny=41.79&scale=20000&width=200&height=100&format=png", http.getValue("map"));
		// 20000 scale at 80 DPI is 6.35 m a pixel: 635 m and 317.5 m either side of the centre.
		assertEquals("123.402341 41.787145,123.417659 41.792855,", http.getValue("bound"));
	}

	@Test
	public void searchNameByChineseName() throws Exception {
		// Both places whose names contain 中山 match. Sorted by name ascending, 中山公园 comes before
		// 中山广场 because 公 has a lower code point than 广.
		HttpProcessIml http = send(builder.searchName("中山", "", "辽宁省,沈阳市", "", RequestBuilderIml.DRR_SORT_NAME,
			RequestBuilderIml.DRR_SORT_DIRECTION_ASC, "", ""));
		assertEquals("<POIContext><POI ID='4' POIName='中山公园'><Point><pos>123.4000 41.7900</pos></Point></POI></POIContext>"
			+ "<POIContext><POI ID='2' POIName='中山广场'><Point><pos>123.4130 41.7960</pos></Point></POI></POIContext>",
			http.getValue("search"));
	}

	@Test
	public void searchNearFindsTheNearestPlaceToANamedCentre() throws Exception {
		// Only the centre's name is given and its coordinates are left empty. The centre itself is
		// not among the answers: the single place returned is 沈阳故宫, about 2.78 km away.
		HttpProcessIml http = send(builder.searchNear("沈阳北站", "", "", "", "", "", "", RequestBuilderIml.DRR_SORT_DISTANCE,
			RequestBuilderIml.DRR_SORT_DIRECTION_ASC, ""));
		assertEquals("<POIContext><POI ID='3' POIName='沈阳故宫'><Point><pos>123.4560 41.7960</pos></Point></POI>"
			+ "<Distance value='2.779745' uom='KM'/></POIContext>", http.getValue("search"));
		assertEquals("KM", http.getValue("uom"));
	}

	@Test
	public void searchAroundReturnsPlacesWithinTheDistanceNearestFirst() throws Exception {
		// Within 3 km of 116.40 39.90 lie place 6 (about 1.72 km), place 7 (about 2.09 km) and
		// place 5 (about 2.33 km). Place 8, at about 4.3 km, falls outside, so three IDs come
		// back, nearest first.
		HttpProcessIml http = send(builder.searchAround("", "", "116.40", "39.90", "false", "", "3", RequestBuilderIml.UOM_KM, "",
			RequestBuilderIml.DRR_SORT_DISTANCE, RequestBuilderIml.DRR_SORT_DIRECTION_ASC, ""));
		// Only the IDs are compared, in reply order, so this check does not depend on the distance
		// digits in the reply.
		StringBuffer ids = new StringBuffer();
		Matcher m = Pattern.compile("ID='(\\d+)'").matcher(http.getValue("search"));
		while (m.find())
			ids.append(m.group(1)).append(' ');
		assertEquals("6 7 5 ", ids.toString());
		assertEquals("KM", http.getValue("uom"));
	}

	@Test
	public void routingThroughAViaPoint() throws Exception {
		// The three way points (start, the via point 120.0 40.0, and end) make two legs. The total
		// of about 655.96 km is therefore longer than the direct 625.76 km checked in
		// cogoDistanceOnTheSphere.
		HttpProcessIml http = send(builder.routing("123.41", "41.79", "false", "116.40", "39.90", "false", RequestBuilderIml.UOM_KM,
			RequestBuilderIml.RTR_PREFERENCE_ROUTE_SHORTEST, "", "120.0 40.0", ""));
		assertEquals(655.9625, Double.parseDouble(http.getValue("totaldist")), 0.001);
		assertEquals("KM", http.getValue("uom"));
		String route = http.getValue("route");
		assertTrue(route, route.startsWith("<RouteGeometry><LineString><pos>123.41 41.79 120.0 40.0 116.40 39.90</pos>"));
		assertTrue(route, route.endsWith("</RouteInstruction></RouteInstructionsList>"));
		// Splitting on the opening tag yields one more piece than there are instructions, hence
		// the minus one.
		assertEquals(2, route.split("<RouteInstruction>").length - 1);
	}

	@Test
	public void geocodeAStreetAndBuildingInACity() throws Exception {
		// The address is province and city joined by a comma, then a semicolon, then street and
		// building number. Only 中山广场 at 中山路 1 matches, and its coordinates come back followed by a
		// comma.
		assertEquals("123.4130 41.7960,", send(builder.geocode("辽宁省,沈阳市;中山路 1")).getValue("x,y"));
	}

	@Test
	public void reverseGeocodeGivesTheChineseAddressOfTheNearestPlace() throws Exception {
		// The point is about 14 m from 中山广场, so that place's district and street are used. The
		// address runs from province down to street.
		HttpProcessIml http = send(builder.reverseGeocode("123.4131", "41.7961", "false", RequestBuilderIml.RGR_TYPE_ADDRESS_STREET));
		assertEquals("辽宁省沈阳市和平区中山路,", http.getValue("xydesc"));
	}

	@Test
	public void cogoDistanceOnTheSphere() throws Exception {
		HttpProcessIml http = send(builder.cogoDistance("123.41", "41.79", "false", "116.40", "39.90", "false",
			RequestBuilderIml.UOM_KM, RequestBuilderIml.CGR_TYPE_DISTANCE_SPHERICAL));
		assertEquals(625.7621, Double.parseDouble(http.getValue("distance")), 0.001);
		assertEquals("KM", http.getValue("uom"));
	}

	@Test
	public void cogoAreaOfEachGeometryType() throws Exception {
		// The envelope from 116.0 39.0 to 116.1 39.1 is a 0.1 by 0.1 degree cell, about 96.02
		// square km near latitude 39.
		HttpProcessIml http = send(builder.cogoArea(RequestBuilderIml.CGR_TYPE_AREA_ENVELOPE, RequestBuilderIml.UOM_SQKM,
			"116.0", "39.0", "false", "116.1", "39.1", "false", null, null, null, null, null, null, null, null, null));
		assertEquals(96.0211, Double.parseDouble(http.getValue("GeometryArea")), 0.001);
		assertEquals("SQ.KM", http.getValue("areaUnit"));

		// This is the same square with a 0.05 degree hole, which removes about 24.01 square km and
		// leaves 72.01.
		http = send(builder.cogoArea(RequestBuilderIml.CGR_TYPE_AREA_POLYGON, RequestBuilderIml.UOM_SQKM, null, null, null, null, null, null,
			"116.0 39.0 116.1 39.0 116.1 39.1 116.0 39.1", "false", "116.02 39.02 116.07 39.02 116.07 39.07 116.02 39.07", "false",
			null, null, null, null, null));
		assertEquals(72.0141, Double.parseDouble(http.getValue("GeometryArea")), 0.001);

		// A radius of 2 km asked in square metres gives pi times 2000 squared, about 12.57
		// million.
		http = send(builder.cogoArea(RequestBuilderIml.CGR_TYPE_AREA_CIRCLE, RequestBuilderIml.UOM_SQM, null, null, null, null, null, null,
			null, null, null, null, "116.0", "39.0", "false", "2", RequestBuilderIml.UOM_KM));
		assertEquals(Math.PI * 2000 * 2000, Double.parseDouble(http.getValue("GeometryArea")), 0.001);
		assertEquals("SQ.M", http.getValue("areaUnit"));
	}

	@Test
	public void cogoPointInGeometryHonoursTheInteriorRing() throws Exception {
		// The hole spans 1 to 3 on both axes. So 0.5 0.5 is inside the ring and outside the hole,
		// while 2 2 lies in the hole and counts as Outside.
		String square = "0 0 4 0 4 4 0 4", hole = "1 1 3 1 3 3 1 3";
		assertEquals("Inside", send(builder.cogoPointInGeometry("0.5", "0.5", "false", square, "false", hole, "false")).getValue("relate"));
		assertEquals("Outside", send(builder.cogoPointInGeometry("2", "2", "false", square, "false", hole, "false")).getValue("relate"));
	}

	@Test
	public void serviceErrorIsReportedThroughGetError() throws Exception {
		// No place has this street, so the service answers with an error. getHttpResult returns
		// false instead of throwing.
		HttpProcessIml http = new HttpProcessIml(builder.geocode("无名路"));
		assertFalse(http.getHttpResult(url));
		assertEquals("未找到匹配的地址 无名路", http.getError());
	}
}
