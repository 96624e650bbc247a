/*
 * Sends crash logs over SMTP with a login, as a multipart mail whose text part names the device
 * and which carries one attachment per log file. Each call to sendFiles builds a new session from
 * the values the setters stored.
 */
package com.peldetro.logreport.upload.email;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 邮件上报：把日志文件作为附件，经设置的 SMTP 服务器发给接收人（端口 465 走 SSL）。
 */
public class EmailReporter {

	private final Context mContext;
	private String mReceiver;
	private String mSender;
	private String mSendPassword;
	private String mSMTPHost;
	private String mPort;

	public EmailReporter(Context context) {
		mContext = context;
	}

	public void setReceiver(String receiver) {
		mReceiver = receiver;
	}

	public void setSender(String sender) {
		mSender = sender;
	}

	public void setSendPassword(String sendPassword) {
		mSendPassword = sendPassword;
	}

	public void setSMTPHost(String host) {
		mSMTPHost = host;
	}

	public void setPort(String port) {
		mPort = port;
	}

	/**
	 * 发送日志，成功返回 true
	 */
	public boolean sendFiles(File[] logs) {
		Properties props = new Properties();
		// Properties rejects null values and these puts are outside the try, so an unset host or
		// port throws instead of returning false.
		props.put("mail.smtp.host", mSMTPHost);
		props.put("mail.smtp.port", mPort);
		props.put("mail.smtp.auth", "true");
		// SSL is turned on only when the port is exactly "465"; any other port, such as "587" or
		// "25", connects without it.
		props.put("mail.smtp.ssl.enable", String.valueOf("465".equals(mPort)));
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(props));
			message.setFrom(new InternetAddress(mSender));
			// parse accepts a comma-separated list, so one receiver string can name several
			// addresses.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mReceiver));
			message.setSubject(mContext.getPackageName() + " 崩溃日志", "UTF-8");
			MimeMultipart content = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE, "UTF-8");
			content.addBodyPart(text);
			for (File log : logs) {
				MimeBodyPart part = new MimeBodyPart();
				part.attachFile(log);
				content.addBodyPart(part);
			}
			message.setContent(content);
			// The sender address doubles as the login user name.
			Transport.send(message, mSender, mSendPassword);
			return true;
		} catch (Exception e) {
			Log.e("LogReport", "发送日志失败", e);
			// Any failure, from a bad address to a refused login, gives false, and LogReport then
			// keeps the files.
			return false;
		}
	}
}
