package oracle.sysman.prov.ssh;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Properties;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.prov.remoteinterfaces.exception.CommandException;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Commands;

/*
* A class is used for running remote command using ssh.
*/
 
public class RunCommand {
  private int m_exitVal  = 0;
  private String m_out  = null;
  private String m_user = null;
  private String m_host = null;
  private UserInfo ui   = null;
  private String error = "An error occured which will cause the program to abort. Refer to latest Log file that was supplied while running the program. The Log file would created by name logfilename-<currentdatetime>";
  private String r_error = null;
  private int m_port = SSHSetupConstant.SSHPORT;
  private boolean m_bLog = true;
  private boolean scpTectia = false;
  
  //constructor-- you need to pass the hostname, username and password
  public RunCommand(String host, String user, String password){
      m_host = host;
      m_user = user;
      ui     = new RunCommandUserInfo(password);
  }
  public RunCommand(String host, String user, String password, String passphrase, boolean confirm){
      this(host, user, password);
  }
  public RunCommand(String host, String user, String password, int sshport, boolean bLog, boolean tectia) {
      this(host, user, password,sshport,bLog);
      scpTectia = tectia;
  }
  //constructor-- you need to pass the hostname, username, password and ssh port
  public RunCommand(String host, String user, String password, int sshport){
          this(host, user, password);
          m_port = sshport;
  }
  public RunCommand(String host, String user, String password, boolean bLog){
          this(host, user,password);
          m_bLog = bLog;
  }
  public RunCommand(String host, String user, String password, int sshport, boolean bLog){
	    this(host, user,password,sshport);
	    m_bLog = bLog;
  }

  /**
   * Either argument may be null, because a failure can happen before the session or channel
   * exists.
   */
  private void cleanup(Channel ch, Session sess){
	  if(ch != null) ch.disconnect();
	  if(sess != null) sess.disconnect();
  }

