/*
 * Parses one GIS service XML reply with SAX and collects values whose meaning depends on the
 * request type taken from RequestBuilderIml.getType() when the parser is built. parse cuts the
 * Gis_Res or gem part out of the raw reply and runs the reader with this object as content
 * handler. For search and routing types it then adds raw XML slices. The three callbacks share
 * currentelement, chunkpos and two buffers, and push finished text into the result vector at set
 * closing tags. getResult maps parameter names to fixed indexes of that vector, and success and
 * resultbuf give the service state and error text.
 */
package com.neusoft.avnc.gisapi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class XMLParser extends DefaultHandler implements EntityResolver {

    /**
     * Each instance serves one reply: no method clears result or resultbuf, so each response needs
     * a new parser.
     */
    public XMLParser(String xmlresponse){
        xmlres = xmlresponse;
        reqtype = RequestBuilderIml.getType();
        result = new Vector();
        tempbuf = new StringBuffer();
        resultbuf = new StringBuffer();
    }

    /**
     * Only a system id with GIS_100.dtd after position 0 gets content: the reply's own Gis_Res
     * section behind an XML declaration. Any other id gets null, which leaves resolution to the
     * reader.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        String temp = "";
        String data = "";

        int index = systemId.indexOf("GIS_100.dtd");
        if(index > 0)
        {
            temp = "<?xml version='1.0' encoding='GB2312'?>";
            int start = xmlres.indexOf("<Gis_Res>");
            // +10 is the length of the closing tag, so the slice ends just after it.
            int end = xmlres.lastIndexOf("</Gis_Res>") + 10;
            data = temp.concat(xmlres.substring(start, end));
            ByteArrayInputStream datastream = new ByteArrayInputStream(data.getBytes());
            return new InputSource(datastream);
        }
        return null;
    }
    public void parse() throws IOException, SAXException{
        String temp = "<?xml version='1.0' encoding='GB2312'?>";
        // A tag may start at position 0. If a closing tag is missing, lastIndexOf gives -1, so
        // end1 becomes 9 and end2 becomes 5; the end tests below reject both. A reply with neither
        // part fails, with a message for getErrorMessage.
        int start1 = xmlres.indexOf("<Gis_Res");
        int end1 = xmlres.lastIndexOf("</Gis_Res>") + 10;
        int start2 = xmlres.indexOf("<gem");
        int end2 = xmlres.lastIndexOf("</gem>") + 6;
        String str = null;
        // Gis_Res wins when both parts are present; a gem-only reply sets commerror, which makes
        // startElement mark failure on the gem element.
        if(start1 >= 0 && end1 > 10){
            str = temp.concat(xmlres.substring(start1, end1));
        }
        else if(start2 >= 0 && end2 > 6){
            commerror = true;
            str = temp.concat(xmlres.substring(start2, end2));
        }
        if(str == null){
            resultbuf.append("返回结果中没有 Gis_Res 或 gem 数据");
            return;
        }
        // The declaration names GB2312, so the bytes are encoded to match it.
        byte[] data = str.getBytes("GB2312");
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        InputSource is = new InputSource(bis);
        XMLReader reader = XMLReaderFactory.createXMLReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // feature not available on this parser implementation
        }
        reader.setContentHandler(this);
        reader.parse(is);
        // success is set only by startElement during the parse above, so these raw-XML slices are
        // added only when the parse ended in a success state.
        if(success){
            if(reqtype.equals("searchNear") || reqtype.equals("searchAround") || reqtype.equals("searchName")){
                int start = 0, end = 0;
                if(xmlres != null){
                    start = xmlres.indexOf("<POIContext>");
                    end = xmlres.lastIndexOf("</POIContext>");
                    if(end > start){
                        // Inserting at index 0 moves any uom values gathered during the parse back
                        // by one, so getResult finds the POI XML at 0 and the first uom at 1. +13
                        // keeps the whole </POIContext> tag.
                        result.insertElementAt(xmlres.substring(start, end + 13), 0);
                    }
                }
            }
            else if(reqtype.equals("routing")){
                int start = 0, end = 0;
                if(xmlres != null){
                    start = xmlres.indexOf("<RouteGeometry>");
                    end = xmlres.lastIndexOf("</RouteInstructionsList>");
                    if(start >= 0 && end > start){
                        // +24 keeps the whole </RouteInstructionsList> tag. TotalDistance value
                        // and uom were added at 0 and 1 during the parse, so this slice lands at
                        // index 2, where getResult reads route.
                        result.add(xmlres.substring(start, end + 24));
                    }
                }
            }
        }
    }
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // chunkpos restarts at 0 for every opened element, and reverseGeocode text uses it as its
        // insert position.
        currentelement = localName;
        chunkpos = 0;
        if(commerror && localName.equals("gem")){
            success = false;
        }
        if(localName.equals("HDA")){
            parsing_hda = true;
        }
        // Success and Error count only between the HDA open and close tags; the last one seen
        // decides success.
        if(localName.equals("Success") && parsing_hda){
            success = true;
        }
        if(localName.equals("Error") && parsing_hda){
            success = false;
        }
        // These messages go to resultbuf, which getErrorMessage returns only while success is
        // false.
        if(localName.equals("XMLError") || localName.equals("SecurityError") || localName.equals("ServiceError")){
            String error = attributes.getValue("message");
            if(error != null){
                resultbuf.append(error);
            }
        }
        // Number-and-unit types store value then uom, giving getResult indexes 0 and 1; an element
        // with no attributes is skipped, and a missing attribute is stored as null.
        if(reqtype.equals("cogoDistance")){
            if(localName.equals("Distance") && attributes.getLength() > 0){
                result.add(attributes.getValue("value"));
                result.add(attributes.getValue("uom"));
            }
        }
        else if(reqtype.equals("cogoArea")){
            if(localName.equals("Area") && attributes.getLength() > 0){
                result.add(attributes.getValue("value"));
                result.add(attributes.getValue("uom"));
            }
        }
        else if(reqtype.equals("searchNear") || reqtype.equals("searchAround")){
            // Only the unit is kept here, one entry for each Distance element that has attributes.
            if(localName.equals("Distance") && attributes.getLength() > 0){
                result.add(attributes.getValue("uom"));
            }
        }
        else if(reqtype.equals("routing")){
            if(localName.equals("TotalDistance") && attributes.getLength() > 0){
                result.add(attributes.getValue("value"));
                result.add(attributes.getValue("uom"));
            }
        }
    }
    @Override
    public void endElement(String uri, String localName, String qName) {
        // Clearing currentelement stops characters from gathering text that follows a closing tag,
        // such as whitespace between siblings.
        currentelement = "";
        if(localName.equals("HDA")){
            parsing_hda = false;
        }
        if(reqtype.equals("reverseGeocode")){
            // Each Address adds its gathered text plus a comma to resultbuf. Because chunkpos
            // resets for each element, later text lands in front: Street "Ab" then Place "Cd"
            // gives "CdAb,", and the end of RGA stores the trimmed total, comma included.
            if(localName.equals("Address") && tempbuf.length() > 0){
                tempbuf.append(',');
                resultbuf.append(tempbuf);
                tempbuf.setLength(0);
            }
            if(localName.equals("RGA")){
                result.add(resultbuf.toString().trim());
            }
        }
        else if(reqtype.equals("cogoPointInGeometry")){
            if(localName.equals("Containment")){
                resultbuf.append(tempbuf);
                result.add(resultbuf.toString().trim());
            }
        }
        else if(reqtype.equals("geocode")){
            // A comma follows each pos text, so pos "1 2" then "3 4" yields "1 2,3 4,", stored
            // whole when GeocodeResponseList closes.
            if(localName.equals("pos")){
                resultbuf.append(',');
            }
            if(localName.equals("GeocodeResponseList")){
                result.add(resultbuf.toString());
            }
        }
        else if(reqtype.equals("getMap")){
            // URL and Data text share resultbuf, which is not cleared here, so each stored entry
            // holds all such text so far. map at index 0 and bound at index 1 line up when a
            // single URL or Data element ends before BBoxContext.
            if(localName.equals("URL") || localName.equals("Data")){
                result.add(resultbuf.toString());
            }
            if(localName.equals("pos")){
                tempbuf.append(",");
            }
            if(localName.equals("BBoxContext")){
                result.add(tempbuf.toString());
            }
        }
    }
    @Override
    public void characters(char[] chars, int start, int length){
        // Text of a result element is kept as error text while success is false; it shares
        // resultbuf with geocode and getMap data.
        if(!success && currentelement.equals("result")){
            resultbuf.append(chars, start, length);
        }
        if(reqtype.equals("reverseGeocode")){
            // A Street text of a single character is skipped, but a Place of any non-empty length
            // is kept.
            // Later chunks of the same element go after its earlier ones, so its text stays in order.
            if((currentelement.equals("Street") && length > 1) || (currentelement.equals("Place") && length > 0)){
                tempbuf.insert(chunkpos, chars, start, length);
                chunkpos += length;
            }
        }
        else if(reqtype.equals("cogoPointInGeometry")){
            if(currentelement.equals("Containment")){
                tempbuf.append(chars, start, length);
            }
        }
        else if(reqtype.equals("geocode")){
            if(currentelement.equals("pos")){
                resultbuf.append(chars, start, length);
            }
        }
        else if(reqtype.equals("getMap")){
            if(currentelement.equals("URL") || currentelement.equals("Data")){
                resultbuf.append(chars, start, length);
            }
            else if(currentelement.equals("pos")){
                tempbuf.append(chars, start, length);
            }
        }
    }
    /**
     * An unknown parameter name for a known type throws; city is accepted and gives an empty
     * string, as do a missing entry and a request type not listed here.
     */
    public String getResult(String param) throws ParameterException{
        String value = "";
        if(reqtype.equals("reverseGeocode")){
            if(param.equalsIgnoreCase("xydesc")) {
                if(result.size() > 0) {
                    value = result.elementAt(0).toString();
                }
            }
            else if(param.equalsIgnoreCase("city")){
                //city 参数被接受，返回空值
            }
            else{
                throw new ParameterException("param 不包含在请求结果中");
            }
        }
        else if(reqtype.equals("cogoPointInGeometry")){
            if(param.equalsIgnoreCase("relate")){
                if(result.size() > 0){
                    value = result.elementAt(0).toString();
                }
            }
            else{
                throw new ParameterException("param 不包含在请求结果中");
            }
        }
        else if(reqtype.equals("cogoDistance")){
            if(param.equalsIgnoreCase("distance")){
                if(result.size() > 0){
                    value = result.elementAt(0).toString();
                }
            }
            else if(param.equalsIgnoreCase("uom")){
                if(result.size() > 1){
                    value = result.elementAt(1).toString();
                }
            }
            else if(param.equalsIgnoreCase("city")){
                //city 参数被接受，返回空值
            }
            else{
                throw new ParameterException("param 不包含在请求结果中");
            }
        }
        else if(reqtype.equals("cogoArea")){
            if(param.equalsIgnoreCase("GeometryArea")){
                if(result.size() > 0){
                    value = result.elementAt(0).toString();
                }
            }
            else if(param.equalsIgnoreCase("areaUnit")){
                if(result.size() > 1){
                    value = result.elementAt(1).toString();
                }
            }
            else{
                throw new ParameterException("param 不包含在请求结果中");
            }
        }
        else if(reqtype.equals("geocode")){
            if(param.equalsIgnoreCase("x,y")){
                if(result.size() > 0){
                    value = result.elementAt(0).toString();
                }
            }
            else{
                throw new ParameterException("param 不包含在请求结果中");
            }
        }
        else if(reqtype.equals("getMap")){
            if(param.equalsIgnoreCase("map")){
                if(result.size() > 0){
                    value = result.elementAt(0).toString();
                }
            }
            else if(param.equalsIgnoreCase("bound")){
                if(result.size() > 1){
                    value = result.elementAt(1).toString();
                }
            }
            else if(param.equalsIgnoreCase("city")){
                //city 参数被接受，返回空值
            }
            else{
                throw new ParameterException("param 不包含在请求结果中");
            }
        }
        else if(reqtype.equals("searchNear") || reqtype.equals("searchAround")){
            if(param.equalsIgnoreCase("search")){
                if(result.size() > 0){
                    value = result.elementAt(0).toString();
                }
            }
            else if(param.equalsIgnoreCase("uom")){
                if(result.size() > 1){
                    value = result.elementAt(1).toString();
                }
            }
            else if(param.equalsIgnoreCase("city")){
                //city 参数被接受，返回空值
            }
            else{
                throw new ParameterException("param 不包含在请求结果中");
            }
        }
        else if(reqtype.equals("searchName")){
            if(param.equalsIgnoreCase("search")){
                if(result.size() > 0){
                    value = result.elementAt(0).toString();
                }
            }
            else if(param.equalsIgnoreCase("city")){
                //city 参数被接受，返回空值
            }
            else{
                throw new ParameterException("param 不包含在请求结果中");
            }
        }
        else if(reqtype.equals("routing")){
            if(param.equalsIgnoreCase("totaldist")){
                if(result.size() > 0){
                    value = result.elementAt(0).toString();
                }
            }
            else if(param.equalsIgnoreCase("uom")){
                if(result.size() > 1){
                    value = result.elementAt(1).toString();
                }
            }
            else if(param.equalsIgnoreCase("route")){
                if(result.size() > 2){
                    value = result.elementAt(2).toString();
                }
            }
            else if(param.equalsIgnoreCase("count")){
                // count is a fixed answer, not read from the reply.
                value = "1";
            }
            else if(param.equalsIgnoreCase("city")){
                //city 参数被接受，返回空值
            }
            else{
                throw new ParameterException("param 不包含在请求结果中");
            }
        }

        return value;
    }
    /**
     * Holds the state left by the last Success or Error inside HDA; it is false before parse, when
     * neither appears, or after a gem element in a gem-only reply.
     */
    public boolean getServState() {
        return success;
    }
    /**
     * Returns null on success; otherwise the trimmed resultbuf, which may be empty or may also
     * hold result data gathered for geocode or getMap.
     */
    public String getErrorMessage() {
        String errormessage = null;
        if(!success){
            errormessage = resultbuf.toString().trim();
        }
        return errormessage;
    }
    /**
     * Holds error text and, for some request types, gathered result text.
     */
    private StringBuffer resultbuf;
    private StringBuffer tempbuf;
    private Vector result;
    private String currentelement;
    /**
     * Insert position in tempbuf for the current element's reverseGeocode text.
     */
    private int chunkpos;
    private String reqtype;
    private String xmlres;
    private boolean success;
    private boolean parsing_hda;
    private boolean commerror;
}
