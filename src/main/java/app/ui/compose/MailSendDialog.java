/*
 * Composes and sends one e-mail for a compose document as a wizard page. The constructor builds
 * the Swing form, and fillForm then fills it with the sender accounts, any stored default subject
 * and text for the settings prefix, the contact's known addresses and the first attachment. While
 * the page is open, the user can pick a known address, add or remove attachment files, attach
 * article images exported to a working folder, and save the current subject and text as defaults
 * under mailKey. checkInput puts the chosen account, the validated recipient, the subject, the
 * text and the attachment files into a MailMessage and passes it to MailSender. It returns true
 * only when sending reports no errors.
 */
package app.ui.compose;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;

import org.jdesktop.swingx.JXTitledPanel;

import Tools.dialogs.WizardPage;
import Tools.ui2.Dialogs;
import Tools.ui2.Windows;
import Tools.util.DesktopUtils;
import Tools.util.OperationResult;
import Tools.framework.images.ArticleImage;
import Tools.framework.images.ImageStore;
import Control.AppPaths;
import Control.Settings;
import core.AppConfig;
import app.common.util.CommonUtils;
import app.contacts.entries.AddressEntry;
import app.contacts.entries.ContactEntry;
import common.mail.transport.MailSender;
import common.mail.model.EmailValidator;
import common.mail.model.MailAccount;
import common.mail.model.MailBuilder;
import common.mail.model.MailMessage;
import app.ui.prefs.DocumentTextSettings;
import app.ui.documents.ArticleEntry;
import app.ui.documents.ComposeDocument;

public final class MailSendDialog extends WizardPage {

    /**
     * Document whose id is used to list the articles for the image-attachment button. It is set
     * only after fillForm has run.
     */
    ComposeDocument parentDocument;
    /**
     * Settings prefix passed to the constructor. saveDefaultButtonActionPerformed reads it to
     * build the same keys that fillForm reads. When it is null, the save button is hidden and
     * nothing is stored.
     */
    String mailKey;

    /**
     * initComponents must run before fillForm, because fillForm writes into the fields and lists
     * it creates. The document's id is passed to fillForm directly, so parentDocument only has to
     * be set before the image button can be used.
     */
    public MailSendDialog(ComposeDocument document, File attachmentFile, boolean hasAttachment, String subject, String body, String settingsPrefix) {
        super();
        initComponents();
        boolean dialogResult = fillForm(document.documentId, subject, body, hasAttachment, settingsPrefix, attachmentFile);
        parentDocument = document;
        Windows.register(this);
        if (!dialogResult) {
            return;
        }
    }
    private JButton attachImagesButton;
    JButton saveDefaultButton;
    private JButton addAttachmentButton;
    /**
     * Filled by MailAccount.fillSenders. checkInput needs the selected item to be a MailAccount,
     * or it refuses to send.
     */
    private JComboBox senderBox;
    JTextField subjectField;
    JTextField recipientField;
    private JTextField nameField;
    JTextArea bodyArea;
    /**
     * Holds the plain address strings of the contact's entries. A click copies one of them into
     * recipientField.
     */
    JList addressList;
    private JLabel senderLabel;
    private JLabel addressLabel;
    private JLabel knownAddressesLabel;
    private JLabel subjectLabel;
    private JLabel recipientLabel;
    private JLabel bodyLabel;
    private JPanel buttonPanel;
    private JScrollPane addressScroll;
    private JScrollPane bodyScroll;
    private JScrollPane attachmentScroll;
    private JXTitledPanel recipientPanel;
    private JXTitledPanel contentPanel;
    private JLabel nameLabel;
    /**
     * Its model is always a DefaultListModel of File objects, set in fillForm. The add, delete and
     * send code all cast the model to that type.
     */
    JList attachmentList;
    private JXTitledPanel attachmentsPanel;
    private JPanel mainPanel;

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new JPanel();
        recipientPanel = new JXTitledPanel();
        senderLabel = new JLabel();
        senderBox = new JComboBox();
        addressLabel = new JLabel();
        recipientField = new JTextField();
        addressScroll = new JScrollPane();
        addressList = new JList();
        knownAddressesLabel = new JLabel();
        nameField = new JTextField();
        nameLabel = new JLabel();
        recipientLabel = new JLabel();
        contentPanel = new JXTitledPanel();
        subjectLabel = new JLabel();
        subjectField = new JTextField();
        bodyLabel = new JLabel();
        bodyScroll = new JScrollPane();
        bodyArea = new JTextArea();
        saveDefaultButton = new JButton();
        attachmentsPanel = new JXTitledPanel();
        attachmentScroll = new JScrollPane();
        attachmentList = new JList();
        buttonPanel = new JPanel();
        addAttachmentButton = new JButton();
        attachImagesButton = new JButton();

