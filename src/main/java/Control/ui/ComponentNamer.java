/*
 * Walks a container's component tree once, at construction, attaching this mouse listener to named
 * components and handing a named container's name down to its unnamed descendants.
 * registerContainers does the depth-first walk and the prefix filtering, then calls propagateName
 * for the inheritance. mouseEntered only reads the source's name, and mouseExited does nothing.
 */
package Control.ui;

import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * <h1>ComponentNamer</h1>
 * <p>
 * Adds a MouseListener to the components, to retrieve its name.
 * </p>
 * <p>
 * Needs the names of the components, set with <i>setName()</i>.</p>
 * <p>
 * If a component has a name like &quot;null.*&quot;, &quot;Spinner.*&quot; or
 * &quot;TabbedPane.*&quot;, the name will be set to null.</p>
*/
public final class ComponentNamer extends MouseAdapter {

    public ComponentNamer(Container cont) {
        this.registerContainers(cont);
    }

    @Override
    public final void mouseEntered(MouseEvent m) {
        Container c = (Container) m.getSource();
        c.getName();
    }

    @Override
    public final void mouseExited(MouseEvent m) {
    }

    private void propagateName(Container cont) {
        int i, iMax = cont.getComponentCount();

        for (i = 0; i < iMax; i++) {
            Container aCont = (Container) cont.getComponent(i);
            // Only unnamed children inherit, and recursion continues only through them; a panel
            // named Orders gives Orders to an unnamed text field inside it, while a named child's
            // subtree is left alone here.
            if (aCont.getName() == null) {
                aCont.setName(cont.getName());
                aCont.addMouseListener(this);

                if (aCont.getComponentCount() > 0) {
                    this.propagateName(aCont);
                }
            }
        }
    }

    private void registerContainers(Container cont) {
        int i, iMax = cont.getComponentCount();
        Container c;
        for (i = 0; i < iMax; i++) {
            try {
                // A child that is not a Container is replaced by a fresh unnamed Container, so it
                // is neither walked nor registered.
                c = (Container) cont.getComponent(i);
            } catch (ClassCastException ex) {
                c = new Container();
            }
            try {
                // These are exact class comparisons, so subclasses of JTable or JComboBox are not
                // matched and their children are still walked.
                boolean isTable = c.getClass() == Class.forName("javax.swing.JTable");
                boolean isCombo = c.getClass() == Class.forName("javax.swing.JComboBox");

                // Descendants are handled before this component's own name is checked, so names
                // they already carry survive the later propagateName call.
                if ((c.getComponentCount() > 0) && (!isTable) && (!isCombo)) {
                    this.registerContainers(c);
                }
                if (c.getName() != null) {
                    // A name with one of these prefixes is cleared, yet the component still gets
                    // the listener below; with its name now null, nothing is propagated beneath
                    // it.
                    if ((c.getName().startsWith("null."))
                            || (c.getName().startsWith("Spinner."))
                            || (c.getName().startsWith("TabbedPane."))) {
                        c.setName(null);
                    }
                    c.addMouseListener(this);
                    if ((c.getComponentCount() > 0) && (c.getName() != null)) {
                        this.propagateName(c);
                    }
                }
            } catch (ClassNotFoundException ex) {
                System.err.println(ex);
            }
        }
    }
}
