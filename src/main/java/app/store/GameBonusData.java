/*
 * Keeps the player's coins, booster stock, purchase rating, ad-removal flag and a bonus cooldown
 * in one process-wide instance backed by the libGDX preferences file "gamebonus2". initialize()
 * must run once, after Gdx.app exists, before getInstance() returns anything but null. The
 * constructor loads every value with its default and without writing back. Purchases flow from
 * onPurchase into addCoins, removeAds and addRatingBonus, and boosters are bought with buyBooster,
 * which charges through spendCoins, and spent with useBooster; these calls write and flush at
 * once. The plain setters only change memory, and the cooldown's puts are flushed by
 * checkBonusTimer or resetBonusTimer.
 */
package app.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.ArrayList;

import app.core.CoinPack;

public class GameBonusData {
    private static final String BONUS_PREF_NAME = "gamebonus2";
    public static final String PREF_KEY_ADS = "ads";
    public static final String PREF_KEY_COINS = "coins";
    public static final String PREF_KEY_EARN_COINS = "earncoins";
    public static final String PREF_KEY_HAMMER = "hammer";
    public static final String PREF_KEY_MAGNET = "magnet";
    public static final String PREF_KEY_RATING = "rating";
    public static final String PREF_KEY_ROCKER_HOR = "rocker_hor";
    public static final String PREF_KEY_ROCKER_VER = "rocker_ver";
    public static final String PREF_KEY_SERVER_BONUS = "sbonus";
    public static final String PREF_KEY_SERVER_BONUS_TIME = "stimebonus";
    public static final String PREF_KEY_SYS_TIME = "systemtime";
    private static GameBonusData instance;
    private int bonusSeconds;
    private int coins;
    private int earnCoins;
    private int hammer;
    private int magnet;
    private ArrayList offers;
    private ArrayList products;
    /**
     * Assigned during field initialisation, so constructing the instance needs Gdx.app already
     * set.
     */
    private Preferences prefs = Gdx.app.getPreferences(BONUS_PREF_NAME);
    private float rating;
    private int rockerHor;
    private int rockerVer;
    private long bonusTimestamp;
    private StringBuffer timerText = new StringBuffer();
    private long systemTime;
    private boolean adsRemoved;

    private GameBonusData() {
        // Defaults on a first run: two of each of the four boosters, 100 coins, no earned coins,
        // ads shown and rating 0.
        setMagnet(prefs.getInteger(PREF_KEY_MAGNET, 2));
        setRockerVer(prefs.getInteger(PREF_KEY_ROCKER_VER, 2));
        setRockerHor(prefs.getInteger(PREF_KEY_ROCKER_HOR, 2));
        setHammer(prefs.getInteger(PREF_KEY_HAMMER, 2));
        // Loading passes save=false, so reading values never rewrites the file.
        setCoins(prefs.getInteger(PREF_KEY_COINS, 100), false);
        setEarnCoins(prefs.getInteger(PREF_KEY_EARN_COINS, 0), false);
        setAdsRemoved(this.prefs.getBoolean("ads", false));
        setRating(prefs.getFloat(PREF_KEY_RATING, 0.0F), false);
        systemTime = prefs.getLong(PREF_KEY_SYS_TIME);
        setBonusSeconds(prefs.getInteger(PREF_KEY_SERVER_BONUS, 0));
        // With no stored timestamp the countdown is measured from now, so a first run loses no
        // time.
        bonusTimestamp = prefs.getLong(PREF_KEY_SERVER_BONUS_TIME, System.currentTimeMillis());
    }

