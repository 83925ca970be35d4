/*
 * Module panel for handing out license serials: the left table shows, per program and variant, how
 * many unassigned serials the server holds, and the middle table holds serials collected for
 * printing or assignment. Separate listener classes read and change the package-visible tables,
 * model and list; assembledModel and assembledSerials are null until initData runs. reload
 * requeries the left table and rebuilds variantVersions, which the available-table listener needs
 * to turn a variant name back into a version. assignSelected prints one chosen serial and can mark
 * it assigned.
 */
package app.invoice.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import Control.ProgramNames;
import Control.TableUtil;
import Control.connection.DatabaseConnection;
import Control.database.DatabaseProvider;
import Control.database.DbQuery;
import Tools.gui.modules.ModulePanel;
import Tools.ui2.Dialogs;
import Tools.table.ColumnRenderer;
import core.AppConfig;

public final class SerialListPanel extends ModulePanel
{
  private JScrollPane assembledScroll;

  /**
   * Middle table; its selected view row is converted to a model row before indexing
   * assembledSerials.
   */
  JXTable assembledTable;

  private JTextArea previewArea;

  private JScrollPane previewScroll;

  private JLabel availableTitleLabel;

  private JLabel assembledTitleLabel;

  private JLabel copyHintLabel;

  private JLabel multiSelectHintLabel;

  private JButton editTemplateButton;

  private JButton markAssignedButton;

  private JButton printButton;

  private JButton pdfPreviewButton;

  private JButton openOfficePreviewButton;

  private JButton refreshButton;

  private JScrollPane availableScroll;

  private JButton generateButton;

  private JButton placeholderButton;

  /** Variant name -> version number, filled when the available serials are loaded */
  static HashMap variantVersions;

  /**
   * Left table, rebuilt by reload; column 0 holds the program, column 1 the variant name, column 2
   * the count.
   */
  JXTable availableTable;

  /**
   * Model of the middle table; the listeners and assignSelected change it together with
   * assembledSerials so that row i shows list element i.
   */
  DefaultTableModel assembledModel;

  /**
   * Serial objects behind the middle table, in model row order.
   */
  ArrayList assembledSerials;

  public SerialListPanel()
  {
    placeholderButton = new JButton();
    generateButton = new JButton();
    printButton = new JButton();
    markAssignedButton = new JButton();
    availableScroll = new JScrollPane();
    availableTable = new JXTable();
    assembledScroll = new JScrollPane();
    assembledTable = new JXTable();
    editTemplateButton = new JButton();
    multiSelectHintLabel = new JLabel();
    copyHintLabel = new JLabel();
    openOfficePreviewButton = new JButton();
    pdfPreviewButton = new JButton();
    previewScroll = new JScrollPane();
    previewArea = new JTextArea();
    assembledTitleLabel = new JLabel();
    availableTitleLabel = new JLabel();
    refreshButton = new JButton();

    placeholderButton.setText("jButton1");

    setLayout(new AbsoluteLayout());

    generateButton.setText("Neue Serials generieren");
    generateButton.addActionListener(new GenerateSerialsListener(this));
    add(generateButton, new AbsoluteConstraints(620, 470, 190, -1));

    printButton.setText("Lizenzen drucken");
    printButton.addActionListener(new PrintLicensesListener(this));
    add(printButton, new AbsoluteConstraints(620, 30, 190, 30));

    markAssignedButton.setText("Serials als 'Vergeben' markieren");
    markAssignedButton.addActionListener(new MarkAllAssignedListener(this));
    add(markAssignedButton, new AbsoluteConstraints(620, 80, 190, 30));

    // Empty model until reload installs the real one.
    availableTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
    availableTable.setEditable(false);
    availableTable.addMouseListener(new AvailableTableMouseListener(this));
    availableScroll.setViewportView(availableTable);
    add(availableScroll, new AbsoluteConstraints(10, 30, 250, 540));

    // Empty model until initData installs assembledModel.
    assembledTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
    assembledTable.setEditable(false);
    assembledTable.addMouseListener(new AssembledTableMouseListener(this));
    assembledScroll.setViewportView(assembledTable);
    add(assembledScroll, new AbsoluteConstraints(280, 30, 330, 460));

    editTemplateButton.setText("Lizenz-Druckvorlage bearbeiten");
    editTemplateButton.addActionListener(new EditTemplateListener(this));
    add(editTemplateButton, new AbsoluteConstraints(620, 130, 190, 30));

    multiSelectHintLabel.setText("Strg+Klick für mehrere Serials eines Programms");
    add(multiSelectHintLabel, new AbsoluteConstraints(20, 570, -1, -1));

    copyHintLabel.setText("Doppelklick zum Kopieren der Serial in die Zwischenablage");
    add(copyHintLabel, new AbsoluteConstraints(280, 490, -1, -1));

    openOfficePreviewButton.setText("Druckvorschau OpenOffice");
    openOfficePreviewButton.addActionListener(new OpenOfficePreviewListener(this));
    add(openOfficePreviewButton, new AbsoluteConstraints(620, 170, 190, 30));

    pdfPreviewButton.setText("Druckvorschau PDF");
    pdfPreviewButton.addActionListener(new PdfPreviewListener(this));
    add(pdfPreviewButton, new AbsoluteConstraints(620, 220, 190, 30));

    previewArea.setColumns(20);
    previewArea.setRows(5);
    previewScroll.setViewportView(previewArea);
    add(previewScroll, new AbsoluteConstraints(620, 270, 190, 170));

    assembledTitleLabel.setText("Zusammenstellung zum Vergeben / Drucken");
    add(assembledTitleLabel, new AbsoluteConstraints(280, 10, -1, -1));

    availableTitleLabel.setText("Verfügbare Serials auf dem Server");
    add(availableTitleLabel, new AbsoluteConstraints(10, 10, -1, -1));

    refreshButton.setText("Liste aktualisieren");
    refreshButton.addActionListener(new RefreshListListener(this));
    add(refreshButton, new AbsoluteConstraints(10, 600, 240, -1));
  }

