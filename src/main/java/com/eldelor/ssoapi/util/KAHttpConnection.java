package com.eldelor.ssoapi.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class KAHttpConnection {
	URL url = null;

	HttpURLConnection conn = null;

	String protocol = "HTTP";

	int connectTimeOut = 20;

	int responseTimeOut = 20;

	/**
	 * Method : connect Description : 서버와 Connection 맺음
	 * 
	 * @param ip
	 *            : 서버 IP
	 * @param port
	 *            : 서버 포트
	 * @param uri
	 *            : GET방식일 경우 URI Path + "?Parameter" / POST 방식일 경우 URI Path
	 * @return void
	 */
	public void connect(String ip, int port, String uri) throws Exception {
		connect("GET", "http://" + ip + ":" + port + "/" + uri);
	}

	/**
	 * Method : connect Description : 서버와 Connection 맺음
	 * 
	 * @param ip
	 *            : 서버 IP
	 * @param port
	 *            : 서버 포트
	 * @param method
	 *            : 전송 방식
	 * @param uri
	 *            : GET방식일 경우 URI Path + "?Parameter" / POST 방식일 경우 URI Path
	 * @return void
	 */
	public void connect(String ip, int port, String method, String uri)
			throws Exception {
		connect(method, "http://" + ip + ":" + port + "/" + uri);
	}

	/**
	 * Method : connect Description : 전송 URL을 통해 서버와 Connection 맺음
	 * 
	 * @param endpoint
	 *            : 전송 URL
	 * @return void
	 */
	public void connect(String endpoint) throws Exception {
		connect("GET", endpoint);
	}

	/**
	 * Method : connect Description : 전송 방식과 전송 URL을 통해 서버와 Connection 맺음
	 * 
	 * @param method
	 *            : 전송 방식
	 * @param endpoint
	 *            : 전송 URL
	 * @return void
	 */
	public void connect(String method, String endpoint) throws Exception {
		try {
			url = new URL(endpoint);

			conn = (HttpURLConnection) url.openConnection();
			// Timeouts are held in seconds and converted to milliseconds here. The default of 20
			// gives 20000 ms for both connecting and reading.
			conn.setConnectTimeout(connectTimeOut * 1000); // 초 단위
			conn.setReadTimeout(responseTimeOut * 1000);
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setRequestMethod(method);
			conn.connect();
		} catch (java.net.ProtocolException ex) {
			throw new ProtocolException();
		} catch (java.io.IOException ex) {
			throw new IOException();
		}
	}

	/**
	 * Method : recvHTTPData Description : Connection 된 URL로 부터 Data를 받음
	 * 
	 * @return String : 수신 데이타, IO 오류 시 null
	 */
	public String recvHTTPData() {
		byte[] res = null;
		String body = null;
		try {
			InputStream in = conn.getInputStream();

			// getContentLength returns -1 when the server sends no length, for example with
			// chunked transfer. The body is then read one byte at a time until the stream ends.
			if (conn.getContentLength() < 0) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] byte_in = new byte[1];

				while (in.read(byte_in) >= 0) {
					baos.write(byte_in);
				}

				body = new String(baos.toByteArray());

				return body; // Receive Data
			}

			// With a known length, readFully reads exactly that many bytes. A stream that ends
			// early throws EOFException, which is an IOException, so the method returns null.
			res = new byte[conn.getContentLength()];

			DataInputStream dis = new DataInputStream(in);

			dis.readFully(res);

			body = new String(res);

			return body; // Receive Data
		} catch (java.io.IOException ex) {
			return null;
		}
	}

	/**
	 * Method : disConnect Description : HTTP Connection Disconnect
	 * 
	 * @return void
	 */
	public void disConnect() {
		// Does nothing if connect never got as far as opening a connection.
		if (conn != null)
			conn.disconnect();
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

}
