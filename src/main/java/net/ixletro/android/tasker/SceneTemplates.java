/*
 * Builds the default scenes that dialog-like actions show, each 300 dp wide, with every element
 * given the same dp box in each orientation and turned into pixels through Dimensions. Most scenes
 * start from titled, which puts a "Title" text element across the top band and sizes the scene to
 * the height the caller passes. A menu is a scene holding a MenuElement whose item layout is
 * itself a small Scene. fitListMenu and fitGridMenu later resize that menu to its number of items.
 * Each preview method returns a caption holding only the scene's name.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;

/**
 * The scenes that dialog-like actions show by default, and their previews. Sizes are in dp, made
 * pixels on this screen; the elements are laid out the same in both orientations.
 */
public final class SceneTemplates
{
	/**
	 * In dp: the scene width, the title band, a list row, a grid cell, a button row and the gap
	 * between task buttons.
	 */
	private static final int WIDTH = 300, TITLE = 48, ROW = 48, CELL = 96, BUTTON = 52, MARGIN = 8;

	private static int px (int dp)
	{
		return Dimensions.dpToPx (dp);
	}

	/**
	 * Sets the same pixel box in each Orientation value, adds the element and returns it typed as
	 * given, so callers can chain a setter such as setInputType.
	 */
	private static <T extends BaseElement> T place (Scene scene, T element, int left, int top, int width, int height)
	{
		for (Orientation o : Orientation.values ())
			element.setGeometry (o, px (left), px (top), px (width), px (height));
		scene.addElement (element);
		return element;
	}

	/**
	 * The title fills the top TITLE dp, so callers pass TITLE plus the rows they put under it.
	 */
	private static Scene titled (String name, int height)
	{
		Scene scene = new Scene (name, px (WIDTH), px (height));
		place (scene, new TextElement ("Title", name), 0, 0, WIDTH, TITLE);
		return scene;
	}

	public static String standardMenuName ()
	{
		return "Menu";
	}

	public static String iconGridMenuName ()
	{
		return "Menu Icon Grid";
	}

	public static Scene createPopup (Context context)
	{
		Scene scene = titled ("Popup", TITLE + 150);
		place (scene, new TextElement ("Text1", ""), 0, TITLE, WIDTH, 150);
		return scene;
	}

	/**
	 * The header shows only while the title has a caption.
	 */
	public static Scene createLock (Context context)
	{
		// Header and Title are both placed on the top band; the field and Cancel stack below them,
		// 48 + 60 + 52 = 160 dp in all.
		Scene scene = new Scene ("Lock", px (WIDTH), px (TITLE + 60 + BUTTON));
		place (scene, new TextElement ("Header", ""), 0, 0, WIDTH, TITLE).setAutoVisible (true);
		place (scene, new TextElement ("Title", "Lock"), 0, 0, WIDTH, TITLE);
		place (scene, new TextEditElement ("TextEdit1"), 0, TITLE, WIDTH, 60).setInputType (InputKind.PassCode);
		place (scene, new ButtonElement ("CancelButton", "Cancel"), 0, TITLE + 60, WIDTH, BUTTON);
		return scene;
	}

	public static Scene createEnterKey (Context context)
	{
		Scene scene = titled ("Enter Key", TITLE + 60 + 40);
		place (scene, new TextEditElement ("TextEdit1"), 0, TITLE, WIDTH, 60).setInputType (InputKind.Password);
		place (scene, new TextElement ("Footer", ""), 0, TITLE + 60, WIDTH, 40);
		return scene;
	}

	/**
	 * With an OK button under the field where asked.
	 */
	public static Scene createVariableQuery (Context context, boolean withButton)
	{
		Scene scene = titled ("Variable Query", TITLE + 60 + (withButton ? BUTTON : 0));
		place (scene, new TextEditElement ("TextEdit1"), 0, TITLE, WIDTH, 60);
		if (withButton)
			place (scene, new ButtonElement ("Button1", "OK"), 0, TITLE + 60, WIDTH, BUTTON);
		return scene;
	}

