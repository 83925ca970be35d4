/*
 * Builds the updates tab, showing invoice and payment state, update and membership status, the
 * bound serial, contact details and a remote-maintenance section, and keeps it in step with an
 * UpdateInfo. refresh loads that info once and hands it to showUpdateInfo, which resets the action
 * buttons and re-enables or reveals them from the info's flags. The listener classes of this
 * package keep a reference to the dialog, read its package-private updateInfo and buttons, and
 * after a status reload call showUpdateInfo back. Static helpers open the support mail, download
 * and start the remote-maintenance tool, and let debug builds overwrite version and serial.
 */
package app.updater.ui;

import Control.AppPaths;
import Control.Main;

import org.jdesktop.swingx.VerticalLayout;

import Tools.util.ButtonUtils;
import Tools.util.DesktopUtils;
import Tools.util.HttpRequest;
import Tools.util.StringUtils;
import Tools.util.UpdateInfo;

import base.TabPanel;
import core.AppConfig;
import gui.HintPopup;
import Tools.date.DateFormats;
import Tools.ui2.Dialogs;

import app.invoice.Serial;

import app.common.util.CommonUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.io.FileUtils;
import org.jdesktop.swingx.JXHyperlink;

public class UpdateDialog extends TabPanel {
    /**
     * Package-private like the other unmarked buttons and updateInfo, because the listeners of
     * this package switch them or read them directly.
     */
    JButton browserUpdateButton;
    JButton signupButton;
    private JButton termsButton;
    private JButton changesButton;
    private JButton debugButton;
    private JButton fetchInvoiceButton;
    JButton browserInvoiceButton;
    JButton remoteButton;
    private JButton installUpdateButton;
    JButton recheckButton;
    private JTextPane remoteTextPane;
    private JLabel placeholderLabel;
    private JSeparator updateSeparator;
    private JSeparator contactSeparator;
    private JSeparator remoteSeparator;
    private JLabel problemLabel;
    private JLabel checkStatusLabel;
    private JLabel contactLabel;
    private JLabel phoneLabel;
    private JLabel warningLabel;
    private JLabel remoteLabel;
    private JLabel clubIconLabel;
    private JLabel invoiceLabel;
    private JLabel paymentLabel;
    private JLabel membershipLabel;
    private JLabel updateStatusLabel;
    private JLabel serialLabel;
    private JXHyperlink emailLink;
    private JPanel contactPanel;
    private JPanel updatePanel;
    private JPanel invoiceHolderPanel;
    private JPanel invoicePanel;
    private JPanel clubPanel;
    private JPanel mainPanel;
    private JScrollPane remoteScrollPane;

    /**
     * Null until refresh loads it or showUpdateInfo receives one; the listeners dereference it
     * without a check, so they rely on refresh having run first.
     */
    UpdateInfo updateInfo;

    @Override
    protected final String getTabTitle() {
        return "Updates";
    }

    @Override
    protected final void setupTables() {
        // The constructor adds the debug button in every build; release builds hide it here.
        if (Main.isReleaseBuild()) {
            this.debugButton.setVisible(false);
        }
    }

    @Override
    protected final void refresh() {
        // Loaded only on the first refresh; later refreshes reuse the same object and redraw it,
        // and the status reload is left to the recheck and signup listeners.
        if (this.updateInfo == null) {
            this.updateInfo = UpdateInfo.load();
        }
        String serial = this.updateInfo.getSerial();
        // An empty serial shows as "keine" instead of going through Serial.formatSerial.
        String serialText = StringUtils.isEmpty(serial) ? "keine" : Serial.formatSerial(serial);
        this.serialLabel.setText(serialText);
        this.showUpdateInfo(this.updateInfo);
    }

    @Override
    protected final void onActivated(boolean first) {

    }

