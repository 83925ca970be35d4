/*
 * Shows, for a compose document, the letter salutation, a top and a bottom text block that cannot
 * be edited, and an editable free-text area. reload copies the document's block texts, free text
 * and salutation into the widgets. saveFreeText writes back only the free text, because the block
 * areas are changed through popup menus from MenuFactory. The two pick buttons share one handler
 * and the two default buttons share another, and each handler tells top from bottom by the event
 * source. getDocument must return a ComposeDocument, since every handler casts to it.
 */
package app.ui.compose;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXTitledPanel;

import Tools.gui.modules.ModulePanel;
import Tools.ui2.Dialogs;
import app.ui.prefs.DocumentTextSettings;
import app.ui.documents.ComposeDocument;
import app.ui.documents.MenuFactory;
import app.letters.salutation.SalutationEditor;

public class TextBlockPanel extends ModulePanel {

    /**
     * Places the salutation panel at the top and a centre panel below it. The centre panel stacks
     * the top block, the free text and the bottom block, and the free text takes the remaining
     * height.
     */
    public TextBlockPanel() {
        salutationPanel = new JXTitledPanel();
        salutationLabel = new JLabel();
        editSalutationButton = new JButton();
        centerPanel = new JPanel();
        topBlockPanel = new JXTitledPanel();
        topBlockScroll = new JScrollPane();
        topBlockArea = new JTextArea();
        topButtonPanel = new JPanel();
        topPickButton = new JButton();
        topDefaultButton = new JButton();
        freeTextPanel = new JXTitledPanel();
        freeTextScroll = new JScrollPane();
        freeTextArea = new JTextArea();
        bottomBlockPanel = new JXTitledPanel();
        bottomBlockScroll = new JScrollPane();
        bottomBlockArea = new JTextArea();
        bottomButtonPanel = new JPanel();
        bottomPickButton = new JButton();
        bottomDefaultButton = new JButton();

        setLayout(new BorderLayout(0, 5));

        salutationPanel.setTitle("Briefanrede");
        salutationPanel.setPreferredSize(new Dimension(669, 90));
        salutationPanel.getContentContainer().setLayout(new GridLayout(2, 1));

        salutationLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        salutationLabel.setText("Anrede");
        salutationPanel.getContentContainer().add(salutationLabel);

        editSalutationButton.setIcon(new ImageIcon(getClass().getResource("/smp1/umbenennen.png")));
        editSalutationButton.setText("Anrede-Einstellungen bearbeiten (global)");
        editSalutationButton.setFocusable(false);
        editSalutationButton.setHorizontalAlignment(SwingConstants.LEFT);
        editSalutationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                editSalutationActionPerformed(event);
            }
        });
        salutationPanel.getContentContainer().add(editSalutationButton);

        add(salutationPanel, BorderLayout.NORTH);

        centerPanel.setLayout(new BorderLayout(0, 5));

        topBlockPanel.setTitle("Textbaustein oben");
        topBlockPanel.setPreferredSize(new Dimension(215, 150));
        topBlockPanel.getContentContainer().setLayout(new BorderLayout());

        topBlockArea.setColumns(20);
        // The block areas cannot be typed into. Their text comes only from the document in reload
        // or from the picker menu, which is given the matching area.
        topBlockArea.setEditable(false);
        topBlockArea.setFont(new Font("Tahoma", Font.PLAIN, 12));
        topBlockArea.setLineWrap(true);
        topBlockArea.setRows(1);
        topBlockArea.setWrapStyleWord(true);
        topBlockScroll.setViewportView(topBlockArea);

        topBlockPanel.getContentContainer().add(topBlockScroll, BorderLayout.CENTER);

        topButtonPanel.setLayout(new GridLayout(2, 1, 0, 1));

        topPickButton.setIcon(new ImageIcon(getClass().getResource("/smp1/umbenennen.png")));
        topPickButton.setText("Textbaustein wählen");
        topPickButton.setFocusable(false);
        topPickButton.setHorizontalAlignment(SwingConstants.LEFT);
        // A mouse listener is used instead of an action listener because the handler needs the
        // click coordinates to place the popup menu on the button.
        topPickButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                pickBlockActionPerformed(event);
            }
        });
        topButtonPanel.add(topPickButton);

        topDefaultButton.setText("Als Standardtext verwenden");
        topDefaultButton.setHorizontalAlignment(SwingConstants.LEFT);
        topDefaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                defaultBlockActionPerformed(event);
            }
        });
        topButtonPanel.add(topDefaultButton);

        topBlockPanel.getContentContainer().add(topButtonPanel, BorderLayout.WEST);

        centerPanel.add(topBlockPanel, BorderLayout.NORTH);

        freeTextPanel.setTitle("Freier Text");
        freeTextPanel.setPreferredSize(new Dimension(150, 200));
        freeTextPanel.getContentContainer().setLayout(new BorderLayout());

        freeTextArea.setColumns(20);
        freeTextArea.setFont(new Font("Tahoma", Font.PLAIN, 12));
        freeTextArea.setLineWrap(true);
        freeTextArea.setRows(1);
        freeTextArea.setWrapStyleWord(true);
        freeTextScroll.setViewportView(freeTextArea);

        freeTextPanel.getContentContainer().add(freeTextScroll, BorderLayout.CENTER);

        centerPanel.add(freeTextPanel, BorderLayout.CENTER);

        bottomBlockPanel.setTitle("Textbaustein unten");
        bottomBlockPanel.setPreferredSize(new Dimension(150, 150));
        bottomBlockPanel.getContentContainer().setLayout(new BorderLayout());

        bottomBlockArea.setColumns(20);
        bottomBlockArea.setEditable(false);
        bottomBlockArea.setFont(new Font("Tahoma", Font.PLAIN, 12));
        bottomBlockArea.setLineWrap(true);
        bottomBlockArea.setRows(1);
        bottomBlockArea.setWrapStyleWord(true);
        bottomBlockScroll.setViewportView(bottomBlockArea);

        bottomBlockPanel.getContentContainer().add(bottomBlockScroll, BorderLayout.CENTER);

        bottomButtonPanel.setLayout(new GridLayout(2, 1, 0, 1));

        bottomPickButton.setIcon(new ImageIcon(getClass().getResource("/smp1/umbenennen.png")));
        bottomPickButton.setText("Textbaustein wählen");
        bottomPickButton.setFocusable(false);
        bottomPickButton.setHorizontalAlignment(SwingConstants.LEFT);
        // This listener calls the same handler as the top button. The handler picks the bottom
        // slot because the event source is not topPickButton.
        bottomPickButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                pickBlockActionPerformed(event);
            }
        });
        bottomButtonPanel.add(bottomPickButton);

        bottomDefaultButton.setText("Als Standardtext verwenden");
        bottomDefaultButton.setHorizontalAlignment(SwingConstants.LEFT);
        bottomDefaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                defaultBlockActionPerformed(event);
            }
        });
        bottomButtonPanel.add(bottomDefaultButton);

        bottomBlockPanel.getContentContainer().add(bottomButtonPanel, BorderLayout.WEST);

        centerPanel.add(bottomBlockPanel, BorderLayout.SOUTH);

        add(centerPanel, BorderLayout.CENTER);
    }
    private JButton topDefaultButton;
    JButton bottomDefaultButton;
    JButton editSalutationButton;
    JButton topPickButton;
    JButton bottomPickButton;
    private JTextArea freeTextArea;
    JTextArea topBlockArea;
    JTextArea bottomBlockArea;
    private JPanel topButtonPanel;
    private JPanel bottomButtonPanel;
    private JLabel salutationLabel;
    private JXTitledPanel freeTextPanel;
    private JPanel centerPanel;
    private JXTitledPanel salutationPanel;
    private JXTitledPanel topBlockPanel;
    private JXTitledPanel bottomBlockPanel;
    private JScrollPane topBlockScroll;
    private JScrollPane bottomBlockScroll;
    private JScrollPane freeTextScroll;

    @Override
    protected final void initData() {
    }

    /**
     * Refreshes all displayed text from the current document, and the salutation is recomputed
     * rather than stored.
     */
    @Override
    protected final void reload() {
        ComposeDocument document = (ComposeDocument) getDocument();

        topBlockArea.setText(document.getTopBlockText());
        bottomBlockArea.setText(document.getBottomBlockText());

        freeTextArea.setText(document.freeText);
        updateSalutation();
    }

    /**
     * Only the free text belongs to this panel. Changes to the blocks reach the document through
     * the picker menu.
     */
    @Override
    protected final void saveFreeText() {
        ((ComposeDocument) getDocument()).freeText = freeTextArea.getText();
    }

    @Override
    protected final void onDispose() {
    }

    /**
     * Builds a menu for slot 1 when the source is the top button and for slot 2 otherwise, and
     * hands it the matching text area. The menu opens at the click point relative to the clicked
     * button. A null menu shows nothing.
     */
    private void pickBlockActionPerformed(MouseEvent event) {
        ComposeDocument document = (ComposeDocument) getDocument();
        JPopupMenu menu;
        if ((menu = MenuFactory.build(document, event.getSource() == topPickButton ? 1 : 2, event.getSource() == topPickButton ? topBlockArea : bottomBlockArea, false)) != null) {
            menu.show((Component) event.getSource(), event.getX(), event.getY());
        }
    }

    /**
     * Asks for confirmation and, only if confirmed, saves the document's current default id for
     * the chosen slot under its documentKey. The slot is 1 for top and 2 for bottom. The id comes
     * from defaultTopId or defaultBottomId, not from the text shown in the area.
     */
    private void defaultBlockActionPerformed(ActionEvent event) {
        boolean bottom = event.getSource() == bottomDefaultButton;
        ComposeDocument document = (ComposeDocument) getDocument();

        boolean confirmed = Dialogs.confirm("Soll der gewählte Textbaustein zukünfig standardmäßig für\nDokumente"
                + " vom Typ " + document.getTypeName() + " verwendet werden?");

        int entryId = document.defaultTopId;
        if (bottom) {
            entryId = document.defaultBottomId;
        }

        if (confirmed) {
            DocumentTextSettings.saveDefault(entryId, document.documentKey, bottom ? 2 : 1);
        }
    }

    /**
     * The editor is created with the button and the flag true. Once that call returns, the label
     * is rebuilt from the document so that changed settings appear.
     */
    private void editSalutationActionPerformed(ActionEvent event) {
        new SalutationEditor(editSalutationButton, true);
        updateSalutation();
    }

    @Override
    protected final String getTitle() {
        return "Text-\nBausteine";
    }

    /**
     * A null or blank salutation from the document is replaced by a placeholder notice, so the
     * label never ends up empty.
     */
    protected final void updateSalutation() {
        ComposeDocument document = (ComposeDocument) getDocument();
        String composedSalutation;
        if (((composedSalutation = document.getSalutation()) == null) || (composedSalutation.trim().isEmpty())) {
            composedSalutation = "(Briefanrede kann nicht erstellt werden)";
        }
        salutationLabel.setText(composedSalutation);
    }
}