    // Counts the bonus cooldown down by the whole seconds passed since the stored timestamp.
    private boolean updateBonusTimer() {
        if (getBonusSeconds() > 0) {
            long nowMillis = System.currentTimeMillis();
            long offset = nowMillis - bonusTimestamp;
            // Only gaps over one second count. Example: 5,500 ms since the stamp with 10 seconds
            // left gives offset 5, leaving 5; the stamp moves to now, so the leftover 500 ms is
            // not carried over.
            if (offset > 1000L) {
                bonusTimestamp = nowMillis;
                prefs.putLong(PREF_KEY_SERVER_BONUS_TIME, nowMillis);
                offset = offset / 1000L;
                // When the elapsed seconds meet or pass the remaining time, the count is set to 0
                // rather than going negative.
                if (getBonusSeconds() > offset) {
                    setBonusSeconds((int) (getBonusSeconds() - offset));
                    prefs.putInteger(PREF_KEY_SERVER_BONUS, getBonusSeconds());
                } else {
                    setBonusSeconds(0);
                    prefs.putInteger(PREF_KEY_SERVER_BONUS, getBonusSeconds());
                }
                // True tells checkBonusTimer that prefs hold unflushed puts; gaps of one second or
                // less return false and leave the stamp in place, so short gaps add up until they
                // pass a second.
                return true;
            } else if (offset < 0L) {
                // The clock went backwards: restart counting from now.
                bonusTimestamp = nowMillis;
                this.prefs.putLong(PREF_KEY_SERVER_BONUS_TIME, nowMillis);
                return true;
            }
        } else {
            // A negative count is set to 0 here, in memory only.
            setBonusSeconds(0);
        }
        return false;
    }

    /**
     * Later calls keep the first instance.
     */
    public static synchronized void initialize() {
        if (instance == null) {
            instance = new GameBonusData();
        }
    }

