package com.raldavo.oreblitz;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.util.HorizontalAlign;

/**
 * The online top bar's energy: five slots, the m:ss countdown to the next point, and a plus button
 * that opens the fill energy dialog.
 */
public class EnergyBar extends Entity {

	private static final int MAX_SHOWN_ENERGY = 5;

	private Sprite[] mAvailableSprites = new Sprite[MAX_SHOWN_ENERGY];
	private Sprite[] mUnavailableSprites = new Sprite[MAX_SHOWN_ENERGY];
	private Text mCounterText;

	public EnergyBar(final OnlineMenuScene pOnlineMenuScene, TexturePackTextureRegionLibrary pMenuComponentSpritesheetTexturePackTextureRegionLibrary) {
		OreBlitzActivity context = OreBlitzActivity.getInstance();

		Sprite barBGSprite = new Sprite(0, 0, pMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("bar_energy_long.png"), 
				context.getVertexBufferObjectManager());
		this.attachChild(barBGSprite);

		// Each slot holds both icons; setEnergy only switches which one is visible.
		for (int i = 0; i < MAX_SHOWN_ENERGY; i++) {
			mUnavailableSprites[i] = new Sprite(8 + 34 * i, 10, pMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("energy_long_unavailable.png"), 
					context.getVertexBufferObjectManager());
			this.attachChild(mUnavailableSprites[i]);
			mAvailableSprites[i] = new Sprite(8 + 34 * i, 10, pMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("energy_long_available.png"), 
					context.getVertexBufferObjectManager());
			this.attachChild(mAvailableSprites[i]);
		}

		// "99:59" fixes the Text's capacity at 5 characters; the counter is at most 8:00.
		mCounterText = new Text(0, 18, context.getBigBrownFont(), "99:59",
				new TextOptions(HorizontalAlign.CENTER), context.getVertexBufferObjectManager());
		this.attachChild(mCounterText);
		mCounterText.setScale(0.7f);
		// Right side anchored near x = 255, left of the plus button at 260.
		mCounterText.setX(255 - mCounterText.getWidthScaled()*1.15f);

		OpacityButtonSprite plusButton = new OpacityButtonSprite(260, 17, pMenuComponentSpritesheetTexturePackTextureRegionLibrary.get("btn_plus_normal.png"), 
				context.getVertexBufferObjectManager(), new OpacityButtonSprite.OnClickListener() {

			@Override
			public void onClick(OpacityButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				OreBlitzActivity.getInstance().playButtonUpSound();
				pOnlineMenuScene.showFillEnergyDialog();

			}
		});

		this.attachChild(plusButton);
		pOnlineMenuScene.registerTouchArea(plusButton);
	}

	/**
	 * Shows min(pEnergy, 5) available slots. The countdown shows while energy is below 5 and
	 * pCounterSeconds is positive, e.g. 125 as "2:05".
	 */
	public void setEnergy(int pEnergy, int pCounterSeconds) {
		for (int i = 0; i < MAX_SHOWN_ENERGY; i++) {
			mAvailableSprites[i].setVisible(i < pEnergy);
			mUnavailableSprites[i].setVisible(i >= pEnergy);
		}

		if (pEnergy < MAX_SHOWN_ENERGY && pCounterSeconds > 0) {
			mCounterText.setText(pCounterSeconds / 60 + ":" + String.format("%02d", pCounterSeconds % 60));
			mCounterText.setX(255 - mCounterText.getWidthScaled()*1.15f);
			mCounterText.setVisible(true);
		} else {
			mCounterText.setVisible(false);
		}
	}

}
