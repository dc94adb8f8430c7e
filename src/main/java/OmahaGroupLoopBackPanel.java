import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

/**
 * Pass-through panel run after each group. If installGroupCount is not yet reached it advances
 * groupCurrentlyBeingInstalled and loops back to the Silcon panel, otherwise it moves on. Both
 * buttons are disabled because it forwards at once.
 */
public class OmahaGroupLoopBackPanel extends WizardPanel implements JExpressConstants
{
    
 	public OmahaGroupLoopBackPanel(PropertyList propertyList, Log log) 
	{
		super(propertyList, log);
	}
 	
	public void setActive(boolean active) 
	{
	    // Set even on deactivation.
	    getPropertyList().setProperty("lastPanel", "OmahaGroupLoopBackPanel");

		if (active) 	
		{

			// Get current group index being installed.
			int groupCurrentlyBeingInstalled = getGroupCurrentlyBeingInstalled();
			
			// Check if more groups need to be installed.
			if (groupCurrentlyBeingInstalled < getTotalGroupCount()) {
				// Increment group counter.
				getPropertyList().setProperty("groupCurrentlyBeingInstalled", "" + (groupCurrentlyBeingInstalled + 1));
				// Show Silcon Panel again. 	
				showPanel("OmahaRedundantSilconPanel");
			}
			else {
				// All groups are installed, move on to the next panel.
				showNextPanel();
			}
		}
  	}
        
	public boolean isNextButtonEnabled()
	{
		return false;
	}	  
	
	public boolean isPreviousButtonEnabled()
	{
		return false;
	}
    
	public String getName() {
		return "OmahaGroupLoopBackPanel";
	}
	
	// Get current group index being installed.
	private int getGroupCurrentlyBeingInstalled() {
		int groupNumber = 1;
		try {
			String groupValue = getPropertyList().getProperty("groupCurrentlyBeingInstalled", "");
			if ((groupValue != null) && (groupValue.length() > 0)) {
				groupNumber = new Integer(groupValue).intValue();
			}
		}
		catch(Exception e) {
			groupNumber = 1;
		}

		return groupNumber;
	}        
	
	private int getTotalGroupCount() {
		int groupCount = 1;
		
		try {
			String count = getPropertyList().getProperty("installGroupCount", "");
			if ((count != null) && (count.length() > 0)) {
				groupCount = new Integer(count).intValue();
			}
		}
		catch(Exception e) {
			groupCount = 1;
		}

		return groupCount;
	}   
	 
}
