/*
 * Holds the installer's localized interface strings and a table of configuration settings, all as
 * static state shared by the whole install. LoadResourceFile fills the strings and the per-group
 * port numbers from a ".res" translator. ReadConfigFile then loads a serialized Hashtable into
 * theStorageEntries and derives field defaults from it: card addresses, card port, credentials and
 * redundancy flags. Because LoadResourceFile assigns some of the same fields, it must run first,
 * or it would overwrite the values read from the file. writeConfigFile merges the current field
 * values into the loaded table and serializes it as m11.cfg. updateConfigFile instead builds a
 * fresh group 1 table by copying a fixed set of keys, with a fallback for each.
 */
import com.apcc.m11.util.Base64;
import com.valbeza.io.FileSystem;
import com.valbeza.ui.LocaleTranslator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Only static members, so every panel that touches these fields sees and changes one process-wide
 * copy; no instance is ever needed.
 */
public class  OmahaResources
{
   // *************************************************************************
   // Constants
   // *************************************************************************

   public final static int kDefaultSizeOfEventLog                                   = 1000;
   /**
    * Unlike the values around it, the two OSshutdownerlet delays are never used as fallbacks here.
    * updateConfigFile copies the old delay keys only if they exist.
    */
   public final static int kDefaultOSshutdownerletExecutionDelay                    = 10;
   public final static int kDefaultOSshutdownerletTotalExecutionTime                = 10;
   /**
    * Fallback for the "Omaha.DefaultValuesSetFlag" key when updateConfigFile finds no Boolean
    * under it in the old table.
    */
   public final static boolean kDefaultOmahaDefaultValuesSetFlag                    = false;
   /**
    * Fallback for "Omaha.DefaultEnvironmentValuesSetFlag" in updateConfigFile. A false value is
    * written into the new table when the old one lacks the key.
    */
   public final static boolean kDefaultOmahaDefaultEnvironmentValuesSetFlag         = false;
   /**
    * Fallback for "Omaha.CommEstablishedSetFlag" in updateConfigFile. The key is always present in
    * the rebuilt table, either copied from the old table or set to this value.
    */
   public final static boolean kDefaultOmahaCommEstablishedSetFlag                  = false;
   /**
    * Fallback for the "runtimeverifier.Verification Frequency" key. The key name contains a space
    * and must be matched exactly when reading or writing it.
    */
   public final static int kDefaultRuntimeVerifierVerificationFrequency             = 300;
   /**
    * Fallback for "StdPowerSource.PollInterval" when the old table has no Integer there. It is
    * used only by updateConfigFile; writeConfigFile leaves the poll interval as loaded.
    */
   public final static int kDefaultStdPowerSourcePollInterval                       = 240;

   // Strings for the installable components panel
   /**Invalid Installation Directory Message*/
   public static  String   InvalidInstallationDirectory;

   /**Invalid Directory Select an existing Directory Message*/
   public static  String   InvalidInstallationDirectoryUpdate;

   /**
    * Like most strings here, this stays null until LoadResourceFile runs. It then holds whatever
    * the translator returns for the key of the same name.
    */
   public static  String   PlatformNotSupportedMsg;

   // Japanese JRE msg
   public static  String   JapaneseNotSupportedMsg;

   // Strings for the welcome panel
   /**First panel title string*/
   public static  String   PCNSWelcomePanelTitle;
   /**First panel product string*/
   public static  String   PCNSWelcomePanelProduct;
   /**First panel product string for Windows*/
   public static  String   PCNSWelcomePanelProductWin;
   /**First panel product string for Hyper-V*/
   public static  String   PCNSWelcomePanelProductHyperV;
   /**First panel product string for Mac*/
   public static  String   PCNSWelcomePanelProductMac;
   /**First panel product string for NetWare*/
   public static  String   PCNSWelcomePanelProductNet;
   /**First panel copyright string*/
   public static  String   PCNSWelcomePanelCopyright;
   /**First panel URL string*/
   public static  String   PCNSWelcomePanelUrl;
   /**JExpress copyright string */
   public static  String   PCNSWelcomePanelJExpressCopyright1;
   /**Jexpress copyright string***/
   public static  String   PCNSWelcomePanelJExpressCopyright2;

   // Check requirements panel strings
   public static  String   CheckRequirementsPanelMsg;
   /**
    * Some message fields come in numbered pairs or series, such as 01, 02 and 03. These are loaded
    * from separate keys so a panel can put its own text between the parts.
    */
   public static  String   CheckRequirementsPanelPleaseWaitMsg;

   /**
    * First half of a two-part message. Both halves are loaded by LoadResourceFile under keys that
    * match the field names.
    */
   public static  String   StopPowerChuteFirstMsg01;
   public static  String   StopPowerChuteFirstMsg02;

   public static  String   FillInAllFieldsMsg;

   // Previous version detection strings
   public static  String   PreviousMultipleInstanceVersionDetectedMsg;
   /**
    * One of several detection messages. A panel picks which to show; this class only holds the
    * text.
    */
   public static  String   PreviousVersionDetectedMsg;
   public static  String   PBEAgentDetectedMsg;
   public static  String   PBEServerDetectedMsg;
   public static  String   PcPlusDetectedMsg;
   public static  String   PCSDetectedMsg;

   /**
    * Title and button labels for the dialog that reports an earlier install.
    */
   public static  String   PreviousVersionDetectedTitle;
   public static  String   ReinstallAbortlabel;
   public static  String   ReinstallContinueLabel;
   public static  String   AllGroupDetectedMsg;
   public static  String   HyperVBlockMsg;
   public static  String   VMwareBlockMsg;

   /**
    * Strings for the panel shown in update mode, loaded together with the detection strings above.
    */
   public static  String   ReinstallUpdatePanelTitle;
   public static  String   UpdateInstructions1;
   public static  String   UpdateInstructions2;
   public static  String   UpdateNextButtonLabel;
   public static  String   ReinstallUpdateMsg;

   /**
    * Loaded from the key of the same name, like the other messages.
    */
   public static  String   MultipleAdapterAbort;

   // Install Group panel
   public static  String   InstallGroupPanelTitle;
   /**
    * Loaded right after the group panel title; it is text only and enforces no install order here.
    */
   public static  String   InstallGroupOneFirst;

   /**
    * The radio labels and their descriptions are numbered 01 to 03 to match the three groups that
    * the getGroup*Port helpers know.
    */
   public static  String   InstallGroupRadio01;
   public static  String   InstallGroupRadio02;
   public static  String   InstallGroupRadio03;
   public static  String   InstallGroupDesc01;
   public static  String   InstallGroupDesc02;
   public static  String   InstallGroupDesc03;
   public static  String   InstallGroupFurtherDetails;

   // Install Type panel
   public static  String   InstallTypePanelTitle;
   /**
    * Button labels for the typical and custom install choice; the isTypical field further down is
    * separate state that is not set here.
    */
   public static  String   TypicalInstallButtonLabel;
   public static  String   CustomInstallButtonLabel;

   // Save config panel strings
   public static  String   SaveConfigPanelMsg;
   /**
    * This field has its own name but is loaded from the shared "PleaseWaitMsg" key, so it always
    * shows the same text as PleaseWaitMsg.
    */
   public static  String   SaveConfigPanelPleaseWaitMsg;

   // Redundant Silcon Panel
   /** Redundant Silcon selection panel title*/
   public static  String   RedundantSilconPanelTitle;
   /** Redundant Silcon selection panel group title*/
   public static  String   RedundantSilconPanelGroupTitle;
   /** Redundant Silcon Support Explanation*/
   public static  String   RedundantSilconSupportExplanation;
   /**Indicates normal install panel*/
   public static  String   NormalInstallLabel;
   /**Indicates normal installation panel explanation*/
   public static  String   NormalInstallHelp;
   /**Indicates redundant silcon support install panel */
   public static  String   RedundantSilconSupportLabel;
   /** Redundant Silcon Support Explanation*/
   public static  String   RedundantSilconHelp;
   /**Indicates redundant SUPS install panel */
   public static  String   RedundantSmartUPSSupportLabel;
   /** Redundant SUPS Support Explanation */
   public static  String   RedundantSmartUPSHelp;
   /**Indicates redundant Symmetra install panel */
   public static  String   RedundantSymmetraSupportLabel;
   /** Redundant Symmetra Support Explanation */
   public static  String   RedundantSymmetraHelp;

   // WebAddress Set Panel
   public static  String   MultipleWebCardPanelTitle;
   /**
    * Labels and validation messages for the panel that collects several card addresses. The
    * entered addresses end up in MultipleIPs as a comma-separated list.
    */
   public static  String   AddFieldLabel;
   public static  String   AddButtonLabel;
   public static  String   RemoveButtonLabel;
   /**
    * Validation texts whose names give the limits the panel checks. No count is enforced in this
    * class.
    */
   public static  String   MoreThan1;
   public static  String   NoMoreThan9;
   public static  String   NoMoreThan3;
   public static  String   MustEnterIP;
   public static  String   MustEnterValidIP;
   public static  String   MustSelectIP;
   /**
    * Not loaded from the resource file. ReadConfigFile builds this from the configured card
    * addresses as a comma-separated list with no trailing comma.
    */
   public static  String   RedundantIPList;
   public static  String   IPAlreadyUsed;

   /** Default information panel */
   public static  String   DefaultPanelTitle;

   // Network Information panel
   public static  String   CardIPFieldLabel;
   /**
    * Not loaded from the resource file. In a single-card setup ReadConfigFile fills it from the
    * stored host address, and writeConfigFile resolves it with InetAddress.getByName.
    */
   public static  String   CardIPFieldValue;
   public static  String   CardIPFieldHelp;
   public static  String   CardPortNumFieldLabel;
   /**
    * Loaded from the resource file as a default, then replaced by the port stored in the config
    * file when ReadConfigFile runs. writeConfigFile and updateConfigFile parse it with new
    * Integer, so it must hold a decimal number.
    */
   public static  String   CardPortNumDefaultValue;
   public static  String   CardPortNumFieldHelp;
   public static  String   PowerChutePortNumFieldLabel;
   /**
    * Used only for install group 1. writeConfigFile and updateConfigFile parse it into the
    * "PacketRepeater.EventPort" entry, so a non-numeric value makes them throw.
    */
   public static  String   PowerChutePortNumDefaultValue;
   public static  String   PowerChutePortNumFieldHelp;

