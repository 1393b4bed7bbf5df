/*
 * Holds the state of a running game and stores it in one MIDP record store. saveGame opens the
 * store and decides whether records are appended or overwritten. It then writes the settings, a
 * byte snapshot packed in saveBuffer, the tile map and three counters as decimal text. loadGame
 * reads the tile map first, through loadMap, so that restoreState can attach the restored hero and
 * tanks to that map. saveBuffer and byteIndex are scratch space shared by these steps, newStore
 * passes the append-or-overwrite choice from saveGame to writeRecord, and setLevel resets the
 * hero, map and tanks for levels 1 to 7.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Holds the play state and maps it onto nine record store entries: 1 sound flag, 2 vibration
 * flag, 3 high score, 4 paused flag, 5 packed state, 6 tile map, 7 protectionTime, 8 pickupTime,
 * 9 score.
 */
final class GameState {
	public boolean soundOn;

	public boolean vibrationOn;

	/**
	 * Raised to score whenever saveGame runs, then stored in record 3 as decimal text.
	 */
	public int highScore;

	public boolean needsRedraw;

	public boolean paused;

	public Hero hero;

	public TileMap map;

	/**
	 * Static, so every GameState shares these four tanks. monsterCount tells how many of the
	 * leading slots are in use, and setLevel sets it to at most 4.
	 */
	public static Tank monsters[] = { null, null, null, null };

	public Shot bullets[];

	public Shot enemyShots[];

	public Shot bombs[];

	public int strongTankLimit;

	public int score;

	public int strongTankCount;

	public int spawnsSinceStrong;

	public int pickupX;

	public int pickupY;

	public int emperorHits;

	public int enemyBunkerHits;

	public int bulletCount;

	public int enemyShotCount;

	/**
	 * Cursor into saveBuffer, used only for the row-by-row tile copy in saveGame and loadMap.
	 */
	private int byteIndex;

	public int ownBunkerHits;

	public int monsterCount;

	public int lastKillHits;

	public int bombCount;

	public int bombsUsed;

	public int bombsAllowed;

	public int pickupTime;

	public int lives;

	public int heroHits;

	/**
	 * Kept only to a resolution of 50 across a save and load, because it is stored as hundreds
	 * plus a half-step flag.
	 */
	public int clock;

	/**
	 * setLevel sets it to 240 + 120n + 200; level 3 gives 800, which saves as bytes 8 and 0.
	 */
	public int framesLeft;

	public int pickupKind;

	public int protectionTime;

	public int strongTankInterval;

	public boolean pickupShown;

	public boolean protectionOn;

	public boolean gameOver;

	public boolean levelCleared;

	public boolean gameWon;

	public boolean levelOver;

	/**
	 * Scratch buffer for records 5 and 6. loadGame sets it to null when it has finished reading.
	 */
	private byte[] saveBuffer;

	/**
	 * One flag per pickup. They are saved as 0 or 1 just before the last byte of record 5.
	 */
	boolean[] pickupsPlaced = { false, false, false, false, false };

	public int keyDirection;

	/**
	 * Set by saveGame from the record count and read by writeRecord to choose addRecord or
	 * setRecord.
	 */
	private boolean newStore;

	public GameState() {
		// The hero keeps a reference back to this state.
		this.hero = new Hero(0, 0, this);
		this.map = new TileMap();
		// Capacities are 25 bullets, 25 enemy shots and 7 bombs. bulletCount, enemyShotCount and
		// bombCount must stay within them, since save and load index these arrays by count.
		this.bullets = new Shot[] { null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null };
		this.enemyShots = new Shot[] { null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null };
		this.bombs = new Shot[] { null, null, null, null, null, null,
				null };
		this.score = 0;
		this.strongTankCount = 0;
		this.spawnsSinceStrong = 0;
		this.emperorHits = 0;
		this.enemyBunkerHits = 0;
		this.bulletCount = 0;
		this.enemyShotCount = 0;
		this.ownBunkerHits = 0;
		this.bombCount = 0;
		this.bombsUsed = 0;
		this.bombsAllowed = 0;
		this.lives = 3;
		this.heroHits = 0;
		this.clock = 0;
		this.pickupKind = 0;
		this.protectionTime = 0;
		this.strongTankInterval = 0;
		this.pickupShown = false;
		this.protectionOn = false;
		this.gameOver = false;
		this.levelCleared = false;
		this.gameWon = false;
		this.levelOver = false;
		this.keyDirection = 0;
	}

