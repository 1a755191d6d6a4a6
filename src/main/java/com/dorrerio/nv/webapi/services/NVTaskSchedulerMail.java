/*
 * Sends one HTML email with a single file attachment over SMTP, reporting success as a boolean.
 * Host, port, auth, STARTTLS and SSL-trust values start from defaults, and each is replaced by its
 * config value when that value is not blank. The configured username serves both as the login and
 * as the sender address.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class NVTaskSchedulerMail {

  private static final String className = "NVTaskSchedulerMail";

  /**
   * Raised only for missing credentials and caught by the method's own catch, so it always ends as
   * a false return.
   */
  private static class MailAuthentication extends Exception{

    MailAuthentication (String emailMessage){
      super(emailMessage);
    }
}

  public boolean sendEmailWithAttachments(String WRITE_TO, String subject, String BODY, String ATTACHMENT_FILE) {
    try {
      String userName = Config.getValue("username");
      String password = Config.getValue("password");
      String hostname = "smtp.mailhost.example";
      String port = "25";
      String tlsEnable = "false";
      String trustAnyCertificate = "false";
      String authentication = "true";

      // Each override is applied only when the trimmed config value is non-empty, so a blank entry
      // keeps the default.
      String tmpHostName = Config.getValue("mail.smtp.host");
      if (!tmpHostName.trim().equals(""))
        hostname = tmpHostName;
    
      String tmpPort = Config.getValue("mail.smtp.port");
      if (!tmpPort.trim().equals(""))
        port = tmpPort;
      
      String tmpAuth = Config.getValue("mail.smtp.auth");
      if (!tmpAuth.trim().equals(""))
        authentication = tmpAuth;
      
      // Only the exact string "true" requires credentials; any other auth value lets empty
      // credentials through.
      if(authentication.equals("true") && (userName.equals("") || password.equals("")))
      {
        throw  new MailAuthentication("User Name and Password is Missing. Add username and password keyword in config.ini");
      }

      String tmpTls = Config.getValue("mail.smtp.starttls.enable");
      if (!tmpTls.trim().equals(""))
        tlsEnable = tmpTls;

      String tmpTrust = Config.getValue("mail.smtp.ssl.trust");
      if (!tmpTrust.trim().equals(""))
        trustAnyCertificate = tmpTrust;
    
      Properties props = new Properties();
      props.put("mail.smtp.host", hostname);
      props.put("mail.smtp.port", port);
      props.put("mail.smtp.auth",authentication);
      props.put("mail.smtp.starttls.enable", tlsEnable);
      props.put("mail.user", userName);
      props.put("mail.password", password);
      props.put("mail.smtp.ssl.trust", trustAnyCertificate);

     
      // The authenticator hands the same username and password to the mail session whenever the
      // server requests a login.
      Session session = Session.getInstance(props,new Authenticator() {
        protected PasswordAuthentication getPasswordAuthentication() {
          return new PasswordAuthentication(userName, password);
        }
      });
      
      Message msg = new MimeMessage(session);
      // The sender address is the login name, so the username must parse as an email address, or
      // the catch returns false.
      msg.setFrom(new InternetAddress(userName));
      InternetAddress[] toAddress = { new InternetAddress(WRITE_TO) };
      msg.setRecipients(Message.RecipientType.TO, toAddress);

      // Message subject
      msg.setSubject(subject);

      msg.setSentDate(new Date());

      MimeBodyPart bp = new MimeBodyPart();
      bp.setContent(BODY, "text/html");

      Multipart mp = new MimeMultipart();
      mp.addBodyPart(bp);

      // The HTML body is added before the file, so mail clients show the body first with the file
      // as a separate part.
      MimeBodyPart fileBodyPart = new MimeBodyPart();
      fileBodyPart.attachFile(ATTACHMENT_FILE);
      mp.addBodyPart(fileBodyPart);

      msg.setContent(mp);

      Transport.send(msg);

      return true;
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      Log.stackTraceLog(className, "sendEmailWithAttachments", "", "", "Exception : ", e);
      return false;
    }
  }
}
