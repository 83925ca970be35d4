/*
 * Shows the update club terms from CommonUtils.getTerms in a message dialog; whether the user
 * confirms is not used.
 */
package app.updater.ui;

import Tools.dialogs.ConfirmDialog;
import Tools.dialogs.MessageDialog;

import app.common.util.CommonUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TermsListener implements ActionListener {

    private UpdateDialog dialog;

    TermsListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        ConfirmDialog.confirm(new MessageDialog("Bedingungen Updateclub", CommonUtils.getTerms(), null, null));
    }
}
