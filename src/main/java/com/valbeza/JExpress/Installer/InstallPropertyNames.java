/*
 * Holds the string keys under which installer settings are stored in and read from the shared
 * property list. Interface fields are implicitly public, static and final, so a class such as
 * InstallSingleTypePanel that implements this interface can use them unqualified. The value of
 * each constant is the key actually looked up, not its Java name. Changing a string therefore
 * changes which entry every reader and writer sees, while renaming a constant does not.
 */
package com.valbeza.JExpress.Installer;

public interface InstallPropertyNames
{
  /**
   * ApplicationDirectory, ApplicationDirectoryTarget, DefaultApplicationDirectory and
   * OldApplicationDirectory are four distinct keys, and a value stored under one is not visible
   * under another.
   */
  String ApplicationDirectory  = "applicationDirectory";
  String ApplicationDirectoryTarget  = "applicationDirectoryTarget";
  String AutoupdateEveryStartup = "autoupdateEveryStartup";
  String AutoupdateNever        = "autoupdateNever";
  String AutoupdateOnDemand     = "autoupdateOnDemand";
  String CheckGuiRunningCommand        = "checkGuiRunningCommand";
  String ConfigureWinRegistry          = "configureWinRegistry";
  String ControlUrl                    = "controlUrl";
  String CustomAfterDirectoryWizardPanelClass         = "customAfterDirectoryWizardPanelClass";
  String CustomAfterFilesInstalledWizardPanelClass    = "customAfterFilesInstalledWizardPanelClass";
  String CustomAfterInstallWizardPanelClass           = "customAfterInstallWizardPanelClass";
  String CustomAfterLicenseWizardPanelClass           = "customAfterLicenseWizardPanelClass";
  String CustomAfterMenusWizardPanelClass             = "customAfterMenusWizardPanelClass";
  String CustomAfterMultipleInstallsWizardPanelClass  = "customAfterMultipleInstallsWizardPanelClass";
  String CustomAfterReadMeWizardPanelClass            = "customAfterReadMeWizardPanelClass";
  String CustomAfterWelcomeWizardPanelClass           = "customAfterWelcomeWizardPanelClass";
  String CustomBeforeInstallWizardPanelClass          = "customBeforeInstallWizardPanelClass";
  String DefaultApplicationDirectory   = "defaultApplicationDirectory";
  /**
   * The Java name and the key differ here, since the key is "defaultLanguage", so search property
   * data by the string rather than by the constant name.
   */
  String InstallerDefaultLanguage      = "defaultLanguage";
  String DownloadUrl                   = "downloadUrl";
  String ExtraParameters               = "extraParameters";
  String FileGroupsFolders             = "fileGroupsFolders";     // array of list editors
  /**
   * InstallSingleTypePanel parses this value with FileGroupsListEditor.fromString and makes one
   * radio button per group, using each group's name and description; an empty value yields no
   * buttons.
   */
  String FileGroupsTypes               = "fileGroupsTypes";       // list editor
  String InstallImageFilename          = "installImageFilename";
  String InstallImagePosition          = "installImagePosition";
  String InstallButtonsPosition        = "installButtonsPosition";
  String InstallerExecutable           = "installerExecutable";
  String InstallerExtraFiles           = "installerExtraFiles";
  String InstallJvmParameters          = "installJvmParameters";
  String InstallLicenseFilename        = "installLicenseFilename";
  String InstallPasswordDigest         = "installPasswordDigest";
  String InstallReadmeFilename         = "installReadmeFilename";
  String InstallSuccessful             = "installSuccessful";
  /**
   * InstallSingleTypePanel writes this with the text of the selected radio button, so its value is
   * a group name from FileGroupsTypes; silent mode keeps a value that is already present.
   */
  String InstallType                   = "installType";
  String SelectedInstallTypes          = "selectedInstallTypes";  // List of install types selected by user
  String NextInstallTypes              = "nextInstallTypes";      // temporary variable for check boxes
  /**
   * SingleInstallType and MultipleInstallTypes are keys of their own, separate from the boolean
   * MultipleFileGroups that InstallSingleTypePanel consults.
   */
  String SingleInstallType             = "singleInstallType";
  String MultipleInstallTypes          = "multipleInstallTypes";
  String MultipleComponents            = "multipleComponents";
  String InstallUserClasspath          = "installUserClasspath";
  String IsServlet                     = "isServlet";
  String JvmClasspathSwitch            = "jvmClasspathSwitch";
  String JvmCommandName                = "jvmCommandName";
  String JvmExtraParameters            = "jvmExtraParameters";
  String JvmHomeDir                    = "jvmHomeDir";
  String JvmMaxVersion                 = "jvmMaxVersion";
  String JvmMinVersion                 = "jvmMinVersion";
  String JvmName                       = "jvmName";
  String JvmRequiredVersion            = "jvmRequiredVersion";
  String JvmSelfExtractor              = "jvmSelfExtractor";
  String JvmVersion                    = "jvmVersion";
  String LoaderClasspath               = "loaderClasspath";
  String LoaderJavaCommand             = "loaderJavaCommand";
  String MainClassname                 = "mainClassname";
  /**
   * Most of the menu keys below drop the "Menu" prefix in their strings, so MenuIconName, for
   * example, maps to "iconFilename", and a menu entry's data uses these shorter keys.
   */
  String MenuCommandLineArguments      = "commandLineArguments";
  String MenuExecutableFile            = "executableFile";
  String MenuIconName                  = "iconFilename";
  String MenuAssociatedInstallType     = "associatedInstallType";
  String MenuLongName                  = "longName";
  String MenuShortName                 = "shortName";
  String MenuUseJavaCommandPrefix      = "useJavaCommandPrefix";
  String MenuUseJavaConsole            = "useJavaConsole";
  String MenuUseSwing                  = "useSwing";
  String MenusAttributeName            = "menus";
  /**
   * Unlike its neighbours, this key starts with an uppercase letter and matches the constant name
   * exactly.
   */
  String MenuArguments                 = "MenuArguments";
  /**
   * InstallSingleTypePanel.isOk reads this as a boolean: when it is false, an empty InstallType is
   * accepted; silent mode sets it to false when no type can be chosen.
   */
  String MultipleFileGroups            = "multipleFileGroups";
  String NativeJvmHomeDir              = "nativeJvmHomeDir";
  String NativeJvmInstalled            = "nativeJvmInstalled";
  String NativeJvmInstalledInTemp      = "nativeJvmInstalledInTemp";
  String PredefinedJvmInstallDir       = "predefinedJvmInstallDir";
  String OldApplicationDirectory       = "oldApplicationDirectory";      // app dir currently installed (used when updating installation)
  String Author                        = "author";
  String PackageCopyright              = "packageCopyright";
  String PackageCreated                = "packageCreated";
  String PackageName                   = "packageName";
  String PackageVersion                = "packageVersion";
  // hashtable mapping install type name to a vector of relative file paths
  String RelativeFileMap               = "relativeFileMap";
  String BasePath                      = "basePath";
  String SafePackageName               = "safePackageName";
  String SearchForJvm                  = "searchForJvm";
  // for silent install, the pathname of file containing silent install configuration values
  String SilentConfigFilename          = "silentConfigFilename";

  /**
   * Read as a boolean that defaults to false; when it is true, the type panel picks a type itself
   * and moves on without waiting for the user.
   */
  String SilentInstall                 = "silentInstall";
  String StartDirectory                = "startDirectory";
  String StartGuiCommand               = "startGuiCommand";
  String SystemSecurityPolicyFilename  = "systemSecurityPolicyFilename";
  String TextFileExtensions            = "textFileExtensions";
  String TotalBytesNeeded              = "totalBytesNeeded";           // How much space needed to install application
  String UninstallerPathname           = "uninstallerPathname";
  String UninstallerArgs               = "uninstallerArgs";
  String UnzipExecutable               = "unzipExecutable";
  String UserSecurityPolicyFilename    = "userSecurityPolicyFilename";
  String WebSite                       = "webSite";

  // standard desktop menu items
  String DesktopShortcuts              = "desktopShortcuts";
  String AdminMenus                    = "adminMenus";
  String StartupScripts                = "startupScripts";
}
