/*
 * Builds a static welcome screen for the Netware install. The constructor loads resource strings,
 * then puts a single inner panel in a vertical box padded 20 pixels on each side. A grid helper
 * centers seven bold labels in three groups split by blank rows, ending with one more blank row.
 * When shown or hidden it writes its name to lastPanel, the property other panels read to see
 * which panel came before.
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
 * Netware Welcome panel that shows a message & copyright.
 */
public class NetwareWelcomePanel extends WizardPanel implements JExpressConstants {
  
  public NetwareWelcomePanel(PropertyList propertyList, Log log) {
    super(propertyList, log);
    
    // Must run before the labels are built, as all their texts come from these resource fields.
    OmahaResources.LoadResourceFile();
    
    // Add some pretty padding on all sides
    
    EmptyBorder border = new EmptyBorder(20, 20, 20, 20);
    
        
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(border);
    
    
    // Adjust the default constraints
    GridBagConstraints constraints = GridBagControl.getDefaultConstraints();
    // Spare width goes to the component and it stretches horizontally; changed before the grid
    // helper exists.
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
       
    // Product line: shared product text, a space, then the Netware suffix.
    String product = OmahaResources.PCNSWelcomePanelProduct + " " + OmahaResources.PCNSWelcomePanelProductNet;
    
    JPanel panel = new JPanel();
    GridBagControl g = new GridBagControl(panel);
    
    
    JLabel title = new JLabel(OmahaResources.PCNSWelcomePanelTitle);
    JLabel label = new JLabel(product);
    JLabel publisher = new JLabel(OmahaResources.Publisher);
    JLabel copyright = new JLabel(OmahaResources.PCNSWelcomePanelCopyright);
    JLabel url = new JLabel(OmahaResources.PCNSWelcomePanelUrl);
    JLabel jExpress1 = new JLabel(OmahaResources.PCNSWelcomePanelJExpressCopyright1);
    JLabel jExpress2 = new JLabel(OmahaResources.PCNSWelcomePanelJExpressCopyright2);
    // Shared by all seven labels: bold, 12 points.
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
  
  public void setActive(boolean active) {
    getPropertyList().setProperty("lastPanel", getName());
  }
  
  public boolean isNextButtonEnabled() {
    return true;
  }
  
  public boolean isPreviousButtonEnabled() {
    return false;
  } 
  
  /** Returns name of this panel.
   * @return Name of the panel
   */
  public String getName() {
    return "NetwareWelcomePanel";
  }
}
