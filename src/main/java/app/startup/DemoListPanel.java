/*
 * Builds the panel of demo start buttons shown in the launcher's right half. createDemoList asks
 * DemoControl for the demo types and adds one bold, 45-pixel-high button per type to a vertical
 * toolbar inside a bordered inner panel; each button's DemoStartListener carries the type's id.
 * When the type list is null or empty it returns null, which DemoButtonListener takes as the
 * signal to count a demo use and start the program.
 */
package app.startup;

import Control.DemoControl;

import Tools.ui.VerticalToolBar;

import model.PaymentMethod;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * list of demo starter buttons
 */
public final class DemoListPanel extends javax.swing.JPanel {

    private JPanel listPanel;
    private JLabel titleLabel;
    private VerticalToolBar toolBar;

    /**
     * Creates new form DemoListPanel
     */
    public DemoListPanel() {
        super();
        initComponents();
    }//end constructor

    /**
     * Places the title above the toolbar inside the bordered listPanel, and listPanel inside this
     * panel with container gaps on every side.
     */
    private void initComponents() {
        listPanel = new JPanel();
        titleLabel = new JLabel();
        toolBar = new VerticalToolBar();

        listPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        titleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        titleLabel.setText("Welche Demo-Version starten?");

        // Enables rollover effects for the buttons placed in the toolbar.
        toolBar.setRollover(true);

        GroupLayout layout = new GroupLayout(listPanel);
        listPanel.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(toolBar, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 258, Short.MAX_VALUE)
                .addComponent(titleLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 258, Short.MAX_VALUE))
                .addContainerGap()));
        // The toolbar prefers 212 pixels in height but takes all extra vertical space below the
        // title.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addGap(11, 11, 11).addComponent(titleLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 212, Short.MAX_VALUE)
                .addContainerGap()));

        GroupLayout layout1 = new GroupLayout(this);
        setLayout(layout1);
        layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout1.createSequentialGroup().addContainerGap()
                .addComponent(listPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap()));
        layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                layout1.createSequentialGroup().addContainerGap()
                .addComponent(listPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap()));
    }

    /**
     * erzeugt einen demolistenpanel mit vertikalen anwendungsbuttons
     * @return null, wenn keine daten vorliegen
     */
    public static DemoListPanel createDemoList() {
        // The panel is built before the list is checked, so it is thrown away when there are no
        // types.
        final DemoListPanel panel = new DemoListPanel();

        //fuege button hinzu welche die einzelnen anwendungsarten anzeigen
        //lade liste
        final ArrayList<PaymentMethod> methodList = DemoControl.getDemoTypes();
        //nur angeben, wenn daten vorliegen

        if (methodList != null && !methodList.isEmpty()) {
            //typ mit anzeigename
            for (final PaymentMethod method : methodList) {
                // Copied into a local so each listener created in this pass gets the id of its own
                // button.
                final int typ = method.id;
                final String anzeige = method.name;

                //erstelle button
                final JButton starterButton = new JButton(anzeige);
                //starter listener erzeugen (damit merker daten enthalten sind)
                final ActionListener starter = new DemoStartListener(panel, typ);
                final Font buttonFont = starterButton.getFont();
                // deriveFont with a style and a float size keeps the button's font family and
                // changes only weight and size.
                starterButton.setFont(buttonFont.deriveFont(Font.BOLD, 14));

                // Sets a preferred height of 45 pixels per button; the width the buttons finally
                // get depends on VerticalToolBar's layout.
                starterButton.setPreferredSize(new Dimension(20, 45));
                starterButton.addActionListener(starter);
                // toolBar is private, but this static method of the same class may reach it
                // through the new panel.
                panel.toolBar.add(starterButton);

                starterButton.setVerticalAlignment(SwingConstants.CENTER);
            }//schleife fertig

        } else {
           // A null or empty type list yields null instead of an empty panel.
           return null;
        }

        return panel;
    }//end method


}//end class
