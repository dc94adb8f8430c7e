/*
 * A wizard step for choosing one of four exclusive install modes: normal, or redundant Silcon,
 * Smart-UPS or Symmetra. When the step is left, setActive stores the choice for the current
 * install group as "yes"/"no" properties named like group2RedundantSilcons, and copies those
 * values into OmahaResources fields. In a silent install the values come from OmahaResources'
 * install flags instead of the radio buttons. The group number and the group count are read from
 * the property list and default to 1. A typical install arriving from the multiple web card panel
 * is sent straight on to the install type panel.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * This panel prompts the user to set the parallel Silcon power source
 * support.<p>
 *
 */
public class OmahaRedundantSilconPanel extends WizardPanel
	implements JExpressConstants {
    JRadioButton parallelSymmetra;
    JRadioButton parallelSmartUPS;
    JRadioButton parallelSilcons;
    JRadioButton normalInstall;
    /**
     * Holds the four radio buttons so that selecting one clears the others.
     */
    ButtonGroup installType;

  	JLabel hint;
    JLabel title;

    JLabel description01;
    JLabel description02;
    JLabel description03;

	public OmahaRedundantSilconPanel(PropertyList propertyList, Log log) {
		super(propertyList,log);

		EmptyBorder eb = new EmptyBorder(20,20,20,20);
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		setBorder(eb);

		GridBagControl.getDefaultConstraints().anchor =
			GridBagConstraints.CENTER;

		JPanel northPanel;
		GridBagControl northGBC;

		GridBagConstraints c = GridBagControl.getDefaultConstraints();
		c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

		GridBagControl.getDefaultConstraints().fill =
			GridBagConstraints.HORIZONTAL;
		northPanel = new JPanel();
		northGBC = new GridBagControl(northPanel);

		Font headingFont = new Font("Bold", Font.BOLD, 12);

		title = new JLabel( OmahaResources.RedundantSilconPanelTitle );
		title.setFont( headingFont );
		northGBC.endRow(title);

		northGBC.addCentered(new JLabel(
			OmahaResources.RedundantSilconSupportExplanation,
                SwingConstants.CENTER) );
		northGBC.endRow();

        Font defaultFont = new Font("Bold", Font.BOLD, 12);
        // normalInstall starts selected, so if the user changes nothing every redundant property
        // for the group is written as "no".
        normalInstall = new JRadioButton(
        	OmahaResources.NormalInstallLabel, true);
        normalInstall.setFont( defaultFont );
        parallelSilcons = new JRadioButton(
        	OmahaResources.RedundantSilconSupportLabel, false);
        parallelSilcons.setFont( defaultFont );
        parallelSmartUPS = new JRadioButton(
        	OmahaResources.RedundantSmartUPSSupportLabel, false);
        parallelSmartUPS.setFont( defaultFont );
        parallelSymmetra = new JRadioButton(
        	OmahaResources.RedundantSymmetraSupportLabel, false);
        parallelSymmetra.setFont( defaultFont );

        normalInstall.setToolTipText(
        	OmahaResources.NormalInstallHelp );
        parallelSilcons.setToolTipText(
        	OmahaResources.RedundantSilconHelp );
        parallelSmartUPS.setToolTipText(
        	OmahaResources.RedundantSmartUPSHelp );
        parallelSymmetra.setToolTipText(
        	OmahaResources.RedundantSymmetraHelp );

        northGBC.add(c, normalInstall);
        northGBC.endRow();
        northGBC.add(c,parallelSilcons);
        northGBC.endRow();
        northGBC.add(c,parallelSmartUPS);
        northGBC.endRow();
        northGBC.add(c,parallelSymmetra);
        installType = new ButtonGroup();
        installType.add( normalInstall );
        installType.add( parallelSilcons );
        installType.add( parallelSmartUPS );
        installType.add( parallelSymmetra );

		add(northPanel);
	}

	public void setActive(boolean switchingTo) {

		OmahaInstallLogger.debug(
			"OmahaRedundantSilconPanel setActive: active=" +
				switchingTo
		);
		// Coming here from the multiple web card panel in a typical
		// install goes on to the install type panel
		String YES = "yes";
		// compareTo returning 0 means the strings are equal; an unset lastPanel reads as "", which
		// never matches.
		if ( "OmahaMultipleWebCardPanel".
			compareTo(
				getPropertyList().getProperty("lastPanel", "")
			) == 0 ) {
				// Save this panel name for the next time through
				getPropertyList().setProperty("lastPanel",
					OmahaRedundantSilconPanel.class.getName());
				// In a typical install this return comes before any group properties are written
				// or the title is adjusted; lastPanel already names this panel, so the next call
				// does not redirect again.
				if ( OmahaResources.isTypical ) {
					showPanel( OmahaInstallTypePanel.class.getName() );
					return;
				}
		}
		getPropertyList().setProperty("lastPanel",
			OmahaRedundantSilconPanel.class.getName());
		// For example, group 2 gives keys such as "group2RedundantSmartUPS".
		int group = getGroupCurrentlyBeingInstalled();
		String groupName = "group" + group;
		// false means the wizard is leaving this panel, which is when the choice is recorded.
		if ( switchingTo==false ) {
			// Silent install: each of the three flags is written independently, so more than one
			// can be "yes".
			if ( OmahaResources.isSilentInstall ) {
				if ( OmahaResources.RedundantSilconInstall ) {
					getPropertyList().setProperty(groupName+"RedundantSilcons",
						YES);
				} else {
					getPropertyList().setProperty(groupName+"RedundantSilcons",
						"no");
				}
				OmahaResources.RedundantSilcons =
					getPropertyList().getProperty(groupName+"RedundantSilcons",
						"");
				if ( OmahaResources.RedundantSmartUPSInstall ) {
					getPropertyList().setProperty(groupName+"RedundantSmartUPS",
						YES);
				} else {
					getPropertyList().setProperty(groupName+"RedundantSmartUPS",
						"no");
				}
				OmahaResources.RedundantSmartUPS =
					getPropertyList().getProperty(groupName+"RedundantSmartUPS",
						"");
				if ( OmahaResources.RedundantSymmetraInstall ) {
					getPropertyList().setProperty(groupName+"RedundantSymmetra",
						YES);
				} else {
					getPropertyList().setProperty(groupName+"RedundantSymmetra",
						"no");
				}
				OmahaResources.RedundantSymmetra =
					getPropertyList().getProperty(groupName+"RedundantSymmetra",
						"");
			} else {
				// All three are reset to "no" first, so a value stored earlier for this group
				// cannot survive; the else-if chain below then sets at most one to "yes", checking
				// Silcon, Smart-UPS, then Symmetra.
				getPropertyList().setProperty(groupName+"RedundantSilcons",
					"no");
				getPropertyList().setProperty(groupName+"RedundantSmartUPS",
					"no");
				getPropertyList().setProperty(groupName+"RedundantSymmetra",
					"no");
				if ( parallelSilcons.isSelected() ) {
					getPropertyList().setProperty(groupName+"RedundantSilcons",
						YES);
				} else {
					if ( parallelSmartUPS.isSelected() ) {
						getPropertyList().setProperty(groupName+"RedundantSmartUPS",
							YES);
					} else {
						if ( parallelSymmetra.isSelected() ) {
							getPropertyList().setProperty(groupName+"RedundantSymmetra",
								YES);
						}
					}
				}
				// These fields are read back from the property list, so they match exactly what
				// was just stored.
				OmahaResources.RedundantSilcons =
					getPropertyList().getProperty(groupName+"RedundantSilcons",
						"");
				OmahaResources.RedundantSmartUPS =
					getPropertyList().getProperty(groupName+"RedundantSmartUPS",
						"");
				OmahaResources.RedundantSymmetra =
					getPropertyList().getProperty(groupName+"RedundantSymmetra",
						"");
			}
		} else {
			// When we are switching to this panel, adjust
			// the group in the title bar
			if ( getTotalInstallGroupCount() > 1 ) {
				// With group 2 this appends "2):" to the group title.
				title.setText( OmahaResources.RedundantSilconPanelGroupTitle +
					group + "):" );
			} else {
				title.setText( OmahaResources.RedundantSilconPanelTitle );
			}
			// Puts keyboard focus on Next, so Enter accepts the preselected choice.
			getNextButton().requestFocusInWindow();
		}
	}

	/**
	 * Always allow going back.
	 */
	public boolean isPreviousButtonEnabled() {

		return true;
	}

    public String getName() {
		return OmahaRedundantSilconPanel.class.getName();
    }

	/**
	 * Returns 1 when the property is empty or not a valid integer; new Integer throws
	 * NumberFormatException for input such as "abc", and the empty catch below keeps the default.
	 */
	private int getGroupCurrentlyBeingInstalled() {
    int groupCurrentlyBeingInstalled = 1;
    try {
      String groupValue = getPropertyList().
      	getProperty("groupCurrentlyBeingInstalled", "");
      if ( groupValue != null && groupValue.length() > 0 ) {
        groupCurrentlyBeingInstalled = new Integer( groupValue ).intValue();
      }
    } catch ( Exception e ) {
    }

    return groupCurrentlyBeingInstalled;
  }

	/**
	 * Parses installGroupCount with the same fallback to 1; setActive only adds the group number
	 * to the title when this is above 1.
	 */
	private int getTotalInstallGroupCount() {
    int installGroupCount = 1;
    try {
      String countValue = getPropertyList().
      	getProperty("installGroupCount", "");
      if ( countValue != null && countValue.length() > 0 ) {
        installGroupCount = new Integer( countValue ).intValue();
      }
    } catch ( Exception e ) {
    }

    return installGroupCount;
  }
}
