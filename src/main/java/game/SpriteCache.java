package game;

import app.util.ArrayUtil;
import app.util.IntHashtable;
import app.resource.Resource;
import app.resource.ResourceLoader;
import app.graphics.AnimatedSprite;
import app.graphics.Image2;
import app.graphics.SpriteView;

import java.util.Vector;

/**
 * Static cache with two tiers: a persistent tier, and a tier emptied by clearAll. Lookups try the
 * clearable tier first, so it shadows a persistent entry under the same key.
 */
public final class SpriteCache {
	private static IntHashtable imageCache = new IntHashtable();
	private static IntHashtable spriteCache = new IntHashtable();
	private static IntHashtable frameCache = new IntHashtable();
	private static IntHashtable paletteCache = new IntHashtable();
	private static IntHashtable layerCache = new IntHashtable();
	private static IntHashtable mapCache = new IntHashtable();

	// flag selects the persistent tables; otherwise the ones emptied by clearAll.
	private static void store(Object resource, byte type, int key, boolean flag) {
		if (flag) {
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
					paletteCache.put(key, resource);
					break;
				case 2:
					layerCache.put(key, resource);
					break;
				case 3:
					mapCache.put(key, resource);
					break;
			}
		}
	}

	private static Object fetch(byte type, int key) {
		Object result = null;
		switch (type) {
			case 1:
				result = paletteCache.get(key);
				if (result == null) {
					result = imageCache.get(key);
				}
				break;
			case 2:
				result = layerCache.get(key);
				if (result == null) {
					result = spriteCache.get(key);
				}
				break;
			case 3:
				result = mapCache.get(key);
				if (result == null) {
					result = frameCache.get(key);
				}
				break;
		}
		return result;
	}

	/**
	 * Entries stored with flag true stay.
	 */
	public static void clearAll() {
		paletteCache.clear();
		layerCache.clear();
		mapCache.clear();
	}

	/**
	 * Removes only the image under sub-key 0; other palette variants of this key stay cached.
	 */
	public static void release(int key) {
		releaseKey(key, 0);
	}

	/**
	 * Images are keyed by packKey(key, key2), while sprite and frame entries use the bare key.
	 */
	public static void releaseKey(int key, int key2) {
		paletteCache.remove(packKey(key, key2));
		layerCache.remove(key);
		mapCache.remove(key);
	}

	public static void releaseAll(int[] keys) {
		for (int i = 0; i < keys.length; i++) {
			release(keys[i]);
		}
	}

	public static AnimatedSprite loadImage(int key) {
		Image2 image = loadImageFrame(key, 0);
		SpriteView sprite = loadSprite(key);
		if ((image != null) && (sprite != null)) {
			return new AnimatedSprite(image, sprite);
		} else
			return null;
	}

	public static AnimatedSprite loadLayer(int key, int key2) {
		Image2 image = loadImageFrame(key, key2);
		SpriteView sprite = loadSprite(key);
		if ((image != null) && (sprite != null)) {
			return new AnimatedSprite(image, sprite);
		} else
			return null;
	}

	public static Image2 loadImageFrame(int key, int key2) {
		return ((Image2)fetch((byte)1, packKey(key, key2)));
	}

	public static Image2 loadFrame(int key) {
		return ((Image2)fetch((byte)1, packKey(key, 0)));
	}

	public static SpriteView loadSprite(int key) {
		return ((SpriteView)fetch((byte)2, key));
	}

    /**
     * Loads the png and then the sprite for the same key, which is what loadImage needs to find
     * both.
     */
    public static final void loadSpriteSingle(String resourceName, int key,
		int[] keys, boolean isPalette) {
		loadSprites(resourceName, key, keys, (byte)1, isPalette);
		loadSprites(resourceName, key, keys, (byte)2, isPalette);
	}

	public static final void loadSpriteSheet(String resourceName, int[] keys,
		int[][] keys2, boolean isPalette) {
		loadSpriteBatch(resourceName, keys, keys2, (byte)1, isPalette);
		loadSpriteBatch(resourceName, keys, keys2, (byte)2, isPalette);
	}

    public static final void loadSprites(String resourceName, int key,
		int[] keys, byte type, boolean isPalette) {
		int[] singleKey = { key };
		int[][] arrKeys;
		if (keys == null) {
			arrKeys = (int[][])null;
		} else {
			arrKeys = new int[][] { keys };
		}
		loadSpriteBatch(resourceName, singleKey, arrKeys, type, isPalette);
	}

    public static final void loadSpriteBatch(String resourceName, int[] keys,
		int[][] keys2, byte type, boolean isPalette) {
		// An empty key list loads nothing.
		if (keys.length <= 0)
			return;
		ResourceLoader loader = new ResourceLoader(resourceName);
		Resource[] resources = null;
		int count = keys.length;
		String[] paths = new String[count];
		// Type 2 reads key + ".sprite", and types 1 and 3 read key + ".png", so key 12 gives
		// "12.png".
		String ext = type == 2 ? ".sprite" : ".png";
		for (int i = 0; i < count; i++) {
			paths[i] = new StringBuffer().append(keys[i]).append(ext).toString();
		}
		resources = loader.loadResources(paths);
		IntHashtable paletteTable = new IntHashtable();
		// Palettes are only used for images.
		if (keys2 != null && type == 1) {
			loadPalettes(keys2, paletteTable);
		}
		for (int i = 0; i < count; i++) {
			int[] subKeys;
			switch (type) {
				case 1:
					// Without a palette list, the image is stored under packKey(key, 0), where
					// loadImage and loadFrame look.
					if (keys2 == null || keys2[i] == null) {
						store(resources[i].getImage(), (byte)1, packKey(keys[i], 0), isPalette);
						break;
					}
					subKeys = keys2[i];
					for (int j = 0; j < subKeys.length; j++) {
						int key = subKeys[j];
						int packedKey = packKey(keys[i], key);
						// Palette key 0 is never loaded, so sub-key 0 stores the plain image.
						Resource palette = (Resource)paletteTable.get(key);
						Image2 image;
						if (palette == null) {
							image = resources[i].getImage();
						} else {
							image = resources[i].getImage(palette, false);
						}
						store(image, (byte)1, packedKey, isPalette);
					}
					break;
				case 2:
					SpriteView sprite = new SpriteView(resources[i]);
					store(sprite, (byte)2, keys[i], isPalette);
					break;
				case 3:
					Object frameData = resources[i].getImage(true);
					store(frameData, (byte)3, keys[i], isPalette);
					break;
			}
		}
	}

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

		// Deduplicated so each palette file is read once, even when several groups share it.
		int[] uniqueKeys = ArrayUtil.toIntArray(paletteKeys);
		if (uniqueKeys.length == 0) {
			return;
		}
		String[] paths = new String[uniqueKeys.length];

		for (int i = 0; i < paths.length; i++) {
			paths[i] = new StringBuffer().append(uniqueKeys[i]).append(".plte").toString();
		}

		Resource[] resources = loader.loadResources(paths);
		// Relies on resources coming back in the same order as paths.
		for (int i = 0; i < resources.length; i++) {
			int key = uniqueKeys[i];
			Resource resource = resources[i];
			target.put(key, resource);
		}
	}

	/**
	 * Example: key 12 with sub-key 3 gives 12003. Keys stay distinct only while key2 is within
	 * 0..999.
	 */
	private static final int packKey(int key, int key2) {
		return (key * 1000 + key2);
	}
}
