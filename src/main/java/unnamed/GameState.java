package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Holds the play state and maps it onto nine record store entries: 1 new-game flag, 2 tutorial
 * flag, 3 high score, 4 paused flag, 5 packed state, 6 tile map, 7 kills, 8 maxStage, 9 score.
 */
final class GameState {
	public boolean newGame;

	public boolean tutorialDone;

	public int highScore;

	public boolean needsRedraw;

	public boolean paused;

	public Hero hero;

	public TileMap map;

	/**
	 * Shared by every GameState instance. Only the first monsterCount entries are saved, loaded or
	 * set up, so monsterCount must not exceed 4.
	 */
	public static Tank monsters[] = { null, null, null, null };

	public Shot towerSlots[];

	public Shot wallSlots[];

	public Shot gateSlots[];

	public int waveSize;

	public int score;

	public int gold;

	public int wave;

	public int ammo;

	public int energy;

	public int rank;

	public int rage;

	public int towerCount;

	public int wallCount;

	private int byteIndex;

	public int armor;

	public int monsterCount;

	public int spawnDelay;

	public int gateCount;

	public int cooldown;

	public int stage;

	public int maxStage;

	public int difficulty;

	public int mode;

	public int screenX;

	public int screenY;

	public int health;

	public int kills;

	public int skill;

	public boolean soundOn;

	public boolean vibrate;

	public boolean autoFire;

	public boolean fastMode;

	public boolean gridView;

	public boolean debugMode;

	private byte[] saveBuffer;

	boolean[] flags = { false, false, false, false, false };

	public int tutorialStep;

	/**
	 * True while the store holds fewer than 9 records. writeRecord then appends instead of
	 * overwriting.
	 */
	private boolean newStore;

	public GameState() {
		this.hero = new Hero(0, 0, this);
		this.map = new TileMap();
		// Capacities are 25 towers, 25 walls and 7 gates. towerCount, wallCount and gateCount must
		// stay within them, since save and load index these arrays by count.
		this.towerSlots = new Shot[] { null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null };
		this.wallSlots = new Shot[] { null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null };
		this.gateSlots = new Shot[] { null, null, null, null, null, null,
				null };
		this.score = 0;
		this.gold = 0;
		this.wave = 0;
		this.rank = 0;
		this.rage = 0;
		this.towerCount = 0;
		this.wallCount = 0;
		this.armor = 0;
		this.gateCount = 0;
		this.cooldown = 0;
		this.stage = 0;
		this.difficulty = 3;
		this.mode = 0;
		this.screenX = 0;
		this.health = 0;
		this.kills = 0;
		this.skill = 0;
		this.soundOn = false;
		this.vibrate = false;
		this.autoFire = false;
		this.fastMode = false;
		this.gridView = false;
		this.debugMode = false;
		this.tutorialStep = 0;
	}

	// Adds the record when the store is still being filled, otherwise overwrites it.
	public final void writeRecord(final RecordStore recordStore,
			final byte[] data, final int recordId) {
		// Any failure is swallowed, so a write that fails is skipped without notice.
		try {
			if (this.newStore) {
				// An appended record takes the next free id, which in a fresh store starts at 1.
				// saveGame therefore has to call this in id order 1 to 9.
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(recordId, data, 0, data.length);
			}
		} catch (RecordStoreNotFoundException ex) {
		} catch (Exception ex2) {
		}
	}

