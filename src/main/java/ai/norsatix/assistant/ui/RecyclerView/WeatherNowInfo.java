/*
 * Holds the "now" block of a weather reply as plain strings that fastjson fills through the
 * setters, with the air-quality part nested in AqiDetail. Nothing is parsed or checked here, so a
 * key missing from the reply leaves its field null.
 */
package ai.norsatix.assistant.ui.RecyclerView;

/**
 * Current conditions of a weather card ("showapi_res_body.now"), bound by fastjson.
 */
public class WeatherNowInfo {
    private String weather;
    private String wind_direction;
    /**
     * Both wind values stay as the reply's text. The getter and setter names keep the JSON keys'
     * underscores, so renaming them changes which key binds.
     */
    private String wind_power;
    private String temperature;
    /**
     * Stays null when the reply has no aqiDetail object, so readers must check it before reaching
     * area or quality.
     */
    private AqiDetail aqiDetail;

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getWind_direction() {
        return wind_direction;
    }

    public void setWind_direction(String wind_direction) {
        this.wind_direction = wind_direction;
    }

    public String getWind_power() {
        return wind_power;
    }

    public void setWind_power(String wind_power) {
        this.wind_power = wind_power;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public AqiDetail getAqiDetail() {
        return aqiDetail;
    }

    public void setAqiDetail(AqiDetail aqiDetail) {
        this.aqiDetail = aqiDetail;
    }

    /**
     * Air quality of the area: its name and the level ("优", "良", "中" or "轻").
     */
    public static class AqiDetail {
        private String area;
        private String quality;

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getQuality() {
            return quality;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }
    }
}
