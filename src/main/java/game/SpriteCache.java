/*
 * Keeps loaded images, sprite data and frame images in int-keyed tables, types 1, 2 and 3, each
 * with a persistent and a temporary table. The load methods read files named after their keys
 * through a ResourceLoader opened on the given name, optionally recolour images with palettes from
 * /r26, and store the results; the getters only look up these tables, temporary first. clearAll
 * and the release methods empty only the temporary tables, and an AnimatedSprite is returned only
 * once both the image and the sprite data of a key are loaded.
 */
package game;

import app.util.ArrayUtil;
import app.util.IntHashtable;
import app.resource.Resource;
import app.resource.ResourceLoader;
import app.graphics.AnimatedSprite;
import app.graphics.Image2;
import app.graphics.SpriteView;

import java.util.Vector;

public final class SpriteCache {
	/**
	 * No method here removes entries from the persistent tables.
	 */
	private static IntHashtable imageCache = new IntHashtable();
	private static IntHashtable spriteCache = new IntHashtable();
	private static IntHashtable frameCache = new IntHashtable();
	private static IntHashtable tempImageCache = new IntHashtable();
	private static IntHashtable tempSpriteCache = new IntHashtable();
	private static IntHashtable tempFrameCache = new IntHashtable();

	// persistent selects the persistent tables; otherwise the ones emptied by clearAll.
	private static void store(Object resource, byte type, int key, boolean persistent) {
		if (persistent) {
			switch (type) {
				case 1:
					imageCache.put(key, resource);
					break;
				case 2:
					spriteCache.put(key, resource);
					break;
				case 3:
					frameCache.put(key, resource);
					break;
			}
		} else {
			switch (type) {
				case 1:
					tempImageCache.put(key, resource);
					break;
				case 2:
					tempSpriteCache.put(key, resource);
					break;
				case 3:
					tempFrameCache.put(key, resource);
					break;
			}
		}
	}

	/**
	 * A temporary entry shadows a persistent one with the same key; a miss in both, or an unknown
	 * type, gives null.
	 */
	private static Object fetch(byte type, int key) {
		Object result = null;
		switch (type) {
			case 1:
				result = tempImageCache.get(key);
				if (result == null) {
					result = imageCache.get(key);
				}
				break;
			case 2:
				result = tempSpriteCache.get(key);
				if (result == null) {
					result = spriteCache.get(key);
				}
				break;
			case 3:
				result = tempFrameCache.get(key);
				if (result == null) {
					result = frameCache.get(key);
				}
				break;
		}
		return result;
	}

	/**
	 * Entries stored with persistent true stay.
	 */
	public static void clearAll() {
		tempImageCache.clear();
		tempSpriteCache.clear();
		tempFrameCache.clear();
	}

	/**
	 * Only the image at sub-key 0 goes; recoloured images under other sub-keys, such as 12003 for
	 * key 12, stay until clearAll or releaseKey with that sub-key.
	 */
	public static void release(int key) {
		releaseKey(key, 0);
	}

	/**
	 * Images are keyed by packKey(key, subKey), while sprite and frame entries use the bare key.
	 */
	public static void releaseKey(int key, int subKey) {
		tempImageCache.remove(packKey(key, subKey));
		tempSpriteCache.remove(key);
		tempFrameCache.remove(key);
	}

	public static void releaseAll(int[] keys) {
		for (int i = 0; i < keys.length; i++) {
			release(keys[i]);
		}
	}

	/**
	 * Returns null unless both the sub-key 0 image and the sprite data for key are cached.
	 */
	public static AnimatedSprite loadImage(int key) {
		Image2 image = loadImageFrame(key, 0);
		SpriteView sprite = loadSprite(key);
		if ((image != null) && (sprite != null)) {
			return new AnimatedSprite(image, sprite);
		} else
			return null;
	}

	public static AnimatedSprite loadLayer(int key, int subKey) {
		Image2 image = loadImageFrame(key, subKey);
		SpriteView sprite = loadSprite(key);
		if ((image != null) && (sprite != null)) {
			return new AnimatedSprite(image, sprite);
		} else
			return null;
	}

	/**
	 * Only a lookup; nothing is read from resources here.
	 */
	public static Image2 loadImageFrame(int key, int subKey) {
		return ((Image2)fetch((byte)1, packKey(key, subKey)));
	}

	public static Image2 loadFrame(int key) {
		return ((Image2)fetch((byte)1, packKey(key, 0)));
	}

	public static SpriteView loadSprite(int key) {
		return ((SpriteView)fetch((byte)2, key));
	}

    /**
     * Makes two passes, first the .png files, then the .sprite files, each with its own
     * ResourceLoader.
     */
    public static final void loadSpriteSingle(String resourceName, int key,
		int[] paletteKeys, boolean persistent) {
		loadSprites(resourceName, key, paletteKeys, (byte)1, persistent);
		loadSprites(resourceName, key, paletteKeys, (byte)2, persistent);
	}

