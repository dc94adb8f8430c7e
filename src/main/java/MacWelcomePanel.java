/*
 * Builds a static welcome screen for the Mac install. After loading the resource strings, the
 * constructor puts one inner panel into a vertical box with a 20-pixel margin. A grid helper
 * centers seven bold labels in three groups divided by blank rows. Activation records this panel's
 * name under lastPanel for panels that check the previous step; Next is enabled and Previous is
 * not.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Mac Welcome panel that shows a message & copyright.
 */
public class MacWelcomePanel extends WizardPanel implements JExpressConstants {

  public MacWelcomePanel(PropertyList propertyList, Log log) {
    super(propertyList, log);

    // Loaded before the labels because their texts are read from these resource fields.
    OmahaResources.LoadResourceFile();

    // Add some pretty padding on all sides

    EmptyBorder border = new EmptyBorder(20, 20, 20, 20);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(border);

    // Adjust the default constraints
    GridBagConstraints constraints = GridBagControl.getDefaultConstraints();
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // Joins the shared product text and the Mac suffix with one space.
    String product = OmahaResources.PCNSWelcomePanelProduct + " " + OmahaResources.PCNSWelcomePanelProductMac;

    JPanel panel = new JPanel();
    GridBagControl g = new GridBagControl(panel);

    JLabel title = new JLabel(OmahaResources.PCNSWelcomePanelTitle);
    JLabel label = new JLabel(product);
    JLabel publisher = new JLabel(OmahaResources.Publisher);
    JLabel copyright = new JLabel(OmahaResources.PCNSWelcomePanelCopyright);
    JLabel url = new JLabel(OmahaResources.PCNSWelcomePanelUrl);
    JLabel jExpress1 = new JLabel(OmahaResources.PCNSWelcomePanelJExpressCopyright1);
    JLabel jExpress2 = new JLabel(OmahaResources.PCNSWelcomePanelJExpressCopyright2);
    // A single bold 12-point font is reused for every label.
    Font f = new Font("Bold", Font.BOLD, 12);

    title.setFont(f);
    label.setFont(f);
    publisher.setFont(f);
    copyright.setFont(f);
    url.setFont(f);
    jExpress1.setFont(f);
    jExpress2.setFont(f);

    g.addCentered(title);
    g.addCentered(label);

    g.addBlankRow();

    g.addCentered(publisher);
    g.addCentered(copyright);
    g.addCentered(url);

    g.addBlankRow();

    g.addCentered(jExpress1);
    g.addCentered(jExpress2);

    g.addBlankRow();
 
    add(panel);
  }

  public void setActive(boolean p_active) {
    // The p_active flag is ignored, so the name is also stored when the panel is hidden.
    getPropertyList().setProperty("lastPanel", getName());
  }

  public boolean isNextButtonEnabled() {
    return true;
  }

  public boolean isPreviousButtonEnabled() {
    return false;
  }

  public String getName() {
    return "MacWelcomePanel";
  }
}
