/*
 * Checks CSearchDevSet's reply parser on hand-built packets. GetByte selects the series, then
 * dividData parses the buffer, returning true on success and leaving the address in strOutIp and
 * the port in nOutPort.
 */
package com.zy.tools;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L and H&M searches cannot be answered on loopback: their replies are parsed from made packets. */
@RunWith(RobolectricTestRunner.class)
public class SearchRepliesTest {

	@Test
	public void lSeriesReplyGivesTheAddressAndTheLittleEndianPort() {
		CSearchDevSet.BseriesDealData parse = new CSearchDevSet().DataDealSet;
		parse.GetByte('L');
		byte[] reply = new byte[324];
		System.arraycopy("192.168.1.20".getBytes(), 0, reply, 4, 12);
		// The port 0x1F90, which is 8080, is stored low byte first at offsets 90 and 91.
		reply[90] = (byte) 0x90;
		reply[91] = 0x1F;
		assertTrue(parse.dividData(reply, reply.length));
		assertEquals("192.168.1.20", parse.strOutIp);
		assertEquals(8080, parse.nOutPort);
		// A length of 323, one byte under the full reply, is expected to be rejected.
		assertFalse(parse.dividData(reply, 323));
	}

	@Test
	public void cSeriesReplyGivesTheCableAddressAndPort() {
		CSearchDevSet.BseriesDealData parse = new CSearchDevSet().DataDealSet;
		parse.GetByte('C');
		// The cable IP is the one expected, while WiFiIP is given as 0.0.0.0.
		byte[] reply = "IPCamSearch\r\nCableConnect:1\r\nIP:192.168.1.40\r\nWiFiIP:0.0.0.0\r\nPort:80\r\n".getBytes();
		assertTrue(parse.dividData(reply, reply.length));
		assertEquals("192.168.1.40", parse.strOutIp);
		assertEquals(80, parse.nOutPort);
	}

	@Test
	public void hmSeriesReplyGivesTheAddressAndHttpPortFields() {
		CSearchDevSet.BseriesDealData parse = new CSearchDevSet().DataDealSet;
		parse.GetByte('H');
		// The text fills only the start of the 400-byte buffer, and the rest stays zero.
		byte[] reply = new byte[400];
		byte[] text = "HDS/1.0 200 OK\r\nIP=192.168.1.30\r\nHttp-Port=81\r\n".getBytes();
		System.arraycopy(text, 0, reply, 0, text.length);
		assertTrue(parse.dividData(reply, reply.length));
		assertEquals("192.168.1.30", parse.strOutIp);
		assertEquals(81, parse.nOutPort);
	}
}
