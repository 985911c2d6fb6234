/*
 * Holds one forecast day as strings, filled by name through the setters, so the underscored names
 * must match the JSON keys; a key missing from the JSON leaves its field null.
 */
package ai.norsatix.assistant.ui.RecyclerView;

/**
 * One forecast day of a weather card ("f1" to "f7"), bound by fastjson. The temperatures are
 * whole numbers as text.
 */
public class WeatherItemInfo {
    private String day;
    private String weekday;
    private String day_weather;
    private String day_wind_direction;
    private String day_wind_power;
    /**
     * Day and night temperatures are stored as text, so code that needs numbers must parse them
     * and allow for null.
     */
    private String day_air_temperature;
    private String night_air_temperature;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getDay_weather() {
        return day_weather;
    }

    public void setDay_weather(String day_weather) {
        this.day_weather = day_weather;
    }

    public String getDay_wind_direction() {
        return day_wind_direction;
    }

    public void setDay_wind_direction(String day_wind_direction) {
        this.day_wind_direction = day_wind_direction;
    }

    public String getDay_wind_power() {
        return day_wind_power;
    }

    public void setDay_wind_power(String day_wind_power) {
        this.day_wind_power = day_wind_power;
    }

    public String getDay_air_temperature() {
        return day_air_temperature;
    }

    public void setDay_air_temperature(String day_air_temperature) {
        this.day_air_temperature = day_air_temperature;
    }

    public String getNight_air_temperature() {
        return night_air_temperature;
    }

    public void setNight_air_temperature(String night_air_temperature) {
        this.night_air_temperature = night_air_temperature;
    }
}
