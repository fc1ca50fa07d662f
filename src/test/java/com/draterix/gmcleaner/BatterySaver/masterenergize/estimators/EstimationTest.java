/*
 * Checks SimpleEstimationAlgorithm2 against hand-built histories. rows empties rawBatteryStats and
 * writes one row per event time, all in one charging state, with levels stepping by one to the
 * newest. Results are checked for minutes, the hours and minutes split, level, state and validity,
 * once through a Bundle round trip.
 */
package com.draterix.gmcleaner.BatterySaver.masterenergize.estimators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draterix.gmcleaner.BatterySaver.masterenergize.database.BatteryStatisticsDatabaseOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EstimationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void rows(int chargingState, int newestLevel, long... eventTimes) {
        SQLiteDatabase db = new BatteryStatisticsDatabaseOpenHelper(context).getWritableDatabase();
        // Each call starts from an empty table, and closing the database at the end leaves the
        // written rows for getEstimation to read.
        db.delete("rawBatteryStats", null, null);
        for (int i = 0; i < eventTimes.length; i++) {
            ContentValues row = new ContentValues();
            row.put("eventTime", eventTimes[i]);
            row.put("chargingState", chargingState);
            // One level per event, the newest (last) at newestLevel.
            row.put("chargingLevel", newestLevel + (chargingState == 0 ? 1 : -1) * (eventTimes.length - 1 - i));
            db.insert("rawBatteryStats", null, row);
        }
        db.close();
    }

    @Test
    public void estimatesFromTheGapsBetweenEvents() {
        // Events are 90 s apart at one percent each. The expected 60 minutes is 40 % left at 90 s
        // a percent, and the 45 minutes for charging below is the 30 % to full at that pace.
        rows(0, 40, 730, 820, 910, 1000);
        EstimationResult discharging = SimpleEstimationAlgorithm2.getEstimation(context);
        assertEquals(60, discharging.minutes);
        assertEquals(1, discharging.remainingHours);
        assertEquals(0, discharging.remainingMinutes);
        assertEquals(40, discharging.level);
        assertFalse(discharging.charging);

        rows(1, 70, 730, 820, 910, 1000);
        EstimationResult charging = SimpleEstimationAlgorithm2.getEstimation(context);
        assertEquals(45, charging.minutes);
        assertTrue(charging.charging);

        EstimationResult copy = EstimationResult.fromBundle(charging.toBundle());
        assertEquals(45, copy.minutes);
        assertEquals(70, copy.level);
        assertTrue(copy.charging && copy.isValid);
    }

    @Test
    public void withoutTwoEventsOfOneStateThereIsNoEstimate() {
        // A single row has no gap to time, so minutes is -1 while level and state still come from
        // it.
        rows(1, 55, 1000);
        EstimationResult oneRow = SimpleEstimationAlgorithm2.getEstimation(context);
        assertEquals(-1, oneRow.minutes);
        assertEquals(55, oneRow.level);
        assertTrue(oneRow.charging && oneRow.isValid);

        // The newest event is a plug-in after a discharging one.
        rows(0, 50, 900);
        SQLiteDatabase db = new BatteryStatisticsDatabaseOpenHelper(context).getWritableDatabase();
        ContentValues pluggedIn = new ContentValues();
        pluggedIn.put("eventTime", 1000);
        pluggedIn.put("chargingState", 1);
        pluggedIn.put("chargingLevel", 50);
        db.insert("rawBatteryStats", null, pluggedIn);
        db.close();
        EstimationResult stateChange = SimpleEstimationAlgorithm2.getEstimation(context);
        assertEquals(-1, stateChange.minutes);
        assertTrue(stateChange.charging);

        // With no event times the table stays empty, and the estimate is not valid.
        rows(0, 0);
        assertFalse(SimpleEstimationAlgorithm2.getEstimation(context).isValid);
    }
}
