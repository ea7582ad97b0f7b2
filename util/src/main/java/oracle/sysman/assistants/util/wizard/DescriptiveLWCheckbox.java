/*
 * Checkbox whose accessible context reports a radio-button or check-box role and exposes its state
 * as a 0 to 1 accessible value. It builds its accessible name from its label followed by the text
 * of an optional description label. The inner context reads the outer checkbox's group, state and
 * description label on each call, so accessibility tools always see current values.
 */
package oracle.sysman.assistants.util.wizard;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleValue;

import oracle.bali.share.util.IntegerUtils;
import oracle.ewt.lwAWT.AbstractButton;
import oracle.ewt.lwAWT.LWCheckbox;
import oracle.ewt.lwAWT.LWCheckboxGroup;
import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.util.ConstrainedMultiLineLabel;

/**
* DescriptiveLWCheckbox is used to add accessible description(label) appended to it's accessible name(label)
*/
public class DescriptiveLWCheckbox extends LWCheckbox
{
  /**
   * Null when built by the first two constructors; the inherited accessible description is then
   * used instead.
   */
  private ConstrainedMultiLineLabel descriptionLabel;

  public DescriptiveLWCheckbox()
  {
    super();
  }

  public DescriptiveLWCheckbox(String label)
  {
    super(label);
  }

  public DescriptiveLWCheckbox(String label, LWCheckboxGroup group, ConstrainedMultiLineLabel descriptionLabel, boolean state)
  {
    super(label, group, state);
    this.descriptionLabel = descriptionLabel;
  }

  /**
   * Replaces the inherited accessible context so assistive tools get the combined name and the
   * value interface.
   */
  protected AccessibleContext createAccessibleContext()
  {
    return new AccessibleDescriptionLWCheckbox();
  }

  private class AccessibleDescriptionLWCheckbox extends AbstractButton.AccessibleAbstractButton implements AccessibleValue
  {
    private AccessibleDescriptionLWCheckbox()
    {
      super(DescriptiveLWCheckbox.this);
    }

    public AccessibleRole getAccessibleRole()
    {
      // Membership in a checkbox group makes the control report as a radio button.
      if(DescriptiveLWCheckbox.this.getCheckboxGroup() != null)
        return AccessibleRole.RADIO_BUTTON;
      else
        return AccessibleRole.CHECK_BOX;
    }

    public AccessibleValue getAccessibleValue()
    {
      return this;
    }

    public Number getCurrentAccessibleValue()
    {
      return IntegerUtils.getInteger(DescriptiveLWCheckbox.this.getState()?1:0);
    }

    /**
     * Any nonzero number checks the box and zero unchecks it; success is always reported.
     */
    public boolean setCurrentAccessibleValue(Number number)
    {
      DescriptiveLWCheckbox.this.setState(number.intValue() != 0);
      return true;
    }

    public Number getMinimumAccessibleValue()
    {
      return IntegerUtils.getInteger(0);
    }

    public Number getMaximumAccessibleValue()
    {
      return IntegerUtils.getInteger(1);
    }

    /**
     * @return A String containing the accessible name and the accessible description
     */
    public String getAccessibleName()
    {
      //make accessible name as combination of its label and the description label
      StringBuffer sb = new StringBuffer();
      // A label Enable with description Adds X yields "Enable. Adds X"; a null name leaves the
      // result starting with ". ", and if both are null the result is an empty string.
      String name = super.getAccessibleName();
      Trace.out("accessible name=" + name);

      if(name != null)
      {
        sb.append(name);
      }

      String descName = getAccessibleDescription();
      Trace.out("accessible description=" + descName);

      if(descName != null)
      {
        //separate the name from the description with a period
        sb.append(".");
        sb.append(" ");
        sb.append(descName);
      }

      return sb.toString();
    }

    /**
     * @return The label of <b>descriptionLabel</b>, or the default description if there is none
     */
    public String getAccessibleDescription()
    {
      return (descriptionLabel != null ? descriptionLabel.getText() : super.getAccessibleDescription());
    }
  }
}
