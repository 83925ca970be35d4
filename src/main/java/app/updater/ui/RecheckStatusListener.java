package app.updater.ui;

import Tools.util.UpdateInfo;

import app.common.util.CommonUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecheckStatusListener implements ActionListener {

    private UpdateDialog dialog;

    RecheckStatusListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        UpdateInfo.refresh();
        CommonUtils.showMessage(null, "Status-Informationen wurden aktualisiert");
    }
}
