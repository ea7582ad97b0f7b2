/*
 * Checks the accessible context of DescriptiveLWCheckbox. Its name joins the label with the
 * description's text. Its role is a checkbox alone but a radio button in a group. Its accessible
 * value maps the checked state to 0 or 1.
 */
package oracle.sysman.assistants.util.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;

import oracle.ewt.lwAWT.LWCheckboxGroup;
import oracle.sysman.assistants.util.ConstrainedMultiLineLabel;

import org.junit.Test;

/** Name, role and value of the accessible checkbox. */
public class DescriptiveLWCheckboxTest
{
  @Test
  public void nameRoleAndValue()
  {
    DescriptiveLWCheckbox box = new DescriptiveLWCheckbox("Sample", null, new ConstrainedMultiLineLabel("Adds tables"), false);
    AccessibleContext ac = box.getAccessibleContext();
    // The name is the label, a period and a space, then the description's text. Without a
    // description it is the label alone, as "Plain" shows.
    assertEquals("Sample. Adds tables", ac.getAccessibleName());
    assertEquals(AccessibleRole.CHECK_BOX, ac.getAccessibleRole());
    assertEquals(0, ac.getAccessibleValue().getCurrentAccessibleValue().intValue());
    // Setting 5 checks the box, and the value then reads back as 1, not 5.
    ac.getAccessibleValue().setCurrentAccessibleValue(Integer.valueOf(5));
    assertTrue(box.getState());
    assertEquals(1, ac.getAccessibleValue().getCurrentAccessibleValue().intValue());
    assertEquals("Plain", new DescriptiveLWCheckbox("Plain").getAccessibleContext().getAccessibleName());
  }

  @Test
  public void inAGroupItIsARadioButton()
  {
    LWCheckboxGroup group = new LWCheckboxGroup();
    DescriptiveLWCheckbox a = new DescriptiveLWCheckbox("A", group, null, true);
    DescriptiveLWCheckbox b = new DescriptiveLWCheckbox("B", group, null, false);
    assertEquals(AccessibleRole.RADIO_BUTTON, a.getAccessibleContext().getAccessibleRole());
    // Selecting b through its accessible value clears a, since buttons in one group exclude each
    // other.
    b.getAccessibleContext().getAccessibleValue().setCurrentAccessibleValue(Integer.valueOf(1));
    assertFalse(a.getState());
  }
}
