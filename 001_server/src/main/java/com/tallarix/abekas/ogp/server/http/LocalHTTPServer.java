package com.tallarix.abekas.ogp.server.http;

import com.tallarix.abekas.ogp.server.Application;
import com.tallarix.abekas.ogp.server.device.AbekasDevice;
import com.tallarix.common.oglml.format.ControlFormatter;
import com.tallarix.gear.param.cmd.Command;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * HTTP Server for the Abekas device
 */
public class LocalHTTPServer implements HttpHandler{

	//The server
	private HttpServer httpServer;
	
	//The listen port
	private Integer listenPort = Application.HTTP_PORT;
	
	//The device
	private AbekasDevice abekasDevice;
	
	/**
	 * Instantiates a new local http server.
	 *
	 * @param abekasDevice the abekas device
	 */
	public LocalHTTPServer(AbekasDevice abekasDevice){
		this.abekasDevice = abekasDevice;
		try{
			// Listens on all interfaces at Application.HTTP_PORT, and backlog 0 uses the system
			// default. If creation fails, the error is printed and httpServer stays null, so
			// start and stop do nothing.
			httpServer = HttpServer.create(new InetSocketAddress(listenPort), 0);
			httpServer.createContext("/", this);
		}catch(IOException e){
			System.out.println("Could not create http server");
			e.printStackTrace();
		}
	}
	
	/**
	 * Methods for controlling the http server
	 */
	public void start(){
		if(httpServer != null){
			httpServer.start();
		}
	}
	
	/**
	 * Stop.
	 */
	public void stop(){
		if(httpServer != null){
			httpServer.stop(0);
		}
	}
	
