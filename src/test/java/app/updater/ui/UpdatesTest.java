/*
 * Drives the "Updates" and "Bestellen" tabs of the "Bestellung" module through the Swing UI,
 * against a fresh Firebird database and rows seeded in the MariaDB administration database. The
 * class setup opens the module once and keeps the frame and the update tab in static fields that
 * all tests share. Before each test, demoStatus resets the seeded rows, clears licence date,
 * serial and version, and rechecks, so every test starts from the demo status. Clicks that open
 * modal dialogs go through invokeLater, and the tests then answer the dialog or poll with waitFor
 * and awaitAdmin until a label, file or row appears.
 */
package app.updater.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.answerDialog;
import static testsupport.AppTestSupport.awaitAdmin;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.dialogWith;
import static testsupport.AppTestSupport.fieldAfter;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.label;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.waitFor;
import static testsupport.AppTestSupport.waitOnEdt;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import Control.AppPaths;
import Control.Settings;
import testsupport.AppTestSupport;

/**
 * Modul "Bestellung": Reiter "Updates" (Status vom Hersteller-Server, Anmeldung zum Updateclub,
 * Rechnung, Update) und "Bestellen".
 */
public class UpdatesTest {

    /**
     * Set once in openUpdates and shared by every test, so each test must leave no dialog open for
     * the next one.
     */
    private static JFrame main;
    private static UpdateDialog tab;

    @BeforeClass
    public static void openUpdates() throws Exception {
        // Sets the db.path property, so it has to run before openModule starts the program.
        AppTestSupport.freshDatabase("updates");
        main = AppTestSupport.openModule("Bestellung");
        onEdt(() -> { JTabbedPane tabs = find(main, JTabbedPane.class); tabs.setSelectedIndex(tabs.indexOfTab("Updates")); return null; });
        // find returns null until the selected tab's content is in the window, so waitFor polls
        // for up to 20 s.
        tab = waitFor(() -> find(main, UpdateDialog.class));
    }

    /** jede Methode beginnt als Demoversion (ohne Freischaltung und Serien-Nr.) mit denselben Zeilen */
    @Before
    public void demoStatus() throws Exception {
        // Deleting before inserting makes the seed repeatable: it removes the signup, the shop
        // order and the serial that earlier tests created, then restores one unlocked member with
        // invoice U20269999 and one serial that has no membership.
        AppTestSupport.admin("DELETE FROM updateclub WHERE SERIAL IN ('MITGLIED00000001', 'NEUKUNDE00000001')",
                "DELETE FROM rechnungen WHERE serial='MITGLIED00000001'", "DELETE FROM shop_bestellung WHERE MAIL='order@example.test'",
                "DELETE FROM serials WHERE SERIAL='NEUKUNDE00000001'",
                "INSERT INTO serials (PROGRAM, VERSION, SERIAL, STATUS, VERGABE) VALUES ('Faktura', 1, 'NEUKUNDE00000001', 1, CURDATE())",
                "INSERT INTO updateclub (NAME, MAIL, LAND, SERIAL, DATUM_ABLAUF, GESPERRT) VALUES ('Meier', 'm@example.test', 'Deutschland', 'MITGLIED00000001', '2099-01-01', 0)",
                "INSERT INTO rechnungen (ID, NR, datum, serial, zahlungsart, empfaenger, Gesamtbetrag) VALUES (990001, 'U20269999', '2026-11-30', 'MITGLIED00000001', 1, 'Meier', 59.50)");
        // Settings are written on the event thread, where the program reads them; null clears the
        // value.
        onEdt(() -> { Settings.put("licenseDate", null); Settings.put("serial", null); return null; });
        System.clearProperty("version");
        // The status labels only change after a recheck, so without it a test would see the
        // previous test's status.
        recheck();
    }

    /** ohne Programm fuer PDF-Dateien meldet das Oeffnen einen Fehler: die Meldung schliessen */
    private static void dismissOpenError() throws Exception {
        // Polls 30 times at 100 ms, so about 3 s, and returns quietly if no error appears. That
        // way a machine that can open the file also passes.
        for (int i = 0; i < 30; i++) {
            JOptionPane p = dialogWith(JOptionPane.class);
            // Only the message containing "geöffnet" is answered; String.valueOf keeps a null
            // message from failing the check.
            if (p != null && String.valueOf(p.getMessage()).contains("geöffnet")) {
                answerDialog(JOptionPane.OK_OPTION);
                return;
            }
            Thread.sleep(100);
        }
    }

    /** Version (Einstellung) und Serien-Nr. dieser Installation setzen, dann den Status neu pruefen */
    private static void status(String version, String serial) throws Exception {
        // The version comes from a system property and the serial from Settings, and both must be
        // set before the recheck reads them.
        System.setProperty("version", version);
        onEdt(() -> { Settings.put("serial", serial); return null; });
        recheck();
    }