	public static Scene createTaskButtons (Context context)
	{
		Scene scene = new Scene ("Popup Task Buttons", px (WIDTH), px (100 + BUTTON));
		place (scene, new TextElement ("Text1", ""), 0, 0, WIDTH, 100);
		// Three buttons share the width less four gaps: (300 - 32) / 3 = 89 dp, the fraction
		// dropped, at left 8, 105 and 202 dp.
		int width = (WIDTH - 4 * MARGIN) / 3;
		for (int i = 0; i < 3; i++)
			place (scene, new ButtonElement ("Button" + (i + 1), ""), MARGIN + i * (width + MARGIN), 100, width, BUTTON);
		return scene;
	}

	/**
	 * A list of index and label rows, or a grid of the given columns of icon and label cells.
	 */
	public static Scene createMenu (Context context, MenuLayout layout, int columns)
	{
		boolean grid = layout == MenuLayout.IconGrid;
		// One item is one cell: for a grid, WIDTH / columns wide and CELL tall, so 3 columns give
		// 100 by 96 dp; for a list, a full-width ROW.
		Scene item = new Scene ("Item", px (grid ? WIDTH / columns : WIDTH), px (grid ? CELL : ROW));
		if (grid)
			place (item, new ButtonElement ("Icon", ""), 0, 0, WIDTH / columns, CELL - ROW / 2);
		else
			place (item, new TextElement ("Index", ""), 0, 0, ROW, ROW);
		place (item, new TextElement ("Label", ""), grid ? 0 : ROW, grid ? CELL - ROW / 2 : 0, grid ? WIDTH / columns : WIDTH - ROW, ROW / 2);

		// The menu shows four rows' height until a fit method resizes it.
		Scene scene = titled (grid ? iconGridMenuName () : standardMenuName (), TITLE + 4 * ROW);
		place (scene, new MenuElement ("Menu", item), 0, TITLE, WIDTH, 4 * ROW);
		return scene;
	}

	public static Scene createHtmlPopup ()
	{
		Scene scene = titled ("HTML Popup", TITLE + 300 + BUTTON);
		place (scene, new WebElement ("Web1"), 0, TITLE, WIDTH, 300);
		place (scene, new ButtonElement ("Footer", "OK"), 0, TITLE + 300, WIDTH, BUTTON);
		return scene;
	}

	private static void fitMenu (Scene scene, int height)
	{
		BaseElement menu = scene.getElement ("Menu");
		// The new height is applied to every orientation alike.
		for (Orientation o : Orientation.values ())
			menu.setHeight (o, height);
	}

	public static void fitListMenu (Scene scene, int items)
	{
		// Height is the item count times the item layout's portrait height, so 5 items of height
		// 48 give 240.
		fitMenu (scene, items * ((MenuElement) scene.getElement ("Menu")).getItemLayout ().getHeight (Orientation.Port));
	}

	public static void fitGridMenu (Scene scene, int items)
	{
		MenuElement menu = (MenuElement) scene.getElement ("Menu");
		Scene cell = menu.getItemLayout ();
		// Columns are the cell widths that fit the menu, at least 1; the inner max keeps a zero
		// cell width from dividing by zero. Rows round up: 7 items in 3 columns give (7 + 2) / 3 =
		// 3 rows.
		int columns = Math.max (1, menu.getWidth () / Math.max (1, cell.getWidth ()));
		fitMenu (scene, (items + columns - 1) / columns * cell.getHeight (Orientation.Port));
	}

	private static ScenePreview preview (Scene scene)
	{
		// Each preview method below captions the scene with its name.
		return new ScenePreview (scene.getName ());
	}

	public static ScenePreview lockPreview (Resources res, Scene scene)
	{
		return preview (scene);
	}

	public static ScenePreview queryPreview (Resources res, Scene scene)
	{
		return preview (scene);
	}

	public static ScenePreview popupPreview (Resources res, Scene scene)
	{
		return preview (scene);
	}

	public static ScenePreview menuPreview (Resources res, Scene scene)
	{
		return preview (scene);
	}

	public static ScenePreview taskButtonsPreview (Resources res, Scene scene)
	{
		return preview (scene);
	}

	public static ScenePreview htmlPopupPreview (Resources res, Scene scene)
	{
		return preview (scene);
	}
}
