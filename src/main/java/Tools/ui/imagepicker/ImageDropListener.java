/*
 * Accepts files dropped onto an ImageCollector and adds new image files to its list, updating its
 * count label after each addition. Dropping five or more files at once asks for confirmation
 * first. Directories, non-image extensions and files already collected are skipped. Each file over
 * 3 MiB needs its own confirmation.
 */
package Tools.ui.imagepicker;

import java.io.File;

import Tools.DragNDrop.FileDrop;
import Tools.ui2.Dialogs;
import Tools.util.DesktopUtils;

class ImageDropListener implements FileDrop.Listener {
	private ImageCollector owner;
	ImageDropListener(ImageCollector collector) {
		this.owner = collector;
	}

	@Override
	public final void filesDropped(File[] files) {
		// With four files no dialog appears, and with five or more a refusal drops the whole
		// batch.
		boolean confirmed = files.length < 5 || Dialogs.confirmDirect("Sie haben " + 5 +  " oder mehr Dateien auf einmal ausgewählt.\n\nFortsetzen?");
		if (!confirmed) {
			return;
		}
		for (File file : files) {
			String extension = DesktopUtils.getExtension(file.getName());
			if (file.isDirectory()) {
				continue;
			}
			if (DesktopUtils.isImageExtension(extension)) {
				if (!ImageCollector.isCollected(this.owner, file)) {
					// 3145728 is 3 × 1024 × 1024 bytes; declining skips only this file, and the
					// loop goes on with the rest.
					if (file.length() > 3145728) { // 3 MiB
						confirmed = Dialogs.confirmDirect("Die Datei " + file.getName() + " ist größer als 3 MB.\nEine größere Anzahl derartig großer Bilder könnte die Geschwindigkeit des Programms negativ beeinflussen.\n" +
							"Es wird empfohlen, diese Bilder zunächst mit einer Bildbearbeitungssoftware zu verkleinern.\n\nTrotzdem fortsetzen?");
						if (!confirmed) {
							continue;
						}
					}
					this.owner.imageFiles.add(file);
					// The label is refreshed after every addition, so it always shows the list's
					// current size.
					this.owner.countLabel.setText(this.owner.imageFiles.size() + " Bilder");
					continue;
				}
			}
		}
	}
}
