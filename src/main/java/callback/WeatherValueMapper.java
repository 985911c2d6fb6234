/*
 * Turns one forecast day into an int temperature so stream code can take a maximum or minimum.
 */
package callback;

import java.util.function.ToIntFunction;

import ai.norsatix.assistant.ui.RecyclerView.WeatherItemInfo;

/**
 * Reads one temperature of a forecast day as an int: kind 0 the day temperature, kind 1 the night
 * one (TemperatureLineView takes the maximum of the first and the minimum of the second).
 */
public final class WeatherValueMapper implements ToIntFunction<Object> {
    public final int kind;

    public WeatherValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public int applyAsInt(Object item) {
        // Items must be WeatherItemInfo, otherwise ClassCastException.
        WeatherItemInfo info = (WeatherItemInfo) item;
        switch (kind) {
            case 0:
                // "25" gives 25, but an empty string, a null or a decimal such as "25.5" throws
                // NumberFormatException.
                return Integer.parseInt(info.getDay_air_temperature());
            default:
                // Every kind other than 0 reads the night temperature.
                return Integer.parseInt(info.getNight_air_temperature());
        }
    }
}
