package app.match3;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.core.GameUtil;
import app.core.Saveable;

public class TutorialSequence implements Saveable
{
    /** Current sequence of steps to process for tutorial */
    private Array<Integer> steps;

    /** Describe last ordered step */
    private int index;

    /** No tutorial step to use */
    public static final int NO_TUTORIAL = 0;

    public TutorialSequence(int sequence[])
    {
        steps = new Array<Integer>();
        index = 0;

        // A null sequence leaves no steps, so current() returns NO_TUTORIAL.
        if (sequence != null)
        {
            for (int i = 0; i < sequence.length; i++)
            {
                addStep(sequence[i]);
            }
        }
    }

    /** Current step used in tutorial, or {@code 0} if none */
    public int current()
    {
        // index can pass the end through next(). From then on this returns 0.
        if (index < steps.size)
            return steps.get(index);
        return TutorialSequence.NO_TUTORIAL;
    }

    @Override
    public void writeState(DataOutputStream stream) throws IOException
    {
        final int VERSION_ID = 0;
        // Order is version, index, count, then the steps. readState depends on this order.
        stream.writeInt(VERSION_ID);
        stream.writeInt(index);

        int limit = steps.size;
        GameUtil.log("TutorialSequence.store " + limit);
        stream.writeInt(limit);
        for (int i = 0; i < limit; i++)
        {
            Integer step = steps.get(i);
            stream.writeInt(step);
        }

    }

    /** Advance to next step and return value */
    public int next()
    {
        // index is not bounded, so repeated calls past the end keep returning 0.
        index++;
        return current();
    }

    /** Clear list and start over */
    public void reset()
    {
        steps.clear();
        index = 0;
    }

    @Override
    public void readState(DataInputStream stream) throws IOException
    {
        // Clears first so the restored steps replace the current ones instead of being appended.
        reset();
        stream.readInt(); // VERSION_ID
        // The stored index is used as is and is not checked against the step count.
        index = stream.readInt();

        int limit = stream.readInt();
        GameUtil.log("TutorialSequence.restore " + limit);
        // A count of zero or less gives an empty sequence.
        if (limit > 0)
        {
            for (int i = 0; i < limit; i++)
                steps.add(stream.readInt());
        }
    }

    /** Writes the steps as the "tut[i]" entries that Level.read reads back */
    public void write(Json json)
    {
        for (int i = 0; i < steps.size; i++)
            json.writeValue("tut[" + i + "]", steps.get(i));
    }

    public void addStep(int step)
    {
        steps.add(step);
    }
}
