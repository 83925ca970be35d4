/*
 * Makes the club icon a shortcut for signup: releasing the mouse on it clicks the signup button,
 * but only while that button is visible.
 */
package app.updater.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SignupLabelListener extends MouseAdapter {
    private UpdateDialog dialog;

    SignupLabelListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        if (this.dialog.signupButton.isVisible()) {
            this.dialog.signupButton.doClick();
        }
    }
}
