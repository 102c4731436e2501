package com.raldavo.oreblitz;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;

/**
 * The online top bar's coin counter: CoinBarOffline with a plus button, laid out like GoldBar.
 */
public class CoinBar extends CoinBarOffline {

	public CoinBar(final StartMenuScene pStartMenuScene, TexturePackTextureRegionLibrary pMenuComponentSpritesheetTexturePackTextureRegionLibrary) {
		super(pMenuComponentSpritesheetTexturePackTextureRegionLibrary);
		OreBlitzActivity context = OreBlitzActivity.getInstance();

		// Right of the coin text, which ends near x = 105.
		OpacityButtonSprite plusButton = new OpacityButtonSprite(110, 17, pMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_plus_normal.png"), 
				context.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {

			@Override
			public void onClick(OpacityButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				OreBlitzActivity context = OreBlitzActivity.getInstance();
				context.playButtonUpSound();
				context.showUnavailableService();

			}
		});

		this.attachChild(plusButton);
		pStartMenuScene.registerTouchArea(plusButton);
	}

}
