/*
 * Wizard page that shows one radio button per install type parsed from the FileGroupsTypes
 * property and records the chosen button's text as InstallType in the shared property list. The
 * constructor builds the buttons through createTypesList, which fills choices. The Item listener
 * writes InstallType on each selection change, and isOk writes it again from the selected button
 * before validating. In silent mode setActive keeps an existing InstallType or selects the first
 * button, then advances the wizard without input.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileGroup;
import com.valbeza.io.Log;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

//
// Select one, and only one, possible installation type
//
public class InstallSingleTypePanel
  extends WizardPanel
  implements JExpressConstants, InstallPropertyNames, InstallerConstants
{
  /**
   * Does nothing when the panel is deactivated or the install is interactive; in that case the
   * user chooses and isOk validates.
   */
  public void setActive( boolean active )
  {
    if ( active )
    {
      boolean silentInstall = getPropertyList().getBooleanProperty( InstallPropertyNames.SilentInstall, false );

      if ( silentInstall )
      {
        // Keep the type, if specified, or else select the default type
        boolean foundSelection = false;

        String installType = getPropertyList().getProperty( InstallPropertyNames.InstallType, "" );
        CustomInstaller.logToInstaller( "installType " + installType );

        if ( choices != null )
        {
          if ( installType != null && installType.length() > 0 )
          {
            foundSelection = true;
          }
          else
          {
            // Select the first one
            Iterator typeButtons = choices.iterator();
            // The loop body runs at most once, so it handles only the first button; that button
            // was created selected, so setInstallType stores its text, e.g. types Typical and Full
            // give InstallType "Typical".
            while ( typeButtons.hasNext()  &&  !foundSelection )
            {
              JRadioButton radioButton = (JRadioButton)typeButtons.next();
              setInstallType( radioButton );
              foundSelection = true;
            }
          }
        }

        // Reached only when choices is empty and no type was given, because choices is created in
        // the constructor before any call here.
        if ( !foundSelection )
        {
          // Reset to the default
          getPropertyList().setBooleanProperty( InstallPropertyNames.MultipleFileGroups, false );
        }

        // Automatically display the next panel
        showNextPanel();
      }
    }
  }

  public boolean isOk()
  {
    boolean ok = false;

    boolean silentInstall = getPropertyList().getBooleanProperty( InstallPropertyNames.SilentInstall, false );
    // In silent mode the buttons are ignored and whatever setActive stored is checked as it
    // stands.
    if ( !silentInstall )
    {
      // For each of the choices
      Iterator typeButtons = choices.iterator();
      while ( typeButtons.hasNext() )
      {
        JRadioButton radioButton = (JRadioButton)typeButtons.next();
        if ( radioButton.isSelected() )
          setInstallType( radioButton );
      }
    }

    boolean multipleInstall = getPropertyList().getBooleanProperty( InstallPropertyNames.MultipleFileGroups, false );

    String installType = getPropertyList().getProperty( InstallPropertyNames.InstallType, "" );

    // Because && binds tighter than ||, this reads as (type non-empty) or (not multiple): with
    // MultipleFileGroups false an empty type passes, and with it true an empty type fails.
    ok = installType != null && installType.length() > 0  ||  !multipleInstall;

    return ok;
  }

  /**
   * Create JPanel containing list of installation types and descriptions.
   * Parses the "fileGroupsTypes" property list for the types data.
   */
  JPanel createTypesList()
  {
    int Margin = 20;
    Border emptyBorder = new javax.swing.border.EmptyBorder( Margin, Margin, Margin, Margin );

    GridBagConstraints checkBoxConstraints = GridBagControl.getDefaultConstraints();
    checkBoxConstraints.anchor = GridBagConstraints.WEST;

    GridBagConstraints textConstraints = GridBagControl.getDefaultConstraints();
    textConstraints.weightx = 1.0;
    textConstraints.weighty = 1.0;
    textConstraints.fill = GridBagConstraints.BOTH;

    JPanel choicesPanel = new JPanel();
    choicesPanel.setBorder( emptyBorder );

    GridBagControl gc = new GridBagControl( choicesPanel );

    ButtonGroup typesButtonGroup = new ButtonGroup();
    Item itemListener = new Item();

    FileGroupsListEditor fileGroups = new FileGroupsListEditor( new ListEditor() );
    fileGroups.fromString( getPropertyList().getProperty( InstallPropertyNames.FileGroupsTypes, "" ) );

    // Only the first button starts selected, and the ButtonGroup then keeps exactly one selected,
    // so isOk finds a choice whenever any type exists.
    boolean selected = true;
    for ( Iterator types = fileGroups.getItems().iterator();  types.hasNext(); )
    {
      FileGroup type = (FileGroup)types.next();

      // Create the radio button for this install type
      JRadioButton groupRadioButton = new JRadioButton( type.getName(), selected );
      typesButtonGroup.add( groupRadioButton );
      groupRadioButton.addItemListener( itemListener );

      // Create the description for this install type
      JLabel groupDescription = new JLabel( type.getDescription() );

      // Add the radio button and the description
      gc.add( checkBoxConstraints, groupRadioButton );
      gc.addBlankCell();
      gc.endRow( textConstraints, groupDescription );

      // choices keeps the buttons in file group order, which setActive relies on to pick the first
      // type.
      choices.add( groupRadioButton );

      // Init the rest after selecting the first
      selected = false;
    }

    return choicesPanel;
  }

  /**
   * Update the property list with the selected installation type.
   */
  void setInstallType( Object object )
  {
    JRadioButton radioButton = (JRadioButton)object;
    // Item events fire both for the button being deselected and for the one being selected, and
    // this check lets only the newly selected one write; switching from A to B, for example,
    // ignores A's event and stores "B".
    if ( radioButton.isSelected() )
    {
      getPropertyList().setProperty( InstallPropertyNames.InstallType, radioButton.getText() );
      CustomInstaller.logToInstaller( "installType selected " + radioButton.getText() );
    }
  }

  private final String getLocalizedString( String key )
  {
    return Installer.getInstaller().getLocalizedString( key );
  }

  public String getName()
  {
    return "InstallTypesPanel";
  }

  public InstallSingleTypePanel( PropertyList propertylist, Log errorLog )
  {
    super( propertylist, errorLog );

    int Margin = 20;
    Border emptyBorder = new javax.swing.border.EmptyBorder( Margin, Margin, Margin, Margin );

    // Must be created before createTypesList runs below, since that method appends every button to
    // it.
    choices = new Vector();

    setLayout( new BorderLayout() );
    setBorder( emptyBorder );

    JPanel panel = new JPanel();
    GridBagControl gc = new GridBagControl( panel );

    JLabel prompt = new JLabel( getLocalizedString( "SelectInstallType" ) );
    LocaleTranslator.setFont( prompt, new Font( "BigFont", Font.BOLD, 12 ) );
    gc.addCentered( prompt );
    gc.endRow();

    GridBagConstraints scrollPaneConstraints = gc.getConstraints();
    scrollPaneConstraints.fill = GridBagConstraints.BOTH;
    scrollPaneConstraints.weightx = 1.0;
    scrollPaneConstraints.weighty = 1.0;

    JScrollPane scrollPane = new JScrollPane();
    scrollPane.getViewport().add( createTypesList() );
    // Fixes the viewport's preferred size at 300 by 100 pixels, so longer type lists scroll.
    int PreferredWidth = 300, PreferredHeight = 100;
    Dimension preferredSize = new Dimension( PreferredWidth, PreferredHeight );
    scrollPane.getViewport().setPreferredSize( preferredSize );
    gc.endRow( scrollPaneConstraints, scrollPane );

    add( panel );
  }

  /**
   * Routes every radio button state change to setInstallType, so InstallType follows the user's
   * clicks before isOk runs.
   */
  class Item
    implements ItemListener
  {
    public void itemStateChanged( ItemEvent event )
    {
      Object object = event.getSource();
      setInstallType( object );
    }
  }

  /**
   * Holds the radio buttons in creation order and is shared by setActive and isOk.
   */
  Vector choices;
}
// end: class InstallSingleTypePanel
