/*
 * Shows a list of daily weather cards in a RecyclerView and maps Chinese weather and air-quality
 * text to drawable icons. setData replaces the list and forces a full rebind. For each row,
 * onCreateViewHolder inflates the card layout, and onBindViewHolder passes the item to the
 * holder's bind, which fills six views and asks getWeatherIcon for the picture. The weather-icon
 * table is a static map that all adapters share, built lazily on the first lookup; the air-quality
 * table is rebuilt on every call.
 */
package ai.norsatix.assistant.ui.RecyclerView;

import ai.norsatix.assistant.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

public class WeatherHorizontalAdapter extends RecyclerView.Adapter<WeatherHorizontalAdapter.WeatherDayViewHolder> {

    /**
     * Holds the caller's list by reference. It is null until setData runs, and getItemCount treats
     * that as an empty list.
     */
    private List<WeatherItemInfo> weatherDataList;
    /**
     * Weather-text-to-drawable table shared by every adapter instance; getWeatherIcon fills it
     * lazily through initWeatherIconMap.
     */
    private static HashMap<String, Integer> mWeatherIcon;

    public class WeatherDayViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private TextView day;
        private TextView weekday;
        private ImageView weather_imgIv;
        private TextView climate;
        private TextView wind;
        private TextView wind_power;

        public WeatherDayViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();

            this.day = itemView.findViewById(R.id.day);
            this.weekday = itemView.findViewById(R.id.weekday);
            this.weather_imgIv = itemView.findViewById(R.id.weather_img);
            this.climate = itemView.findViewById(R.id.climate);
            this.wind = itemView.findViewById(R.id.wind);
            this.wind_power = itemView.findViewById(R.id.wind_power);
        }

        public void bind(WeatherItemInfo weatherItemInfo) {
            this.weekday.setText(weatherItemInfo.getWeekday());
            this.day.setText(weatherItemInfo.getDay());
            // The icon comes from the same day-weather text shown in climate, so "多云转晴" shows the
            // 多云 icon.
            this.weather_imgIv.setImageResource(getWeatherIcon(weatherItemInfo.getDay_weather()));
            this.climate.setText(weatherItemInfo.getDay_weather());
            this.wind.setText(weatherItemInfo.getDay_wind_direction());
            this.wind_power.setText(weatherItemInfo.getDay_wind_power());
        }
    }

    @Override
    public int getItemCount() {
        return weatherDataList == null ? 0 : weatherDataList.size();
    }

    /**
     * Replaces the whole list without diffing, so every visible row rebinds.
     */
    public void setData(List<WeatherItemInfo> cards) {
        this.weatherDataList = cards;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(WeatherDayViewHolder weatherDayViewHolder, int position) {
        // Expects setData to have supplied a list; the position is bounded by getItemCount, so it
        // is in range for that list.
        WeatherItemInfo weatherDayTemp = weatherDataList.get(position);
        weatherDayViewHolder.bind(weatherDayTemp);

    }

    @NonNull
    @Override
    public WeatherDayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because RecyclerView attaches the view itself; passing the parent
        // still lets the layout params be resolved.
        View weatherDayView = layoutInflater.inflate(R.layout.item_weather_subcard,
                parent,
                false);

        return new WeatherDayViewHolder(weatherDayView);
    }

    /**
     * Maps an air-quality word to an icon by exact match. Null, empty or unknown levels return the
     * excellent icon, and the lookup map is built afresh on every call.
     */
    public static int getWeatherAQIcon(String level) {
        if (!TextUtils.isEmpty(level)) {
            HashMap<String, Integer> mAQIIcon = new HashMap<>();
            mAQIIcon.put("优", R.drawable.weather_aqi_excellent);
            mAQIIcon.put("良", R.drawable.weather_aqi_good);
            mAQIIcon.put("中", R.drawable.weather_aqi_mild);
            mAQIIcon.put("轻", R.drawable.weather_aqi_lightly);

            if (mAQIIcon.containsKey(level)) {
                return mAQIIcon.get(level);
            }
        }
        return R.drawable.weather_aqi_excellent;
    }

    /**
     * Reduces the weather text to a single phase and looks it up in the shared table; null, empty
     * or unmatched text returns the sunny icon.
     */
    public static int getWeatherIcon(String type) {
        if (!TextUtils.isEmpty(type)) {
            // Only the first phase before "转" counts, and within it the part after "到". For
            // example, "小雨到中雨转阴" becomes "小雨到中雨", then "中雨"; "多云转晴" becomes "多云";
            // "小雨到中雨" becomes "中雨".
            if (type.contains("转")) {
                String[] sArray = type.split("转");
                type = sArray[0];
            }
            if (type.contains("到")) {
                String[] sArray = type.split("到");
                type = sArray[1];
            }

            // Initialises the static table on first use. initWeatherIconMap fills mWeatherIcon in
            // place and returns that same map.
            if (mWeatherIcon == null || mWeatherIcon.isEmpty()) {
                mWeatherIcon = initWeatherIconMap();
            }
            // Keys must match exactly: "中雨" finds weather_zhongyu, while "雨" alone falls through
            // to the sunny default.
            if (mWeatherIcon.containsKey(type)) {
                return mWeatherIcon.get(type);
            }
        }

        return R.drawable.weather_qing;
    }

    /**
     * Returns the table if it is already filled. Otherwise it creates the table and adds twenty
     * entries, assigning mWeatherIcon directly so the caller and the static field share one map.
     */
    private static HashMap<String, Integer> initWeatherIconMap() {

        if (mWeatherIcon != null && !mWeatherIcon.isEmpty()) {
            return mWeatherIcon;
        } else {
            mWeatherIcon = new HashMap<>();
        }

        mWeatherIcon.put("暴雪", R.drawable.weather_baoxue);
        mWeatherIcon.put("暴雨", R.drawable.weather_baoyu);
        mWeatherIcon.put("大暴雨", R.drawable.weather_dabaoyu);
        mWeatherIcon.put("大雪", R.drawable.weather_daxue);
        mWeatherIcon.put("大雨", R.drawable.weather_dayu);
        mWeatherIcon.put("多云", R.drawable.weather_duoyun);
        mWeatherIcon.put("雷阵雨", R.drawable.weather_leizhenyu);
        mWeatherIcon.put("雷阵雨冰雹", R.drawable.weather_leizhenyubingbao);
        mWeatherIcon.put("晴", R.drawable.weather_qing);
        mWeatherIcon.put("沙尘暴", R.drawable.weather_shachenbao);
        mWeatherIcon.put("特大暴雨", R.drawable.weather_tedabaoyu);
        mWeatherIcon.put("雾", R.drawable.weather_wu);
        mWeatherIcon.put("小雪", R.drawable.weather_xiaoxue);
        mWeatherIcon.put("小雨", R.drawable.weather_xiaoyu);
        mWeatherIcon.put("阴", R.drawable.weather_yin);
        mWeatherIcon.put("雨夹雪", R.drawable.weather_yujiaxue);
        mWeatherIcon.put("阵雪", R.drawable.weather_zhenxue);
        mWeatherIcon.put("阵雨", R.drawable.weather_zhenyu);
        mWeatherIcon.put("中雪", R.drawable.weather_zhongxue);
        mWeatherIcon.put("中雨", R.drawable.weather_zhongyu);

        return mWeatherIcon;
    }
}
