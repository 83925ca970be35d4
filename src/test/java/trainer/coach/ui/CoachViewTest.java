/*
 * Drives the coach board module through its Swing components and checks the results on screen and
 * in the database. openBoard runs once: it makes a fresh database, stores a catalog entry with a
 * generated PNG picture, opens the module and waits for the tree to load. Before each test the
 * session table is refilled, and the helpers then find components, send synthetic mouse events on
 * the event thread and paint the board into an image to test pixels. Frame, view, tree and board
 * are static and shared by every test, and nothing here resets the board, so tags and strokes from
 * one test can still be there in the next.
 */
package trainer.coach.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestSupport.button;
import static testsupport.AppTestSupport.find;
import static testsupport.AppTestSupport.label;
import static testsupport.AppTestSupport.onEdt;
import static testsupport.AppTestSupport.visibleWindow;
import static testsupport.AppTestSupport.waitFor;
import static testsupport.AppTestSupport.waitOnEdt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JTree;

import org.jdesktop.swingx.JXImageView;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import Control.Main;
import Control.database.DbQuery;
import testsupport.AppTestSupport;
import trainer.coach.data.SessionEntry;

/**
 * Modul "Trainer-Tafel": Katalog, Fotokarte, Tafel, Spieler-Schilder und Trainingseinheit.
 */
public class CoachViewTest {

    /**
     * Set once in openBoard and read by every helper; board is the DrawingPanel's parent, which
     * holds the player tags.
     */
    private static JFrame main;
    private static CoachView view;
    private static JTree tree;
    private static JPanel board;
    /**
     * Database handle from freshDatabase("coach"), used only with AppTestSupport.execute. The
     * session test opens its own DbQuery through Main.getDatabase instead.
     */
    private static String db;

    /**
     * The 40x20 image is written as PNG and each byte becomes two uppercase hex digits for the SQL
     * X'..' blob literal. %02X treats a negative byte as unsigned, so byte -1 becomes "FF". The
     * wait for the tree succeeds only when it shows exactly 11 rows; the lambda returns null until
     * then.
     */
    @BeforeClass
    public static void openBoard() throws Exception {
        db = AppTestSupport.freshDatabase("coach");
        BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        StringBuilder hex = new StringBuilder();
        for (byte b : png.toByteArray()) {
            hex.append(String.format("%02X", b));
        }
        // Entry 6 sits in group "Sturm" with a picture, unlike "Torwart", which later tests rely
        // on having no picture.
        AppTestSupport.execute(db, "INSERT INTO COACH_KATALOG (ID, GRUPPE, NAME, BESCHREIBUNG, BILD) VALUES (6, 'Sturm', 'Flügelstürmer', 'Schnell auf der Seite.', X'" + hex + "')");
        main = AppTestSupport.openModule("Trainer");
        view = waitFor(() -> find(main, CoachView.class));
        tree = waitOnEdt(() -> find(view, JTree.class).getRowCount() == 11 ? find(view, JTree.class) : null);
        // Tags are direct children of this panel, and paintBoard renders it with the drawing panel
        // included.
        board = (JPanel) find(view, DrawingPanel.class).getParent();
    }

    /** jede Methode beginnt mit derselben Trainingseinheit (zwei Gruppen) */
    @Before
    public void session() throws Exception {
        // ZEILE is the group index: row 0 shows as "Gruppe 1" and row 1 as "Gruppe 2", so a third
        // group is stored as ZEILE 2 (see the "2/5" check). TRIKOT 1 and 2 are the jerseys that
        // jerseyChoiceAppliesToEveryEntryOfTheGroup checks against.
        AppTestSupport.execute(db, "DELETE FROM COACH_EINHEIT");
        AppTestSupport.execute(db, "INSERT INTO COACH_EINHEIT (ZEILE, TRIKOT, NAME, NUMMER) VALUES (0, 1, 'Anna', 4)");
        AppTestSupport.execute(db, "INSERT INTO COACH_EINHEIT (ZEILE, TRIKOT, NAME, NUMMER) VALUES (0, 1, 'Ben', 9)");
        AppTestSupport.execute(db, "INSERT INTO COACH_EINHEIT (ZEILE, TRIKOT, NAME, NUMMER) VALUES (1, 2, 'Cem', 7)");
    }