  // Run the command on the remote host over ssh.
  // Output of the command is stored to m_out
  // ErrCode is stored to m_exitVal 
   public void runCommand(String command) throws CommandException {
     Channel channel=null;
     Session session = null;
     m_out = null; r_error = null; m_exitVal = 0;
     try{
        JSch jsch=new JSch();
        // JSch.setLogger is static, so setting this property turns on debug logging for every JSch
        // session in the JVM, not just this one.
        if(Boolean.getBoolean("oracle.sysman.prov.logJschDebug")) {
        	JSch.setLogger(new RunCommandLogger());
        }

        session = jsch.getSession(m_user, m_host, m_port);
        // Log the host and the command if logging is enabled.
        if (this.m_bLog) {  	
          OiiolTextLogger.appendText("[" + m_host + "]");
          OiiolTextLogger.appendText(command);
        }

        // This runs after the command is logged, so the password added for Tectia is never written
        // to the log.
        if (this.scpTectia) {
          char password[] = ui.getPassword().toCharArray();
          command = SSHSetupUtil.addPassword(command, password);
        }
        Properties config = new Properties();
        // JSch tries these methods in this order. The password from the constructor, held by the
        // UserInfo, is only used if public key authentication fails.
        config.put("PreferredAuthentications", "publickey,keyboard-interactive,password");
        session.setConfig(config);
        session.setUserInfo(ui);
        session.connect();

        // The error stream and the input stream must both be set up before channel.connect(), or
        // early output can be lost.
        channel=session.openChannel("exec");
        ((ChannelExec)channel).setCommand(command);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ((ChannelExec)channel).setErrStream(bo);
      InputStream in=channel.getInputStream();
      channel.connect();
  
      // Put everytihng in a buffer.
      StringBuffer buf = new StringBuffer();
      byte[] tmp=new byte[1024];
      while(true){
        // Taken before reading, so that once it is true all the output is already buffered.
        boolean closed = channel.isClosed();
        // available() only reports data already buffered, so this inner loop never blocks. The
        // outer loop polls once a second until the channel closes.
        while(in.available()>0){
          int i=in.read(tmp, 0, 1024);
          if(i<0) {
	       //Got the end of stream. Trim the last character.
	       int buflen = buf.length();
	       buf.deleteCharAt(buflen-1);
	       break;
	  } else {
        	  // Bytes are decoded with the platform default charset.
        	  buf.append(new String(tmp, 0, i));
          }
        }
        
        // Now get the buffer length to see if the output
        // ends with a line separator
         int buflen = buf.length(); 
	   // Only the first character of the local line separator is checked, and at most one
	   // character is removed, at the end of the whole output. With "\n", output "ok\n" becomes "ok".
	   if (buflen > 0 && closed) {
	      char lastChar = buf.charAt(buflen-1);
	      String ls = System.getProperty("line.separator");
	      char line_sep_char = ls.charAt(0);
	      if (lastChar == line_sep_char) {
	         buf.deleteCharAt(buflen-1);
	      }
	    }
        
        // The exit status is only meaningful once the channel has closed. Before that, JSch
        // reports -1.
        if(closed){
          m_exitVal = channel.getExitStatus();
          r_error = bo.toString();
          if (this.m_bLog) {
            OiiolTextLogger.appendText("Exit-status: "+channel.getExitStatus());
            if(r_error != null)
               OiiolTextLogger.appendText("Error: "+r_error);
          }
          channel.disconnect();
          session.disconnect();
          
          //Put the read token to string.
          m_out = buf.toString();
          break;
        }
        // An interrupt keeps the thread's interrupt flag and ends the command as a failure.
        try { Thread.sleep(1000); }
          catch (InterruptedException ee) { 
            if (this.m_bLog) {
              OiiolTextLogger.writeToLogAndConsole(error);
              OiiolTextLogger.appendException(ee);
            }
            Thread.currentThread().interrupt();
            throw ee;
          }
      }
      
    } catch (Exception e) {
      if (this.m_bLog) {
        OiiolTextLogger.writeToLogAndConsole(error);
        OiiolTextLogger.appendException(e);
        OiiolTextLogger.appendText(m_out);
      }
      String failedNodes = m_host;
      cleanup(channel, session);
      // Any failure, including authentication or a dropped connection, is reported as PROV-16011
      // against this host, carrying the original message.
      throw new CommandException(failedNodes, "PROV-16011",e.getMessage());
    }     
    if (this.m_bLog) {
      OiiolTextLogger.appendText(m_out);
      OiiolTextLogger.appendText("");
    }
  }
  
  
  public String getOutput () {
  	return getOutput (true);
   	
  }  
 public String getOutput (boolean bIgnore) {
  	 // Passing false returns the raw output. The default path filters it through replaceErrString
  	 // and appends "\n", or returns just "\n" if that throws. Null stays null.
  	 if (bIgnore == false) return m_out;
  	 if (m_out == null) return m_out;
  	 //Now out is not null to process
  	 //bIgnore should be true at the moment
  	 String temp="";
  	 try {
	  	 Commands co = new Commands();
	  	 temp = co.replaceErrString(m_out);
  	 } catch (FatalException fe) {
  	 	 // fall back to an empty string
  	 }
  	 
  	 return temp + "\n";
  	
  }
  
  /**
   * Holds 0 until a command has completed.
   */
  public int getExitCode () {
  	return m_exitVal;
  	
  }
  
