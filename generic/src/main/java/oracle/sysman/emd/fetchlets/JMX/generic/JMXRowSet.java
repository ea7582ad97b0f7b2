package oracle.sysman.emd.fetchlets.JMX.generic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class JMXRowSet
{

  public Iterator iterator()
  {
    return new JMXRowSetIterator();
  }

  private class JMXRowSetIterator implements java.util.Iterator
  {

    Iterator[] m_colIterators;

    public JMXRowSetIterator()
    {

      m_colIterators = new Iterator[m_cols.length];
      for (int i = 0; i < m_cols.length; i++)
        m_colIterators[i] = m_cols[i].iterator();
    }

    // Required by Iterator, would return true if there are more elements to
    // iterate over
    public boolean hasNext()
    {
      boolean b = false;
      int i = 0;
      while (i < m_colIterators.length && false == b)
      {
        // Stops at the first column that still has an element, so a row exists while any column
        // has data left.
        b = (b || m_colIterators[i++].hasNext());
      }
      return b;
    }

    // Required by Iterator, returns the rows built from the next element of
    // each column, or null if all columns are empty
    public Object next()
    {
      // Each column iterator must yield null or an Object[]; any other element fails the cast
      // below. Returns null when every column's next element is null or empty, even though
      // hasNext() was true.
      ArrayList list = null;
      boolean empty = true;
      int maxRows = 0;
      Object[] normObjArray = new Object[m_cols.length];
      // This is a contiguous array that we will pass to the nested method

      for (int x = 0; x < m_cols.length; x++)
      {
        if (false == m_colIterators[x].hasNext())
        {
          normObjArray[x] = null;
        }
        else
        {
          normObjArray[x] = m_colIterators[x].next();
          if (null != normObjArray[x] && 0 < ((Object[])normObjArray[x]).length)
          {
            maxRows = Math.max(maxRows, ((Object[])normObjArray[x]).length);
            empty = false;
          }
        }
      }
      if (false == empty)
      {
        // Flat view: row y takes element y of each column, with null where a column is null,
        // shorter or holds null at y. For example, [a,b] and [x,y] give the rows (a,x) and (b,y).
        if (false == m_ctxt.isNestedView())
        {
          list = new ArrayList();

          for (int y = 0; y < maxRows; y++)
          {
            Object row[] = new Object[m_cols.length];
            for (int x = 0; x < m_cols.length; x++)
            {
              Object objArray[] = (Object[])normObjArray[x];
              if (null != objArray && objArray.length > y && null != objArray[y])
                row[x] = objArray[y];
              else
                row[x] = null;
            }
            list.add(row);
          }
        }
        else
        {
          // Nested view: the cross product of the columns. For example, [a,b] and [x,y] give
          // (a,x), (a,y), (b,x) and (b,y).
          if (0 < m_cols.length)
            list = nested(normObjArray, 0);
        }
      } // end if false == empty
      return list;
    } // end next()

    // Recursively satisfy the nested column levels
    // o is the list of columns
    // s is the current column level being reviewed
    private ArrayList nested(Object[] o, int s)
    {
      ArrayList list = null;
      if (null != o && o.length > s && null != o[s])
      {
        if (true == o[s].getClass().isArray()) // Current col level sys obj is array?
        {
          // This column is an object array
          Object[] obj = (Object[])o[s];
          list = new ArrayList(); // create local array for cols & rows
          for (int i = 0; i < obj.length; i++) // loop through all elements in sys obj
          {
            // Null elements add no rows. If every element is null the list is empty, and the
            // caller then adds nothing for its own element.
            if (null != obj[i])
            {
              // Called again for each element so that each element gets fresh row arrays. Sharing
              // them would let the next write to row[s] overwrite this one.
              ArrayList rows = nested(o, s+1); // move on to next level of columns
              if (null == rows)
              {
                rows = new ArrayList();    // create a row of nulls
                Object[] row = new Object[m_colIterators.length];
                for (int j = s + 1; j < m_colIterators.length; j++)
                  row[j] = null;
                rows.add(row);
              }
              for (int j = 0; j < rows.size(); j++)
              {
                Object[] row = (Object[])rows.get(j);
                row[s] = obj[i]; // add the current sys obj to the ArrayList
                list.add(row);
              }
            }
          }
        }
        else
        {
          // A single value is repeated in every row produced by the deeper columns.
          list = nested(o, s+1);   // This column is not an array,
          // so no need to loop through sys objs
          if (null == list)
          {
            list = new ArrayList();    // create a row of nulls
            Object[] row = new Object[m_colIterators.length];
            for (int j = s + 1; j < m_colIterators.length; j++)
              row[j] = null;
            list.add(row);
          }

          // list = rows returned from the next level of nesting
          for (int j = 0; j < list.size(); j++)
          {
            Object[] row = (Object[])list.get(j);

            row[s] = o[s]; // Add current sysobj to col
          }
        }
      } // end of if null...
      else
        return null; // Don't go to the next level, we're at the end of our data
      return list;
    }

    // Required by Iterator, would remove the last element from the collection
    // This won't be implemented in a read-only storage model such as this...
    public void remove()
    {
    }
  }

  public JMXRowSet(JMXContext context, ObjectName mbean) throws NullPointerException, InstanceNotFoundException, ReflectionException, IOException, MBeanException, ClassNotFoundException
  {
    // The RowSet class constructor which create a set of colums with rows from the mbean the one
    // that we are specifying according to the context

    m_ctxt = context;
    // Sized from the column definitions. The fill methods below write one entry per definition,
    // and toString() expects all of them to be set.
    m_cols = new JMXColumn[m_ctxt.getColumnDefs().length];
    m_mbean = mbean;
    if (true == m_ctxt.isOperation())
      getOperationRowSet();
    else
      getAttributeRowSet();
  }

  public void getOperationRowSet() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException, ClassNotFoundException
  {
    MBeanServerConnection server = m_ctxt.getServer();
    JMXColumn[] columns = m_ctxt.getColumnDefs();
    Object[] param = m_ctxt.getArguments();
    String[] signature = m_ctxt.getSignatures();
    // The operation is invoked once, and every column is built from that same result.
    Object o = server.invoke(m_mbean, m_ctxt.getOperation(), param, signature);
    o = toArrayClass(o);
    for (int i = 0; i < columns.length; i++)
    {
      m_cols[i] = new JMXColumn(columns[i], o);
    }
  }

  //Reads the column attributes from the mbean

  public void getAttributeRowSet() throws NullPointerException, InstanceNotFoundException, ReflectionException, IOException
  {
    MBeanServerConnection server = m_ctxt.getServer();
    JMXColumn[] columns = m_ctxt.getColumnDefs();

    // Keys are the distinct column names, so each attribute is requested only once. The null
    // values remain for any attribute the server leaves out of the returned list.
    Map map = new HashMap();
    for (int i = 0; i < columns.length; i++)
      map.put(columns[i].getName(), null);

    //Get the list of attributes and place them in an array

    Set set = map.keySet();
    Object[] objs = set.toArray();
    String[] names = new String[objs.length];
    for (int i = 0; i < objs.length; i++)
      names[i] = (String)objs[i];

    //Fetch the values of the named attributes from the mbeanserver

    AttributeList al = server.getAttributes(m_mbean, names);

    //Store each value under its attribute name, with primitive arrays boxed

    for (Iterator i = al.iterator(); i.hasNext();)
    {
      Attribute attribute = (Attribute)i.next();
      map.put(attribute.getName(), toArrayClass(attribute.getValue()));
    }
    for (int i = 0; i < columns.length; i++)
    {
      // Lookup is by name, so the key order used for the request does not matter.
      m_cols[i] = new JMXColumn(columns[i], map.get(columns[i].getName()));
    }
  }

  /*
   * Function to take care of the primitive types we could find inside the map
   * coming from the server.
   */

  private Object toArrayClass(Object o)
  {
    Object obj = o;

    if (null == o)
      return null;
    if (true == o.getClass().isArray())
    {
      if (o instanceof boolean[])
      {
        boolean[] b = (boolean[])o;
        Boolean[] bc = new Boolean[b.length];
        for (int n = 0; n < bc.length; n++)
          bc[n] = new Boolean(b[n]);
        obj = bc;
      }
      else if (o instanceof byte[])
      {
        byte[] b = (byte[])o;
        Byte[] bc = new Byte[b.length];
        for (int n = 0; n < bc.length; n++)
          bc[n] = new Byte(b[n]);
        obj = bc;
      }
      else if (o instanceof char[])
      {
        char[] c = (char[])o;
        Character[] cc = new Character[c.length];
        for (int n = 0; n < cc.length; n++)
          cc[n] = new Character(c[n]);
        obj = cc;
      }
      else if (o instanceof double[])
      {
        double[] d = (double[])o;
        Double[] dc = new Double[d.length];
        for (int n = 0; n < dc.length; n++)
          dc[n] = new Double(d[n]);
        obj = dc;
      }
      else if (o instanceof float[])
      {
        float[] f = (float[])o;
        Float[] fc = new Float[f.length];
        for (int n = 0; n < fc.length; n++)
          fc[n] = new Float(f[n]);
        obj = fc;
      }
      else if (o instanceof int[])
      {
        int[] i = (int[])o;
        Integer[] ic = new Integer[i.length];
        for (int n = 0; n < ic.length; n++)
          ic[n] = new Integer(i[n]);
        obj = ic;
      }
      else if (o instanceof long[])
      {
        long[] l = (long[])o;
        Long[] lc = new Long[l.length];
        for (int n = 0; n < lc.length; n++)
          lc[n] = new Long(l[n]);
        obj = lc;
      }
      else if (o instanceof short[])
      {
        short[] s = (short[])o;
        Short[] sc = new Short[s.length];
        for (int n = 0; n < sc.length; n++)
          sc[n] = new Short(s[n]);
        obj = sc;
      }
    }
    return obj;
  }

  public String toString()
  {
    String s = m_ctxt.toString();
    //Add Column information
    s += "\t<Column Definition>\n";
    for (int i = 0; i < m_cols.length; i++)
    {
      s += m_cols[i].toString();
    }
    s += "\t</Column Definition>\n";

    s += (m_mbean.toString());

    return s;
  }

  private final JMXColumn[] m_cols;
  private JMXContext m_ctxt = null;
  private ObjectName m_mbean = null;

}