   // CheckPanel
   public static  String   CheckPanelMsg;
   /**
    * Also the source of SaveConfigPanelPleaseWaitMsg, since both read the same resource key.
    */
   public static  String   PleaseWaitMsg;
   public static  String   EmptyFieldErrorMsg;
   public static  String   RetryMsg01;
   public static  String   RetryMsg02;
   public static  String   InvalidIPMsg01;
   public static  String   InvalidIPMsg02;
   public static  String   InvalidPortMsg01;
   public static  String   InvalidPortMsg02;
   /**
    * Messages for pass-phrase length and content checks. The checks themselves are done elsewhere.
    */
   public static  String   PhraseTooShortMsg;
   public static  String   PhraseTooLongMsg;
   public static  String   PhraseInvalidMsg;

   // Security Info
   public static  String   SecurityPanelTitle;
   public static  String   UserNameFieldLabel;
   /**
    * Starts as the resource default. ReadConfigFile replaces it with the Base64-decoded stored
    * user name, and writeConfigFile encodes it again with Base64 before saving.
    */
   public static  String   UserNameFieldDefault;
   public static  String   UserNameFieldHelp;
   public static  String   PasswordFieldLabel;
   /**
    * Same life cycle as the user name default: decoded by ReadConfigFile, re-encoded by
    * writeConfigFile under its own storage key. printConfigFileValues logs a mask instead of it.
    */
   public static  String   PasswordFieldDefault;
   public static  String   PasswordFieldHelp;
   public static  String   SecurityPhraseFieldLabel;
   /**
    * Same life cycle as the password default. It is stored Base64-encoded under
    * "StdPowerSource.PowerSourceUPSId".
    */
   public static  String   SecurityPhraseFieldDefault;
   public static  String   SecurityPhraseFieldHelp;

   // Description messages
   /** Security info first description */
   public static  String   SecurityDescriptionMsg01;

   // MultipleIPPanel Panel Strings
   public static  String   MultipleIPPanelTitle;
   /**
    * Title and message for the panel that asks for the local address and subnet mask.
    */
   public static  String   MultipleIPPanelMsg;

   // Panel Strings
   public static  String   MultipleIPPanelSubnetMsg;
   /**
    * Validation texts for the subnet mask entry; the field values themselves are
    * LocalhostAddressValue and LocalSubnetMaskValue.
    */
   public static  String   MultipleIPPanelMustEnterSubnetMask;
   public static  String   MultipleIPPanelMustEnterValidSubnetMask;

   // ToolTip Strings
   public static  String   MultipleIPPanelSubnetMaskToolTipMsg;
   public static  String   MultipleIPPanelIPToRegisterToolTipMsg;

   // Register adapter panel
   public static  String   RegisterAdapterPanelMsg;
   /**
    * Progress and result texts for registering with the cards. The Reg* and Verif* strings below
    * name each stage and outcome.
    */
   public static  String   RegisterAdapterPleaseWaitMsg;
   public static  String   ChangeIPMsg01;
   public static  String   ChangeIPMsg02;
   public static  String   ChangeIPMsg03;
   public static  String   CanNotRegisterMsg01;
   public static  String   ChangeSecurityInfoMsg;
   public static  String   CanNotRegisterMsg02;
   public static  String   CheckCardMsg;
   public static  String   AlreadyRegisteredMsg;
   public static  String   VerifyMsg;
   public static  String   NoCommMsg;
   public static  String   AuthenticationFailedMsg;
   public static  String   CommErrorMsg;
   public static  String   IPListIsFullMsg01;
   public static  String   IPListIsFullMsg02;
   public static  String   IPListIsFullMsg03;
   public static  String   InstallationAbortedMsg;

   /**
    * Four-part firmware warning, shown with AbortLabel and ContinueLabel as the choices.
    */
   public static  String   OldFirmwareVersionMsg01;
   public static  String   OldFirmwareVersionMsg02;
   public static  String   OldFirmwareVersionMsg03;
   public static  String   OldFirmwareVersionMsg04;
   public static  String   AbortLabel;
   public static  String   ContinueLabel;
   public static  String   RegisteringWithCards;
   public static  String   GatheringAddresses;
   public static  String   ConnectingToCards;
   public static  String   SendingRegistration;
   public static  String   VerifyingCommunication;
   public static  String   RegistrationResults;
   public static  String   RegCommunicatedSuccesfully;
   public static  String   RegInvalidHost;
   public static  String   RegTimeout;
   public static  String   RegUnableToConnect;
   public static  String   RegUnableToRegister;
   public static  String   RegBadSecurity;
   public static  String   RegNotListed;
   public static  String   RegNotParallel;
   public static  String   VerifiedCommunication;
   public static  String   NotParallelSilcon;
   public static  String   CheckParallelSilcon1;
   public static  String   CheckParallelSilcon2;
   public static  String   NotSmartUps;
   public static  String   NotSymmetra;
   public static  String   NotSameModels;
   public static  String   ClickToContinue;
   public static  String   ContinueAnyways;

   // Prompt asking whether to continue after a card failed a check
   public static  String   ContinueAnywaysTitle;
   /**
    * Yes and No labels for the ContinueAnywaysTitle prompt.
    */
   public static  String   ContinueAnywaysYes;
   public static  String   ContinueAnywaysNo;

   // NetWare post-install configuration
   public static  String   ConfiguringNetWareMsg;
   /**
    * Texts for that platform's post-install steps. writeConfigFile adds the "LOAD " prefix to the
    * notifier path when os.name matches the same platform.
    */
   public static  String   InstallPCNSNetWareMsg;
   public static  String   OverwritePrompt;
   public static  String   BackupAutoexecMsg;

   public static  String   StoreAutoexecChangesMsg;
   public static  String   NetWareYesLabel;
   public static  String   NetWareNoLabel;

   // Redundant support selections ("yes" or "no"), and the comma separated card IP list
   public static String RedundantSilcons = "no";
   /**
    * Compared case-sensitively against "yes" by writeConfigFile. Any other text, including "Yes",
    * counts as off. If all three are off, the single-card branch is taken.
    */
   public static String RedundantSmartUPS = "no";
   public static String RedundantSymmetra = "no";
   static public String MultipleIPs;
   /**
    * Set by ReadConfigFile only when isUpdate is true, straight from the loaded table. They hold
    * whatever object the file had under each key, or null.
    */
   public static Object FileRunnerTriggers;
   public static Object EventLoggerTriggers;
   public static Object NotifierTriggers;
   public static Object ShutdownerTriggers;

   // The localhost IP and subnet mask.
   public static String LocalhostAddressValue = null;
   /**
    * Filled by ReadConfigFile from InetAddress.toString() of the stored value. writeConfigFile
    * writes both address keys back only when this holds more than one character.
    */
   public static String LocalSubnetMaskValue = null;

   // WindowsPanel
   public static      String     WindowsPanelFirewallMsg;
   /**
    * Strings for the Windows firewall note and the service install prompt.
    */
   public static      String     WindowsPanelFirewallTitle;
   public static      String     WinNTPanelMsg;
   public static      String     WinNTInstallingServiceMsg;
   public static      String     WinNTYesLabel;
   public static      String     WinNTNoLabel;

   // UnixPanel
   public static      String     UnixPanelMsg;
   /**
    * Strings for the panel that installs the background daemon on other systems.
    */
   public static      String     UnixInstallingDaemonMsg;

   /**
    * Set by ReadConfigFile from the stored power source counts. After it returns normally, at most
    * one of the three flags is true.
    */
   public static      boolean    RedundantSilconInstall = false;
   public static      boolean    RedundantSmartUPSInstall = false;
   public static      boolean    RedundantSymmetraInstall = false;

   public static      boolean     isSilentInstall = false;
   /**
    * Read by ReadConfigFile: when true, it also decodes credentials from the older key names and
    * captures the trigger objects.
    */
   public static      boolean     isUpdate = false;
   public static      boolean     isTypical = false;

   public static      boolean     isSilentUpdate = false;

   // Per-group port numbers, read from the resource file.
   private static String Group1PcnsUdpPort = null;
   /**
    * The group ports are kept as strings from the resource file. getGroupUdpPort, getGroupHttpPort
    * and getGroupHttpsPort choose among them, and they stay null until LoadResourceFile runs.
    */
   private static String Group2PcnsUdpPort = null;
   private static String Group3PcnsUdpPort = null;
   private static String Group1PcnsHttpWebPort = null;
   private static String Group2PcnsHttpWebPort = null;
   private static String Group3PcnsHttpWebPort = null;
   private static String Group1PcnsHttpsWebPort = null;
   private static String Group2PcnsHttpsWebPort = null;
   private static String Group3PcnsHttpsWebPort = null;

   /**
    * Product and dialog strings loaded at the end of LoadResourceFile.
    */
   public static String ServiceDescription;
   public static String Publisher;
   public static String PCNSVersion;
   public static String ErrorTitle;
   public static String OK;