  public String getError() {
  	return getError(true);
  }
  public String getError(boolean bIgnore) {
	 // Same rules as getOutput(boolean), applied to the captured standard error.
	 if (bIgnore == false) return r_error;
  	 if (r_error == null) return r_error;
  	 //Now error is not null to process
  	 //bIgnore should be true at the moment
  	 String temp="";
  	 try {
	  	 Commands co = new Commands();
	  	 temp = co.replaceErrString(r_error);
  	 } catch (FatalException fe) {
  	 	 // fall back to an empty string
  	 }
  	 
  	 return temp + "\n";
  }
  
 
  // Runs the command with cmdArgs appended, feeding cmdInput to its standard input.
  public void runCommand(String command, String cmdArgs, String cmdInput) throws CommandException {
    Channel channel=null;
    Session session = null;
    m_out = null; r_error = null; m_exitVal = 0;
    try {
       String SPACE = " ";
       JSch jsch=new JSch();
       if(Boolean.getBoolean("oracle.sysman.prov.logJschDebug")) {
       	JSch.setLogger(new RunCommandLogger());
       }
       session = jsch.getSession(m_user, m_host, m_port);
	  Properties config = new Properties();
      config.put("PreferredAuthentications", "publickey,keyboard-interactive,password");
      session.setConfig(config);
      session.setUserInfo(ui);
      session.connect();

      channel=session.openChannel("exec");
      String rcommand = command;
      // A null cmdArgs sends the command unchanged. Otherwise it is joined to the command with a
      // single space.
      if(cmdArgs != null ) {
          rcommand = command+SPACE+cmdArgs;
      }
      ((ChannelExec)channel).setCommand(rcommand);
     
      // populate the input stream
      byte[] cmdbuf = cmdInput.getBytes();
      ByteArrayInputStream bi = new ByteArrayInputStream(cmdbuf);
      channel.setInputStream(bi);
      
      //Now set the error stream
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      ((ChannelExec)channel).setErrStream(bo);
      
      InputStream in=channel.getInputStream();
      
      channel.connect();
      // Log the host and the command if logging is enabled.
      if (this.m_bLog) {
      	OiiolTextLogger.appendText("[" + m_host + "]");
      	OiiolTextLogger.appendText(rcommand);
      }

      StringBuffer buf = new StringBuffer();
      byte[] tmp=new byte[1024];
      while(true){
        boolean closed = channel.isClosed();
        while(in.available()>0){
          int i=in.read(tmp, 0, 1024);
          if(i<0) {
	       //Got the end of stream. Trim the last character.
	       int buflen = buf.length();
	       buf.deleteCharAt(buflen-1);
	       break;
	  } else {
        	  buf.append(new String(tmp, 0, i));
          }
        } 
        
        // Now get the buffer length to see if the output
        // ends with a line separator
         int buflen = buf.length(); 
         if (buflen > 0 && closed) {
	      char lastChar = buf.charAt(buflen-1);
	      String ls = System.getProperty("line.separator");
	      char line_sep_char = ls.charAt(0);
	      if (lastChar == line_sep_char) {
		//Get rid of the extra new line at the end
		//Last char at length-1 is a new line character just remove it.
	         buf.deleteCharAt(buflen-1);
	      }
	}
        
        if(closed){
          m_exitVal = channel.getExitStatus();
          r_error = bo.toString();
          if (this.m_bLog) {
          	OiiolTextLogger.appendText("Exit-status: "+channel.getExitStatus());
          	if(r_error != null)
          		OiiolTextLogger.appendText("Error: "+r_error);
          }
          channel.disconnect();
          session.disconnect();
          //Put the read token to string.
          m_out = buf.toString();
          break;
        }
        try { Thread.sleep(1000); }
        catch (InterruptedException ee) { 
          if (this.m_bLog) {
            OiiolTextLogger.writeToLogAndConsole(error);
            OiiolTextLogger.appendException(ee);
          }
          Thread.currentThread().interrupt();
          throw ee;
        }
      }
    } catch (Exception e){
      if (this.m_bLog) {
        OiiolTextLogger.writeToLogAndConsole(error);
        OiiolTextLogger.appendException(e);
        OiiolTextLogger.appendText(m_out);
      }
      String failedNodes = m_host;
      cleanup(channel, session);
      throw new CommandException(failedNodes, "PROV-16011",e.getMessage());
    } 
    if (this.m_bLog) {
      OiiolTextLogger.appendText(m_out);
      OiiolTextLogger.appendText("");
    }
  }
  
}