    /**
     * Creates every component first and then configures and adds them in display order; the last
     * step, pack, sizes it from the preferred sizes set on the way.
     */
    public UpdateDialog() {
        this.placeholderLabel = new JLabel();
        this.mainPanel = new JPanel();
        this.invoiceHolderPanel = new JPanel();
        this.invoicePanel = new JPanel();
        this.invoiceLabel = new JLabel();
        this.paymentLabel = new JLabel();
        this.fetchInvoiceButton = new JButton();
        this.browserInvoiceButton = new JButton();
        this.clubPanel = new JPanel();
        this.clubIconLabel = new JLabel();
        this.updatePanel = new JPanel();
        this.updateStatusLabel = new JLabel();
        this.checkStatusLabel = new JLabel();
        this.recheckButton = new JButton();
        this.changesButton = new JButton();
        this.termsButton = new JButton();
        this.signupButton = new JButton();
        this.installUpdateButton = new JButton();
        this.problemLabel = new JLabel();
        this.browserUpdateButton = new JButton();
        this.updateSeparator = new JSeparator();
        this.membershipLabel = new JLabel();
        this.serialLabel = new JLabel();
        this.contactSeparator = new JSeparator();
        this.contactPanel = new JPanel();
        this.contactLabel = new JLabel();
        this.emailLink = new JXHyperlink();
        this.phoneLabel = new JLabel();
        this.remoteSeparator = new JSeparator();
        this.remoteLabel = new JLabel();
        this.remoteScrollPane = new JScrollPane();
        this.remoteTextPane = new JTextPane();
        this.remoteButton = new JButton();
        this.warningLabel = new JLabel();
        this.debugButton = new JButton();

        this.placeholderLabel.setText("jLabel2");

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        this.mainPanel.setLayout(new BorderLayout());

        this.invoiceHolderPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.invoicePanel.setBorder(BorderFactory.createTitledBorder("Rechnungs-Status"));
        // The fixed 420x130 size holds the four grid rows below: with 6 pixel gaps, 130 minus 3
        // times 6 leaves about 28 pixels per row, before the titled border's insets are taken off.
        this.invoicePanel.setPreferredSize(new Dimension(420, 130));
        this.invoicePanel.setLayout(new GridLayout(4, 1, 0, 6));

        this.invoiceLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));
        this.invoiceLabel.setText("nicht verfügbar");
        this.invoicePanel.add(this.invoiceLabel);

        this.paymentLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        this.paymentLabel.setText("---");
        this.invoicePanel.add(this.paymentLabel);

        this.fetchInvoiceButton.setFont(new Font("Tahoma", Font.BOLD, 14));
        // getResource yields null for a missing file and the ImageIcon(URL) constructor then
        // throws, so each icon path used here must exist on the classpath or construction fails.
        this.fetchInvoiceButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/speichern.png")));
        this.fetchInvoiceButton.setText("Rechnung abrufen");
        // Each action button gets its own listener holding this dialog, which is how the listeners
        // reach updateInfo and the buttons.
        this.fetchInvoiceButton.addActionListener(new InvoiceFetchListener(this));
        this.invoicePanel.add(this.fetchInvoiceButton);

        this.browserInvoiceButton.setFont(new Font("Tahoma", Font.BOLD, 14));
        this.browserInvoiceButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/speichern.png")));
        this.browserInvoiceButton.setText("Rechnung im Browser abrufen");
        this.browserInvoiceButton.addActionListener(new BrowserInvoiceListener(this));
        this.invoicePanel.add(this.browserInvoiceButton);

        this.invoiceHolderPanel.add(this.invoicePanel);

        this.mainPanel.add(this.invoiceHolderPanel, BorderLayout.PAGE_START);

        // A vertical gap of 100 in a FlowLayout also applies above the first row, which sets the
        // club icon 100 pixels below the top of the centre area.
        this.clubPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 100));

        // The hand cursor marks the icon as clickable; SignupLabelListener forwards a mouse
        // release to the signup button while it is visible.
        this.clubIconLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.clubIconLabel.addMouseListener(new SignupLabelListener(this));
        this.clubPanel.add(this.clubIconLabel);

        this.mainPanel.add(this.clubPanel, BorderLayout.CENTER);

        this.getContentPane().add(this.mainPanel, BorderLayout.CENTER);

        this.updatePanel.setBorder(BorderFactory.createTitledBorder("Update-Status"));
        // VerticalLayout stacks the children in the order they are added, 7 pixels apart, so the
        // add calls below fix the on-screen order.
        VerticalLayout updatePanelLayout = new VerticalLayout();
        updatePanelLayout.setGap(7);
        this.updatePanel.setLayout(updatePanelLayout);

        this.updateStatusLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));
        this.updateStatusLabel.setText("Status");
        this.updatePanel.add(this.updateStatusLabel);

        this.checkStatusLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));
        this.checkStatusLabel.setText("wird geprüft...");
        this.updatePanel.add(this.checkStatusLabel);

        this.recheckButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/suchen.png")));
        this.recheckButton.setText("Status erneut prüfen");
        this.recheckButton.setHorizontalAlignment(SwingConstants.LEFT);
        this.recheckButton.addActionListener(new RecheckStatusListener(this));
        this.updatePanel.add(this.recheckButton);

        this.changesButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/hilfe.png")));
        this.changesButton.setText("Liste der Änderungen anzeigen");
        this.changesButton.setHorizontalAlignment(SwingConstants.LEFT);
        this.changesButton.addActionListener(new ChangesListener(this));
        this.updatePanel.add(this.changesButton);

        this.termsButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/suchen.png")));
        this.termsButton.setText("Vertragsbedingungen einsehen");
        this.termsButton.setHorizontalAlignment(SwingConstants.LEFT);
        this.termsButton.addActionListener(new TermsListener(this));
        this.updatePanel.add(this.termsButton);

        this.signupButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/auswahlliste.png")));
        this.signupButton.setText("Zur Anmeldung");
        this.signupButton.setHorizontalAlignment(SwingConstants.LEFT);
        this.signupButton.addActionListener(new SignupListener(this));
        this.updatePanel.add(this.signupButton);

        this.installUpdateButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/einfuegen.png")));
        this.installUpdateButton.setText("Update downloaden und installieren");
        this.installUpdateButton.setHorizontalAlignment(SwingConstants.LEFT);
        this.installUpdateButton.addActionListener(new InstallUpdateListener(this));
        this.updatePanel.add(this.installUpdateButton);

        this.problemLabel.setText("Bei Problemen mit der integrierten Update-Funktion:");
        this.updatePanel.add(this.problemLabel);

        this.browserUpdateButton.setIcon(new ImageIcon(this.getClass().getResource("/smp1/einfuegen.png")));
        this.browserUpdateButton.setText("Update über den Browser downloaden");
        this.browserUpdateButton.setHorizontalAlignment(SwingConstants.LEFT);
        this.browserUpdateButton.addActionListener(new BrowserUpdateListener(this));
        this.updatePanel.add(this.browserUpdateButton);

        this.updatePanel.add(this.updateSeparator);

        this.membershipLabel.setText("Die Mitgliedschaft im Updateclub ist an die Serien-Nummer gebunden:");
        this.updatePanel.add(this.membershipLabel);

        this.serialLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));
        this.serialLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.serialLabel.setText("---");
        this.updatePanel.add(this.serialLabel);

        this.updatePanel.add(this.contactSeparator);

        this.contactLabel.setText("bei Fragen und Problemen: E-Mail");
        this.contactPanel.add(this.contactLabel);

        this.emailLink.setText("support@company.example");
        this.emailLink.setFocusable(false);
        this.emailLink.setFont(new Font("Tahoma", Font.PLAIN, 14));
        this.emailLink.addActionListener(new EmailLinkListener(this));
        this.contactPanel.add(this.emailLink);

        this.updatePanel.add(this.contactPanel);

        this.phoneLabel.setText("oder Telefon: 012 345 / 678 900  (Mo. - Fr. 9-17 Uhr)");
        this.updatePanel.add(this.phoneLabel);

        this.updatePanel.add(this.remoteSeparator);

        this.remoteLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        this.remoteLabel.setText("Fernwartung");
        this.updatePanel.add(this.remoteLabel);

        // Read-only because the pane only displays instructions; the scroll pane around it keeps
        // long text reachable.
        this.remoteTextPane.setEditable(false);
        this.remoteTextPane.setText("Nach Aufforderung durch unseren Support-Mitarbeiter starten Sie\nbitte hier das Fernwartungs-Programm.\nTeilen Sie ihm dann die angezeigte ID-Nummer und das Kennwort mit.");
        this.remoteScrollPane.setViewportView(this.remoteTextPane);

        this.updatePanel.add(this.remoteScrollPane);

        this.remoteButton.setIcon(new ImageIcon(this.getClass().getResource("/background/fernwartung0.png")));
        // The rollover icon replaces the normal one while the pointer is over the button.
        this.remoteButton.setRolloverIcon(new ImageIcon(this.getClass().getResource("/background/fernwartung1.png")));
        this.remoteButton.addActionListener(new RemoteListener(this));
        this.updatePanel.add(this.remoteButton);

        // The html prefix makes the JLabel render the bold heading and the line break.
        this.warningLabel.setText("<html><b>Wichtig:</b><br>Bedienen Sie ihr System während der Fernwartung nicht eigenständig.");
        this.updatePanel.add(this.warningLabel);

        this.debugButton.setText("Debug");
        this.debugButton.addActionListener(new DebugListener(this));
        this.updatePanel.add(this.debugButton);

        // The status column sits WEST of the content pane, beside mainPanel in CENTER, which holds
        // the invoice box on top and the club icon below.
        this.getContentPane().add(this.updatePanel, BorderLayout.WEST);
        this.pack();
    }

    /**
     * Redraws the tab from info and stores it as the current updateInfo. The six components passed
     * first are disabled on every call, so each redraw starts locked and only the branches below
     * turn controls back on; with null info the method stops right after that, leaving labels and
     * the club icon as they were.
     */
    public final void showUpdateInfo(UpdateInfo info) {
        ButtonUtils.setButtonsEnabled(false, this.installUpdateButton, this.fetchInvoiceButton, this.browserInvoiceButton,
                this.browserUpdateButton, this.problemLabel, this.signupButton);

        this.updateInfo = info;
        if (this.updateInfo == null) {
            return;
        }
        if (this.updateInfo.isUpdateClubMember()) {
            Icon icon = DesktopUtils.loadIcon("/background/updateclub1.png");
            this.clubIconLabel.setIcon(icon);
        } else {
            Icon icon = DesktopUtils.loadIcon("/background/updateclub0.png");
            this.clubIconLabel.setIcon(icon);
        }

        // Three cases: an empty version gives the no-information text; otherwise an available
        // update names the version, e.g. version "2.4" yields "... verfügbar (2.4)"; else the
        // up-to-date text.
        String statusText = this.updateInfo.version;
        if (StringUtils.isEmpty(statusText)) {
            statusText = "Keine Update-Informationen verfügbar";
        } else if (this.updateInfo.isUpdateAvailable()) {
            statusText = "Eine neue Programm-Version ist verfügbar (" + this.updateInfo.version + ")";
        } else {
            statusText = "Sie verwenden die neueste Programm-Version";
        }
        this.updateStatusLabel.setText(statusText);

        this.checkStatusLabel.setText(this.updateInfo.getStatusText());
        // Both helpers can return null, for unloaded info or a payment status of 0, and
        // JLabel.setText(null) leaves the label blank.
        this.invoiceLabel.setText(this.getInvoiceText(this.updateInfo));
        this.paymentLabel.setText(this.getPaymentText(this.updateInfo));

        // Signup is offered only when no status is loaded and CommonUtils.isSignupAllowed accepts
        // the license date from Main.
        if (!this.updateInfo.isLoaded() && CommonUtils.isSignupAllowed(Main.getLicenseDate())) {
            this.signupButton.setVisible(true);
        }

        // Installing needs both an available update and membership. The button becomes visible in
        // that case, but it and the browser fallback with its hint label are enabled only when a
        // download URL is known, since the browser fallback opens that URL.
        if (this.updateInfo.isUpdateAvailable() && this.updateInfo.isUpdateClubMember()) {
            this.installUpdateButton.setVisible(true);

            if (!StringUtils.isEmpty(this.updateInfo.downloadUrl)) {
                ButtonUtils.setButtonsEnabled(true, this.installUpdateButton, this.problemLabel, this.browserUpdateButton);
            }
        }
        if (this.updateInfo.hasInvoice()) {
            this.fetchInvoiceButton.setVisible(true);
            this.browserInvoiceButton.setVisible(true);
        }

        // The whole remote-maintenance section, label, text, scroll pane, button and warning, is
        // enabled for members and greyed out for everyone else.
        boolean memberVisible = this.updateInfo.isUpdateClubMember();
        this.remoteLabel.setEnabled(memberVisible);
        this.warningLabel.setEnabled(memberVisible);
        this.remoteScrollPane.setEnabled(memberVisible);
        this.remoteTextPane.setEnabled(memberVisible);
        this.remoteButton.setEnabled(memberVisible);
    }

    /**
     * Returns null for unloaded info; a loaded one with an invoice date gives number and formatted
     * date, e.g. number 1042 becomes "Letzte Rechnung: 1042 vom " plus DateFormats.formatDate of
     * that date; a loaded one without a date gives the no-data text.
     */
    private String getInvoiceText(UpdateInfo updateInfo) {
        String invoiceText = null;
        if (updateInfo.isLoaded()) {
            if (updateInfo.invoiceDate != null) {
                invoiceText = new StringBuilder("Letzte Rechnung: ").append(updateInfo.invoiceNumber).append(" vom ").append(
                        DateFormats.formatDate(updateInfo.invoiceDate)).toString();
            } else {
                invoiceText = "noch keine Rechnungsdaten vorhanden";
            }
        }
        return invoiceText;
    }

    /**
     * Maps paymentStatus to a label text: null when the info is not loaded or the status is 0, one
     * message for each of the three UpdateInfo constants, and "---" for any other value.
     */
    private String getPaymentText(UpdateInfo updateInfo) {
        String paymentText = null;
        if (updateInfo.isLoaded()) {
            if (updateInfo.paymentStatus == 0) {
                paymentText = null;
            } else if (updateInfo.paymentStatus == UpdateInfo.AWAITING_PAYMENT) {
                paymentText = "Warten auf Zahlungseingang";
            } else if (updateInfo.paymentStatus == UpdateInfo.DEBIT_IN_PROGRESS) {
                paymentText = "SEPA-Lastschrift in Bearbeitung";
            } else if (updateInfo.paymentStatus == UpdateInfo.DEBIT_FAILED) {
                paymentText = "SEPA-Lastschrift konnte nicht ausgeführt werden";

            } else {
                paymentText = "---";
            }
        }
        return paymentText;
    }

    /**
     * Hands a mailto address for the support contact to DesktopUtils.openUrl, the same call the
     * browser update button uses for web links.
     */
    static void openSupportMail(UpdateDialog dialog, ActionEvent event) {
        DesktopUtils.openUrl("mailto:support@company.example");
    }

    /**
     * Downloads the remote-maintenance tool into the application's base path on first use and runs
     * it, keeping the dialog busy meanwhile. Busy is switched on here on the event thread and
     * switched off on the event thread on both outcomes, after the run or after the error message.
     */
    static void startRemoteSupport(UpdateDialog dialog, ActionEvent event) {
        AppConfig.setBusy(dialog, true);
        HintPopup.show("Bitte warten...", dialog.remoteButton);
        // The file name is fixed, so an earlier download in the base path is reused without
        // checking it again.
        File file = new File(AppPaths.getBasePath() + "/Teamviewer.exe");
        // the download runs beside the event thread, so the busy cursor and the hint are painted
        new Thread(() -> {
            // the remote maintenance tool is only downloaded when it is not there yet
            if (!file.isFile()) {
                try {
                    // HttpRequest.getUrl supplies the address string, and FileUtils.copyURLToFile
                    // writes the response body to the file, creating missing parent directories.
                    FileUtils.copyURLToFile(new URL(new HttpRequest("https://download.company.example/misc/TeamViewer.exe").getUrl()), file);
                } catch (Exception e) {
                    // a partly written file goes, so it is neither run nor taken as there next time;
                    // reported below as missing
                    file.delete();
                }
            }
            // Dialogs, DesktopUtils.run and the busy flag touch Swing, so the result is handled
            // back on the event thread.
            SwingUtilities.invokeLater(() -> {
                // isFile is checked again instead of passing a flag from the worker, so any way of
                // ending without the file, including a failed download, leads to the error.
                if (!file.isFile()) {
                    Dialogs.showError(null, "Teamviewer kont nicht heruntergeladen werden.");
                    AppConfig.setBusy(dialog, false);
                    return;
                }
                DesktopUtils.run(file);
                AppConfig.setBusy(dialog, false);
            });
        }).start();
    }

    /**
     * Prompts for a program version and a serial, prefilled with the current values, stores them
     * in updateInfo and redraws through the recheck button.
     */
    static void editDebugValues(UpdateDialog dialog, ActionEvent event) {
        String version;
        String serial;
        // The assignments sit inside the condition and && short-circuits: cancelling the version
        // prompt (null) skips the serial prompt, and cancelling either one leaves updateInfo
        // unchanged.
        if ((version = Dialogs.promptInput(null, "Version?", dialog.updateInfo.getProgramVersion())) != null
                && (serial = Dialogs.promptInput(null, "Serial?", dialog.updateInfo.getSerial())) != null) {
            // The serial is stored in the form Serial.parse returns, the same class refresh uses
            // to format it for display.
            String parsedSerial = Serial.parse(serial);
            dialog.updateInfo.setVersionAndSerial(version, parsedSerial);
            // doClick fires RecheckStatusListener at once on this thread, which reloads the
            // status, redraws the tab and shows the confirmation, so the edited values are checked
            // just as a user recheck would.
            dialog.recheckButton.doClick();
        }
    }
}