	// Adds the record when the store is still being filled, otherwise overwrites it.
	public final void writeRecord(final RecordStore recordStore,
			final byte[] data, final int recordId) {
		try {
			// When appending, recordId is not used and the store gives the next id itself. The ids
			// therefore match 1 to 9 only if saveGame writes the records in that order to an empty
			// store.
			if (this.newStore) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(recordId, data, 0, data.length);
			}
		} catch (RecordStoreNotFoundException ex) {
		} catch (Exception ex2) {
		}
	}

	/**
	 * Rebuilds the map from record 6, which holds 25 rows of 32 bytes in row order, the same order
	 * saveGame writes. The TileMap is new, so restoreState has to set map.level afterwards.
	 */
	private void loadMap() {
		try {
			this.map = new TileMap();
			// Resets the cursor so the copy starts at byte 0 of the record.
			this.byteIndex = 0;
			for (int i = 0; i < 25; ++i) {
				for (int j = 0; j < 32; ++j) {
					this.map.tiles[i][j] = this.saveBuffer[this.byteIndex++];
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads the record 5 layout written by saveGame, so any change to the byte order must be made
	 * in both methods. Each field is one signed byte, and a value outside -128..127 comes back
	 * wrapped: strongTankCount 200 loads as -56. A short record throws part way, the exception is
	 * swallowed, and the fields after that point keep their previous values.
	 */
	private void restoreState() {
		try {
			// The new hero is pointed at the map built by loadMap a few lines down, so loadMap
			// must run before this method.
			this.hero = new Hero(0, 0, this);
			this.hero.column = this.saveBuffer[0];
			this.hero.row = this.saveBuffer[1];
			// Byte 2 is not read here, and saveGame never writes it.
			this.hero.direction = this.saveBuffer[3];
			this.hero.armour = this.saveBuffer[4];
			this.hero.armourHits = this.saveBuffer[5];
			this.hero.map = this.map;
			this.lives = this.saveBuffer[6];
			// The clock and the frames left are stored as hundreds plus an optional half step of 50.
			this.clock = this.saveBuffer[7] * 100 + this.saveBuffer[8] * 50;
			this.framesLeft = this.saveBuffer[9] * 100 + this.saveBuffer[10] * 50;
			this.strongTankLimit = this.saveBuffer[11];
			this.strongTankCount = this.saveBuffer[12];
			this.spawnsSinceStrong = this.saveBuffer[13];
			this.pickupX = this.saveBuffer[14];
			this.pickupY = this.saveBuffer[15];
			this.bulletCount = this.saveBuffer[16];
			this.enemyShotCount = this.saveBuffer[17];
			this.monsterCount = this.saveBuffer[18];
			this.lastKillHits = this.saveBuffer[19];
			this.bombCount = this.saveBuffer[20];
			this.bombsUsed = this.saveBuffer[21];
			this.bombsAllowed = this.saveBuffer[22];
			this.pickupKind = this.saveBuffer[23];
			this.strongTankInterval = this.saveBuffer[24];
			this.ownBunkerHits = this.saveBuffer[25];
			this.emperorHits = this.saveBuffer[26];
			this.enemyBunkerHits = this.saveBuffer[27];
			this.map.level = this.saveBuffer[28];
			this.heroHits = this.saveBuffer[29];
			// Only an exact 1 turns a flag on. The pickup flags further down treat any nonzero byte as
			// true.
			if (this.saveBuffer[30] == 1) {
				this.pickupShown = true;
			} else {
				this.pickupShown = false;
			}
			if (this.saveBuffer[31] == 1) {
				this.protectionOn = true;
			} else {
				this.protectionOn = false;
			}
			if (this.saveBuffer[32] == 1) {
				this.gameOver = true;
			} else {
				this.gameOver = false;
			}
			if (this.saveBuffer[33] == 1) {
				this.levelCleared = true;
			} else {
				this.levelCleared = false;
			}
			if (this.saveBuffer[34] == 1) {
				this.gameWon = true;
			} else {
				this.gameWon = false;
			}
			if (this.saveBuffer[35] == 1) {
				this.levelOver = true;
			} else {
				this.levelOver = false;
			}
			// The variable-length part starts here: 7 bytes per monster, then 5 per bullet, enemy
			// shot and bomb slot, then 5 pickup flags and the key direction.
			int pos = 36;
			// The loop runs monsterCount times, so a count of 0 reads nothing. New tanks replace
			// slots 0 to monsterCount-1 of the static array, and higher slots keep the tanks they
			// already held.
			for (int i = 0; i <= this.monsterCount - 1; ++i) {
				GameState.monsters[i] = new Tank(this);
				GameState.monsters[i].tileX = this.saveBuffer[pos];
				++pos;
				GameState.monsters[i].tileY = this.saveBuffer[pos];
				++pos;
				// the stored shot id is skipped and reset
				GameState.monsters[i].shotId = -1;
				++pos;
				GameState.monsters[i].mode = this.saveBuffer[pos];
				++pos;
				GameState.monsters[i].direction = this.saveBuffer[pos];
				++pos;
				GameState.monsters[i].type = this.saveBuffer[pos];
				++pos;
				GameState.monsters[i].hits = this.saveBuffer[pos];
				// Each restored tank is attached to the map that loadMap rebuilt.
				GameState.monsters[i].setMap(this.map);
				++pos;
			}
			// Shots fill slots 0 to count-1 in order. A count above the capacity of 25, 25 or 7
			// throws, and the catch below ends the restore there. With 2 monsters, the first
			// bullet starts at byte 36 + 14 = 50.
			for (int i = 0; i <= this.bulletCount - 1; ++i) {
				this.bullets[i] = new Shot();
				this.bullets[i].id = this.saveBuffer[pos++];
				this.bullets[i].kind = this.saveBuffer[pos++];
				this.bullets[i].direction = this.saveBuffer[pos++];
				this.bullets[i].column = this.saveBuffer[pos++];
				this.bullets[i].row = this.saveBuffer[pos++];
			}
			for (int i = 0; i <= this.enemyShotCount - 1; ++i) {
				this.enemyShots[i] = new Shot();
				this.enemyShots[i].id = this.saveBuffer[pos++];
				this.enemyShots[i].kind = this.saveBuffer[pos++];
				this.enemyShots[i].direction = this.saveBuffer[pos++];
				this.enemyShots[i].column = this.saveBuffer[pos++];
				this.enemyShots[i].row = this.saveBuffer[pos++];
			}
			for (int i = 0; i <= this.bombCount - 1; ++i) {
				this.bombs[i] = new Shot();
				this.bombs[i].id = this.saveBuffer[pos++];
				this.bombs[i].kind = this.saveBuffer[pos++];
				this.bombs[i].direction = this.saveBuffer[pos++];
				this.bombs[i].column = this.saveBuffer[pos++];
				this.bombs[i].row = this.saveBuffer[pos++];
			}
			for (int i = 0; i < 5; ++i) {
				// Any nonzero byte counts as placed.
				if (this.saveBuffer[pos++] == 0) {
					this.pickupsPlaced[i] = false;
				} else {
					this.pickupsPlaced[i] = true;
				}
			}
			// The key direction is the last byte of the used part of the record.
			this.keyDirection = this.saveBuffer[pos];
		} catch (Exception ex) {
		}
	}

	/**
	 * Writes records 1 to 9 in id order, which writeRecord needs when it appends. The store is
	 * opened and closed inside this call, and a failure anywhere is swallowed.
	 */
	public final void saveGame() {
		// One-byte buffer reused for the flag records 1, 2 and 4.
		final byte[] value = new byte[1];
		try {
			final RecordStore store = RecordStore.openRecordStore("AstProtector$40", true);
			// With fewer than nine records the store counts as new, and every record is appended
			// instead of overwritten.
			if (store.getNumRecords() < 9) {
				this.newStore = true;
			} else {
				this.newStore = false;
			}
			if (this.soundOn) {
				// Stored inverted: 0 means sound on. Record 2 likewise uses 0 for vibration on.
				value[0] = 0;
			} else {
				value[0] = 1;
			}
			this.writeRecord(store, value, 1);
			if (this.vibrationOn) {
				value[0] = 0;
			} else {
				value[0] = 1;
			}
			this.writeRecord(store, value, 2);
			// The high score is updated here so that record 3 already holds the better of the two
			// scores.
			if (this.score > this.highScore) {
				this.highScore = this.score;
			}
			// Stored as decimal text, so a high score of 1250 becomes the four bytes of "1250".
			// loadGame turns it back into a number with Integer.parseInt.
			this.writeRecord(store, String.valueOf(this.highScore).getBytes(), 3);
			// Unlike records 1 and 2, this flag is stored directly: 1 means paused.
			if (this.paused) {
				value[0] = 1;
			} else {
				value[0] = 0;
			}
			this.writeRecord(store, value, 4);
			// Record 5: packed game state
			try {
				// Drops the previous buffer and asks for garbage collection before the next
				// allocation.
				if (this.saveBuffer != null) {
					this.saveBuffer = null;
					System.gc();
				}
				// The filled size is 36 + 7*monsterCount + 5*(bulletCount + enemyShotCount +
				// bombCount) + 6 bytes. For example, 2 monsters, 10 bullets, 5 enemy shots and 1 bomb
				// give 36 + 14 + 80 + 6 = 136. The total must fit in 340.
				this.saveBuffer = new byte[340];
				// Each cast keeps only the low 8 bits of the value.
				this.saveBuffer[0] = (byte) this.hero.column;
				this.saveBuffer[1] = (byte) this.hero.row;
				this.saveBuffer[3] = (byte) this.hero.direction;
				this.saveBuffer[4] = (byte) this.hero.armour;
				this.saveBuffer[5] = (byte) this.hero.armourHits;
				this.saveBuffer[6] = (byte) this.lives;
				// A half step is kept but anything finer is lost. clock 275 saves as 2 and 5 % 2
				// = 1, and loads back as 250.
				this.saveBuffer[7] = (byte) (this.clock / 100);
				this.saveBuffer[8] = (byte) (this.clock / 50 % 2);
				this.saveBuffer[9] = (byte) (this.framesLeft / 100);
				this.saveBuffer[10] = (byte) (this.framesLeft / 50 % 2);
				this.saveBuffer[11] = (byte) this.strongTankLimit;
				this.saveBuffer[12] = (byte) this.strongTankCount;
				this.saveBuffer[13] = (byte) this.spawnsSinceStrong;
				this.saveBuffer[14] = (byte) this.pickupX;
				this.saveBuffer[15] = (byte) this.pickupY;
				this.saveBuffer[16] = (byte) this.bulletCount;
				this.saveBuffer[17] = (byte) this.enemyShotCount;
				this.saveBuffer[18] = (byte) this.monsterCount;
				this.saveBuffer[19] = (byte) this.lastKillHits;
				this.saveBuffer[20] = (byte) this.bombCount;
				this.saveBuffer[21] = (byte) this.bombsUsed;
				this.saveBuffer[22] = (byte) this.bombsAllowed;
				this.saveBuffer[23] = (byte) this.pickupKind;
				this.saveBuffer[24] = (byte) this.strongTankInterval;
				this.saveBuffer[25] = (byte) this.ownBunkerHits;
				this.saveBuffer[26] = (byte) this.emperorHits;
				this.saveBuffer[27] = (byte) this.enemyBunkerHits;
				this.saveBuffer[28] = (byte) this.map.level;
				this.saveBuffer[29] = (byte) this.heroHits;
				if (this.pickupShown) {
					this.saveBuffer[30] = 1;
				} else {
					this.saveBuffer[30] = 0;
				}
				if (this.protectionOn) {
					this.saveBuffer[31] = 1;
				} else {
					this.saveBuffer[31] = 0;
				}
				if (this.gameOver) {
					this.saveBuffer[32] = 1;
				} else {
					this.saveBuffer[32] = 0;
				}
				if (this.levelCleared) {
					this.saveBuffer[33] = 1;
				} else {
					this.saveBuffer[33] = 0;
				}
				if (this.gameWon) {
					this.saveBuffer[34] = 1;
				} else {
					this.saveBuffer[34] = 0;
				}
				if (this.levelOver) {
					this.saveBuffer[35] = 1;
				} else {
					this.saveBuffer[35] = 0;
				}
				int pos = 36;
				// Reads tanks from the static array, so entries 0 to monsterCount-1 must not be
				// null.
				for (int i = 0; i <= this.monsterCount - 1; ++i) {
					this.saveBuffer[pos] = (byte) GameState.monsters[i].getTileX();
					++pos;
					this.saveBuffer[pos] = (byte) GameState.monsters[i].getTileY();
					++pos;
					// The shot id is written, but restoreState skips it and sets it to -1.
					this.saveBuffer[pos] = (byte) GameState.monsters[i].shotId;
					++pos;
					this.saveBuffer[pos] = (byte) GameState.monsters[i].mode;
					++pos;
					this.saveBuffer[pos] = (byte) GameState.monsters[i].direction;
					++pos;
					this.saveBuffer[pos] = (byte) GameState.monsters[i].type;
					++pos;
					this.saveBuffer[pos] = (byte) GameState.monsters[i].hits;
					++pos;
				}
				// Live shots must sit in slots 0 to count-1 without gaps. A null slot throws, the
				// catch below stops the packing, and the part already filled is still written as
				// record 5.
				for (int i = 0; i <= this.bulletCount - 1; ++i) {
					this.saveBuffer[pos] = (byte) this.bullets[i].id;
					++pos;
					this.saveBuffer[pos] = (byte) this.bullets[i].kind;
					++pos;
					this.saveBuffer[pos] = (byte) this.bullets[i].direction;
					++pos;
					this.saveBuffer[pos] = (byte) this.bullets[i].column;
					++pos;
					this.saveBuffer[pos] = (byte) this.bullets[i].row;
					++pos;
				}
				for (int i = 0; i <= this.enemyShotCount - 1; ++i) {
					this.saveBuffer[pos] = (byte) this.enemyShots[i].id;
					++pos;
					this.saveBuffer[pos] = (byte) this.enemyShots[i].kind;
					++pos;
					this.saveBuffer[pos] = (byte) this.enemyShots[i].direction;
					++pos;
					this.saveBuffer[pos] = (byte) this.enemyShots[i].column;
					++pos;
					this.saveBuffer[pos] = (byte) this.enemyShots[i].row;
					++pos;
				}
				for (int i = 0; i <= this.bombCount - 1; ++i) {
					this.saveBuffer[pos] = (byte) this.bombs[i].id;
					++pos;
					this.saveBuffer[pos] = (byte) this.bombs[i].kind;
					++pos;
					this.saveBuffer[pos] = (byte) this.bombs[i].direction;
					++pos;
					this.saveBuffer[pos] = (byte) this.bombs[i].column;
					++pos;
					this.saveBuffer[pos] = (byte) this.bombs[i].row;
					++pos;
				}
				for (int i = 0; i < 5; ++i) {
					if (!this.pickupsPlaced[i]) {
						this.saveBuffer[pos] = 0;
					} else {
						this.saveBuffer[pos] = 1;
					}
					++pos;
				}
				// The key direction closes the used part of the record, and restoreState reads it
				// from the same position.
				this.saveBuffer[pos] = (byte) this.keyDirection;
			} catch (Exception ex) {}
			// The whole 340-byte buffer is stored, including the trailing zero bytes.
			this.writeRecord(store, this.saveBuffer, 5);
			// Record 6: tile map
			try {
				if (this.saveBuffer != null) {
					this.saveBuffer = null;
				}
				// The 25 × 32 = 800 tile bytes fill the front of this buffer. The remaining bytes
				// stay zero and are stored too.
				this.saveBuffer = new byte[900];
				this.byteIndex = 0;
				for (int i = 0; i < 25; ++i) {
					for (int j = 0; j < 32; ++j) {
						this.saveBuffer[this.byteIndex++] = this.map.tiles[i][j];
					}
				}
			} catch (Exception ex2) {
			}
			this.writeRecord(store, this.saveBuffer, 6);
			// Records 7 to 9 are decimal text, read back with Integer.parseInt.
			this.writeRecord(store, String.valueOf(this.protectionTime).getBytes(), 7);
			this.writeRecord(store, String.valueOf(this.pickupTime).getBytes(), 8);
			this.writeRecord(store, String.valueOf(this.score).getBytes(), 9);
			store.closeRecordStore();
		} catch (Exception ex3) {
		}
	}

	/**
	 * Reverses saveGame. Record 6 is read before record 5 so that restoreState finds the rebuilt
	 * map. Any exception, such as text that is not a number, stops the load, and the fields not
	 * yet read keep their values.
	 */
	public final void loadGame() {
		try {
			final RecordStore store = RecordStore.openRecordStore("AstProtector$40", true);
			if (store.getNumRecords() < 9) {
				// no complete save yet: write the defaults
				store.closeRecordStore();
				this.needsRedraw = true;
				this.paused = false;
				this.highScore = 0;
				this.soundOn = true;
				this.vibrationOn = true;
				this.saveGame();
				return;
			}
			final byte[] record = store.getRecord(1);
			// Reverses the inverted encoding of record 1: 0 means on, and any other byte means
			// off.
			if (record[0] == 0) {
				this.soundOn = true;
			} else {
				this.soundOn = false;
			}
			if (store.getRecord(2)[0] == 0) {
				this.vibrationOn = true;
			} else {
				this.vibrationOn = false;
			}
			this.highScore = Integer.parseInt(new String(store.getRecord(3)));
			if (store.getRecord(4)[0] == 1) {
				this.paused = true;
			} else {
				this.paused = false;
			}
			// loadMap replaces this.map, so this step has to come before restoreState, which
			// attaches the hero and tanks to this.map.
			this.saveBuffer = store.getRecord(6);
			this.loadMap();
			this.saveBuffer = store.getRecord(5);
			this.restoreState();
			this.protectionTime = Integer.parseInt(new String(store.getRecord(7)));
			this.pickupTime = Integer.parseInt(new String(store.getRecord(8)));
			this.score = Integer.parseInt(new String(store.getRecord(9)));
			// Releases the scratch buffer once every record has been read.
			this.saveBuffer = null;
			System.gc();
			store.closeRecordStore();
		} catch (Exception ex) {}
	}

	public final void markDirty() {
		this.needsRedraw = true;
	}

	/**
	 * Sets up level n for n from 1 to 7, and any other n only sets needsRedraw. Each case resets
	 * the hero, loads the map, sets the tank count and limits, then configures each tank with
	 * setup. Score, lives and the shot arrays are not changed here.
	 */
	public final void setLevel(final int n) {
		this.needsRedraw = true;
		switch (n) {
		default: {
			return;
		}
		case 1: {
			// Level 1 gives 240 + 120 + 200 = 560 frames.
			this.framesLeft = 240 + n * 120 + 200;
			// A hero is created only if there is none. Otherwise the existing one is moved and
			// reset.
			if (this.hero == null) {
				this.hero = new Hero(0, 0, this);
			}
			this.hero.map = this.map;
			this.hero.setPosition(0, 6);
			this.hero.setDirection(3);
			this.hero.armour = 0;
			this.hero.armourHits = 0;
			this.hero.queueEnabled = false;
			this.map.loadLevel(n);
			this.monsterCount = 2;
			this.strongTankLimit = 2;
			this.bombsAllowed = 5;
			this.strongTankInterval = 3;
			// Only empty slots get a new Tank with shotId -1. Existing tanks are reused, and setup
			// reconfigures them.
			for (int i = 0; i < this.monsterCount; ++i) {
				if (GameState.monsters[i] == null) {
					GameState.monsters[i] = new Tank(this);
					GameState.monsters[i].shotId = -1;
				}
			}
			GameState.monsters[0].setup(25, 3, 1, this.map, 3, 0);
			GameState.monsters[1].setup(25, 20, 1, this.map, 2, 0);
			return;
		}
		case 2: {
			this.framesLeft = 240 + n * 120 + 200;
			if (this.hero == null) {
				this.hero = new Hero(0, 0, this);
			}
			this.hero.map = this.map;
			this.hero.setPosition(0, 6);
			this.hero.armour = 0;
			this.hero.armourHits = 0;
			this.hero.setDirection(3);
			this.hero.queueEnabled = false;
			this.map.loadLevel(n);
			this.monsterCount = 2;
			this.strongTankLimit = 3;
			this.bombsAllowed = 5;
			this.strongTankInterval = 3;
			for (int i = 0; i < this.monsterCount; ++i) {
				if (GameState.monsters[i] == null) {
					GameState.monsters[i] = new Tank(this);
					GameState.monsters[i].shotId = -1;
				}
			}
			GameState.monsters[0].setup(15, 6, 1, this.map, 2, 0);
			GameState.monsters[1].setup(19, 18, 1, this.map, 3, 0);
			return;
		}
		case 3: {
			this.framesLeft = 240 + n * 120 + 200;
			if (this.hero == null) {
				this.hero = new Hero(0, 0, this);
			}
			this.hero.map = this.map;
			this.hero.armour = 0;
			this.hero.armourHits = 0;
			this.hero.setPosition(0, 6);
			this.hero.setDirection(3);
			this.hero.queueEnabled = false;
			this.map.loadLevel(n);
			this.monsterCount = 2;
			this.strongTankLimit = 5;
			this.bombsAllowed = 5;
			this.strongTankInterval = 2;
			for (int i = 0; i < this.monsterCount; ++i) {
				if (GameState.monsters[i] == null) {
					GameState.monsters[i] = new Tank(this);
					GameState.monsters[i].shotId = -1;
				}
			}
			GameState.monsters[0].setup(26, 1, 1, this.map, 2, 0);
			GameState.monsters[1].setup(21, 20, 1, this.map, 3, 0);
			return;
		}
		case 4: {
			this.framesLeft = 240 + n * 120 + 200;
			if (this.hero == null) {
				this.hero = new Hero(0, 0, this);
			}
			this.hero.map = this.map;
			this.hero.armour = 0;
			this.hero.armourHits = 0;
			this.hero.setPosition(0, 6);
			this.hero.setDirection(3);
			this.hero.queueEnabled = false;
			this.map.loadLevel(n);
			// From level 4 on there is a third tank, so slot 2 is also filled and set up.
			this.monsterCount = 3;
			this.strongTankLimit = 7;
			this.bombsAllowed = 5;
			this.strongTankInterval = 2;
			for (int i = 0; i < this.monsterCount; ++i) {
				if (GameState.monsters[i] == null) {
					GameState.monsters[i] = new Tank(this);
					GameState.monsters[i].shotId = -1;
				}
			}
			GameState.monsters[0].setup(14, 18, 1, this.map, 2, 0);
			GameState.monsters[1].setup(24, 20, 1, this.map, 3, 0);
			GameState.monsters[2].setup(24, 9, 4, this.map, 3, 0);
			return;
		}
		case 5: {
			this.framesLeft = 240 + n * 120 + 200;
			if (this.hero == null) {
				this.hero = new Hero(0, 0, this);
			}
			this.hero.map = this.map;
			this.hero.setPosition(0, 6);
			this.hero.armour = 0;
			this.hero.armourHits = 0;
			this.hero.setDirection(3);
			this.hero.queueEnabled = false;
			this.map.loadLevel(n);
			this.monsterCount = 3;
			this.strongTankLimit = 7;
			this.bombsAllowed = 5;
			this.strongTankInterval = 2;
			for (int i = 0; i < this.monsterCount; ++i) {
				if (GameState.monsters[i] == null) {
					GameState.monsters[i] = new Tank(this);
					GameState.monsters[i].shotId = -1;
				}
			}
			GameState.monsters[0].setup(28, 19, 1, this.map, 2, 0);
			GameState.monsters[1].setup(27, 9, 1, this.map, 3, 0);
			GameState.monsters[2].setup(15, 19, 4, this.map, 3, 0);
			return;
		}
		case 6: {
			this.framesLeft = 240 + n * 120 + 200;
			if (this.hero == null) {
				this.hero = new Hero(0, 0, this);
			}
			this.hero.map = this.map;
			this.hero.setPosition(0, 6);
			this.hero.armour = 0;
			this.hero.armourHits = 0;
			this.hero.setDirection(3);
			this.hero.queueEnabled = false;
			this.map.loadLevel(n);
			this.monsterCount = 3;
			this.strongTankLimit = 7;
			this.bombsAllowed = 5;
			this.strongTankInterval = 2;
			for (int i = 0; i < this.monsterCount; ++i) {
				if (GameState.monsters[i] == null) {
					GameState.monsters[i] = new Tank(this);
					GameState.monsters[i].shotId = -1;
				}
			}
			GameState.monsters[0].setup(29, 1, 1, this.map, 2, 0);
			GameState.monsters[1].setup(28, 20, 1, this.map, 3, 0);
			GameState.monsters[2].setup(10, 19, 1, this.map, 3, 0);
			return;
		}
		case 7: {
			// Level 7 gives 240 + 840 + 200 = 1280 frames.
			this.framesLeft = 240 + n * 120 + 200;
			if (this.hero == null) {
				this.hero = new Hero(0, 0, this);
			}
			this.hero.map = this.map;
			this.hero.setPosition(0, 6);
			// Unlike levels 1 to 6, this case assigns neither hero.armour nor strongTankInterval,
			// so both keep the values they already had.
			this.hero.armourHits = 0;
			this.hero.setDirection(3);
			this.hero.queueEnabled = false;
			this.map.loadLevel(n);
			// All four slots of the static array are used.
			this.monsterCount = 4;
			this.strongTankLimit = 7;
			this.bombsAllowed = 5;
			for (int i = 0; i < this.monsterCount; ++i) {
				if (GameState.monsters[i] == null) {
					GameState.monsters[i] = new Tank(this);
					GameState.monsters[i].shotId = -1;
				}
			}
			GameState.monsters[0].setup(7, 24, 1, this.map, 2, 1);
			GameState.monsters[1].setup(17, 1, 1, this.map, 2, 1);
			GameState.monsters[2].setup(20, 24, 2, this.map, 3, 1);
			GameState.monsters[3].setup(7, 13, 1, this.map, 3, 1);
			break;
		}
		}
	}
}