    /**
     * Linear search over the visible rows by the node's toString. A collapsed or missing node ends
     * in an AssertionError carrying the name. Callers run it on the event thread.
     */
    private static int row(String name) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (tree.getPathForRow(i).getLastPathComponent().toString().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Drags carry the button-1 down mask but NOBUTTON; press, release and click carry BUTTON1 and
     * no mask; moves and exits carry neither. Click count is always 1. dispatchEvent hands the
     * event straight to the component's listeners.
     */
    private static void mouse(Component c, int id, int x, int y) {
        boolean button = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED;
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0,
                x, y, 1, false, button ? MouseEvent.BUTTON1 : MouseEvent.NOBUTTON));
    }

    /** bewegt die Maus auf die Mitte der Baumzeile mit diesem Namen */
    private static Rectangle hover(String name) throws Exception {
        // The pointer goes 5 px right of the row's left edge at half its height. The bounds are
        // returned so photoCardFollowsThePointer can compute the expected card position.
        return onEdt(() -> {
            Rectangle r = tree.getRowBounds(row(name));
            mouse(tree, MouseEvent.MOUSE_MOVED, r.x + 5, r.y + r.height / 2);
            return r;
        });
    }

    private static void click(String text) throws Exception {
        onEdt(() -> { button(view, text).doClick(); return null; });
    }

    /** die Nummern-Taste mit genau diesem Text */
    private static AbstractButton key(String number) {
        for (Component c : button(view, "Basketball").getParent().getComponents()) {
            if (c instanceof Container) {
                for (Component k : ((Container) c).getComponents()) {
                    if (k instanceof AbstractButton && ((AbstractButton) k).getText().equals(number)) {
                        return (AbstractButton) k;
                    }
                }
            }
        }
        throw new AssertionError(number);
    }

    /**
     * Only direct children of the board count; the list keeps the board's component order.
     */
    private static List<PlayerInfoPanel> tags() {
        List<PlayerInfoPanel> tags = new ArrayList<>();
        for (Component c : board.getComponents()) {
            if (c instanceof PlayerInfoPanel) {
                tags.add((PlayerInfoPanel) c);
            }
        }
        return tags;
    }

    /** zeichnet die Tafel neu (wie beim Neuzeichnen des Fensters) und liefert das Bild */
    private static BufferedImage paintBoard() throws Exception {
        return onEdt(() -> {
            // Sized like the board, so a board of width or height 0 makes the BufferedImage
            // constructor throw IllegalArgumentException.
            BufferedImage img = new BufferedImage(board.getWidth(), board.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            board.paint(g);
            g.dispose();
            return img;
        });
    }

    /**
     * Alpha is masked off. The drawing tests treat a pure white pixel as a drawn track and any
     * other colour as no track.
     */
    private static boolean white(BufferedImage img, int x, int y) {
        return (img.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF;
    }

    /** zieht die Maus ueber die Zeichenflaeche: Druecken am ersten, Loslassen am letzten Punkt */
    private static void stroke(int... xy) throws Exception {
        DrawingPanel panel = find(view, DrawingPanel.class);
        onEdt(() -> {
            mouse(panel, MouseEvent.MOUSE_PRESSED, xy[0], xy[1]);
            // With eight values (200,20, 260,20, 260,80, 260,80) the loop runs for i=2 and 4:
            // press at (200,20), drags to (260,20) and (260,80), release at (260,80). With four
            // values there is no drag; at least one pair is needed.
            for (int i = 2; i < xy.length - 2; i += 2) {
                mouse(panel, MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1]);
            }
            mouse(panel, MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1]);
            return null;
        });
    }

    /** die Tabelle mit diesem Modell */
    private static JTable table(Class<?> model) {
        return table(view, model);
    }

    /**
     * Depth-first search that returns the first JTable whose model is an instance of the class, or
     * null. The recursive call runs a second time to return the found table.
     */
    private static JTable table(Container c, Class<?> model) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTable && model.isInstance(((JTable) child).getModel())) {
                return (JTable) child;
            }
            if (child instanceof Container && table((Container) child, model) != null) {
                return table((Container) child, model);
            }
        }
        return null;
    }

    /** klickt auf die Beschriftung der Gruppe */
    private static void clickRow(String group) throws Exception {
        // The click at (2,2) on the group's label is what makes that group the one the player
        // table shows in the later checks.
        onEdt(() -> { mouse(label(view, group), MouseEvent.MOUSE_CLICKED, 2, 2); return null; });
    }

    @Test
    public void catalogEntryIsShownAndPutOnTheBoard() throws Exception {
        onEdt(() -> { tree.setSelectionRow(row("Flügelstürmer")); return null; });
        // Picking the entry copies its name and shows the picture at 216x132, not at the 40x20
        // size stored in openBoard, with no label text.
        assertEquals("Flügelstürmer", view.nameField.getText());
        assertEquals(216, view.pictureLabel.getIcon().getIconWidth());
        assertEquals(132, view.pictureLabel.getIcon().getIconHeight());
        assertNull(view.pictureLabel.getText());
        assertTrue(view.actionButton.isEnabled());

        // ein Gruppenknoten aendert nichts, ein Eintrag ohne Bild zeigt "kein Bild"
        onEdt(() -> { tree.setSelectionRow(row("Abwehr")); return null; });
        // The name field still holds the entry chosen before, so selecting a group node changes
        // nothing.
        assertEquals("Flügelstürmer", view.nameField.getText());
        onEdt(() -> { tree.setSelectionRow(row("Torwart")); return null; });
        assertEquals("kein Bild", view.pictureLabel.getText());
        assertNull(view.pictureLabel.getIcon());

        // The new tag is expected at index 0 and named after the selected entry, here "Torwart".
        int before = onEdt(() -> tags().size());
        click("Auf die Tafel");
        assertEquals(before + 1, (int) onEdt(() -> tags().size()));
        assertEquals("Torwart", onEdt(() -> tags().get(0).nameLabel.getText()));
    }

    @Test
    public void photoCardFollowsThePointer() throws Exception {
        Rectangle r = hover("Flügelstürmer");
        PhotoDialog card = waitFor(() -> visibleWindow(PhotoDialog.class));
        assertEquals("Schnell auf der Seite.", find(card, JTextPane.class).getText());
        assertNotNull(find(card, JXImageView.class).getImage());
        // The card's left edge is expected 15 px right of the pointer in screen coordinates: tree
        // x on screen, plus row x, plus the 5 px offset from hover.
        assertEquals(tree.getLocationOnScreen().x + r.x + 5 + 15, card.getX());

        // ohne Bild: nur der Text
        hover("Torwart");
        // Hovering another entry reuses the same visible card and replaces its text and image;
        // with no picture the image is null.
        assertTrue(card.isVisible());
        assertEquals("Hält die Bälle und ordnet die Abwehr.", find(card, JTextPane.class).getText());
        assertNull(find(card, JXImageView.class).getImage());

        onEdt(() -> { mouse(tree, MouseEvent.MOUSE_EXITED, 0, 0); return null; });
        assertFalse(card.isVisible());
    }

    @Test
    public void photoCardIsHiddenForGroupNode() throws Exception {
        hover("Mittelstürmer");
        PhotoDialog card = waitFor(() -> visibleWindow(PhotoDialog.class));
        hover("Sturm");
        assertFalse(card.isVisible());
    }

    @Test
    public void drawingBoardKeepsTracksUntilRemoved() throws Exception {
        // Clearing first removes tracks and tags left by earlier tests. With drawing set to "Aus",
        // a stroke leaves no white pixel on its path.
        click("Tafel leeren");
        click("Aus");
        stroke(300, 20, 300, 100);
        assertFalse(white(paintBoard(), 300, 60));

        click("Freihand");
        stroke(20, 200, 120, 200);
        click("Linie");
        stroke(20, 250, 120, 250);
        BufferedImage img = paintBoard();
        assertTrue(white(img, 70, 200));
        assertTrue(white(img, 70, 250));

        // Only the last track is removed: the freehand one at y=200 stays and the line at y=250 is
        // gone.
        click("Linie löschen");
        img = paintBoard();
        assertTrue(white(img, 70, 200));
        assertFalse(white(img, 70, 250));

        click("Tafel leeren");
        assertFalse(white(paintBoard(), 70, 200));
        assertEquals(0, (int) onEdt(() -> tags().size()));
    }

    @Test
    public void freehandFollowsTheDragLineOnlyPressAndRelease() throws Exception {
        click("Freihand");
        // Freehand joins press, drags and release: (230,20) lies between the press and the first
        // drag, and (260,50) between the two drags.
        stroke(200, 20, 260, 20, 260, 80, 260, 80);
        click("Linie");
        // The line joins only press (350,20) and release (350,80), so (350,50) is white and
        // (380,20), on the way to the drag point (410,20), is not.
        stroke(350, 20, 410, 20, 350, 80);
        BufferedImage img = paintBoard();
        assertTrue(white(img, 230, 20));
        assertTrue(white(img, 260, 50));
        assertTrue(white(img, 350, 50));
        assertFalse(white(img, 380, 20));
    }

    @Test
    public void playerTagGetsJerseyNumberAndName() throws Exception {
        JComboBox<?> jerseys = find(button(view, "Basketball").getParent(), JComboBox.class);
        PlayerInfoPanel preview = find(button(view, "Basketball").getParent(), PlayerInfoPanel.class);
        click("Basketball");
        // The jersey list depends on the sport: 3 entries with "Grey/White" selected for
        // basketball, 17 for football.
        assertEquals(3, jerseys.getItemCount());
        assertEquals("Grey/White", jerseys.getSelectedItem());
        click("Fußball");
        assertEquals(17, jerseys.getItemCount());
        onEdt(() -> { jerseys.setSelectedItem("Milan"); key("7").doClick(); return null; });
        assertEquals("7", preview.numberLabel.getText());
        assertNotNull(preview.numberLabel.getIcon());
        // Pressing "12" after "7" leaves 12 in the field, so a key replaces the number rather than
        // appending digits.
        onEdt(() -> { key("12").doClick(); return null; });
        assertEquals(12, find(button(view, "Basketball").getParent(), JFormattedTextField.class).getValue());

        onEdt(() -> {
            tree.setSelectionRow(row("Spielmacher"));
            view.nameField.setText("Lena");
            // postActionEvent fires the field's action listeners as Enter would; the preview picks
            // up the name only then.
            view.nameField.postActionEvent();
            return null;
        });
        assertEquals("Lena", preview.nameLabel.getText());
        click("Auf die Tafel");
        PlayerInfoPanel tag = onEdt(() -> tags().get(0));
        assertEquals("Lena", tag.nameLabel.getText());
        assertEquals("12", tag.numberLabel.getText());
        assertNotNull(tag.numberLabel.getIcon());
        // das Schild ist sofort ausgelegt: Nummer und Name haben eine Groesse
        assertTrue(onEdt(() -> tag.numberLabel.getWidth() * tag.numberLabel.getHeight() > 0
                && tag.nameLabel.getWidth() * tag.nameLabel.getHeight() > 0));
    }

    @Test
    public void sessionGroupsAreEditedPutOnBoardAndSaved() throws Exception {
        click("Neu laden");
        // Groups are labels in the view; the wait ends once "Gruppe 2" from the seeded rows has
        // appeared.
        waitOnEdt(() -> label(view, "Gruppe 2"));
        click("Neue Gruppe");
        clickRow("Gruppe 3");
        onEdt(() -> { view.nameField.setText("Dora"); key("5").doClick(); return null; });
        click("Spieler zur Gruppe");
        JTable players = table(LockedFirstColumnModel.class);
        assertEquals("Dora", players.getValueAt(0, 0));
        click("Gruppe auf die Tafel");
        assertEquals("Dora", onEdt(() -> tags().get(0).nameLabel.getText()));
        // The overview shows every entry of the session: the three seeded players plus Dora.
        assertEquals(4, table(ColumnEditableTableModel.class).getRowCount());
        click("Speichern");

        click("Neu laden");
        clickRow("Gruppe 3");
        assertEquals("5", String.valueOf(table(LockedFirstColumnModel.class).getValueAt(0, 1)));
        String stored = onEdt(() -> {
            DbQuery db = Main.getDatabase();
            // This local db is a DbQuery and hides the static database string. The row read back
            // gives ZEILE 2 for "Gruppe 3" and number 5.
            db.executePrepared("SELECT ZEILE, NAME, NUMMER FROM COACH_EINHEIT WHERE NAME = ?", "Dora");
            return db.moveNext() ? db.getInt("ZEILE") + "/" + db.getInt("NUMMER") : null;
        });
        assertEquals("2/5", stored);

        onEdt(() -> { table(LockedFirstColumnModel.class).setRowSelectionInterval(0, 0); return null; });
        click("Spieler entfernen");
        assertEquals(0, table(LockedFirstColumnModel.class).getRowCount());
    }

    @Test
    public void jerseyChoiceAppliesToEveryEntryOfTheGroup() throws Exception {
        click("Neu laden");
        JComboBox<?> first = waitOnEdt(() -> find(label(view, "Gruppe 1").getParent(), JComboBox.class));
        // Index 5 in the first group's combo must reach every entry of row 0 (Anna, Ben), while
        // Cem in row 1 keeps jersey 2. The entry's name is the message if it fails.
        onEdt(() -> { first.setSelectedIndex(5); return null; });
        for (SessionEntry e : view.session.entries) {
            assertEquals(e.name, e.row == 0 ? 5 : 2, e.jersey);
        }
        clickRow("Gruppe 1");
        click("Gruppe auf die Tafel");
        // Only tags named Anna or Ben are counted, so tags left from earlier tests don't change
        // the expected 2.
        assertEquals(2, (int) onEdt(() -> (int) tags().stream().filter(t -> t.nameLabel.getText().matches("Anna|Ben")).count()));
    }

    @Test
    public void playerTableLocksOnlyTheFirstColumn() throws Exception {
        click("Neu laden");
        clickRow("Gruppe 1");
        JTable players = table(LockedFirstColumnModel.class);
        JTable overview = table(ColumnEditableTableModel.class);
        // The name column of the player table is locked and the number column is editable; the
        // overview allows no edits in any column.
        assertFalse(players.isCellEditable(0, 0));
        assertTrue(players.isCellEditable(0, 1));
        for (int c = 0; c < overview.getColumnCount(); c++) {
            assertFalse(overview.isCellEditable(0, c));
        }

        // die geaenderte Nummer geht in die Trainingseinheit
        onEdt(() -> {
            // stopCellEditing commits the editor text; the value then appears in session entry 0
            // and, as Integer 10, in the overview's number column.
            players.editCellAt(0, 1);
            ((javax.swing.JTextField) players.getEditorComponent()).setText("10");
            players.getCellEditor().stopCellEditing();
            return null;
        });
        assertEquals(10, view.session.entries.get(0).number);
        assertEquals(10, table(ColumnEditableTableModel.class).getValueAt(0, 1));
    }
}
