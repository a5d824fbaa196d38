/*
 * Stand-in for the GIS location service, which cannot be had here; it does not rebuild it.
 * It answers each Gis_Req kind that RequestBuilderIml builds, computing the reply from the
 * request and a small table of places. Coordinates are read as plain longitude/latitude whatever
 * isEncrypted says, and the header's user, pwd and serviceid are not checked.
 * Start: java stubs/gisstub/GisServer.java [port]   (8080 when no port is given)
 */
package gisstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GisServer {
    /** Mean radius of the earth, in metres. */
    static final double R = 6371008.8;

    /** id, name, pinyin abbreviation, three category levels, province, city, district, street, building number, longitude, latitude. */
    static final String[][] PLACES = {
        {"1", "沈阳北站", "sybz", "交通", "火车站", "客运站", "辽宁省", "沈阳市", "沈河区", "北站路", "102", "123.4370", "41.8166"},
        {"2", "中山广场", "zsgc", "休闲", "广场", "城市广场", "辽宁省", "沈阳市", "和平区", "中山路", "1", "123.4130", "41.7960"},
        {"3", "沈阳故宫", "sygg", "旅游", "景点", "博物馆", "辽宁省", "沈阳市", "沈河区", "沈阳路", "171", "123.4560", "41.7960"},
        {"4", "中山公园", "zsgy", "休闲", "公园", "城市公园", "辽宁省", "沈阳市", "和平区", "三好街", "25", "123.4000", "41.7900"},
        {"5", "北京站", "bjz", "交通", "火车站", "客运站", "北京市", "北京市", "东城区", "毛家湾胡同", "13", "116.4270", "39.9030"},
        {"6", "王府井书店", "wfjsd", "购物", "书店", "综合书店", "北京市", "北京市", "东城区", "王府井大街", "218", "116.4110", "39.9130"},
        {"7", "天坛公园", "ttgy", "旅游", "公园", "城市公园", "北京市", "北京市", "东城区", "天坛路", "1", "116.4070", "39.8820"},
        {"8", "北京南站", "bjnz", "交通", "火车站", "客运站", "北京市", "北京市", "丰台区", "永外大街", "12", "116.3790", "39.8650"},
    };

    static final List<String> PLACE_TYPES = List.of("CountrySubdivision", "Municipality", "MunicipalitySubdivision");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("GIS stand-in listening on http://localhost:" + port + "/gis");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", GisServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] out;
            String type;
            if (ex.getRequestMethod().equals("GET") && ex.getRequestURI().getPath().equals("/map")) {
                Map<String, String> q = new HashMap<>();
                for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
                    String[] p = kv.split("=", 2);
                    q.put(p[0], URLDecoder.decode(p[1], StandardCharsets.UTF_8));
                }
                String format = format(q.get("format"));
                out = image(size(q.get("width"), 400), size(q.get("height"), 300), format);
                type = "image/" + (format.equals("jpg") ? "jpeg" : format);
            } else {
                String base = "http://" + ex.getRequestHeaders().getFirst("Host");
                out = answer(ex.getRequestBody().readAllBytes(), base).getBytes("GB2312");
                type = "text/xml;charset=GB2312";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(400, -1);
        }
    }

    static String answer(byte[] request, String base) {
        Element req;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            req = f.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
        } catch (Exception e) {
            return reply("<HDA><Error><XMLError message='" + esc(message(e)) + "'/></Error></HDA>");
        }
        try {
            return reply("<HDA><Success/></HDA>" + body(req, base));
        } catch (RuntimeException | IOException e) {
            return reply("<HDA><Error><ServiceError message='" + esc(message(e)) + "'/></Error></HDA>");
        }
    }

    static String reply(String content) {
        return "<?xml version='1.0' encoding='GB2312'?><Gis_Res Ver='1.0.0'>" + content + "</Gis_Res>";
    }

    static String body(Element req, String base) throws IOException {
        Element e;
        if ((e = first(req, "PointToPointDistance")) != null) {
            double[] a = pos(e, 0), b = pos(e, 1);
            String type = e.getAttribute("DistanceType"), uom = e.getAttribute("DistanceUnit");
            double m;
            if (type.equals("spherical")) m = sphere(a, b);
            else if (type.equals("cartesian")) m = flat(a, b);
            else throw new IllegalArgumentException("不支持的距离计算类型 " + type);
            return "<CGA><Distance value='" + num(m / unit(uom)) + "' uom='" + esc(uom) + "'/></CGA>";
        }
        if ((e = first(req, "PointInGeometry")) != null) {
            double[] p = pos(e, 0);
            boolean in = inside(p, ring(e, "exterior")) && !inside(p, ring(e, "interior"));
            return "<CGA><Containment>" + (in ? "Inside" : "Outside") + "</Containment></CGA>";
        }
        if ((e = first(req, "GeometryArea")) != null) return "<CGA>" + geometryArea(e) + "</CGA>";
        if ((e = first(req, "GCR")) != null) return "<GCA>" + geocode(e) + "</GCA>";
        if ((e = first(req, "RGR")) != null) {
            double[] at = pos(e, 0);
            // Reverse geocoding here always answers with the nearest of the eight table entries,
            // however far the asked point lies from it, so a point anywhere gets a Shenyang or
            // Beijing address, where the service this imitates answers with an address at the
            // point itself.
            String[] p = Arrays.stream(PLACES).min(Comparator.comparingDouble(c -> sphere(at, lonlat(c)))).get();
            String street = text(e, "ReverseGeocodePreference").equals("PositionOfInterest") ? p[1] : p[9];
            return "<RGA><Address><Street>" + street + "</Street><Place type='MunicipalitySubdivision'>" + p[8]
                + "</Place><Place type='Municipality'>" + p[7] + "</Place><Place type='CountrySubdivision'>" + p[6]
                + "</Place></Address></RGA>";
        }
        if ((e = first(req, "DRR")) != null) return "<DRA>" + search(e) + "</DRA>";
        if ((e = first(req, "RTR")) != null) return "<RTA>" + route(e) + "</RTA>";
        if ((e = first(req, "MPR")) != null) return "<MPA>" + map(e, base) + "</MPA>";
        throw new IllegalArgumentException("不支持的请求 " + req.getTagName());
    }

    static String geometryArea(Element e) {
        String uom = e.getAttribute("AreaUnit");
        if (!uom.startsWith("SQ.")) throw new IllegalArgumentException("不支持的面积单位 " + uom);
        Element g;
        double m2;
        if ((g = first(e, "Envelope")) != null) {
            double[] a = pos(g, 0), b = pos(g, 1);
            m2 = area(new double[] {a[0], a[1], b[0], a[1], b[0], b[1], a[0], b[1]});
        } else if ((g = first(e, "Polygon")) != null) {
            double[] hole = ring(g, "interior");
            m2 = area(ring(g, "exterior")) - (hole == null ? 0 : area(hole));
        } else if ((g = first(e, "CircleByCenterPoint")) != null) {
            Element radius = first(g, "radius");
            double r = Double.parseDouble(radius.getTextContent().trim()) * unit(radius.getAttribute("uom"));
            m2 = Math.PI * r * r;
        } else throw new IllegalArgumentException("不支持的几何类型");
        double f = unit(uom.substring(3));
        return "<Area value='" + num(m2 / (f * f)) + "' uom='" + esc(uom) + "'/>";
    }

    static String geocode(Element e) {
        Element building = first(e, "Building");
        String street = text(e, "Street"), number = building == null ? "" : building.getAttribute("number");
        StringBuilder s = new StringBuilder();
        for (String[] p : PLACES)
            if (given(street, p[9]) && given(number, p[10]) && inPlace(e, p))
                s.append("<GeocodedAddress><Point><pos>").append(p[11]).append(' ').append(p[12]).append("</pos></Point></GeocodedAddress>");
        if (s.length() == 0) throw new IllegalArgumentException("未找到匹配的地址 " + street);
        return "<GeocodeResponseList>" + s + "</GeocodeResponseList>";
    }

    record Hit(String[] place, double metres) {}

    static String search(Element e) {
        Map<String, String> props = new HashMap<>();
        NodeList l = e.getElementsByTagName("POIProperty");
        for (int i = 0; i < l.getLength(); i++)
            props.put(((Element) l.item(i)).getAttribute("name"), ((Element) l.item(i)).getAttribute("value"));
        Element nearest = first(e, "Nearest"), within = first(e, "WithinDistance"), poi = first(e, "POI");
        String cenname = poi == null ? "" : poi.getAttribute("POIName");
        double[] centre = null;
        if (poi != null && first(poi, "pos") != null) centre = pos(poi, 0);
        else for (String[] p : PLACES) if (p[1].equals(cenname)) centre = lonlat(p);
        if (poi != null && centre == null) throw new IllegalArgumentException("未找到中心点 " + cenname);
        String uom = "KM";
        double max = Double.MAX_VALUE;
        if (within != null) {
            Element d = first(within, "MaximumDistance");
            uom = d.getAttribute("uom");
            max = Double.parseDouble(d.getAttribute("value")) * unit(uom);
        }
        List<Hit> hits = new ArrayList<>();
        for (String[] p : PLACES) {
            double m = centre == null ? 0 : sphere(centre, lonlat(p));
            if (p[1].equals(cenname) || m > max || !inPlace(e, p)
                || !p[1].contains(props.getOrDefault("POIName", ""))
                || !p[2].startsWith(props.getOrDefault("Spellabb", "").toLowerCase(Locale.ROOT))
                || !given(props.getOrDefault("ID", ""), p[0])
                || !given(props.getOrDefault("CUCS_Otype", ""), p[3])
                || !given(props.getOrDefault("CUCS_Stype", ""), p[4])
                || !given(props.getOrDefault("CUCS_Atype", ""), p[5])) continue;
            hits.add(new Hit(p, m));
        }
        Comparator<Hit> order;
        switch (e.getAttribute("sortCriteria")) {
            case "Name": order = Comparator.comparing(h -> h.place()[1]); break;
            case "Type": order = Comparator.comparing(h -> h.place()[3] + h.place()[4] + h.place()[5]); break;
            case "Distance": order = Comparator.comparingDouble(Hit::metres); break;
            default: throw new IllegalArgumentException("不支持的排序方式 " + e.getAttribute("sortCriteria"));
        }
        if (e.getAttribute("sortDirection").equals("Descending")) order = order.reversed();
        else if (!e.getAttribute("sortDirection").equals("Ascending"))
            throw new IllegalArgumentException("不支持的排序方向 " + e.getAttribute("sortDirection"));
        if (nearest != null) hits.stream().min(Comparator.comparingDouble(Hit::metres)).ifPresent(n -> hits.removeIf(h -> h != n));
        hits.sort(order);
        StringBuilder s = new StringBuilder();
        for (Hit h : hits) {
            String[] p = h.place();
            s.append("<POIContext><POI ID='").append(p[0]).append("' POIName='").append(p[1]).append("'><Point><pos>")
                .append(p[11]).append(' ').append(p[12]).append("</pos></Point></POI>");
            if (nearest != null || within != null)
                s.append("<Distance value='").append(num(h.metres() / unit(uom))).append("' uom='").append(esc(uom)).append("'/>");
            s.append("</POIContext>");
        }
        return s.toString();
    }

    static String route(Element e) {
        String uom = e.getAttribute("distanceUnit");
        double f = unit(uom), total = 0;
        Element ways = first(e, "WayPointList");
        NodeList l = ways.getElementsByTagName("pos");
        StringBuilder line = new StringBuilder(l.item(0).getTextContent().trim()), legs = new StringBuilder();
        double[] prev = pos(ways, 0);
        for (int i = 1; i < l.getLength(); i++) {
            String from = l.item(i - 1).getTextContent().trim(), at = l.item(i).getTextContent().trim();
            line.append(' ').append(at);
            double[] next = pos(ways, i);
            double m = sphere(prev, next);
            prev = next;
            total += m;
            legs.append("<RouteInstruction><Instruction>从 ").append(from).append(" 到 ").append(at)
                .append("</Instruction><Distance value='").append(num(m / f)).append("' uom='").append(esc(uom)).append("'/></RouteInstruction>");
        }
        return "<RouteSummary><TotalDistance value='" + num(total / f) + "' uom='" + esc(uom) + "'/></RouteSummary>"
            + "<RouteGeometry><LineString><pos>" + line + "</pos></LineString></RouteGeometry>"
            + "<RouteInstructionsList>" + legs + "</RouteInstructionsList>";
    }

    static String map(Element e, String base) throws IOException {
        Element output = first(e, "Output");
        int width = size(output.getAttribute("width"), 400), height = size(output.getAttribute("height"), 300);
        String format = format(output.getAttribute("format"));
        double[] c = pos(first(e, "CenterPoint"), 0);
        String scale = text(e, "DisplayScale");
        // Ground metres per pixel: one pixel is 0.0254 / DPI metres on the map.
        double mpp = Double.parseDouble(scale) * 0.0254 / Double.parseDouble(text(e, "DPI"));
        double dx = Math.toDegrees(width / 2.0 * mpp / (R * Math.cos(Math.toRadians(c[1])))), dy = Math.toDegrees(height / 2.0 * mpp / R);
        String content = output.getAttribute("content").equals("Data")
            ? "<Data>" + Base64.getEncoder().encodeToString(image(width, height, format)) + "</Data>"
            : "<URL>" + esc(base + "/map?cenx=" + c[0] + "&ceny=" + c[1] + "&scale=" + scale
                + "&width=" + width + "&height=" + height + "&format=" + format) + "</URL>";
        return "<Map><Content>" + content + "</Content><BBoxContext><pos>" + num(c[0] - dx) + " " + num(c[1] - dy)
            + "</pos><pos>" + num(c[0] + dx) + " " + num(c[1] + dy) + "</pos></BBoxContext></Map>";
    }

    /**
     * Only a white canvas of the asked size and format is drawn, with nothing on it, so both the
     * Data and URL forms of a map reply carry a blank picture here, where the service this
     * imitates returns a map of the area around the centre point.
     */
    static byte[] image(int width, int height, String format) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    static String format(String f) {
        if (f == null || f.isEmpty() || f.equals("null")) return "png";
        if (List.of("png", "jpg", "gif").contains(f)) return f;
        throw new IllegalArgumentException("不支持的图片格式 " + f);
    }

    /** A size that is not given (or was written as "null") takes the default. */
    static int size(String s, int dflt) {
        return s == null || s.isEmpty() || s.equals("null") ? dflt : (int) Double.parseDouble(s);
    }

    /** Metres in one unit of distance. */
    static double unit(String uom) {
        switch (uom) {
            case "KM": return 1000;
            case "M": return 1;
            case "DM": return 0.1;
            case "MI": return 1609.344;
            case "YD": return 0.9144;
            case "FT": return 0.3048;
            default: throw new IllegalArgumentException("不支持的单位 " + uom);
        }
    }

    /** Great-circle distance in metres. */
    static double sphere(double[] a, double[] b) {
        double dlat = Math.toRadians(b[1] - a[1]), dlon = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dlat / 2), 2)
            + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dlon / 2), 2);
        return 2 * R * Math.asin(Math.sqrt(h));
    }

    /** Straight-line distance in metres on a flat projection about the two points' mean latitude. */
    static double flat(double[] a, double[] b) {
        double lat0 = Math.toRadians((a[1] + b[1]) / 2);
        return R * Math.hypot(Math.toRadians(b[0] - a[0]) * Math.cos(lat0), Math.toRadians(b[1] - a[1]));
    }

    /**
     * Area in square metres of a ring of longitude/latitude pairs, on a flat projection about its
     * mean latitude (the shoelace formula).
     */
    static double area(double[] ring) {
        double lat0 = 0, s = 0;
        for (int i = 1; i < ring.length; i += 2) lat0 += ring[i] / (ring.length / 2);
        double kx = R * Math.cos(Math.toRadians(lat0)) * Math.PI / 180, ky = R * Math.PI / 180;
        for (int i = 0, j = ring.length - 2; i < ring.length; j = i, i += 2)
            s += kx * ring[j] * ky * ring[i + 1] - kx * ring[i] * ky * ring[j + 1];
        return Math.abs(s) / 2;
    }

    static boolean inside(double[] p, double[] ring) {
        boolean in = false;
        if (ring == null) return false;
        for (int i = 0, j = ring.length - 2; i < ring.length; j = i, i += 2)
            if ((ring[i + 1] > p[1]) != (ring[j + 1] > p[1])
                && p[0] < (ring[j] - ring[i]) * (p[1] - ring[i + 1]) / (ring[j + 1] - ring[i + 1]) + ring[i]) in = !in;
        return in;
    }

    /** Each Place level that the request gives must match the place's. */
    static boolean inPlace(Element scope, String[] p) {
        NodeList l = scope.getElementsByTagName("Place");
        for (int i = 0; i < l.getLength(); i++) {
            int k = PLACE_TYPES.indexOf(((Element) l.item(i)).getAttribute("type"));
            if (k >= 0 && !given(l.item(i).getTextContent().trim(), p[6 + k])) return false;
        }
        return true;
    }

    static boolean given(String asked, String value) {
        return asked.isEmpty() || asked.equals(value);
    }

    static double[] lonlat(String[] p) {
        return new double[] {Double.parseDouble(p[11]), Double.parseDouble(p[12])};
    }

    static double[] ring(Element e, String tag) {
        Element r = first(e, tag);
        return r == null ? null : pos(r, 0);
    }

    /** The numbers of the i-th pos element under e. */
    static double[] pos(Element e, int i) {
        String[] s = e.getElementsByTagName("pos").item(i).getTextContent().trim().split("\\s+");
        double[] d = new double[s.length];
        for (int k = 0; k < s.length; k++) d[k] = Double.parseDouble(s[k]);
        return d;
    }

    static Element first(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() > 0 ? (Element) l.item(0) : null;
    }

    static String text(Element e, String tag) {
        Element t = first(e, tag);
        return t == null ? "" : t.getTextContent().trim();
    }

    static String num(double v) {
        return String.format(Locale.ROOT, "%.6f", v);
    }

    static String message(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
