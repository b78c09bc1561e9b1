/*
 * Drives LocalHTTPServer's handler with a fake exchange to check the connection properties, the
 * tree definition request, icons, generated borders and refused names, and starts the real
 * listener only for the command request. The fake gives the same address as both local and remote
 * end, always on port 8192, so the handler sees the request arrive on whatever address the test
 * picks. A tree definition request on a network address writes URLs built from that address into
 * the shared device's parameters, which the test then reads back.
 */
package com.tallarix.abekas.ogp.server.http;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;
import com.tallarix.abekas.ogp.server.Mira;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** The HTTP jobs, through LocalHTTPServer with the real device. */
class LocalHTTPServerTest {

	private static final InetAddress LOOPBACK;

	static {
		try {
			// Built from its four bytes, so no name lookup is made.
			LOOPBACK = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		} catch (java.net.UnknownHostException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	/**
	 * JUnit makes one test instance per test method, so each test gets its own server around the
	 * shared device.
	 */
	private final LocalHTTPServer server = new LocalHTTPServer(Mira.DEVICE);

	/** A request as HttpServer hands it over, arriving on the local address given. */
	static class Exchange extends HttpExchange {
		final URI uri;
		final InetSocketAddress local;
		final Headers responseHeaders = new Headers();
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		/**
		 * Stays -1 until the handler calls sendResponseHeaders, so a test can tell a missing
		 * status from a sent one.
		 */
		int code = -1;

		Exchange(String uri, InetAddress local) {
			this.uri = URI.create(uri);
			// Port 8192 is the one the tree definition test expects in the recorded URLs.
			this.local = new InetSocketAddress(local, 8192);
		}

		String text() {
			return body.toString(StandardCharsets.UTF_8);
		}

		/**
		 * A new empty Headers on each call, so the handler never sees any request header.
		 */
		@Override public Headers getRequestHeaders() { return new Headers(); }
		@Override public Headers getResponseHeaders() { return responseHeaders; }
		@Override public URI getRequestURI() { return uri; }
		@Override public String getRequestMethod() { return "GET"; }
		@Override public HttpContext getHttpContext() { return null; }
		@Override public void close() { }
		@Override public InputStream getRequestBody() { return new ByteArrayInputStream(new byte[0]); }
		@Override public OutputStream getResponseBody() { return body; }
		/**
		 * Only the status is kept; the length is ignored and the body collects whatever is
		 * written.
		 */
		@Override public void sendResponseHeaders(int rCode, long responseLength) { code = rCode; }
		/**
		 * The remote end is the local address, so the request seems to come from the address it
		 * arrives on.
		 */
		@Override public InetSocketAddress getRemoteAddress() { return local; }
		@Override public int getResponseCode() { return code; }
		@Override public InetSocketAddress getLocalAddress() { return local; }
		@Override public String getProtocol() { return "HTTP/1.1"; }
		@Override public Object getAttribute(String name) { return null; }
		@Override public void setAttribute(String name, Object value) { }
		@Override public void setStreams(InputStream i, OutputStream o) { }
		@Override public HttpPrincipal getPrincipal() { return null; }
	}

	private Exchange handle(String uri, InetAddress local) throws Exception {
		Exchange exchange = new Exchange(uri, local);
		server.handle(exchange);
		return exchange;
	}

	@Test
	void connectionPropertiesNameThePortAddressNodeAndName() throws Exception {
		String xml = handle("/connect/connection-props.xml", LOOPBACK).text();
		// Arriving on the loopback address, the properties name port 5254 and address 127.0.0.1.
		assertTrue(xml.contains("<entry key=\"port\">5254</entry>"), xml);
		assertTrue(xml.contains("<entry key=\"address\">127.0.0.1</entry>"), xml);
		byte[] mac = NetworkInterface.getByInetAddress(InetAddress.getLocalHost()).getHardwareAddress();
		// %02X prints a negative byte as its unsigned value, so a first MAC byte of -84 gives
		// "AbekasMira-AC-".
		assertTrue(xml.contains(String.format("<entry key=\"node-id\">AbekasMira-%02X-", mac[0])), xml);
		assertTrue(xml.contains("<entry key=\"node-name\">Abekas Mira</entry>"), xml);
	}

	@Test
	void aTreeDefinitionRequestOnTheLocalAddressRecordsIt() throws Exception {
		// A network address rather than loopback, so the recorded URLs carry it.
		InetAddress local = Mira.nonLoopbackAddress();
		Exchange exchange = handle("/?type=text&file=TreeDefinition.xml", local);
		assertEquals(200, exchange.code);
		assertTrue(exchange.text().contains("<tree"));
		String base = "http://" + local.getHostAddress() + ":8192";
		assertEquals(base, Mira.DEVICE.locateParam("ip_address").getValue(0));
		assertEquals(base + "/?type=text&file=TreeDefinition.xml", Mira.DEVICE.locateParam("0xFF0D").getValue(0));
		assertEquals(base + "/?type=text&file=widgets/allAbekasWidgets.widgetdescriptors", Mira.DEVICE.locateParam("0xFF14").getValue(0));
		assertEquals(InetAddress.getLocalHost().getHostName(), Mira.DEVICE.locateParam("mira.host").getValue(0));
	}

	@Test
	void iconsAndBordersArePngs() throws Exception {
		Exchange icon = handle("/?type=icon&file=icons/ChA_Label_ON.png", LOOPBACK);
		assertEquals("image/png", icon.responseHeaders.getFirst("content-type"));
		assertNotNull(ImageIO.read(new ByteArrayInputStream(icon.body.toByteArray())));

		Exchange border = handle("/?type=border&color=ff0000,0000ff&width=6&fill=00ff00", LOOPBACK);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(border.body.toByteArray()));
		// Masking with 0xffffff drops the alpha; row 3 lies inside the 6-pixel border, with the
		// first colour at x 100, the second at x 400 and the fill at the centre.
		assertEquals(0xff0000, image.getRGB(100, 3) & 0xffffff);
		assertEquals(0x0000ff, image.getRGB(400, 3) & 0xffffff);
		assertEquals(0x00ff00, image.getRGB(250, 250) & 0xffffff);
	}

	@Test
	void aCommandRequestIsAnsweredWithItsResult() throws Exception {
		server.start();
		try {
			HttpClient client = HttpClient.newHttpClient();
			HttpResponse<String> ok = client.send(HttpRequest.newBuilder(URI.create("http://localhost:8192/?type=cmd&cmd=explorer_cmd.stop&channel=3")).build(), HttpResponse.BodyHandlers.ofString());
			// The body is the command's result as text: true for a known command, false for an
			// unknown one.
			assertEquals("true", ok.body());
			HttpResponse<String> unknown = client.send(HttpRequest.newBuilder(URI.create("http://localhost:8192/?type=cmd&cmd=no_such_command")).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals("false", unknown.body());
		} finally {
			server.stop();
		}
	}

	@Test
	void aNameWithAParentSegmentIsRefused() throws Exception {
		assertEquals(404, handle("/?type=text&file=../files/TreeDefinition.xml", LOOPBACK).code);
		// %5C is an encoded backslash, so parent segments split by backslashes are refused as
		// well.
		assertEquals(404, handle("/?type=icon&file=icons%5C..%5C..%5Cdevice/files/icons/ChA_Label_ON.png", LOOPBACK).code);
	}
}
