/*
 * Fills a layout group with the tiles of one room. Each build method first calls fillGrid64 or
 * fillGrid48, which resize manager through initGrid and cover every cell with the same floor
 * region. It then places more regions, and sometimes Cooldown animations, over chosen cells
 * through placeSprite. Positions are cell corners in pixels, with 64 per cell except the
 * corridor's 48. placeSprite adds each image to manager but takes its margins from the builder it
 * is called on, so the two agree only when manager is this builder or shares its margins.
 */
package app.widget;

import app.assets.Assets;
import app.gameplay.GameScreen;
import app.match3.Cooldown;
import app.store.GameSettings;

@SuppressWarnings({"ExtractMethodRecommender", "SameParameterValue"})
public class LevelLayoutBuilder extends Group {
	private float tileSize;

	// Calls initGrid on manager before any tile is placed, then fills every column and row with
	// region 246, inset 1 on each side, so each tile is 62 by 62.
	private void fillGrid64(Assets resources, LevelLayoutBuilder manager, int columns, int rows) {
		manager.initGrid(64, columns, rows);
		for (int x = 0; x < columns; ++x)
			for (int y = 0; y < rows; ++y)
				placeSprite(resources, manager, 246, x * 64f, y * 64f, 64, 64, 1);
	}

	// Same as fillGrid64 with 48-pixel cells, so each floor tile is 46 by 46.
	private void fillGrid48(Assets resources, LevelLayoutBuilder manager, int columns, int rows) {
		manager.initGrid(48, columns, rows);
		for (int x = 0; x < columns; ++x)
			for (int y = 0; y < rows; ++y)
				placeSprite(resources, manager, 246, x * 48f, y * 48f, 48, 48, 1);
	}

	public void buildSpawnRoom(Assets resources, LevelLayoutBuilder manager, int spawnVariant) {
		// Variants above 2 fall back to 0, so for non-negative variants the last region id stays
		// within 207 to 209.
		if (spawnVariant > 2) spawnVariant = 0;
		fillGrid64(resources, manager, 3, 3);
		// Region 247 covers the third row's middle cell at full width but only 54 high.
		placeSprite(resources, manager, 247, 64, 128, 64, 54, 0);
		// Middle cell of the 3 by 3 grid; its region comes from GameScreen.getTileIndex with the
		// current gem setting.
		ImageActor plate = placeSprite(resources, manager,
				GameScreen.getTileIndex(spawnVariant + 1, 0, GameSettings.getInstance().getGems()), 64, 64, 64, 64, 0);
		if (plate != null) {
			plate.setAnimation(new Cooldown(4f, 2.5f));
			plate.animated = true;
			plate.setSlideY(64);
		}
		// Region spawnVariant + 207 is 32 high at y 192, just past the grid's 192 height.
		placeSprite(resources, manager, spawnVariant + 207, 64, 192, 64, 32, 0);
	}

	public void buildTwinPillarRoom(Assets resources, LevelLayoutBuilder manager, int variant) {
		fillGrid64(resources, manager, 4, 3);
		// The pillars sit in the second and third of four columns in the middle row, shrunk to 48
		// by inset 8.
		ImageActor pillar = placeSprite(resources, manager, 241, 64, 64, 64, 64, 8);
		if (pillar != null) {
			pillar.setAnimation(new Cooldown(3f, 2.5f));
			// The two pillars get opposite slideX values, 64 and -64.
			pillar.setSlideX(64);
		}
		pillar = placeSprite(resources, manager, 242, 128, 64, 64, 64, 8);
		if (pillar != null) {
			pillar.setAnimation(new Cooldown(3f, 2.5f));
			pillar.setSlideX(-64);
		}
	}

	public void buildTallRoom(Assets resources, LevelLayoutBuilder manager, int variant) {
		fillGrid64(resources, manager, 3, 3);
		// Region 247 at y 74 with height 108 is centred at 128 and spans the second and third
		// rows, less 10 at each end.
		placeSprite(resources, manager, 247, 64, 74, 64, 108, 0);
		// Region 0 sits in the middle cell of the first row and slides 128, twice the spawn room's
		// 64.
		ImageActor plate = placeSprite(resources, manager, 0, 64, 0, 64, 64, 0);
		if (plate != null) {
			plate.setAnimation(new Cooldown(4f, 2.5f));
			plate.animated = true;
			plate.setSlideY(128);
		}
		placeSprite(resources, manager, 210, 64, 192, 64, 32, 0);
	}

	public void buildTargetRoom(Assets resources, LevelLayoutBuilder manager, int targetVariant) {
		fillGrid64(resources, manager, 3, 3);
		// Every row of the third column gets region 240.
		for (int y = 0; y < 3; ++y) placeSprite(resources, manager, 240, 128, y * 64f, 64, 64, 8);
		// Only variants 11, 17 and 15 add an overlay; variant 15's 128 square is centred at 64,64
		// and covers the first two rows of the first two columns.
		if (targetVariant == 11)
			placeSprite(resources, manager, 6, 64, 64, 64, 64, 0);
		else if (targetVariant == 17)
			placeSprite(resources, manager, 17, 64, 64, 64, 64, 0);
		else if (targetVariant == 15) placeSprite(resources, manager, 148, 0, 0, 128, 128, 0);
	}

