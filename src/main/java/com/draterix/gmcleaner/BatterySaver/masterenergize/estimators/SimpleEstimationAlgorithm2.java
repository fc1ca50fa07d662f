package com.draterix.gmcleaner.BatterySaver.masterenergize.estimators;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draterix.gmcleaner.BatterySaver.masterenergize.database.BatteryStatisticsDatabaseOpenHelper;

/**
 * Estimates from the time gaps between the newest rows that share the newest row's charging state.
 */
public class SimpleEstimationAlgorithm2
{
    private static final int MAX_N = 3;
    private static final String TAG = "SimpleEstimationAlg2";

    /**
     * Returns an invalid result when the table is empty. It returns minutes -1 when no second row
     * exists or the second row's state differs.
     */
    public static EstimationResult getEstimation(Context context)
    {
        final String [] columns = {"eventTime", "chargingState", "chargingLevel"};
        BatteryStatisticsDatabaseOpenHelper BSDOH = new BatteryStatisticsDatabaseOpenHelper(context);
        SQLiteDatabase db = BSDOH.getReadableDatabase();
        // Newest first, so the first row is the current level and state, and the gaps walk
        // backwards in time.
        Cursor c = db.query("rawBatteryStats", columns, null, null, null, null, "eventTime DESC");

        // If we can move to the first entry...
        if (c.moveToFirst())
        {
            // Grab the event time, level and chargingState for the most recent battery state change.
            int timeIndex = c.getColumnIndex(columns[0]);
            int levelIndex = c.getColumnIndex(columns[2]);
            int stateIndex = c.getColumnIndex(columns[1]);
            long previousTime = c.getLong(timeIndex);
            int previousLevel = c.getInt(levelIndex);
            int previousState = c.getInt(stateIndex);

            // Move to the next entry and confirm that it has the same charging state.
            boolean consecutiveStates = (c.moveToNext() && c.getInt(stateIndex) == previousState);

            if (consecutiveStates)
            {
                // Collect the time deltas between consecutive events with the same charging state.
                long [] timeDeltas = {0L, 0L, 0L};
                {
                    long timeThis = c.getLong(timeIndex);
                    // abs keeps the gap positive whatever order equal-state rows appear in.
                    timeDeltas[0] = Math.abs(previousTime - timeThis);
                    Log.v(TAG, String.format("Calculated the time between the last two (%d, %d) events: %d",
                            previousTime, timeThis, timeDeltas[0]));
                    previousTime = timeThis;
                }

                // Collects up to MAX_N gaps in total. The run ends at the first row whose state
                // differs, and unfilled slots stay 0.
                for (int ii = 1; ii < MAX_N; ii++)
                {
                    if (c.moveToNext() && c.getInt(stateIndex) == previousState)
                    {
                        long timeThis = c.getLong(timeIndex);
                        timeDeltas[ii] = Math.abs(previousTime - timeThis);

                        previousTime = timeThis;
                    }
                    else
                    {
                        break;
                    }
                }

                // Calculate the average time delta.
                long totalTimeDelta = 0;
                int totalNonZeroIndices = 0;

                for (int ii = 0; ii < MAX_N; ii++)
                {
                    // The average covers only the leading nonzero gaps, so a zero gap from
                    // duplicate times ends the run.
                    if (timeDeltas[ii] > 0L)
                    {
                        totalTimeDelta += timeDeltas[ii];
                        totalNonZeroIndices++;
                    }
                    else
                    {
                        break;
                    }
                }
                long averageTimeDelta = Math.round((double) totalTimeDelta / totalNonZeroIndices);

                int estimation;

                // A charging state of 0 means the battery is discharging.
                if (previousState == 0)
                {
                    // Remaining levels times the average gap, divided by 60. For example, level 40
                    // and an average of 90 give 40*90/60 = 60.
                    estimation = Math.round((previousLevel * averageTimeDelta) / 60.0f);
                    Log.v(TAG, String.format("Calculated remaining battery life in minutes: %d", estimation));
                }
                else
                {
                    // While charging, the remaining levels are those up to 100. For example, level
                    // 70 and an average of 90 give 30*90/60 = 45.
                    estimation = Math.round(((100.0f - previousLevel) * averageTimeDelta) / 60.0f);
                    Log.v(TAG, String.format("Calculated remaining charging time in minutes: %d", estimation));
                }

                // The cursor and helper are closed before each of the three returns.
                c.close();
                BSDOH.close();
                // Without a nonzero gap there is no average, and no estimate (-1) is given.
                return new EstimationResult(totalNonZeroIndices > 0 ? estimation : -1, previousLevel, previousState != 0);
            }

            c.close();
            BSDOH.close();

            // In this pathological case, we will just return the charging level and state of the
            // last battery state change from the database.
            return new EstimationResult(-1, previousLevel, previousState != 0);
        }

        c.close();
        BSDOH.close();

        // No entries at all: return a result marked as invalid.
        return new EstimationResult();
    }
}