    /** "Status erneut prüfen" und die Meldung schliessen */
    private static void recheck() throws Exception {
        // The click shows a modal message, and invokeAndWait would block on it; answerDialog
        // instead polls for a pane that has not been answered yet and sets OK.
        SwingUtilities.invokeLater(() -> tab.recheckButton.doClick());
        answerDialog(JOptionPane.OK_OPTION);
    }

    /**
     * fieldAfter casts the component right after each label, so every label must sit directly
     * before its text field in the same container. Callers run this on the event thread.
     */
    private static void fill(CustomerDataForm form, String mail) {
        fieldAfter(form, "Name").setText("Kunde");
        fieldAfter(form, "Straße").setText("Weg 1");
        fieldAfter(form, "PLZ").setText("12345");
        fieldAfter(form, "Ort").setText("Musterstadt");
        fieldAfter(form, "E-Mail").setText(mail);
        find(form, JCheckBox.class).setSelected(true);
    }

    @Test
    public void statusFollowsTheServerAndMembersGetInvoiceAndUpdate() throws Exception {
        // Demoversion: keine Serien-Nr., kein Mitglied, keine Anmeldung
        assertEquals("Eine neue Programm-Version ist verfügbar (2.0)", waitOnEdt(() -> label(tab, "Programm-Version").getText()));
        assertFalse(onEdt(() -> tab.signupButton.isVisible()));
        // label matches by substring, so this finds a label containing "keine" and checks that its
        // full text is exactly that word.
        assertEquals("keine", onEdt(() -> label(tab, "keine").getText()));

        // Version und Serien-Nr. eines Mitglieds mit offener Rechnung
        status("2.0", "MITGLIED00000001");
        assertEquals("Sie verwenden die neueste Programm-Version", onEdt(() -> label(tab, "Programm-Version").getText()));
        assertEquals("Letzte Rechnung: U20269999 vom 30.11.2026", onEdt(() -> label(tab, "Letzte Rechnung").getText()));
        assertTrue(onEdt(() -> label(tab, "Warten auf Zahlungseingang") != null));

        // Rechnung abrufen: die PDF-Datei des Servers liegt danach im Ordner der Rechnungen
        new File(AppPaths.getFolder("UpdateclubRechnungen"), "U20269999.pdf").delete();
        SwingUtilities.invokeLater(() -> button(tab, "Rechnung abrufen").doClick());
        // waitFor stops only on non-null, so false is mapped to null and the check keeps polling.
        assertTrue(waitFor(() -> new File(AppPaths.getFolder("UpdateclubRechnungen"), "U20269999.pdf").isFile() ? true : null));
        dismissOpenError();

        // aeltere Version: Mitglied sieht das Update und laedt es herunter
        status("1.0", "MITGLIED00000001");
        // 1.0 is older than the server's 2.0, so for a member the download button is shown and
        // enabled.
        assertTrue(onEdt(() -> button(tab, "Update downloaden").isVisible() && button(tab, "Update downloaden").isEnabled()));
        new File(AppPaths.getFolder("Temp"), "Update-2.0.zip").delete();
        SwingUtilities.invokeLater(() -> button(tab, "Update downloaden").doClick());
        assertTrue(waitFor(() -> new File(AppPaths.getFolder("Temp"), "Update-2.0.zip").isFile() ? true : null));
        dismissOpenError();
    }

    @Test
    public void changesTermsAndRemoteSupport() throws Exception {
        SwingUtilities.invokeLater(() -> button(tab, "Liste der Änderungen").doClick());
        javax.swing.JTextArea changes = waitFor(() -> dialogWith(javax.swing.JTextArea.class));
        assertTrue(onEdt(changes::getText).length() > 0);
        onEdt(() -> { button(SwingUtilities.getWindowAncestor(changes), "OK").doClick(); return null; });
        SwingUtilities.invokeLater(() -> button(tab, "Vertragsbedingungen").doClick());
        // Waits until the text area differs from the one in the closed changes dialog, so the old
        // dialog cannot be mistaken for the terms.
        javax.swing.JTextArea terms = waitFor(() -> dialogWith(javax.swing.JTextArea.class) != changes ? dialogWith(javax.swing.JTextArea.class) : null);
        // The terms show the 59.50 amount in German number format.
        assertTrue(onEdt(terms::getText).contains("59,50 EUR"));
        onEdt(() -> { button(SwingUtilities.getWindowAncestor(terms), "OK").doClick(); return null; });

        // Fernwartung nur fuer Mitglieder
        status("1.0", "MITGLIED00000001");
        File remote = new File(AppPaths.getBasePath(), "Teamviewer.exe");
        remote.delete();
        // der Download haelt den Event-Thread nicht auf: der Klick kehrt vor der fertigen Datei zurueck
        java.util.concurrent.CompletableFuture<Boolean> afterClick = new java.util.concurrent.CompletableFuture<>();
        // complete runs in the same event-thread task right after doClick, so it records whether
        // the file existed when the click returned.
        SwingUtilities.invokeLater(() -> { tab.remoteButton.doClick(); afterClick.complete(remote.isFile()); });
        // false shows the click returned before the file was there; get waits up to 20 s for the
        // event thread.
        assertFalse(afterClick.get(20, java.util.concurrent.TimeUnit.SECONDS));
        assertTrue(waitFor(() -> remote.isFile() ? true : null));
        dismissOpenError();
    }

