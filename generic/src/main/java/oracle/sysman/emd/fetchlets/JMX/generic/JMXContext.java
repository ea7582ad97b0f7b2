package oracle.sysman.emd.fetchlets.JMX.generic;

import java.util.Arrays;

import javax.management.MBeanServerConnection;

/**
 * What a JMX row set is fetched with: the server connection, the column definitions, the
 * operation with its arguments and signature (none: the columns are attributes), and the view.
 */
public class JMXContext
{
  public JMXContext(MBeanServerConnection server, JMXColumn[] columnDefs, String operation,
                    Object[] arguments, String[] signatures, boolean nestedView)
  {
    m_server = server;
    m_columnDefs = columnDefs;
    m_operation = operation;
    m_arguments = arguments;
    m_signatures = signatures;
    m_nestedView = nestedView;
  }

  public MBeanServerConnection getServer()
  {
    return m_server;
  }

  public JMXColumn[] getColumnDefs()
  {
    return m_columnDefs;
  }

  /** True when the rows come from an operation's result rather than from attributes. */
  public boolean isOperation()
  {
    return null != m_operation;
  }

  public String getOperation()
  {
    return m_operation;
  }

  public Object[] getArguments()
  {
    return m_arguments;
  }

  public String[] getSignatures()
  {
    return m_signatures;
  }

  /** True for the cross product of the columns, false for the flat view. */
  public boolean isNestedView()
  {
    return m_nestedView;
  }

  public String toString()
  {
    String s = "<JMXContext view=\"" + (m_nestedView ? "nested" : "flat") + "\"";
    if (isOperation())
      s += " operation=\"" + m_operation + "\" arguments=\"" + Arrays.toString(m_arguments)
           + "\" signature=\"" + Arrays.toString(m_signatures) + "\"";
    return s + ">\n";
  }

  private MBeanServerConnection m_server = null;
  private JMXColumn[] m_columnDefs = null;
  private String m_operation = null;
  private Object[] m_arguments = null;
  private String[] m_signatures = null;
  private boolean m_nestedView = false;
}