  /**
   * Loads all of the resources from the resource file.
   * This method must be called before any of these strings are accessed.
   */
   public static void LoadResourceFile()
   {
      // Each getString call looks up one key. The field names match their keys, except
      // SaveConfigPanelPleaseWaitMsg, which reuses "PleaseWaitMsg". Running this again resets the
      // fields that ReadConfigFile fills, so keep it before ReadConfigFile.
      LocaleTranslator theTranslator = new LocaleTranslator(".res");
      // Strings for the installable components panel

      InvalidInstallationDirectory = theTranslator.getString( "InvalidInstallationDirectory" );
      // Text shown when an update targets a directory that does not exist.
      InvalidInstallationDirectoryUpdate = theTranslator.getString( "InvalidInstallationDirectoryUpdate" );
      PlatformNotSupportedMsg = theTranslator.getString( "PlatformNotSupportedMsg" );

      // Japanese JRE msg
      JapaneseNotSupportedMsg = theTranslator.getString( "JapaneseNotSupportedMsg" );

      // Strings for the welcome panel
      PCNSWelcomePanelTitle = theTranslator.getString( "PCNSWelcomePanelTitle" );
      PCNSWelcomePanelProduct = theTranslator.getString( "PCNSWelcomePanelProduct" );
      PCNSWelcomePanelProductWin = theTranslator.getString( "PCNSWelcomePanelProductWin" );
      PCNSWelcomePanelProductHyperV = theTranslator.getString( "PCNSWelcomePanelProductHyperV" );
      PCNSWelcomePanelProductMac = theTranslator.getString( "PCNSWelcomePanelProductMac" );
      PCNSWelcomePanelProductNet = theTranslator.getString( "PCNSWelcomePanelProductNet" );
      PCNSWelcomePanelCopyright = theTranslator.getString( "PCNSWelcomePanelCopyright" );
      PCNSWelcomePanelUrl = theTranslator.getString( "PCNSWelcomePanelUrl" );
      PCNSWelcomePanelJExpressCopyright1 = theTranslator.getString( "PCNSWelcomePanelJExpressCopyright1" );
      PCNSWelcomePanelJExpressCopyright2 = theTranslator.getString( "PCNSWelcomePanelJExpressCopyright2" );

      // Check requirements panel strings
      CheckRequirementsPanelMsg = theTranslator.getString( "CheckRequirementsPanelMsg" );
      CheckRequirementsPanelPleaseWaitMsg = theTranslator.getString( "CheckRequirementsPanelPleaseWaitMsg" );

      StopPowerChuteFirstMsg01 = theTranslator.getString( "StopPowerChuteFirstMsg01" );
      StopPowerChuteFirstMsg02 = theTranslator.getString( "StopPowerChuteFirstMsg02" );

      FillInAllFieldsMsg = theTranslator.getString( "FillInAllFieldsMsg" );

      // Previous version detection strings
      PreviousMultipleInstanceVersionDetectedMsg = theTranslator.getString( "PreviousMultipleInstanceVersionDetectedMsg" );
      PreviousVersionDetectedMsg = theTranslator.getString( "PreviousVersionDetectedMsg" );
      PBEAgentDetectedMsg = theTranslator.getString( "PBEAgentDetectedMsg" );
      PBEServerDetectedMsg = theTranslator.getString( "PBEServerDetectedMsg" );
      PcPlusDetectedMsg = theTranslator.getString( "PcPlusDetectedMsg" );
      PCSDetectedMsg = theTranslator.getString( "PCSDetectedMsg" );

      PreviousVersionDetectedTitle = theTranslator.getString( "PreviousVersionDetectedTitle" );
      ReinstallAbortlabel = theTranslator.getString( "ReinstallAbortlabel" );
      ReinstallContinueLabel = theTranslator.getString( "ReinstallContinueLabel" );
      AllGroupDetectedMsg = theTranslator.getString( "AllGroupDetectedMsg" );
      HyperVBlockMsg = theTranslator.getString( "HyperVBlockMsg" );
      VMwareBlockMsg = theTranslator.getString( "VMwareBlockMsg" );

      ReinstallUpdatePanelTitle = theTranslator.getString( "ReinstallUpdatePanelTitle" );
      UpdateInstructions1 = theTranslator.getString( "UpdateInstructions1" );
      UpdateInstructions2 = theTranslator.getString( "UpdateInstructions2" );
      UpdateNextButtonLabel = theTranslator.getString( "UpdateNextButtonLabel" );
      ReinstallUpdateMsg = theTranslator.getString( "ReinstallUpdateMsg" );

      MultipleAdapterAbort = theTranslator.getString( "MultipleAdapterAbort" );

      // Install Group panel
      InstallGroupPanelTitle = theTranslator.getString( "InstallGroupPanelTitle" );
      InstallGroupOneFirst = theTranslator.getString( "InstallGroupOneFirst" );

      InstallGroupRadio01 = theTranslator.getString( "InstallGroupRadio01" );
      InstallGroupRadio02 = theTranslator.getString( "InstallGroupRadio02" );
      InstallGroupRadio03 = theTranslator.getString( "InstallGroupRadio03" );
      InstallGroupDesc01 = theTranslator.getString( "InstallGroupDesc01" );
      InstallGroupDesc02 = theTranslator.getString( "InstallGroupDesc02" );
      InstallGroupDesc03 = theTranslator.getString( "InstallGroupDesc03" );
      InstallGroupFurtherDetails = theTranslator.getString( "InstallGroupFurtherDetails" );

      // Install Type panel
      InstallTypePanelTitle = theTranslator.getString( "InstallTypePanelTitle" );
      TypicalInstallButtonLabel = theTranslator.getString( "TypicalInstallButtonLabel" );
      CustomInstallButtonLabel = theTranslator.getString( "CustomInstallButtonLabel" );

      // Save config panel strings
      SaveConfigPanelMsg = theTranslator.getString( "SaveConfigPanelMsg" );
      // Deliberately shares the generic please-wait text rather than a key of its own.
      SaveConfigPanelPleaseWaitMsg = theTranslator.getString( "PleaseWaitMsg" );
      FillInAllFieldsMsg = theTranslator.getString( "FillInAllFieldsMsg" );

      // Redundant Silcon selection panel
      RedundantSilconPanelTitle = theTranslator.getString( "RedundantSilconPanelTitle");
      RedundantSilconPanelGroupTitle = theTranslator.getString( "RedundantSilconPanelGroupTitle");
      RedundantSilconSupportExplanation = theTranslator.getString( "RedundantSilconSupportExplanation");
      NormalInstallLabel = theTranslator.getString( "NormalInstallLabel" );
      NormalInstallHelp = theTranslator.getString( "NormalInstallHelp" );
      RedundantSilconSupportLabel = theTranslator.getString( "RedundantSilconSupportLabel" );
      RedundantSilconHelp = theTranslator.getString( "RedundantSilconHelp" );
      RedundantSmartUPSSupportLabel = theTranslator.getString( "RedundantSmartUPSSupportLabel" );
      RedundantSmartUPSHelp = theTranslator.getString( "RedundantSmartUPSHelp" );
      RedundantSymmetraSupportLabel = theTranslator.getString( "RedundantSymmetraSupportLabel" );
      RedundantSymmetraHelp = theTranslator.getString( "RedundantSymmetraHelp" );

      // Web addressses panel
      MultipleWebCardPanelTitle = theTranslator.getString( "MultipleWebCardPanelTitle" );

      AddFieldLabel = theTranslator.getString( "AddFieldLabel" );

      AddButtonLabel = theTranslator.getString( "AddButtonLabel" );
      RemoveButtonLabel = theTranslator.getString( "RemoveButtonLabel" );

      MoreThan1 = theTranslator.getString( "MoreThan1" );
      NoMoreThan9 = theTranslator.getString( "NoMoreThan9" );
      NoMoreThan3 = theTranslator.getString( "NoMoreThan3" );
      MustEnterIP = theTranslator.getString( "MustEnterIP" );
      MustEnterValidIP = theTranslator.getString( "MustEnterValidIP" );
      MustSelectIP = theTranslator.getString( "MustSelectIP" );

      IPAlreadyUsed = theTranslator.getString( "IPAlreadyUsed" );
      // End MultipleCard Panel

      // Default information panel
      DefaultPanelTitle = theTranslator.getString( "DefaultPanelTitle" );

      // Network Information panel
      CardIPFieldLabel = theTranslator.getString( "CardIPFieldLabel" );
      CardIPFieldHelp = theTranslator.getString( "CardIPFieldHelp" );

      CardPortNumFieldLabel = theTranslator.getString( "CardPortNumFieldLabel" );
      // Resource default for the card port. ReadConfigFile overwrites it from
      // "StdPowerSource.PowerSourcePortNumber" once a config file is read.
      CardPortNumDefaultValue = theTranslator.getString( "CardPortNumDefaultValue" );
      CardPortNumFieldHelp = theTranslator.getString( "CardPortNumFieldHelp" );

      PowerChutePortNumFieldLabel = theTranslator.getString( "PowerChutePortNumFieldLabel" );
      PowerChutePortNumDefaultValue = theTranslator.getString( "PowerChutePortNumDefaultValue" );
      PowerChutePortNumFieldHelp = theTranslator.getString( "PowerChutePortNumFieldHelp" );

      // MultipleIPPanel Panel Strings
      MultipleIPPanelTitle = theTranslator.getString( "MultipleIPPanelTitle" );
      MultipleIPPanelMsg = theTranslator.getString( "MultipleIPPanelMsg" );

      // MultipleIPPanel Panel Strings
      MultipleIPPanelSubnetMsg = theTranslator.getString( "MultipleIPPanelSubnetMsg" );
      MultipleIPPanelMustEnterSubnetMask = theTranslator.getString( "MultipleIPPanelMustEnterSubnetMask" );
      MultipleIPPanelMustEnterValidSubnetMask = theTranslator.getString( "MultipleIPPanelMustEnterValidSubnetMask" );

      MultipleIPPanelSubnetMaskToolTipMsg          = theTranslator.getString( "MultipleIPPanelSubnetMaskToolTipMsg" );
      MultipleIPPanelIPToRegisterToolTipMsg   = theTranslator.getString( "MultipleIPPanelIPToRegisterToolTipMsg" );

      // CheckPanel
      CheckPanelMsg = theTranslator.getString( "CheckPanelMsg" );
      PleaseWaitMsg = theTranslator.getString( "PleaseWaitMsg" );
      EmptyFieldErrorMsg = theTranslator.getString( "EmptyFieldErrorMsg" );
      RetryMsg01 = theTranslator.getString( "RetryMsg01" );
      RetryMsg02 = theTranslator.getString( "RetryMsg02" );
      InvalidIPMsg01 = theTranslator.getString( "InvalidIPMsg01" );
      InvalidIPMsg02 = theTranslator.getString( "InvalidIPMsg02" );
      InvalidPortMsg01 = theTranslator.getString( "InvalidPortMsg01" );
      InvalidPortMsg02 = theTranslator.getString( "InvalidPortMsg02" );
      PhraseTooLongMsg = theTranslator.getString( "PhraseTooLongMsg" );;
      PhraseTooShortMsg = theTranslator.getString( "PhraseTooShortMsg" );;
      PhraseInvalidMsg = theTranslator.getString( "PhraseInvalidMsg" );


      // Security Info
      SecurityPanelTitle = theTranslator.getString( "SecurityPanelTitle" );
      UserNameFieldLabel = theTranslator.getString( "UserNameFieldLabel" );
      // Credential defaults start from the resource file. They are the values saved when no config
      // file was read.
      UserNameFieldDefault = theTranslator.getString( "UserNameFieldDefault" );
      UserNameFieldHelp = theTranslator.getString( "UserNameFieldHelp" );;
      PasswordFieldLabel = theTranslator.getString( "PasswordFieldLabel" );
      PasswordFieldDefault = theTranslator.getString( "PasswordFieldDefault" );
      PasswordFieldHelp = theTranslator.getString( "PasswordFieldHelp" );
      SecurityPhraseFieldLabel= theTranslator.getString( "SecurityPhraseFieldLabel" );
      SecurityPhraseFieldDefault = theTranslator.getString( "SecurityPhraseFieldDefault" );
      SecurityPhraseFieldHelp = theTranslator.getString( "SecurityPhraseFieldHelp" );

      // Description messages
      SecurityDescriptionMsg01 = theTranslator.getString( "SecurityDescriptionMsg01" );

      // Display registration info panel, strings
      RegisterAdapterPanelMsg = theTranslator.getString( "RegisterAdapterPanelMsg" );;
      RegisterAdapterPleaseWaitMsg = theTranslator.getString( "RegisterAdapterPleaseWaitMsg" );
      ChangeIPMsg01 = theTranslator.getString( "ChangeIPMsg01" );
      ChangeSecurityInfoMsg = theTranslator.getString( "ChangeSecurityInfoMsg" );
      ChangeIPMsg02 = theTranslator.getString( "ChangeIPMsg02" );
      ChangeIPMsg03 = theTranslator.getString( "ChangeIPMsg03" );
      AuthenticationFailedMsg = theTranslator.getString( "AuthenticationFailedMsg" );
      CanNotRegisterMsg01 = theTranslator.getString( "CanNotRegisterMsg01" );
      CanNotRegisterMsg02 = theTranslator.getString( "CanNotRegisterMsg02" );
      CheckCardMsg = theTranslator.getString( "CheckCardMsg" );
      AlreadyRegisteredMsg = theTranslator.getString( "AlreadyRegisteredMsg" );
      VerifyMsg = theTranslator.getString( "VerifyMsg" );
      NoCommMsg = theTranslator.getString( "NoCommMsg" );
      CommErrorMsg = theTranslator.getString( "CommErrorMsg" );
      IPListIsFullMsg01 = theTranslator.getString("IPListIsFullMsg01");
      IPListIsFullMsg02 = theTranslator.getString("IPListIsFullMsg02");
      IPListIsFullMsg03 = theTranslator.getString("IPListIsFullMsg03");
      InstallationAbortedMsg = theTranslator.getString("InstallationAbortedMsg");

     OldFirmwareVersionMsg01 = theTranslator.getString("OldFirmwareVersionMsg01");
     OldFirmwareVersionMsg02 = theTranslator.getString("OldFirmwareVersionMsg02");
     OldFirmwareVersionMsg03 = theTranslator.getString("OldFirmwareVersionMsg03");
     OldFirmwareVersionMsg04 = theTranslator.getString("OldFirmwareVersionMsg04");
     AbortLabel = theTranslator.getString("AbortLabel");
     ContinueLabel = theTranslator.getString("ContinueLabel");

     RegisteringWithCards = theTranslator.getString( "RegisteringWithCards" );
     GatheringAddresses = theTranslator.getString( "GatheringAddresses" );
     ConnectingToCards = theTranslator.getString( "ConnectingToCards" );
     SendingRegistration = theTranslator.getString( "SendingRegistration" );
     VerifyingCommunication = theTranslator.getString( "VerifyingCommunication" );
     RegistrationResults = theTranslator.getString( "RegistrationResults" );
     RegCommunicatedSuccesfully = theTranslator.getString( "RegCommunicatedSuccesfully" );
     RegInvalidHost = theTranslator.getString( "RegInvalidHost" );
     RegTimeout = theTranslator.getString( "RegTimeout" );
     RegUnableToConnect = theTranslator.getString( "RegUnableToConnect" );
     RegUnableToRegister = theTranslator.getString( "RegUnableToRegister" );
     RegBadSecurity = theTranslator.getString( "RegBadSecurity" );
     RegNotListed = theTranslator.getString( "RegNotListed" );
     RegNotParallel = theTranslator.getString( "RegNotParallel" );
     VerifiedCommunication = theTranslator.getString( "VerifiedCommunication" );
     NotParallelSilcon = theTranslator.getString( "NotParallelSilcon" );
     CheckParallelSilcon1 = theTranslator.getString( "CheckParallelSilcon1" );
     CheckParallelSilcon2 = theTranslator.getString( "CheckParallelSilcon2" );
     NotSmartUps = theTranslator.getString( "NotSmartUps" );
     NotSymmetra = theTranslator.getString( "NotSymmetra" );
     NotSameModels = theTranslator.getString( "NotSameModels" );
     ClickToContinue = theTranslator.getString( "ClickToContinue" );
     ContinueAnyways = theTranslator.getString( "ContinueAnyways" );
     ContinueAnywaysTitle = theTranslator.getString( "ContinueAnywaysTitle" );
     ContinueAnywaysYes = theTranslator.getString( "ContinueAnywaysYes" );
     ContinueAnywaysNo = theTranslator.getString( "ContinueAnywaysNo" );

      // NetWare post-install configuration
      ConfiguringNetWareMsg = theTranslator.getString("ConfiguringNetWareMsg");
      InstallPCNSNetWareMsg = theTranslator.getString("InstallPCNSNetWareMsg");
      OverwritePrompt = theTranslator.getString("OverwritePrompt");
      BackupAutoexecMsg = theTranslator.getString("BackupAutoexecMsg");
      StoreAutoexecChangesMsg = theTranslator.getString("StoreAutoexecChangesMsg");
      NetWareYesLabel = theTranslator.getString("NetWareYesLabel");
      NetWareNoLabel = theTranslator.getString("NetWareNoLabel");

      // WindowsPanel
      WindowsPanelFirewallMsg = theTranslator.getString("WindowsPanelFirewallMsg");
      WindowsPanelFirewallTitle = theTranslator.getString("WindowsPanelFirewallTitle");
      WinNTPanelMsg = theTranslator.getString("WinNTPanelMsg");
      WinNTInstallingServiceMsg = theTranslator.getString("WinNTInstallingServiceMsg");
      WinNTYesLabel = theTranslator.getString("WinNTYesLabel");
      WinNTNoLabel = theTranslator.getString("WinNTNoLabel");

      // UnixPanel
      UnixPanelMsg = theTranslator.getString("UnixPanelMsg");
      UnixInstallingDaemonMsg = theTranslator.getString("UnixInstallingDaemonMsg");

      // Per-group port numbers
      Group1PcnsUdpPort = theTranslator.getString("Group1PcnsUdpPort");
      // The nine group port values: UDP, HTTP and HTTPS for groups 1 to 3. Only these three groups
      // have entries.
      Group2PcnsUdpPort = theTranslator.getString("Group2PcnsUdpPort");
      Group3PcnsUdpPort = theTranslator.getString("Group3PcnsUdpPort");
      Group1PcnsHttpWebPort = theTranslator.getString("Group1PcnsHttpWebPort");
      Group2PcnsHttpWebPort = theTranslator.getString("Group2PcnsHttpWebPort");
      Group3PcnsHttpWebPort = theTranslator.getString("Group3PcnsHttpWebPort");
      Group1PcnsHttpsWebPort = theTranslator.getString("Group1PcnsHttpsWebPort");
      Group2PcnsHttpsWebPort = theTranslator.getString("Group2PcnsHttpsWebPort");
      Group3PcnsHttpsWebPort = theTranslator.getString("Group3PcnsHttpsWebPort");

      // Trailing product strings, loaded like all the others.
      ServiceDescription = theTranslator.getString("ServiceDescription");
      ErrorTitle = theTranslator.getString("ErrorTitle");
      OK = theTranslator.getString("OK");
      Publisher = theTranslator.getString("Publisher");
      PCNSVersion = theTranslator.getString("PCNSVersion");
   }

