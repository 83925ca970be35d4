/*
 * Opens the license print template Lizenz.odt from the admin application path; the event and owner
 * are not used.
 */
package app.invoice.ui;

final class EditTemplateListener implements java.awt.event.ActionListener
{
    private SerialListPanel owner;

    EditTemplateListener(SerialListPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        Tools.util.DesktopUtils.open(Control.AppPaths.getFile("admin", "Lizenz.odt"));
    }
}