  @Override
  protected final void initData()
  {
    // A fresh model and list replace any earlier ones, so running this again drops the collected
    // serials.
    assembledModel = new DefaultTableModel();
    Object[] header = {"Programm", "Version", "Serial"};

    TableUtil.setup(availableTable);
    TableUtil.setup(assembledTable);

    availableTable.setDefaultRenderer(Object.class,
        new ColumnRenderer(3));
    assembledTable.setDefaultRenderer(Object.class,
        new ColumnRenderer(0));

    assembledModel.setColumnIdentifiers(header);

    assembledTable.setModel(assembledModel);

    assembledSerials = new ArrayList();
  }

  @Override
  protected final void reload()
  {
    JXTable table = availableTable;
    // The query counts the serials matching fixed status, assignment, id and use conditions, one
    // result row per program and version, ordered by program.
    DbQuery data;
    (data = DatabaseProvider.getDatabase(DatabaseConnection.class))
        .executeSqlLogged(
            "SELECT COUNT(ID) AS ANZ, PROGRAM, VERSION FROM serials WHERE STATUS=0 AND VERGABE IS NULL AND ID>58000 AND USEDTIMES=0 GROUP BY program, version ORDER BY program ASC");
    DefaultTableModel model = new DefaultTableModel();
    Vector header;
    (header = new Vector()).add("Programm");
    header.add("Variante");
    header.add("Anzahl verfügbar");
    model.setColumnIdentifiers(header);
    // Rebuilt on every load so program and variant name map to the versions currently on the
    // server.
    variantVersions = new HashMap();
    // Each result row becomes one table row: program, variant name derived from program and
    // version, and count.
    while (data.moveNext())
    {
      Vector dataRow = new Vector();
      String program = data.getString2("PROGRAM");
      dataRow.add(program);
      int version = data.getInt("VERSION");
      String vstring = ProgramNames.variantName(program, version);
      // Records the version under "program|variantName", e.g. program P with version 3 named V
      // gives "P|V" -> 3; if two versions of one program share a name, the later row wins.
      variantVersions.put(program + "|" + vstring, version);
      dataRow.add(vstring);
      dataRow.add(Integer.valueOf(data.getInt("ANZ")));
      model.addRow(dataRow);
    }
    // The model is filled before it is installed, so the table switches to the new rows in one
    // step.
    table.setModel(model);
  }

  @Override
  protected final String getTitle()
  {
    return "Serials";
  }

  /**
   * Prints only the serial selected in the middle table, passing true as printLicenses' second
   * flag and pdf as its third, then on confirmation marks it assigned and removes it from both
   * list and table.
   */
  final void assignSelected(boolean pdf)
  {
    int rowno;
    // With no selection the user gets an info message and nothing is printed.
    if ((rowno = assembledTable.getSelectedRow()) < 0)
    {
      Dialogs.showInfo(null,
          "Keine Serial ausgewählt.");
      return;
    }
    // The list follows the model order, which the user may have sorted differently in the view.
    rowno = assembledTable.convertRowIndexToModel(rowno);
    app.invoice.Serial serial = (app.invoice.Serial) assembledSerials
        .get(rowno);
    // A null entry ends here, before the busy state is set.
    if (serial == null) return;
    ArrayList list = new ArrayList();
    list.add(serial);
    AppConfig.setBusy(this, true);
    boolean success;
    // On a failed print the busy state is cleared and the serial stays in the list.
    if (!(success = app.invoice.Serial.printLicenses(list, true,
        pdf)))
    {
      AppConfig.setBusy(this, false);
      return;
    }
    // Waits 2500 ms after a successful print, still busy, before asking whether to mark the serial
    // assigned.
    app.common.util.CommonUtils.pause(2500);
    boolean markAssigned;
    AppConfig.setBusy(this, false);
    if (!(markAssigned = Dialogs
        .confirm("Serial als vergeben markieren?"))) return;
    // markAssigned takes a list, so the single serial is wrapped in a new one.
    list = new ArrayList();
    list.add(serial);
    app.invoice.Serial.markAssigned(list);
    // Removes the serial from the list and the row at the same model index, keeping both aligned;
    // rowno is the model index found before printing.
    assembledSerials.remove(serial);
    assembledModel.removeRow(rowno);
    assembledModel.fireTableDataChanged();
  }
}
