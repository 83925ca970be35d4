/*
 * Makes a component accept files dragged onto it, always as a copy. Only drops that offer a Java
 * file list are accepted, and the files are passed to the listener as an array.
 */
package Tools.DragNDrop;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

/**
 * Macht eine Komponente zum Ziel fuer Dateien, die aus dem Dateimanager gezogen werden.
 */
public final class FileDrop {

    /** erhaelt die abgelegten Dateien */
    public interface Listener {
        void filesDropped(File[] files);
    }

    public FileDrop(Component target, Listener listener) {
        // The DropTarget is not stored; its constructor attaches it to the target component.
        new DropTarget(target, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetDropEvent e) {
                // Other content, such as plain text, is refused before the drop is accepted.
                if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    e.rejectDrop();
                    return;
                }
                e.acceptDrop(DnDConstants.ACTION_COPY);
                // An exception while reading the data or inside the listener ends the drop as
                // failed; the exception is swallowed.
                try {
                    List<File> files = (List<File>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    listener.filesDropped(files.toArray(new File[0]));
                    e.dropComplete(true);
                } catch (Exception ex) {
                    e.dropComplete(false);
                }
            }
        }, true);
    }
}
