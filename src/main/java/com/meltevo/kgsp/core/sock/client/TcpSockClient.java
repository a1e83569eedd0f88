/*
 * Keeps one TCP connection to a configured host and port and runs request/reply exchanges over it.
 * send opens the socket lazily, and recv reads until an end marker or a short read. sendAndRecv
 * wraps both and closes and repeats the whole exchange on failure. Connect, send and read each
 * stamp m_lastupdate, which close_timeout compares with the clock to drop idle connections unless
 * the busy flag is set. recv needs an already open socket, so it must follow send or open.
 */
package com.meltevo.kgsp.core.sock.client;

import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpSockClient {

	/**
	 * These defaults are replaced only by positive values, or by a non-negative value for the
	 * retry wait, in the constructors and setters.
	 */
	public static final int DEFAULT_RECV_TIMEOUT_SEC = 30;
	public static final int DEFAULT_RETRY_TIMES = 5;
	public static final int DEFAULT_RETRY_WAITTIME_SEC = 3;

	private String m_remote_host = null;
	private int m_remote_port = 0;
	private int m_recv_timeout_sec = DEFAULT_RECV_TIMEOUT_SEC;
	private int m_retry_times = DEFAULT_RETRY_TIMES;
	private int m_retry_wait_sec = DEFAULT_RETRY_WAITTIME_SEC;

	private Socket m_sock_fd = null;
	/**
	 * Millisecond time of the last connect, send or read, failed ones included; close resets it to
	 * 0, which close_timeout treats as "no activity".
	 */
	private long m_lastupdate = 0; //last state
	/**
	 * Changed only through setBusy; while true it stops close_timeout from closing the socket and
	 * shows as isbusy:1 in toString.
	 */
	private boolean m_isbusy = false;

	public TcpSockClient() {
	}

	/**
	 * 构造函数
	 * 
	 * @param host 主机ip
	 * @param port 主机端口
	 * 
	 * @return 无
	 */
	public TcpSockClient(String host, int port) {
		m_remote_host = host;
		m_remote_port = port;
	}

	public TcpSockClient(String host, int port, int recv_timeout_sec) {
		m_remote_host = host;
		m_remote_port = port;
		if (recv_timeout_sec > 0)
			m_recv_timeout_sec = recv_timeout_sec;
	}

	public TcpSockClient(String host, int port,
			int recv_timeout_sec, int nretry, int retry_wait_sec) {
		m_remote_host = host;
		m_remote_port = port;
		if (recv_timeout_sec > 0)	m_recv_timeout_sec = recv_timeout_sec;
		if (nretry > 0) m_retry_times = nretry;
		if (retry_wait_sec >= 0) m_retry_wait_sec = retry_wait_sec;
	}

	/*
	 * 默认开启，建立tcp连接
	 * 
	 * @param 无
	 * 
	 * @return 无
	 */
	public void open() throws KcException {
		// A socket that is still open is reused, so calling open repeatedly is harmless.
		if (null == m_sock_fd || m_sock_fd.isClosed()) {
			try {
				LogUtil.info(toString()+": starting connect");

				m_sock_fd = new Socket();
				// The same seconds value bounds both the connect and each later read, e.g. 30
				// gives 30000 ms for both.
				m_sock_fd.connect(new InetSocketAddress(m_remote_host, m_remote_port), m_recv_timeout_sec * 1000);
				m_sock_fd.setSoTimeout(m_recv_timeout_sec * 1000);

				m_lastupdate = System.currentTimeMillis();

				LogUtil.info(toString()+": connect successful");
			} catch (Exception e) {
				LogUtil.error(toString()+": connect failed: " + e.getMessage());

				// Resets the field to null so the next open or send builds a fresh socket instead
				// of reusing the failed one.
				close();
				throw new KcException(100211, e);
			}
		}
	}

	/*
	 * 关闭连接
	 * 
	 * @param 无
	 * 
	 * @return 无
	 */
	public void close() {
		if (null != m_sock_fd) {
			String address = toString();
			try {
				m_sock_fd.close();
				m_sock_fd = null;
				LogUtil.info(address+": closed");
			} catch (Exception e) {
				m_sock_fd = null;
				LogUtil.error(address+": close failed: " + e.getMessage());
			}

			// Zeroing the stamp makes close_timeout ignore this client until it is used again.
			m_lastupdate = 0;
		}
	}

	/*
	 * 关闭超时连接
	 * 
	 * @param timeout_sec 超时时间
	 * 
	 * @return 无
	 */
	public void close_timeout(int timeout_sec) {
		// A non-positive timeout disables the check; busy, closed or never-used clients are left
		// alone.
		if (timeout_sec<=0 || m_isbusy || isClosed() || 0==m_lastupdate) return;

		long current = System.currentTimeMillis();
		// A clock that moved backwards gives no usable idle time, so nothing is closed.
		if (current<=m_lastupdate) return;

		// Example: with timeout_sec 60 and 61000 ms since the last activity, 61000 > 60000 and the
		// socket is closed.
		if (current-m_lastupdate>timeout_sec*1000) {
			LogUtil.info(toString()+": timeout");
			close();
		}
	}
	
	/*
	 * 发送数据到网络
	 * 
	 * @param data 发送的数据
	 * @param offset 发送数据的起始位置
	 * @param len 发送数据的长度
	 * 
	 * @return 无
	 */
	public void send(byte[] data, int offset, int len) throws KcException {
		// Only data and offset are checked here; an empty array fails because offset 0 is not
		// below length 0.
		if (null == data || offset<0 || offset>=data.length) throw new KcException(100002);

		if (null == m_sock_fd || m_sock_fd.isClosed()) {
			LogUtil.info(toString()+": opening before send");
			open();
		}

		try {
			OutputStream os = m_sock_fd.getOutputStream();
			os.write(data, offset, len);
			os.flush();
			m_lastupdate = System.currentTimeMillis();

			LogUtil.info(toString()+": sended "+len);
		} catch (IOException e) {
			// The stamp is refreshed even on failure, so close_timeout counts a failed write as
			// activity.
			m_lastupdate = System.currentTimeMillis();

			LogUtil.error(toString()+": send failed: "+e.getMessage());
			throw new KcException(100212, e);
		}
	}
	
	/**
	 * Compares the last end.length bytes of data with end, e.g. data ending in "</msg>" matches
	 * end "</msg>".
	 */
	protected boolean isEndOf(byte[] data, byte[] end) {
		//check length of end if longer than data's
		if (data.length < end.length) return false;
		
		//check char one by one if equal with end
		for (int i=0; i<end.length; i++)
			if (data[data.length-end.length+i] != end[i]) return false;
		
		return true;
	}
	
	protected boolean isEndOfOmitSpace(byte[] data, byte[] end) {
		//check length of end if longer than data's
		if (data.length < end.length) return false;
		
		//get data's end if it is coding with space,\n,\r or \t
		int n;
		// Walks n back past trailing spaces, tabs, CR and LF, so "</msg>\r\n" is compared as if it
		// ended at ">".
		for (n=data.length; n>0; n--) {
			if (' '!=data[n-1] && '\t'!=data[n-1] && '\r'!=data[n-1] && '\n'!=data[n-1])
				break;
		}
		
		//check char one by one if equal with end
		if (n < end.length) return false;
		for (int i=0; i<end.length; i++)
			if (data[n-end.length+i] != end[i]) return false;
		
		return true;
	}

	/*
	 * 接收网络数据
	 * 
	 * @param endMsg 报文结束标志，为null时按读取长度判断结束
	 * 
	 * @return 接收到的数据，字节数组型
	 */
	public byte[] recv(byte[] endMsg) throws KcException {
		// recv never connects by itself; without an open socket it fails with 100214.
		if (null == m_sock_fd || m_sock_fd.isClosed()) throw new KcException(100214);

		int rlen = 0;
		byte[] rdata = new byte[8192];

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		boolean isEnd = false;
		int retry_num = 0; //number of read() return 0;

		try {
			InputStream in = m_sock_fd.getInputStream();

			do {
				// Each pass assumes the reply is complete unless a branch below clears isEnd.
				isEnd = true;
				rlen = in.read(rdata);
				m_lastupdate = System.currentTimeMillis();
				LogUtil.info(toString()+": read "+rlen);

				if (-1 == rlen)	//end of stream
					break;
				else if (0 == rlen) { //nothing has read
					// After more than 10 consecutive empty reads each retry sleeps 100 ms, and the
					// loop condition gives up once 30 are reached.
					if (++retry_num>10)
						try { Thread.sleep(100); } catch (Exception e) {}

					LogUtil.info(toString()+": read 0, retry_num "+retry_num);
					isEnd=false;
				} else {
					retry_num=0;

					buf.write(rdata, 0, rlen);
					LogUtil.info(toString()+": read total read "+buf.size());

					//end by endMsg
					if (null != endMsg) {
						// The whole buffer is checked, not just this chunk, so a marker split
						// across two reads is still found.
						if (!isEndOf(buf.toByteArray(), endMsg))
							isEnd = false;
					} else {
						// Without a marker, a read shorter than the 8192-byte chunk is taken as
						// the end, while a full chunk may have more behind it.
						if (rdata.length == rlen) isEnd = false;
					}
				}
			} while (!isEnd && retry_num<30);

		} catch (Exception e) {
			m_lastupdate = System.currentTimeMillis();

			//end by length: the reply filled the buffer exactly and nothing more came
			if (null == endMsg && e instanceof SocketTimeoutException && buf.size() > 0)
				return buf.toByteArray();

			LogUtil.error(toString()+": read failed: "+e.getMessage());
			throw new KcException(100213, e);
		}

		// A stream that ended before any byte arrived counts as a failed read.
		if (0 == buf.size()) throw new KcException(100213);

		return buf.toByteArray();
	}

	/*
	 * 发送报文到服务端并返回接收到的数据
	 * 
	 * @param data 发送的数据
	 * @param len 发送的数据长度
	 * 
	 * @return 接收到的数据，字节数组
	 */
	public byte[] sendAndRecv(String data) throws KcException {
		// The String overloads encode with the platform default charset; no endMsg means the reply
		// ends by length.
		return sendAndRecv(data.getBytes(), 0, data.getBytes().length, (byte[])null);
	}
	public byte[] sendAndRecv(String data, String endMsg) throws KcException {
		return sendAndRecv(data.getBytes(), 0, data.getBytes().length, endMsg.getBytes());
	}
	public byte[] sendAndRecv(byte[] data) throws KcException {
		return sendAndRecv(data, 0, data.length, (byte[])null);
	}
	public byte[] sendAndRecv(byte[] data, byte[] endMsg) throws KcException {
		return sendAndRecv(data, 0, data.length, endMsg);
	}

	public byte[] sendAndRecv(byte[] data, int offset, int len, byte[] endMsg) throws KcException {

		// Attempts run while nretry ≤ maxretry, so the default 5 gives up to 6 send/recv rounds.
		int maxretry = m_retry_times>0?m_retry_times:1;
		int nretry=0;
		byte[] retdata = null;
		String address="";

		if (null == data || offset<0 || offset>=data.length) throw new KcException(100002);

		while (nretry<=maxretry) {
			try {
				// The address is captured before each step because close in the handler would make
				// toString report a null socket.
				address=toString();

				send(data, offset, len);

				address = toString();
				retdata = recv(endMsg);

				return retdata;
			} catch (KcException e) {
				// Closing ensures the next attempt's send reconnects instead of reusing a
				// half-used stream.
				close();

				// The first failure retries at once, middle failures sleep m_retry_wait_sec, and
				// the last one is logged as an error.
				if (nretry > 0 && nretry < maxretry && m_retry_wait_sec>0) {
					LogUtil.warn(address+": sendAndRecv failed "+e.getErrorNo()+", retry "+nretry+", sleep "+m_retry_wait_sec+" seconds and try again");
					try { Thread.sleep(m_retry_wait_sec * 1000); } catch (Exception e1) {}
				} else if (maxretry==nretry)
					LogUtil.error(address+": sendAndRecv failed "+e.getErrorNo()+", reached max retry "+nretry);
				else
					LogUtil.warn(address+": sendAndRecv failed "+e.getErrorNo()+", retry "+nretry+" and not sleep");

				nretry++;
			}
		}

		// Reached only after every attempt failed; the last cause is available only in the log.
		throw new KcException(100215);
	}

	public int getRemotePort() {
		return m_remote_port;
	}

	public String getRemoteHost() {
		return m_remote_host;
	}

	public void setRemotePort(int i) {
		m_remote_port = i;
	}

	public void setIP(String host) {
		m_remote_host = host;
	}

	public void setTimeoutSec(int timeout_sec) {
		if (timeout_sec > 0)	m_recv_timeout_sec = timeout_sec;
	}

	public void setRetry(int nretry, int retry_wait_sec) {
		if (nretry > 0) m_retry_times = nretry;
		if (retry_wait_sec >= 0) m_retry_wait_sec = retry_wait_sec;
	}

	public int getTimeoutSec() {
		return m_recv_timeout_sec;
	}

	public String getLocalAddress() {
		// An empty string stands for "not connected".
		if (null == m_sock_fd || m_sock_fd.isClosed()) return "";
		return m_sock_fd.getLocalAddress().getHostAddress()+":"+m_sock_fd.getLocalPort();
	}

	public void setBusy(boolean isbusy) {
		m_isbusy = isbusy;
	}

	public boolean isBusy() {
		return m_isbusy;
	}

	public boolean isClosed() {
		if (null == m_sock_fd) return true;
		return m_sock_fd.isClosed();
	}

	/**
	 * Builds a state tag, e.g. "[sock is null] [0][isbusy:0]" for a client that was never opened.
	 */
	public String toString() {
		StringBuffer sbuf = new StringBuffer();

		if (null == m_sock_fd) {
			sbuf.append("[sock is null] ");
		} else if (m_sock_fd.isClosed()) {
			sbuf.append("[sock is closed] ");
		} else if (!m_sock_fd.isConnected()) {
			sbuf.append("[sock is unconnected] ");
		} else {
			sbuf.append("["+getLocalAddress()+"]");
		}

		sbuf.append("["+m_lastupdate+"]");
		if (m_isbusy)
			sbuf.append("[isbusy:1]");
		else
			sbuf.append("[isbusy:0]");

		return sbuf.toString();
	}

	/**
	 * Manual test that sends the same large request 50 times on one client, then prints the last
	 * reply and the final state.
	 */
	public static void main(String args[]) throws Exception {
		//test sendAndRecv
		byte[] oridata = new byte[81920];
		// The payload is the Base64 text of an 81920-byte array, which makes the request span many
		// 8192-byte reads.
		String b64ori = new String(Base64.encode(oridata));

		StringBuffer req = new StringBuffer();
		req.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>");
		req.append("<msg><msg_head><msg_type>0</msg_type><msg_id>1007</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head><msg_body>");
		req.append("<origin_data_len>");
		req.append(b64ori.length());
		req.append("</origin_data_len>");
		req.append("<origin_data>");
		req.append(b64ori);
		req.append("</origin_data>");
		req.append("</msg_body></msg>");

		TcpSockClient sclient = new TcpSockClient("192.168.171.8", 5000, 10);
		System.currentTimeMillis();
		byte[] resp=null;
		for (int i=0; i<50; i++) {
			// The "</msg>" marker makes recv stop at the closing tag of the reply.
			resp = sclient.sendAndRecv(req.toString(), new String("</msg>"));
			try { Thread.sleep(200); } catch (Exception e) {}
		}
		System.out.println("recved["+resp.length+"]: " + new String(resp));
		sclient.close();
		System.out.println(sclient.toString());
	}
}