   /**
    * Loads the serialized settings table from xPath and fills field defaults from it. It throws if
    * the file cannot be opened or does not hold a Hashtable. Call it after LoadResourceFile so
    * these values are not reset.
    */
   public static void ReadConfigFile( String xPath )
      throws Exception
   {
      // Opening fails with FileNotFoundException for a missing path. The exception leaves the
      // method before theStorageEntries changes.
      FileInputStream         theFileImpl = new FileInputStream( xPath );
      ObjectInputStream       theObjectImpl = new ObjectInputStream( theFileImpl );
      // Replaces the whole shared table, so any entries put in earlier are lost. The finally block
      // closes the stream even when the cast or the read fails.
      try { theStorageEntries = (Hashtable)theObjectImpl.readObject(); }
      finally { theObjectImpl.close(); }

      // Debug
      File xFile = new File( xPath );
      // This check runs after a successful read, so in practice it logs the file's last-modified
      // time.
      if( xFile.exists() )
         OmahaInstallLogger.debug( "OmahaResources::ReadConfigFile(): Config file exists (" + new Date( xFile.lastModified() ) + ")" );
      else
         OmahaInstallLogger.debug( "OmahaResources::ReadConfigFile(): Config file does not exist" );

      // One variable serves both address lookups below. A null from the first lookup does not leak
      // into the second, because get returns null when a key is absent.
      InetAddress             theInetAddress = null;
      // Read only for the log line; the directory written back later is computed again from the
      // base node directory.
      String                  theApplicationDirectory = (String)theStorageEntries.get( "host.ApplicationDirectory" );
      OmahaInstallLogger.debug( "OmahaResources::ReadConfigFile(): Read application dir: " + theApplicationDirectory );

      // The casts are wrapped so that a value of another type leaves the field unchanged instead
      // of stopping the read.
      try { theInetAddress = (InetAddress)theStorageEntries.get("StdPowerSource.PowerSourceLocalAddress"); } catch (Exception xError) {}
      // LocalhostAddressValue keeps its earlier value when the file has no local address.
      if( null != theInetAddress)
         LocalhostAddressValue = theInetAddress.toString();

      // Same pattern for the subnet mask, which is also stored as an InetAddress.
      try { theInetAddress = (InetAddress)theStorageEntries.get("StdPowerSource.PowerSourceLocalSubnetMask"); } catch (Exception xError) {}
      if( null != theInetAddress )
         LocalSubnetMaskValue = theInetAddress.toString();

      // How many redundant power sources are configured, if any?
      Integer theNumberOfSilcons = 0;
      // "PSAggregator" counts mark the redundant Silcon setup. The older "PowerSourceAggregator"
      // key, checked next, covers the Smart-UPS and Symmetra multi-card setups.
      Integer theNumberOfPowerSources = (Integer)theStorageEntries.get("PSAggregator.NumberOfPowerSourceInstances");
      if( null != theNumberOfPowerSources )
      {
         // A count of zero leaves all three flags untouched in this branch. They are all cleared
         // later by the normal-flow branch.
         theNumberOfSilcons = theNumberOfPowerSources;
         if( 0 < theNumberOfSilcons )
         {
            // Only one redundancy mode is active at a time, so the other two flags are cleared
            // here.
            RedundantSilconInstall = true;

            RedundantSmartUPSInstall = false;
            RedundantSymmetraInstall = false;
         }
      }
      else // Try the alternate for the old multismartups
      {
         // Reached only when the newer key is absent. The install type string then tells the two
         // older multi-card modes apart.
         theNumberOfPowerSources = (Integer)theStorageEntries.get("PowerSourceAggregator.NumberOfPowerSourceInstances");
         if( null != theNumberOfPowerSources )
         {
            theNumberOfSilcons = theNumberOfPowerSources;
            if( 0 < theNumberOfSilcons )
            {
               // An exact "MultiSymmetra" match selects Symmetra. Any other install type string
               // falls through to Smart-UPS.
               String   theInstallType = (String)theStorageEntries.get( "Omaha.InstallType" );
               if( theInstallType.equals( "MultiSymmetra" ) )
               {
                  // multisymm
                  RedundantSymmetraInstall = true;

                  RedundantSmartUPSInstall = false;
                  RedundantSilconInstall = false;
               }
               else
               {
                  // multiups
                  RedundantSmartUPSInstall = true;

                  RedundantSymmetraInstall = false;
                  RedundantSilconInstall = false;
               }
            }
         }
      }

      // Card entries are numbered from 1. For a count of 2, the keys
      // "StdPowerSource.1.PowerSourceHostAddress" and "StdPowerSource.2.PowerSourceHostAddress"
      // are read.
      if( 0 < theNumberOfSilcons )
      {
         // Read all the card IPs
         //
         InetAddress theCardAddress;
         RedundantIPList = new String();

         // The loop expects an InetAddress under every numbered key up to the count.
         for( int i=1; i<=theNumberOfSilcons.intValue(); i++ )
         {
            String   theSilconIP = new String("StdPowerSource."+i+".PowerSourceHostAddress");
            theCardAddress = (InetAddress) theStorageEntries.get( theSilconIP );

            // getHostAddress gives the literal IP text without a host name, which matches the
            // comma-separated format that writeConfigFile splits.
            RedundantIPList += theCardAddress.getHostAddress();
            RedundantIPList += ",";
         }
         // Kill the trailing comma.
         int   theEndIndex = RedundantIPList.length() - 1; // Cut the last comma
         RedundantIPList = RedundantIPList.substring( 0, theEndIndex );

         // The multi-card setup shares one card port, stored under the unnumbered port key.
         CardPortNumDefaultValue = ((theStorageEntries.get("StdPowerSource.PowerSourcePortNumber")).toString());
      }
      else // (Normal installation flow)
      {
         // Ensure the redundant support flags are shut off:
         RedundantSilconInstall = false;
         RedundantSmartUPSInstall = false;
         RedundantSymmetraInstall = false;

         // In the single-card flow the unnumbered host address and port keys must both be present.
         // CardIPFieldValue is set only on this path.
         CardIPFieldValue = ((InetAddress) theStorageEntries.get("StdPowerSource.PowerSourceHostAddress")).getHostAddress();
         CardPortNumDefaultValue = ((theStorageEntries.get("StdPowerSource.PowerSourcePortNumber")).toString());
      }

      // Pick up some data from existing config file.
      String      theTempValueReg = null;

      // Older files keep the credentials under the Username, Password and PasswordPhrase keys.
      // These are read only in update mode.
      if( true == isUpdate )
      {
         // Older config files keep the credentials under these keys.
	    if( true == theStorageEntries.containsKey("StdPowerSource.PowerSourceUsername") )
	    {
            // Each stored value is Base64 text. It is decoded into characters with the platform's
            // default charset through new String(byte[]).
            theTempValueReg = ((theStorageEntries.get("StdPowerSource.PowerSourceUsername")).toString());
            UserNameFieldDefault = new String( Base64.decode( theTempValueReg.toCharArray() ) );

            theTempValueReg = ((theStorageEntries.get("StdPowerSource.PowerSourcePassword")).toString());
            PasswordFieldDefault = new String( Base64.decode( theTempValueReg.toCharArray() ) );

            theTempValueReg = ((theStorageEntries.get("StdPowerSource.PowerSourcePasswordPhrase")).toString());
            SecurityPhraseFieldDefault = new String( Base64.decode( theTempValueReg.toCharArray() ) );
	    }

         // Keep the saved trigger objects so they can be passed along.
         try
         {
            // These are kept as plain Objects and may be null. They are not type-checked here.
            FileRunnerTriggers = theStorageEntries.get( "CommandFileRunner.Triggers" );
            EventLoggerTriggers = theStorageEntries.get("EventLogger.Triggers");
            NotifierTriggers = theStorageEntries.get("Notifier.Triggers");
            ShutdownerTriggers = theStorageEntries.get("shutdowner.Triggers");
         }
         catch( java.lang.ClassCastException xCastException )
         {
            OmahaInstallLogger.debug( "OmahaResources::ReadConfigFile(): Exception: " + xCastException );
         }
      }

      // Pick up the credentials from the previous install. Older files hold them only under the
      // keys above, which stay for updateConfigFile to carry over.
      if( true == theStorageEntries.containsKey("StdPowerSource.UPSTurnOffPoint") )
      {
         // This block runs after the update block, so when both key sets are present the values
         // under the newer keys win.
         theTempValueReg = ((theStorageEntries.get("StdPowerSource.UPSTurnOffPoint")).toString());
         UserNameFieldDefault = new String( Base64.decode( theTempValueReg.toCharArray() ) );
         theTempValueReg = ((theStorageEntries.get("StdPowerSource.PowerSourceUPSSerialNumber")).toString());
         PasswordFieldDefault = new String( Base64.decode( theTempValueReg.toCharArray() ) );
         theTempValueReg = ((theStorageEntries.get("StdPowerSource.PowerSourceUPSId")).toString());
         SecurityPhraseFieldDefault = new String( Base64.decode( theTempValueReg.toCharArray() ) );

         // Cleanup
         theStorageEntries.remove( "StdPowerSource.PowerSourcePasswordPhrase" );
         // The older credential keys are removed only after the newer keys were read. A later
         // writeConfigFile then saves the table without them.
         theStorageEntries.remove( "StdPowerSource.PowerSourcePassword" );
         theStorageEntries.remove( "StdPowerSource.PowerSourceUsername" );
      }
   }

