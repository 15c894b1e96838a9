/*
 * Holds user options in one instance backed by the "mainpref" preferences file. The constructor
 * loads each value through its setter with save=false, so startup never writes. Later changes go
 * through the same setters with save=true, which put and flush one key at a time. The tier lives
 * only in memory. initialize() must run before getInstance() is non-null.
 */
package app.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class GameSettings {
    private static GameSettings instance;
    private int background;
    private long rateDialogTime;
    private int bgMusicId;
    private boolean face;
    private int gameOption;
    private int gems;
    private int hintCount;
    private boolean hintSwitch;
    private boolean music;
    private Preferences prefs = Gdx.app.getPreferences("mainpref");
    private int rateGame;
    private boolean sound;
    private int tier;
    private int difficulty;
    private boolean bonus2018;
    private String version;

    private GameSettings() {
        // Music, face and sound default to on when nothing is stored.
        this.setMusic(this.prefs.getBoolean("music", true), false);
        this.setFace(this.prefs.getBoolean("face", true), false);
        this.setSound(this.prefs.getBoolean("sound", true), false);
        Integer storedValue = this.prefs.getInteger("bg", 0);
        int value;
        if (storedValue == null) {
            value = 0;
        } else {
            value = storedValue;
        }

        this.setBackground(value, false);
        // The other defaults are background 0, music id 1, difficulty 2, gems 0 and an option mask
        // of 1.
        Integer storedSetting = this.prefs.getInteger("bmid", 1);
        int setting;
        if (storedSetting == null) {
            setting = 0;
        } else {
            setting = storedSetting;
        }

        this.setBgMusicId(setting, false);
        this.setRateGame(this.prefs.getInteger("rategame", 0), false);
        this.setRateDialogTime(this.prefs.getLong("ratedialogtime", 0L), false);
        this.setVersion(this.prefs.getString("version", ""), false);
        this.setHintCount(this.prefs.getInteger("hintcount", 0), false);
        this.setDifficulty(this.prefs.getInteger("diff", 2), false);
        this.setHintSwitch(this.prefs.getBoolean("hintswitch", false), false);
        this.setBonus2018(this.prefs.getBoolean("bonus2018", false), false);
        storedValue = prefs.getInteger("gems", 0);
        if (storedValue == null) {
            value = 0;
        } else {
            value = storedValue;
        }

        this.setGems(value, false);
        storedSetting = this.prefs.getInteger("gameoption", 1);
        if (storedSetting == null) {
            setting = 1;
        } else {
            setting = storedSetting;
        }

        this.setGameOption(setting, false);
    }

    private void setMusic(boolean value, boolean save) {
        music = value;
        if (save) {
            prefs.putBoolean("music", value);
            prefs.flush();
        }

    }

    private void setGameOption(int gameOptionValue, boolean save) {
        this.gameOption = gameOptionValue;
        if (save) {
            prefs.putInteger("gameoption", gameOptionValue);
            prefs.flush();
        }

    }

    private void setSound(boolean value, boolean save) {
        sound = value;
        if (save) {
            prefs.putBoolean("sound", value);
            prefs.flush();
        }

    }

    public static synchronized void initialize() {
        if (instance == null) {
            instance = new GameSettings();
        }

    }

    private void setBackground(int background, boolean save) {
        this.background = background;
        if (save) {
            prefs.putInteger("bg", background);
            prefs.flush();
        }

    }

    public void setHintSwitch(boolean hintSwitch, boolean save) {
        this.hintSwitch = hintSwitch;
        if (save) {
            prefs.putBoolean("hintswitch", hintSwitch);
            prefs.flush();
        }

    }

    /**
     * Sets the given bits in the mask and saves it; bits already set stay set.
     */
    public void enableOption(int optionFlag) {
        gameOption |= optionFlag;
        setGameOption(this.gameOption, true);
    }

    public void setRateGame(int value, boolean save) {
        rateGame = value;
        if (save) {
            prefs.putInteger("rategame", value);
            prefs.flush();
        }

    }

    public void setRateDialogTime(long value, boolean save) {
        rateDialogTime = value;
        if (save) {
            prefs.putLong("ratedialogtime", value);
            prefs.flush();
        }

    }

    public void setVersion(String value, boolean save) {
        version = value;
        if (save) {
            prefs.putString("version", version);
            prefs.flush();
        }

    }

    /**
     * Writes only when the value changes, so a repeated count costs no flush.
     */
    public void updateHintCount(int amount) {
        if (hintCount != amount) {
            setHintCount(amount, true);
        }

    }

    // True when the rating prompt was postponed and more than three days have passed.
    public boolean shouldShowRating() {
        boolean result = false;
        if (this.getRateGame() == 1) {
            long dialogTime = this.getRateDialogTime();
            long now = System.currentTimeMillis();
            // Math.abs means a stored time in the future, as after a clock change, also passes
            // once it is more than three days away.
            long diff = Math.abs(now - dialogTime);
            if (diff > 259200000L) {
                result = true;
            }
        }

        return result;
    }

    public void setBgMusicId(int bgMusicId, boolean save) {
        this.bgMusicId = bgMusicId;
        if (save) {
            prefs.putInteger("bmid", bgMusicId);
            prefs.flush();
        }

    }

    public void setBonus2018(boolean value, boolean save) {
        bonus2018 = value;
        if (save) {
            prefs.putBoolean("bonus2018", value);
            prefs.flush();
        }

    }

    public void setDifficulty(int value, boolean save) {
        difficulty = value;
        if (save) {
            prefs.putInteger("diff", value);
            prefs.flush();
        }

    }

    public void setFace(boolean value, boolean save) {
        face = value;
        if (save) {
            prefs.putBoolean("face", value);
            prefs.flush();
        }

    }

    public void setGems(int value, boolean save) {
        gems = value;
        if (save) {
            prefs.putInteger("gems", value);
            prefs.flush();
        }

    }

    public void setHintCount(int value, boolean save) {
        hintCount = value;
        if (save) {
            prefs.putInteger("hintcount", value);
            prefs.flush();
        }

    }

    public static GameSettings getInstance() {
        return instance;
    }

    /**
     * Not persisted, so it is 0 again on each launch until set.
     */
    public void setTier(int tier) {
        this.tier = tier;
    }

    /**
     * Each of these one-argument wrappers persists its change at once.
     */
    public void setSoundEnabled(boolean value) {
        setSound(value, true);
    }

    public void toggleHintSwitch() {
        setHintSwitch(!this.isHintSwitch(), true);
    }

    public int getBgMusicId() {
        return bgMusicId;
    }

    public int getBackground() {
        return background;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getGems() {
        return gems;
    }

    public int getTier() {
        return tier;
    }

    public int getRateGame() {
        return rateGame;
    }

    public long getRateDialogTime() {
        return rateDialogTime;
    }

    /**
     * Every bit of the flag must be set. With mask 1, flag 1 is enabled but flag 3 is not, since 1
     * & 3 = 1.
     */
    public boolean isOptionEnabled(int optionFlag) {
        boolean enabled = false;
        if ((gameOption & optionFlag) == optionFlag) {
            enabled = true;
        }

        return enabled;
    }

    public boolean isBonus2018() {
        return bonus2018;
    }

    public boolean isFace() {
        return face;
    }

    public boolean isMusic() {
        return music;
    }

    public boolean isHintSwitch() {
        return hintSwitch;
    }

    public boolean isSound() {
        return sound;
    }

    /**
     * Steps through four values, so 3 wraps to 0, and saves each step.
     */
    public void cycleGems() {
        setGems((getGems() + 1) % 4, true);
    }

    public void changeBackground(int value) {
        setBackground(value, true);
    }

    public void setFaceEnabled(boolean value) {
        setFace(value, true);
    }

    public void setMusicEnabled(boolean value) {
        setMusic(value, true);
    }
}
