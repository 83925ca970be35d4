package Tools.gui.table;

/**
 * Liefert den Tooltip einer Zelle der Liste.
 */
public interface TooltipProvider {

    /** @return der Tooltip der Zelle (Zeile und Spalte der Anzeige), null = keiner */
    String toTooltip(int row, int column);
}