   /**
    * Loads a serialized Hashtable into the shared table like ReadConfigFile. Any failure is only
    * logged, and the table keeps its earlier contents.
    */
   public static void ReadFlexEvents( String xPath )
   {
      try
      {
         // The assignment below runs only after a successful read and cast, so a bad file never
         // leaves the table half replaced.
         FileInputStream         theFileImpl = new FileInputStream( xPath );
         ObjectInputStream       theObjectImpl = new ObjectInputStream( theFileImpl );
         theStorageEntries = (Hashtable)theObjectImpl.readObject();
         theObjectImpl.close();
      }
      catch( Exception xConfigFileError )
      {
         // Errors are logged with the path and the exception text, and the method returns
         // normally.
         OmahaInstallLogger.debug( "OmahaResources::ReadFlexEvents: Can't open config file: " + xPath );
         OmahaInstallLogger.debug( "OmahaResources::ReadFlexEvents: Exception:" + xConfigFileError );
      }
   }

   /**
    * Logs the card address, card port, local port and user name for debugging. Two fixed mask
    * strings take the place of the password and pass phrase.
    */
   public static void printConfigFileValues()
   {
         OmahaInstallLogger.debug( CardIPFieldValue );
         OmahaInstallLogger.debug( CardPortNumDefaultValue );
         OmahaInstallLogger.debug( PowerChutePortNumDefaultValue );
         OmahaInstallLogger.debug( UserNameFieldDefault );
         // Password and phrase are not written to the log
         OmahaInstallLogger.debug( "********" );
         OmahaInstallLogger.debug( "********" );
   }

