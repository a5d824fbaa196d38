import com.neusoft.avnc.gisapi.HttpProcessIml;
import com.neusoft.avnc.gisapi.RequestBuilderIml;

/**
 * Asks the GIS service named by webapp.properties for the great-circle distance from Shenyang to
 * Beijing, and prints it with its unit.
 */
public class DistanceExample {
	public static void main(String[] args) throws Exception {
		RequestBuilderIml builder = new RequestBuilderIml();
		String request = builder.cogoDistance("123.41", "41.79", "false", "116.40", "39.90", "false",
			RequestBuilderIml.UOM_KM, RequestBuilderIml.CGR_TYPE_DISTANCE_SPHERICAL);
		HttpProcessIml http = new HttpProcessIml(request);
		if(http.getHttpResult(builder.getURL()))
			System.out.println(http.getValue("distance") + " " + http.getValue("uom"));
		else
			System.out.println(http.getError());
	}
}
