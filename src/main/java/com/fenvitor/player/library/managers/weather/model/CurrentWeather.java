package com.fenvitor.player.library.managers.weather.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Current weather of a city as answered by OpenWeatherMap's "weather" endpoint: the city name, the
 * temperatures (in the requested unit) and the weather conditions with their icons.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CurrentWeather {

    @JsonProperty("name")
    private String name;
    @JsonProperty("main")
    private Main main;
    @JsonProperty("weather")
    private List<Condition> weather;

    public String getName() {
        return name;
    }

    public Main getMain() {
        return main;
    }

    public List<Condition> getWeather() {
        return weather;
    }

    /**
     * The current temperature, or null when the answer has none.
     */
    public Double getTemperature() {
        // A missing main object and a missing temp field both give null, so callers must check
        // before unboxing.
        return main != null ? main.temp : null;
    }

    /**
     * The first (main) condition, or null when the answer has none.
     */
    public Condition getCondition() {
        // An absent or empty weather array gives null rather than throwing.
        return weather != null && !weather.isEmpty() ? weather.get(0) : null;
    }

    /**
     * The outer ignoreUnknown does not reach nested types, so each nested class carries its own
     * annotation to tolerate extra fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Main {
        @JsonProperty("temp")
        private Double temp;
        @JsonProperty("temp_min")
        private Double tempMin;
        @JsonProperty("temp_max")
        private Double tempMax;
        @JsonProperty("humidity")
        private Integer humidity;

        public Double getTemp() {
            return temp;
        }

        public Double getTempMin() {
            return tempMin;
        }

        public Double getTempMax() {
            return tempMax;
        }

        public Integer getHumidity() {
            return humidity;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Condition {
        @JsonProperty("id")
        private Integer id;
        @JsonProperty("main")
        private String main;
        @JsonProperty("description")
        private String description;
        @JsonProperty("icon")
        private String icon;

        public Integer getId() {
            return id;
        }

        public String getMain() {
            return main;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }
    }
}
