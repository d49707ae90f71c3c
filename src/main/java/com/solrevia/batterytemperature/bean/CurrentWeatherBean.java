/*
 * Holds one current-weather response as Gson fills it from JSON by field name, with each nested
 * JSON object mapped to its own static class. The fields are private and have no setters, so they
 * are filled by reflection rather than through methods. Only the sys block is exposed to callers:
 * getSys, then getSunrise and getSunset.
 */
package com.solrevia.batterytemperature.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 实时天气
 */
public class CurrentWeatherBean {


    /**
     * cod : 200
     * base : stations
     * weather : [{"id":500,"main":"Rain","description":"小雨","icon":"10d"}]
     * main : {"temp":28.72,"pressure":1021,"humidity":69,"temp_min":28.72,"temp_max":28.72}
     * wind : {"speed":3.66,"deg":144.001}
     * rain : {"3h":0.6500000000000001}
     * clouds : {"all":92}
     * dt : 1528876200
     * sys : {"type":1,"id":7512,"message":0.0247,"country":"CN","sunrise":1528834306,"sunset":1528890908}
     * snow : {"3h":0.8100000000000000000}
     * visibility : 10000
     */

    private CoordBean coord;
    private String base;
    private MainBean main;
    private int visibility;
    private WindBean wind;
    private RainBean rain;
    private SnowBean snow;
    private CloudsBean clouds;
    /**
     * Sample values for dt, sunrise and sunset are ten-digit numbers, kept as long like the sys
     * times.
     */
    private long dt;
    private SysBean sys;
    private int id;
    private String name;
    private int cod;
    /**
     * The JSON weather value is an array, so each element becomes a WeatherBean in this list.
     */
    private List<WeatherBean> weather;

    /**
     * Returns null when the JSON has no sys object, since Gson leaves absent fields unset.
     */
    public SysBean getSys() {
        return sys;
    }

    /**
     * No accessors here, so lon and lat are filled but never read through this class.
     */
    public static class CoordBean {

        private float lon;
        private float lat;

    }

    public static class MainBean {
        /**
         * temp : 28.72
         * pressure : 1021
         * humidity : 69
         * temp_min : 28.72
         * temp_max : 28.72
         */

        private float temp;
        private float pressure;
        private int humidity;
        private float temp_min;
        private float temp_max;

    }

    public static class WindBean {
        /**
         * speed : 3.66
         * deg : 144.001
         */

        private float speed;
        private float deg;

    }

    public static class RainBean {
        /**
         * 3h : 0.6500000000000001
         */

        @SerializedName("3h")
        private float rainValue;

    }

    public static class CloudsBean {
        /**
         * all : 92
         */

        private int all;

    }


    public static class WeatherBean {
        /**
         * id : 500
         * main : Rain
         * description : 小雨
         * icon : 10d
         */

        private int id;
        private String main;
        private String description;
        private String icon;

    }

    public static class SysBean {
        /**
         * type : 1
         * id : 7512
         * message : 0.0247
         * country : CN
         * sunrise : 1528834306
         * sunset : 1528890908
         */

        private int type;
        private int id;
        private String message;
        private String country;
        private long sunrise;
        private long sunset;


        /**
         * Stays 0 if sys lacks sunrise, the primitive default, and getSunset behaves the same way.
         */
        public long getSunrise() {
            return sunrise;
        }

        public long getSunset() {
            return sunset;
        }
    }

    public static class SnowBean{
        /**
         * 3h : 0
         */
        @SerializedName("3h")
        private float snowValue;

    }
}