	/**
	 * Query to map.
	 *
	 * @param query the query
	 * @return the map
	 */
	private Map<String, String> queryToMap(String query) {
		// "a=1&b" gives {a=1, b=""}. In "a=1=2" only "1" is kept, and a repeated key keeps its
		// last value.
		Map<String, String> result = new HashMap<String, String>();
	    for (String param : query.split("&")){
	        String pair[] = param.split("=");
	        try {
				if (pair.length > 1){
				    result.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
				}else{
				    result.put(URLDecoder.decode(pair[0], "UTF-8"), "");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	    }
	    return result;
	}

	@Override
	public void handle(HttpExchange t) throws IOException {

		URI uri = t.getRequestURI();
		// Exact match on the raw URI, so this path with a query string is handled as a typed
		// request instead.
		if("/connect/connection-props.xml".equals(uri.toString())) {
			handleConnectionRequest(t);
			return;
		}
		String query = uri.getQuery();
		Map<String, String> qM = queryToMap(query == null ? "" : query);
		
		String reqType = qM.get("type");
		// A request with no type, or an unknown type, is answered 404.
		if(reqType == null){
			sendNotFound(t);
			return;
		}
		
		if("text".equals(reqType)){
			handleTextRequest(t, qM);	
		}else if("icon".equals(reqType)){
			handleIconRequest(t, qM);
		}else if("border".equals(reqType)){
			handleBorderRequest(t, qM);
		}else if("cmd".equals(reqType)) {
			handleCommandRequest(t, qM);
		}else{
			sendNotFound(t);
		}
	}
	
	/**
	 * Handle text request.
	 *
	 * @param t the t
	 * @param qM the q m
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void handleTextRequest(HttpExchange t ,Map<String, String> qM) throws IOException{
		String fileName = qM.get("file");
		// Names with a ".." segment are refused with 404.
		if(fileName == null || !isWithinFilesFolder(fileName)){
			sendNotFound(t);
			return;
		}
		// A tree definition request also records the local address the client reached, unless the
		// request came over loopback.
		if (fileName.contains("TreeDefinition")) {
			if (!t.getLocalAddress().getAddress().isLoopbackAddress()) {
				abekasDevice.changeDeviceIP(t.getLocalAddress().getHostString());
			}
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Resolved relative to the AbekasDevice package, under its "files" folder.
		InputStream is = AbekasDevice.class.getResourceAsStream("files/" + fileName);
		if(is == null){
			sendNotFound(t);
			return;
		}
		byte[] inBytes = new byte[1024];
		int read = is.read(inBytes);
		while(read >= 0){
			baos.write(inBytes, 0, read);
			read = is.read(inBytes);
		}
		is.close();
		byte[] arr = baos.toByteArray();
		// Always sent as text/xml, whatever the file extension.
		t.getResponseHeaders().add("content-type", "text/xml");
		// The file is fully buffered first, so the exact length is sent instead of chunked
		// encoding.
		t.sendResponseHeaders(200, arr.length);
		OutputStream os = t.getResponseBody();
		os.write(arr);
		os.close();
	}
	
	/**
	 * Handle icon request.
	 *
	 * @param t the t
	 * @param qM the q m
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void handleIconRequest(HttpExchange t, Map<String, String> qM) throws IOException{
		
		String fileName = qM.get("file");
		if(fileName == null || !isWithinFilesFolder(fileName)){
			sendNotFound(t);
			return;
		}
		
		// The image is decoded and re-encoded, so any format ImageIO can read is served as PNG;
		// a missing file, or one that is no image, is answered 404.
		URL url = AbekasDevice.class.getResource("files/" + fileName);
		BufferedImage img = url == null ? null : ImageIO.read(url);
		if(img == null){
			sendNotFound(t);
			return;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		t.getResponseHeaders().add("content-type", "image/png");
		
		ImageIO.write(img, "PNG", baos);
		byte[] imgArr = baos.toByteArray();
		
		t.sendResponseHeaders(200, imgArr.length);
		OutputStream os = t.getResponseBody();
		os.write(imgArr);
		os.close();
	}
	
	/**
	 * Checks that a requested file name stays inside the "files" resource folder.
	 *
	 * @param fileName the requested file name
	 * @return true, if no path segment leads to a parent folder
	 */
	private boolean isWithinFilesFolder(String fileName){
		// Splits on both "/" and "\", so "../x" and "a\..\b" are refused. "a..b" passes, because
		// ".." is not a whole segment there.
		for(String segment : fileName.split("[/\\\\]")){
			if("..".equals(segment)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Handle border request.
	 *
	 * @param t the t
	 * @param qM the q m
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void handleBorderRequest(HttpExchange t, Map<String,String> qM) throws IOException{
		
		//500 x 500 ABGR Image
		BufferedImage borderImage = new BufferedImage(500,500, BufferedImage.TYPE_4BYTE_ABGR );
		
		//Retrieve color info
		
		String colStr = qM.get("color");
		if(colStr == null){
			colStr = "000000";
		}
		
		String[] colStrings;
		// Each comma-separated color gets its own border section. Empty entries, as in
		// "ff0000,,00ff00", are skipped, and colors that fail to parse become black.
		if(colStr.indexOf(',') >= 0){
			colStrings = colStr.split(",");
		}else{
			colStrings = new String[] {colStr};
		}
		ArrayList<Color> borders = new ArrayList<Color>();
		
		for(int i = 0; i < colStrings.length; i++){
			if(colStrings[i].equals("")){
				continue;
			}else{
				Color c = ControlFormatter.getDefault().parseColor("#" + colStrings[i]);
				if(c == null){
					c = Color.black;
				}
				borders.add(c);
			}
		}
		if(borders.isEmpty()){
			// Only separators were given: the default black, as with no color at all.
			borders.add(Color.black);
		}
		String w = qM.get("width");
		if(w == null){
			// Default stroke width of 4 pixels.
			w = "4";
		}
		int width = Integer.parseInt(w);
		String f = qM.get("fill");
		// The fill is painted only when parseColor returns a color for the "fill" parameter.
		Color fill = ControlFormatter.getDefault().parseColor("#" + f); 
		
		Graphics2D g = borderImage.createGraphics();

		RenderingHints qualityHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		qualityHints.put(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHints(qualityHints);
		
		if(fill != null){
			//Has a fill color so draw the fill
			g.setColor(fill);
			// Inset 2 pixels, 495 pixels square, with a corner arc of 15, so the outline fits
			// inside the 500x500 image.
			g.fillRoundRect(2, 2, 495, 495, 15, 15);
		}
		g.setStroke(new BasicStroke(width));
		if(borders.size() > 1){
			//Draw in sections
			int bar_width = 500 / borders.size();
			for(int i = 0; i < borders.size(); i++){
				if(i < borders.size() - 1){
					g.setClip(new Rectangle(bar_width * i,0,bar_width,500));
				}else{
					g.setClip(new Rectangle(bar_width * i,0,bar_width + 2,500));
				}
				g.setColor(borders.get(i));
				g.draw(new RoundRectangle2D.Double(2.0, 2.0, 495, 495, 15, 15));
			}
		}else{
			//Draw as one
			g.setColor(borders.get(0));
			g.draw(new RoundRectangle2D.Double(2.0, 2.0, 495, 495, 15, 15));
		}
		g.dispose();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		t.getResponseHeaders().add("content-type", "image/png");
		
		
		ImageIO.write(borderImage, "PNG", baos);
		byte[] img = baos.toByteArray();
		
		t.sendResponseHeaders(200, img.length);
		OutputStream os = t.getResponseBody();
		os.write(img);
		os.close();
	}
	
	/**
	 * Handle command request.
	 *
	 * @param t the t
	 * @param qM the q m
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void handleCommandRequest(HttpExchange t, Map<String, String> qM) throws IOException{
		// The entries besides "cmd" and "type" are the command's arguments; whole numbers go as Integer.
		Map<String, Object> args = new HashMap<String, Object>();
		for(Map.Entry<String, String> e : qM.entrySet()){
			if(!"type".equals(e.getKey()) && !"cmd".equals(e.getKey())){
				args.put(e.getKey(), e.getValue().matches("-?\\d+") ? Integer.valueOf(e.getValue()) : e.getValue());
			}
		}
		boolean result = qM.get("cmd") != null && abekasDevice.executeCommand(new Command(qM.get("cmd"), args));
		sendResponse(t, String.valueOf(result));
	}
	
	/**
	 * Handle connection request.
	 *
	 * @param t the t
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void handleConnectionRequest(HttpExchange t) throws IOException{
		// change the IP to use if it's not comming from loopback
		if (!t.getLocalAddress().getAddress().isLoopbackAddress()) {
			abekasDevice.changeDeviceIP(t.getLocalAddress().getHostString());
		}
		DocumentBuilderFactory docFac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		try {
			docBuilder = docFac.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document doc = docBuilder.newDocument();
		
		Element root = doc.createElement("properties");
		root.setAttribute("version", "1.0");
		doc.appendChild(root);
			
			Element serviceURL = doc.createElement("entry");
			serviceURL.setAttribute("key", "serviceUrl");
			serviceURL.appendChild(doc.createTextNode("service:broadcast-equipment"));
			root.appendChild(serviceURL);
			
			Element equipmentType = doc.createElement("entry");
			equipmentType.setAttribute("key", "equipmentType");
			equipmentType.appendChild(doc.createTextNode("opengear-json"));
			root.appendChild(equipmentType);
			
			Element address = doc.createElement("entry");
			address.setAttribute("key", "address");
			address.appendChild(doc.createTextNode(t.getLocalAddress().getHostString()));
			root.appendChild(address);
			
			Element port = doc.createElement("entry");
			port.setAttribute("key", "port");
			// Must match the port passed to ServerFrame.startServer in Application.
			port.appendChild(doc.createTextNode("5254"));
			root.appendChild(port);
			
			
			//Add the MAC address for the Node ID
			InetAddress local = InetAddress.getLocalHost();
			// The node ID uses the MAC of the interface that owns the local host address. Each
			// byte becomes two hex digits joined by "-", e.g. "00-1A-2B-3C-4D-5E".
			// With no such interface, or no hardware address, the MAC part is left empty.
			NetworkInterface network = NetworkInterface.getByInetAddress(local);
			byte[] mac = network == null ? null : network.getHardwareAddress();
			StringBuilder sb = new StringBuilder();
			for(int i = 0; mac != null && i < mac.length; i++){
				sb.append(String.format("%02X%s", mac[i], (i< mac.length-1)?"-":""));
			}
			
			//Construct the node-id
			Element nodeId = doc.createElement("entry");
			nodeId.setAttribute("key", "node-id");
			nodeId.appendChild(doc.createTextNode("AbekasMira-" + sb.toString()));
			root.appendChild(nodeId);
		
			Element nodeName = doc.createElement("entry");
			nodeName.setAttribute("key", "node-name");
			nodeName.appendChild(doc.createTextNode("Abekas Mira"));
			root.appendChild(nodeName);
			
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = null;
		try {
			transformer = tf.newTransformer();
		} catch (TransformerConfigurationException e1) {
			e1.printStackTrace();
		}
		
		DOMSource src = new DOMSource(doc);
		StreamResult r = new StreamResult(baos);
		try {
			transformer.transform(src, r);
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		// The document is serialized into memory first, so the response length is known before the
		// headers are sent.
		byte[] arr = baos.toByteArray();
		t.getResponseHeaders().add("content-type", "text/xml");
		t.sendResponseHeaders(200, arr.length);
		OutputStream os = t.getResponseBody();
		os.write(arr);
		os.close();
	}

	
	@SuppressWarnings("unused")
	private String getIPAddress(){
		
		// Returns the first non-loopback address found on any interface. Otherwise it falls back
		// to the local host address, and returns null if that also fails.
		String ip = null;
		Enumeration<NetworkInterface> interfaces = null;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		while(interfaces != null && interfaces.hasMoreElements() && ip == null){
			NetworkInterface nic = interfaces.nextElement();
			Enumeration<InetAddress> addresses = nic.getInetAddresses();
			while(addresses != null && addresses.hasMoreElements() && ip == null){
				InetAddress add = addresses.nextElement();
				if(!add.isLoopbackAddress()){
					ip = add.getHostAddress();
				}
			}
		}
		if(ip == null){
			try {
				ip = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		
		return ip;
	}
	
	
	private void sendNotFound(HttpExchange t) throws IOException{
		t.sendResponseHeaders(404, -1);
		t.close();
	}
	
	private void sendResponse(HttpExchange t, String response){
		
		try {
			
			t.sendResponseHeaders(200, response.length());
			OutputStream os = t.getResponseBody();
			os.write(response.getBytes());
			os.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
