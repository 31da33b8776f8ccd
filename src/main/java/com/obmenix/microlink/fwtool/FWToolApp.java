/*
 * Starts the firmware upgrade wizard and removes the files it leaves behind. main sets up the
 * shared logger, pauses briefly, builds an FWToolWizard dialog and registers each panel descriptor
 * under a string key. It then picks the first panel from the connection that AdapterFactory
 * reports, sizes and centres the dialog, and shows it modally. The first panel is
 * "INTRODUCTION_PANEL" unless a USBConnection using the USB_UPDATE_USAGES transfer reports a
 * Microlink ID of 0. cleanup deletes a fixed set of named files and logs any exception through the
 * logger that main assigns.
 */
package com.obmenix.microlink.fwtool;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ConnectionInterface;
import com.obmenix.microlink.fwtool.common.ImageLoader;
import com.obmenix.microlink.fwtool.common.Logger;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.common.Version;
import com.obmenix.microlink.fwtool.gui.FWToolWizard;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;
import com.obmenix.microlink.fwtool.panel.FWToolErrorUpgradingPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolFirmwareDetailsDescriptionPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolFirmwareSelectionFinalPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolFirmwareSelectionFinalUSBXferPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolFirmwareSelectionPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolFirmwareUpgradeNotSupportedPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolInvalidMicrolinkIDPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolLicensePanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolManualTurnOffRequestPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolNoFirmwareFoundPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolOnLoadWarningPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolOutputOnUpdatePanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolPortSelectionPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolTurnOffWarningPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolUPSCompatibilityPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolUpgradeCompletePanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolUpgradeCompletePollingPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolUpgradeFailedPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolUpgradeStatusPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolUpgradeStatusUSBXferPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolWelcomePanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.CadillacThirdfileTransferPanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.CheckBatteryPackConnectedPanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.ConnectUtilityPowerPanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.DisconnectBatteryPackPanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.DisconnectUtilityPowerPanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.DownArrowPanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.NextDisconnectUtilityPowerPanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.NextRetryDisconnectUtilityPowerPanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.ReconnectBatteryDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.RemoveFrontPanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.RetryConnectUtilityPowerPanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.RetryDisconnectUtilityPowerPanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.RetryDownArrowPanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.RetryReconnectBatteryDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.RetryRemoveFrontPanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.RetryXmodemDetectionPanelDscr;
import com.obmenix.microlink.fwtool.panel.cadillac.XmodemDetectionPanelDscr;

import java.awt.Dimension;
import java.io.File;

/**
 * <p>Title: FWToolApp.java</p> <p>Description: This is an entry point for FW
 * Upgrade. Here a list of Wizard Panels Objects are created and later used by
 * the FWToolWizard in its workflow for the upgrade </p>
 */
public class FWToolApp {

    /**
     * Shared static logger, null until main assigns it on its first step. cleanup's error branches
     * log through it, so they rely on main having run first.
     */
    public static Logger theLogger = null;

