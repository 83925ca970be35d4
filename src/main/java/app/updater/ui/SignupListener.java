/*
 * Opens the customer data form for joining the update club with the club fee and, when the form is
 * confirmed, reloads the update status and redraws the dialog.
 */
package app.updater.ui;

import Tools.dialogs.ConfirmDialog;
import Tools.util.UpdateInfo;

import debug.DebugSettings;

import app.common.util.CommonUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

final class SignupListener implements ActionListener {
    private UpdateDialog dialog;

    SignupListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BigDecimal fee = CommonUtils.getUpdateClubFee();
        // Debug builds replace the fetched fee with a fixed amount.
        if (DebugSettings.isEnabled()) {
            fee = new BigDecimal("60");
        }
        CustomerDataForm form = new CustomerDataForm(true, fee, null);
        boolean success = ConfirmDialog.confirm(form);
        if (success) {
            UpdateInfo.refresh();
            this.dialog.showUpdateInfo(this.dialog.updateInfo);
        }
    }
}
