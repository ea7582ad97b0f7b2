package oracle.sysman.emd.fetchlets.JMX.generic;

import java.util.Collections;
import java.util.Iterator;

import javax.management.openmbean.CompositeData;

/**
 * A column: as a definition it has a name; JMXColumn(definition, value) is that column's data.
 * Its iterator yields the data once, as JMXRowSet reads it: null, or an Object[] (an array value
 * as it is, a single value as a one-element array).
 */
public class JMXColumn
{
  public JMXColumn(String name)
  {
    m_name = name;
  }

  /**
   * Where the value holds CompositeData (alone or as array elements), the column takes the item
   * of its own name; otherwise the value itself.
   */
  public JMXColumn(JMXColumn definition, Object value)
  {
    m_name = definition.getName();
    if (value instanceof CompositeData)
      value = item((CompositeData)value);
    else if (value instanceof CompositeData[])
    {
      CompositeData[] rows = (CompositeData[])value;
      Object[] items = new Object[rows.length];
      for (int i = 0; i < rows.length; i++)
        items[i] = (null == rows[i]) ? null : item(rows[i]);
      value = items;
    }
    if (null == value || value instanceof Object[])
      m_data = (Object[])value;
    else
      m_data = new Object[] { value };
  }

  private Object item(CompositeData data)
  {
    return data.containsKey(m_name) ? data.get(m_name) : null;
  }

  public String getName()
  {
    return m_name;
  }

  public Iterator iterator()
  {
    return Collections.singletonList(m_data).iterator();
  }

  public String toString()
  {
    return "\t\t<Column name=\"" + m_name + "\" values=\"" + (null == m_data ? 0 : m_data.length) + "\"/>\n";
  }

  private String m_name = null;
  private Object[] m_data = null;
}