        setLayout(new BorderLayout(5, 5));

        mainPanel.setLayout(new GridLayout(1, 2, 5, 0));

        recipientPanel.setTitle("E-Mail-Adressen");

        senderLabel.setText("Absender");

        addressLabel.setText("E-Mail-Adresse");

        // A single click is enough to take over an address, because the handler reads the
        // selection instead of counting clicks.
        addressList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                addressListMouseClicked(evt);
            }
        });
        addressScroll.setViewportView(addressList);

        knownAddressesLabel.setText("bekannte E-Mail-Adressen des Kontaktes:");

        nameLabel.setText("Name (optional)");

        recipientLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        recipientLabel.setText("Empfänger:");

        GroupLayout recipientPanelLayout = new GroupLayout(recipientPanel.getContentContainer());
        recipientPanel.getContentContainer().setLayout(recipientPanelLayout);
        recipientPanelLayout.setHorizontalGroup(
            recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(recipientPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(addressScroll, GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, recipientPanelLayout.createSequentialGroup()
                        .addGroup(recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(addressLabel)
                            .addComponent(senderLabel)
                            .addComponent(nameLabel)
                            .addComponent(recipientLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(nameField, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE)
                            .addComponent(recipientField, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE)
                            .addComponent(senderBox, 0, 275, Short.MAX_VALUE)))
                    .addComponent(knownAddressesLabel))
                .addContainerGap())
        );
        recipientPanelLayout.setVerticalGroup(
            recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(recipientPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(senderLabel)
                    .addComponent(senderBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(recipientLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(recipientField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(addressLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 54, Short.MAX_VALUE)
                .addComponent(knownAddressesLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addressScroll, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        mainPanel.add(recipientPanel);

        contentPanel.setTitle("E-Mail-Inhalt");

        subjectLabel.setText("Betreff");

        bodyLabel.setText("Text");

        bodyArea.setColumns(20);
        bodyArea.setLineWrap(true);
        bodyArea.setRows(1);
        bodyArea.setWrapStyleWord(true);
        bodyScroll.setViewportView(bodyArea);

        // Both button icons are loaded from the classpath, so the image resources must be present
        // when the form is built.
        saveDefaultButton.setIcon(new ImageIcon(getClass().getResource("/smp1/speichern.png"))); // NOI18N
        saveDefaultButton.setText("als Standard-Text speichern");
        saveDefaultButton.setToolTipText("Legt den aktuellen Betreff und Nachrichtentext als Standard-Text fest");
        saveDefaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveDefaultButtonActionPerformed(evt);
            }
        });

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel.getContentContainer());
        contentPanel.getContentContainer().setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(subjectLabel, GroupLayout.Alignment.TRAILING)
                    .addComponent(bodyLabel, GroupLayout.Alignment.TRAILING))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(subjectField, GroupLayout.DEFAULT_SIZE, 317, Short.MAX_VALUE)
                    .addComponent(saveDefaultButton, GroupLayout.DEFAULT_SIZE, 317, Short.MAX_VALUE)
                    .addComponent(bodyScroll, GroupLayout.DEFAULT_SIZE, 317, Short.MAX_VALUE))
                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(subjectLabel)
                    .addComponent(subjectField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(bodyLabel)
                    .addComponent(bodyScroll, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveDefaultButton, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        mainPanel.add(contentPanel);

        add(mainPanel, BorderLayout.CENTER);

        attachmentsPanel.setTitle("Anhänge");
        // The attachments panel sits below the two side-by-side panels and keeps a preferred
        // height of 150 pixels.
        attachmentsPanel.setPreferredSize(new Dimension(500, 150));
        attachmentsPanel.getContentContainer().setLayout(new BorderLayout());

        // Single selection keeps the Delete key handler to one file per key press.
        attachmentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        attachmentList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                attachmentListMouseClicked(evt);
            }
        });
        attachmentList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                attachmentListKeyPressed(evt);
            }
        });
        attachmentScroll.setViewportView(attachmentList);

        attachmentsPanel.getContentContainer().add(attachmentScroll, BorderLayout.CENTER);

        buttonPanel.setPreferredSize(new Dimension(759, 30));
        buttonPanel.setLayout(new GridLayout());

        addAttachmentButton.setIcon(new ImageIcon(getClass().getResource("/smp1/oeffnenDatei.png"))); // NOI18N
        addAttachmentButton.setText("Weiteren Anhang hinzufügen");
        addAttachmentButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addAttachmentButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(addAttachmentButton);

        attachImagesButton.setText("Artikel-Bilder anhängen");
        attachImagesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                attachImagesButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(attachImagesButton);

        attachmentsPanel.getContentContainer().add(buttonPanel, BorderLayout.SOUTH);

        add(attachmentsPanel, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Copies the clicked address into the recipient field. It then clears the selection, so the
     * list shows no highlighted entry and the text field alone holds the choice.
     */
    private void addressListMouseClicked(MouseEvent evt) {//GEN-FIRST:event_addressListMouseClicked
        Object selected = addressList.getSelectedValue();
        if (selected instanceof String) {
            recipientField.setText(selected.toString());
        }
        addressList.clearSelection();
    }//GEN-LAST:event_addressListMouseClicked

    /**
     * Writes the subject and body under "MailBetreff" and "MailText" plus mailKey. These are the
     * keys fillForm reads, so later dialogs with the same prefix open with this text. With a null
     * mailKey, nothing is saved and no message appears.
     */
    private void saveDefaultButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveDefaultButtonActionPerformed
        if (mailKey != null) {
            Settings.put("MailBetreff" + mailKey, subjectField.getText());
            Settings.put("MailText" + mailKey, bodyArea.getText());
            Dialogs.showInfo(saveDefaultButton, "Standard-Text wurde gespeichert");
        }
    }//GEN-LAST:event_saveDefaultButtonActionPerformed

    /**
     * Only a double click opens the selected file with the desktop's default program. A single
     * click just selects it.
     */
    private void attachmentListMouseClicked(MouseEvent evt) {//GEN-FIRST:event_attachmentListMouseClicked
        if (evt.getClickCount() == 2) {
            Object selected = attachmentList.getSelectedValue();
            if (selected instanceof File) {
                DesktopUtils.open((File) selected);
            }
        }
    }//GEN-LAST:event_attachmentListMouseClicked

    /**
     * Every chosen file is added to the end of the list. A null result from the chooser adds
     * nothing, and duplicates are not filtered out.
     */
    private void addAttachmentButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addAttachmentButtonActionPerformed
        File[] files = DesktopUtils.chooseFiles(this, null);
        if (files != null) {
            DefaultListModel model = (DefaultListModel) attachmentList.getModel();
            for (File file : files) {
                model.addElement(file);
            }
        }
    }//GEN-LAST:event_addAttachmentButtonActionPerformed

    /**
     * Removes the selected file when Delete is pressed. With no selection, removeElement gets
     * null, finds no match and leaves the list unchanged.
     */
    private void attachmentListKeyPressed(KeyEvent evt) {//GEN-FIRST:event_attachmentListKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            DefaultListModel model = (DefaultListModel) attachmentList.getModel();
            model.removeElement(attachmentList.getSelectedValue());
        }
    }//GEN-LAST:event_attachmentListKeyPressed

    /**
     * Writes each image of each article of the parent document into a working folder and lists the
     * files as attachments. The folder is requested with the current time in milliseconds as its
     * key, so each click gets its own key. The file names come from the article's position i and
     * the image's index j, both counted from 1. For example, if the first article has no images
     * and the second has two PNG images, the files are Pos.2_1.png and Pos.2_2.png. i still counts
     * articles without images, so the names match the article positions.
     */
    private void attachImagesButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_attachImagesButtonActionPerformed
        AppConfig.setBusy(this, true);
        boolean salutationOn = DocumentTextSettings.isSalutationOn();
        boolean blocksOn = DocumentTextSettings.isBlocksOn();
        // The salutation and block flags from the document text settings are passed through to the
        // article listing.
        ArrayList entries = ArticleEntry.list(parentDocument.documentId, salutationOn, blocksOn);
        DefaultListModel model = (DefaultListModel) attachmentList.getModel();

        int i = 0;

        String timeKey = String.valueOf(Calendar.getInstance().getTimeInMillis());
        String workingPath = AppPaths.getFolder(timeKey);

        for (Object object : entries) {
            ArticleEntry article = (ArticleEntry) object;

            i += 1;

            Vector images;
            int j = 0;
            // A null result means the article has no stored images, and that article is skipped.
            if ((images = ImageStore.lookupImages("ARTIKEL_BILDER", article.key)) != null) {
                for (Object obj : images) {
                    ArticleImage image = (ArticleImage) obj;

                    j += 1;

                    File imageFile = new File(workingPath + File.separator + "Pos." + i + "_" + j + "." + image.extension);
                    ImageStore.saveImage(image.data, imageFile, false);

                    model.addElement(imageFile);
                }
            }
        }

        AppConfig.setBusy(this, false);
    }//GEN-LAST:event_attachImagesButtonActionPerformed

    /**
     * Returns false after showing an error when no mail account exists or when a required
     * attachment is missing. In both cases it returns before the address, body and attachment
     * lists are filled. mailKey is assigned before the account check, so it is set even when the
     * method returns early.
     */
    private boolean fillForm(int documentId, String subject, String body, boolean hasAttachment, String settingsPrefix, File attachmentFile) {
        boolean hasSenders = MailAccount.fillSenders(senderBox);

        if (settingsPrefix == null) {
            saveDefaultButton.setVisible(false);
        }
        mailKey = settingsPrefix;

        if (!hasSenders) {
            Dialogs.showError(AppConfig.getMainWindow(), "Es wurde noch kein Mailkonto eingerichtet.");
            return false;
        }

        // A stored default subject for this prefix replaces the subject passed in. Without one,
        // the caller's subject is kept.
        String value = Settings.getValue("MailBetreff" + settingsPrefix);
        String customSubject = subject;
        if (value != null) {
            customSubject = value;
        }

        // A stored default text replaces the incoming body.
        String customBody = Settings.getValue("MailText" + settingsPrefix);
        if (customBody != null) {
            body = customBody;
        }

        // When the caller reports an attachment, it must exist as a regular file. A null or
        // missing file stops filling the form.
        if (hasAttachment) {
            if ((attachmentFile == null) || !attachmentFile.isFile()) {
                Dialogs.showError(AppConfig.getMainWindow(), "Der E-Mail-Anhang konnte nicht erstellt werden.");
                return false;
            }
        }

        AddressEntry displayAddress;
        // Pre-fills the optional name field with the document's address, formatted with both flags
        // false. If no address is found, the field stays empty.
        if ((displayAddress = CommonUtils.findAddress(documentId)) != null) {
            nameField.setText(displayAddress.format(false, false));
        }

        ArrayList entries;
        // Each contact entry contributes its address to the known-address list, and the first
        // entry becomes the default recipient. A null or empty result leaves the recipient field
        // empty.
        entries = ContactEntry.list(documentId, 4);

        DefaultListModel model = new DefaultListModel();

        if (entries != null) {
            for (Object object : entries) {
                ContactEntry entry = (ContactEntry) object;
                model.addElement(entry.address);
            }
            if (!entries.isEmpty()) {
                recipientField.setText(((ContactEntry) entries.get(0)).address);
            }
        }

        addressList.setModel(model);
        bodyArea.setText(body);
        subjectField.setText(customSubject);

        // A fresh DefaultListModel is installed even without an initial file. This makes the later
        // casts to DefaultListModel hold for an empty list too.
        DefaultListModel attachmentModel = new DefaultListModel();
        if (attachmentFile != null) {
            attachmentModel.addElement(attachmentFile);
        }
        attachmentList.setModel(attachmentModel);
        return true;
    }

    @Override
    protected final String getTitle() {
        return "E-Mail-Versand";
    }

    @Override
    protected final int getMode() {
        return 7;
    }

    /**
     * Returns true only after a send reports no errors. Every false result leaves the page open
     * for corrections.
     */
    @Override
    protected final boolean checkInput() {
        Object selected = senderBox.getSelectedItem();
        MailAccount mailAccount;

        mailAccount = null;
        // With nothing selected, or with an item that is not a MailAccount, the method returns
        // false without a message.
        if ((selected instanceof MailAccount)) {
            mailAccount = (MailAccount) selected;
        }

        if (mailAccount == null) {
            return false;
        }

        EmailValidator validator;

        // Checks the optional name and the recipient address against the application's mail
        // settings. A failed check returns false without a message from this method.
        if (!(validator = new EmailValidator(nameField.getText(), recipientField.getText())).validate(AppConfig.getMailSettings())) {
            return false;
        }

        
        // The builder is given the validated name and address and produces the recipient list
        // assigned to the message below.
        MailBuilder mailBuilder = new MailBuilder();
        mailBuilder.add(validator);
        mailBuilder.build();

        MailMessage mailMessage = new MailMessage(2);
        mailMessage.subject = subjectField.getText();
        mailMessage.setText(bodyArea.getText());
        mailMessage.recipients = mailBuilder.recipients;

        DefaultListModel model = (DefaultListModel) attachmentList.getModel();
        // Entries that are null or no longer regular files, for example files deleted after they
        // were added, are skipped without a message.
        for (int i = 0; i < model.getSize(); i++) {
            File file;
            if (((file = (File) model.get(i)) != null) && (file.isFile())) {
                mailMessage.addAttachment(file);
            }
        }

        mailMessage.accountId = mailAccount.accountId;

        OperationResult result;
        // Send errors are shown together with the result's messages, and false keeps the user on
        // the page.
        if ((result = MailSender.send(mailMessage)).hasErrors()) {
            Dialogs.showError(this, "Fehler beim E-Mail-Versand:\n\n" + result.getMessages());
            return false;
        }

        return true;
    }
}
