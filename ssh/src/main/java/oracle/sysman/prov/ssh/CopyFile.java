/*
 * Copies one file between this host and a remote one over ssh, opening a fresh JSch session and
 * exec channel for each copy and speaking the scp protocol with the remote scp. scpTo runs it in
 * sink mode: it waits for the remote ready byte, then sends a time line, a C header, the bytes and
 * a zero, checking an acknowledgement after each. scpFrom runs it in source mode: it sends a zero,
 * reads the C header, acknowledges it, reads exactly the announced size, and then trades final
 * acknowledgements. Any failure becomes a CommandException, and the channel and session are always
 * closed.
 */
package oracle.sysman.prov.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.prov.remoteinterfaces.exception.CommandException;

/**
 * Copies a file to or from a remote host over ssh, running the remote scp in sink (-p -t) or
 * source (-f) mode on a JSch exec channel.
 */
public class CopyFile
{
    private String m_host = null;
    private String m_user = null;
    private String m_password = null;
    private String m_scpPath = null;
    /**
     * The only constructor always replaces this default with its port argument.
     */
    private int m_port = SSHSetupConstant.SSHPORT;

    public CopyFile(String host, String user, String password, String scpPath, int port)
    {
        m_host = host;
        m_user = user;
        m_password = password;
        m_scpPath = scpPath;
        m_port = port;
    }

    /** Copies the local file to the remote path, keeping its times. */
    public void scpTo(String localFile, String remoteFile) throws CommandException
    {
        Session session = null;
        ChannelExec channel = null;
        try
        {
            session = connect();
            // SCP_TO_ARGS is appended with no separator, so the constant carries its own spacing
            // before remoteFile.
            channel = open(session, m_scpPath + SSHSetupConstant.SCP_TO_ARGS + remoteFile);
            OutputStream out = channel.getOutputStream();
            InputStream in = channel.getInputStream();
            channel.connect();
            // In sink mode the remote scp speaks first, with a zero byte once it is ready.
            checkAck(in);

            File f = new File(localFile);
            // scp takes times in seconds: 5000 ms gives T5 0 5 0, with modification and access
            // time both set to the file's modification time.
            long time = f.lastModified() / 1000;
            send(out, in, "T" + time + " 0 " + time + " 0\n");
            // Mode 0644 is sent whatever the local mode is; the size and the file's last name part
            // tell the sink how many bytes follow and what to call them.
            send(out, in, "C0644 " + f.length() + " " + f.getName() + "\n");
            FileInputStream fis = new FileInputStream(f);
            fis.transferTo(out);
            fis.close();
            // A zero byte ends the data, and the remote answers with its own acknowledgement.
            out.write(0);
            out.flush();
            checkAck(in);
            out.close();
        }
        catch (Exception e)
        {
            // Every failure, an error line from the remote scp included, is logged and rethrown
            // with the host and the action.
            throw failed("scp " + localFile + " to " + m_host + ":" + remoteFile, e);
        }
        finally
        {
            disconnect(channel, session);
        }
    }

    /** Copies the remote file to the local path. */
    public void scpFrom(String remoteFile, String localFile) throws CommandException
    {
        Session session = null;
        ChannelExec channel = null;
        try
        {
            session = connect();
            // Here a space separates the path from SCP_FROM_ARGS, and remoteFile follows the
            // arguments directly.
            channel = open(session, m_scpPath + " " + SSHSetupConstant.SCP_FROM_ARGS + remoteFile);
            OutputStream out = channel.getOutputStream();
            InputStream in = channel.getInputStream();
            channel.connect();
            // In source mode this side speaks first: a zero byte tells the remote scp to start
            // sending.
            out.write(0);
            out.flush();

            // "C<mode> <size> <name>\n", or an error from the remote scp
            int c = checkAck(in);
            String header = readLine(in);
            // Only a C header is accepted; any other first byte, such as a T time line, fails the
            // copy.
            if (c != 'C')
                throw new IOException("unexpected reply from scp: " + (char) c + header);
            // For a header C0644 12 name, the second space-separated field gives a size of 12.
            long size = Long.parseLong(header.split(" ")[1]);
            // Acknowledging the header makes the remote send the file bytes.
            out.write(0);
            out.flush();

            FileOutputStream fos = new FileOutputStream(localFile);
            byte[] buf = new byte[8192];
            while (size > 0)
            {
                // Reading no more than is still owed keeps the trailing acknowledgement out of the
                // file; e.g. 10000 bytes come in reads of at most 8192, then the rest.
                int n = in.read(buf, 0, (int) Math.min(buf.length, size));
                if (n < 0)
                    throw new IOException("scp ended early");
                fos.write(buf, 0, n);
                size -= n;
            }
            fos.close();
            // The remote's status byte follows the data; sending a zero in reply ends the
            // exchange.
            checkAck(in);
            out.write(0);
            out.flush();
        }
        catch (Exception e)
        {
            throw failed("scp " + m_host + ":" + remoteFile + " to " + localFile, e);
        }
        finally
        {
            disconnect(channel, session);
        }
    }

    private Session connect() throws Exception
    {
        Session session = new JSch().getSession(m_user, m_host, m_port);
        Properties config = new Properties();
        // Authentication is limited to the methods named in AUTHENTICATION_VALUE.
        config.put("PreferredAuthentications", SSHSetupConstant.AUTHENTICATION_VALUE);
        session.setConfig(config);
        // Prompts during login go to RunCommandUserInfo, which is given the password.
        session.setUserInfo(new RunCommandUserInfo(m_password));
        session.connect();
        return session;
    }

    private static ChannelExec open(Session session, String command) throws Exception
    {
        // Every remote scp command is written to the setup log before it runs.
        OiiolTextLogger.appendText(command);
        ChannelExec channel = (ChannelExec) session.openChannel("exec");
        channel.setCommand(command);
        return channel;
    }

    private static void send(OutputStream out, InputStream in, String line) throws IOException
    {
        out.write(line.getBytes());
        out.flush();
        checkAck(in);
    }

    /**
     * Reads scp's reply: 0 is success, 1 and 2 are followed by an error line. Any other byte is
     * returned for the caller to read.
     */
    private static int checkAck(InputStream in) throws IOException
    {
        int b = in.read();
        // After 1 or 2 the rest of the line is the error text, which becomes the exception
        // message.
        if (b == 1 || b == 2)
            throw new IOException(readLine(in));
        if (b == -1)
            throw new IOException("scp ended without a reply");
        // Other bytes, such as C, are returned so scpFrom can read a header.
        return b;
    }

    private static String readLine(InputStream in) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        int c;
        // Each byte becomes one char, and the newline or end of stream ends the line without being
        // kept.
        while ((c = in.read()) != '\n' && c != -1)
            sb.append((char) c);
        return sb.toString();
    }

    private CommandException failed(String what, Exception e)
    {
        OiiolTextLogger.appendText(what + " failed");
        OiiolTextLogger.appendException(e);
        return new CommandException(m_host, "PROV-16011", what + ": " + e.getMessage());
    }

    private static void disconnect(ChannelExec channel, Session session)
    {
        // Either may still be null when connect or open failed before it was set.
        if (channel != null)
            channel.disconnect();
        if (session != null)
            session.disconnect();
    }
}
