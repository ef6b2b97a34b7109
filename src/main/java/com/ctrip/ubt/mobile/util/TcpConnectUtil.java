/*
 * Picks a TCP server address, opens a socket to it and performs one request-response exchange
 * framed by an 8-byte header. createConnection gets an address from getConnectIP (a debug
 * override, DNS of the configured host, the highest ping weight, or a random IP_LIST entry) and
 * passes it to socketConnect, which stores the socket in an instance field. sendTcpReq must then
 * be called on the same instance, because it writes through that socket and closes it when done.
 * Failures go to ErrorCollection with messages cut by handleErrorMessage, and connect-failure
 * reports are throttled through lastSendErrorTime.
 */
package com.ctrip.ubt.mobile.util;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.metric.ErrorCollection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class TcpConnectUtil {

	private static final String LOG_TAG = "UBTMobileAgent-" + TcpConnectUtil.class.getSimpleName();
	/**
	 * Replaced on each socketConnect call; sendTcpReq uses it and then closes it, so one
	 * connection serves one request.
	 */
	private Socket socket = null;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;

	// 记录上次连接失败的时间，用于限制错误上报的频率
	private long lastSendErrorTime = 0;

	// tcp 连接的超时时间
	private static final int CONNECT_TIMEOUT = 15 * 1000;

	// tcp 读超时时间
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * @description 创建TCP通道
	 */
	public boolean socketConnect(String server) {
		boolean connectResult = true;
		String errorMsg = "";
		try {
			// 创建Socket连接
			socket = new Socket();

			// 设置底层网络行为
			socket.setTcpNoDelay(true);// 关闭Nagle's algorithm.　默认情况下tcp数据包比较小的时候，tcp会进行一批发送，防止网络塞包，提高带宽利用率。如果小包请求必须立即响应，需要禁用这个特性
			socket.setSoTimeout(READ_TIMEOUT);// 读超时时间.

			// server must be "host:port". A missing port throws ArrayIndexOutOfBoundsException and
			// a non-numeric port throws NumberFormatException; both are caught below and the
			// method returns false.
			String serverIP = server.split(":")[0];
			int serverPort = Integer.parseInt(server.split(":")[1]);
			SocketAddress endpoint = new InetSocketAddress(serverIP, serverPort);
			socket.connect(endpoint, CONNECT_TIMEOUT);// 连接超时时间
		} catch (Exception e) {
			// The trace and error report fire only if at least 300000 ms (5 minutes) have passed
			// since the last failure. lastSendErrorTime is updated on every failure, so failures
			// one minute apart report only the first.
			if ((System.currentTimeMillis() - lastSendErrorTime) >= 5 * 60 * 1000) {
				Map<String, String> extMap = new HashMap<String, String>();
				extMap.put("ip", server);
				UBTMobileAgent.getInstance().trace("fx.ubt.mobile.socket.switch", extMap);

				errorMsg = handleErrorMessage(e.getMessage());
				ErrorCollection.getInstance().putError("socketConnect", "ServerIP:" + server + " ErrMsg:" + errorMsg);
				LogCatUtil.e(LOG_TAG, "Can't to connect the TCP server: " + server);
			}

			connectResult = false;
			// Closes the socket created by this failed attempt so it does not hold resources.
			if (socket != null)
				try {
					socket.close();
				} catch (IOException e1) {
					errorMsg = handleErrorMessage(e1.getMessage());
					ErrorCollection.getInstance().putError("socketClose", "ErrMsg:" + errorMsg);
					LogCatUtil.e(LOG_TAG, "Can't to connect the TCP server: " + server + ", close socket fail.");
				}
			lastSendErrorTime = System.currentTimeMillis();
		}
		return connectResult;
	}

	/**
	 * @description 获得tcp服务器域名
	 */
	public String getTCPHostName() {
		// A null or empty config value is normalized to "", so callers only need an emptiness
		// check.
		String TCPHostName = DispatcherContext.getInstance().getConfigString("TCP_HOST", "");

		// 从缓存中获取的话，还是要判null，且赋初始值；
		if (TextUtils.isEmpty(TCPHostName)) {
			TCPHostName = "";
		}
		return TCPHostName;
	}

	/**
	 * @description 解析TCP服务器IP
	 */
	public String getServerIPByHostName() {
		String IPAddress = "";
		String hostName = getTCPHostName();
		if (!TextUtils.isEmpty(hostName)) {
			try {
				// Returns one resolved address as text. On failure IPAddress stays "" and the
				// error is recorded.
				IPAddress = InetAddress.getByName(hostName).getHostAddress();
			} catch (UnknownHostException e) {
				String errorMsg = handleErrorMessage(e.getMessage());
				ErrorCollection.getInstance().putError("getServerIPByHostName", "HostName:" + hostName + " ErrMsg:" + errorMsg);
				LogCatUtil.e(LOG_TAG, e.getMessage());
			} catch (Exception e) {
				String errorMsg = handleErrorMessage(e.getMessage());
				ErrorCollection.getInstance().putError("getServerIPByHostName", "HostName:" + hostName + " ErrMsg:" + errorMsg);
				LogCatUtil.e(LOG_TAG, "Can't resolved hostName: " + hostName + " to IP." + e.getMessage());
			}
		}
		return IPAddress;
	}

	/**
	 * @description 选择ping权重最大的IP
	 */
	public String getTargetIPByPing() {
		String goalIP = "";
		// Starts at 0 and compares with a strict >, so entries with zero or negative weight are
		// never chosen. Among equal top weights, the first in the map's iteration order wins. With
		// no positive weight the result is "".
		int IPweight = 0;
		ConcurrentHashMap<String, Integer> result = ConnectionIPByPing.getInstance().getIPWeight();
		if (!result.isEmpty()) {
			for (Map.Entry<String, Integer> entry : result.entrySet()) {
				if (entry.getValue() > IPweight) {
					goalIP = entry.getKey();
					IPweight = entry.getValue();
				}
			}
		}
		return goalIP;
	}

	/**
	 * @description 存在TCP劫持时，获取随机ip(ip池里)
	 */
	public String getConnectIP() {
		// A non-empty debug IP skips all resolution and is returned unchanged.
		String TCP_DEBUG_IP = DebugUtil.getTCPDebugIP();
		String connectIP = "";
		if (TextUtils.isEmpty(TCP_DEBUG_IP)) {
			String serverIP = getServerIPByHostName();
			connectIP = serverIP + ":80";
			String ipListString = DispatcherContext.getInstance().getConfigString("IP_LIST", "");
			if (null != ipListString && ipListString.trim().length() >= 1) {
				// The resolved address is kept only when IP_LIST contains it as a substring.
				// Otherwise, or when DNS failed, the ping winner is used, and failing that a
				// random IP_LIST entry.
				if (TextUtils.isEmpty(serverIP) || ipListString.indexOf(connectIP) == -1) {
					LogCatUtil.w(LOG_TAG, "Can't find ip: " + connectIP + " in the IPlist, maybe tcp hijacking.");
					String maxPingValueIP = getTargetIPByPing().trim();
					// Any ping result longer than one character counts as found.
					if (maxPingValueIP.length() > 1) {
						connectIP = maxPingValueIP;
					} else {
						connectIP = maxPingValueIP;
						String[] ipListArray = ipListString.split(",");
						if (ipListArray.length >= 1) {
							// Each comma-separated entry has an equal chance, e.g. with IP_LIST
							// "a:80,b:80" nextInt(2) gives 0 or 1.
							int randomIP = new Random().nextInt(ipListArray.length);
							connectIP = ipListArray[randomIP];
						}
						LogCatUtil.e(LOG_TAG, "Maybe tcp hijacking, so randomly select the ip: " + connectIP + " in the ipList.");
					}
				}
			} else {
				// An empty or blank IP_LIST gives "" even when DNS resolved.
				connectIP = "";
				LogCatUtil.e(LOG_TAG, "Not found the TCP server address String.");
			}
		} else {
			connectIP = TCP_DEBUG_IP;
		}
		return connectIP;
	}

	/**
	 * @description 创建TCP连接
	 */
	public boolean createConnection() {
		boolean createResult = false;
		// Returns true only when socketConnect succeeds, leaving the socket open for sendTcpReq.
		String connectIP = getConnectIP();
		if ("" != connectIP) {

			createResult = socketConnect(connectIP);
			if (!createResult) {
				LogCatUtil.e(LOG_TAG, "TCP server can't to connect succeed." + connectIP);
			} else {
				createResult = true;
			}
		}
		return createResult;
	}

	/**
	 * @description 通过TCP发送请求
	 */
	public byte[] sendTcpReq(byte[] data) {
		byte[] respData = null;
		try {
			// Needs a prior successful createConnection. Without a socket the NullPointerException
			// is caught below and null is returned.
			outputStream = socket.getOutputStream();
			outputStream.write(data);
			outputStream.flush();

			inputStream = socket.getInputStream();
			// Response layout: a 4-byte big-endian version, a 4-byte big-endian body length, then
			// the body. The first read takes at most 32 bytes, which is the header plus up to 24
			// body bytes.
			byte[] table = new byte[32];
			byte[] version = new byte[4];
			byte[] length = new byte[4];
			int readSize = inputStream.read(table);
			if (readSize >= 0) {
				System.arraycopy(table, 0, version, 0, 4);
				System.arraycopy(table, 4, length, 0, 4);

				int bodyLen = NumberUtil.decodeIntBigEndian(length, 0);
				int ver = NumberUtil.decodeIntBigEndian(version, 0);
				LogCatUtil.d(LOG_TAG, "Response the data version is: " + ver + " ,length is: " + bodyLen);
				// The upper bound keeps bodyLen + 8 from overflowing. An invalid length leaves
				// respData null.
				if (bodyLen < 0 || bodyLen > Integer.MAX_VALUE - 8) {
					LogCatUtil.e(LOG_TAG, "Response the data length is invalid: " + bodyLen);
				} else if (readSize >= (bodyLen + 8)) {
					respData = new byte[bodyLen];
					System.arraycopy(table, 8, respData, 0, bodyLen);
				} else {
					// E.g. bodyLen 100 and readSize 32 gives remaining 76. These bytes are read in
					// chunks of up to 1024 and appended to the 24 body bytes already in table.
					int remaining = bodyLen + 8 - readSize;
					ByteArrayOutputStream lastStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[Math.min(remaining, 1024)];
					int lastReadSize = -1;
					int totalRead = 0;
					while (totalRead < remaining) {
						int n = inputStream.read(buffer, 0, Math.min(buffer.length, remaining - totalRead));
						// End of stream stops the loop early, so respData can be shorter than
						// bodyLen.
						if (n < 0) {
							break;
						}
						lastReadSize = totalRead + n;
						lastStream.write(buffer, 0, n);
						totalRead += n;
					}
					// lastReadSize stays -1 only when the first extra read hits end of stream, and
					// respData then stays null.
					if (lastReadSize >= 0) {
						byte[] lastBytes = lastStream.toByteArray();
						byte[] firstBytes = new byte[Math.max(readSize - 8, 0)];
						System.arraycopy(table, 8, firstBytes, 0, firstBytes.length);
						respData = NumberUtil.byteMerge(firstBytes, lastBytes);
					}
					LogCatUtil.e(LOG_TAG, "Response the data length is: " + bodyLen + " ,is bigger than 24, so continue to read the (length-24)bytes data from the socket stream.");
				}
			}
		} catch (Throwable t) {
			String errorMsg = handleErrorMessage(t.getMessage());
			ErrorCollection.getInstance().putError("sendTcpReq", " ErrMsg:" + errorMsg);
			LogCatUtil.e(LOG_TAG, t.getMessage(), t);
		} finally {
			// Streams and socket are closed on every path, success or failure.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				String errorMsg = handleErrorMessage(e.getMessage());
				ErrorCollection.getInstance().putError("sendTcpReq", " ErrMsg:" + errorMsg);
				LogCatUtil.e(LOG_TAG, e.getMessage());
			}

			// 关闭TCP连接
			closeSocket();
		}
		return respData;
	}

	/**
	 * @description 获取TCP最新状态
	 */
	public boolean socketIsAlive() {
		// After sendTcpReq has run, this is false because the socket has been closed.
		if (socket != null && !socket.isClosed() && socket.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * @description 关闭TCP通道
	 */
	public void closeSocket() {
		// Skips a socket that never connected; socketConnect closes those itself on failure.
		if (socket != null && !socket.isClosed() && socket.isConnected()) {
			try {
				socket.close();
			} catch (IOException e1) {
				String errorMsg = handleErrorMessage(e1.getMessage());
				ErrorCollection.getInstance().putError("closeSocket", " ErrMsg:" + errorMsg);
				LogCatUtil.e(LOG_TAG, e1.getMessage());
			}
		}
	}

	/**
	 * Returns "" for null or blank messages, otherwise at most the first 50 characters, e.g. a
	 * 70-character message is cut to 50.
	 */
	public String handleErrorMessage(String message) {
		String resultStr = "";
		if (null != message && message.trim().length() >= 1) {
			if (message.length() >= 50) {
				resultStr = message.substring(0, 50);
			} else {
				resultStr = message;
			}
		}
		return resultStr;
	}
}
