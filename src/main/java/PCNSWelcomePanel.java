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
 * Wizard panel that displays the welcome message to the user.
 *
 */
public class PCNSWelcomePanel extends WizardPanel implements JExpressConstants {

    public PCNSWelcomePanel(PropertyList pl, Log log) {
        super(pl, log);

        // This must run before the labels are built, since every text below is read from the
        // loaded resources.
        OmahaResources.LoadResourceFile();

        final EmptyBorder border = new EmptyBorder(20, 20, 20, 20);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(border);

        // Horizontal fill with weight 1 lets each label row span the panel width.
        GridBagConstraints constraints = GridBagControl.getDefaultConstraints();
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        JPanel gridPanel = new JPanel();
        GridBagControl gridBagControl = new GridBagControl(gridPanel);
        // The product label joins two resource strings with a single space.
        String productName = OmahaResources.PCNSWelcomePanelProduct + " " + OmahaResources.PCNSWelcomePanelProductWin;
        // create components
        JLabel label[] = new JLabel[7];
        label[0] = new JLabel(OmahaResources.PCNSWelcomePanelTitle);
        label[1] = new JLabel(productName);
        label[2] = new JLabel(OmahaResources.Publisher);
        label[3] = new JLabel(OmahaResources.PCNSWelcomePanelCopyright);
        label[4] = new JLabel(OmahaResources.PCNSWelcomePanelUrl);
        label[5] = new JLabel(OmahaResources.PCNSWelcomePanelJExpressCopyright1);
        label[6] = new JLabel(OmahaResources.PCNSWelcomePanelJExpressCopyright2);

        Font bold = new Font("Bold", Font.BOLD, 12);
        int i;
        // Every one of the seven labels gets the same bold 12-point font.
        for (i = 0; i < label.length; i++) {
            label[i].setFont(bold);
        }
        // add them
        gridBagControl.addCentered(label[0]);  // title
        gridBagControl.addCentered(label[1]);  // product
        gridBagControl.addBlankRow();
        gridBagControl.addCentered(label[2]); // publisher
        gridBagControl.addCentered(label[3]); // copyrights
        gridBagControl.addCentered(label[4]); // url
        gridBagControl.addBlankRow();
        gridBagControl.addCentered(label[5]); // jexpress copyright
        gridBagControl.addCentered(label[6]); // jexpress copyright
        gridBagControl.addBlankRow();
        add(gridPanel);
    }

    public void setActive(boolean active) {
        // Runs on both activation and deactivation, storing this panel's name under lastPanel each
        // time.
        getPropertyList().setProperty("lastPanel", getName());
    }

    public boolean isNextButtonEnabled() {
        return true;
    }

    public boolean isPreviousButtonEnabled() {
        return false;
    }

    public String getName() {
        return "PCNSWelcomePanel";
    }
}
