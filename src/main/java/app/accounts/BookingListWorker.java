/*
 * Writes one booking list per account in the background and reports progress in a dialog. Mode 0
 * takes the selected account ids and mode 1 takes all ids. For each account it loads the bookings
 * that match the owner's booking filter, sorted by date and then id, and writes them into one
 * folder for the run. It returns null when cancelled, false when a list cannot be written, and
 * true after opening the folder.
 */
package app.accounts;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.SwingWorker;

import Control.AppPaths;
import Tools.SqlQueryBuilder;
import Tools.date.DateFormats;
import Tools.dialogs.ProgressDialog;
import Tools.util.DesktopUtils;
import app.accounting.model.AccountFormat;
import app.accounting.model.Booking;
import app.bookkeeping.model.BookingFormat;
import app.common.util.CommonUtils;

final class BookingListWorker extends SwingWorker {
    private AccountsPanel owner;
    /**
     * 0 exports selectedIds, 1 exports allIds.
     */
    private int mode;
    // Konto-IDs für Modus 0
    private ArrayList selectedIds;
    // Konto-IDs für Modus 1
    private ArrayList allIds;
    private ProgressDialog progress;

    BookingListWorker(AccountsPanel owner, int mode, ArrayList selectedIds, ArrayList allIds, ProgressDialog progress) {
        this.owner = owner;
        this.mode = mode;
        this.selectedIds = selectedIds;
        this.allIds = allIds;
        this.progress = progress;
    }

    @Override
    protected final Object doInBackground() {
        // Kontenliste je nach Modus wählen
        ArrayList ids=null;
        if (this.mode==0) ids=this.selectedIds;
        else if (this.mode==1) ids=this.allIds;
        // One step per account id: three ids give a maximum of 3 and three increments.
        this.progress.setMaximum(ids.size());
        this.progress.setHeadline("Buchungslisten erstellen");
        this.progress.setText(this.owner.getTabTitle());
        // Zielverzeichnis bestimmen
        String targetFolder=AppPaths.getBasePath()+"/Buchungslisten "+DateFormats.formatTimestamp(Calendar.getInstance());
        File targetDir=new File(targetFolder);
        for (int accountId: (ArrayList<Integer>)ids) {
            // The bar moves before the cancel check and before the lookup, so ids without an
            // account still count as a step.
            this.progress.increment();
            if (this.progress.isCancelled()) return null;
            AccountFormat account=AccountFormat.findById(accountId, true);
            if (account!=null) {
                this.progress.setText("Buchungen laden... "+account.toString());
                SqlQueryBuilder query=new SqlQueryBuilder(BookingFormat.TABLE);
                query.addComparison("ID_KONTO", "=", accountId);
                // The owner's booking filter is added to the account condition, and id breaks ties
                // between bookings on the same date.
                query.addCondition(this.owner.buildBookingFilter(), false);
                query.setOrderBy("DATUM ASC, ID ASC");
                ArrayList bookings=Booking.loadAll(query.buildSelect());
                this.progress.setText("Liste erstellen ("+bookings.size()+" Buchungen)... "+account.toString());
                boolean ok=CommonUtils.writeBookingList(bookings, account, targetDir);
      		// The first failed write aborts the dialog and ends the run; lists already written
      		// stay, and the folder is not opened.
      		if (!ok) {
                    this.progress.abort();
                    return false;
                }
                CommonUtils.pause(1000);
            }
        }
        // Zielverzeichnis öffnen
        DesktopUtils.open(targetDir);
        return true;
    }
}