    @Test
    public void signupNeedsALicenceAndRegistersOnce() throws Exception {
        // Licence date together with a serial that is in serials but not in updateclub makes the
        // signup button visible.
        onEdt(() -> { Settings.put("licenseDate", "2026-12-01"); return null; });
        status("1.0", "NEUKUNDE00000001");
        assertTrue(onEdt(() -> tab.signupButton.isVisible()));

        SwingUtilities.invokeLater(() -> tab.signupButton.doClick());
        CustomerDataForm form = waitFor(() -> dialogWith(CustomerDataForm.class));
        onEdt(() -> { fill(form, "neu@example.test"); return null; });
        SwingUtilities.invokeLater(() -> button(SwingUtilities.getWindowAncestor(form), "OK").doClick());
        answerDialog(JOptionPane.OK_OPTION);
        // awaitAdmin reads through the program's own connection and polls until the count is
        // exactly 1.
        assertEquals("1", awaitAdmin("SELECT COUNT(*) AS V FROM updateclub WHERE SERIAL='NEUKUNDE00000001'", "1"));
        // waitOnEdt needs non-null, so the query yields false only once the button is hidden.
        assertFalse(waitOnEdt(() -> tab.signupButton.isVisible() ? null : false));
        assertTrue(onEdt(() -> button(tab, "Update downloaden").isVisible()));

        // ein zweites Mal: der Server meldet ALREADY_REGISTERED
        SwingUtilities.invokeLater(() -> tab.signupButton.doClick());
        CustomerDataForm again = waitFor(() -> dialogWith(CustomerDataForm.class));
        onEdt(() -> { fill(again, "neu@example.test"); return null; });
        SwingUtilities.invokeLater(() -> button(SwingUtilities.getWindowAncestor(again), "OK").doClick());
        JOptionPane refused = waitFor(() -> dialogWith(JOptionPane.class));
        assertEquals("Anmeldung nicht möglich: bereits angemeldet", String.valueOf(refused.getMessage()));
        answerDialog(JOptionPane.OK_OPTION);
        // The form stays open after the refusal, and cancelling it keeps it from being found by
        // later tests.
        onEdt(() -> { button(SwingUtilities.getWindowAncestor(again), "Abbrechen").doClick(); return null; });
    }

    @Test
    public void orderReachesTheShopOrdersAndNoServerMeansNoInformation() throws Exception {
        onEdt(() -> { JTabbedPane tabs = find(main, JTabbedPane.class); tabs.setSelectedIndex(tabs.indexOfTab("Bestellen")); return null; });
        onEdt(() -> { fieldAfter(main.getContentPane(), "Angebots-Nr. (mehrere durch Kommas getrennt)").setText("10"); return null; });
        SwingUtilities.invokeLater(() -> button(main, "Bestellen...").doClick());
        CustomerDataForm form = waitFor(() -> dialogWith(CustomerDataForm.class));
        onEdt(() -> { fill(form, "order@example.test"); return null; });
        SwingUtilities.invokeLater(() -> button(SwingUtilities.getWindowAncestor(form), "OK").doClick());
        answerDialog(JOptionPane.OK_OPTION);
        // demoStatus deleted any earlier order with this address, so the row found here comes from
        // this order.
        assertEquals("10", awaitAdmin("SELECT id_angebote AS V FROM shop_bestellung WHERE MAIL='order@example.test'", "10"));

        // Points the vendor server at a local address where the request is expected to fail.
        // finally clears the property even if recheck throws, so later tests use the default
        // server.
        System.setProperty("vendor.url", "http://localhost:9");
        try {
            recheck();
        } finally {
            System.clearProperty("vendor.url");
        }
        assertEquals("Keine Update-Informationen verfügbar", onEdt(() -> label(tab, "Update-Informationen").getText()));
        assertTrue(onEdt(() -> label(tab, "nicht erreichbar") != null));
    }
}
