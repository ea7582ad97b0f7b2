package oracle.sysman.prov.remoteinterfaces.result;

/**
 * What a command gave back: its exit status, output and error output.
 */
public class CommandResult
{
  private int m_status;
  private String m_output = null;
  private String m_error = null;

  public CommandResult(int status, String output, String error)
  {
    m_status = status;
    m_output = output;
    m_error = error;
  }

  public int getStatus()
  {
    return m_status;
  }

  public String getOutput()
  {
    return m_output;
  }

  public String getError()
  {
    return m_error;
  }
}
