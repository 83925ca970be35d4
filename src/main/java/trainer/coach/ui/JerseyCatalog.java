/*
 * Builds a fixed, ordered list of jersey choices, each one a three-element list. The list is
 * filled once in the constructor and exposed as a public mutable field. Callers therefore read
 * entries by position and must cast the elements themselves.
 */
package trainer.coach.ui;

import java.util.ArrayList;

public final class JerseyCatalog
{
	/**
	 * A raw list of raw lists: elements 0 and 1 are Strings and element 2 is an autoboxed Boolean,
	 * so readers cast, for example (Boolean) ((ArrayList) jerseys.get(17)).get(2) yields false.
	 */
	public ArrayList jerseys = new ArrayList();

	public JerseyCatalog()
	{
		// each entry: display name, resource path, football jersey flag
		ArrayList entry = new ArrayList();
		// Each entry gets a fresh list before its three adds; if one list were reused, every slot
		// in jerseys would point at the same contents.
		entry.add("Arsenal");
		// Paths begin with a slash, which Class.getResource treats as relative to the classpath
		// root rather than to the caller's package.
		entry.add("/trainer/modules/coach/trikots/trikot_arsenal.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("Black/White");
		entry.add("/trainer/modules/coach/trikots/trikot_blackwhite.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("Blue/White");
		entry.add("/trainer/modules/coach/trikots/trikot_blauweiss.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("Black/Blue");
		entry.add("/trainer/modules/coach/trikots/trikot_blue.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("BVB");
		entry.add("/trainer/modules/coach/trikots/trikot_bvb.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("AFDFCH");
		entry.add("/trainer/modules/coach/trikots/trikot_hansa.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("Juve");
		entry.add("/trainer/modules/coach/trikots/trikot_juve.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("Kiwi");
		entry.add("/trainer/modules/coach/trikots/trikot_kiwi.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("Milan");
		entry.add("/trainer/modules/coach/trikots/trikot_milan.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("Black/Yellow");
		entry.add("/trainer/modules/coach/trikots/trikot_yellow.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("Orange/Black");
		entry.add("/trainer/modules/coach/trikots/trikot_orangeblack.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		// Display names may contain non-ASCII letters, so the source file's encoding has to match
		// the one the compiler reads it with.
		entry.add("Weiß");
		entry.add("/trainer/modules/coach/trikots/trikot_white.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("Rot");
		entry.add("/trainer/modules/coach/trikots/trikot_rotl.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("INTER");
		entry.add("/trainer/modules/coach/trikots/trikot_inter.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("SCHWARZWEISS");
		entry.add("/trainer/modules/coach/trikots/trikot_schwarzweiss.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		// The first seventeen entries, indices 0 to 16, all carry true; this one is index 15 and
		// the next is index 16.
		entry.add("Football White");
		entry.add("/trainer/modules/coach/trikots/football_white.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("Football Red");
		entry.add("/trainer/modules/coach/trikots/football_red.png");
		entry.add(true);
		jerseys.add(entry);
		entry = new ArrayList();
		// The last three entries, indices 17 to 19, carry false, so filtering on the flag yields
		// 17 entries for true and 3 for false.
		entry.add("Grey/White");
		entry.add("/trainer/modules/coach/trikots/bballtrikot1.png");
		entry.add(false);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("Green/White");
		entry.add("/trainer/modules/coach/trikots/bballtrikot_celtics.png");
		entry.add(false);
		jerseys.add(entry);
		entry = new ArrayList();
		entry.add("Red/White");
		entry.add("/trainer/modules/coach/trikots/bballtrikot_rot.png");
		entry.add(false);
		jerseys.add(entry);
	}
}
