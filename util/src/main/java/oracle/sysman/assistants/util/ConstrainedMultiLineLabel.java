package oracle.sysman.assistants.util;

import java.awt.Component;

/**
 * A lightweight label holding a text that may run over several lines.
 */
public class ConstrainedMultiLineLabel extends Component
{
  private String m_text;

  public ConstrainedMultiLineLabel(String text)
  {
    m_text = text;
  }

  public String getText()
  {
    return m_text;
  }
}
