/*
 * Shows a page where the user picks one, two or three install groups with mutually exclusive radio
 * buttons. Each activation resets the group counter to "1" and reselects the first option. On
 * deactivation it stores the chosen count as installGroupCount. OmahaGroupLoopBackPanel compares
 * that count with the counter and either loops back for the next group or moves on.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class OmahaInstallGroupPanel extends WizardPanel implements JExpressConstants
{
    
    /**
     * The selected button's position (first, second, third) becomes installGroupCount "1", "2" or
     * "3".
     */
    JRadioButton group1, group2, group3;
    JLabel groupDesc1, groupDesc2, groupDesc3;
    ButtonGroup installType;
    
    public OmahaInstallGroupPanel(PropertyList propertyList, Log log) 
    {
	super(propertyList, log);
	
        final EmptyBorder emptyline = new EmptyBorder( 15, 15, 15, 15 );
        
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	setBorder( emptyline );
        
        // Create template panel.
        
    	GridBagConstraints  constraintsC = GridBagControl.getDefaultConstraints();
    	constraintsC.anchor = GridBagConstraints.CENTER;
   	   	
     	GridBagConstraints  constraintsR = GridBagControl.getDefaultConstraints();
    	constraintsR.weightx = 1.0;
    	constraintsR.fill = GridBagConstraints.HORIZONTAL;
    	// A negative internal padding shrinks each row's height so the radio buttons and
    	// descriptions pack closer together.
    	constraintsR.ipady = -2;
    	
     	// Same settings as constraintsR; used for the description label under each radio button.
     	GridBagConstraints  constraintsRb = GridBagControl.getDefaultConstraints();
    	constraintsRb.weightx = 1.0;
    	constraintsRb.ipady = -2;
    	
    	constraintsRb.fill = GridBagConstraints.HORIZONTAL;
        
        GridBagConstraints  constraintsRC = GridBagControl.getDefaultConstraints();
        constraintsRC.fill = GridBagConstraints.HORIZONTAL;
        
        JPanel labels = new JPanel();
        GridBagControl control = new GridBagControl(labels);
        
        JLabel topLabel = new JLabel( OmahaResources.InstallGroupPanelTitle );
        topLabel.setFont( new Font( "Bold", Font.BOLD, 12 ) );
        // display the main title
        control.endRow( topLabel );
  
        // The HTML center tags plus a fixed preferred width of 450 let the text be centered inside
        // the label and wrap instead of stretching the panel.
        JLabel groupOneFirstLabel = new JLabel("<html><center>" + OmahaResources.InstallGroupOneFirst + "</center></html>");
        groupOneFirstLabel.setPreferredSize(new Dimension(450, 23));    
        control.addCentered( groupOneFirstLabel );
        control.endRow(); 
        
        Font boldFont = new Font("Bold", Font.BOLD, 12);
        group1 = new JRadioButton(OmahaResources.InstallGroupRadio01, true);
        group1.setFont(boldFont);
        group2 = new JRadioButton(OmahaResources.InstallGroupRadio02, false);
        group2.setFont(boldFont);
        group3 = new JRadioButton(OmahaResources.InstallGroupRadio03, false);
        group3.setFont(boldFont);
  
        Font italicFont = new Font("Italic", Font.ITALIC, 12);
        // The leading spaces indent each italic description so it sits under its radio button
        // rather than flush with it.
        groupDesc1 = new JLabel("         " + OmahaResources.InstallGroupDesc01);
        groupDesc1.setFont(italicFont);
        groupDesc2 = new JLabel("         " + OmahaResources.InstallGroupDesc02);   
        groupDesc2.setFont(italicFont);
        groupDesc3 = new JLabel("         " + OmahaResources.InstallGroupDesc03); 
        groupDesc3.setFont(italicFont);
        
        control.add(constraintsR, group1);
        control.endRow();
        control.add(constraintsRb, groupDesc1);
        control.endRow();
        control.add(constraintsR, group2);
        control.endRow();
        control.add(constraintsRb, groupDesc2);
        control.endRow();
        control.add(constraintsR, group3);
        control.endRow();
        control.add(constraintsRb, groupDesc3);
        control.endRow();
        
    	JLabel furtherDetailsLabel = new JLabel(OmahaResources.InstallGroupFurtherDetails, SwingConstants.CENTER);
        control.addCentered( furtherDetailsLabel );
    	control.endRow();
    	
        // This button Group forces only one selection 
        installType= new ButtonGroup();
        installType.add(group1);
        installType.add(group2);
        installType.add(group3);

	    add( labels );      
	}
    
        
	public void setActive( boolean active ) 
	{
		
		if ( active ) {
				// Resetting to "1" on every activation means coming back with Previous restarts
				// the group loop from the first group; OmahaGroupLoopBackPanel is what raises this
				// counter.
				getPropertyList().setProperty("groupCurrentlyBeingInstalled", "1");
		
        	group1.setEnabled(true);
        	group2.setEnabled(true);
        	group3.setEnabled(true);
        	// Selecting group1 here discards any earlier choice, so the user must pick again after
        	// returning to this panel.
        	group1.setSelected(true);
            
        	getNextButton().requestFocusInWindow();         
		} else { 								
			// Sets the value corresponding to group selection.
			if (group1.isSelected()) {
				// Example: with "2" stored, the loop-back panel sees 1 < 2 after the first group,
				// sets the counter to 2 and shows the Silcon panel again; after the second group 2
				// < 2 fails and the wizard continues.
				getPropertyList().setProperty("installGroupCount","1");
				}
			else if (group2.isSelected()){
				getPropertyList().setProperty("installGroupCount","2");
				}
			else if (group3.isSelected()){
				getPropertyList().setProperty("installGroupCount","3");
				}
			
        	// Logs the stored count so the chosen group count appears in the install log.
        	OmahaInstallLogger.debug("installGroupCount : " + getPropertyList().getProperty("installGroupCount",""));
		}
	}
	
	public boolean isPreviousButtonEnabled()
	{
		return true;
	}
        
	public String getName() {
		return "OmahaInstallGroupPanel";
	}

}
