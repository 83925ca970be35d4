/*
 * Builds and shows the startup window of the trial version and decides whether it is needed at
 * all. showStartup first tries to restore a database backup; only when that fails does it create
 * the window, otherwise it applies the backup and calls close. The constructor stores itself in
 * the static instance so that close, called by BuyListener and by DemoCounter.incrementDemoCount,
 * can hide and dispose it before AppConfig.start launches the program. The right-hand contentPanel
 * first holds a DemoSelectionPanel and is package-visible so DemoButtonListener can replace its
 * content with the demo list.
 */
package app.startup;

import Control.DemoControl;
import Control.Main;
import Control.Settings;

import core.AppConfig;

import app.common.util.CommonUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Startfenster der Demoversion
 */
public final class DemoLauncherFrame extends javax.swing.JFrame {

    private JButton importBackupButton;
    private JButton demoButton;
    private JButton buyButton;
    private JButton webShopButton;
    private JButton exitButton;
    private JPanel demoPanel;
    private JLabel callsTextLabel;
    private JPanel backupPanel;
    private JLabel callsLabel;
    private JLabel demoInfoLabel;
    private JLabel backupInfoLabel;
    private JPanel mainPanel;
    private JPanel leftPanel;
    private JPanel rootPanel;
    /**
     * Package-visible because DemoButtonListener removes its children and adds the demo list
     * panel; initComponents gives it a BorderLayout so that one child fills it.
     */
    JPanel contentPanel;
    /**
     * Shown in contentPanel from construction on, until the demo list replaces it.
     */
    private DemoSelectionPanel demoSelector;

    /** Creates new form SerialInput */
    public DemoLauncherFrame() {
        super();
        //läd das fenster
        initComponents();
        //speichere referenz
        instance = this;
        //aktualisiere seitentitel
        final ImageIcon icon = Main.getGui().getAppIcon();
        // instance was set just above, so this is the frame itself; if getAppIcon returned null,
        // getImage would throw here and the window would never appear.
        instance.setIconImage(icon.getImage());
        this.setTitle(Main.getConfig().getTitle());
        //prüfe ob noch demo aufrufe übrig, sonst demo starten button deaktivieren
        if (!DemoCounter.hasDemosLeft()) {
            // With fifteen or more recorded uses hasDemosLeft is false, so only the demo start is
            // blocked; buying, web shop, backup import and exit stay usable.
            this.demoButton.setEnabled(false);
        }
        //anzahl verbleibender aufrufe anzeigen
        this.callsLabel.setText(DemoCounter.getRemainingDemos() + "");
        //panel im rechten bereich
        demoSelector = new DemoSelectionPanel();
        //
        this.pack();
        //recentr
        this.setLocationRelativeTo(null);
        // Added after pack, so the window size pack chose does not account for the selector panel.
        contentPanel.add(demoSelector);
        //force load
        Settings.load();
        // Visibility is the last step, after the remaining-uses count, the selector and the loaded
        // settings are in place.
        this.setVisible(true);//end constructor

    }

