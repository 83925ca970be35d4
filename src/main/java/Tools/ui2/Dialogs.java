/*
 * Static helpers around JOptionPane for input prompts, yes/no confirmations, and error and info
 * messages. The overloads without a component use AppConfig.getMainWindow() as the parent, while
 * confirmDirect uses no parent at all. The error and info titles come from the message bundle. A
 * null message shows nothing; promptInput then returns null, the same value a cancelled input
 * dialog yields.
 */
package Tools.ui2;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import core.AppConfig;

public final class Dialogs {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("Tools.JavaExtensions.Message");

	public static String promptInput(String message, String initialValue) {
		return promptInput(AppConfig.getMainWindow(), message, initialValue);
	}

	public static boolean confirm(String message) {
		Component parent = AppConfig.getMainWindow();
		// Only an explicit Yes gives true; No or closing the dialog gives false, and the title is
		// left empty.
		return JOptionPane.showConfirmDialog(parent, message, null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	public static void showError(String message) {
		showError(AppConfig.getMainWindow(), message);
	}

	public static void showInfo(String message) {
		showInfo(AppConfig.getMainWindow(), message);
	}

	public static void showError(Component component, String message) {
		// A null message returns at once with no dialog, so callers may pass an absent error text
		// directly.
		if (message == null) {
			return;
		}
		JOptionPane.showMessageDialog(component, message, bundle.getString("Fehler"), JOptionPane.ERROR_MESSAGE);
	}

	public static void showInfo(Component component, String message) {
		if (message == null) {
			return;
		}
		JOptionPane.showMessageDialog(component, message, bundle.getString("Info"), JOptionPane.INFORMATION_MESSAGE);
	}

	public static boolean confirmDirect(String message) {
		// No parent component is given, so the dialog is not tied to the main window.
		return JOptionPane.showConfirmDialog(null, message, null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	public static String promptInput(Component component, String message, String initialValue) {
		if (message == null) {
			return null;
		}
		return JOptionPane.showInputDialog(component, message, initialValue);
	}
}