    private void saveBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
        prefs.flush();
    }

    private void saveInt(String key, int value) {
        prefs.putInteger(key, value);
        prefs.flush();
    }

    private void setAdsRemoved(boolean value) {
        adsRemoved = value;
    }

    /**
     * Only the constructor passes save=false; spendCoins and addCoins pass true.
     */
    private void setCoins(int value, boolean save) {
        this.coins = value;
        if (save) {
            saveInt(PREF_KEY_COINS, value);
        }
    }

    private void setEarnCoins(int value, boolean save) {
        this.earnCoins = value;
        if (save) {
            saveInt(PREF_KEY_EARN_COINS, value);
        }
    }

    /**
     * The rating feeds isPremium; purchases raise it through addRatingBonus with save=true.
     */
    public void setRating(float value, boolean save) {
        this.rating = value;
        if (save) {
            prefs.putFloat(PREF_KEY_RATING, value);
            prefs.flush();
        }
    }

    /**
     * Offers are held only in memory, and this setter and getOffers share the instance lock.
     */
    public synchronized void setOffers(ArrayList value) {
        offers = value;
    }

    /**
     * Each known id raises its own counter: 11 hammer, 12 magnet, 13 rockerVer, 14 rockerHor. The
     * counter is raised and saved first, then the getBoosterPrice cost is taken by spendCoins.
     * False means too few coins or an unknown id. Example: with 120 coins, id 12 (150) fails,
     * while id 11 (50) succeeds and leaves 70.
     */
    public boolean buyBooster(int boosterId) {
        int cost = getBoosterPrice(boosterId);
        switch (boosterId) {
            case 12:
                if (getCoins() >= cost) {
                    setMagnet(getMagnet() + 1);
                    saveInt(PREF_KEY_MAGNET, getMagnet());
                    spendCoins(cost);
                    return true;
                }
                return false;
            case 14:
                if (getCoins() >= cost) {
                    setRockerHor(getRockerHor() + 1);
                    saveInt(PREF_KEY_ROCKER_HOR, getRockerHor());
                    spendCoins(cost);
                    return true;
                }
                return false;
            case 13:
                if (getCoins() >= cost) {
                    setRockerVer(getRockerVer() + 1);
                    saveInt(PREF_KEY_ROCKER_VER, getRockerVer());
                    spendCoins(cost);
                    return true;
                }
                return false;
            case 11:
                if (getCoins() >= cost) {
                    setHammer(getHammer() + 1);
                    saveInt(PREF_KEY_HAMMER, getHammer());
                    spendCoins(cost);
                    return true;
                }

        }
        return false;
    }

    /**
     * Runs one countdown step and flushes only when it changed stored values, so there is no disk
     * write on calls that change nothing.
     */
    public void checkBonusTimer() {
        if (updateBonusTimer()) {
            prefs.flush();
        }
    }

    /**
     * Takes one of the chosen booster and saves the new count. It never goes below zero and
     * returns false when none are left or the id is not 11 to 14.
     */
    public boolean useBooster(int boosterId) {
        switch (boosterId) {
            case 12:
                if (getMagnet() > 0) {
                    setMagnet(getMagnet() - 1);
                    saveInt(PREF_KEY_MAGNET, getMagnet());
                    return true;
                }
                break;
            case 14:
                if (getRockerHor() > 0) {
                    setRockerHor(getRockerHor() - 1);
                    saveInt(PREF_KEY_ROCKER_HOR, getRockerHor());
                    return true;
                }
                break;
            case 13:
                if (getRockerVer() > 0) {
                    setRockerVer(getRockerVer() - 1);
                    saveInt(PREF_KEY_ROCKER_VER, getRockerVer());
                    return true;
                }
                break;
            case 11:
                if (getHammer() > 0) {
                    setHammer(getHammer() - 1);
                    saveInt(PREF_KEY_HAMMER, getHammer());
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Does nothing for a zero or negative cost or when the balance is short, so callers such as
     * buyBooster check the balance first.
     */
    public void spendCoins(int cost) {
        if (cost > 0) {
            if (getCoins() >= cost) {
                // The balance check above already keeps the result at or above 0; Math.max only
                // repeats that floor.
                setCoins(Math.max(getCoins() - cost, 0), true);
            }

        }
    }

    /**
     * Starts a fresh 14,400-second (four-hour) cooldown from now and flushes at once.
     */
    public void resetBonusTimer() {
        setBonusSeconds(14400);
        prefs.putInteger(PREF_KEY_SERVER_BONUS, getBonusSeconds());
        bonusTimestamp = System.currentTimeMillis();
        prefs.putLong(PREF_KEY_SERVER_BONUS_TIME, bonusTimestamp);
        prefs.flush();
    }

    /**
     * Returns 0 for ids outside 11 to 14.
     */
    public int getBoosterCount(int id) {
        int result = 0;
        switch (id) {
            case 12:
                result = getMagnet();
                break;
            case 14:
                result = getRockerHor();
                break;
            case 13:
                result = getRockerVer();
                break;
            case 11:
                result = getHammer();
                break;
        }
        return result;
    }

    /**
     * Builds the three coin packs on the first call and returns the same list afterwards. Each
     * pack gets its product id, a price label and the coin amount from getShopPrice.
     */
    public ArrayList getShopItems() {
        if (products == null) {
            products = new ArrayList();
            products.add(new CoinPack(6, "$ 0.99", getShopPrice(6)));
            products.add(new CoinPack(7, "$ 4.99", getShopPrice(7)));
            products.add(new CoinPack(8, "$ 9.99", getShopPrice(8)));
        }
        return products;
    }

    public synchronized ArrayList getOffers() {
        return offers;
    }

    /**
     * Formats the remaining cooldown as h:mm:ss in one reused buffer. For example, 3,725 seconds
     * gives h=1, m=2, s=5 and "1:02:05". Hours are not padded, so 14,400 gives "4:00:00". Returns
     * null when no cooldown is running.
     */
    public String getBonusTimeText() {
        if (bonusSeconds > 0) {
            timerText.setLength(0);
            int h = bonusSeconds / 3600;
            int m = (bonusSeconds % 3600) / 60;
            int s = (bonusSeconds % 3600) % 60;
            timerText.append(h).append(":");
            if (m < 10) {
                timerText.append(0);
            }
            timerText.append(m).append(":");
            if (s < 10) {
                timerText.append(0);
            }
            timerText.append(s);
            return timerText.toString();
        }
        return null;
    }

    /**
     * Packs 6, 7 and 8 credit their getShopPrice coins (150, 1,000 and 2,500) and raise the
     * rating. Product 4 removes ads and adds a smaller rating step. Any other id is ignored.
     */
    public void onPurchase(int productId) {
        if (productId == 6 || productId == 7 || productId == 8) {
            addCoins(getShopPrice(productId));
            addRatingBonus(productId);
        } else if (productId == 4) {
            removeAds();
            addRatingBonus(productId);
        }
    }

    public void removeAds() {
        setAdsRemoved(true);
        saveBoolean("ads", isAdsRemoved());
    }

    private void setHammer(int value) {
        hammer = value;
    }

    public void setBonusSeconds(int value) {
        bonusSeconds = value;
    }

    /**
     * Non-positive amounts are ignored, so this call never lowers the balance.
     */
    public void addCoins(int addVal) {
        if (addVal > 0) {
            setCoins(getCoins() + addVal, true);
        }
    }

    /**
     * Example: pack 7 adds 5.0 to the rating and saves it; an id with no step leaves the rating
     * untouched and unsaved.
     */
    private void addRatingBonus(int productId) {
        float addRating = 0.0F;
        switch (productId) {
            case 6:
                addRating = 1.0F;
                break;
            case 7:
                addRating = 5.0F;
                break;
            case 8:
                addRating = 10.0F;
                break;
            case 4:
                addRating = 0.5F;
        }
        if (addRating > 0.0F) {
            setRating(getRating() + addRating, true);
        }
    }

    /**
     * Static, so prices can be read before initialize runs; unknown ids cost 0.
     */
    public static int getBoosterPrice(int id) {
        int price = 0;
        switch (id) {
            case 11:
                price = 50;
                break;
            case 12:
                price = 150;
                break;
            case 13:
            case 14:
                price = 100;
                break;
            default:
                break;
        }
        return price;
    }

    /**
     * Returns null until initialize has run.
     */
    public static GameBonusData getInstance() {
        return instance;
    }

    /**
     * For packs 6 to 8 this is the coin amount onPurchase credits; 4 returns 1 and unknown ids
     * return 0.
     */
    public static int getShopPrice(int productId) {
        int price;
        switch (productId) {
            case 4:
                price = 1;
                break;
            case 6:
                price = 150;
                break;
            case 7:
                price = 1000;
                break;
            case 8:
                price = 2500;
                break;
            default:
                price = 0;
        }

        return price;
    }

    /**
     * A fixed threshold of 100 coins; nothing is charged here.
     */
    public boolean hasEnoughCoinsForHint() {
        int coinCount = getCoins();
        boolean enough = false;
        if (coinCount >= 100) {
            enough = true;
        }

        return enough;
    }

    public void setMagnet(int value) {
        magnet = value;
    }

    public void setRockerHor(int value) {
        rockerHor = value;
    }

    public void setRockerVer(int value) {
        rockerVer = value;
    }

    public int getCoins() {
        return coins;
    }

    public int getEarnCoins() {
        return earnCoins;
    }

    public int getHammer() {
        return hammer;
    }

    public int getMagnet() {
        return magnet;
    }

    public float getRating() {
        return rating;
    }

    public int getRockerHor() {
        return rockerHor;
    }

    public int getRockerVer() {
        return rockerVer;
    }

    public int getBonusSeconds() {
        return bonusSeconds;
    }

    public boolean isAdsRemoved() {
        return adsRemoved;
    }

    /**
     * Ad removal alone qualifies; otherwise the rating must exceed 1.0. One 0.99 pack leaves the
     * rating at exactly 1.0, which is not enough, but two packs give 2.0.
     */
    public boolean isPremium() {
        return isAdsRemoved() || getRating() > 1.0F;
    }
}