    /**
     * Creates every child component and nests them: rootPanel holds mainPanel, a one-row grid of
     * leftPanel with the demo, backup and exit controls, and contentPanel.
     */
    private void initComponents() {
        rootPanel = new JPanel();
        mainPanel = new JPanel();
        leftPanel = new JPanel();
        demoPanel = new JPanel();
        demoInfoLabel = new JLabel();
        callsLabel = new JLabel();
        callsTextLabel = new JLabel();
        demoButton = new JButton();
        webShopButton = new JButton();
        buyButton = new JButton();
        exitButton = new JButton();
        backupPanel = new JPanel();
        importBackupButton = new JButton();
        backupInfoLabel = new JLabel();
        contentPanel = new JPanel();

        // Closing the window by its frame button ends the JVM instead of starting the program;
        // only close leads on to AppConfig.start.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        mainPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        // One row with two equal cells: leftPanel is added first and contentPanel second, near the
        // end of this method.
        mainPanel.setLayout(new GridLayout(1, 2));

        demoPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        // Texts come from the Trial/SerialInput resource bundle; a missing bundle or key throws
        // MissingResourceException while the frame is built.
        ResourceBundle bundle = ResourceBundle.getBundle("Trial/SerialInput");
        demoInfoLabel.setText(bundle.getString("SerialInput.l_demoInfo.text"));

        callsLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        callsLabel.setForeground(new Color(255, 51, 51));
        // This text is replaced in the constructor with the number of remaining demo uses.
        callsLabel.setText(bundle.getString("SerialInput.aufrufeLabel.text"));

        callsTextLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        callsTextLabel.setForeground(new Color(255, 51, 51));
        callsTextLabel.setText(bundle.getString("SerialInput.jLabel3.text"));

        demoButton.setFont(new Font("Tahoma", Font.BOLD, 14));
        // getResource returns null for a missing image and the ImageIcon constructor then fails,
        // so each icon path used here must exist on the classpath.
        demoButton.setIcon(new ImageIcon(getClass().getResource("/globalicons/open.png")));
        demoButton.setText("Demo-Version starten");
        demoButton.setHorizontalAlignment(SwingConstants.LEFT);
        // Each button gets its own listener object holding a reference to this frame.
        demoButton.addActionListener(new DemoButtonListener(this));

        webShopButton.setFont(new Font("Tahoma", Font.BOLD, 14));
        webShopButton.setIcon(new ImageIcon(getClass().getResource("/ico/einkaufswagen.png")));
        webShopButton.setText("Zum Web-Shop");
        webShopButton.setHorizontalAlignment(SwingConstants.LEFT);
        webShopButton.addActionListener(new WebShopListener(this));

        buyButton.setFont(new Font("Tahoma", Font.BOLD, 14));
        buyButton.setIcon(new ImageIcon(getClass().getResource("/ico/einkaufswagen.png")));
        buyButton.setText("Programm kaufen");
        buyButton.setHorizontalAlignment(SwingConstants.LEFT);
        buyButton.addActionListener(new BuyListener(this));

        // Horizontally the three buttons sit 46 pixels in from the left, the info label starts at
        // the container gap, and the calls labels follow each other 46 pixels in.
        GroupLayout layout = new GroupLayout(demoPanel);
        demoPanel.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addGap(46, 46, 46)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(demoButton)
                .addComponent(buyButton, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE)
                .addComponent(webShopButton, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE)))
                .addGroup(layout.createSequentialGroup().addContainerGap()
                .addComponent(demoInfoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createSequentialGroup().addGap(46, 46, 46).addComponent(callsTextLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(callsLabel)))
                .addContainerGap(103, Short.MAX_VALUE)));
        // linkSize gives all three buttons the width of the widest, so demoButton's natural width
        // and the 207 pixels of the other two end up equal.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{demoButton, buyButton, webShopButton});
        // Vertically, from the top: info label, a 25-pixel gap, both calls labels aligned on their
        // baseline, 18 pixels, then the demo, buy and web shop buttons at 41, 38 and 40 pixels
        // high.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                .addComponent(demoInfoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(25, 25, 25)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(callsTextLabel)
                .addComponent(callsLabel)).addGap(18, 18, 18)
                .addComponent(demoButton, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(buyButton, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(webShopButton, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addGap(19, 19, 19)));

        exitButton.setFont(new Font("Tahoma", Font.BOLD, 14));
        exitButton.setIcon(new ImageIcon(getClass().getResource("/ico/exit.png")));
        exitButton.setText("Programm beenden");
        exitButton.setHorizontalAlignment(SwingConstants.LEFT);
        exitButton.addActionListener(new ExitListener(this));

        backupPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        importBackupButton.setFont(new Font("Tahoma", Font.BOLD, 14));
        importBackupButton.setIcon(new ImageIcon(getClass().getResource("/ico/diskette24.png")));
        importBackupButton.setText("Backup einlesen");
        importBackupButton.setHorizontalAlignment(SwingConstants.LEFT);
        importBackupButton.addActionListener(new ImportBackupListener(this));

        // JLabel renders the html markup, giving bold headings and line breaks inside one label.
        backupInfoLabel.setText("<html><b>Bereits vorhandenes Backup einlesen</b><br> Falls Sie das Programm bei einer fr\u00fcheren Installation bereits freigeschaltet haben, k\u00f6nnen Sie Ihre Datensicherung hier einlesen.<br> <b>Eine erneute Freischaltung ist nicht n\u00f6tig.</b></html>");

        // The backup button is indented 43 pixels below a label 317 wide and 92 high; the trailing
        // gaps of 29 and 34 grow to absorb extra space.
        GroupLayout layout1 = new GroupLayout(backupPanel);
        backupPanel.setLayout(layout1);
        layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout1.createSequentialGroup()
                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout1.createSequentialGroup().addGap(43, 43, 43)
                .addComponent(importBackupButton, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout1.createSequentialGroup().addContainerGap()
                .addComponent(backupInfoLabel, GroupLayout.PREFERRED_SIZE, 317, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(29, Short.MAX_VALUE)));
        layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout1.createSequentialGroup().addContainerGap()
                .addComponent(backupInfoLabel, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18).addComponent(importBackupButton).addContainerGap(34, Short.MAX_VALUE)));

        GroupLayout layout2 = new GroupLayout(leftPanel);
        leftPanel.setLayout(layout2);
        // All three parts stretch to leftPanel's full width, with exitButton preferring 358
        // pixels.
        layout2.setHorizontalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                layout2.createSequentialGroup().addContainerGap()
                .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(backupPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(demoPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(exitButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE))
                .addContainerGap()));
        // Vertically demoPanel takes any extra height, while backupPanel and the 40-pixel exit
        // button keep their preferred sizes.
        layout2.setVerticalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                layout2.createSequentialGroup().addContainerGap()
                .addComponent(demoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(backupPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(exitButton, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));

        mainPanel.add(leftPanel);

        // add without a constraint places a child in the center of a BorderLayout, so the selector
        // or the demo list fills the right half.
        contentPanel.setLayout(new BorderLayout());
        mainPanel.add(contentPanel);

        GroupLayout layout3 = new GroupLayout(rootPanel);
        rootPanel.setLayout(layout3);
        // mainPanel prefers 759 pixels in width and grows with the window in both directions.
        layout3.setHorizontalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout3.createSequentialGroup().addContainerGap()
                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, 759, Short.MAX_VALUE)
                .addContainerGap()));
        layout3.setVerticalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                layout3.createSequentialGroup().addContainerGap()
                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap()));

        getContentPane().add(rootPanel, BorderLayout.CENTER);

        // Sizes the window once here; the constructor packs again after filling in the
        // remaining-uses label.
        pack();
    }

    /**
     * zeigt in der Demoversion das Startfenster an, falls kein Backup eingelesen werden konnte.
     * Andernfalls wird das Programm direkt gestartet.
     */
    public static void showStartup(final boolean shouldRefresh) {

        // Only a standalone trial gets the backup check and possibly the launcher; every other run
        // falls through to close and so starts the program at once.
        if (Main.isStandalone() && Main.getConfig().isTrial()) {
            //db backup einlesen, falls moeglich
            boolean unpacked = CommonUtils.restoreBackup(Main.getDatabase());

            // Without a restored backup the launcher is shown and the method returns; the program
            // then starts later through close, from BuyListener or DemoCounter.
            if (!unpacked) {
                //wenn kein backup zur verfuegung steht, startfenster anzeigen
                new DemoLauncherFrame();
                return;
            } else {
                //wenn ein backup vorliegt, wird dieses uebernommen
                DemoControl.applyBackup();
            }
        }

        // Reached for runs that are not a standalone trial and after a backup has been applied.
        close();
    }

    /**
     * static reference
     */
    private static DemoLauncherFrame instance;

    /**
     * Hides and disposes the launcher if one was created, then starts the program through
     * AppConfig.start whether or not a window existed.
     */
    public static void close() {
        //schliesse
        if (instance != null) {
            instance.setVisible(false);
            instance.dispose();
        }
        //startet das programm
        AppConfig.start();
    }//end method

}//end class