   /**
    * Merges the current field values into theStorageEntries and serializes the whole table as
    * m11.cfg in the base node directory. xBaseNodeDirectory must end with a separator.
    * Subdirectory names are appended directly, and one trailing character is cut to get the
    * application directory.
    */
   public static void writeConfigFile( String xBaseNodeDirectory, int xCurrentGroupNumber )
      throws Exception
   {
      // Avoid a blank base node directory, or group 0
      if( (xBaseNodeDirectory == null) || (xBaseNodeDirectory.length() <= 0) || (xCurrentGroupNumber <= 0) )
         return;

      // Reached only with a non-empty directory and a group number of 1 or more. Other input
      // returns without writing anything.
      OmahaInstallLogger.debug( "writeConfigFile(): Writing configuration file" );
      OmahaInstallLogger.debug( "writeConfigFile(): Writing using base node directory: " + xBaseNodeDirectory );

      // Define variables ...
      String            theBaseNodeDirectory = xBaseNodeDirectory;

      // On NetWare the executables are started with LOAD.
      String            theDriveBaseNodeDirectory = "";

      // On that platform the directory is first normalized by getTargetDir, and the notifier path
      // gets a "LOAD " prefix. Only the notifier path gets the prefix; the shutdown and logger
      // paths are built without it.
      if( System.getProperty( "os.name" ).toUpperCase().indexOf( "NETWARE" ) > -1 )
      {
         // get the path name
         theBaseNodeDirectory = OmahaInstallUtilities.getTargetDir( theBaseNodeDirectory );

         // Prepend the NetWare LOAD
         theDriveBaseNodeDirectory = "LOAD ";
      }

      // Plain concatenation: with a base of "/opt/x/group1/", this gives "/opt/x/group1/bin" and
      // "/opt/x/group1/comp".
      String theBinDirectory = theBaseNodeDirectory + "bin";
      String theCompDirectory = theBaseNodeDirectory + "comp";
      // The prefix, which is empty except on that platform, goes before the whole bin path. This
      // gives, for example, "LOAD " followed by the target dir, "bin" and the notifier name.
      String theNotifierExe = theDriveBaseNodeDirectory + theBinDirectory + File.separator + "notifier";
      String theShutdownExe = theBinDirectory + File.separator + "shutdown";
      String theSysLoggerExe = theBinDirectory + File.separator + "syslogger";
      String theEventMappingsFile = theCompDirectory + File.separator + "systemlogger" + File.separator + "EventMappings.ini";
      // The base node directory without its trailing separator
      String theApplicationDirectory = theBaseNodeDirectory.substring( 0, theBaseNodeDirectory.length() - 1 );
      // compareTo returns 0 only for an exact, case-sensitive match, so only "yes" turns a
      // redundancy mode on.
      String theYes = "yes";

      // All three modes off means a single card. Its address is the one typed into
      // CardIPFieldValue, not the MultipleIPs list.
      if( theYes.compareTo( RedundantSilcons ) != 0 && theYes.compareTo( RedundantSmartUPS ) != 0
            && theYes.compareTo( RedundantSymmetra ) != 0 )
      {
         // It is a single UPS installation, use the card manually typed IP
         theStorageEntries.put( "Omaha.InstallType", "SingleUps" );
         // The single card gets its event port from the group's UDP port. Like the other port
         // strings, it is parsed by new Integer and throws NumberFormatException if not numeric.
         theStorageEntries.put( "StdPowerSource.EventReceiverPort", new Integer( getGroupUdpPort( xCurrentGroupNumber ) ) );
         // getByName resolves the typed text. A literal IP is only parsed, but a host name may
         // need a lookup, which can throw UnknownHostException out of this method.
         theStorageEntries.put( "StdPowerSource.PowerSourceHostAddress",
               InetAddress.getByName( CardIPFieldValue ) );
      }
      else
      {
         OmahaInstallLogger.debug( "writeConfigFile(): MultipleIPs=" + MultipleIPs );
         // Counts cards as they are read, so the numbered keys run from 1 up to the number of
         // addresses in MultipleIPs.
         int theCardCount = 0;
         StringTokenizer theTokenizer = new StringTokenizer( MultipleIPs, "," );
         while( theTokenizer.hasMoreElements() )
         {
            theCardCount++;
            String theCardIP = (String)theTokenizer.nextElement();
            OmahaInstallLogger.debug( "writeConfigFile(): IP=" + theCardIP );
            // The card number is 1-based and goes between "StdPowerSource." and the attribute
            // name.
            String theHostKey = "StdPowerSource." + theCardCount + ".PowerSourceHostAddress";
            String thePortKey = "StdPowerSource." + theCardCount + ".EventReceiverPort";
            theStorageEntries.put( theHostKey, InetAddress.getByName( theCardIP ) );
            // Each card's event port is set to -1. Events for the group arrive on the aggregate
            // port set below.
            theStorageEntries.put( thePortKey, new Integer( -1 ) );
         }
         // Both count keys are removed first, so a table from an earlier mode does not keep a
         // stale count next to the new one.
         theStorageEntries.remove( "PowerSourceAggregator.NumberOfPowerSourceInstances" );
         theStorageEntries.remove( "PSAggregator.NumberOfPowerSourceInstances" );
         // Silcon mode uses the "PSAggregator" keys. The Smart-UPS and Symmetra modes use the
         // older "PowerSourceAggregator" keys, which ReadConfigFile tells apart by install type.
         if( theYes.compareTo( RedundantSilcons ) == 0 )
         {
            theStorageEntries.put( "PSAggregator.NumberOfPowerSourceInstances", new Integer( theCardCount ) );
            theStorageEntries.put( "PSAggregator.AggregateEventPort", new Integer( getGroupUdpPort( xCurrentGroupNumber ) ) );
         }
         else
         {
            // Shared by the Smart-UPS and Symmetra modes. The install type below is the only thing
            // that tells them apart in the file.
            theStorageEntries.put( "PowerSourceAggregator.NumberOfPowerSourceInstances", new Integer( theCardCount ) );
            theStorageEntries.put( "PowerSourceAggregator.AggregateEventPort", new Integer( getGroupUdpPort( xCurrentGroupNumber ) ) );
         }
         // Smart-UPS is the default. Symmetra takes precedence over Silcon if more than one flag
         // is "yes".
         String theInstallType = "MultiSmartUps";
         if( theYes.compareTo( RedundantSymmetra ) == 0 )
            theInstallType = "MultiSymmetra";
         else if( theYes.compareTo( RedundantSilcons ) == 0 )
            theInstallType = "MultiSilcon";
         // ReadConfigFile later checks this string for an exact "MultiSymmetra" match to restore
         // the mode.
         theStorageEntries.put( "Omaha.InstallType", theInstallType );
      }

      try
      {
         // The address pair is saved only with a mask of more than one character. Any failure
         // while resolving either value is ignored, and the keys keep their loaded values.
         if( LocalSubnetMaskValue != null && LocalSubnetMaskValue.length() > 1 )
         {
            // The mask is resolved before the local address. If resolving the local address fails,
            // neither key is updated.
            InetAddress theSubnetMask = InetAddress.getByName( LocalSubnetMaskValue );
            InetAddress theLocalhostAddress = InetAddress.getByName( LocalhostAddressValue );
            theStorageEntries.put( "StdPowerSource.PowerSourceLocalSubnetMask", theSubnetMask );
            theStorageEntries.put( "StdPowerSource.PowerSourceLocalAddress", theLocalhostAddress );
         }
      }
      catch( Exception xException ) {}

   // The base directory minus its last character, such as "/opt/x/group1" from "/opt/x/group1/".
   theStorageEntries.put( "host.ApplicationDirectory", new String( theApplicationDirectory ) );

   // The credential storage keys are reused names that ReadConfigFile reads back and decodes. The
   // bytes come from getBytes with the platform default charset.
   theStorageEntries.put( "StdPowerSource.UPSTurnOffPoint",
         new String( Base64.encode( UserNameFieldDefault.getBytes() ) ) );
   theStorageEntries.put( "StdPowerSource.PowerSourceUPSSerialNumber",
         new String( Base64.encode( PasswordFieldDefault.getBytes() ) ) );
   theStorageEntries.put( "StdPowerSource.PowerSourceUPSId",
         new String( Base64.encode( SecurityPhraseFieldDefault.getBytes() ) ) );
   // Parsed from the card port string. A non-numeric value throws before the file is written,
   // leaving any existing file as it was.
   theStorageEntries.put("StdPowerSource.PowerSourcePortNumber", new Integer(CardPortNumDefaultValue));
   // HTTPS and HTTP web ports both come from the group-specific resource values, so groups 2 and 3
   // get their own ports.
   theStorageEntries.put("WebServer.HTTPSPortNumber", new Integer(getGroupHttpsPort(xCurrentGroupNumber)));

   // Update for the seperate http port
   theStorageEntries.put("WebServer.HTTPPortNumber", new Integer(getGroupHttpPort(xCurrentGroupNumber)));
   // The web protocol flag is always set to true here. updateConfigFile keeps a stored value
   // instead.
   theStorageEntries.put("WebServer.WebProtocol", new Boolean(true));

   theStorageEntries.put( "OSshutdownerlet.ShutdownExe", new String( theShutdownExe ) );
   theStorageEntries.put( "Notifier.NotifierExe", new String( theNotifierExe ) );
   theStorageEntries.put( "SystemLogger.SystemLoggerExe", new String( theSysLoggerExe ) );
   theStorageEntries.put( "SystemLogger.EventMappingsFile", new String( theEventMappingsFile ) );
      // The event log size is reset to the default on every write, whatever the loaded table held.
      theStorageEntries.put( "EventLogger.SizeOfEventLog", new Integer( OmahaResources.kDefaultSizeOfEventLog ) );
      // The event log file sits directly in the base node directory, for example
      // "/opt/x/group1/EventLog.txt".
      String theTempVal = theBaseNodeDirectory + "EventLog.txt";
      theStorageEntries.put( "EventLogger.LocationOfEventLog", new String( theTempVal ) );
      theStorageEntries.put( "host.ComponentDirectory", new String( theCompDirectory ) );
      // Only group 1 gets the local event port. Tables for other groups keep whatever
      // "PacketRepeater.EventPort" they had loaded, if any.
      if( 1 == xCurrentGroupNumber )
      {
         OmahaInstallLogger.debug( "OmahaResources::writeConfigFile(): PacketRepeater.EventPort = " + PowerChutePortNumDefaultValue );
         // Parsed from PowerChutePortNumDefaultValue, which must be numeric for group 1.
         theStorageEntries.put("PacketRepeater.EventPort",new Integer(PowerChutePortNumDefaultValue));
      }
      OmahaInstallLogger.debug( "OmahaResources::writeConfigFile(): PacketRepeater.InstallGroup = " + xCurrentGroupNumber );
      // The group number is stored so updateConfigFile can carry it over.
      theStorageEntries.put("PacketRepeater.InstallGroup",new Integer(xCurrentGroupNumber));

      // The file name is appended directly to the base directory, which again relies on its
      // trailing separator. An existing file is overwritten in full.
      FileOutputStream   theOutputStream = new
         FileOutputStream(theBaseNodeDirectory + "m11.cfg");

      // The whole shared table is serialized, including every key loaded earlier that this method
      // did not touch.
      ObjectOutputStream theObjectOutputStream = new ObjectOutputStream( theOutputStream );

      // The finally block closes the stream, which also closes the file stream below it, even if
      // the write fails.
      try { theObjectOutputStream.writeObject( theStorageEntries ); }
      finally { theObjectOutputStream.close(); }
      OmahaInstallLogger.debug("OmahaResources::writeConfigFile(): Finished writing configuration file for UPS cluster group " + xCurrentGroupNumber );
   }

   /**
    * Maps a group number to its UDP port string. Group 2 and group 3 have their own ports; every
    * other value, including 1, 0, negatives and 4, falls back to group 1's. It returns null before
    * LoadResourceFile.
    */
   public static String getGroupUdpPort( int xGroupNumber )
   {
      // Starting from the group 1 value makes it the default for any number the switch does not
      // match.
      String thePort = Group1PcnsUdpPort;
      // Example: getGroupUdpPort(3) gives Group3PcnsUdpPort, while getGroupUdpPort(7) gives
      // Group1PcnsUdpPort.
      switch( xGroupNumber )
      {
         // Only groups 2 and 3 need cases, because the default case leaves the group 1 value in
         // place.
         case 2:
            thePort = Group2PcnsUdpPort;
            break;
         case 3:
            thePort = Group3PcnsUdpPort;
            break;
         default:
            break;
      }
      return thePort;
   }

   /**
    * Same mapping as getGroupUdpPort, using the HTTP web port values. Unknown groups get group 1's
    * port.
    */
   public static String getGroupHttpPort( int xGroupNumber )
   {
      String thePort = Group1PcnsHttpWebPort;
      switch( xGroupNumber )
      {
         case 2:
            thePort = Group2PcnsHttpWebPort;
            break;
         case 3:
            thePort = Group3PcnsHttpWebPort;
            break;
         default:
            break;
      }
      return thePort;
   }

   /**
    * Same mapping for the HTTPS web port values, with group 1 as the fallback for any other
    * number.
    */
   public static String getGroupHttpsPort( int xGroupNumber )
   {
      String thePort = Group1PcnsHttpsWebPort;
      switch( xGroupNumber )
      {
         case 2:
            thePort = Group2PcnsHttpsWebPort;
            break;
         case 3:
            thePort = Group3PcnsHttpsWebPort;
            break;
         default:
            break;
      }
      return thePort;
   }

