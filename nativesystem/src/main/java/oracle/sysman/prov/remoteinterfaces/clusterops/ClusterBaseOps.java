package oracle.sysman.prov.remoteinterfaces.clusterops;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.prov.remoteinterfaces.exception.ClusterException;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Commands;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Constants;
import oracle.sysman.prov.remoteinterfaces.nativesystem.SystemFactory;

/**
 * Operations on the local node: running a command line, and telling which SSH flavour (OpenSSH or
 * Tectia) the local client and a server are.
 */
public class ClusterBaseOps implements Constants
{
  private static final String TECTIA = "Tectia";

  public static ClusterBaseOps getInstance()
  {
    return new ClusterBaseOps();
  }

  /** Runs the line through /bin/sh -c; a non-zero exit is a ClusterException carrying the output. */
  public String runCmdOnLocalNode(String command) throws ClusterException, FatalException
  {
    String output = null;
    int status;
    try
    {
      Process p = new ProcessBuilder("/bin/sh", "-c", command).redirectErrorStream(true).start();
      p.getOutputStream().close();
      output = new String(p.getInputStream().readAllBytes());
      status = p.waitFor();
    }
    catch (IOException e)
    {
      throw new FatalException(e);
    }
    catch (InterruptedException e)
    {
      throw new FatalException(e);
    }
    if (status != 0)
    {
      throw new ClusterException("PROV-16004", OiixResourceBundle.getString(RUNTIME_RES, "PROV-16004",
                                                                            new Object[] { command, String.valueOf(status), output }));
    }
    return output;
  }

  /** Whether the local ssh client (SSH_PATH -V) is Tectia. */
  public boolean isClientSSH2() throws FatalException, ClusterException
  {
    String ssh = new Commands().createInstance(SystemFactory.s_localPlatId).getValue("SSH_PATH");
    return runCmdOnLocalNode(ssh + " -V 2>&1").indexOf(TECTIA) != -1;
  }

  /** Whether the identification line of the server at host:port says Tectia. */
  public static boolean isServerSSH2(String host, int port) throws FatalException
  {
    try
    {
      Socket s = new Socket(host, port);
      try
      {
        s.setSoTimeout(30000);
        String id = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
        return id != null && id.indexOf(TECTIA) != -1;
      }
      finally
      {
        s.close();
      }
    }
    catch (IOException e)
    {
      throw new FatalException(e);
    }
  }

  /** Nothing is held between calls, so this may be called any number of times. */
  public void shutdown()
  {
  }
}
