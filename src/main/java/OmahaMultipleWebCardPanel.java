/*
 * Collects the network card IP addresses to register for the installation group currently being
 * configured, plus a card port and a read-only HTTPS port. The Add and Remove buttons both go to
 * actionPerformed, which edits ipListVector and pushes it back into the JList. An address is added
 * only if it passes, in order, a per-group count limit, an empty check, a format and
 * reserved-address check, a same-group duplicate check and a check against groups 1 and 2.
 * setActive reads and writes the shared property list (the "lastPanel" key and "group<N>..." keys)
 * to redirect between panels, reset the list and save it when the panel is left. isOk decides
 * whether the wizard may move past this panel.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class OmahaMultipleWebCardPanel extends WizardPanel implements JExpressConstants, ActionListener {

    /**
     * Source of the address for every Add check and for isIPAlreadyRegistered, which reads its
     * text directly rather than taking a parameter.
     */
    JTextField cardIP;

    JButton addButton;
    JButton removeButton;

    JScrollPane listArea;
    JList ipList;
    /**
     * Model behind ipList; after each change setListData is called again so the JList shows the
     * current contents. Its order is the order in which addresses are joined into the saved
     * property.
     */
    Vector ipListVector = new Vector();

    JTextField cardPort;
    JTextField httpsPort;

    JLabel hint;

    /**
     * Cap used when the group's RedundantSilcons property is "yes"; kDefaultRegistrationLimit
     * applies in every other case, including groups flagged only RedundantSmartUPS or
     * RedundantSymmetra.
     */
    private static final int kRedundantSilconRegistrationLimit = 9;
    private static final int kDefaultRegistrationLimit = 3;

    public OmahaMultipleWebCardPanel(PropertyList propertyList, Log jexpressLog) {
        super(propertyList, jexpressLog);

        EmptyBorder eb = new EmptyBorder(20, 20, 20, 20);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(eb);

        Insets defInsets = new Insets(2, 2, 2, 2);

        // Resulting grid: row 0 is the title across four columns; row 2 is label, address field,
        // Add button and list; row 3 puts Remove under Add; the list spans rows 2 and 3 in column
        // 3; rows 5 and 6 hold the two port labels with fields spanning columns 1 to 3.
        GridBagConstraints title0Constraints = GridBagControl.getDefaultConstraints();
        title0Constraints.gridx = 0;
        title0Constraints.gridy = 0;
        title0Constraints.gridwidth = 4;
        title0Constraints.gridheight = 1;
        title0Constraints.gridheight = 1;
        title0Constraints.insets = defInsets;
        title0Constraints.anchor = GridBagConstraints.NORTH;

        GridBagConstraints add0Constraints = GridBagControl.getDefaultConstraints();
        add0Constraints.gridx = 0;
        add0Constraints.gridy = 2;
        add0Constraints.gridwidth = 1;
        add0Constraints.gridheight = 1;
        add0Constraints.insets = defInsets;
        add0Constraints.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints add1Constraints = GridBagControl.getDefaultConstraints();
        add1Constraints.gridx = 1;
        add1Constraints.gridy = 2;
        add1Constraints.gridwidth = 1;
        add1Constraints.gridheight = 1;
        add1Constraints.insets = defInsets;
        add1Constraints.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints add2Constraints = GridBagControl.getDefaultConstraints();
        add2Constraints.gridx = 2;
        add2Constraints.gridy = 2;
        add2Constraints.gridwidth = 1;
        add2Constraints.gridheight = 1;
        add2Constraints.insets = defInsets;
        add2Constraints.anchor = GridBagConstraints.CENTER;

        GridBagConstraints remove0Constraints = GridBagControl.getDefaultConstraints();
        remove0Constraints.gridx = 2;
        remove0Constraints.gridy = 3;
        remove0Constraints.gridwidth = 1;
        remove0Constraints.gridheight = 1;
        remove0Constraints.insets = defInsets;
        remove0Constraints.anchor = GridBagConstraints.CENTER;

        GridBagConstraints list0Constraints = GridBagControl.getDefaultConstraints();
        list0Constraints.gridx = 3;
        list0Constraints.gridy = 2;
        list0Constraints.gridwidth = 1;
        list0Constraints.gridheight = 2;
        list0Constraints.insets = defInsets;
        list0Constraints.fill = GridBagConstraints.BOTH;

        GridBagConstraints label0Constraints = GridBagControl.getDefaultConstraints();
        label0Constraints.gridx = 0;
        label0Constraints.gridy = 5;
        label0Constraints.gridwidth = 1;
        label0Constraints.gridheight = 1;
        label0Constraints.insets = defInsets;
        label0Constraints.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints label1Constraints = GridBagControl.getDefaultConstraints();
        label1Constraints.gridx = 0;
        label1Constraints.gridy = 6;
        label1Constraints.gridwidth = 1;
        label1Constraints.gridheight = 1;
        label1Constraints.insets = defInsets;
        label1Constraints.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints textArea0Constraints = GridBagControl.getTextAreaConstraints();
        textArea0Constraints.gridx = 1;
        textArea0Constraints.gridy = 5;
        textArea0Constraints.gridwidth = 3;
        textArea0Constraints.gridheight = 1;
        textArea0Constraints.insets = defInsets;
        textArea0Constraints.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints textArea1Constraints = GridBagControl.getTextAreaConstraints();
        textArea1Constraints.gridx = 1;
        textArea1Constraints.gridy = 6;
        textArea1Constraints.gridwidth = 3;
        textArea1Constraints.gridheight = 1;
        textArea1Constraints.insets = defInsets;
        textArea1Constraints.fill = GridBagConstraints.HORIZONTAL;

        JPanel gridBagPanel = new JPanel();
        GridBagControl gridBag = new GridBagControl(gridBagPanel);

        JLabel title = new JLabel(OmahaResources.MultipleWebCardPanelTitle);
        title.setFont(new Font("Bold", Font.BOLD, 12));
        gridBag.add(title0Constraints, title);
        gridBag.addVerticalSpace();

        cardIP = new JTextField(12);
        cardIP.setToolTipText(OmahaResources.CardIPFieldHelp);
        cardIP.setEditable(true);
        gridBag.add(add1Constraints, cardIP);

        addButton = new JButton(OmahaResources.AddButtonLabel);
        addButton.setActionCommand("Add");
        addButton.addActionListener(this);

        removeButton = new JButton(OmahaResources.RemoveButtonLabel);
        removeButton.setActionCommand("Remove");
        removeButton.addActionListener(this);

        gridBag.add(add2Constraints, addButton);
        gridBag.add(remove0Constraints, removeButton);

        gridBag.add(add0Constraints, new JLabel(OmahaResources.AddFieldLabel));

        ipList = new JList();
        ipList.setVisibleRowCount(4);
        ipList.setPrototypeCellValue("123.456.789.123xxxxx"); // be sure its big enough to show a whole ip
        listArea = new JScrollPane(ipList);
        gridBag.add(list0Constraints, listArea);

        gridBag.add(label0Constraints, new JLabel(OmahaResources.CardPortNumFieldLabel));
        cardPort = new JTextField(OmahaResources.CardPortNumDefaultValue);
        cardPort.setToolTipText(OmahaResources.CardPortNumFieldHelp);
        cardPort.setEditable(true);
        gridBag.add(textArea0Constraints, cardPort);

        gridBag.add(label1Constraints, new JLabel(OmahaResources.PowerChutePortNumFieldLabel));
        httpsPort = new JTextField(OmahaResources.PowerChutePortNumDefaultValue);
        httpsPort.setToolTipText(OmahaResources.PowerChutePortNumFieldHelp);
        // The user cannot edit this field; setActive fills it from the group's value each time it
        // runs, and that text is what gets saved as HttpsPort.
        httpsPort.setEditable(false);
        gridBag.add(textArea1Constraints, httpsPort);

        add(gridBagPanel);
    }

    public void actionPerformed(ActionEvent actionEvent) {
        final String YES = "yes";

        // Read again on every button press from the property list, so it follows whatever group
        // the wizard is currently on.
        int groupNumber = getGroupCurrentlyBeingInstalled();

        if (actionEvent.getActionCommand().equals("Add")) {
            IPUtils ipUtils = new IPUtils();
            boolean proceed = true;

            // see if there is room to register another IP for this group
            if (YES.compareTo(getPropertyList().getProperty("group" + groupNumber + "RedundantSilcons", "")) == 0) {
                if (ipListVector.size() == kRedundantSilconRegistrationLimit) {
                    proceed = false;
                    UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.NoMoreThan9, OmahaResources.OK);
                }
            } else {
                if (ipListVector.size() == kDefaultRegistrationLimit) {
                    proceed = false;
                    UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.NoMoreThan3, OmahaResources.OK);
                }

            }

            // Each later check runs only while proceed is still true, so the user sees at most one
            // error popup per press.
            if (proceed && cardIP.getText().length() <= 0) {
                proceed = false;
                UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.MustEnterIP, OmahaResources.OK);
            }

            // check to make sure we've got a valid non-reserved IP
            if (proceed) {
                // The raw field text is checked; a reserved address is rejected with the same
                // message as a malformed one.
                if (!ipUtils.isIPValid(cardIP.getText())
                        || ipUtils.isIPReserved(cardIP.getText())) {
                    proceed = false;
                    UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.MustEnterValidIP, OmahaResources.OK);
                }
            }

            // check to see if the IP is already slated to be installed for this group
            if (proceed) {
                // An address already in this group's list is ignored without any popup.
                if (!ipListVector.contains(cardIP.getText())) {

                    // check to see if IP is already registered to an earlier group
                    if (proceed &&
                            groupNumber > 2 && isIPAlreadyRegistered(2)) {
                        proceed = false;
                        UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.IPAlreadyUsed, OmahaResources.OK);
                    }
                    if (proceed &&
                            groupNumber > 1 && isIPAlreadyRegistered(1)) {
                        proceed = false;
                        UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.IPAlreadyUsed, OmahaResources.OK);
                    }

                    // add the IP to the list of IPs to register for this group
                    if (proceed) {
                        // The text is stored as typed; the duplicate test above uses contains, so
                        // the same address written differently can be listed twice.
                        ipListVector.add(cardIP.getText());
                        ipList.setListData(ipListVector);
                    }
                }
            }
        } else if (actionEvent.getActionCommand().equals("Remove")) {
            if (ipList.getSelectedIndex() == -1) {
                UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.MustSelectIP, OmahaResources.OK);
            } else {
                // The selected index maps directly to the vector position because the JList's data
                // was set from this vector.
                ipListVector.removeElementAt(ipList.getSelectedIndex());
                ipList.setListData(ipListVector);
            }
        }
    }


    public void setActive(boolean status) {

        OmahaInstallLogger.debug("OmahaMultipleWebCardPanel setActive: active=" + status);

        final String YES = "yes";
        final String rsPanelName = "OmahaRedundantSilconPanel";
        final String defaultPanelName = "OmahaDefaultPanel";


        // Group-specific property names are built as "group" plus the number, e.g. group 2 reads
        // "group2RedundantSilcons".
        int groupNumber = getGroupCurrentlyBeingInstalled();
        String groupString = "group" + groupNumber;

        // coming back from the default panel
        if (defaultPanelName.compareTo(getPropertyList().getProperty("lastPanel", "")) == 0) {
            getPropertyList().setProperty("lastPanel", getName());
            // check to see if we really want to go to the redundant silcon panel
            if ((YES.compareTo(getPropertyList().getProperty(groupString + "RedundantSilcons", "")) != 0) &&
                    (YES.compareTo(getPropertyList().getProperty(groupString + "RedundantSmartUPS", "")) != 0) &&
                    (YES.compareTo(getPropertyList().getProperty(groupString + "RedundantSymmetra", "")) != 0)) {
                // go to the RS panel
                showPanel(rsPanelName);
                // Leaving early skips the reset, the port refresh, the property save and the focus
                // change below.
                return;
            }
        }

        // check to see if we're coming from the redundant silcon panel
        if (getPropertyList().getProperty("lastPanel", "").compareTo(rsPanelName) == 0) {
            // need to clear all the values
            cardIP.setText("");
            ipListVector.clear();
            ipList.setListData(ipListVector);
        }

        // let everyone know where we are coming from
        getPropertyList().setProperty("lastPanel", getName());

        // set the secure HTTPS port
        httpsPort.setText(OmahaResources.getGroupHttpsPort(groupNumber));

        // if this panel is going inactive, then save the properties
        if (status == false) {
            // In a silent install the panel's fields are ignored: the ports are saved with their
            // defaults, RedundantIPList replaces the saved list only when it is non-null
            // (otherwise any existing value stays), and MultipleIPs then copies whatever the
            // property holds.
            if (OmahaResources.isSilentInstall) {
                // silent install: set the same properties that the code below does
                getPropertyList().setProperty(groupString + "CardPort", OmahaResources.CardPortNumDefaultValue);
                getPropertyList().setProperty(groupString + "HttpsPort", OmahaResources.PowerChutePortNumDefaultValue);

                if (OmahaResources.RedundantIPList != null) {
                    getPropertyList().setProperty(groupString + "MultipleCardIPs", OmahaResources.RedundantIPList);
                }
                OmahaResources.MultipleIPs = getPropertyList().getProperty(groupString + "MultipleCardIPs", "");

            } else {
                // iterate over the list of IPs and create a comma delimited list
                // add the list to the property list
                // then add the port values to the property list
                String tempIPList = new String();
                String commaList = ",";
                for (int i = 0; i < ipListVector.size(); i++) {
                    tempIPList = tempIPList + ipListVector.elementAt(i);
                    if (i != (ipListVector.size() - 1)) {
                        tempIPList = tempIPList + commaList;
                    }
                }
                getPropertyList().setProperty(groupString + "MultipleCardIPs", tempIPList);
                getPropertyList().setProperty(groupString + "CardPort", cardPort.getText());
                getPropertyList().setProperty(groupString + "HttpsPort", httpsPort.getText());
            }
        } else { // is this panel becoming active
            // When none of the three redundant flags is "yes", the wizard is sent to the default
            // panel; focus is still set on cardIP afterwards.
            if ((YES.compareTo(getPropertyList().getProperty(groupString + "RedundantSilcons", "")) != 0) &&
                    (YES.compareTo(getPropertyList().getProperty(groupString + "RedundantSmartUPS", "")) != 0) &&
                    (YES.compareTo(getPropertyList().getProperty(groupString + "RedundantSymmetra", "")) != 0)) {
                // go to the default panel
                showPanel(defaultPanelName);
            }

            UiLayoutUtilities.setFocus(cardIP);
        }
    }


    public boolean isPreviousButtonEnabled() {
        return true;
    }


    /**
     * The value stored under "lastPanel" whenever this panel runs setActive.
     */
    public String getName() {
        return "OmahaMultipleWebCardPanel";
    }


    /**
     * Example outcomes: 1 address gives the MoreThan1 popup and false; 2 or more give true; 0
     * gives true only in a silent install and otherwise the MustEnterIP popup.
     */
    public boolean isOk() {

        boolean ok = false;

        if (ipListVector.size() == 1) {
            UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.MoreThan1, OmahaResources.OK);
        } else if (ipListVector.size() > 1) {
            ok = true;
        } else {
            if (OmahaResources.isSilentInstall) {
                ok = true;
            } else {
                UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.MustEnterIP, OmahaResources.OK);
            }
        }

        return ok;
    }


    // misc helper methods

    private int getGroupCurrentlyBeingInstalled() {

        // Falls back to group 1 when the property is missing or empty, or when parsing fails (e.g.
        // "abc"), because the caught exception leaves this default in place.
        int value = 1;

        try {
            // get the group currently being installed from the property list
            String integerString = getPropertyList().getProperty("groupCurrentlyBeingInstalled", "");
            if (integerString != null && integerString.length() > 0) {
                value = (new Integer(integerString)).intValue();
            }
        } catch (Exception ex) {
        }

        return value;
    }


    /**
     * A group flagged redundant in any of the three ways stores its addresses as a comma-joined
     * MultipleCardIPs list, which is split and compared entry by entry with areIPsEqual. Other
     * groups store a single CardIP, which is compared once. The loop does not stop at the first
     * match, but the result is the same.
     */
    private boolean isIPAlreadyRegistered(int groupNumberToCheckAgainst) {

        boolean bRetValue = false;

        final String YES = "yes";

        IPUtils ipUtils = new IPUtils();

        // checks whether the IP entered is already registered to the group passed in

        if (YES.compareTo(getPropertyList().getProperty(
                "group" + groupNumberToCheckAgainst + "RedundantSilcons", "")) == 0 ||
                YES.compareTo(getPropertyList().getProperty(
                        "group" + groupNumberToCheckAgainst + "RedundantSmartUPS", "")) == 0 ||
                YES.compareTo(getPropertyList().getProperty(
                        "group" + groupNumberToCheckAgainst + "RedundantSymmetra", "")) == 0

                ) {
            // need to get a list of IPs that are registered to this group currently
            String cardIPs = getPropertyList().getProperty(
                    "group" + groupNumberToCheckAgainst + "MultipleCardIPs", "");
            // The default passed to getProperty is "", and an empty string yields no tokens, so a
            // group with no saved list never reports a match.
            if (cardIPs != null) {
                StringTokenizer tokenizer = new StringTokenizer(cardIPs, ",");
                while (tokenizer.hasMoreTokens()) {
                    String tempString = tokenizer.nextToken();
                    if (ipUtils.areIPsEqual(cardIP.getText(), tempString)) {
                        bRetValue = true;
                    }
                }
            }
        } else {
            String groupCardIP = getPropertyList().getProperty(
                    "group" + groupNumberToCheckAgainst + "CardIP", "");
            if (ipUtils.areIPsEqual(cardIP.getText(), groupCardIP)) {
                bRetValue = true;
            }
        }

        return bRetValue;
    }
}