    /**
     * Entry-point method for Firmware Upgrade application
     *
     * @param args command line arguments (none expected)
     */
    public static void main(String[] args) {

        // 0. Init the Logger
        theLogger = new Logger(false, true, true, true);
        // The dashed lines before and after mark where each run begins in the log.
        theLogger.debugMsg("-----------------------------------------------------------------------");
        // The version is built from the "VersionNumber" and "BuildNumber" keys joined by a dot, so
        // key values "3" and "12" would log as "3.12".
        theLogger.debugMsg("Starting the upgrade tool " + Version.getString("VersionNumber") + "." +  Version.getString("BuildNumber"));
        theLogger.debugMsg("-----------------------------------------------------------------------");
        // The operating system name and version are logged next to the tool version so each log
        // shows the platform it ran on.
        theLogger.debugMsg("Operating system: " + System.getProperty("os.name") + " Version: " + System.getProperty("os.version"));
        // 1. Create and add panels to the wizard
        // Short pause before the wizard is built
        try {
			// A 1.5 second pause on the launching thread before any UI is built. An interrupt only
			// logs an error, and startup goes on as if the pause had finished.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			theLogger.errorMsg("Error while waiting for application to launch");
		}
		// The wizard is created and its dialog given a title and icon before any panel is
		// registered.
		FWToolWizard theWizard = new FWToolWizard();
        // The title text comes from the "FWToolApp.AppTitle" key in Messages, not from a literal.
        theWizard.getDialog().setTitle(Messages.getString("FWToolApp.AppTitle"));
        theWizard.getDialog().setIconImage(ImageLoader.getTitlebarIcon().getImage());
        FWToolWizardPanelDescriptor welcomePanelDscr = new FWToolWelcomePanelDscr();
        // Each panel is registered under a string key, and the wizard is later pointed at one of
        // these keys by setCurrentPanel. This key must match the default start identifier set
        // further down.
        theWizard.registerWizardPanel("INTRODUCTION_PANEL", welcomePanelDscr);

        FWToolWizardPanelDescriptor licenseDscr = new FWToolLicensePanelDscr();
        theWizard.registerWizardPanel("LICENSE_AGREEMENT_PANEL", licenseDscr);

        FWToolWizardPanelDescriptor portSelectDscr = new FWToolPortSelectionPanelDscr();
        theWizard.registerWizardPanel("PORT_SELECTION_PANEL", portSelectDscr);

        FWToolWizardPanelDescriptor upsCompatibleDscr = new FWToolUPSCompatibilityPanelDscr();
        theWizard.registerWizardPanel("UPS_COMPATIBILITY_PANEL", upsCompatibleDscr);

        FWToolWizardPanelDescriptor firmwareDetailsDscr = new FWToolFirmwareDetailsDescriptionPanelDscr();
        theWizard.registerWizardPanel("FIRMWARE_DETAILS_PANEL", firmwareDetailsDscr);

        FWToolWizardPanelDescriptor notSupportedDscr = new FWToolFirmwareUpgradeNotSupportedPanelDscr();
        theWizard.registerWizardPanel("FIRMWARE_NOT_SUPPORTED_PANEL", notSupportedDscr);

        FWToolWizardPanelDescriptor firmwareSelectionDscr = new FWToolFirmwareSelectionPanelDscr();
        theWizard.registerWizardPanel("FIRMWARE_SELECTION_PANEL", firmwareSelectionDscr);

        FWToolWizardPanelDescriptor finalConfirmationDscr = new FWToolFirmwareSelectionFinalPanelDscr();
        theWizard.registerWizardPanel("FIRMWARE_FINAL_SELECTION_PANEL", finalConfirmationDscr);

        FWToolWizardPanelDescriptor noFirmwareFoundDscr = new FWToolNoFirmwareFoundPanelDscr();
        theWizard.registerWizardPanel("NO_FIRMWARE_PANEL", noFirmwareFoundDscr);

        FWToolWizardPanelDescriptor onLoadDscr = new FWToolOnLoadWarningPanelDscr();
        theWizard.registerWizardPanel("ONLOAD_WARNING_PANEL", onLoadDscr);

        FWToolWizardPanelDescriptor turnOffDscr = new FWToolTurnOffWarningPanelDscr();
        theWizard.registerWizardPanel("TURNOFF_PANEL", turnOffDscr);

        FWToolWizardPanelDescriptor upgradeCompleteDscr = new FWToolUpgradeCompletePanelDscr();
        theWizard.registerWizardPanel("UPGRADE_COMPLETE_PANEL", upgradeCompleteDscr);

        FWToolWizardPanelDescriptor upgradeFailedDscr = new FWToolUpgradeFailedPanelDscr();
        theWizard.registerWizardPanel("UPGRADE_FAILED_PANEL", upgradeFailedDscr);

        FWToolWizardPanelDescriptor upgradeStatusDscr = new FWToolUpgradeStatusPanelDscr();
        theWizard.registerWizardPanel("UPGRADE_STATUS_PANEL", upgradeStatusDscr);

        // From here the descriptors come from the cadillac panel package. Their keys mostly start
        // with "CADILLAC_", except for the XMODEM detection, retry and error panels, which use
        // other prefixes.
        FWToolWizardPanelDescriptor checkCadillacBatteryPackDscr = new CheckBatteryPackConnectedPanelDscr();
        theWizard.registerWizardPanel("CADILLAC_BATTERY_PACK_CHECK", checkCadillacBatteryPackDscr);

        FWToolWizardPanelDescriptor disconnectCadillacBatteryPackDscr = new DisconnectBatteryPackPanelDscr();
        theWizard.registerWizardPanel("CADILLAC_BATTERY_PACK_DISCONNECT", disconnectCadillacBatteryPackDscr);

        FWToolWizardPanelDescriptor connectCadillacUtilityDscr = new ConnectUtilityPowerPanelDscr();
        theWizard.registerWizardPanel("CADILLAC_CONNECT_UTILITY_POWER", connectCadillacUtilityDscr);

        FWToolWizardPanelDescriptor disconnectCadillacUtilityDscr = new DisconnectUtilityPowerPanelDscr();
        theWizard.registerWizardPanel("CADILLAC_DISCONNECT_UTILITY_POWER", disconnectCadillacUtilityDscr);

        FWToolWizardPanelDescriptor downArrowCadillacDscr = new DownArrowPanelDscr();
        theWizard.registerWizardPanel("CADILLAC_DOWN_ARROW", downArrowCadillacDscr);

        FWToolWizardPanelDescriptor nextDisconnectCadillacUtilityDscr = new NextDisconnectUtilityPowerPanelDscr();
        theWizard.registerWizardPanel("CADILLAC_NEXT_DISCONNECT_UTILITY_POWER", nextDisconnectCadillacUtilityDscr);

        FWToolWizardPanelDescriptor nextRetryDisconnectCadillacUtilityDscr = new NextRetryDisconnectUtilityPowerPanelDscr();
        theWizard.registerWizardPanel("CADILLAC_NEXT_RETRY_DISCONNECT_UTILITY_POWER", nextRetryDisconnectCadillacUtilityDscr);

        FWToolWizardPanelDescriptor removeFrontPanelCadillacDscr = new RemoveFrontPanelDscr();
        theWizard.registerWizardPanel("CADILLAC_REMOVE_FRONT_PANEL", removeFrontPanelCadillacDscr);

        FWToolWizardPanelDescriptor reconnectUtilityCadillacDscr = new RetryConnectUtilityPowerPanelDscr();
        theWizard.registerWizardPanel("CADILLAC_RETRY_CONNECT_UTILITY_POWER", reconnectUtilityCadillacDscr);

        FWToolWizardPanelDescriptor retryDisconnectUtilityCadillacDscr = new RetryDisconnectUtilityPowerPanelDscr();
        theWizard.registerWizardPanel("CADILLAC_RETRY_DISCONNECT_UTILITY_POWER", retryDisconnectUtilityCadillacDscr);

        FWToolWizardPanelDescriptor retryRemoveFrontPanelCadillacDscr = new RetryRemoveFrontPanelDscr();
        theWizard.registerWizardPanel("CADILLAC_RETRY_REMOVE_FRONT_PANEL", retryRemoveFrontPanelCadillacDscr);

        FWToolWizardPanelDescriptor reconnectBatteryCadillacDscr = new ReconnectBatteryDscr();
        theWizard.registerWizardPanel("CADILLAC_RECONNECT_BATTERY", reconnectBatteryCadillacDscr);

        FWToolWizardPanelDescriptor retryReconnectBatteryCadillacDscr = new RetryReconnectBatteryDscr();
        // This key puts "RETRY_" before "CADILLAC_", unlike the other retry keys, so any lookup of
        // this panel must use this exact string.
        theWizard.registerWizardPanel("RETRY_CADILLAC_RECONNECT_BATTERY", retryReconnectBatteryCadillacDscr);

        FWToolWizardPanelDescriptor xmodemDscr = new XmodemDetectionPanelDscr();
        theWizard.registerWizardPanel("XMODEMDETECTION_STATUS_PANEL", xmodemDscr);

        FWToolWizardPanelDescriptor retryXModemDscr = new RetryXmodemDetectionPanelDscr();
        theWizard.registerWizardPanel("RETRY_XMODEMDETECTION_STATUS_PANEL", retryXModemDscr);

        FWToolWizardPanelDescriptor thirdFileTransferCadillacDscr = new CadillacThirdfileTransferPanelDscr();
        theWizard.registerWizardPanel("CADILLAC_THIRD_FILE_TRANSFER_PANEL", thirdFileTransferCadillacDscr);

        FWToolWizardPanelDescriptor retryDownArrowCadillacDscr = new RetryDownArrowPanelDscr();
        theWizard.registerWizardPanel("CADILLAC_RETRY_DOWN_ARROW", retryDownArrowCadillacDscr);

        FWToolWizardPanelDescriptor errorUpgradingCadillacDscr = new FWToolErrorUpgradingPanelDscr();
        theWizard.registerWizardPanel("ERROR_UPGRADING_PANEL", errorUpgradingCadillacDscr);

        FWToolWizardPanelDescriptor invalidMicrolinkIdDscr = new FWToolInvalidMicrolinkIDPanelDscr();
        // This key must stay identical to the identifier chosen below when a USB device reports
        // Microlink ID 0. Otherwise setCurrentPanel would be given a key that was never
        // registered.
        theWizard.registerWizardPanel("INVALID_MICROLINK_ID_PANEL",invalidMicrolinkIdDscr);

        FWToolWizardPanelDescriptor finalConfirmationUSBXferDscr = new FWToolFirmwareSelectionFinalUSBXferPanelDscr();
        theWizard.registerWizardPanel("FIRMWARE_FINAL_SELECTION_USB_XFER_PANEL", finalConfirmationUSBXferDscr);

        FWToolWizardPanelDescriptor manualTurnOffDscr = new FWToolManualTurnOffRequestPanelDscr();
        theWizard.registerWizardPanel("MANUAL_TURNOFF_REQUEST_PANEL", manualTurnOffDscr);
        
        FWToolWizardPanelDescriptor upgradeStatusUSBDscr = new FWToolUpgradeStatusUSBXferPanelDscr();
        theWizard.registerWizardPanel("UPGRADE_STATUS_USB_XFER_PANEL", upgradeStatusUSBDscr);
        
        FWToolWizardPanelDescriptor onUpdateDscr = new FWToolOutputOnUpdatePanelDscr();
        theWizard.registerWizardPanel("OUTPUT_ON_UPDATE_PANEL", onUpdateDscr);

		// The last registration; every panel key is in place before the start panel is chosen and
		// the dialog is shown.
		FWToolWizardPanelDescriptor pollingPanelDscr = new FWToolUpgradeCompletePollingPanelDscr();
		theWizard.registerWizardPanel("UPGRADE_COMPLETE_POLLING_PANEL", pollingPanelDscr);
		
        // 2. Let the Wizard run
        String strCurrentPanelIdentifier = "INTRODUCTION_PANEL";
        // The connection is obtained only after every panel is registered, and only its transfer
        // mechanism and, for USB, its Microlink ID are checked here.
        UPSConnection theConnection = AdapterFactory.getSerialAdapter();
        // Only the USB_UPDATE_USAGES transfer mechanism leads to the ID check. Any other mechanism
        // keeps the introduction panel as the start.
        if (theConnection.getFileXferMechanism() == ConnectionInterface.FileXferMechanism.USB_UPDATE_USAGES) {
            // USB connections may not report the customer uL ID that we need to ensure 
            // if we are going to try to use the USB file xfer mechanism
            if (theConnection instanceof USBConnection) {
                // The cast is guarded by the instanceof check above. A connection that reports
                // USB_UPDATE_USAGES but is not a USBConnection skips the ID check and starts at
                // the introduction panel.
                int nCustomerID = ((USBConnection)theConnection).getMicrolinkID();
                // A Microlink ID of 0 is treated as invalid. For example, a USBConnection with
                // USB_UPDATE_USAGES and ID 0 starts at "INVALID_MICROLINK_ID_PANEL", while the
                // same device reporting any nonzero ID starts at "INTRODUCTION_PANEL".
                if (nCustomerID == 0) {
                    theLogger.debugMsg("The connected USB device supports USBFileXfer only" + 
                        " but the reported uL ID is invalid");
                    // Only the start panel changes. The debug line above records why the
                    // introduction was skipped.
                    strCurrentPanelIdentifier = "INVALID_MICROLINK_ID_PANEL";
                }
            }
        }
        // The chosen key is handed to the wizard, so it must be one of the identifiers registered
        // above.
        theWizard.setCurrentPanel(strCurrentPanelIdentifier);
        // The preferred size of 680 by 515 is set before pack so that pack lays the dialog out at
        // that size.
        theWizard.getDialog().setPreferredSize(new Dimension(680,515));
        theWizard.getDialog().pack();
        // Passing null to setLocationRelativeTo centres the dialog on the screen. It comes after
        // pack so the centring uses the final size.
        theWizard.getDialog().setLocationRelativeTo(null);
        // The dialog is shown only after its panels, start panel, size and position are all set.
        theWizard.showModalDialog();
    }

