/*
 * Builds the Assets object for one level number: each switch case creates that level's objects and
 * hands them to Assets.init, then a shared checkpoint, if one is set, moves the player and
 * restores doors. Cases 0, 4, 6 and 7 build a Cutscene from an array of drawable IDs and pass null
 * for every other slot. Cases 1, 2 and 3 build enemies, statics, a player, a gradient, a
 * background read from a .tmx file and a button. Case 5 also builds a BossOne and passes it
 * through the eight-argument init. A level outside 0 to 7 matches no case, so the returned Assets
 * has had no init call.
 */
package com.android.offswitch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sybebex.offswitch.R;

/**
 * This is the class where each level within the game is laid out
 *
 * {@link Assets} class to configure each level.
 */
public class Levels {

	/**
	 * Kept from construction and used on every fetchAssets call to decode bitmaps and to build
	 * each Assets and Player.
	 */
	private Resources res;
	/**
	 * Equal to the highest case label in fetchAssets, the case that builds a one-image cutscene.
	 */
	public static final int LAST_LEVEL = 7;
	/**
	 * Shared by every Levels instance and by Offswitch, which sets it to null when a level is
	 * skipped. Null means no checkpoint. Otherwise fetchAssets reads indices 0, 1 and 2, so a
	 * non-null array needs at least three entries.
	 */
	public static int checkpoint[] = null;
	public Levels(final Resources res) {
		this.res = res;
	}

