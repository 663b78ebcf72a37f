/*
 * Holds one coordinate pair, set once in the constructor and read back through getters, with a
 * text form for logging.
 */
package com.zallevik.ebochong.map;

public class LngLat
{
    private double longitude;
    private double latitude;

    /**
     * Longitude comes first here, the opposite of the getter order.
     */
    public LngLat(double longitude, double latitude)
    {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    @Override
    public String toString()
    {
        return "LngLat{" + "longitude=" + longitude + ", lantitude=" + latitude + '}';
    }
}