    /**
     * Deletes a fixed list of files by name, each in its own try block so an exception on one file
     * does not stop the rest. Files that are absent are skipped. A delete that merely returns
     * false is not logged; only a thrown exception is.
     */
    public static boolean cleanup(){
        try{
            // A relative File path resolves against the process working directory, so this removes
            // the file only if it sits there.
            File temp = new File("File_1.enc");

            // The exists check skips files that were never created, so a run that made only some
            // of these files still goes through the whole list.
            if (temp.exists()) {
                temp.delete();
            }
        }catch (Exception e){
            // Logging here goes through theLogger, which is assigned at the start of main.
            theLogger.errorMsg("Could not delete temp file");
        }
        try{
            File temp = new File("File_2.enc");

            if (temp.exists()) {
                temp.delete();
            }
        }catch (Exception e){
            theLogger.errorMsg("Could not delete temp file");
        }
        try{
            File temp = new File("File_3.enc");

            if (temp.exists()) {
                temp.delete();
            }
        }catch (Exception e){
            theLogger.errorMsg("Could not delete temp file");
        }
        try{
            // The same file name is handled twice: once in the working directory here and once
            // under its "resources" subfolder in the next block.
            File temp = new File("Cadillac_CBL_0.1__updater.img");

            if (temp.exists()) {
                temp.delete();
            }
        }catch (Exception e){
            theLogger.errorMsg("Could not delete temp file");
        }
        try{
            // This path is relative too, so it points at the "resources" folder under the working
            // directory, not inside the packaged application.
            File temp = new File("resources/Cadillac_CBL_0.1__updater.img");

            if (temp.exists()) {
                temp.delete();
            }
        }catch (Exception e){
            theLogger.errorMsg("Could not delete temp file");
        }
        try{
            // Each remaining block repeats the same exists, delete and log pattern for one more
            // fixed name. Adding a file to the cleanup means adding another such block.
            File temp = new File("Cadillac_IAP_XMODEM_2.1.enc");

            if (temp.exists()) {
                temp.delete();
            }
        }catch (Exception e){
            theLogger.errorMsg("Could not delete temp file");
        }
        try{
            File temp = new File("Cadillac_COMb02.6__UNPz02.6.enc");

            if (temp.exists()) {
                temp.delete();
            }
        }catch (Exception e){
            theLogger.errorMsg("Could not delete temp file");
        }
        try{
            File temp = new File("UBL7_2.enc");

            if (temp.exists()) {
                temp.delete();
            }
        }catch (Exception e){
            theLogger.errorMsg("Could not delete temp file");
        }
        
        // Returns true whatever happened above, so a caller cannot tell from the result whether
        // any file was actually removed.
        return true;
    }
}