	public void buildTriPillarRoom(Assets resources, LevelLayoutBuilder manager) {
		fillGrid64(resources, manager, 3, 3);
		for (int x = 0; x < 3; ++x) {
			ImageActor pillar = placeSprite(resources, manager, 240, x * 64f, 64, 64, 64, 8);
			// Only the third pillar animates, sliding -64.
			if (x == 2 && pillar != null) {
				// last pillar
				pillar.setAnimation(new Cooldown(3f, 2.5f));
				pillar.setSlideY(-64);
			}
		}
	}

	public void buildWideRoom(Assets resources, LevelLayoutBuilder manager) {
		// Six columns give a 384 by 192 room; the middle row holds region 240 in columns 0 to 3,
		// then 244 and 241.
		fillGrid64(resources, manager, 6, 3);
		for (int x = 0; x < 4; ++x)
			placeSprite(resources, manager, 240, x * 64f, 64, 64, 64, 8);
		placeSprite(resources, manager, 244, 256, 64, 64, 64, 8);
		placeSprite(resources, manager, 241, 320, 64, 64, 64, 8);
	}

	public void buildSmallRoom(Assets resources, LevelLayoutBuilder manager) {
		fillGrid64(resources, manager, 3, 3);
		placeSprite(resources, manager, 240, 0, 64, 64, 64, 8);
		placeSprite(resources, manager, 241, 64, 64, 64, 64, 8);
		placeSprite(resources, manager, 240, 128, 64, 64, 64, 8);
	}

	public void buildTallCorridor(Assets resources, LevelLayoutBuilder manager) {
		// Three columns by seven rows of 48 give 144 by 336; the middle column holds region 240 in
		// rows 0 to 4, then 244 and 245 in rows 5 and 6, all inset 4 to 40 by 40.
		fillGrid48(resources, manager, 3, 7);
		for (int y = 0; y < 5; ++y)
			placeSprite(resources, manager, 240, 48, y * 48f, 48, 48, 4);
		placeSprite(resources, manager, 244, 48, 240, 48, 48, 4);
		placeSprite(resources, manager, 245, 48, 288, 48, 48, 4);
	}

	public void buildCrossRoom(Assets resources, LevelLayoutBuilder manager) {
		fillGrid64(resources, manager, 3, 3);
		// Plus shape over the middle row and middle column, with region 245 at the centre.
		placeSprite(resources, manager, 250, 0, 64, 64, 64, 8);
		placeSprite(resources, manager, 245, 64, 64, 64, 64, 8);
		placeSprite(resources, manager, 248, 128, 64, 64, 64, 8);
		placeSprite(resources, manager, 249, 64, 0, 64, 64, 8);
		placeSprite(resources, manager, 247, 64, 128, 64, 64, 8);
	}

	public void buildLongRoom(Assets resources, LevelLayoutBuilder manager) {
		fillGrid64(resources, manager, 5, 3);
		// Columns 0 to 2 of the first row and column 2 of rows 1 and 2 form an L; the middle row
		// goes on with 244 and 243 in columns 3 and 4.
		for (int x = 0; x < 3; ++x)
			placeSprite(resources, manager, 240, x * 64f, 0, 64, 64, 8);
		placeSprite(resources, manager, 240, 128, 64, 64, 64, 8);
		placeSprite(resources, manager, 240, 128, 128, 64, 64, 8);
		placeSprite(resources, manager, 244, 192, 64, 64, 64, 8);
		placeSprite(resources, manager, 243, 256, 64, 64, 64, 8);
	}

	public void buildCrossRoomMirror(Assets resources, LevelLayoutBuilder manager) {
		fillGrid64(resources, manager, 3, 3);
		// Same plus shape as buildCrossRoom except for region 243 at the centre.
		placeSprite(resources, manager, 250, 0, 64, 64, 64, 8);
		placeSprite(resources, manager, 243, 64, 64, 64, 64, 8);
		placeSprite(resources, manager, 248, 128, 64, 64, 64, 8);
		placeSprite(resources, manager, 249, 64, 0, 64, 64, 8);
		placeSprite(resources, manager, 247, 64, 128, 64, 64, 8);
	}

	// The centre is the cell corner plus half the size, shifted by this builder's margins even
	// though the child is added to manager. The inset is taken off each side: 64 with inset 8
	// gives 48.
	public ImageActor placeSprite(Assets resources, LevelLayoutBuilder manager, int id, float x, float y, float w, float h, float inset) {
		ImageActor image = ImageActor.createImage(resources.getRegion(id),
				x + w / 2 + getMarginLeft(), y + h / 2 + getMarginBottom(),
				18, 0);
		float totalInset = inset * 2;
		image.setDimensions(w - totalInset, h - totalInset);
		manager.addChild(image);
		return image;
	}

	public void initGrid(float size, float columns, float rows) {
		// Disposes this group, then sizes it to columns by rows cells: 3 by 3 of 64 gives 192 by
		// 192.
		this.dispose();
		tileSize = size;
		this.setDimensions(columns * size, size * rows);
	}

	public void buildVariantRoom(Assets resources, LevelLayoutBuilder manager, int variant) {
		fillGrid64(resources, manager, 3, 3);
		for (int x = 0; x < 3; ++x) placeSprite(resources, manager, 240, x * 64f, 64, 64, 64, 8);
		// Only variants 14, 9 and 18 add a centre overlay; variant 18's y of 76.8 puts its centre
		// at 108.8 instead of 96.
		if (variant == 14)
			placeSprite(resources, manager, 200, 64, 64, 64, 64, 0);
		else if (variant == 9)
			placeSprite(resources, manager, 191, 64, 64, 64, 64, 0);
		else if (variant == 18)
			placeSprite(resources, manager, 221, 64, 76.8f, 64, 64, 0);
	}
}