	/**
	 * Record 6 holds 25 rows of 32 tiles, row by row. Only the first 800 of its bytes are read.
	 */
	private void loadMap() {
		try {
			// A fresh TileMap replaces the current one, so anything still pointing at the old map
			// has to be rebound afterwards. restoreState does this for the hero and monsters.
			this.map = new TileMap();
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
	 * wrapped: gold 200 loads as -56. A short record throws part way, the exception is swallowed,
	 * and the fields after that point keep their previous values.
	 */
	private void restoreState() {
		try {
			this.hero = new Hero(0, 0, this);
			this.hero.column = this.saveBuffer[0];
			this.hero.row = this.saveBuffer[1];
			this.hero.direction = this.saveBuffer[3];
			this.hero.armour = this.saveBuffer[4];
			this.hero.armourHits = this.saveBuffer[5];
			this.hero.map = this.map;
			this.difficulty = this.saveBuffer[6];
			// Screen coordinates are stored as hundreds plus an optional half step of 50.
			this.screenX = this.saveBuffer[7] * 100 + this.saveBuffer[8] * 50;
			this.screenY = this.saveBuffer[9] * 100 + this.saveBuffer[10] * 50;
			this.waveSize = this.saveBuffer[11];
			this.gold = this.saveBuffer[12];
			this.wave = this.saveBuffer[13];
			this.ammo = this.saveBuffer[14];
			this.energy = this.saveBuffer[15];
			this.towerCount = this.saveBuffer[16];
			this.wallCount = this.saveBuffer[17];
			this.monsterCount = this.saveBuffer[18];
			this.spawnDelay = this.saveBuffer[19];
			this.gateCount = this.saveBuffer[20];
			this.cooldown = this.saveBuffer[21];
			this.stage = this.saveBuffer[22];
			this.health = this.saveBuffer[23];
			this.skill = this.saveBuffer[24];
			this.armor = this.saveBuffer[25];
			this.rank = this.saveBuffer[26];
			this.rage = this.saveBuffer[27];
			this.map.level = this.saveBuffer[28];
			this.mode = this.saveBuffer[29];
			// Only an exact 1 turns a setting on. The flags further down treat any nonzero byte as
			// true.
			if (this.saveBuffer[30] == 1) {
				this.soundOn = true;
			} else {
				this.soundOn = false;
			}
			if (this.saveBuffer[31] == 1) {
				this.vibrate = true;
			} else {
				this.vibrate = false;
			}
			if (this.saveBuffer[32] == 1) {
				this.autoFire = true;
			} else {
				this.autoFire = false;
			}
			if (this.saveBuffer[33] == 1) {
				this.fastMode = true;
			} else {
				this.fastMode = false;
			}
			if (this.saveBuffer[34] == 1) {
				this.gridView = true;
			} else {
				this.gridView = false;
			}
			if (this.saveBuffer[35] == 1) {
				this.debugMode = true;
			} else {
				this.debugMode = false;
			}
			// The variable-length part starts here: 7 bytes per monster, then 5 per tower, wall
			// and gate slot, then 5 flags and the tutorial step.
			int pos = 36;
			for (int i = 0; i <= this.monsterCount - 1; ++i) {
				// Each loaded monster gets a new Tank. Entries past monsterCount keep whatever
				// object they held before.
				GameState.monsters[i] = new Tank(this);
				GameState.monsters[i].tileX = this.saveBuffer[pos];
				++pos;
				GameState.monsters[i].tileY = this.saveBuffer[pos];
				++pos;
				// the stored previous direction is skipped and reset
				GameState.monsters[i].prevDirection = -1;
				++pos;
				GameState.monsters[i].mode = this.saveBuffer[pos];
				++pos;
				GameState.monsters[i].direction = this.saveBuffer[pos];
				++pos;
				GameState.monsters[i].type = this.saveBuffer[pos];
				++pos;
				GameState.monsters[i].firing = this.saveBuffer[pos];
				GameState.monsters[i].setMap(this.map);
				++pos;
			}
			for (int i = 0; i <= this.towerCount - 1; ++i) {
				this.towerSlots[i] = new Shot();
				this.towerSlots[i].id = this.saveBuffer[pos++];
				this.towerSlots[i].kind = this.saveBuffer[pos++];
				this.towerSlots[i].direction = this.saveBuffer[pos++];
				this.towerSlots[i].column = this.saveBuffer[pos++];
				this.towerSlots[i].row = this.saveBuffer[pos++];
			}
			for (int i = 0; i <= this.wallCount - 1; ++i) {
				this.wallSlots[i] = new Shot();
				this.wallSlots[i].id = this.saveBuffer[pos++];
				this.wallSlots[i].kind = this.saveBuffer[pos++];
				this.wallSlots[i].direction = this.saveBuffer[pos++];
				this.wallSlots[i].column = this.saveBuffer[pos++];
				this.wallSlots[i].row = this.saveBuffer[pos++];
			}
			for (int i = 0; i <= this.gateCount - 1; ++i) {
				this.gateSlots[i] = new Shot();
				this.gateSlots[i].id = this.saveBuffer[pos++];
				this.gateSlots[i].kind = this.saveBuffer[pos++];
				this.gateSlots[i].direction = this.saveBuffer[pos++];
				this.gateSlots[i].column = this.saveBuffer[pos++];
				this.gateSlots[i].row = this.saveBuffer[pos++];
			}
			for (int i = 0; i < 5; ++i) {
				if (this.saveBuffer[pos++] == 0) {
					this.flags[i] = false;
				} else {
					this.flags[i] = true;
				}
			}
			this.tutorialStep = this.saveBuffer[pos];
		} catch (Exception ex) {
		}
	}

	/**
	 * Writes all nine records in id order, which the appending path depends on. The high score is
	 * raised to the current score before it is written.
	 */
	public final void saveGame() {
		final byte[] value = new byte[1];
		try {
			final RecordStore store = RecordStore.openRecordStore("AstProtector$40", true);
			if (store.getNumRecords() < 9) {
				this.newStore = true;
			} else {
				this.newStore = false;
			}
			if (this.newGame) {
				// Stored inverted: 0 means a new game. Record 2 likewise uses 0 for a finished
				// tutorial.
				value[0] = 0;
			} else {
				value[0] = 1;
			}
			this.writeRecord(store, value, 1);
			if (this.tutorialDone) {
				value[0] = 0;
			} else {
				value[0] = 1;
			}
			this.writeRecord(store, value, 2);
			if (this.score > this.highScore) {
				this.highScore = this.score;
			}
			// Records 3, 7, 8 and 9 hold decimal text, which loadGame reads back with
			// Integer.parseInt.
			this.writeRecord(store, String.valueOf(this.highScore).getBytes(), 3);
			if (this.paused) {
				value[0] = 1;
			} else {
				value[0] = 0;
			}
			this.writeRecord(store, value, 4);
			// Record 5: packed game state
			try {
				if (this.saveBuffer != null) {
					// The old buffer is dropped before allocating so it can be reclaimed first.
					this.saveBuffer = null;
					System.gc();
				}
				// The filled size is 36 + 7*monsterCount + 5*(towerCount + wallCount + gateCount)
				// + 6 bytes. For example, 2 monsters, 10 towers, 5 walls and 1 gate give 36 + 14 +
				// 80 + 6 = 136. The total must fit in 340.
				this.saveBuffer = new byte[340];
				this.saveBuffer[0] = (byte) this.hero.column;
				this.saveBuffer[1] = (byte) this.hero.row;
				this.saveBuffer[3] = (byte) this.hero.direction;
				this.saveBuffer[4] = (byte) this.hero.armour;
				this.saveBuffer[5] = (byte) this.hero.armourHits;
				this.saveBuffer[6] = (byte) this.difficulty;
				// A half step is kept but anything finer is lost. screenX 275 saves as 2 and 5 % 2
				// = 1, and loads back as 250.
				this.saveBuffer[7] = (byte) (this.screenX / 100);
				this.saveBuffer[8] = (byte) (this.screenX / 50 % 2);
				this.saveBuffer[9] = (byte) (this.screenY / 100);
				this.saveBuffer[10] = (byte) (this.screenY / 50 % 2);
				this.saveBuffer[11] = (byte) this.waveSize;
				this.saveBuffer[12] = (byte) this.gold;
				this.saveBuffer[13] = (byte) this.wave;
				this.saveBuffer[14] = (byte) this.ammo;
				this.saveBuffer[15] = (byte) this.energy;
				this.saveBuffer[16] = (byte) this.towerCount;
				this.saveBuffer[17] = (byte) this.wallCount;
				this.saveBuffer[18] = (byte) this.monsterCount;
				this.saveBuffer[19] = (byte) this.spawnDelay;
				this.saveBuffer[20] = (byte) this.gateCount;
				this.saveBuffer[21] = (byte) this.cooldown;
				this.saveBuffer[22] = (byte) this.stage;
				this.saveBuffer[23] = (byte) this.health;
				this.saveBuffer[24] = (byte) this.skill;
				this.saveBuffer[25] = (byte) this.armor;
				this.saveBuffer[26] = (byte) this.rank;
				this.saveBuffer[27] = (byte) this.rage;
				this.saveBuffer[28] = (byte) this.map.level;
				this.saveBuffer[29] = (byte) this.mode;
				if (this.soundOn) {
					this.saveBuffer[30] = 1;
				} else {
					this.saveBuffer[30] = 0;
				}
				if (this.vibrate) {
					this.saveBuffer[31] = 1;
				} else {
					this.saveBuffer[31] = 0;
				}
				if (this.autoFire) {
					this.saveBuffer[32] = 1;
				} else {
					this.saveBuffer[32] = 0;
				}
				if (this.fastMode) {
					this.saveBuffer[33] = 1;
				} else {
					this.saveBuffer[33] = 0;
				}
				if (this.gridView) {
					this.saveBuffer[34] = 1;
				} else {
					this.saveBuffer[34] = 0;
				}
				if (this.debugMode) {
					this.saveBuffer[35] = 1;
				} else {
					this.saveBuffer[35] = 0;
				}
				int pos = 36;
				for (int i = 0; i <= this.monsterCount - 1; ++i) {
					this.saveBuffer[pos] = (byte) GameState.monsters[i].getTileX();
					++pos;
					this.saveBuffer[pos] = (byte) GameState.monsters[i].getTileY();
					++pos;
					this.saveBuffer[pos] = (byte) GameState.monsters[i].prevDirection;
					++pos;
					this.saveBuffer[pos] = (byte) GameState.monsters[i].mode;
					++pos;
					this.saveBuffer[pos] = (byte) GameState.monsters[i].direction;
					++pos;
					this.saveBuffer[pos] = (byte) GameState.monsters[i].type;
					++pos;
					this.saveBuffer[pos] = (byte) GameState.monsters[i].firing;
					++pos;
				}
				for (int i = 0; i <= this.towerCount - 1; ++i) {
					this.saveBuffer[pos] = (byte) this.towerSlots[i].id;
					++pos;
					this.saveBuffer[pos] = (byte) this.towerSlots[i].kind;
					++pos;
					this.saveBuffer[pos] = (byte) this.towerSlots[i].direction;
					++pos;
					this.saveBuffer[pos] = (byte) this.towerSlots[i].column;
					++pos;
					this.saveBuffer[pos] = (byte) this.towerSlots[i].row;
					++pos;
				}
				for (int i = 0; i <= this.wallCount - 1; ++i) {
					this.saveBuffer[pos] = (byte) this.wallSlots[i].id;
					++pos;
					this.saveBuffer[pos] = (byte) this.wallSlots[i].kind;
					++pos;
					this.saveBuffer[pos] = (byte) this.wallSlots[i].direction;
					++pos;
					this.saveBuffer[pos] = (byte) this.wallSlots[i].column;
					++pos;
					this.saveBuffer[pos] = (byte) this.wallSlots[i].row;
					++pos;
				}
				for (int i = 0; i <= this.gateCount - 1; ++i) {
					this.saveBuffer[pos] = (byte) this.gateSlots[i].id;
					++pos;
					this.saveBuffer[pos] = (byte) this.gateSlots[i].kind;
					++pos;
					this.saveBuffer[pos] = (byte) this.gateSlots[i].direction;
					++pos;
					this.saveBuffer[pos] = (byte) this.gateSlots[i].column;
					++pos;
					this.saveBuffer[pos] = (byte) this.gateSlots[i].row;
					++pos;
				}
				for (int i = 0; i < 5; ++i) {
					if (!this.flags[i]) {
						this.saveBuffer[pos] = 0;
					} else {
						this.saveBuffer[pos] = 1;
					}
					++pos;
				}
				this.saveBuffer[pos] = (byte) this.tutorialStep;
			} catch (Exception ex) {}
			this.writeRecord(store, this.saveBuffer, 5);
			// Record 6: tile map
			try {
				if (this.saveBuffer != null) {
					this.saveBuffer = null;
				}
				// Only 800 of the 900 bytes are filled; the rest stays zero.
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
			this.writeRecord(store, String.valueOf(this.kills).getBytes(), 7);
			this.writeRecord(store, String.valueOf(this.maxStage).getBytes(), 8);
			this.writeRecord(store, String.valueOf(this.score).getBytes(), 9);
			store.closeRecordStore();
		} catch (Exception ex3) {
		}
	}

	/**
	 * Reads the records written by saveGame. Any exception, including a non-numeric text record,
	 * aborts the load silently and leaves the later fields at their previous values.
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
				this.newGame = true;
				this.tutorialDone = true;
				// The store is closed first. saveGame opens it again and, because it still has
				// fewer than 9 records, appends every record.
				this.saveGame();
				return;
			}
			final byte[] record = store.getRecord(1);
			if (record[0] == 0) {
				this.newGame = true;
			} else {
				this.newGame = false;
			}
			if (store.getRecord(2)[0] == 0) {
				this.tutorialDone = true;
			} else {
				this.tutorialDone = false;
			}
			this.highScore = Integer.parseInt(new String(store.getRecord(3)));
			if (store.getRecord(4)[0] == 1) {
				this.paused = true;
			} else {
				this.paused = false;
			}
			// The map has to be loaded before record 5. loadMap replaces this.map, and
			// restoreState then binds the hero and monsters to that new map; the reverse order
			// would leave them on a discarded map.
			this.saveBuffer = store.getRecord(6);
			this.loadMap();
			this.saveBuffer = store.getRecord(5);
			this.restoreState();
			this.kills = Integer.parseInt(new String(store.getRecord(7)));
			this.maxStage = Integer.parseInt(new String(store.getRecord(8)));
			this.score = Integer.parseInt(new String(store.getRecord(9)));
			// Releases the buffer so it can be collected.
			this.saveBuffer = null;
			System.gc();
			store.closeRecordStore();
		} catch (Exception ex) {}
	}

	public final void markDirty() {
		this.needsRedraw = true;
	}

	/**
	 * Sets up levels 1 to 7; any other value only marks a redraw. Existing Tank objects are reused
	 * and reset by setup, and new ones are made only for empty slots.
	 */
	public final void setLevel(final int n) {
		this.needsRedraw = true;
		switch (n) {
		default: {
			return;
		}
		case 1: {
			// Gives 240 + 120n + 200. That is 560 for level 1 and 1280 for level 7.
			this.screenY = 240 + n * 120 + 200;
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
			this.waveSize = 2;
			this.stage = 5;
			this.skill = 3;
			for (int i = 0; i < this.monsterCount; ++i) {
				if (GameState.monsters[i] == null) {
					GameState.monsters[i] = new Tank(this);
					GameState.monsters[i].prevDirection = -1;
				}
			}
			GameState.monsters[0].setup(25, 3, 1, this.map, 3, 0);
			GameState.monsters[1].setup(25, 20, 1, this.map, 2, 0);
			return;
		}
		case 2: {
			this.screenY = 240 + n * 120 + 200;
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
			this.waveSize = 3;
			this.stage = 5;
			this.skill = 3;
			for (int i = 0; i < this.monsterCount; ++i) {
				if (GameState.monsters[i] == null) {
					GameState.monsters[i] = new Tank(this);
					GameState.monsters[i].prevDirection = -1;
				}
			}
			GameState.monsters[0].setup(15, 6, 1, this.map, 2, 0);
			GameState.monsters[1].setup(19, 18, 1, this.map, 3, 0);
			return;
		}
		case 3: {
			this.screenY = 240 + n * 120 + 200;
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
			this.waveSize = 5;
			this.stage = 5;
			this.skill = 2;
			for (int i = 0; i < this.monsterCount; ++i) {
				if (GameState.monsters[i] == null) {
					GameState.monsters[i] = new Tank(this);
					GameState.monsters[i].prevDirection = -1;
				}
			}
			GameState.monsters[0].setup(26, 1, 1, this.map, 2, 0);
			GameState.monsters[1].setup(21, 20, 1, this.map, 3, 0);
			return;
		}
		case 4: {
			this.screenY = 240 + n * 120 + 200;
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
			this.monsterCount = 3;
			this.waveSize = 7;
			this.stage = 5;
			this.skill = 2;
			for (int i = 0; i < this.monsterCount; ++i) {
				if (GameState.monsters[i] == null) {
					GameState.monsters[i] = new Tank(this);
					GameState.monsters[i].prevDirection = -1;
				}
			}
			GameState.monsters[0].setup(14, 18, 1, this.map, 2, 0);
			GameState.monsters[1].setup(24, 20, 1, this.map, 3, 0);
			GameState.monsters[2].setup(24, 9, 4, this.map, 3, 0);
			return;
		}
		case 5: {
			this.screenY = 240 + n * 120 + 200;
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
			this.waveSize = 7;
			this.stage = 5;
			this.skill = 2;
			for (int i = 0; i < this.monsterCount; ++i) {
				if (GameState.monsters[i] == null) {
					GameState.monsters[i] = new Tank(this);
					GameState.monsters[i].prevDirection = -1;
				}
			}
			GameState.monsters[0].setup(28, 19, 1, this.map, 2, 0);
			GameState.monsters[1].setup(27, 9, 1, this.map, 3, 0);
			GameState.monsters[2].setup(15, 19, 4, this.map, 3, 0);
			return;
		}
		case 6: {
			this.screenY = 240 + n * 120 + 200;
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
			this.waveSize = 7;
			this.stage = 5;
			this.skill = 2;
			for (int i = 0; i < this.monsterCount; ++i) {
				if (GameState.monsters[i] == null) {
					GameState.monsters[i] = new Tank(this);
					GameState.monsters[i].prevDirection = -1;
				}
			}
			GameState.monsters[0].setup(29, 1, 1, this.map, 2, 0);
			GameState.monsters[1].setup(28, 20, 1, this.map, 3, 0);
			GameState.monsters[2].setup(10, 19, 1, this.map, 3, 0);
			return;
		}
		case 7: {
			this.screenY = 240 + n * 120 + 200;
			if (this.hero == null) {
				this.hero = new Hero(0, 0, this);
			}
			this.hero.map = this.map;
			this.hero.setPosition(0, 6);
			this.hero.armourHits = 0;
			this.hero.setDirection(3);
			this.hero.queueEnabled = false;
			this.map.loadLevel(n);
			this.monsterCount = 4;
			this.waveSize = 7;
			this.stage = 5;
			for (int i = 0; i < this.monsterCount; ++i) {
				if (GameState.monsters[i] == null) {
					GameState.monsters[i] = new Tank(this);
					GameState.monsters[i].prevDirection = -1;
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
