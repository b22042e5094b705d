/*
 * Tracks the device location without doing any background work: onPreExecute registers one
 * listener with the network provider, the GPS provider or both, using Config.TIEMPO_GRABACION and
 * Config.DISTANCIA_GRABACION as the update interval and distance. Each fix the listener receives
 * is stored in the outer task's loc, lati and longi fields, and a new thread sends it through
 * ComunicacionesWS.mandarPosicionesPromos. Updates keep arriving after the task finishes, until
 * cancelar or an onCancelled callback removes the listener and sets the manager to null. getLati
 * and getLongi return the latest fix.
 */
package com.fennebex.astorgadecerca.Localizacion;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.util.ComunicacionesWS;

public class ComprobarCoordenadas extends AsyncTask<String,Integer,String> {

    public VeggsterLocationListener mVeggsterLocationListener;
    public LocationManager mLocationManager;
    /**
     * Both stay 0.0 until the first fix arrives, and they are overwritten by every later fix.
     */
    public double lati=0.0, longi=0.0;
    public Location loc;

    /**
     * Unregisters the listener and drops the manager, so a later onCancelled() sees null and
     * returns without doing anything.
     */
    public void cancelar() {
        System.out.println("Cancelled by user!");
        mLocationManager.removeUpdates(mVeggsterLocationListener);
        mLocationManager = null;
    }

    @Override
    protected void onPreExecute() {
        boolean isGPSEnabled, isNetworkEnabled;
        mVeggsterLocationListener = new VeggsterLocationListener();
        mLocationManager = (LocationManager) Config.actividadActual
                .getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        isGPSEnabled = mLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        isNetworkEnabled = mLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // If neither provider is enabled, no updates are requested and the coordinates stay at
        // 0.0.
        if (isGPSEnabled || isNetworkEnabled)
        {
            // When both providers are enabled, the same listener is registered twice, so fixes
            // from either provider overwrite the same fields and the latest one wins.
            if (isNetworkEnabled) {
                mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        Config.TIEMPO_GRABACION, Config.DISTANCIA_GRABACION, mVeggsterLocationListener);
            }

            if (isGPSEnabled) {
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        Config.TIEMPO_GRABACION, Config.DISTANCIA_GRABACION, mVeggsterLocationListener);
            }
        }
    }

    /**
     * Returns at once, so onPostExecute receives null; the listener registered earlier is not
     * removed when the task completes.
     */
    @Override
    protected String doInBackground(String... arg0) {

        return null;
    }


    @Override
    protected void onPostExecute(String result) {

    }

    @Override
    protected void onCancelled() {
        // The null check means this does nothing once cancelar or another cancel path has already
        // unregistered the listener.
        if (mLocationManager == null) return;
        System.out.println("Cancelled by user!");
        mLocationManager.removeUpdates(mVeggsterLocationListener);
        mLocationManager = null;
    }


    @Override
    protected void onCancelled(String result) {
        System.out.println("Cancelled by user!");
        mLocationManager.removeUpdates(mVeggsterLocationListener);
        mLocationManager = null;
        super.onCancelled(result);
    }

    public class VeggsterLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {

            loc.getProvider();
            try{
                // The qualified name is needed because the parameter loc hides the outer field of
                // the same name.
                ComprobarCoordenadas.this.loc=loc;
                lati = loc.getLatitude();
                longi = loc.getLongitude();
                // A separate thread is started for each fix so that the send does not run on the
                // thread that delivers the callback.
                new Thread(()-> ComunicacionesWS.mandarPosicionesPromos(Config.actividadActual,loc)).start();
            }catch (Exception e){

            }

        }

        @Override
        public void onProviderDisabled(String provider)
        {

            Log.i("OnProviderDisabled", "OnProviderDisabled");
        }
        @Override
        public void onProviderEnabled(String provider)
        {
            Log.i("onProviderEnabled", "onProviderEnabled");
        }
        @Override
        public void onStatusChanged (String provider,int status, Bundle extras)
        {
            Log.i("onStatusChanged", "onStatusChanged");
        }

    }

    public double getLati(){
        return lati;
    }
    public double getLongi(){
        return longi;
    }
}
