/*
 * Tracks a level's collection goals as two parallel 26-slot arrays, targets and collected counts,
 * plus three level settings: numNoColors, specialPercent and numFallStones. Goals come in from
 * level JSON through read, keyed by itemKey, or from another instance through copyFrom. applyPiece
 * and recordPiece raise the collected counts as pieces are cleared, and isComplete, isTargetMet
 * and remainingFor compare the two arrays. writeState and readState use one fixed binary order, so
 * they must change together.
 */
package app.match3;

import app.core.GameUtil;
import app.core.Saveable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CollectionGoals implements Json.Serializable, Saveable {
    /**
     * Goal per item slot, where zero or less means the slot has no goal; getTargets hands out this
     * array itself, so a caller's writes change the goals.
     */
    private int[] targets = new int[26];
    /**
     * Count per slot, raised by one per cleared piece and returned live by getCollected; only
     * reset, readState and copyFrom lower it.
     */
    private int[] collected = new int[26];
    /**
     * Set to -1 by the constructor and copyFrom; read and write only log when it is negative, and
     * readState never sets it.
     */
    private int version;
    private int numNoColors;
    private int specialPercent;
    private int numFallStones;

    public CollectionGoals() {
        setNumNoColors(1);
        setNumFallStones(1);
        setSpecialPercent(15);
        setVersion(-1);
    }

    /**
     * Slots 0-4 give color0-color4, 5 gives nocolor0, 12 gives cocon0, 6-11 and 13-15 give
     * bonus0-bonus9 with bonus6 skipped, and 16-25 give basket0-basket9; for example, 13 gives
     * bonus7 and 17 gives basket1. Every slot 0-25 has a key, and null comes back only for 26 and
     * above.
     */
    public static String itemKey(int type) {
        StringBuffer key = new StringBuffer();
        if (type < 5) {
            key.append("color");
            key.append(type + 0);
        } else if (type < 6) {
            key.append("nocolor");
            key.append(type - 5);
        } else if (type == 12) {
            key.append("cocon0");
        } else if (type < 16) {
            key.append("bonus");
            key.append(type - 6);
        } else if (type < 26) {
            key.append("basket");
            key.append(type - 16);
        }

        return key.length() > 0 ? key.toString() : null;
    }

    /**
     * Any positive variant counts into a bonus slot: variants 1 and 2 go to slot 8, variant 6 to
     * slot 7, and every other positive variant to slot 6.
     */
    private void recordPiece(PieceState state) {
        if (state != null && state.hasVariant()) {
            int VariantCategory = categoryOf(state.getVariant());
            switch(VariantCategory) {
                case 0:
                    markCollected(6);
                    break;
                case 1:
                    markCollected(7);
                    break;
                case 2:
                    markCollected(8);
            }
        }

    }

    private void markCollected(int index) {
        this.collected[index]++;
    }

    private void setCollected(int value, int index) {
        if (index >= 0 && index < this.collected.length) {
            this.collected[index] = value;
        }

    }

    /**
     * Out-of-range slots are ignored, and an amount of zero or less is still stored, which clears
     * that goal.
     */
    public void setTarget(int amount, int index) {
        if (index >= 0 && index < this.targets.length) {
            if (amount > 0) {
                GameUtil.log("setTarget " + index + " " + amount);
            }

            this.targets[index] = amount;
        }

    }

    /**
     * Format number 2 comes first and lets readState tell whether numFallStones follows at the
     * end.
     */
    @Override
    public void writeState(DataOutputStream out) throws IOException {
        int version = 2;
        out.writeInt(version);
        out.writeInt(getNumNoColors());
        GameUtil.writeIntArray(this.targets, out);
        GameUtil.writeIntArray(this.collected, out);
        out.writeInt(getSpecialPercent());
        out.writeInt(getNumFallStones());
    }

    public boolean needsSpecial() {
        return this.targets != null && 11 < this.targets.length ? this.targets[11] > 0 : false;
    }

    public boolean hasAnyTarget() {
        for(int index = 0; index < this.targets.length; ++index) {
            if (this.targets[index] > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resetting first means a stream without numFallStones leaves it at the default of 1.
     */
    @Override
    public void readState(DataInputStream reader) throws IOException {
        reset();
        int version = reader.readInt();
        int noColors = reader.readInt();
        setNumNoColors(noColors);
        GameUtil.readIntArray(this.targets, reader);
        GameUtil.readIntArray(this.collected, reader);
        int speciaPercent = reader.readInt();
        setSpecialPercent(speciaPercent);
        if (version >= 2) {
            setNumFallStones(reader.readInt());
        }

    }

    /**
     * Types 1-5 count into slots 0-4 when the variant is 0-2; with autoUpdate, types 1-3 also
     * count into baskets 16-18. Types 7, 11 and 10 count into slots 5, 12 and 11. For example, a
     * type 2 piece with variant 1 and autoUpdate raises slots 1 and 17, then recordPiece raises
     * slot 8. recordPiece runs even for a null piece and ignores it.
     */
    public void applyPiece(Notifier notifier, PieceState piece, boolean autoUpdate) {
        if (piece != null) {
            int mainType = piece.getType();
            int variant = piece.getVariant();
            if (mainType >= 1 && mainType <= 5) {
                if (variant == 0 || variant == 1 || variant == 2) {
                    markCollected(mainType + 0 - 1);
                }

                if (autoUpdate && mainType < 4) {
                    markCollected(16 + mainType - 1);
                    if (notifier != null) {
                        notifier.onEvent(6);
                    }
                }
            } else if (mainType == 7) {
                if (notifier != null) {
                    notifier.onEvent(6);
                }

                markCollected(5);
            } else if (mainType == 11) {
                if (notifier != null) {
                    notifier.onEvent(6);
                }

                markCollected(12);
            } else if (mainType == 10) {
                if (notifier != null) {
                    notifier.onEvent(6);
                }

                markCollected(11);
            }
        }

        recordPiece(piece);
    }

    public void onSwapped(PieceState first, PieceState second) {
    }

    /**
     * Only keys present in the node overwrite a goal or setting, and absent ones keep their
     * current value, so call reset first to start from empty goals.
     */
    @Override
    public void read(Json json, JsonValue node) {
        if (getVersion() < 0) {
            GameUtil.log("Colecction Error Map Version");
        }

        for(int i = 0; i < this.targets.length; ++i) {
            String key = itemKey(i);
            if (key != null) {
                Integer goal = json.readValue("collect[" + key + "]", Integer.class, node);
                if (goal != null) {
                    this.targets[i] = goal;
                }
            }
        }

        Integer noColors = json.readValue("numNoColors", Integer.class, node);
        if (noColors != null) {
            setNumNoColors(noColors);
        }

        Integer fallStones = json.readValue("numFallStones", Integer.class, node);
        if (fallStones != null) {
            setNumFallStones(fallStones);
        }

        Integer percent = json.readValue("specialPercent", Integer.class, node);
        if (percent != null) {
            setSpecialPercent(percent);
        }

    }

    public boolean isComplete() {
        for(int i = 0; i < this.targets.length; ++i) {
            if (!this.isTargetMet(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Zeroes both arrays and restores the constructor defaults; version keeps its value.
     */
    public void reset() {
        for(int i = 0; i < this.targets.length; ++i) {
            this.setTarget(0, i);
            this.setCollected(0, i);
            setNumNoColors(1);
            setNumFallStones(1);
            setSpecialPercent(15);
        }

    }

    /**
     * Takes the source's goals and settings but starts every collected count at zero, then marks
     * the version unset.
     */
    public void copyFrom(CollectionGoals sourrce) {
        int[] targets = sourrce.getTargets();

        for(int i = 0; i < targets.length; ++i) {
            this.setTarget(targets[i], i);
            this.setCollected(0, i);
        }

        setNumNoColors(sourrce.getNumNoColors());
        setNumFallStones(sourrce.getNumFallStones());
        setSpecialPercent(sourrce.getSpecialPercent());
        setVersion(-1);
    }

    /**
     * Writes only slots with a positive goal, under the collect[key] names read expects; for
     * example, a goal of 30 in slot 16 becomes collect[basket0].
     */
    @Override
    public void write(Json json) {
        if (getVersion() < 0) {
            GameUtil.log("Colecction Error Map Version");
        }

        for(int i = 0; i < this.targets.length; ++i) {
            if (this.targets[i] > 0) {
                String key = itemKey(i);
                GameUtil.log("collection.write key=" + key + " value" + this.targets[i]);
                json.writeValue("collect[" + key + "]", this.targets[i]);
            }
        }

        json.writeValue("numNoColors", getNumNoColors());
        json.writeValue("specialPercent", getSpecialPercent());
        json.writeValue("numFallStones", getNumFallStones());
    }

    /**
     * Variant 0 gives 0, variants 1 and 2 give 2, variant 6 gives 1, and every other variant gives
     * 0; case 2 falls through to the break.
     */
    private int categoryOf(int variant) {
        int index = 0;
        switch(variant) {
            case 0:
                index = 0;
                break;
            case 1:
                index = 2;
                break;
            case 2:
                index = 2;
            case 3:
            case 4:
            default:
                break;
            case 6:
                index = 1;
        }

        return index;
    }

    public int[] getCollected() {
        return this.collected;
    }

    public int getVersion() {
        return this.version;
    }

    /**
     * A goal of 10 with 7 collected gives 3, with 10 collected gives 0, and with 12 collected
     * gives -1; a slot with no goal also gives -1, and slots outside 0-25 throw.
     */
    public int remainingFor(int index) {
        int goal = this.targets[index];
        int remaining = -1;
        if (goal > 0) {
            int amount = this.collected[index];
            if (amount <= goal) {
                remaining = goal - amount;
            }
        }

        return remaining;
    }

    public int getNumFallStones() {
        return this.numFallStones;
    }

    public int getNumNoColors() {
        return this.numNoColors;
    }

    public int getSpecialPercent() {
        return this.specialPercent;
    }

    public int[] getTargets() {
        return this.targets;
    }

    /**
     * A slot with no goal always counts as met, so an instance without goals is already complete.
     */
    public boolean isTargetMet(int index) {
        int target = this.targets[index];
        return target <= 0 || this.collected[index] >= target;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setNumFallStones(int numFallStones) {
        this.numFallStones = numFallStones;
    }

    public void setNumNoColors(int numColors) {
        this.numNoColors = numColors;
    }

    public void setSpecialPercent(int percent) {
        this.specialPercent = percent;
    }
}
