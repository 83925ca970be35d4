/*
 * Asks whether PDF booking lists should be made for the selected accounts or for all listed
 * accounts, then runs a BookingListWorker behind a progress dialog and reports a failed run.
 */
package app.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.SwingWorker;

import Tools.dialog.ChoiceDialog;
import Tools.dialogs.ProgressDialog;
import Tools.ui2.Dialogs;

final class PrintActionListener implements ActionListener
{
  private AccountsPanel owner;
  
  PrintActionListener(AccountsPanel parent)
  {
    this.owner = parent;
  }
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    ArrayList<Integer> idsUsed = this.owner.accountsGrid.getSelectedIds();
    ArrayList<Integer> idsAll = this.owner.accountsGrid.getAllIds();
    // Stops only when both lists are empty; with accounts listed but none selected, the dialog is
    // still offered.
    if ((idsUsed.isEmpty()) && (idsAll.isEmpty())) {
      Dialogs.showInfo(null, "Keine Buchungen vorhanden");
      return;
    }
    

    ChoiceDialog choice = new ChoiceDialog("Buchungslisten", "Buchungslisten mit allen Buchungen im gewählten Zeitraum pro Konto (PDF-Format)\n\nFür welche Konten sollen Buchungslisten erstellt werden?", 1);
    

    choice.addOption(0, null, "Ausgewählte", "Nur für die Konten, die in der linken Tabelle ausgewählt sind (" + idsUsed.size() + " Konten ausgewählt)");
    

    choice.addOption(1, null, "Alle Konten", "Alle Konten, für die Buchungen im gewählten Zeitraum vorliegen (gesamte linke Tabelle, " + idsAll.size() + " Konten)");
    

    // The option ids 0 and 1 come back as the result; a negative value is treated as dismissal,
    // and nothing is created.
    int result = choice.showDialog();
    
    if (result < 0) { return;
    }
    
    ProgressDialog progress = new ProgressDialog();
    // The worker gets the chosen option and both id lists, which were taken before the dialog
    // opened.
    SwingWorker backgroundWorker = new BookingListWorker(this.owner, result, idsUsed, idsAll, progress);
    progress.setWorker(backgroundWorker);
    progress.setVisible(true);
    
    // get() is reached only after progress.setVisible(true) returns. A false result or a failed
    // worker shows a message; a cancelled run (no result) stays silent.
    boolean status;
    try
    {
      status = (Boolean) backgroundWorker.get();
    }
    catch (java.util.concurrent.ExecutionException | InterruptedException ex) {
      // ExecutionException wraps a failure inside the worker; it and an interruption both count as
      // a failed run.
      status = false;
    }
    catch (Exception ex) {
      return;
    }
    if (!status)
    {
      Dialogs.showInfo(null, "Beim Erstellen der Buchungslisten ist ein Problem aufgetreten.");
    }
  }
}
