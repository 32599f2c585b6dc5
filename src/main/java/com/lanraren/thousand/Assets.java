/*
 * Queues the game's textures, card faces, localized message bundle and bitmap fonts on one libGDX
 * AssetManager, and frees them all through dispose. load() only queues the assets, so the owner
 * must keep calling manager.update() or call finishLoading() before fetching anything from the
 * public manager by the same path strings. setLocale swaps the message bundle in place under the
 * same path, so the same wait applies before the new bundle can be read. After dispose nothing
 * taken from the manager may be used.
 */
package com.lanraren.thousand;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

public class Assets implements Disposable {

	/**
	 * Public so screens can fetch loaded assets directly by the path strings used in load().
	 */
	public final AssetManager manager = new AssetManager();
	/**
	 * One parameter object shared by every texture load, so all textures get the same mipmap and
	 * filter settings set at the top of load().
	 */
	private final TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();

	@Override
	public void dispose() {
		manager.dispose();
	}

	public void load() {
		// Mipmaps are needed for the MipMapLinearNearest min filter, which filters linearly within
		// the nearest mipmap level when images are drawn smaller. The Nearest mag filter keeps
		// pixels sharp when they are drawn larger.
		param.genMipMaps = true;
		param.minFilter = Texture.TextureFilter.MipMapLinearNearest;
		param.magFilter = Texture.TextureFilter.Nearest;

		manager.load("img/bg.png", Texture.class, param);
		manager.load("img/menu_bg.png", Texture.class, param);
		manager.load("img/white_bg.png", Texture.class, param);
		manager.load("img/options.png", Texture.class, param);
		manager.load("img/message.png", Texture.class, param);
		manager.load("img/message_red.png", Texture.class, param);
		manager.load("img/checkbox_on.png", Texture.class, param);
		manager.load("img/checkbox_off.png", Texture.class, param);
		manager.load("img/button_up.png", Texture.class, param);
		manager.load("img/button_down.png", Texture.class, param);
		manager.load("img/small_button_up.png", Texture.class, param);
		manager.load("img/small_button_down.png", Texture.class, param);
		manager.load("img/trick_button_up.png", Texture.class, param);
		manager.load("img/trick_button_down.png", Texture.class, param);
		manager.load("img/gold_laurel_wreath.png", Texture.class, param);
		manager.load("img/silver_laurel_wreath.png", Texture.class, param);
		manager.load("img/brown_laurel_wreath.png", Texture.class, param);
		manager.load("img/border.png", Texture.class, param);
		manager.load("img/blank_image.png", Texture.class, param);
		manager.load("img/card_back_red.png", Texture.class, param);
		manager.load("img/dialog.png", Texture.class, param);
		manager.load("img/bomb.png", Texture.class, param);
		manager.load("img/barrel.png", Texture.class, param);
		manager.load("img/bolt.png", Texture.class, param);
		manager.load("img/hearts.png", Texture.class, param);
		manager.load("img/diamonds.png", Texture.class, param);
		manager.load("img/clubs.png", Texture.class, param);
		manager.load("img/spades.png", Texture.class, param);

		// The deck holds six ranks (9, 10, ace, jack, king, queen) in four suits, so 6 × 4 = 24
		// card textures are queued.
		manager.load("img/deck/9_of_clubs.png", Texture.class, param);
		manager.load("img/deck/9_of_diamonds.png", Texture.class, param);
		manager.load("img/deck/9_of_hearts.png", Texture.class, param);
		manager.load("img/deck/9_of_spades.png", Texture.class, param);

		manager.load("img/deck/10_of_clubs.png", Texture.class, param);
		manager.load("img/deck/10_of_diamonds.png", Texture.class, param);
		manager.load("img/deck/10_of_hearts.png", Texture.class, param);
		manager.load("img/deck/10_of_spades.png", Texture.class, param);

		manager.load("img/deck/ace_of_clubs.png", Texture.class, param);
		manager.load("img/deck/ace_of_diamonds.png", Texture.class, param);
		manager.load("img/deck/ace_of_hearts.png", Texture.class, param);
		manager.load("img/deck/ace_of_spades.png", Texture.class, param);

		manager.load("img/deck/jack_of_clubs.png", Texture.class, param);
		manager.load("img/deck/jack_of_diamonds.png", Texture.class, param);
		manager.load("img/deck/jack_of_hearts.png", Texture.class, param);
		manager.load("img/deck/jack_of_spades.png", Texture.class, param);

		manager.load("img/deck/king_of_clubs.png", Texture.class, param);
		manager.load("img/deck/king_of_diamonds.png", Texture.class, param);
		manager.load("img/deck/king_of_hearts.png", Texture.class, param);
		manager.load("img/deck/king_of_spades.png", Texture.class, param);

		manager.load("img/deck/queen_of_clubs.png", Texture.class, param);
		manager.load("img/deck/queen_of_diamonds.png", Texture.class, param);
		manager.load("img/deck/queen_of_hearts.png", Texture.class, param);
		manager.load("img/deck/queen_of_spades.png", Texture.class, param);

		// English is the default. Polish is used only when the default locale equals pl_PL
		// exactly, because Locale.equals compares language, country and variant, so a device set
		// to plain "pl" with no country still gets English.
		I18NBundleLoader.I18NBundleParameter i18NBundleParameter = new I18NBundleLoader.I18NBundleParameter(Locale.ENGLISH);
		if (Locale.getDefault().equals(new Locale("pl", "PL"))) {
			i18NBundleParameter = new I18NBundleLoader.I18NBundleParameter(new Locale("pl", "PL"));
		}
		manager.load("i18n/messages", I18NBundle.class, i18NBundleParameter);

		// Fonts use Linear filtering without mipmaps, unlike the textures above.
		BitmapFontLoader.BitmapFontParameter fontParameter = new BitmapFontLoader.BitmapFontParameter();
		fontParameter.minFilter = Texture.TextureFilter.Linear;
		fontParameter.magFilter = Texture.TextureFilter.Linear;
		// Four font sizes are queued, each from its own .fnt file.
		manager.load("generated-fonts/48_font48.fnt", BitmapFont.class, fontParameter);
		manager.load("generated-fonts/54_font54.fnt", BitmapFont.class, fontParameter);
		manager.load("generated-fonts/60_font60.fnt", BitmapFont.class, fontParameter);
		manager.load("generated-fonts/80_font80.fnt", BitmapFont.class, fontParameter);

	}

	public void setLocale(Locale newLocale) {
		// The old bundle is unloaded before the same path is queued again with the new locale
		// parameter. The new bundle can only be read once the manager has finished this load.
		manager.unload("i18n/messages");
		I18NBundleLoader.I18NBundleParameter parameter = new I18NBundleLoader.I18NBundleParameter(newLocale);
		manager.load("i18n/messages", I18NBundle.class, parameter);
	}

}
