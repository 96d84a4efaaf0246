/*
 * Loads the image frames for one attack effect into two fixed 34-slot arrays, choosing the set by
 * the value in level2, and can later empty both arrays. A caller assigns game, side and level2,
 * then calls loadImages. That method fills images with the effect frames and damageImages with the
 * hit frames. For each looped load it first writes the resource path into game.lastZone.
 * clearImages nulls every slot of both arrays, and since a load only overwrites the slots its case
 * names, clearing first keeps an earlier effect's frames out of the unused slots.
 */
import javax.microedition.lcdui.Image;

/**
 * No constructor is declared, so the fields must be assigned directly. Any case that writes
 * game.lastZone or reads game.unitTable dereferences game, so game must be set before loadImages
 * runs.
 */
public class AnimationPlayer{

	/**
	 * Shared with the rest of the program: loadImages writes lastZone on every looped load, and
	 * cases 3, 11 and 33 read unitTable and members through it.
	 */
	Game game;
	/**
	 * Only compared against 2, and only in cases 3, 11 and 33, where it helps choose the damage
	 * frames.
	 */
	int side;
	/**
	 * Selects the switch case in loadImages. Values with no case, such as 0, 34, 36 or anything
	 * above 40, fall to default and load nothing.
	 */
	int level2;
	/**
	 * Sized to the largest set: case 15 loads 6 + 5 + 23 = 34 frames and fills slots 0 to 33
	 * exactly.
	 */
	Image[] images = new Image[34];
	int frame;
	/**
	 * Holds at most six frames (cases 3, 11 and 33 use slots 0 to 5), but it shares the 34-slot
	 * bound that clearImages loops over.
	 */
	Image[] damageImages = new Image[34];