   /**
    * Writes a new configuration file for group 1, carrying over the values of the loaded one.
    * @param xBaseNodeDirectory     Base node to install into
    */
   public static void updateConfigFile(String xBaseNodeDirectory)
      throws Exception
   {
      // The method builds a new table instead of editing theStorageEntries. Only the keys copied
      // below survive into the new file.
      OmahaInstallLogger.debug( "OmahaResources::updateConfigFile(): Updating config file" );

   FileOutputStream              theOutputStream    = null;
   ObjectOutputStream            theObjectStream    = null;
   // The new table starts empty, so every key in it is set explicitly below.
   Hashtable                     theNewConfigTable = new Hashtable();
      // The group is fixed at 1, so the output always goes to "<base>/group1/m11.cfg" and group
      // 1's ports are the fallbacks.
      int         xCurrentGroupNumber                 = 1;
      // Unlike writeConfigFile, the separator is added here, so xBaseNodeDirectory should not end
      // with one.
      String      theBaseInstallDirectory             = xBaseNodeDirectory + File.separator + "group" + xCurrentGroupNumber;

   // Each lookup below is wrapped so that a value of the wrong type keeps the variable's earlier
   // value instead of stopping the copy.
   try {
      String   theStringValue = null;
      Hashtable theTmpHashtable = null;
      Integer   theIntegerValue = null;
      Boolean   theBooleanValue = null;
      InetAddress   theInetAddressValue = null;
      Vector   theVectorValue = null;


      // The update flag is always written as false in the rebuilt file.
      theNewConfigTable.put("Omaha.UpdateInstallSetFlag",new Boolean(false));
      // Credentials are copied still encoded, not decoded again. The newer key is preferred, then
      // the older one, and an empty string is used if both are missing.
      try {theStringValue = (String)theStorageEntries.get("StdPowerSource.UPSTurnOffPoint");} catch (Exception xException) {}
      // Example: an older file with only "StdPowerSource.PowerSourceUsername" has that value
      // copied under "StdPowerSource.UPSTurnOffPoint".
      if(theStringValue == null) {
         try {theStringValue = (String)theStorageEntries.get("StdPowerSource.PowerSourceUsername");} catch (Exception xException) {}
         if(theStringValue == null)
            theStringValue = new String();
      }
      // The new file always uses the newer credential key names; the older ones are not written.
      theNewConfigTable.put("StdPowerSource.UPSTurnOffPoint",theStringValue);

      try {theStringValue = (String)theStorageEntries.get("StdPowerSource.PowerSourceUPSSerialNumber");} catch (Exception xException) {}
      if(theStringValue == null) {
         try {theStringValue = (String)theStorageEntries.get("StdPowerSource.PowerSourcePassword");} catch (Exception xException) {}
         if(theStringValue == null)
            theStringValue = new String();
      }
      theNewConfigTable.put("StdPowerSource.PowerSourceUPSSerialNumber",theStringValue);

      try {theStringValue = (String)theStorageEntries.get("StdPowerSource.PowerSourceUPSId");} catch (Exception xException) {}
      if(theStringValue == null) {
         try {theStringValue = (String)theStorageEntries.get("StdPowerSource.PowerSourcePasswordPhrase");} catch (Exception xException) {}
         if(theStringValue == null)
            theStringValue = new String();
      }
      theNewConfigTable.put("StdPowerSource.PowerSourceUPSId",theStringValue);

      // The card port is copied from the stored Integer, falling back to the parsed
      // CardPortNumDefaultValue.
      try {theIntegerValue = (Integer)theStorageEntries.get("StdPowerSource.PowerSourcePortNumber");} catch (Exception xException) {}
      // The fallback parse throws NumberFormatException if the default port text is not numeric.
      // That propagates to the caller.
      if(theIntegerValue == null)
         theIntegerValue = new Integer(CardPortNumDefaultValue);
      theNewConfigTable.put("StdPowerSource.PowerSourcePortNumber",theIntegerValue);

      // The HTTPS port falls back to group 1's resource value, matching the fixed group.
      try {theIntegerValue = (Integer)theStorageEntries.get("WebServer.HTTPSPortNumber");} catch (Exception xException) {}
      if(theIntegerValue == null)
         theIntegerValue = new Integer(Group1PcnsHttpsWebPort);
      theNewConfigTable.put("WebServer.HTTPSPortNumber",theIntegerValue);

      // Update for the seperate http port
      try {theIntegerValue = (Integer)theStorageEntries.get("WebServer.HTTPPortNumber");} catch (Exception xException) {}
      // The HTTP port has a second fallback: the "httpcomp.PortNumber" key from older files, and
      // only then group 1's resource port.
      if(theIntegerValue == null)
      {
         try {
            // A stored value here becomes "WebServer.HTTPPortNumber"; the old key itself is not
            // copied.
            theIntegerValue = (Integer)theStorageEntries.get("httpcomp.PortNumber");
         } catch (Exception xException) {}

         if(theIntegerValue == null)
            theIntegerValue = new Integer(Group1PcnsHttpWebPort);
      }
      theNewConfigTable.put("WebServer.HTTPPortNumber",theIntegerValue);

      // Defaults to true, the same value writeConfigFile always sets.
      try {theBooleanValue = (Boolean)theStorageEntries.get("WebServer.WebProtocol");} catch (Exception xException) {}
      if(theBooleanValue == null)
         theBooleanValue = new Boolean(true);
      theNewConfigTable.put("WebServer.WebProtocol",theBooleanValue);

      // Keeps a customized event log size, unlike writeConfigFile, which resets it.
      try {theIntegerValue = (Integer)theStorageEntries.get("EventLogger.SizeOfEventLog");} catch (Exception xException) {}
      if(theIntegerValue == null)
         theIntegerValue = new Integer(kDefaultSizeOfEventLog);



      theNewConfigTable.put("EventLogger.SizeOfEventLog",theIntegerValue);

      // Normally the stored group number is kept, falling back to 1.
      try {theIntegerValue = (Integer)theStorageEntries.get("PacketRepeater.InstallGroup");} catch (Exception xException) {}
      if(theIntegerValue == null)
         theIntegerValue = new Integer(xCurrentGroupNumber);
      theNewConfigTable.put("PacketRepeater.InstallGroup",theIntegerValue);

      // All paths below are rebuilt under the group 1 directory, for example "/opt/x/group1/comp".
      // Paths stored in the old file are not carried over.
      theNewConfigTable.put("host.ApplicationDirectory", theBaseInstallDirectory);

      // theStringValue is reused: it holds the component directory first, then serves as the base
      // for the event mappings path.
      theStringValue = theBaseInstallDirectory + File.separator + "comp";
      theNewConfigTable.put("host.ComponentDirectory",theStringValue);

      // Gives "<group1>/comp/systemlogger/EventMappings.ini".
      theStringValue = theStringValue + File.separator + "systemlogger" + File.separator + "EventMappings.ini";
      theNewConfigTable.put("SystemLogger.EventMappingsFile",theStringValue);

      theStringValue = theBaseInstallDirectory + File.separator + "EventLog.txt";
      theNewConfigTable.put("EventLogger.LocationOfEventLog",theStringValue);

      // No "LOAD " prefix is added here, unlike the notifier path in writeConfigFile.
      theStringValue = theBaseInstallDirectory + File.separator + "bin" + File.separator + "notifier";
      theNewConfigTable.put("Notifier.NotifierExe",theStringValue);


      theStringValue = theBaseInstallDirectory + File.separator + "bin" + File.separator + "shutdown";
      theNewConfigTable.put("OSshutdownerlet.ShutdownExe",theStringValue);

      theStringValue = theBaseInstallDirectory + File.separator + "bin" + File.separator + "syslogger";
      theNewConfigTable.put("SystemLogger.SystemLoggerExe",theStringValue);

      // UDP port for group 1
      if( 1 == xCurrentGroupNumber )
      {
         {try {theIntegerValue = (Integer)theStorageEntries.get("PacketRepeater.EventPort");} catch (Exception xException) {}
          // Because the group is fixed at 1, this block always runs. It keeps the stored event
          // port or parses PowerChutePortNumDefaultValue.
          if(theIntegerValue == null)
            theIntegerValue = new Integer(PowerChutePortNumDefaultValue);
          theNewConfigTable.put("PacketRepeater.EventPort",theIntegerValue);}
      }

      {try {theIntegerValue = (Integer)theStorageEntries.get("runtimeverifier.Verification Frequency");} catch (Exception xException) {}
      // The key contains a space; it must match what is stored exactly.
      if(theIntegerValue == null)
            theIntegerValue = new Integer(kDefaultRuntimeVerifierVerificationFrequency);
      theNewConfigTable.put("runtimeverifier.Verification Frequency",theIntegerValue);}

      {try {theBooleanValue = (Boolean)theStorageEntries.get("Omaha.DefaultEnvironmentValuesSetFlag");} catch (Exception xException) {}
      if(theBooleanValue == null)
         theBooleanValue = new Boolean(kDefaultOmahaDefaultEnvironmentValuesSetFlag);
      theNewConfigTable.put("Omaha.DefaultEnvironmentValuesSetFlag",theBooleanValue);}

      {try {theBooleanValue = (Boolean)theStorageEntries.get("Omaha.DefaultValuesSetFlag");} catch (Exception xException) {}
      if(theBooleanValue == null)
         theBooleanValue = new Boolean(kDefaultOmahaDefaultValuesSetFlag);
      theNewConfigTable.put("Omaha.DefaultValuesSetFlag",theBooleanValue);}

      {try {theBooleanValue = (Boolean)theStorageEntries.get("StdPowerSource.TurnOffUpsFlag");} catch (Exception xException) {}
      // Copied only if present, so a file without this flag gets none, not a default.
      if(theBooleanValue != null)
         theNewConfigTable.put("StdPowerSource.TurnOffUpsFlag",theBooleanValue);}

      {try {theIntegerValue = (Integer)theStorageEntries.get("StdPowerSource.PollInterval");} catch (Exception xException) {}
      if(theIntegerValue == null)
         theIntegerValue = new Integer(kDefaultStdPowerSourcePollInterval);
      theNewConfigTable.put("StdPowerSource.PollInterval",theIntegerValue);}

      {try {theInetAddressValue = (InetAddress)theStorageEntries.get("StdPowerSource.PowerSourceLocalAddress");} catch (Exception xException) {}
      // The local address and subnet mask are optional. If absent, the new file simply has no such
      // keys.
      if(theInetAddressValue != null)
         theNewConfigTable.put("StdPowerSource.PowerSourceLocalAddress",theInetAddressValue);}

      {try {theInetAddressValue = (InetAddress)theStorageEntries.get("StdPowerSource.PowerSourceLocalSubnetMask");} catch (Exception xException) {}
      if(theInetAddressValue != null)
         theNewConfigTable.put("StdPowerSource.PowerSourceLocalSubnetMask",theInetAddressValue);}


      {try {theIntegerValue = (Integer)theStorageEntries.get("OSshutdownerlet.ExecutionDelay");} catch (Exception xException) {}
      // The shutdown timing keys are copied only when present. No default is supplied for them.
      if(theIntegerValue != null)
         theNewConfigTable.put("OSshutdownerlet.ExecutionDelay",theIntegerValue);}

      {try {theIntegerValue = (Integer)theStorageEntries.get("OSshutdownerlet.TotalExecutionTime");} catch (Exception xException) {}
      if(theIntegerValue != null)
         theNewConfigTable.put("OSshutdownerlet.TotalExecutionTime",theIntegerValue);}

      {try {theBooleanValue = (Boolean)theStorageEntries.get("Omaha.CommEstablishedSetFlag");} catch (Exception xException) {}
      // Defaults to false when the old table has no such flag.
      if(theBooleanValue == null)
         theBooleanValue = new Boolean(kDefaultOmahaCommEstablishedSetFlag);
      theNewConfigTable.put("Omaha.CommEstablishedSetFlag",theBooleanValue);}

      try {theTmpHashtable = (Hashtable)theStorageEntries.get("CommandFileRunner.Triggers");} catch (Exception xException) {OmahaInstallLogger.debug("OmahaResources::updateConfigFile(): CommandFileRunner.Triggers exception: " + xException.toString());}
      normalizeCommandFileTriggers(theTmpHashtable, theNewConfigTable);
      // The new table always holds a trigger table, empty if the old value was missing.
      if (theTmpHashtable == null) theTmpHashtable = new Hashtable();
      theNewConfigTable.put("CommandFileRunner.Triggers",theTmpHashtable);

      // EventLogger and shutdowner triggers are stored as Vectors. The notifier and command-file
      // triggers are stored as Hashtables, and each cast matches that.
      try {theVectorValue = (Vector)theStorageEntries.get("EventLogger.Triggers");} catch (Exception xException) {OmahaInstallLogger.debug("OmahaResources::updateConfigFile(): EventLogger.Triggers exception: " + xException.toString());}
      if (theVectorValue == null) theVectorValue = new Vector();
      theNewConfigTable.put("EventLogger.Triggers",theVectorValue);

      try {theTmpHashtable = (Hashtable)theStorageEntries.get("Notifier.Triggers");} catch (Exception xException) {OmahaInstallLogger.debug("OmahaResources::updateConfigFile(): Notifier.Triggers Exception: " + xException.toString());}
      if (theTmpHashtable == null) theTmpHashtable = new Hashtable();
      theNewConfigTable.put("Notifier.Triggers",theTmpHashtable);

      // Notifier rules are copied as a whole, with an empty Hashtable when missing.
      try {theTmpHashtable = (Hashtable)theStorageEntries.get("Notifier.NotifierRules");} catch (Exception xException) {}
      if (theTmpHashtable == null) theTmpHashtable = new Hashtable();
      theNewConfigTable.put("Notifier.NotifierRules",theTmpHashtable);

      try {theVectorValue = (Vector)theStorageEntries.get("shutdowner.Triggers");} catch (Exception xException) {OmahaInstallLogger.debug("OmahaResources::updateConfigFile(): shutdowner.Triggers Exception: " + xException.toString());}
      if (theVectorValue == null) theVectorValue = new Vector();
      theNewConfigTable.put("shutdowner.Triggers",theVectorValue);

      // Add the last install type
      try {theStringValue = (String)theStorageEntries.get("Omaha.InstallType");} catch (Exception xException) {}
      // The install type is copied only if present. ReadConfigFile reads it later to tell Symmetra
      // from Smart-UPS.
      if (theStringValue != null)
         theNewConfigTable.put("Omaha.InstallType", theStringValue);

      // Carry over the multiple card entries
      try {theIntegerValue = (Integer)theStorageEntries.get("PowerSourceAggregator.NumberOfPowerSourceInstances");} catch (Exception xException) {}
      // The older aggregator key is checked first. A positive count copies the numbered card
      // entries from 1 up to that count.
      if( (theIntegerValue != null) && (theIntegerValue.intValue() > 0) )
      {
            {theNewConfigTable.put("PowerSourceAggregator.NumberOfPowerSourceInstances",theIntegerValue);}
            {theNewConfigTable.put("PowerSourceAggregator.AggregateEventPort",
                  new Integer(getGroupUdpPort(xCurrentGroupNumber)));}
            // The count is saved before the loop, because theIntegerValue is reused inside it for
            // each card's port.
            int theInstanceCount = theIntegerValue.intValue();
            // With a count of 2, the port, address and turn-off flag are copied for
            // "StdPowerSource.1" and "StdPowerSource.2".
            for(int x = 1;x <= theInstanceCount;x++){
               {try {theIntegerValue = (Integer)theStorageEntries.get("StdPowerSource."+x+".EventReceiverPort");} catch (Exception xException)
               {
               }
               // A missing card event port becomes -1, the same placeholder writeConfigFile uses.
               if(theIntegerValue == null)
                  theIntegerValue = new Integer(-1);
               theNewConfigTable.put("StdPowerSource."+x+".EventReceiverPort",theIntegerValue);
               }
               {try {theInetAddressValue = (InetAddress)theStorageEntries.get("StdPowerSource."+x+".PowerSourceHostAddress");} catch (Exception xException) {}
               // Card addresses and flags are copied only when present. A missing address leaves
               // no key for that card number.
               if(theInetAddressValue != null)
                  theNewConfigTable.put("StdPowerSource."+x+".PowerSourceHostAddress",theInetAddressValue);}
               {try {theBooleanValue = (Boolean)theStorageEntries.get("StdPowerSource."+x+".TurnOffUpsFlag");} catch (Exception xException) {}
               if(theBooleanValue != null)
                  theNewConfigTable.put("StdPowerSource."+x+".TurnOffUpsFlag",theBooleanValue);}
            }
      }
      else
      {
            // This branch is reached when the older key is absent or not positive. The newer
            // Silcon aggregator key is tried next.
            try {theIntegerValue = (Integer)theStorageEntries.get("PSAggregator.NumberOfPowerSourceInstances");} catch (Exception xException) {}
            // Zero or a missing count means neither multi-card form applies, so the single-card
            // branch runs.
            if( (theIntegerValue != null) && (theIntegerValue.intValue() > 0) )
            {
                     {theNewConfigTable.put("PSAggregator.NumberOfPowerSourceInstances",theIntegerValue);}
                     int theInstanceCount = theIntegerValue.intValue();
                     // The card copy matches the older branch, but the aggregate port here keeps
                     // its stored value and falls back to group 1's UDP port.
                     for(int x = 1;x <= theInstanceCount;x++){
                        {try {theIntegerValue = (Integer)theStorageEntries.get("StdPowerSource."+x+".EventReceiverPort");} catch (Exception xException)
                        {
                        }
                        if(theIntegerValue == null)
                           theIntegerValue = new Integer(-1);
                        theNewConfigTable.put("StdPowerSource."+x+".EventReceiverPort",theIntegerValue);
                        }
                        {try {theInetAddressValue = (InetAddress)theStorageEntries.get("StdPowerSource."+x+".PowerSourceHostAddress");} catch (Exception xException) {}
                        if(theInetAddressValue != null)
                           theNewConfigTable.put("StdPowerSource."+x+".PowerSourceHostAddress",theInetAddressValue);}
                        {try {theBooleanValue = (Boolean)theStorageEntries.get("StdPowerSource."+x+".TurnOffUpsFlag");} catch (Exception xException) {}
                        if(theBooleanValue != null)
                            theNewConfigTable.put("StdPowerSource."+x+".TurnOffUpsFlag",theBooleanValue);}
                     }
                     // Unlike the older branch, which always recomputes the aggregate port, this
                     // one keeps the stored port.
                     try {theIntegerValue = (Integer)theStorageEntries.get("PSAggregator.AggregateEventPort");} catch (Exception xException) {}
                     if(theIntegerValue == null)
                        theIntegerValue = new Integer(getGroupUdpPort(xCurrentGroupNumber));
                     theNewConfigTable.put("PSAggregator.AggregateEventPort",theIntegerValue);
            }
            else // Single UPS Installation
            {
                  // A single card's event port is always reset to group 1's UDP port.
                  theNewConfigTable.put("StdPowerSource.EventReceiverPort", new Integer(getGroupUdpPort(xCurrentGroupNumber)));
                  try {
                     // If the old table has no host address, Hashtable.put rejects the null value.
                     // The catch then leaves the key out of the new file.
                     theNewConfigTable.put("StdPowerSource.PowerSourceHostAddress",
                           (InetAddress)theStorageEntries.get("StdPowerSource.PowerSourceHostAddress"));
                  } catch (Exception xException) {}
            }
      }

   // Write it
   theOutputStream = new FileOutputStream(theBaseInstallDirectory + File.separator + "m11.cfg");
   // The file is created at "<base>/group1/m11.cfg", replacing any existing one. The directory
   // must already exist.
   theObjectStream = new ObjectOutputStream(theOutputStream);
   // Only the new table is written; theStorageEntries is left unchanged by this method.
   theObjectStream.writeObject(theNewConfigTable);// Write in the new values

   } catch( Exception e )
      {  // the caller reports that the file was not written
         // The exception is rethrown unchanged after the finally block below closes whatever
         // streams were opened.
         throw e;
      }
      finally {
      // Either stream may still be null if opening the file failed, so each close is guarded.
      if(theObjectStream != null)
         theObjectStream.close();
      if(theOutputStream != null)
      theOutputStream.close();
   }
   }
   public static void normalizeCommandFileTriggers(Hashtable xNormalize, Hashtable xConfigHashTable) {
   }
   public static void normalizeEventLoggerTriggers(Hashtable xNormalize, Hashtable xConfigHashTable) {
      if( (xNormalize == null) || (xConfigHashTable == null) ) return;
      try {
         Boolean   theBoolean = null;
         theBoolean = (Boolean)xNormalize.get("Omaha.DefaultValuesSetFlag");
         if(theBoolean != null) {
            if(theBoolean.booleanValue() == true) {
            }
         }
         theBoolean = (Boolean)xNormalize.get("Omaha.DefaultEnvironmentValuesSetFlag");
         if(theBoolean != null) {
            if(theBoolean.booleanValue() == true) {
            }
         }
      } catch(Exception xException) {} // For now
   }

   /** Removes the given directory with everything in it, if a directory is given. */
   public static boolean deletePreviousProductFiles( String xCurrentDirectory )
   {
      // A null directory returns false without touching the file system.
      boolean  theDeletionSucceeded = false;
      // The result is whatever FileSystem.removeDirectory reports for the given path.
      if( null != xCurrentDirectory )
         theDeletionSucceeded = FileSystem.removeDirectory( xCurrentDirectory);
      return theDeletionSucceeded;
   }

   // This is the config file table of name-value pairs.  We do all our work with it here,
   // and then serialize it out to the config file.
   static Hashtable theStorageEntries = new Hashtable();
}