	public static final void loadSpriteSheet(String resourceName, int[] keys,
		int[][] paletteGroups, boolean persistent) {
		loadSpriteBatch(resourceName, keys, paletteGroups, (byte)1, persistent);
		loadSpriteBatch(resourceName, keys, paletteGroups, (byte)2, persistent);
	}

    public static final void loadSprites(String resourceName, int key,
		int[] paletteKeys, byte type, boolean persistent) {
		// A single palette list becomes a one-element group array, matching the one key.
		int[] singleKey = { key };
		int[][] paletteGroups;
		if (paletteKeys == null) {
			paletteGroups = null;
		} else {
			paletteGroups = new int[][] { paletteKeys };
		}
		loadSpriteBatch(resourceName, singleKey, paletteGroups, type, persistent);
	}

    /**
     * keys and, when not null, paletteGroups are parallel: paletteGroups[i] lists the sub-keys for
     * keys[i]. Key 12 reads 12.sprite with type 2 and 12.png with type 1 or 3; an empty keys array
     * loads nothing.
     */
    public static final void loadSpriteBatch(String resourceName, int[] keys,
		int[][] paletteGroups, byte type, boolean persistent) {
		if (keys.length <= 0)
			return;
		ResourceLoader loader = new ResourceLoader(resourceName);
		Resource[] resources = null;
		int count = keys.length;
		String[] paths = new String[count];
		String ext = type == 2 ? ".sprite" : ".png";
		for (int i = 0; i < count; i++) {
			paths[i] = new StringBuffer().append(keys[i]).append(ext).toString();
		}
		resources = loader.loadResources(paths);
		IntHashtable paletteTable = new IntHashtable();
		// Palettes matter only for images, so other types skip loading them.
		if (paletteGroups != null && type == 1) {
			loadPalettes(paletteGroups, paletteTable);
		}
		for (int i = 0; i < count; i++) {
			int[] subKeys;
			switch (type) {
				case 1:
					// With no sub-key list the image is stored once, under sub-key 0.
					if (paletteGroups == null || paletteGroups[i] == null) {
						store(resources[i].getImage(), (byte)1, packKey(keys[i], 0), persistent);
						break;
					}
					subKeys = paletteGroups[i];
					for (int j = 0; j < subKeys.length; j++) {
						int subKey = subKeys[j];
						int packedKey = packKey(keys[i], subKey);
						Resource palette = (Resource)paletteTable.get(subKey);
						Image2 image;
						// Sub-key 0 never has a palette, since loadPalettes skips zeros, so a 0 in
						// a list stores the plain image at key * 1000.
						if (palette == null) {
							image = resources[i].getImage();
						} else {
							image = resources[i].getImage(palette, false);
						}
						store(image, (byte)1, packedKey, persistent);
					}
					break;
				case 2:
					store(new SpriteView(resources[i]), (byte)2, keys[i], persistent);
					break;
				case 3:
					store(resources[i].getImage(true), (byte)3, keys[i], persistent);
					break;
			}
		}
	}

	/**
	 * Gathers the distinct non-zero sub-keys of all groups and loads each palette once; groups
	 * {{3, 0}, {3, 5}} load 3.plte and 5.plte and map 3 and 5 to them.
	 */
	private static void loadPalettes(int[][] paletteGroups, IntHashtable target) {
		if (paletteGroups == null) {
			return;
		}
		ResourceLoader loader = new ResourceLoader("/r26");
		Vector paletteKeys = new Vector();
		for (int i = 0; i < paletteGroups.length; i++) {
			if (paletteGroups[i] != null) {
				for (int j = 0; j < paletteGroups[i].length; j++) {
					if (paletteGroups[i][j] != 0) {
						ArrayUtil.addUnique(paletteKeys, paletteGroups[i][j]);
					}
				}
			}
		}

		int[] uniqueKeys = ArrayUtil.toIntArray(paletteKeys);
		// With only zeros or empty lists no loader call is made and target stays empty.
		if (uniqueKeys.length == 0) {
			return;
		}
		String[] paths = new String[uniqueKeys.length];

		for (int i = 0; i < paths.length; i++) {
			paths[i] = new StringBuffer().append(uniqueKeys[i]).append(".plte").toString();
		}

		Resource[] resources = loader.loadResources(paths);
		for (int i = 0; i < resources.length; i++) {
			// Relies on the resources coming back in the order of paths.
			target.put(uniqueKeys[i], resources[i]);
		}
	}

	/**
	 * Example: key 12 with sub-key 3 gives 12003. Keys stay distinct only while subKey is within
	 * 0..999.
	 */
	private static final int packKey(int key, int subKey) {
		return (key * 1000 + subKey);
	}
}
