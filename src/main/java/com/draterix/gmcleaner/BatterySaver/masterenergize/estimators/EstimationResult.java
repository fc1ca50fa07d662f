/*
 * Holds one battery-time estimate: remaining minutes, battery level, charging flag, a validity
 * flag, and the minutes split into whole hours plus leftover minutes. The no-argument constructor
 * builds an invalid result with every number at -1. The three-argument one marks the result valid
 * and derives the split. toBundle writes all six fields, but fromBundle reads back only charging,
 * validity, level and minutes, then rebuilds through one of the constructors so the split is
 * recomputed.
 */
package com.draterix.gmcleaner.BatterySaver.masterenergize.estimators;

import android.os.Bundle;

final public class EstimationResult
{
    public EstimationResult()
    {
        minutes = -1;
        level = -1;
        charging = false;
        isValid = false;
        remainingHours = -1;
        remainingMinutes = -1;
    }

    public EstimationResult(int minutes, int batteryLevel, boolean isCharging)
    {
        this.minutes = minutes;
        this.level = batteryLevel;
        this.charging = isCharging;
        this.isValid = true;

        // For 135 minutes, floor(2.25) gives 2 hours and 135 - 120 leaves 15 minutes. At zero or
        // below, hours is 0, so -1 (no estimate) stays -1 in remainingMinutes.
        if (this.minutes > 0)
        {
            this.remainingHours = (int) Math.floor(this.minutes / 60.0);
        }
        else
        {
            this.remainingHours = 0;
        }

        this.remainingMinutes = this.minutes - (this.remainingHours * 60);
    }

    public final int minutes;
    public final int level;
    public final boolean charging;
    public final boolean isValid;
    public final int remainingHours;
    public final int remainingMinutes;

    public Bundle toBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("charging", charging);
        bundle.putBoolean("isValid", isValid);
        bundle.putInt("level", level);
        bundle.putInt("minutes", minutes);
        bundle.putInt("remainingHours", remainingHours);
        bundle.putInt("remainingMinutes", remainingMinutes);

        return bundle;
    }

    public static EstimationResult fromBundle(Bundle bundle)
    {
        boolean charging = bundle.getBoolean("charging");
        boolean isValid = bundle.getBoolean("isValid");
        // Missing keys read as 0, or false for the booleans, so an empty Bundle yields the invalid
        // result.
        int level = bundle.getInt("level", 0);
        int minutes = bundle.getInt("minutes", 0);

        if (isValid) {
            return new EstimationResult(minutes, level, charging);
        } else {
            return new EstimationResult();
        }
    }
}