	/**
	 * This method return the level for the next level for the game. Assets for
	 * each level are loaded here.
	 */
	public Assets fetchAssets(int level) {

		// A new Assets is made on each call, so every level starts from fresh objects and every
		// bitmap below is decoded again on each fetch.
		Assets assets = new Assets(res);

		switch (level) {
		case 0:
			// Cutscene
			int[] titleIDs = {R.drawable.title_screen_beta_01, R.drawable.world_1_scene_1_v10001, R.drawable.world_1_scene_1_v10002};
			Cutscene titleScene = new Cutscene(assets, titleIDs);
			// Only the cutscene slot is filled; gradient, background, player, button and both
			// object lists are null.
			assets.init(null, null, null, null, null, null, titleScene);
			break;
		case 1:
			// Sheep Object Set
			int sheepHeight = 32, sheepWidth = 42, sheepCols = 12, sheepFrames = 12, speed = 50;
			// After the type, the arguments follow the local names: height 32, width 42, 12
			// columns and 12 frames, then two position values and a speed. Each position here is a
			// count times 32, so 17 * 32 gives 544 and 60 * 32 gives 1920. Most sheep get -50 as
			// their speed, while sheep4 gets +50.
			Enemy sheep0 = new Enemy(assets, Enemy.SLIME, sheepHeight, sheepWidth, sheepCols, sheepFrames, 17  * 32, 60 * 32, -speed, 0);
			Enemy sheep1 = new Enemy(assets, Enemy.SLIME, sheepHeight, sheepWidth, sheepCols, sheepFrames, 27 * 32, 56 * 32, -speed, 0);
			Enemy sheep2 = new Enemy(assets, Enemy.SLIME, sheepHeight, sheepWidth, sheepCols, sheepFrames, 47 * 32, 33 * 32, -speed, 0);
			Enemy sheep3 = new Enemy(assets, Enemy.SLIME, sheepHeight, sheepWidth, sheepCols, sheepFrames, 10 * 32, 28 * 32, -speed, 0);
			Enemy sheep4 = new Enemy(assets, Enemy.SLIME, sheepHeight, sheepWidth, sheepCols, sheepFrames, 19 * 32, 28 * 32, speed, 0);
			Enemy sheep5 = new Enemy(assets, Enemy.SLIME, sheepHeight, sheepWidth, sheepCols, sheepFrames, 35 * 32, 19 * 32, -speed, 0);
			// Effect Object Set
			int effectHeight = 135, effectWidth = 135, effectCols = 22, effectFrames = 22; speed = 144;
			// speed was reassigned to 144 on the line above, so the wind enemies get 144 where the
			// sheep got 50. This call uses the twelve-argument form with two further values, 26 *
			// 32 = 832 and 41 * 32 = 1312, which wind1 leaves out. Some positions, such as 1145,
			// are plain numbers rather than multiples of 32.
			Enemy wind0 = new Enemy(assets, Enemy.STINGER, effectHeight, effectWidth, effectCols, effectFrames, 30 * 32, 1145, speed, 0, 26 * 32, 41 * 32);
			Enemy wind1 = new Enemy(assets, Enemy.STINGER, effectHeight, effectWidth, effectCols, effectFrames, 35 * 32, 57, speed, 0);
			// Signal Object Set
			int signalHeight = 33, signalWidth = 64, signalCols = 5, signalFrames = 24, change = 0;
			// change is 0, so every signal gets a zero speed argument. Its frame count of 24 is
			// larger than its column count of 5.
			Enemy signal0 = new Enemy(assets, Enemy.LIGHT_TRAP, signalHeight, signalWidth, signalCols, signalFrames, 30 * 32, 639, change, 0);
			Enemy signal1 = new Enemy(assets, Enemy.LIGHT_TRAP, signalHeight, signalWidth, signalCols, signalFrames, 40 * 32, 639, change, 0);
			Enemy signal2 = new Enemy(assets, Enemy.LIGHT_TRAP, signalHeight, signalWidth, signalCols, signalFrames, 34 * 32, 383, change, 0);
			// Player Object Set
			Player player = new Player(assets, res, 2 * 32, 1818);
			// Environment Object Set
			Gradient grad1 = new Gradient(assets, BitmapFactory.decodeResource(res, R.drawable.world_01_parralax_v1_0001));
			// The background is loaded from a map file named by a string, unlike the other
			// objects, which take decoded drawables.
			Background back1 = new Background(assets, "level_101_v2.tmx");
			Button button1 = new Button(assets, BitmapFactory.decodeResource(res, R.drawable.world_01_buttons_v1));
			//Environment Static Object Set
			Bitmap levers1 = BitmapFactory.decodeResource(res, R.drawable.switches_world01_v1_46x61);
			// The two size values are the figures in the drawable's name in reverse order:
			// door_v2_40x64 is passed as 64 then 40. The gate, lever and checkpoint calls follow
			// the same pattern, for example gate_v1_64x208 as 208 then 64.
			Static activate_level_two = new Static(assets, BitmapFactory.decodeResource(res, R.drawable.door_v2_40x64), Static.DOOR, 64, 40, 47 * 32, 59 * 32);
			Static gate     = new Static(assets, BitmapFactory.decodeResource(res, R.drawable.gate_v1_64x208), Static.GATE, 208, 64, 16 * 32, 440);
			// The last argument, what the lever switches, differs per lever. The bare constructors of gate
			// and door take no such value.
			Static lever0 = new Static(assets, levers1, Static.LEVER, 61, 46, 15 * 32, 1667, Enemy.SLIME);
			Static lever1 = new Static(assets, levers1, Static.LEVER, 61, 46, 17 * 32, 67, Static.DOOR);
			Static lever2 = new Static(assets, levers1, Static.LEVER, 61, 46, 43 * 32, 1187, Enemy.STINGER);
			Static lever3 = new Static(assets, levers1, Static.LEVER, 61, 46, 1 * 32, 643, Static.GATE);
			Static checkpoint = new Static(assets, BitmapFactory.decodeResource(res, R.drawable.checkpoint_active_v01_32x64), Static.CHECKPOINT, 64, 32, 20 * 32, 18 * 32);
			// Load objects into current level
			Enemy[] enemyList1 = {sheep0, sheep1, sheep2, sheep3, sheep4, sheep5, wind0, wind1, signal0, signal1, signal2};
			Static[] staticList1 = {activate_level_two, lever0, lever1, lever2, lever3, gate, checkpoint};
			// The cutscene slot is null here, the reverse of the cutscene cases.
			assets.init(grad1, back1, player, button1, enemyList1, staticList1, null);
			break;
		case 2:
			// Sheep Object Set
			sheepHeight = 32; sheepWidth = 42; sheepCols = 12; sheepFrames = 12; speed = 50;
			Enemy sheep6 = new Enemy(assets, Enemy.SLIME, sheepHeight, sheepWidth, sheepCols, sheepFrames, 11 * 32, 12 * 32, -speed, 0);
			Enemy sheep7 = new Enemy(assets, Enemy.SLIME, sheepHeight, sheepWidth, sheepCols, sheepFrames, 17 * 32, 12 * 32, speed, 0);
			Enemy sheep9 = new Enemy(assets, Enemy.SLIME, sheepHeight, sheepWidth, sheepCols, sheepFrames, 59  * 32, 11 * 32, -speed, 0);
			// Effect Object Set
			effectHeight = 135; effectWidth = 135; effectCols = 22; effectFrames = 22; speed = 144;
			// wind3 and wind4 start from the same value, 953, but get opposite speeds, +144 and
			// -144. Both use the twelve-argument form.
			Enemy wind3 = new Enemy(assets, Enemy.STINGER, effectHeight, effectWidth, effectCols, effectFrames, 16 * 32, 953, speed, 0, 9  * 32, 45 * 32);
			Enemy wind4 = new Enemy(assets, Enemy.STINGER, effectHeight, effectWidth, effectCols, effectFrames, 35 * 32, 953, -speed, 0, 9 * 32, 41 * 32);
			Enemy wind5 = new Enemy(assets, Enemy.STINGER, effectHeight, effectWidth, effectCols, effectFrames, 65 * 32, 89, speed, 0, 51 * 32, 74 * 32);
			// Signal Object Set
			signalHeight = 33; signalWidth = 64; signalCols = 5; signalFrames = 24; change = 0;
			// Three signals share 863 and four share 1311, with only the first value changing, for
			// example 20 * 32 = 640 and 15 * 32 = 480.
			Enemy signal3 = new Enemy(assets, Enemy.LIGHT_TRAP, signalHeight, signalWidth, signalCols, signalFrames, 20 * 32, 863, change, 0);
			Enemy signal4 = new Enemy(assets, Enemy.LIGHT_TRAP, signalHeight, signalWidth, signalCols, signalFrames, 15 * 32, 863, change, 0);
			Enemy signal5 = new Enemy(assets, Enemy.LIGHT_TRAP, signalHeight, signalWidth, signalCols, signalFrames, 10 * 32, 863, change, 0);
			Enemy signal6 = new Enemy(assets, Enemy.LIGHT_TRAP, signalHeight, signalWidth, signalCols, signalFrames, 14 * 32, 1311, change, 0);
			Enemy signal7 = new Enemy(assets, Enemy.LIGHT_TRAP, signalHeight, signalWidth, signalCols, signalFrames, 16 * 32, 1311, change, 0);
			Enemy signal8 = new Enemy(assets, Enemy.LIGHT_TRAP, signalHeight, signalWidth, signalCols, signalFrames, 23 * 32, 1311, change, 0);
			Enemy signal9 = new Enemy(assets, Enemy.LIGHT_TRAP, signalHeight, signalWidth, signalCols, signalFrames, 25 * 32, 1311, change, 0);
			// Player Object Set
			player = new Player(assets, res, 2 * 32, 122);
			// Environment Object Set
			grad1 = new Gradient(assets, BitmapFactory.decodeResource(res, R.drawable.world_01_parralax_v1_0002));
			Background back2 = new Background(assets, "level_102_v2.tmx");
			button1 = new Button(assets, BitmapFactory.decodeResource(res, R.drawable.world_01_buttons_v1));
			// Environment Static Object Set
			Bitmap levers2 = BitmapFactory.decodeResource(res, R.drawable.switches_world01_v1_46x61);
			// The door object has the same sizes as in case 1 but is placed at 71 * 32 = 2272 and
			// 8 * 32 = 256.
			Static activate_level_three = new Static(assets, BitmapFactory.decodeResource(res, R.drawable.door_v2_40x64), Static.DOOR, 64, 40, 71 * 32, 8 * 32);
			Static gate_a     = new Static(assets, BitmapFactory.decodeResource(res, R.drawable.gate_v1_64x208), Static.GATE, 208, 64, 10 * 32, 952);
			// As in case 1, each lever's last argument names a different target: the gate, a
			// stinger, then the door.
			Static back2_a = new Static(assets, levers2, Static.LEVER, 61, 46, 17 * 32, 579, Static.GATE);
			Static back2_b = new Static(assets, levers2, Static.LEVER, 61, 46, 41 * 32, 1283, Enemy.STINGER);
			Static back2_c = new Static(assets, levers2, Static.LEVER, 61, 46, 48 * 32, 163, Static.DOOR);
			Static checkpoint2 = new Static(assets, BitmapFactory.decodeResource(res, R.drawable.checkpoint_active_v01_32x64), Static.CHECKPOINT, 64, 32, 13 * 32, 34 * 32);
			// Load objects into current level
			Enemy[] enemyList2 = {sheep6, sheep7, sheep9, wind3, wind4, wind5, signal3, signal4, signal5, signal6, signal7, signal8, signal9};
			Static[] staticList2 = {activate_level_three, gate_a, back2_a, back2_b, back2_c, checkpoint2};
			assets.init(grad1, back2, player, button1, enemyList2, staticList2, null);
			break;
		case 3:
			// Case 3 declares new locals instead of reusing those from cases 1 and 2, and case 5
			// reuses these in turn.
			Bitmap levers3 = BitmapFactory.decodeResource(res, R.drawable.switches_world01_v1_46x61);
			Button btn1 = new Button(assets, BitmapFactory.decodeResource(res, R.drawable.world_01_buttons_v1));
			Gradient grad3 = new Gradient(assets, BitmapFactory.decodeResource(res, R.drawable.world_01_parralax_v1_0003));
			Background back3 = new Background(assets, "level_103_v1.tmx");
			// Unlike the other doors, this one uses the boss door drawable, with sizes 96 and 64
			// and an extra true argument.
			Static bossDoor_a = new Static(assets, BitmapFactory.decodeResource(res, R.drawable.boss_door_v1), Static.DOOR, 96, 64, 5 * 32, 7 * 32, true);
			Static activate_level_four_a = new Static(assets, levers3, Static.LEVER, 61, 46, 1 * 32, 1539, Enemy.STINGER);
			Player p3 = new Player(assets, res, 20 * 32, 2202);

			// cols3 is passed both as the column count and as the frame count, giving 12 and 12
			// for the sheep.
			int height3 = 32, width3 = 42, cols3 = 12, speed3 = 50;

			// Positions in this case are counts times 8 rather than 32: 88 * 8 gives 704 and 224 *
			// 8 gives 1792.
			Enemy sheep3_a = new Enemy(assets, Enemy.SLIME, height3, width3, cols3, cols3, 88  * 8, 224 * 8, speed3, 0);
			Enemy sheep3_b = new Enemy(assets, Enemy.SLIME, height3, width3, cols3, cols3, 44 * 8, 224 * 8, -speed3, 0);

			// Reassigned for the signals; setting speed3 to 0 gives them a zero speed, as change
			// did in cases 1 and 2.
			height3 = 33; width3 = 64; cols3 = 5; speed3 = 0;

			// The frame count is a literal 24 here, not cols3.
			Enemy signal3_a = new Enemy(assets, Enemy.LIGHT_TRAP, height3, width3, cols3, 24, 72  * 8, 1823, speed3, 0);
			Enemy signal3_b = new Enemy(assets, Enemy.LIGHT_TRAP, height3, width3, cols3, 24, 20  * 8, 1695, speed3, 0);
			Enemy signal3_c = new Enemy(assets, Enemy.LIGHT_TRAP, height3, width3, cols3, 24, 44  * 8, 1535, speed3, 0);
			Enemy signal3_d = new Enemy(assets, Enemy.LIGHT_TRAP, height3, width3, cols3, 24, 52  * 8, 1535, speed3, 0);
			Enemy signal3_e = new Enemy(assets, Enemy.LIGHT_TRAP, height3, width3, cols3, 24, 80  * 8, 1535, speed3, 0);
			Enemy signal3_f = new Enemy(assets, Enemy.LIGHT_TRAP, height3, width3, cols3, 24, 64  * 8, 1407, speed3, 0);

			// Reassigned for the two stingers: 22 columns and 22 frames, with a speed of 144.
			height3 = 135; width3 = 135; cols3 = 22; speed3 = 144;

			Enemy wall3 = new Enemy(assets, Enemy.STINGER, height3, width3, cols3, cols3, 48 * 8, 2009, speed3, 0, 32 * 8, 128 * 8);
			Enemy wall3_b = new Enemy(assets, Enemy.STINGER, height3, width3, cols3, cols3, 40 * 8, 1081, -speed3, 0, 32 * 8, 128 * 8);

			// Sized for exactly the ten enemies assigned below, so every index from 0 to 9 is
			// filled.
			Enemy[] enemy3 = new Enemy[10];
			enemy3[0] = sheep3_a;
			enemy3[1] = sheep3_b;
			enemy3[2] = wall3;
			enemy3[3] = wall3_b;
			enemy3[4] = signal3_a;
			enemy3[5] = signal3_b;
			enemy3[6] = signal3_c;
			enemy3[7] = signal3_d;
			enemy3[8] = signal3_e;
			enemy3[9] = signal3_f;

			// Declared here and reassigned in case 5, which reuses the name.
			Static[] staticList = new Static[2];
			staticList[0] = bossDoor_a;
			staticList[1] = activate_level_four_a;

			assets.init(grad3, back3, p3, btn1, enemy3, staticList, null);
			break;
		case 4:
			// An eight-image cutscene, passed to Cutscene the same way as the three images of case
			// 0.
			int[] titleIDs2 = {R.drawable.world_1_scene_2_v1_0001, R.drawable.world_1_scene_2_v1_0002, R.drawable.world_1_scene_2_v1_0003, R.drawable.world_1_scene_2_v1_0004, R.drawable.world_1_scene_2_v1_0005, R.drawable.world_1_scene_2_v1_0006, R.drawable.world_1_scene_2_v1_0007, R.drawable.world_1_scene_2_v1_0008};
			Cutscene titleScene2 = new Cutscene(assets, titleIDs2);
			assets.init(null, null, null, null, null, null, titleScene2);
			break;
		case 5:
			Bitmap levers4 = BitmapFactory.decodeResource(res, R.drawable.switches_world01_v1_46x61);
			// A second switch bitmap used only by the boss lever, separate from the levers4
			// bitmap.
			Bitmap bossLevers4 = BitmapFactory.decodeResource(res, R.drawable.switches_boss_v1_51x31);
			Player p4 = new Player(assets, res, 3 * 32, 666);
			Gradient grad4 = new Gradient(assets, BitmapFactory.decodeResource(res, R.drawable.world_01_parralax_v1_0004));
			Background back4 = new Background(assets, "world_01_boss_room_v3.tmx");

			Static lever4_a = new Static(assets, levers4, Static.LEVER, 61, 46, 2 * 32, 99, Enemy.STINGER);
			// Uses the boss switch bitmap with sizes 31 and 51 and Static.BOSS as its last
			// argument, where the other levers pass an enemy type or a static type.
			Static boss1 = new Static(assets, bossLevers4, Static.LEVER, 31, 51, 46 * 32, 737, Static.BOSS);

			// Level Setup
			btn1 = new Button(assets, BitmapFactory.decodeResource(res, R.drawable.world_01_buttons_v1));

			// Assigned, not declared: height3 and the others come from case 3, whose initializers
			// do not run when level is 5.
			height3 = 32; width3 = 42; cols3 = 12; speed3 = 50;

			Enemy boss1_shoot2 = new Enemy(assets, Enemy.SLIME, height3, width3, cols3, cols3, 8   * 32, 12 * 32, -speed3, 0);

			height3 = 135; width3 = 135; cols3 = 22; speed3 = 144;

			Enemy boss1_shoot2_b = new Enemy(assets, Enemy.STINGER, height3, width3, cols3, cols3, 9 * 32, 185, -speed3, 0, 7 * 32, 17 * 32);
			Enemy boss1_shoot2_c = new Enemy(assets, Enemy.STINGER, height3, width3, cols3, cols3, 8 * 32, 25, -speed3, 0, 5 * 32, 15 * 32);

			// Built from the assets alone and passed only through the eight-argument init below.
			Boss boss_primary = new BossOne(assets);

			// Sized for the three enemies set below: one sheep and two stingers.
			Enemy[] enemy4 = new Enemy[3];
			enemy4[0] = boss1_shoot2;
			enemy4[1] = boss1_shoot2_b;
			enemy4[2] = boss1_shoot2_c;

			staticList = new Static[2];
			staticList[0] = lever4_a;
			staticList[1] = boss1;

			// The eight-argument init adds the boss after the null cutscene slot, while every
			// other case uses seven arguments.
			assets.init(grad4, back4, p4, btn1, enemy4, staticList, null, boss_primary);
			break;
		case 6:
			// A six-image cutscene built the same way as the ones in cases 0 and 4.
			int[] titleIDs3 = {R.drawable.os_world_01_scene_03_v01_0001, R.drawable.os_world_01_scene_03_v01_0002, R.drawable.os_world_01_scene_03_v01_0003, R.drawable.os_world_01_scene_03_v01_0004, R.drawable.os_world_01_scene_03_v01_0005, R.drawable.os_world_01_scene_03_v01_0006 };
			Cutscene titleScene3 = new Cutscene(assets, titleIDs3);
			assets.init(null, null, null, null, null, null, titleScene3);
			break;
		case 7:
			// A one-image cutscene. Its case number equals LAST_LEVEL.
			int[] titleIDs4 = {R.drawable.you_win};
			Cutscene titleScene4 = new Cutscene(assets, titleIDs4);
			assets.init(null, null, null, null, null, null, titleScene4);
			break;
		}

		// Runs after the switch, so a stored checkpoint overrides the start position passed to the
		// Player constructor in that level's case.
		if(checkpoint != null){
			// Both the integer fields and the Precise fields get the same values, so the two stay
			// equal at the checkpoint.
			assets.getPlayer().xPos = checkpoint[0];
			assets.getPlayer().yPos = checkpoint[1];
			assets.getPlayer().xPosPrecise = checkpoint[0];
			assets.getPlayer().yPosPrecise = checkpoint[1];
			// realign is called only after all four position fields hold the checkpoint values,
			// and setDoors runs after it.
			assets.realign();
			assets.setDoors(checkpoint[2]);
		}
		
		return assets;
	}
}