	//------------------------------------------------------
	//各レベルのアニメーション
	//------------------------------------------------------
	void loadImages(){
		// Shared loop counter for every case; each loop starts again at 0.
		int i;
		
		// Each case writes a fixed slot layout, built by adding a running offset to i. Code that
		// reads these arrays must use the same offsets, so inserting a frame in one loop shifts
		// every later slot of that case.
		switch (level2)
			{
			case	1:
			case	29:
				// Cases 1 and 29 use the layout beam 0-4, en_charge 5-8 and back_eff 9-11, and use
				// damage slots 0 and 1.
				for( i=0; i<5; i++)
					{
						// The path is stored in game.lastZone before the load. After this case it
						// still holds the last looped path, back_eff_2, because the fixed-path
						// damage loads below do not update it.
						game.lastZone=  "visual/eff/beam/beam_" + i;
						images[i] =ByteUtil.loadImage(game.lastZone);
					}
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/beam/en_charge_" + i;
						// The offset 5 skips the five beam frames just loaded.
						images[i+5] =ByteUtil.loadImage(game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/beam/back_eff_" + i;
						images[i+9] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	2:
				// Every path in case 2 is fixed, so game.lastZone is never written and keeps
				// whatever value it had before.
				images[0] =ByteUtil.loadImage( "visual/eff/missile/m_shot_0");
				images[1] =ByteUtil.loadImage( "visual/eff/missile/m_shot_1");
				images[2] =ByteUtil.loadImage( "visual/eff/missile/missile_booster_0");
				images[3] =ByteUtil.loadImage( "visual/eff/missile/missile_booster_1");
				images[4] =ByteUtil.loadImage( "visual/eff/missile/missile_lotate_0");
				images[5] =ByteUtil.loadImage( "visual/eff/missile/missile_lotate_1");
				images[6] =ByteUtil.loadImage( "visual/eff/missile/missile_lotate_2");
				images[7] =ByteUtil.loadImage( "visual/eff/missile/missile_lotate_3");
				images[8] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_0");
				images[9] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_1");
				images[10] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_2");
				images[11] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_3");
				images[12] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_4");
				// m_shot_2 sits in slot 13 after the smoke frames, not next to m_shot_0 and
				// m_shot_1 in slots 0 and 1.
				images[13] =ByteUtil.loadImage( "visual/eff/missile/m_shot_2");
				break;
			case	3:
			case	11:
			case	33:
				// Cases 3, 11 and 33 share booster frames 0-8 and dash frames 9-13. Case 33 also
				// adds spear frames 14-17.
				for( i=0; i<9; i++)
					{
						game.lastZone=  "visual/eff/booster/d_booster_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<5; i++)
					{
						// Only level 3 takes n_dash; levels 11 and 33 take assault_dash into the
						// same slots 9-13.
						if ( level2==3 )
							game.lastZone=  "visual/eff/booster/n_dash_" + i;
						else
							game.lastZone=  "visual/eff/booster/assault_dash_" + i;
						images[i+9] =ByteUtil.loadImage( game.lastZone);
					}
				// Slots 14-17 are written only for 33. For 3 and 11 they keep whatever they held
				// before this call.
				if ( level2==33 )
					{
						for( i=0; i<4; i++)
							{
								game.lastZone=  "visual/eff/spear/spear_lotate_" + i;
								images[i+14] =ByteUtil.loadImage( game.lastZone);
							}
					}
				
				// side 2 against a unit of attack type 13 uses the beam damage images
				if ( side==2 && game.unitTable.UnitClass(game.members.getAt(1)).attackType==13 )
					{
						// Because && short-circuits, the unit lookup through game.members and
						// game.unitTable runs only when side is 2. This branch fills only damage
						// slots 0 and 1.
						damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
						damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
					}
				else
					{
						// The other branch fills six damage slots: dash_Damage frames in 0-3 and
						// sword frames in 4 and 5.
						for( i=0; i<4; i++)
							{
								game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
								damageImages[i] = ByteUtil.loadImage(  game.lastZone);
							}
						damageImages[4] = ByteUtil.loadImage(  "visual/eff/spear/sword_Damage_0");
						damageImages[5] = ByteUtil.loadImage(  "visual/eff/spear/sword_Damage_1");
					}
				break;
			case	4:
				// Beam frames go in out of numeric order: slot 0 gets beam_2, slot 1 gets beam_4
				// and slot 2 gets beam_3.
				images[0] =ByteUtil.loadImage( "visual/eff/beam/beam_2");
				images[1] =ByteUtil.loadImage( "visual/eff/beam/beam_4");
				images[2] =ByteUtil.loadImage( "visual/eff/beam/beam_3");
				for( i=0; i<5; i++)
					{
						game.lastZone=  "visual/eff/beam/red_energy_" + i;
						// Red energy frames fill slots 3-7, and back_eff then fills slots 8-10.
						images[i+3] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/beam/back_eff_" + i;
						images[i+8] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	5:
				// Case 5 uses the layout cannon 0-2 and energy 3-8, with lightning frames as its
				// damage images.
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/beam/beam_cannon_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<6; i++)
					{
						game.lastZone=  "visual/eff/beam/energy_" + i;
						images[i+3] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/lightning_10");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/lightning_11");
				break;
			case	6:
				// Case 6 loads just two effect frames and two gun damage frames.
				images[0] =ByteUtil.loadImage( "visual/eff/beam/beat_effect");
				images[1] =ByteUtil.loadImage( "visual/eff/beam/beat");
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/gun_damage_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/gun_damage_1");
				break;
			case	7:
				// Cannon shot frames fill slots 0-5, and the bazooka frame follows in slot 6.
				for( i=0; i<6; i++)
					{
						game.lastZone=  "visual/eff/bazooka/cannon_shot_effect_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				images[6] =ByteUtil.loadImage( "visual/eff/bazooka/bazooka");
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	8:
			case	20:
			case	24:
			case	25:
			case	26:
			case	35:
				// Levels 8, 20, 24, 25, 26 and 35 share energy frames 0-6 and small beam frames
				// 7-9.
				for( i=0; i<7; i++)
					{
						game.lastZone=  "visual/eff/beam/energy_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/beam/small_beam_" + i;
						images[i+7] =ByteUtil.loadImage( game.lastZone);
					}
				// Only level 20 adds blast background frames in slots 10-12. For the other levels
				// those slots are left untouched.
				if ( level2==20 )
					{
						for( i=0; i<3; i++)
							{
								game.lastZone=  "visual/eff/blast/blast_back_effact_" + i;
								images[i+10] =ByteUtil.loadImage( game.lastZone);
							}
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/lightning_10");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/lightning_11");
				break;
			case	9:
				// Case 9 uses the layout charging 0-8, fire_ready 9-13 and thunder 14-25.
				for( i=0; i<9; i++)
					{
						game.lastZone=  "visual/eff/electric/electric_charging_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<5; i++)
					{
						game.lastZone=  "visual/eff/electric/fire_ready_" + i;
						images[i+9] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<12; i++)
					{
						game.lastZone=  "visual/eff/electric/thunder_" + i;
						images[i+14] =ByteUtil.loadImage( game.lastZone);
					}
				
				// The fixed frames continue at slot 26 because the thunder loop ended at 14 + 11 =
				// 25.
				images[26] =ByteUtil.loadImage( "visual/eff/electric/lightning_9");
				images[27] =ByteUtil.loadImage( "visual/eff/electric/lightning_9_0");
				images[28] =ByteUtil.loadImage( "visual/eff/electric/thunder_12");
				images[29] =ByteUtil.loadImage( "visual/eff/electric/thunder_13");
				
				// Damage frames come from the electric folder rather than the damage folder.
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/electric/thunder_damage_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/electric/thunder_damage_1");
				break;
			case	10:
				// Case 10 uses the layout charge 0-3, thunder 4-17 and background 18-21, for 22
				// frames in all.
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/sonicboom/sonic_charge_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<14; i++)
					{
						game.lastZone=  "visual/eff/sonicboom/sonic_thunder_" + i;
						images[i+4] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/sonicboom/sonic_back_effect_" + i;
						images[i+18] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/electric/thunder_damage_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/electric/thunder_damage_1");
				break;
			case	12:
				// Case 12 uses the layout fire ball 0-2, burn 3-10 and crystal 11-13.
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/firetenter/fire_ball_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<8; i++)
					{
						game.lastZone=  "visual/eff/firetenter/fire_burn_" + i;
						images[i+3] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/firetenter/fire_crystal_" + i;
						images[i+11] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	13:
				// Case 13 loads only seven typhoon frames, with four dash damage frames instead of
				// the usual two.
				for( i=0; i<7; i++)
					{
						game.lastZone=  "visual/eff/thunderstorm/typhoon_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
						damageImages[i] = ByteUtil.loadImage(  game.lastZone);
					}
				break;
			case	14:
			case	23:
				// Levels 14 and 23 use the layout blast 0-9, background 10-12, charge 13-15, fire
				// 16-17 and guide 18-24.
				for( i=0; i<10; i++)
					{
						game.lastZone=  "visual/eff/blast/blast_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/blast/blast_back_effact_" + i;
						images[i+10] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/blast/blast_charge_" + i;
						images[i+13] =ByteUtil.loadImage( game.lastZone);
					}
				images[16] =ByteUtil.loadImage( "visual/eff/blast/blast_fire_0");
				images[17] =ByteUtil.loadImage( "visual/eff/blast/blast_fire_1");
				for( i=0; i<7; i++)
					{
						game.lastZone=  "visual/eff/blast/blast_guide_effact_" + i;
						images[i+18] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/lightning_10");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/lightning_11");
				break;
			case	15:
				// The case with the largest set: its three loops end at slot 11 + 22 = 33, the
				// last index, so one more frame would throw ArrayIndexOutOfBoundsException.
				for( i=0; i<6; i++)
					{
						game.lastZone=  "visual/eff/firewall/effact_fire_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<5; i++)
					{
						game.lastZone=  "visual/eff/firewall/fire_charge_" + i;
						images[i+6] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<23; i++)
					{
						game.lastZone=  "visual/eff/firewall/fire_wall_" + i;
						images[i+11] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	16:
				// Case 16 mixes frames from the sonicboom and blast folders. None of these loads
				// go through game.lastZone.
				images[0] =ByteUtil.loadImage( "visual/eff/sonicboom/sonic_charge_0");
				images[1] =ByteUtil.loadImage( "visual/eff/sonicboom/sonic_charge_1");
				images[2] =ByteUtil.loadImage( "visual/eff/sonicboom/sonic_charge_2");
				images[3] =ByteUtil.loadImage( "visual/eff/sonicboom/sonic_charge_3");
				images[4] =ByteUtil.loadImage( "visual/eff/blast/blast_guide_effact_5");
				images[5] =ByteUtil.loadImage( "visual/eff/blast/blast_guide_effact_6");
				images[6] =ByteUtil.loadImage( "visual/eff/blast/blast_guide_effact_last");
				images[7] =ByteUtil.loadImage( "visual/eff/blast/thunder_0");
				images[8] =ByteUtil.loadImage( "visual/eff/blast/thunder_1");
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/electric/thunder_damage_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/electric/thunder_damage_1");
				break;
			case	17:
				// Slots 4-7 of images hold the same four dash_Damage paths that the loop below
				// loads into damage slots 0-3.
				images[0] =ByteUtil.loadImage( "visual/eff/spear/spear_lotate_0");
				images[1] =ByteUtil.loadImage( "visual/eff/spear/spear_lotate_1");
				images[2] =ByteUtil.loadImage( "visual/eff/spear/spear_lotate_2");
				images[3] =ByteUtil.loadImage( "visual/eff/spear/spear_lotate_3");
				images[4] =ByteUtil.loadImage( "visual/eff/spear/dash_Damage_0");
				images[5] =ByteUtil.loadImage( "visual/eff/spear/dash_Damage_1");
				images[6] =ByteUtil.loadImage( "visual/eff/spear/dash_Damage_2");
				images[7] =ByteUtil.loadImage( "visual/eff/spear/dash_Damage_3");
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
						damageImages[i] = ByteUtil.loadImage(  game.lastZone);
					}
				break;
			case	18:
				// Case 18 takes a subset of the missile frames: two booster frames, one lotate
				// frame and five smoke frames.
				images[0] =ByteUtil.loadImage( "visual/eff/missile/missile_booster_0");
				images[1] =ByteUtil.loadImage( "visual/eff/missile/missile_booster_1");
				images[2] =ByteUtil.loadImage( "visual/eff/missile/missile_lotate_0");
				images[3] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_0");
				images[4] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_1");
				images[5] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_2");
				images[6] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_3");
				images[7] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_4");
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	19:
				// Case 19 loads four axe frames and the four dash damage frames.
				images[0] =ByteUtil.loadImage( "visual/eff/doubleaxe/as_0");
				images[1] =ByteUtil.loadImage( "visual/eff/doubleaxe/as_1");
				images[2] =ByteUtil.loadImage( "visual/eff/doubleaxe/as_2");
				images[3] =ByteUtil.loadImage( "visual/eff/doubleaxe/as_3");
				
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
						damageImages[i] = ByteUtil.loadImage(  game.lastZone);
					}
				break;
			case	21:
			case	22:
				// Levels 21 and 22 share cannon frames 0-5, big missile smoke in 7-8 and missile
				// smoke in 9-13.
				for( i=0; i<6; i++)
					{
						game.lastZone=  "visual/eff/bazooka/cannon_shot_effect_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				// Slot 6 is the only difference: 21 loads big_missile_0 and 22 loads
				// big_missile_1.
				if ( level2==21 )
					images[6] =ByteUtil.loadImage( "visual/eff/bigship/big_missile_0");
				else
					images[6] =ByteUtil.loadImage( "visual/eff/bigship/big_missile_1");
				images[7] =ByteUtil.loadImage( "visual/eff/bigship/big_missile_smoke_0");
				images[8] =ByteUtil.loadImage( "visual/eff/bigship/big_missile_smoke_1");
				for( i=0; i<5; i++)
					{
						game.lastZone=  "visual/eff/missile/missile_smoke_" + i;
						images[i+9] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	27:
			case	28:
				// Levels 27 and 28 load the same frames: bullets 0-3 and machine gun 4-6.
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/machine_gun/enemy_bullet_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/machine_gun/machine_gun_" + i;
						images[i+4] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/gun_damage_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/gun_damage_1");
				break;
			case	30:
			case	31:
				// Levels 30 and 31 load the same windstorm frames into slots 0-4.
				images[0] =ByteUtil.loadImage( "visual/eff/windstom/windstorm_0");
				images[1] =ByteUtil.loadImage( "visual/eff/windstom/windstorm_charge_0");
				images[2] =ByteUtil.loadImage( "visual/eff/windstom/windstorm_charge_1");
				images[3] =ByteUtil.loadImage( "visual/eff/windstom/windstorm_charge_2");
				images[4] =ByteUtil.loadImage( "visual/eff/windstom/windstorm_charge_3");
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/lightning_10");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/lightning_11");
				break;
			case	32:
				// Case 32 uses the layout red energy 0-5, back_eff 6-8 and beam 9-11.
				for( i=0; i<6; i++)
					{
						game.lastZone=  "visual/eff/beam/red_energy_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/beam/back_eff_" + i;
						images[i+6] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						// The i+2 offset loads beam_2, beam_3 and beam_4, skipping beam_0 and
						// beam_1.
						game.lastZone=  "visual/eff/beam/beam_" + (i+2);
						images[i+9] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	37:
				// The path is the folder plus the bare index, so slots 0-2 come from
				// "visual/eff/iron/0" to "visual/eff/iron/2".
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/iron/" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				// Cannon frames move to slots 3-8 and dash frames follow in 9-13.
				for( i=0; i<6; i++)
					{
						game.lastZone=  "visual/eff/bazooka/cannon_shot_effect_" + i;
						images[i+3] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<5; i++)
					{
						game.lastZone=  "visual/eff/booster/n_dash_" + i;
						images[i+9] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
						damageImages[i] = ByteUtil.loadImage(  game.lastZone);
					}
				break;
			case	38:
				// Loads en_charge_2 before en_charge_1, so slot 0 holds the higher-numbered frame.
				images[0] =ByteUtil.loadImage( "visual/eff/beam/en_charge_2");
				images[1] =ByteUtil.loadImage( "visual/eff/beam/en_charge_1");
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
						damageImages[i] = ByteUtil.loadImage(  game.lastZone);
					}
				break;
			case	39:
				// Drill frames are named by index alone and fill slots 0-8.
				for( i=0; i<9; i++)
					{
						game.lastZone=  "visual/eff/drill/" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
						damageImages[i] = ByteUtil.loadImage(  game.lastZone);
					}
				break;
			case	40:
				// Case 40 puts two fixed frames in slots 0 and 1, then dash frames in 2-6.
				images[0] =ByteUtil.loadImage( "visual/eff/fire/lancer");
				images[1] =ByteUtil.loadImage( "visual/eff/fire/gun_fire_1");
				for( i=0; i<5; i++)
					{
						game.lastZone=  "visual/eff/booster/n_dash_" + i;
						images[i+2] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
						damageImages[i] = ByteUtil.loadImage(  game.lastZone);
					}
				break;
			// Unlisted levels leave both arrays and game.lastZone exactly as they were, and raise
			// no error.
			default:
				break;
			}
	}
		
	/**
	 * Drops every image reference so that a later load starts from empty slots. It does not reset
	 * frame, side, level2 or game.lastZone.
	 */
	void clearImages(){
		int i;
		
		// The bound 34 matches both array lengths. If either array is resized, this limit must
		// change with it, or the loop will miss slots or index past the end.
		for(i=0; i<34; i++)
		{
			images[i]=null;
			damageImages[i]=null;
		}
	}


}
