/*
 * Holds the app's single XMPP connection, built once in a private constructor when the class
 * loads. It uses the host on port 5222, the service name from MainService.IM_SERVER_NAME minus its
 * first character, TLS with a BKS trust store from the system certificate directory, SASL, and
 * automatic reconnection. Callers use getInstance, then connectServer before loginChat or
 * createAccount, and disConnectServer to close. Account names and passwords are longs sent as
 * decimal strings.
 */
package com.zensaro.doudou.youth.chat;

import com.zensaro.doudou.youth.services.MainService;
import com.zensaro.doudou.youth.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class XMPPConnectionManager {
	private static final String CERT_DIR = "/system/etc/security/";
	// 获取证书
	private static final String CERT_FILE = "cacerts.bks";
	public static final String HOST = "xmpp.example";
	// 获取单例对象
	private static final XMPPConnectionManager xmppConnectionManager = new XMPPConnectionManager();
	private XMPPConnection connection = null;
	private ConnectionConfiguration connConfig = null;
	boolean logined = true;

	/**
	 * 初始化 IM 服务器连接
	 */
	private XMPPConnectionManager() {
		// 创建连接信息
		connConfig = new ConnectionConfiguration(HOST, 5222, MainService.IM_SERVER_NAME.substring(1));
		// This is a global Smack setting, so the 15-second reply timeout applies to every
		// connection in the process.
		SmackConfiguration.setPacketReplyTimeout(15000);
		// 设置可以断开后重连
		connConfig.setReconnectionAllowed(true);
		// With the enabled mode, TLS is used when the server offers it but is not demanded.
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		// SASL 验证
		connConfig.setSASLAuthenticationEnabled(true);
		// 配置证书
		connConfig.setTruststorePath(CERT_DIR + CERT_FILE);
		connConfig.setTruststorePassword("changeit");
		connConfig.setTruststoreType("bks");

		// Only constructs the connection. Nothing talks to the server until connectServer is
		// called.
		connection = new XMPPConnection(connConfig);
	}

	/**
	 * 获取当前类的实例
	 * 
	 * @return 当前实例
	 */
	public static synchronized XMPPConnectionManager getInstance() {
		return xmppConnectionManager;
	}

	/**
	 * 登录im server
	 * 
	 * @param loginName
	 *            帐号
	 * @param passwd
	 *            密码
	 * @throws XMPPException
	 */
	public void loginChat(long loginName, long passwd) throws XMPPException {
		// 连接登录
		connection.login(String.valueOf(loginName), String.valueOf(passwd));
	}

	/**
	 * 连接服务器
	 * 
	 * @throws XMPPException
	 */
	public void connectServer() throws XMPPException {
		connection.connect();
	}

	/**
	 * 创建IM帐号
	 * 
	 * @param accountName
	 * @param passwd
	 * @throws XMPPException
	 */
	public void createAccount(long accountName, long passwd)
			throws XMPPException {
		// Registration attributes are sent with empty name and email values.
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "");
		map.put("email", "");

		connection.getAccountManager().createAccount(
				String.valueOf(accountName), String.valueOf(passwd), map);
	}

	/**
	 * 断开与服务器的连接
	 */
	public void disConnectServer() {
		// After this, connectServer must be called again before any further login or account call.
		LogUtils.i("IM", "disConnected of");
		connection.disconnect();
	}

	public XMPPConnection getConnection() {
		return connection;
	}
}
